/*
 * Shows a help-and-feedback screen whose seven fixed labels lead to a help page, a
 * customer-service dialog or an account-cancellation flow. The adapter reads rows from the text
 * array, and the click listener picks an action by row index, so the two must stay in step.
 * Cancellation first fetches user info over Retrofit on an io thread. Then, on the main thread, it
 * either stores the pending cancel time and opens CancelActivity, or shows a confirmation dialog.
 * The service dialog offers a clipboard copy plus app launch and a chat link, each wrapped in a
 * try that shows a toast on failure.
 */
package com.elnorio.manhuaxiangji.ui.user.activity

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.api.Api
import com.elnorio.manhuaxiangji.api.ApiService
import com.elnorio.manhuaxiangji.core.base.BaseActivity
import com.elnorio.manhuaxiangji.entity.bean.user.UserInfoBean
import com.elnorio.manhuaxiangji.ui.ContainerActivity
import com.elnorio.manhuaxiangji.utils.GsonUtils
import com.elnorio.manhuaxiangji.utils.MyUtils
import com.elnorio.manhuaxiangji.utils.RetrofitUtils
import com.elnorio.manhuaxiangji.utils.SPUtil
import com.kongzue.dialog.v2.CustomDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : BaseActivity() {

    // Holds the last USER_INFO result; it is null until getInfos succeeds and is overwritten on
    // each later success.
    var resultBean: UserInfoBean.ResultBean? = null
    // Row labels in display order; the click listener matches indexes 5 and 6, so inserting or
    // reordering entries changes which row opens which action.
    val text = arrayOf(
        "界面问题",
        "功能问题",
        "内容问题",
        "其他问题",
        "产品建议",
        "联系客服",
        "注销账号")
    override fun bindLayoutId(): Int {
        return R.layout.activity_help
    }

    override fun finishModule() {


    }

    override fun initToolbar() {
        statusBar(true)
        paddingTop(this, toolbar)

        toolbar.setNavigationIcon(R.mipmap.ic_back)
        toolbar.setNavigationOnClickListener { finish() }

        toolbar_title.text = "帮助与反馈"
    }

    override fun initView() {
        help_list.adapter = object : BaseAdapter() {
            override fun getCount(): Int {
                return text.size
            }

            override fun getItem(position: Int): String {
                return text[position]
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            // Inflates a new row on every call and ignores convertView, so no row view is
            // recycled; each row only sets its label.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val itemView = layoutInflater.inflate(R.layout.layout_item_help, parent, false)
                val helpText = itemView.findViewById<TextView>(R.id.help_text)

                helpText.text = text[position]
                return itemView
            }
        }

        // Index 5 opens the service dialog and 6 starts the cancellation check; tapping row 2, for
        // example, passes text[2] to the help page.
        help_list.setOnItemClickListener { _, _, position, _ ->
            when (position) {
                5 -> {
                    showService()
                }
                6 -> {
                     getInfos()
                }
                else -> {
                    // Every other row opens ContainerActivity's HELP page with the tapped label.
                    ContainerActivity.launch(this, ContainerActivity.HELP, text[position])
                }
            }
        }
    }

    /**
     * 获取用户信息 判断是否可以申请注销
     */
    private fun getInfos() {
        // The request body is built from device constants, the app version and the stored account
        // id, then serialized by GsonUtils.toRequestBody.
        val param = HashMap<String, String>()
        param["appName"] = "MANHUAXIANGJI_ELNORIO"
        param["brand"] = Api.BRAND
        param["channel"] = Api.getChannel(this)
        param["deviceModel"] = Api.DEVICE_MODEL
        param["deviceType"] = "ANDROID"
        param["uuid"] = Api.UUID
        param["version"] = MyUtils.getAppVersionName(this)
        param["accountId"] = SPUtil.getAccId(this)
        // The request runs on the io scheduler and both callbacks run on the main thread, which
        // the dialog, toast and activity launches need.
        RetrofitUtils.getInstance()
                .netCreate(ApiService.user::class.java)
                .USER_INFO(GsonUtils.toRequestBody(param))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            resultBean = it.result
                            // A non-null applyCancelTime means a cancellation request already
                            // exists, so its time and mobile are saved under "canceltime" and
                            // "cancelMobel" before CancelActivity opens with true.
                            if (resultBean?.applyCancelTime != null) {
                                SPUtil.putString(this, "canceltime", it.result.applyCancelTime)
                                SPUtil.putString(this, "cancelMobel", it.result.mobile)
                                CancelActivity.launch(this, true)

                            } else {
                                // With no pending request, a confirmation dialog is shown, and
                                // only cancel_next opens CancelActivity, with false.
                                CustomDialog.show(
                                        this, R.layout.layout_dialog_cancel
                                ) { dialog, v ->
                                    val next = v.findViewById<Button>(R.id.cancel_next)
                                    val cancel = v.findViewById<Button>(R.id.cancel)

                                    next.setOnClickListener {
                                        CancelActivity.launch(this, false)
                                        dialog.doDismiss()
                                    }
                                    cancel.setOnClickListener {
                                        dialog.doDismiss()
                                    }
                                }.setCanCancel(true)
                            }
                        }, {
                    // Any error from the request ends in this toast and leaves resultBean
                    // unchanged.
                    showToast("网络异常，请稍后重试")
                }
                )
    }

    // Refers to the most recently shown service dialog; each showService call replaces it.
    private var serviceDialog: CustomDialog? = null
    private fun showService() {
        serviceDialog = CustomDialog.show(
            this, R.layout.layout_dialog_services
        ) { dialog, v ->
            val weixin = v.findViewById<ConstraintLayout>(R.id.weixin_service)
            val qq = v.findViewById<ConstraintLayout>(R.id.qq_service)
            val close = v.findViewById<ImageView>(R.id.close)

            close.setOnClickListener {
                dialog.doDismiss()
            }
            // Neither option dismisses the dialog, so it stays open after the user copies the ID
            // or opens the chat link.
            weixin.setOnClickListener {
                copyString()
            }
            qq.setOnClickListener {
                launchQQ()
            }
        }.setCanCancel(true)
    }

    override fun initData() {
    }

    // Opens the custom-scheme link with ACTION_VIEW; any exception, such as no app handling the
    // scheme, is logged and reported by a toast.
    internal fun launchQQ() {
        try {
            val qq =
                "mqqwpa://im/chat?chat_type=wpa&uin=123456789"//uin是发送过去的qq号码
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        qq
                    )
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            showToast("请检查是否安装最新版QQ")
        }
    }

    // The fixed plain-text ID is copied and the toast shown before the launch is tried, so the
    // copy remains even when no app opens.
    internal fun copyString() {
        try {
            val manager =
                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val cData = ClipData.newPlainText("Label", "example_service")

            manager.setPrimaryClip(cData)
            showToast("微信号已为您添加到粘贴板")
            // The explicit component targets one package's launcher activity, and
            // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
            val intent = Intent(Intent.ACTION_MAIN)
            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = cmp
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showToast("请检查是否安装最新版微信")
        }
    }
}
