/*
 * Edits one photo decoded from the path in the launching intent's extras. The preview view shows
 * and crops it, and a GPUImage instance renders brightness, contrast, saturation, sharpness and
 * the preset filters. The confirm button hands the preview's current bitmap to PhotoResultActivity
 * as a sticky EventBus event. bitmap holds the last committed image (original, cropped or
 * filtered), while the preview may show an uncommitted slider result over it. Picking an
 * adjustment rebuilds gpuImage's source by baking in the other stored adjustments; the slider then
 * draws only the selected one live and stores its value on release.
 */
package com.elnorio.manhuaxiangji.ui.function.activity

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.core.base.BaseActivity
import com.elnorio.manhuaxiangji.ui.ContainerActivity
import com.elnorio.manhuaxiangji.ui.function.adapter.CropFunAdapter
import com.elnorio.manhuaxiangji.ui.function.adapter.FilterAdapter
import com.elnorio.manhuaxiangji.ui.function.adapter.FunAdapter
import com.elnorio.manhuaxiangji.utils.DataService
import com.elnorio.manhuaxiangji.widget.crop.CropImageView
import com.elnorio.manhuaxiangji.widget.seekbar.BubbleSeekBar
import com.kongzue.dialog.v2.CustomDialog
import com.yalantis.ucrop.UCrop

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter

import kotlinx.android.synthetic.main.activity_photo.*

import org.greenrobot.eventbus.EventBus

