/*
 * Builds a settings screen with a toolbar that closes the host activity, a list of four fixed
 * entries and a logout button. The adapter and the click handler both index typeString, so the
 * positions 0 to 3 in the when block must match its order. Login state is checked each time by
 * comparing SPUtil.getToken with "token_null". Entries 0 and 1 and the logout button depend on
 * that check, while entries 2 and 3 do not. Confirming the logout dialog calls loginOut, which
 * posts account and device fields and, on success, clears the stored session values and finishes
 * the activity.
 */
package com.elnorio.manhuaxiangji.ui.user.fragment

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.api.Api
import com.elnorio.manhuaxiangji.api.ApiService
import com.elnorio.manhuaxiangji.core.base.BaseActivity
import com.elnorio.manhuaxiangji.core.base.BaseFragment
import com.elnorio.manhuaxiangji.ui.user.activity.AboutMeActivity
import com.elnorio.manhuaxiangji.ui.user.activity.HelpActivity
import com.elnorio.manhuaxiangji.ui.user.activity.UserInfoActivity
import com.elnorio.manhuaxiangji.utils.GsonUtils
import com.elnorio.manhuaxiangji.utils.MyUtils
import com.elnorio.manhuaxiangji.utils.RetrofitUtils
import com.elnorio.manhuaxiangji.utils.SPUtil
import com.hjq.permissions.XXPermissions
import com.kongzue.dialog.v2.CustomDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_setting.*

/**
 * @Description 设置
 */
class SettingFragment : BaseFragment() {
    // Sets a back icon that finishes the host activity, then applies the status bar style and top
    // padding through base-class helpers.
    override fun initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back)
        toolbar.setNavigationOnClickListener {
            activity?.finish()
        }
        toolbar_title.text = "设置"
        statusBar(true)
        paddingTop(this, toolbar)
    }

    override fun bindLayoutId(): Int {
        return R.layout.fragment_setting
    }

    // These labels fix the position mapping used by the item click handler, so reordering them
    // means updating the when branches too.
    val typeString = arrayOf("编辑资料", "帮助与反馈", "关于我们", "权限设置")


    override fun initView() {
        // getView inflates a new row on every call without reusing convertView.
        set_list.adapter = object : BaseAdapter() {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_set_item, parent, false)
                val title = view.findViewById<TextView>(R.id.set_title)
                title.text = typeString[position]
                return view
            }

            override fun getItem(position: Int): String {
                return typeString[position]
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getCount(): Int {
                return typeString.size
            }

        }
        // The listener is always attached, but the token check inside makes a click do nothing
        // when no token is stored. setCanCancel(false) leaves close and cancel as the only ways to
        // dismiss the dialog, and sure calls loginOut without dismissing it.
        login_out.setOnClickListener {
            if (SPUtil.getToken(context) != "token_null") {
                CustomDialog.show(
                    context,
                    R.layout.dialog_logout, CustomDialog.BindView { dialog, v ->
                        val close = v.findViewById<ImageView>(R.id.close)
                        val sure = v.findViewById<TextView>(R.id.sure)
                        val cancel = v.findViewById<TextView>(R.id.cancel)
                        close.setOnClickListener {
                            dialog.doDismiss()
                        }
                        cancel.setOnClickListener {
                            dialog.doDismiss()
                        }
                        sure.setOnClickListener {
                            loginOut()
                        }
                    }).setCanCancel(false)
            }
        }
        // Visibility is set once in initView and is not re-evaluated anywhere in this class.
        // INVISIBLE keeps the button's layout space.
        if (SPUtil.getToken(context) != "token_null") {
            login_out.visibility = View.VISIBLE

        } else {
            login_out.visibility = View.INVISIBLE
        }

        // Positions 0 and 1 need a stored token, otherwise goToLogin runs when
        // MyUtils.isFastClick() returns true. The cast assumes the host activity extends
        // BaseActivity.
        set_list.setOnItemClickListener { _, _, position, _ ->
            when (position) {
                0 -> {
                    if (SPUtil.getToken(context) != "token_null") {
                        launch(UserInfoActivity::class.java)
                    } else {
                        if (MyUtils.isFastClick()) {
                            (activity as BaseActivity).goToLogin()
                        }
                    }
                }
                1 -> {
                    if (SPUtil.getToken(context) != "token_null") {
                        launch(HelpActivity::class.java)
                    } else {
                        if (MyUtils.isFastClick()) {
                            (activity as BaseActivity).goToLogin()
                        }
                    }
                }
                2 -> {
                    launch(AboutMeActivity::class.java)
                }
                3 -> {
                    XXPermissions.gotoPermissionSettings(context)
                }
            }
        }
    }

    // The Disposable returned by subscribe is not kept, hence the suppression.
    @SuppressLint("CheckResult")
    fun loginOut() {
        // Without a network connection no request is built or sent.
        if (!isNetWork) {
            showToast("无网络连接！")
            return
        }
        // GsonUtils.toRequestBody serializes this map into the request body, and headImg is sent
        // as the literal "headImg".
        val requestMap: MutableMap<String, String> = HashMap()
        requestMap["accountId"] = SPUtil.getAccId(context)
        requestMap["appName"] = "MANHUAXIANGJI_ELNORIO"
        requestMap["brand"] = Api.BRAND
        requestMap["channel"] = Api.getChannel(context)
        requestMap["deviceModel"] = Api.DEVICE_MODEL
        requestMap["deviceType"] = "ANDROID"
        requestMap["headImg"] = "headImg"
        requestMap["uuid"] = Api.UUID
        requestMap["version"] = MyUtils.getAppVersionName(context)
        // The request runs on the IO scheduler and its result is handled on the main thread. On
        // failure nothing is cleared and an error message is shown.
        RetrofitUtils.getInstance()
            .netCreate(ApiService.login::class.java)
            .LOGIN_OUT(GsonUtils.toRequestBody(requestMap))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Login navigation starts before the stored values are reset and the activity
                // finishes.
                if (MyUtils.isFastClick()) {
                    (activity as BaseActivity).goToLogin()
                }
                // Resets the token, the account id, the "times" counter and the group and vip type
                // keys.
                SPUtil.putToken(context, "")
                SPUtil.putAccId(context, "")
                SPUtil.putInt(context, "times", 0)
                SPUtil.putString(context, "group_type", "")
                SPUtil.putString(context, "vip_type", "")
                activity?.finish()
            }, {
                showToast("网络异常，请稍后重试")
            })

    }

    // The data-loading and finish hooks have empty bodies, so this screen loads nothing on start.
    override fun initData() {

    }

    override fun finishModule() {
    }
}
