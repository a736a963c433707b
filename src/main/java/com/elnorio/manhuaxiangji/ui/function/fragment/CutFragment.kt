/*
 * Lets the user pick one photo, shows it behind a grid-drawing CutView, and on confirm splits the
 * rendered view into equal tiles that are saved to the gallery. The picker result arrives through
 * the SelectCallback field, which stores the bitmap and sets the flag that doCut checks first. The
 * radio group keeps the CutView line type and the type field on the same number, so the grid drawn
 * is the grid split. doCut posts a sticky event with the whole view image, opens the share screen,
 * starts a background save, and then finishes the hosting activity.
 */
package com.elnorio.manhuaxiangji.ui.function.fragment

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.children

import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.core.base.BaseFragment
import com.elnorio.manhuaxiangji.entity.bean.ImagePiece
import com.elnorio.manhuaxiangji.entity.event.SendCutEvent
import com.elnorio.manhuaxiangji.ui.ContainerActivity
import com.elnorio.manhuaxiangji.utils.GlideEngine
import com.elnorio.manhuaxiangji.widget.CutView
import com.elnorio.manhuaxiangji.widget.seekbar.BubbleSeekBar
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.huantansheng.easyphotos.utils.bitmap.SaveBitmapCallBack
import com.kongzue.dialog.v2.CustomDialog
import com.kongzue.dialog.v2.WaitDialog

import java.io.IOException

import org.greenrobot.eventbus.EventBus

class CutFragment : BaseFragment() {

    /**
     * Stays false until the picker returns an image; doCut refuses to cut while it is false.
     */
    private var mCancut = false
    /**
     * Grid mode shared with CutView.changeLineType: 0 gives 3x3, 1 gives 2x2, 2 gives 2 columns by
     * 1 row, 3 gives 1 by 2, 4 gives 3 by 1, 5 gives 3 by 2, as columns by rows.
     */
    var type = 0
    /**
     * Tiles from the last cut, in row-major order; it is null until doCut has run once.
     */
    var splitBitmap: List<ImagePiece>? = null
    /**
     * Assigned only in the picker callback, so reading it earlier throws for an uninitialized
     * lateinit.
     */
    lateinit var bitmap: Bitmap
    private val callback: SelectCallback = object : SelectCallback {
        override fun onResult(photos: ArrayList<Photo>, paths: ArrayList<String>, isOriginal: Boolean) {
            mCancut = true
            // Only the first path is used, which matches the picker's count of one.
            bitmap = BitmapFactory.decodeFile(paths[0])
            // The photo becomes the CutView background, so later view captures include it under
            // the grid lines.
            requireView().findViewById<CutView>(R.id.cut_view).background = BitmapDrawable(bitmap)
        }
    }

    override fun bindLayoutId(): Int {
        return R.layout.fragment_cut
    }

    override fun finishModule() {
    }

