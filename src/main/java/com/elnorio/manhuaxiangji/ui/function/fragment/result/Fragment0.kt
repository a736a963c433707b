package com.elnorio.manhuaxiangji.ui.function.fragment.result

import android.graphics.Bitmap
import android.widget.ImageView

import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.core.base.BaseFragment
import com.elnorio.manhuaxiangji.entity.bean.ResultEvent

import org.greenrobot.eventbus.EventBus

class Fragment0(val bitmap: Bitmap) : BaseFragment() {

    // The system re-creates a shown fragment, e.g. on rotation, through a no-argument constructor;
    // it takes the result still on the bus, which AnimeResultFragment built it from.
    constructor() : this(EventBus.getDefault().getStickyEvent(ResultEvent::class.java).bitmap)

    override fun bindLayoutId(): Int = R.layout.fragment_0

    override fun initView() {
    }

    override fun initToolbar() {
    }

    override fun initData() {
        // view!! throws unless the fragment's view exists, so this must run after the layout is
        // inflated.
        view!!.findViewById<ImageView>(R.id.zhezhao).setImageBitmap(bitmap)
    }

    override fun finishModule() {
    }

}
