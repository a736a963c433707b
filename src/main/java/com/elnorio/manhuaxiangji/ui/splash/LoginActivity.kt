/*
 * Runs sign-in by phone number and SMS code. Clicks on the send and login buttons check the input,
 * build a parameter map and pass it to the presenter, whose answers come back through resultCode
 * and resultLogin. A successful code request starts a 60-second countdown on the send button. A
 * successful login saves the phone, token and account id with SPUtil and closes the screen. Each
 * button stays disabled while its request is pending and is re-enabled on failure.
 */
package com.elnorio.manhuaxiangji.ui.splash

import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.Toast

import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.api.Api
import com.elnorio.manhuaxiangji.core.mvp.BaseMvpActivity
import com.elnorio.manhuaxiangji.entity.bean.login.CodeBean
import com.elnorio.manhuaxiangji.entity.bean.login.LoginBean
import com.elnorio.manhuaxiangji.ui.splash.mvp.LoginContract
import com.elnorio.manhuaxiangji.ui.splash.mvp.LoginModelImpl
import com.elnorio.manhuaxiangji.ui.splash.mvp.LoginPresenterImpl
import com.elnorio.manhuaxiangji.utils.MyUtils
import com.elnorio.manhuaxiangji.utils.SPUtil
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import kotlinx.android.synthetic.main.activity_login.*

import java.util.HashMap

class LoginActivity : BaseMvpActivity<LoginModelImpl, LoginPresenterImpl>(), View.OnClickListener, LoginContract.LoginView {
    /**
     * Kept so resultLogin and finishModule can cancel the countdown; it stays null until the first
     * successful code request.
     */
    private var downTimer: CountDownTimer? = null
    override fun initView() {
        requestPermission()
    }

    override fun initToolbar() {
        statusBar(false)
        paddingTop(this, login_tool)
        login_tool.setNavigationOnClickListener { finish() }
    }

