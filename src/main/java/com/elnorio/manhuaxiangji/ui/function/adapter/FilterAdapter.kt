/*
 * Lists filters with a live preview. Row 0 shows the sample drawable unfiltered. Each later row
 * runs the same sample through one shared GPUImage. Row n uses DataService.getFilter()[n - 1], so
 * the filter list is offset by one from the names.
 */
package com.elnorio.manhuaxiangji.ui.function.adapter

import android.graphics.Color

import androidx.core.graphics.drawable.toBitmap

import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.utils.DataService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import jp.co.cyberagent.android.gpuimage.GPUImage

class FilterAdapter(val list: ArrayList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_filter, list) {

    var pos = 0

    /**
     * Created on the first bind and reused for every row. Only its filter changes from row to row.
     */
    private var gpuImage: GPUImage? = null

    override fun convert(holder: BaseViewHolder, item: String) {
        // Keeps holders out of the recycle pool, so each bound row keeps its rendered preview.
        holder.setIsRecyclable(false)
        holder.setText(R.id.f_text, item)
        if (null == gpuImage) {
            gpuImage = GPUImage(context)
            gpuImage!!.setImage(context.getDrawable(R.drawable.simple)!!.toBitmap())
        }
        holder.setTextColor(
            R.id.f_text,
            if (holder.layoutPosition == pos) context.getColor(R.color.text_color) else Color.WHITE
        )
        holder.setVisible(R.id.vip, holder.layoutPosition != 0)
        if (holder.layoutPosition == 0) {
            context.getDrawable(R.drawable.simple)!!.run {
                holder.setImageBitmap(R.id.show_preview, toBitmap())
            }
        } else {
            // For example, row 3 applies getFilter()[2] and renders the whole sample bitmap during
            // this bind.
            gpuImage!!.setFilter(DataService.getFilter()[holder.layoutPosition - 1])
            holder.setImageBitmap(R.id.show_preview, gpuImage!!.bitmapWithFilterApplied)
        }
    }
}