    override fun initView() {
        val seekBar = requireView().findViewById<BubbleSeekBar>(R.id.seek_bar)
        // The range is 1 to 10 and starts at 5; every change feeds the float value straight to the
        // CutView line width.
        seekBar.configBuilder
            .min(1f)
            .max(10f)
            .progress(5f)
            .trackColor(ContextCompat.getColor(requireContext(), R.color.seek_bg))
            .secondTrackColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
            .thumbColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
            .touchToSeek()
            .build()
        requireView().findViewById<BubbleSeekBar>(R.id.seek_bar).setOnProgressChangedListener(object : BubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
                requireView().findViewById<CutView>(R.id.cut_view).changeLineWidth(progressFloat)
            }

            override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {
            }

            override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
            }
        })
    }

    override fun initToolbar() {
        // The mode listener is registered here rather than in initView, so it takes effect only
        // once the toolbar has been set up.
        initLinecheckListener()
        statusBar(true)
        paddingTop(this, requireView().findViewById(R.id.toolbar))
        requireView().findViewById<TextView>(R.id.toolbar_title).text = "九宫格切图"
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.mipmap.ic_back)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { view -> activity?.finish() }
        requireView().findViewById<ImageView>(R.id.toolbar_right_img).setImageResource(R.mipmap.ic_miss_start)
        // The right toolbar image is the confirm action that runs the cut.
        requireView().findViewById<ImageView>(R.id.toolbar_right_img).setOnClickListener { _ ->
            doCut()
        }
    }

    fun vipDialog() {
        // The dialog is not cancelable, so it closes only through its close button or after
        // launching the VIP screen.
        CustomDialog.show(context, R.layout.dialog_youhui, object : CustomDialog.BindView {
            override fun onBind(dialog: CustomDialog, v: View) {
                v.findViewById<ImageView>(R.id.close).setOnClickListener {
                    dialog.doDismiss()
                }
                v.findViewById<TextView>(R.id.to_vip).setOnClickListener {
                    ContainerActivity.launch(requireContext(), ContainerActivity.VIP)
                    dialog.doDismiss()
                }
            }
        }).setCanCancel(false)
    }

    /**
     * Order matters here: the tiles are computed before the activity finishes, and saveBitmap
     * takes the activity reference before finish runs.
     */
    fun doCut() {
        if (mCancut) {
            // The wait dialog is posted to the UI thread; it is dismissed by the save thread on
            // both success and failure.
            requireActivity().runOnUiThread {
                WaitDialog.show(context, "")
            }
            when (type) {
                0 -> {
                    // Every branch captures the CutView as drawn, grid lines included. With a
                    // 900x900 view in mode 0, the result is nine 300x300 tiles.
                    val cutBitmap = getViewBp(requireView().findViewById<CutView>(R.id.cut_view))!!
                    splitBitmap = splitBitmap(cutBitmap, 3, 3)
                }
                1 -> {
                    val cutBitmap = getViewBp(requireView().findViewById<CutView>(R.id.cut_view))!!
                    splitBitmap = splitBitmap(cutBitmap, 2, 2)
                }
                2 -> {
                    val cutBitmap = getViewBp(requireView().findViewById<CutView>(R.id.cut_view))!!
                    splitBitmap = splitBitmap(cutBitmap, 2, 1)
                }
                3 -> {
                    val cutBitmap = getViewBp(requireView().findViewById<CutView>(R.id.cut_view))!!
                    splitBitmap = splitBitmap(cutBitmap, 1, 2)
                }
                4 -> {
                    val cutBitmap = getViewBp(requireView().findViewById<CutView>(R.id.cut_view))!!
                    splitBitmap = splitBitmap(cutBitmap, 3, 1)
                }
                5 -> {
                    val cutBitmap = getViewBp(requireView().findViewById<CutView>(R.id.cut_view))!!
                    splitBitmap = splitBitmap(cutBitmap, 3, 2)
                }
            }
//            存放到事件总线上去
            EventBus.getDefault().postSticky(SendCutEvent(getViewBp(requireView().findViewById<CutView>(R.id.cut_view))!!))
//            跳转界面
            ContainerActivity.launch(requireActivity(), ContainerActivity.SHARE)

//            保存相册部分--拿对图片
            saveBitmap(splitBitmap!!)
        } else {
            showToast("还没有选择图片哦～")
            return
        }
        // Only reached after a cut; without an image the screen stays open so one can be picked.
        requireActivity().finish()
    }

    /**
     * 切图模式的切换
     */
    private fun initLinecheckListener() {
        // The listener first resets every button's text color and then highlights only the checked
        // one. This requires every child of the group to be a RadioButton, or the cast throws.
        requireView().findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { radioGroup, checkedId ->
            requireView().findViewById<RadioGroup>(R.id.radio_group).children.forEach {
                it as RadioButton
                it.setTextColor(requireContext().getColor(R.color.text_color))
            }
            when (checkedId) {
                R.id.radio_1x2 -> {
                    requireView().findViewById<RadioButton>(R.id.radio_1x2).setTextColor(requireContext().getColor(R.color.colorAccent))
                    // Each branch passes the same number to changeLineType and to type, which
                    // keeps the drawn grid and the split in doCut consistent.
                    requireView().findViewById<CutView>(R.id.cut_view).changeLineType(2)
                    type = 2
                }
                R.id.radio_1x3 -> {
                    requireView().findViewById<RadioButton>(R.id.radio_1x3).setTextColor(requireContext().getColor(R.color.colorAccent))
                    requireView().findViewById<CutView>(R.id.cut_view).changeLineType(4)
                    type = 4
                }
                R.id.radio_2x3 -> {
                    requireView().findViewById<RadioButton>(R.id.radio_2x3).setTextColor(requireContext().getColor(R.color.colorAccent))
                    requireView().findViewById<CutView>(R.id.cut_view).changeLineType(5)
                    type = 5
                }
                R.id.radio_2x1 -> {
                    requireView().findViewById<RadioButton>(R.id.radio_2x1).setTextColor(requireContext().getColor(R.color.colorAccent))
                    requireView().findViewById<CutView>(R.id.cut_view).changeLineType(3)
                    type = 3
                }
                R.id.radio_2x2 -> {
                    requireView().findViewById<RadioButton>(R.id.radio_2x2).setTextColor(requireContext().getColor(R.color.colorAccent))
                    requireView().findViewById<CutView>(R.id.cut_view).changeLineType(1)
                    type = 1
                }
                R.id.radio_3x3 -> {
                    requireView().findViewById<RadioButton>(R.id.radio_3x3).setTextColor(requireContext().getColor(R.color.colorAccent))
                    requireView().findViewById<CutView>(R.id.cut_view).changeLineType(0)
                    type = 0
                }
            }

        }
    }

    /**
     * 触发拿到图片
     */
    override fun initData() {
        // The picker opens as soon as data is initialised, and again on every tap of the cut area
        // to replace the image.
        doPhotoPackage()
        requireView().findViewById<CutView>(R.id.cut_view).setOnClickListener {
            doPhotoPackage()
        }
    }

    /**
     * 触发选择图片
     */
    private fun doPhotoPackage() {
        // The picker is limited to one photo with cropping enabled, and its result goes to the
        // callback field.
        EasyPhotos.createAlbum(this, false, GlideEngine.getInstance())
            .isCrop(true)
            .setCount(1)
            .enableSingleCheckedBack(true)
            .start(callback)
    }

    /**
     * Returns null only for a null view. Otherwise it re-measures the view at its current size and
     * copies its drawing cache into a new bitmap.
     */
    private fun getViewBp(v: View?): Bitmap? {
        if (null == v) {
            return null
        }
        v.isDrawingCacheEnabled = true
        v.buildDrawingCache()
        // From Honeycomb on, the view is measured exactly at its current width and height and laid
        // out at its own x and y. On older versions it is measured unconstrained and laid out at
        // the origin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            v.measure(
                View.MeasureSpec.makeMeasureSpec(v.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(
                    v.height,
                    View.MeasureSpec.EXACTLY
                )
            )
            v.layout(
                v.x.toInt(), v.y.toInt(), v.x.toInt() + v.measuredWidth,
                v.y.toInt() + v.measuredHeight
            )
        } else {
            v.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            v.layout(0, 0, v.measuredWidth, v.measuredHeight)
        }
        // A copy is taken because the drawing cache is destroyed right after.
        val bmp = Bitmap.createBitmap(v.drawingCache, 0, 0, v.measuredWidth, v.measuredHeight)
        v.isDrawingCacheEnabled = false
        v.destroyDrawingCache()
        return bmp
    }

    /***
     *
     * @param bitmap
     * @param xPiece 横向块数
     * @param yPiece 纵向块数
     * @return
     */
    private fun splitBitmap(bitmap: Bitmap, xPiece: Int, yPiece: Int): MutableList<ImagePiece> {
        val pieces: MutableList<ImagePiece> = ArrayList()
//获取图片宽度
        val width = bitmap.width
//获取图片高度
        val height = bitmap.height
        // Integer division drops any remainder. A 1000-pixel width split 3 ways gives 333-pixel
        // tiles, so the last pixel column is never included.
        val pieceWidth = width / xPiece
        val pieceHeight = height / yPiece
//按行列切割出小方块
        for (i in 0 until yPiece) {
            for (j in 0 until xPiece) {
                val piece = ImagePiece()
                // Indices run row by row. With 3 columns, row 1, column 2 gets index 5.
                piece.setIndex(j + i * xPiece)
                val xValue = j * pieceWidth
                val yValue = i * pieceHeight
                // Each tile is a new bitmap cut from the source at the tile's offset.
                piece.setBitmap(Bitmap.createBitmap(bitmap, xValue, yValue, pieceWidth, pieceHeight))
                pieces.add(piece)
            }
        }
        return pieces
    }

    private fun saveBitmap(frameList: List<ImagePiece>) {
        // Taken now, while attached: doCut finishes the activity and the fragment detaches before
        // the thread is done.
        val activity = requireActivity()
        Thread(object : Runnable {
            override fun run() {
                // From Android 10 on, each tile gets its own MediaStore entry under the DCIM
                // relative path. Older versions go through the EasyPhotos save helper.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val contentValues = ContentValues()
                    contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/漫画相机")
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG")
//                    保存图片至相册
                    try {
                        val size = frameList.size
                        for (i in 0 until size) {
                            // The same ContentValues object is reused, and only the display name
                            // is replaced each time. That name is the current time in
                            // milliseconds, so tiles written within the same millisecond get the
                            // same name.
                            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis().toString())
                            val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                            // A null uri or stream is a failure like any other and ends in the catch
                            // below.
                            if (uri != null) {
                                val outputStream = activity.contentResolver.openOutputStream(uri)
                                if (outputStream != null) {
                                    // Tiles are written as JPEG at quality 90.
                                    frameList[i].bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
                                    outputStream.flush()
                                    outputStream.close()
                                } else throw IOException("no output stream for $uri")
                            } else throw IOException("gallery insert failed")
                        }
                    } catch (e: Exception) {
                        // Any failure stops the loop and leaves earlier tiles saved. The return
                        // skips the success toast below, so only the failure message shows.
                        activity.runOnUiThread(object : Runnable {
                            override fun run() {
                                WaitDialog.dismiss()
                                Toast.makeText(activity, "保存相册失败，稍后重试", Toast.LENGTH_SHORT).show()
                            }
                        })
                        e.printStackTrace()
                        return
                    }
                } else {
//                    兼容Android 10 低版本的保存方式
                    for (it in frameList) {
                        EasyPhotos.saveBitmapToDir(
                            activity,
                            it.bitmap,
                            object : SaveBitmapCallBack {
                                override fun onSuccess(pathName: String) {
                                }

                                override fun onFailed(e: Exception) {
                                    Log.e("baocun", "保存相册失败")
                                }

                                override fun onCreateDirFailed() {
                                    Log.e("baocun", "保存相册失败")
                                }
                            })
                    }
                }
                // This success path runs after the loop on both branches, unless the Android 10
                // branch returned from its catch.
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show()
                        WaitDialog.dismiss()
                    }
                })
            }
        }).start()
    }

}