    override fun LoadData() {
        send_code.setOnClickListener(this)
        login_start.setOnClickListener(this)
        val sString = SpannableString(getString(R.string.user_deal_2))
        // The offsets are fixed character ranges of R.string.user_deal_2 (10–16 and 17–23, end
        // exclusive), so a change to that text means moving them; the second argument selects
        // which click span MyUtils builds.
        sString.setSpan(MyUtils.getClickSpan(this, 0), 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sString.setSpan(MyUtils.getClickSpan(this, 1), 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        login_treaty_text.text = sString
        // Without LinkMovementMethod the spans would be drawn but would not react to taps.
        login_treaty_text.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.send_code -> {
                if (!isNetWork()) {
                    showToast("请检查网络是否可用")
                    return
                }
                // The request is only sent when MyUtils.isFastClick() returns true.
                if (MyUtils.isFastClick()) {
                    val phone = edit_phone.text.toString()
                    // The pattern accepts exactly 11 digits: a 1, then 3, 5, 8 or 7, each followed
                    // by a digit from its allowed set, then eight more digits. For example,
                    // 13812345678 passes and 12812345678 fails on its second digit.
                    if (!phone.matches(Regex("^1{1}(3{1}\\d{1}|5{1}[012356789]{1}|8{1}[0123456789]{1}|7{1}[0123678]{1})\\d{8}$"))) {
                        showToast("手机号码为空或不合法")
                        return
                    }
                    val map = HashMap<String, Any>()
                    map["mobile"] = phone
                    map["appName"] = "MANHUAXIANGJI_ELNORIO"
                    presenter.requestCode(map)
                    // The button stays disabled until resultCode reports a failure or the
                    // countdown finishes, which blocks repeated requests.
                    send_code.isEnabled = false
                }
            }
            R.id.login_start -> {
                //验证码登录
                if (!login_check.isChecked) {
                    showToast("请先勾选隐私政策与用户协议")
                    return
                }
                if (!isNetWork()) {
                    showToast("请检查网络是否可用")
                    return
                }
                if (MyUtils.isFastClick()) {
                    val code = edit_pwd.text.toString()
                    // This only requires one or more digits; the length of the code is not checked
                    // here.
                    if (!code.matches(Regex("^\\d+$"))) {
                        showToast("验证码为空或不合法")
                        return
                    }
                    // Besides phone and code, the map carries fixed account, avatar and device
                    // identifiers, plus brand, channel, model and app version taken from Api and
                    // MyUtils.
                    val map = HashMap<String, Any>()
                    map["mobile"] = edit_phone.text.toString()
                    map["verifyCode"] = code
                    map["accountId"] = "t9xIkF2dqjlREJyhpGCK+fOlFUCD8npFNz5A7Xoiz/E="
                    map["appName"] = "MANHUAXIANGJI_ELNORIO"
                    map["brand"] = Api.BRAND
                    map["channel"] = Api.getChannel(this)
                    map["deviceModel"] = Api.DEVICE_MODEL
                    map["headImg"] = "http://assets.example/common/head/1578303552334.png"
                    map["deviceType"] = "ANDROID"
                    map["uuid"] = "BDAF6B4D5DC04AEFBCF86C7EFC94DE97"
                    map["version"] = MyUtils.getAppVersionName(this)
                    presenter.requestLogin(map)
                    // resultLogin restores the label and enabled state: it resets them on success,
                    // and on failure sets a retry label and re-enables the button.
                    login_start.text = "登录中..."
                    login_start.isEnabled = false
                }
            }
        }
    }

    private fun timeDown(): CountDownTimer {
        // The countdown runs 60 000 ms in total and ticks every 1 000 ms.
        return object : CountDownTimer((1000 * 60).toLong(), 1000) {
            override fun onFinish() {
                send_code.isEnabled = true
                send_code.text = "获取验证码"
                // If the screen is no longer in the foreground when the countdown ends, it closes
                // itself.
                if (!MyUtils.isForeground(this@LoginActivity)) {
                    finish()
                    Log.e("loginActivity", "   finish")
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59 400 ms remaining shows as "59s".
                send_code.text = "${millisUntilFinished / 1000}s"
            }
        }


    }

    //请求存储权限
    private fun requestPermission() {
        if (XXPermissions.isHasPermission(this, Permission.Group.STORAGE)) {
            return
        }
        XXPermissions.with(this)
            .permission(*Permission.Group.STORAGE)
            .request(object : OnPermission {
                override fun hasPermission(granted: List<String>, all: Boolean) {
                    if (!all)
                        Toast.makeText(this@LoginActivity, "权限获取成功，部分权限未正常授予", Toast.LENGTH_SHORT).show()
                }

                override fun noPermission(denied: List<String>, quick: Boolean) {
                    // Only a denial reported as quick shows a toast asking for a manual grant;
                    // other denials are silent.
                    if (quick) {
                        Toast.makeText(this@LoginActivity, "权限被拒绝，请手动授予权限", Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    override fun finishModule() {
        // Cancelling stops both further ticks and onFinish, which would otherwise update views and
        // might call finish.
        downTimer?.cancel()
    }

    override fun bindLayoutId(): Int = R.layout.activity_login

    override fun initPresenter(): LoginPresenterImpl {
        return LoginPresenterImpl()
    }

    override fun resultCode(codeBean: CodeBean?) {
        // On success the countdown starts; on failure the return code is logged and the send
        // button is re-enabled at once.
        if (codeBean!!.isSuccess) {
            downTimer = timeDown()
            downTimer?.start()
            showToast("验证码已发送")
        } else {
            showToast("发送验证码失败")
            Log.e("login", "resultCode: ${codeBean.returnCode}")
            send_code.isEnabled = true
        }
    }

    override fun resultLogin(loginBean: LoginBean?) {
        // On success the text from the phone field, the token and the account id are saved, the
        // countdown stops and the screen closes. On failure the server's errorMsg is shown and the
        // button is enabled again.
        if (loginBean!!.isSuccess) {
            showToast("登录成功")
            login_start.text = "注册/登录"
            SPUtil.putString(this, "mobile", edit_phone.text.toString())
            SPUtil.putToken(this, loginBean.result.token)
            SPUtil.putAccId(this, loginBean.result.accountId)
            if (downTimer != null) {
                downTimer!!.cancel()
            }
            finish()
        } else {
            showToast(loginBean.errorMsg)
            login_start.text = "重新登录"
            login_start.isEnabled = true
        }
    }
}
