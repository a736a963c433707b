/*
 * Binds a strip of labelled icon buttons with one selected entry. The icon at position n is
 * res[n], or res2[n] for the selected entry, so the labels must match both icon lists by position.
 * setPosition stores the new index and rebinds everything, and convert picks the colour and icon
 * by comparing each layout position with checkPos.
 */
package com.elnorio.manhuaxiangji.ui.function.adapter

import android.widget.TextView

import com.elnorio.manhuaxiangji.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FunAdapter(val arr: ArrayList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_filter2, arr) {
    /**
     * Initial value 1 marks the second entry as selected before any setPosition call.
     */
    var checkPos = 1 //默认点击
    /**
     * Indexed by layout position, so the data list can hold at most five entries.
     */
    val res = arrayListOf<Int>(
        R.mipmap.edit_cut,
        R.mipmap.edit_liangdu_f,
        R.mipmap.edit_duibidu_f,
        R.mipmap.edit_baohedu_f,
        R.mipmap.edit_rehua_f,
    )

    val res2 = arrayListOf<Int>(
        R.mipmap.edit_cut,
        R.mipmap.edit_liangdu_t,
        R.mipmap.edit_duibidu_t,
        R.mipmap.edit_baohedu_t,
        R.mipmap.edit_rehua_t
    )

    /**
     *设置资源分组数据列表的选中位置
     */
    fun setPosition(po: Int) {
        checkPos = po
        // Rebinds all rows so that the previously selected entry loses its highlight.
        notifyDataSetChanged()
    }

    override fun convert(h: BaseViewHolder, item: String) {
        h.getView<TextView>(R.id.tv_content).setText(item)
        if (checkPos == h.layoutPosition) {
            // When row 0 is selected, its text colour is left unchanged.
            if (h.layoutPosition != 0) {
                h.getView<TextView>(R.id.tv_content).setTextColor(context.getColor(R.color.text_edit))
            }
            h.getView<TextView>(R.id.tv_content)
                .setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    context.resources.getDrawable(res2[h.layoutPosition]),
                    null,
                    null
                )
        } else {
            h.getView<TextView>(R.id.tv_content).setTextColor(context.getColor(R.color.text_color))
            h.getView<TextView>(R.id.tv_content)
                .setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    context.resources.getDrawable(res[h.layoutPosition]),
                    null,
                    null
                )
        }
    }
}
