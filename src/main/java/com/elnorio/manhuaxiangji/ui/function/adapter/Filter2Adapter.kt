/*
 * Shows each filter name over a preview image and gives every entry except the first a visible vip
 * view. Previews come from DataService.getFilterImg() by layout position, so that list must be at
 * least as long as the names list.
 */
package com.elnorio.manhuaxiangji.ui.function.adapter

import android.graphics.Color

import androidx.core.graphics.drawable.toBitmap

import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.utils.DataService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class Filter2Adapter(val list: ArrayList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.filter, list) {

    val imgArr = DataService.getFilterImg()
    /**
     * Position of the highlighted name, which gets text_color while the others are white. Nothing
     * here triggers a redraw after it changes.
     */
    var pos = 0
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.f_text, item)
        holder.setVisible(R.id.vip, holder.layoutPosition != 0)
        holder.setTextColor(
            R.id.f_text,
            if (holder.layoutPosition == pos) context.getColor(R.color.text_color) else Color.WHITE
        )
        holder.setImageBitmap(
            R.id.show_preview,
            context.getDrawable(imgArr[holder.layoutPosition])!!.toBitmap()
        )
    }

}
