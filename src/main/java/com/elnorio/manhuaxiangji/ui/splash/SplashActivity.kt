/*
 * Shows a splash screen that, on first launch, shows the text of R.string.user_deal in a dialog
 * before opening HomeActivity. Acceptance is stored under the "isdialog" flag with SPUtil, so
 * later launches skip the dialog and go straight to HomeActivity. Accepting also initialises
 * SDKInit with the application context. Refusing reports process exit to Umeng analytics and
 * closes the task's activities with finishAffinity.
 */
package com.elnorio.manhuaxiangji.ui.splash

import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.widget.TextView

import com.elnorio.manhuaxiangji.MyApplication
import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.core.base.BaseActivity
import com.elnorio.manhuaxiangji.ui.function.activity.HomeActivity
import com.elnorio.manhuaxiangji.utils.MyUtils
import com.elnorio.manhuaxiangji.utils.SDKInit
import com.elnorio.manhuaxiangji.utils.SPUtil
import com.elnorio.manhuaxiangji.utils.uuid.UUidUtils
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.kongzue.dialog.v2.CustomDialog
import com.umeng.analytics.MobclickAgent

class SplashActivity : BaseActivity() {
    private var customDialog: CustomDialog? = null
    private var sString: SpannableString? = null
    override fun initView() {
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
        // The OAID is read on every launch, before the first-run check, and kept on the
        // application object.
        MyApplication.mApp.oaid = UUidUtils.getOaid(this)
        if (!SPUtil.getBoolean(this, "isdialog", false)) {
            showDialog()
        } else {
            launch(HomeActivity::class.java)
            finish()
        }
    }

    override fun initToolbar() {
        statusBar(true)
    }

    private fun showDialog() {
        sString = SpannableString(getString(R.string.user_deal))
        // These are fixed ranges 26–32 and 33–39 of R.string.user_deal, so they must follow any
        // change to that text.
        sString!!.setSpan(MyUtils.getClickSpan(this, 0), 26, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sString!!.setSpan(MyUtils.getClickSpan(this, 1), 33, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // setCanCancel(false) blocks dismissal by back press or an outside tap, so the user must
        // choose one of the two buttons.
        customDialog = CustomDialog.show(
            this, R.layout.layout_dialog_splash
        ) { dialog, view ->
            val dialog_f = view.findViewById<TextView>(R.id.splash_dialog_f)
            val dialog_t = view.findViewById<TextView>(R.id.splash_dialog_t)
            val dialog_content = view.findViewById<TextView>(R.id.splash_dialog_content)
            dialog_content.text = sString
            dialog_content.movementMethod = LinkMovementMethod.getInstance()
            dialog_f.setOnClickListener {
                MobclickAgent.onKillProcess(this)
                finishAffinity()
            }
            dialog_t.setOnClickListener {
                launch(HomeActivity::class.java)
                // The flag is written only here, so skipping the dialog and SDK initialisation
                // both depend on an explicit accept.
                SPUtil.putBoolean(this, "isdialog", true)
                SDKInit.getInstance().init(applicationContext)
                customDialog!!.doDismiss()
                finish()
            }
        }.setCanCancel(false)
    }

    override fun finishModule() {
    }

    override fun bindLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initData() {
    }


}
