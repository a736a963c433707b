/*
 * Shows an account cancellation's phone number and request time. initView reads the isCancel extra
 * and fills both labels from values saved in preferences. initData reads isCancel, which only
 * initView assigns from the intent. When it is false, initData posts device and account fields to
 * the cancel endpoint. A successful reply stores the returned time and mobile under the same keys
 * initView reads, and both labels are redrawn from those keys.
 */
package com.elnorio.manhuaxiangji.ui.user.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.api.Api
import com.elnorio.manhuaxiangji.api.ApiService
import com.elnorio.manhuaxiangji.core.base.BaseActivity
import com.elnorio.manhuaxiangji.utils.GsonUtils
import com.elnorio.manhuaxiangji.utils.MyUtils
import com.elnorio.manhuaxiangji.utils.RetrofitUtils
import com.elnorio.manhuaxiangji.utils.SPUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_cancel.*

/**
 * 注销账号页面
 */
class CancelActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun launch(context: Context, isCancel: Boolean) {
            val intent = Intent(context, CancelActivity::class.java)
            intent.putExtra("isCancel", isCancel)
            context.startActivity(intent)
        }
    }
    // Is false until initView reads the intent, where a missing extra gives true.
    private var isCancel : Boolean = false
    override fun bindLayoutId(): Int {
        return R.layout.activity_cancel
    }

    override fun initData() {
        // Request body fields; accountId comes from stored preferences.
        val headMap = HashMap<String, Any>()
        headMap["appName"] = "MANHUAXIANGJI_ELNORIO"
        headMap["brand"] = Api.BRAND
        headMap["channel"] = Api.getChannel(this)
        headMap["deviceModel"] = Api.DEVICE_MODEL
        headMap["deviceType"] = "ANDROID"
        headMap["uuid"] = Api.UUID
        headMap["version"] = MyUtils.getAppVersionName(this)
        headMap["accountId"] = SPUtil.getAccId(this)
        // The endpoint is only called when the intent explicitly carried false.
        if (!isCancel){
            resultData(headMap)
        }
        cancel_but.setOnClickListener {
            finish()
        }
    }

    override fun initToolbar() {
        statusBar(true)
        paddingTop(this,toolbar)
        toolbar.setNavigationIcon(R.mipmap.ic_back)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar_title.text = "帮助与反馈"
    }

    override fun initView() {
        isCancel = intent.getBooleanExtra("isCancel", true)
        // If no request has been stored yet, the labels show these placeholder defaults.
        val time = SPUtil.getString(this, "canceltime", "cancel_null")
        val mobile = SPUtil.getString(this, "cancelMobel", "mobel_null")
        cancel_phone.text = "注销账号：$mobile"
        cancel_time.text = "注销申请时间：$time"
    }

    override fun finishModule() {
    }

    @SuppressLint("CheckResult")
    private fun resultData(headMap: HashMap<String, Any>) {
        // The call runs on the io scheduler and its result is handled on the main thread, where
        // views may be changed. A network failure only shows a generic toast and leaves the labels
        // unchanged.
        RetrofitUtils.getInstance().netCreate(ApiService.user::class.java).CANCEL_ACCOUNT(
            GsonUtils.toRequestBody(headMap)
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ it ->
                if (it.isSuccess){
                    // These keys must match the ones read in initView and below, or the saved
                    // values will never be shown.
                    SPUtil.putString(this,"canceltime",it.result.applyTime)
                    SPUtil.putString(this,"cancelMobel",it.result.mobile)
                } else {
                    showToast(it.errorMsg)
                }
                // Reading back from preferences means a response without isSuccess still shows
                // earlier saved values, or the placeholder defaults if none exist, after its error.
                val time = SPUtil.getString(this, "canceltime", "cancel_null")
                val mobile = SPUtil.getString(this, "cancelMobel", "mobel_null")
                cancel_phone.text = "注销账号：$mobile"
                cancel_time.text = "注销申请时间：$time"
            }, { showToast("网络异常，请稍后重试") })

    }
}
