/*
 * Runs a camera screen that previews through CameraView, saves a captured picture under DCIM/漫画相机
 * or lets the user pick one from the album, then hands the image path to the next screen and
 * closes. The "funId" extra stored in typeId picks the route: 0 shows the filter strip and opens
 * PhotoActivity, while any other value opens ContainerActivity's preview page. mSize, set from the
 * size popup, travels with the path as a boolean flag. startMe asks for storage and camera
 * permissions before it starts this activity.
 */
package com.elnorio.manhuaxiangji.ui.function.activity

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.os.Environment
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.core.base.BaseActivity
import com.elnorio.manhuaxiangji.ui.ContainerActivity
import com.elnorio.manhuaxiangji.ui.function.adapter.Filter2Adapter
import com.elnorio.manhuaxiangji.utils.DataService
import com.elnorio.manhuaxiangji.utils.GlideEngine
import com.elnorio.manhuaxiangji.utils.MyUtils
import com.elnorio.manhuaxiangji.widget.CameraFocusMarker
import com.elnorio.manhuaxiangji.widget.dialog.CameraSizePopup
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.kongzue.dialog.v2.CustomDialog
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraLogger
import com.otaliastudios.cameraview.FileCallback
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Preview
import com.otaliastudios.cameraview.filter.NoFilter
import kotlinx.android.synthetic.main.activity_camera.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class CameraActivity : BaseActivity(),View.OnClickListener{
    /**
     * Created in initView; initToolbar attaches its listener, so initView must have run before
     * initToolbar.
     */
    private lateinit var mCameraSizePopup: CameraSizePopup
    /**
     * Last frame mode chosen in the popup (0, 1 or 2), starting at 0; doPhoto turns it into a flag
     * that is false only for mode 2.
     */
    private var mSize = 0
    private var typeId = -1

    override fun bindLayoutId(): Int {
        return R.layout.activity_camera
    }

    override fun initView() {
        // -1 when no "funId" extra is given; only 0 selects filter mode and PhotoActivity, every
        // other value goes to ContainerActivity's PREVIEW_USER_IMG page.
        typeId = intent.getIntExtra("funId",-1)
        statusBar(true)
        paddingTop(this, f_layout)
        initCamera()
        mCameraSizePopup = CameraSizePopup(this)
    }

    override fun initToolbar() {
        f1.setOnClickListener(this)
        f2.setOnClickListener(this)
        f3.setOnClickListener(this)
        f4.setOnClickListener(this)
        picture.setOnClickListener(this)
        take.setOnClickListener(this)
        filter.setOnClickListener(this)
        filter_take.setOnClickListener(this)
        filter_close.setOnClickListener(this)

        // Rewires camera_view's constraints. Mode 0 fits the preview between f_layout and c_layout
        // on white bars. Mode 1 stretches it up to the parent top under a transparent f_layout.
        // Mode 2 also stretches it to the parent bottom, with both bars transparent. f3's icon
        // shows the current mode. Any other value is still stored in mSize, but the params are
        // reassigned unchanged.
        mCameraSizePopup.setOnSizeChangeListener(object:CameraSizePopup.onSizeChangeListener{
            override fun onChange(type: Int) {
                val params = camera_view.layoutParams as ConstraintLayout.LayoutParams
                mSize = type
                when(type){
                    0->{
                        f_layout.setBackgroundColor(Color.WHITE)
                        c_layout.setBackgroundColor(Color.WHITE)
                        params.topToTop = ConstraintLayout.LayoutParams.UNSET
                        params.topToBottom = R.id.f_layout
                        params.bottomToTop = R.id.c_layout
                        f3.setImageResource(R.mipmap.camera_3)
                    }
                    1->{
                        f_layout.setBackgroundColor(Color.TRANSPARENT)
                        c_layout.setBackgroundColor(Color.WHITE)

                        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        params.bottomToTop = R.id.c_layout
                        f3.setImageResource(R.mipmap.ic_camera_3_2)
                    }
                    2->{
                        f_layout.setBackgroundColor(Color.TRANSPARENT)
                        c_layout.setBackgroundColor(Color.TRANSPARENT)
                        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        params.bottomToTop = ConstraintLayout.LayoutParams.UNSET
                        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        f3.setImageResource(R.mipmap.ic_camera_3_3)
                    }
                }
                // The constraint edits take effect only once the params are assigned back;
                // face_view is redrawn over the resized preview.
                camera_view.layoutParams = params
                face_view.invalidate()
                mCameraSizePopup.dismiss()
            }
        })
    }

    /**
     * Visibility is rechecked on every resume, so a change in isVip() made on the VIP page shows
     * when the user comes back. f2 is hidden for VIP users, and filter mode (typeId 0) swaps
     * face_view for the filter button.
     */
    override fun onResume() {
        super.onResume()
        f2.visibility = if(isVip()){ View.GONE }else{ View.VISIBLE }
        face_view.visibility = if(typeId == 0){ View.INVISIBLE }else{ View.VISIBLE }
        filter.visibility = if(typeId == 0){ View.VISIBLE }else{ View.INVISIBLE }
    }

    override fun initData() {
        setZhengce()
        initFilterAdapter()
    }

    private fun initFilterAdapter(){
        filter_list.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL,false)
        val filterNames = DataService.getCameraFilterName()
        // Prepends the no-filter entry, so list positions run one ahead of DataService's filter
        // array.
        filterNames.add(0,"原图")
        val fAdapter = Filter2Adapter(filterNames)
        filter_list.adapter = fAdapter
        fAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == 0){
                // Position 0 is open to every user and only clears the filter; it does not move
                // fAdapter.pos.
                camera_view.filter = NoFilter()
            }else{
                // A filter applies only when isVip() is true and the group type is exactly
                // "TYPE_ONE"; otherwise the current filter stays and the VIP dialog opens.
                if(isVip() && getGroupType() == "TYPE_ONE"){
                    fAdapter.pos = position
                    fAdapter.notifyDataSetChanged()
                    // Index 0 of the list is the "原图" entry added in initFilterAdapter, so camera
                    // filters are offset by one: tapping position 3 applies getCameraFilter()[2].
                    camera_view.filter = DataService.getCameraFilter()[position - 1]
                }else{
                    vipDialog()
                }
            }
        }

    }

    /**
     * Shows a dialog that cannot be cancelled by back or outside taps. The close icon only
     * dismisses it, while to_vip dismisses it and then opens ContainerActivity's VIP page.
     */
    fun vipDialog(){
        CustomDialog.show(this, R.layout.dialog_youhui, object:CustomDialog.BindView{
            override fun onBind(dialog: CustomDialog, v: View) {
                v.findViewById<ImageView>(R.id.close).setOnClickListener {
                    dialog.doDismiss()
                }
                v.findViewById<TextView>(R.id.to_vip).setOnClickListener {
                    dialog.doDismiss()
                    ContainerActivity.launch(this@CameraActivity,ContainerActivity.VIP)
                }
            }
        }).setCanCancel(false)
    }

    private fun initCamera(){
        CameraLogger.setLogLevel(CameraLogger.LEVEL_VERBOSE)
        // Lets the view open and close the camera along with this activity's lifecycle.
        camera_view.setLifecycleOwner(this)
        camera_view.useDeviceOrientation = false
        // Flash starts off, so the shutter buttons begin on the snapshot path in onClick.
        camera_view.flash = Flash.OFF
        camera_view.setAutoFocusMarker(CameraFocusMarker(camera_view))
        camera_view.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                super.onPictureTaken(result)
                // Files land in DCIM/漫画相机 as IMG_yyyyMMdd_HHmmss.png. For example, a shot at
                // 14:05:09 gives IMG_<date>_140509.png, so two pictures taken within the same
                // second get the same name.
                val storagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "漫画相机"
                val dstFile = File(storagePath)
                if (!dstFile.exists()) {
                    dstFile.mkdirs()
                }
                val format = SimpleDateFormat("yyyyMMdd_HHmmss")
                val path = dstFile.absolutePath + File.separator + "IMG_" + format.format(Date()) + ".png"
                val photoFile = File(path)

                result.toFile(photoFile, object: FileCallback{
                    override fun onFileReady(file: File?) {
                        // A null file means the picture could not be written.
                        if (file == null) {
                            showToast("保存失败，请稍后再试")
                            return
                        }
                        // Registers the new file with the media store so galleries can list it,
                        // then moves on with its absolute path.
                        EasyPhotos.notifyMedia(this@CameraActivity,photoFile);
                        doPhoto(photoFile.absolutePath)
                    }

                })
            }
            // Only forwards to the superclass; zoom changes have no effect of their own here.
            override fun onZoomChanged(newValue: Float, bounds: FloatArray, fingers: Array<PointF>?) {
                super.onZoomChanged(newValue, bounds, fingers)
            }
        })
    }

    /**
     * Shared end point for both captured and album-picked images. The flag is true unless mSize is
     * 2, so full-parent framing sends false. finish() follows either launch, so the camera does
     * not stay on the back stack.
     */
    internal fun doPhoto(path: String){
        if (typeId == 0){
            val bundle = Bundle()
            bundle.putString("path",path)
            bundle.putBoolean("flag",if (mSize == 2){ false }else{true })
            launch(PhotoActivity::class.java,bundle)
        }else{
            ContainerActivity.launch(this,ContainerActivity.PREVIEW_USER_IMG,path,if (mSize == 2){ false }else{true })
        }

        finish()
    }

    /**
     * Makes characters 0–5 and 7–12 of user_deal_3 into two click spans (0 and 1), leaving
     * character 6 plain. A string shorter than 13 characters makes setSpan throw.
     * LinkMovementMethod is what routes taps to the spans.
     */
    private fun setZhengce(){
        val style = SpannableString(getString(R.string.user_deal_3))
        style.setSpan(MyUtils.getClickSpan(this@CameraActivity,0), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) //设置点击事件
        style.setSpan(MyUtils.getClickSpan(this@CameraActivity,1), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) //设置点击事件
        zhengce.text = style
        zhengce.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The album is opened with setCount(1), so paths[0] is the single chosen image.
     */
    private val callback = object :SelectCallback {
        override fun onResult(
            photos: ArrayList<Photo>,
            paths: ArrayList<String>,
            isOriginal: Boolean
        ) {
            doPhoto(paths[0])
        }
    }

    override fun onClick(v: View?) {
        // Throws if called with a null view.
        when(v!!.id){
            R.id.f1->{
                finish()
            }
            R.id.f2->{
                ContainerActivity.launch(this,ContainerActivity.VIP)
            }
            R.id.f3->{
                val popW = MyUtils.Custom.dip2px(this,200f)
                // Half the width difference between a 200dp box and the popup, used as a left
                // shift to line the popup up under f3. Example: 600px box, 400px popup gives offX
                // 100.
                val offX = Math.abs(popW - mCameraSizePopup.width) / 2
                // Drops the popup below f3, shifted left by offX and 20px down.
                PopupWindowCompat.showAsDropDown(mCameraSizePopup,f3,-offX,20, Gravity.CENTER_HORIZONTAL)
            }
            R.id.f4->{
                // Toggles the lens; any facing other than BACK switches to BACK.
                if (camera_view.facing == Facing.BACK) {
                    camera_view.facing = Facing.FRONT
                } else {
                    camera_view.facing = Facing.BACK
                }
            }
            // Both buttons swap the shutter row and the filter panel. Only an alpha of exactly 0
            // counts as hidden, so a tap during a fade treats take_layout as shown and hides it.
            R.id.filter,R.id.filter_close->{
                if (take_layout.alpha == 0f){
                    fade(take_layout, true)
                    fade(filter_layout,false)
                }else{
                    fade(take_layout, false)
                    fade(filter_layout,true)
                }
            }
            R.id.filter_take,R.id.take->{
                // Capture proceeds only when MyUtils.isFastClick() returns true.
                if(MyUtils.isFastClick()) {
                    // With any preview other than GL_SURFACE, the tap does nothing.
                    if (camera_view.preview !== Preview.GL_SURFACE) {
                        return
                    }
                    // With flash off, a preview snapshot is taken; otherwise a full picture is
                    // taken. Both results arrive in onPictureTaken.
                    if (camera_view.flash == Flash.OFF) {
                        camera_view.takePictureSnapshot()
                    } else {
                        camera_view.takePicture()
                    }
                }

            }

            // Opens a single-photo album picker with cropping; the chosen path arrives in
            // callback.
            R.id.picture ->{
                EasyPhotos.createAlbum(this, false, GlideEngine.getInstance())
                    .setCount(1)
                    .isCrop(true)
                    .enableSingleCheckedBack(true)
                    .start(callback)
            }


        }
    }
    /**
     * Animates alpha after a 100ms delay over 400ms. Visibility changes only in onAnimationEnd, so
     * a view fading in from INVISIBLE stays invisible until the end, then appears at full alpha.
     * Each call replaces the listener on the view's animator.
     */
    fun fade(view: View,show:Boolean){
        view.animate()
            .setStartDelay(100)
            .alpha(if (show) 1f else 0f)
            .setDuration(400)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    if (show) {
                        view.visibility = View.VISIBLE
                    } else {
                        view.visibility = View.INVISIBLE
                    }
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            .start()

    }

    override fun finishModule() {
    }

    companion object {
        /**
         * Requests the storage group plus CAMERA together and launches with funId only when all of
         * them are granted. A partial grant just shows a toast. A denial with quick set shows a
         * toast and opens the app's permission settings; other denials only show a toast.
         */
        fun startMe(activity: Activity,funId: Int){
            XXPermissions.with(activity)
                .permission(Permission.Group.STORAGE)
                .permission(Permission.CAMERA)
                .request(object : OnPermission {
                    override fun hasPermission(granted: List<String>, all: Boolean) {
                        if (all) {
                            val intent  = Intent(activity,CameraActivity::class.java).apply {
                                putExtra("funId",funId)
                            }
                            activity.startActivity(intent)
                        } else {
                            Toast.makeText(activity, "授予权限以正常使用功能", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun noPermission(denied: List<String>, quick: Boolean) {
                        if (quick) {
                            Toast.makeText(activity, "拒绝授权，请手动授予权限", Toast.LENGTH_SHORT).show()
                            XXPermissions.gotoPermissionSettings(activity)
                        } else {
                            Toast.makeText(activity, "拒绝授权，请授予权限以正常使用功能", Toast.LENGTH_SHORT).show()
                        }
                    }
                })

        }
    }
}
