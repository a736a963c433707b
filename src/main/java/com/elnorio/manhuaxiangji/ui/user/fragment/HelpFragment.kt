/*
 * Collects feedback text for one category and submits it to the server. initView reads the
 * category label from the "helptype" argument, shows it, and turns it into a type code stored in
 * title. The commit button builds a request map from device, app and account values plus the text
 * and that code, and feedBack sends it. The request runs on the io scheduler, and its result is
 * handled on the main thread, where success closes the activity.
 */
package com.elnorio.manhuaxiangji.ui.user.fragment

import android.annotation.SuppressLint
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.api.Api
import com.elnorio.manhuaxiangji.api.ApiService
import com.elnorio.manhuaxiangji.core.base.BaseFragment
import com.elnorio.manhuaxiangji.utils.GsonUtils
import com.elnorio.manhuaxiangji.utils.MyUtils
import com.elnorio.manhuaxiangji.utils.RetrofitUtils
import com.elnorio.manhuaxiangji.utils.SPUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

@Suppress("NAME_SHADOWING")
class HelpFragment : BaseFragment() {

    /**
     * Holds the shown label at first and, after initView maps it, the type code sent with the
     * feedback.
     */
    var title: String = "其他问题"

    @SuppressLint("NewApi")
    override fun initToolbar() {
        statusBar(true)
        paddingTop(this, requireView().findViewById(R.id.toolbar))
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationIcon(R.mipmap.ic_back)

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<TextView>(R.id.toolbar_title).text = "帮助与反馈"
    }

    override fun finishModule() {
    }

    override fun initView() {

        title = arguments?.getString("helptype", "其他问题").toString()
        requireView().findViewById<TextView>(R.id.help_title).text = title
        // Known labels map to codes; for example, "内容问题" becomes "CONTENT". A label outside these
        // five is kept as it is and is sent as the type.
        when (title) {

            "内容问题" -> {
                title = "CONTENT"
            }
            "功能问题" -> {
                title = "FUNCTION"
            }
            "界面问题" -> {
                title = "UI"
            }
            "产品建议" -> {
                title = "PROD_SUGGEST"
            }
            "其他问题" -> {
                title = "OTHER"
            }

        }
    }

    override fun initData() {

        requireView().findViewById<TextView>(R.id.help_commit).setOnClickListener {
            // Only text of 5 or more characters is submitted, and 4 characters such as "abcd" fall
            // to the else branch. The length is taken from the raw text, so spaces count.
            if (requireView().findViewById<EditText>(R.id.help_content).text.toString().length > 4
            ) {
                    if (requireView().findViewById<EditText>(R.id.help_content).text.toString()
                            .isEmpty()
                    ) {
                        showToast("填写内容为空")
                    } else {

                        var headMap =hashMapOf<String, Any>()
                        headMap["appName"] = "MANHUAXIANGJI_ELNORIO"
                        headMap["brand"] = Api.BRAND
                        headMap["channel"] = Api.getChannel(context)
                        headMap["deviceModel"] = Api.DEVICE_MODEL
                        headMap["deviceType"] = "ANDROID"
                        headMap["uuid"] = Api.UUID
                        headMap["version"] = MyUtils.getAppVersionName(context)
                        headMap["accountId"] = SPUtil.getAccId(context)
                        headMap["content"] =
                            requireView().findViewById<EditText>(R.id.help_content).text.toString()
                        // title is read when the button is tapped, so the map carries whatever
                        // code title holds at that moment.
                        headMap["type"] = title

                        feedBack(headMap)
                    }
            } else {
                showToast("填写内容不可小于4个字符")

            }

        }
    }

    private fun feedBack(map: HashMap<String, Any>) {
        // Without a connection, the method returns before any request is built, and the page stays
        // open with its text.
        if (!isNetWork()) {
            showToast("无网络连接！")
            return
        }
        // subscribeOn moves the call onto the io scheduler, and observeOn brings the result back
        // to the main thread, where the toasts and finish run.
        RetrofitUtils.getInstance().netCreate(ApiService.user::class.java)
            .FEED_BACK(GsonUtils.toRequestBody(map))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    // Only a successful response closes the screen. A failed response or an error
                    // shows an error, and the user stays on the page with the text kept.
                    if (it.isSuccess) {
                        showToast("提交成功")
                        activity?.finish()
                    } else {
                        showToast("提交失败，请稍后重试")
                    }
                },
                Consumer { //错误监听
                    // Errors from the request stream reach this consumer instead of the success
                    // consumer above.
                    showToast("网络异常，请稍后重试")
                }
            )
    }

    override fun bindLayoutId()= R.layout.fragment_help

}
