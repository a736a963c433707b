/*
 * Shows one fixed image per row, picked from array by layout position. The string items only set
 * the row count and are never read.
 */
package com.elnorio.manhuaxiangji.ui.function.adapter

import com.elnorio.manhuaxiangji.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MobanAdapter(val items: ArrayList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_moban, items) {

    /**
     * Row 0 shows radio_6, then rows 1–5 show radio_1 to radio_5, so at most six items fit.
     */
    val array = arrayListOf<Int>(
        R.mipmap.radio_6,
        R.mipmap.radio_1,
        R.mipmap.radio_2,
        R.mipmap.radio_3,
        R.mipmap.radio_4,
        R.mipmap.radio_5
    )

    override fun convert(h: BaseViewHolder, item: String) {
        h.setImageResource(R.id.iv_moban, array[h.layoutPosition])
    }
}
