/*
 * Shows a generated picture, writes it to the cache directory as a JPEG with a history row, and
 * lets the user share that file or save the bitmap to the gallery. The bitmap arrives as a sticky
 * EventBus event. Registering in initData hands any pending one straight to getBitmap, which sets
 * mBitmap and url. The share and save buttons read those lateinit fields, so they assume a bitmap
 * has already been delivered. finishModule removes the registration.
 */
package com.elnorio.manhuaxiangji.ui.function.activity

import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.core.base.BaseActivity
import com.elnorio.manhuaxiangji.db.bean.HistoryEntity
import com.elnorio.manhuaxiangji.db.helper.SqliteImpl
import com.elnorio.manhuaxiangji.utils.MyUtils
import com.elnorio.manhuaxiangji.utils.ShareUtil
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.utils.bitmap.SaveBitmapCallBack
import kotlinx.android.synthetic.main.activity_photo_result.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * @Description 结果页面
 */
class PhotoResultActivity : BaseActivity(),View.OnClickListener{
    lateinit var mBitmap : Bitmap
    lateinit var url : String

    override fun bindLayoutId() = R.layout.activity_photo_result

    override fun initView() {
    }

    override fun initToolbar() {
        statusBar(true)

        tv_back.setOnClickListener(this)
        tv_share.setOnClickListener(this)
        tv_save.setOnClickListener(this)
    }

    override fun initData() {
        // Registration comes before the agreement text is set, and a sticky Bitmap already posted
        // is handed to getBitmap during this call.
        EventBus.getDefault().register(this)

        setZhengce()
    }

    /**
     * Every delivery replaces mBitmap; a new result also writes a new file and history row.
     */
    @Subscribe(sticky = true)
    fun getBitmap(bitmap : Bitmap){
        mBitmap = bitmap

        iv_result.setImageBitmap(mBitmap)

        // The current time in milliseconds names the file, so each result gets its own name. A
        // re-created screen gets the same bitmap again and keeps the file already written for it.
        url = intent.getStringExtra("url") ?: saveFile(mBitmap, System.currentTimeMillis().toString())
        intent.putExtra("url", url)

    }

    override fun finishModule() {
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.tv_back->{finish()}
            R.id.tv_share->{
                // Shares the cached file by its path, not the bitmap in memory.
                ShareUtil.shareImg(this,url)
            }
            R.id.tv_save->{
                // Writes a separate copy into the gallery. notifyMedia on success lets media apps
                // see the new file.
                EasyPhotos.saveBitmapToDir(this, mBitmap, object :SaveBitmapCallBack{
                    override fun onCreateDirFailed() {

                    }

                    override fun onSuccess(path: String) {
                        EasyPhotos.notifyMedia(this@PhotoResultActivity, path)
                        showToast("图片已保存至相册")
                    }

                    override fun onFailed(exception: Exception) {
                        showToast("保存失败，请稍后再试")
                    }

                })
            }
        }
    }

    private fun setZhengce(){
        val spannableString = SpannableString(getString(R.string.user_deal_3))

        // Span ends are exclusive: characters 0–5 and 7–12 become the two links, and index 6 stays
        // plain. The string must have at least 13 characters, or setSpan throws.
        spannableString.setSpan(MyUtils.getClickSpan(this, 0), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(MyUtils.getClickSpan(this, 1), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_xieyi.text = spannableString
        // LinkMovementMethod makes the text view pass taps on to its clickable spans.
        tv_xieyi.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun saveFile(bm: Bitmap, fileName: String?):String {
        val destDir = cacheDir
        if (!destDir.exists()) {
            destDir.mkdir()
        }

        // For fileName "12345" the file is <cacheDir>/12345.jpg. The same path is built again for
        // the history row and for the return value.
        val fileResult = File(destDir.absolutePath + File.separator + fileName + ".jpg")
        val fos = FileOutputStream(fileResult)
        val bos = BufferedOutputStream(fos)
        // JPEG at quality 90. The stream is flushed and closed before the path is recorded in the
        // database.
        bm.compress(
            Bitmap.CompressFormat.JPEG,
            90,
            bos
        )
        bos.flush()
        bos.close()

        //加入数据库
        val historyEntity = HistoryEntity()
        historyEntity.mImageUrl = destDir.absolutePath + File.separator + fileName + ".jpg"
        historyEntity.mType = 2
        SqliteImpl.insertFile(this,historyEntity)

        return destDir.absolutePath + File.separator + fileName + ".jpg"
    }
}
