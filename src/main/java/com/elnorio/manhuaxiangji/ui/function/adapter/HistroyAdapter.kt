/*
 * Shows history entries as a thumbnail decoded from the file path in mImageUrl, plus one of two
 * labels chosen by mType.
 */
package com.elnorio.manhuaxiangji.ui.function.adapter

import android.graphics.BitmapFactory
import android.widget.LinearLayout

import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.db.bean.HistoryEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class HistroyAdapter(hData: ArrayList<HistoryEntity>?) :
    BaseQuickAdapter<HistoryEntity, BaseViewHolder>(R.layout.item_history, hData) {
    override fun convert(h: BaseViewHolder, item: HistoryEntity) {
        // Keeps holders out of recycling, so each row keeps its decoded bitmap.
        h.setIsRecyclable(false)
        // An mType of 1 picks the first label. Any other value picks the second.
        h.setImageBitmap(R.id.iv_his, BitmapFactory.decodeFile(item.mImageUrl))
            .setText(R.id.tv_his, if (item.mType == 1) "动漫人像" else "百变滤镜")
        h.getView<LinearLayout>(R.id.ll_his)
    }
}
