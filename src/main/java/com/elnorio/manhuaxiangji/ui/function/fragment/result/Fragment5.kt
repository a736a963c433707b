/*
 * Shows only the scaled result bitmap in the fragment_5 layout, without the photo that the sibling
 * result fragments add. Its inputs come from the constructor or, on re-creation, from the sticky
 * ResultEvent.
 */
package com.elnorio.manhuaxiangji.ui.function.fragment.result

import android.graphics.Bitmap
import android.widget.ImageView

import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.core.base.BaseFragment
import com.elnorio.manhuaxiangji.entity.bean.ResultEvent
import com.elnorio.manhuaxiangji.utils.MyUtils
import com.elnorio.manhuaxiangji.utils.PublicFuc

import org.greenrobot.eventbus.EventBus

class Fragment5(val flag: Boolean, val path: String, val bitmap: Bitmap) : BaseFragment() {
    // The system re-creates a shown fragment, e.g. on rotation, through a no-argument constructor;
    // it takes the result still on the bus, which AnimeResultFragment built it from.
    constructor() : this(EventBus.getDefault().getStickyEvent(ResultEvent::class.java))

    /**
     * Unpacks the sticky event into flag, path and bitmap, so a ResultEvent must be sticky when
     * the system re-creates this fragment.
     */
    private constructor(result: ResultEvent) : this(result.isFlag, result.path, result.bitmap)

    lateinit var resizeBitmap: Bitmap
    lateinit var resizeBitmap1: Bitmap

    override fun bindLayoutId(): Int = R.layout.fragment_5

    override fun initView() {

    }

    override fun initToolbar() {
    }

    override fun initData() {

        // flag picks ResizeBitmap with 250 dp or ResizeBitmapLong with 200 dp, with the dp value
        // converted to pixels by dip2px.
        if (flag) {
            resizeBitmap = PublicFuc.ResizeBitmap(bitmap, MyUtils.Custom.dip2px(context, 250f))
        } else {
            resizeBitmap =
                PublicFuc.ResizeBitmapLong(context, bitmap, MyUtils.Custom.dip2px(context, 200f))
        }

        view!!.findViewById<ImageView>(R.id.iv_anime_pic).setImageBitmap(resizeBitmap)
    }

    override fun finishModule() {
    }

}
