/*
 * Home screen that sends taps to the user screen, the camera screen and pages of
 * ContainerActivity, and asks for storage and camera permissions. initView shows the explanation
 * dialog only when a permission is missing. The dialog's success callback runs requestPermission,
 * which asks for the missing permissions and then pre-fetches phone info for one-key login,
 * storing the result code. onResume refreshes the info and the visibility of the activity entry
 * each time the screen returns.
 */
package com.elnorio.manhuaxiangji.ui.function.activity

import android.util.Log
import android.view.View
import android.widget.Toast
import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.core.base.BaseActivity
import com.elnorio.manhuaxiangji.ui.ContainerActivity
import com.elnorio.manhuaxiangji.ui.user.activity.UserActivity
import com.elnorio.manhuaxiangji.utils.SPUtil
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import com.gyf.immersionbar.ImmersionBar
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity(), View.OnClickListener{
    override fun bindLayoutId() = R.layout.activity_home

    override fun initView() {
        // The explanation dialog appears when storage or camera is missing; holding both skips the
        // dialog and the request.
        if (!XXPermissions.isHasPermission(
                this,
                Permission.Group.STORAGE
            ) || !XXPermissions.isHasPermission(this, Permission.CAMERA)
        ){
            showPermission(object : PermissionListener {
                override fun onSuccess() {
                    requestPermission()
                }

            })
        }
    }

    override fun initToolbar() {
        statusBar(true)
        // tops is sized to the status bar height so content starts below the bar; the existing
        // params object is edited in place.
        val layoutParams = tops.layoutParams
        layoutParams.height = ImmersionBar.getStatusBarHeight(this)
    }

    override fun initData() {
        to_activity.setOnClickListener(this)
        to_user.setOnClickListener(this)
        to_anime.setOnClickListener(this)
        to_cut.setOnClickListener(this)
        to_camear.setOnClickListener(this)
        to_renwu.setOnClickListener(this)

        getBaiduToken(null)
    }

    override fun onResume() {
        super.onResume()

        getInfo()

        // INVISIBLE keeps the entry's space in the layout. Because this runs on every resume, a
        // change in group type shows as soon as the user comes back.
        to_activity.visibility = if (getGroupType() == "TYPE_ONE") View.INVISIBLE else View.VISIBLE
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.to_user->{
                launch(UserActivity::class.java)
            }
            R.id.to_activity->{
                ContainerActivity.launch(this, ContainerActivity.VIP)
            }

            R.id.to_cut->{
                ContainerActivity.launch(this,ContainerActivity.CUT)
            }

            // Both entries open the camera screen with the same argument, 0.
            R.id.to_anime,R.id.to_camear->{
                CameraActivity.startMe(this,0)
            }

            R.id.to_renwu->{
                // PREVIEW shows AnimeFragment inside ContainerActivity.
                ContainerActivity.launch(this,ContainerActivity.PREVIEW)
            }
        }
    }

    private fun requestPermission() {
        // The same either-missing check as initView. With both permissions held, no request is
        // made, but the pre-fetch below still runs.
        if (!XXPermissions.isHasPermission(
                this,
                Permission.Group.STORAGE
            ) || !XXPermissions.isHasPermission(this, Permission.CAMERA)
        ) {
            XXPermissions.with(this)
                .permission(*Permission.Group.STORAGE)
                .permission(Permission.CAMERA)
                .request(object : OnPermission{

                    override fun noPermission(denied: List<String>, quick: Boolean) {
                        // The toast appears only when the library reports quick; other denials
                        // pass without a message.
                        if (quick){
                            Toast.makeText(this@HomeActivity,"权限被拒绝，请手动授予权限",Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun hasPermission(granted: List<String>, all: Boolean) {
                        // all is false when only part of the request was granted.
                        if (!all){
                            Toast.makeText(this@HomeActivity,"权限获取成功，部分权限未正常授予",Toast.LENGTH_SHORT).show()
                        }
                    }
                })
        }

        // requestPermission is only reached through the dialog's success callback in initView. If
        // both permissions were already held at start, this pre-fetch does not run from this
        // screen.
        OneKeyLoginManager.getInstance().getPhoneInfo(object : GetPhoneInfoListener{
            override fun getPhoneInfoStatus(code: Int, result: String?) {
                Log.e("VVV", "预取号： code==" + code + "   result==" + result);

                // Stored under "pre_code" for later reads; each fetch overwrites the previous
                // code.
                SPUtil.putInt(this@HomeActivity,"pre_code",code)
            }

        })

    }

    override fun finishModule() {
    }
}
