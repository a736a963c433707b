/*
 * Binds product entries into vip_item rows and keeps one selected row index, pos, which starts at
 * 0. Each bind shows the title view only on the row whose layout position equals pos. That row
 * gets a stroked and filled background, and the other rows get a stroke alone. Callers change the
 * selection through setPosition, which rebinds every row, and read it back with getCheck.
 */
package com.elnorio.manhuaxiangji.ui.user.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.widget.RelativeLayout
import android.widget.TextView

import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.pay.entity.ProductBean
import com.elnorio.manhuaxiangji.utils.MyUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class VipAdapter(val dataList: ArrayList<ProductBean.ResultBean>?) :
    BaseQuickAdapter<ProductBean.ResultBean, BaseViewHolder>(R.layout.vip_item, dataList) {

    /**
     * Index of the selected row; setPosition stores whatever value it is given.
     */
    private var pos: Int = 0

    @SuppressLint("ResourceAsColor")
    override fun convert(h: BaseViewHolder, item: ProductBean.ResultBean) {

        var rPrice = h.getView<TextView>(R.id.r_price)
        var layout = h.getView<RelativeLayout>(R.id.layout)
        // A new drawable is made on each bind, so each row gets its own background object.
        var bg = GradientDrawable()

        // Assigning flags replaces all paint flags. Strike-through must therefore be set after
        // this line, or this assignment would clear it.
        rPrice.paint.flags = Paint.ANTI_ALIAS_FLAG
        rPrice.paint.isStrikeThruText = true
        h.setVisible(R.id.title, h.layoutPosition == pos)
        h.setText(R.id.vip_type, item.productName).setText(R.id.price, "¥${item.discountPrice}")
            .setText(R.id.r_price, "¥${item.price}")
        if (h.layoutPosition == pos) {
            bg.cornerRadius = (MyUtils.Custom.dip2px(context, 10.0F)).toFloat()
            bg.setStroke(MyUtils.Custom.dip2px(context, 1.0f), Color.parseColor("#FFD3D7"))
                bg.setColor(Color.parseColor("#FEF4F3"))
        } else {
            bg.cornerRadius = (MyUtils.Custom.dip2px(context, 10.0F)).toFloat()
            bg.setStroke(MyUtils.Custom.dip2px(context, 1.0f), Color.parseColor("#EFE3D1"))
        }
        layout.background=bg
    }

    fun setPosition(pos: Int) {
        this.pos = pos
        // Rebinds every row, so the previously selected row loses its highlight and the new one
        // gains it.
        notifyDataSetChanged()
    }

    fun getCheck(): Int {
        return pos
    }
}