@Suppress("DEPRECATION")
class PhotoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stored slider values; each starts where its GPUImage filter leaves the image unchanged (0
     * for brightness and sharpness, 1 for contrast and saturation). They are written only in
     * getProgressOnActionUp, on finger release.
     */
    var mSharpnessProgress = 0f
    var mSaturationProgress = 1f
    var mContrastProgress = 1f
    var mBrightnessProgress = 0f
    /**
     * Selected item of the adjustment list: 0 crop, 1 brightness, 2 contrast, 3 saturation, 4
     * sharpness. It starts at 1 to match the brightness range the slider gets in initView.
     */
    private var mSeekBarType = 1
    /**
     * Last committed image: crop OK, filter picks and saving replace it, and reset and crop cancel
     * show it again. It stays null if the path cannot be decoded.
     */
    private var bitmap: Bitmap? = null
    /** Set when a filter is committed; back on the edit tab the slider then works on that result. */
    private var filterCommitted = false
    /**
     * Extras of the launching intent, read again by the anime button for path and flag.
     */
    private lateinit var bundle: Bundle
    private lateinit var gpuImage: GPUImage

    override fun bindLayoutId(): Int = R.layout.activity_photo

    override fun onBackPressed() {
        closePage()
    }

    /**
     * The dialog cannot be cancelled from outside, so only its sure button finishes the activity
     * and its close button just dismisses it. Back press and the toolbar navigation icon both end
     * up here.
     */
    fun closePage() {
        CustomDialog.show(this, R.layout.dialog_keep_remind) { dialog, v ->
            val sure = v.findViewById<TextView>(R.id.sure)
            val close = v.findViewById<TextView>(R.id.close)
            sure.setOnClickListener {
                finish()
            }
            close.setOnClickListener {
                dialog.doDismiss()
            }
        }.setCanCancel(false)
    }

    override fun initView() {
        // The !! throws if the activity was started without extras.
        bundle = intent.extras!!
        bitmap = BitmapFactory.decodeFile(bundle.getString("path"))
        gpuImage = GPUImage(this)
        // gpuImage starts from the unadjusted picture, so the first brightness drags need no chain
        // rebuild.
        gpuImage.setImage(bitmap)
        iv_preview.setImageBitmap(bitmap)
        iv_preview.setCropMode(CropImageView.CropMode.RATIO_9_16)
        textAnim(tv_edit, false)
        // Set up for brightness: float values from -1 to 1, starting at the neutral 0.
        sb_img.configBuilder
            .min(-1f)
            .max(1f)
            .progress(0f)
            .floatType()
            .trackColor(ContextCompat.getColor(this, R.color.text_color))
            .secondTrackColor(ContextCompat.getColor(this, R.color.colorAccent))
            .thumbColor(ContextCompat.getColor(this, R.color.colorAccent))
            .touchToSeek()
            .build()
    }

    override fun initToolbar() {
        statusBar(true)
        paddingTop(this, toolbar)
        toolbar.setNavigationIcon(R.mipmap.ic_back)
        toolbar.setNavigationOnClickListener {
            closePage()
        }
        toolbar_right_img.setImageResource(R.mipmap.ic_edit_ok)
        // Tab, toolbar, crop and reset clicks all go to onClick.
        tv_edit.setOnClickListener(this)
        tv_filter.setOnClickListener(this)
        toolbar_right_img.setOnClickListener(this)
        tv_anime.setOnClickListener(this)
        iv_crop_cancel.setOnClickListener(this)
        iv_crop_ok.setOnClickListener(this)
        iv_reset.setOnClickListener(this)
    }

    override fun finishModule() {

    }

    override fun initData() {
        rv_function_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val funName = arrayListOf("裁剪", "亮度", "对比度", "饱和度", "锐化")
        val funAdapter = FunAdapter(funName)
        rv_function_list.adapter = funAdapter
        // Restarts gpuImage from bitmap, then bakes the four adjustments in the fixed order
        // brightness, contrast, saturation, sharpness. Each bmp call sets one filter, and setImage
        // feeds its output back as the next source. The selected adjustment is baked at its
        // neutral value, so the slider, which swaps in only that filter, draws it live over the
        // others. Example: with contrast 2 stored and brightness picked, the source has contrast 2
        // baked in, and sliding to 0.3 shows brightness 0.3 on top.
        funAdapter.setOnItemClickListener { _, _, position ->
            funAdapter.setPosition(position)
            mSeekBarType = position
            gpuImage.setImage(bitmap)
            when (position) {
                // Crop mode hides the slider and the save button, so it ends only through crop OK
                // or cancel, and it turns on free-ratio cropping.
                0 -> {
                    sb_img.visibility = View.INVISIBLE
                    ll_edit.visibility = View.INVISIBLE
                    ll_crop.visibility = View.VISIBLE
                    ll_filter.visibility = View.INVISIBLE
                    iv_preview.setCropEnabled(true)
                    iv_preview.setCropMode(CropImageView.CropMode.RATIO_FREE)
                    toolbar_right_img.visibility = View.INVISIBLE
                }
                1 -> {
                    gpuImage.setImage(bmpBrightness(0f))
                    gpuImage.setImage(bmpContrast(mContrastProgress))
                    gpuImage.setImage(bmpSaturation(mSaturationProgress))
                    gpuImage.setImage(bmpSharpness(mSharpnessProgress))
                    // The slider range follows the filter (-1 to 1 here, -3 to 5 for contrast and
                    // saturation, 0 to 10 for sharpness) and is set back to the stored value.
                    sb_img.configBuilder
                        .max(1f)
                        .min(-1f)
                        .progress(mBrightnessProgress)
                        .build()
                    sb_img.visibility = View.VISIBLE
                }
                2 -> {
                    gpuImage.setImage(bmpBrightness(mBrightnessProgress))
                    gpuImage.setImage(bmpContrast(1f))
                    gpuImage.setImage(bmpSaturation(mSaturationProgress))
                    gpuImage.setImage(bmpSharpness(mSharpnessProgress))
                    sb_img.configBuilder
                        .max(5f)
                        .min(-3f)
                        .progress(mContrastProgress)
                        .build()
                    sb_img.visibility = View.VISIBLE
                }
                3 -> {
                    gpuImage.setImage(bmpBrightness(mBrightnessProgress))
                    gpuImage.setImage(bmpContrast(mContrastProgress))
                    gpuImage.setImage(bmpSaturation(1f))
                    gpuImage.setImage(bmpSharpness(mSharpnessProgress))
                    sb_img.configBuilder
                        .max(5f)
                        .min(-3f)
                        .progress(mSaturationProgress)
                        .build()
                    sb_img.visibility = View.VISIBLE
                }
                4 -> {
                    gpuImage.setImage(bmpBrightness(mBrightnessProgress))
                    gpuImage.setImage(bmpContrast(mContrastProgress))
                    gpuImage.setImage(bmpSaturation(mSaturationProgress))
                    gpuImage.setImage(bmpSharpness(0f))
                    sb_img.visibility = View.VISIBLE
                    sb_img.configBuilder
                        .max(10f)
                        .min(0f)
                        .progress(mSharpnessProgress)
                        .build()
                }
            }
        }
        rv_crop_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val cropList = arrayListOf("旋转", "自由", "1:1", "3:4", "9:16")
        val cropAdapter = CropFunAdapter(cropList)
        rv_crop_list.adapter = cropAdapter
        // Position 0 rotates the preview by -90 degrees on each tap; the other positions only
        // change the crop frame's ratio.
        cropAdapter.setOnItemClickListener { _, _, position ->
            cropAdapter.setPosition(position)
            when (position) {
                0 -> iv_preview.rotateBitmap(-90f)
                1 -> iv_preview.setCropMode(CropImageView.CropMode.RATIO_FREE)
                2 -> iv_preview.setCropMode(CropImageView.CropMode.RATIO_1_1)
                3 -> iv_preview.setCropMode(CropImageView.CropMode.RATIO_3_4)
                4 -> iv_preview.setCropMode(CropImageView.CropMode.RATIO_9_16)
            }
        }
        rv_filter_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val list = DataService.getFilterName()
        // 原图 is put in front as an untouched entry, so list positions run one ahead of the filters
        // list, and the click handler subtracts one.
        list.add(0, "原图")
        val filterlistAdapter = FilterAdapter(list)
        rv_filter_list.adapter = filterlistAdapter
        val filters = DataService.getFilter()
        filterlistAdapter.setOnItemClickListener { _, _, position ->
            if (isVip() && groupType == "TYPE_ONE") {
                if (position == 0) {
                    // A plain GPUImageFilter passes the source through unchanged.
                    gpuImage.setFilter(GPUImageFilter())
                } else {
                    gpuImage.setFilter(filters[position - 1])
                }
                filterlistAdapter.pos = position
                filterlistAdapter.notifyDataSetChanged()
                // gpuImage's source is not reset here, so filters do not stack: picking A then B
                // gives B over the same source, not over A. The result becomes bitmap, the new
                // base for crop cancel, reset and later adjustments.
                iv_preview.setImageBitmap(gpuImage.bitmapWithFilterApplied)
                bitmap = iv_preview.imageBitmap
                filterCommitted = true
            } else {
                vipDialog()
            }
        }
        sb_img.onProgressChangedListener = object : BubbleSeekBar.OnProgressChangedListener {
            // Fires while dragging. Each call renders a whole new bitmap with only the selected
            // filter over gpuImage's current source, and nothing is stored yet; type 0 does
            // nothing.
            override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
                when (mSeekBarType) {
                    1 -> {
                        iv_preview.setImageBitmap(bmpBrightness(progressFloat))
                    }
                    2 -> {
                        iv_preview.setImageBitmap(bmpContrast(progressFloat))
                    }
                    3 -> {
                        iv_preview.setImageBitmap(bmpSaturation(progressFloat))
                    }
                    4 -> {
                        iv_preview.setImageBitmap(bmpSharpness(progressFloat))
                    }
                }
            }

            override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {

            }

            // The value stored here is what later chain rebuilds bake in when another adjustment
            // is picked or the activity restarts.
            override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {
                when (mSeekBarType) {
                    1 -> {
                        mBrightnessProgress = progressFloat
                    }
                    2 -> {
                        mContrastProgress = progressFloat
                    }
                    3 -> {
                        mSaturationProgress = progressFloat
                    }
                    4 -> {
                        mSharpnessProgress = progressFloat
                    }
                }
            }

        }
    }

    /**
     * Shown whenever a gated action is refused; to_vip dismisses it and opens ContainerActivity on
     * its VIP page.
     */
    fun vipDialog() {
        CustomDialog.show(this, R.layout.dialog_youhui) { dialog, v ->
            v.findViewById<ImageView>(R.id.close).setOnClickListener {
                dialog.doDismiss()
            }
            v.findViewById<TextView>(R.id.to_vip).setOnClickListener {
                dialog.doDismiss()
                ContainerActivity.launch(this@PhotoActivity, ContainerActivity.VIP)
            }
        }.setCanCancel(false)
    }

    override fun onRestart() {
        super.onRestart()
        // Type 0 (crop) skips the rebuild below and keeps the plain bitmap as the source.
        gpuImage.setImage(bitmap)
        // Rebuilds the selected adjustment's chain as picking its item does, so the slider keeps
        // the other stored adjustments.
        if (mSeekBarType != 0) {
            gpuImage.setImage(bmpBrightness(if (mSeekBarType == 1) 0f else mBrightnessProgress))
            gpuImage.setImage(bmpContrast(if (mSeekBarType == 2) 1f else mContrastProgress))
            gpuImage.setImage(bmpSaturation(if (mSeekBarType == 3) 1f else mSaturationProgress))
            gpuImage.setImage(bmpSharpness(if (mSeekBarType == 4) 0f else mSharpnessProgress))
        }
    }

    /**
     * gpuImage's image is released while the activity is paused. onRestart puts the committed
     * bitmap and the selected adjustment's chain back before it is used again.
     */
    override fun onPause() {
        gpuImage.deleteImage()
        super.onPause()
    }

    /**
     * Each bmp helper replaces gpuImage's single filter with a new one at the given strength and
     * returns a new bitmap of the current source drawn through it. The source does not change
     * until the caller passes the result to setImage, and gpuImage keeps this filter afterwards.
     */
    fun bmpBrightness(progressFloat: Float): Bitmap {
        val filter = GPUImageBrightnessFilter(progressFloat)
        gpuImage.setFilter(filter)
        return gpuImage.bitmapWithFilterApplied
    }

    fun bmpContrast(progressFloat: Float): Bitmap {
        val filter = GPUImageContrastFilter(progressFloat)
        gpuImage.setFilter(filter)
        return gpuImage.bitmapWithFilterApplied
    }

    fun bmpSaturation(progressFloat: Float): Bitmap {
        val filter = GPUImageSaturationFilter(progressFloat)
        gpuImage.setFilter(filter)
        return gpuImage.bitmapWithFilterApplied
    }

    fun bmpSharpness(progressFloat: Float): Bitmap {
        val filter = GPUImageSharpenFilter(progressFloat)
        gpuImage.setFilter(filter)
        return gpuImage.bitmapWithFilterApplied
    }

    override fun onClick(v: View?) {
        // The !! throws on a null view; every listener registered in initToolbar passes its own
        // view.
        when (v!!.id) {
            R.id.iv_crop_cancel -> {
                // Drops rotations made in crop mode, since saving reads the preview.
                iv_preview.setImageBitmap(bitmap)
                ll_edit.visibility = View.VISIBLE
                ll_crop.visibility = View.INVISIBLE
                ll_filter.visibility = View.INVISIBLE
                sb_img.visibility = View.VISIBLE
                iv_preview.setCropEnabled(false)
                toolbar_right_img.visibility = View.VISIBLE
            }
            R.id.iv_crop_ok -> {
                // Cancel leaves bitmap untouched; only OK replaces it with the cropped area, and
                // filters then start from it.
                bitmap = iv_preview.croppedBitmap
                iv_preview.setImageBitmap(bitmap)
                gpuImage.setImage(bitmap)
                ll_edit.visibility = View.VISIBLE
                ll_crop.visibility = View.INVISIBLE
                ll_filter.visibility = View.INVISIBLE
                sb_img.visibility = View.VISIBLE
                iv_preview.setCropEnabled(false)
                toolbar_right_img.visibility = View.VISIBLE
            }
            // Shows bitmap again, dropping the slider's uncommitted preview. Stored slider values
            // and gpuImage's source stay as they are, so the next drag still includes them.
            R.id.iv_reset -> {
                iv_preview.setImageBitmap(bitmap)
            }
            R.id.toolbar_right_img -> {
                // Saving takes whatever the preview shows, including an uncommitted slider result
                // or a UCrop image. It is posted as a sticky event so PhotoResultActivity can read
                // it after it starts, and this activity then finishes.
                bitmap = iv_preview.imageBitmap
                EventBus.getDefault().postSticky(bitmap)
                launch(PhotoResultActivity::class.java)
                finish()
            }
            R.id.tv_edit -> {
                // gpuImage still holds the chain the filter was drawn on; the slider starts from the
                // filtered result instead.
                if (filterCommitted) gpuImage.setImage(bitmap)
                filterCommitted = false
                // false enlarges and recolors a tab as selected; true returns it to normal.
                textAnim(tv_edit, false)
                textAnim(tv_filter, true)
                ll_edit.visibility = View.VISIBLE
                ll_crop.visibility = View.INVISIBLE
                ll_filter.visibility = View.INVISIBLE
                sb_img.visibility = View.VISIBLE
            }
            // Leaves the toolbar save button visible and turns cropping off, so no crop frame
            // shows over the filter results.
            R.id.tv_filter -> {
                textAnim(tv_edit, true)
                textAnim(tv_filter, false)
                ll_edit.visibility = View.INVISIBLE
                ll_crop.visibility = View.INVISIBLE
                ll_filter.visibility = View.VISIBLE
                sb_img.visibility = View.INVISIBLE
                iv_preview.setCropEnabled(false)
            }
            // Opens the preview screen with the original path and flag from the extras, not with
            // the edited bitmap. TYPE_TWO also needs times above 0, TYPE_ONE only isVip(), and
            // every other case shows the upgrade dialog. The !! throws if path is absent.
            R.id.tv_anime -> {
                val path = bundle.getString("path")
                val flag = bundle.getBoolean("flag")
                if (isVip() && groupType == "TYPE_TWO" && times > 0) {
                    ContainerActivity.launch(this, ContainerActivity.PREVIEW_USER_IMG, path!!, flag)
                } else if (isVip() && groupType == "TYPE_ONE") {
                    ContainerActivity.launch(this, ContainerActivity.PREVIEW_USER_IMG, path!!, flag)
                } else {
                    vipDialog()
                }
            }
        }
    }

    /**
     * Over 150 ms the tab scales to 1.2x and takes text_edit when flag is false, or goes back to
     * 1x and text_color when true. The color changes at animation start, not at its end.
     */
    private fun textAnim(textView: TextView, flag: Boolean) {
        textView.animate()
            .scaleX(if (flag) 1f else 1.2f)
            .scaleY(if (flag) 1f else 1.2f)
            .setDuration(150)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {

                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    textView.setTextColor(getColor(if (flag) R.color.text_color else R.color.text_edit))
                }

            })
            .start()
    }

    // Instance state is deliberately not saved.
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
    }

    /**
     * Neither override calls super, so the views' own state is not kept either.
     */
    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * On a UCrop success the preview shows the output URI, but bitmap and gpuImage are not
     * updated, so reset or a new adjustment goes back to the earlier image. On UCrop's error code
     * the error is shown as a toast. Both branches throw through !! if data is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            val resultUri: Uri? = UCrop.getOutput(data!!)
            iv_preview.setImageURI(resultUri)
        } else if (resultCode == UCrop.RESULT_ERROR) {
            val cropError: Throwable? = UCrop.getError(data!!)
            showToast("$cropError")
        }
    }
}
