/*
 * Shows a result as two pictures: the result bitmap and the photo decoded from path. The values
 * come from the caller or, on re-creation, from the sticky ResultEvent. initData scales both with
 * the PublicFuc method that flag picks and puts them in the layout's two ImageViews.
 */
package com.elnorio.manhuaxiangji.ui.function.fragment.result

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView

import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.core.base.BaseFragment
import com.elnorio.manhuaxiangji.entity.bean.ResultEvent
import com.elnorio.manhuaxiangji.utils.MyUtils
import com.elnorio.manhuaxiangji.utils.PublicFuc

import org.greenrobot.eventbus.EventBus

class Fragment1(val flag: Boolean, val path: String, val bitmap: Bitmap) : BaseFragment() {
    // The system re-creates a shown fragment, e.g. on rotation, through a no-argument constructor;
    // it takes the result still on the bus, which AnimeResultFragment built it from.
    constructor() : this(EventBus.getDefault().getStickyEvent(ResultEvent::class.java))

    /**
     * Unpacks the event into flag, path and bitmap, so a ResultEvent must still be sticky on the
     * default bus whenever the system re-creates this fragment.
     */
    private constructor(result: ResultEvent) : this(result.isFlag, result.path, result.bitmap)

    lateinit var resizeBitmap: Bitmap
    lateinit var resizePhoto: Bitmap

    override fun bindLayoutId(): Int = R.layout.fragment_1

    override fun initView() {

    }

    override fun initToolbar() {
    }

    override fun initData() {

        // Sizes are in dp, turned into pixels by dip2px; true uses ResizeBitmap with 250 and 170,
        // false uses ResizeBitmapLong with 200 and 110.
        if (flag) {
            resizeBitmap = PublicFuc.ResizeBitmap(bitmap, MyUtils.Custom.dip2px(context, 250f))
            resizePhoto =
                PublicFuc.ResizeBitmap(
                    BitmapFactory.decodeFile(path),
                    MyUtils.Custom.dip2px(context, 170f)
                )
        } else {
            resizeBitmap =
                PublicFuc.ResizeBitmapLong(context, bitmap, MyUtils.Custom.dip2px(context, 200f))
            resizePhoto = PublicFuc.ResizeBitmapLong(
                context,
                BitmapFactory.decodeFile(path),
                MyUtils.Custom.dip2px(context, 110f)
            )
        }

        view!!.findViewById<ImageView>(R.id.iv_anime_pic).setImageBitmap(resizeBitmap)
        view!!.findViewById<ImageView>(R.id.iv_pic).setImageBitmap(resizePhoto)
    }

    override fun finishModule() {
    }

}
