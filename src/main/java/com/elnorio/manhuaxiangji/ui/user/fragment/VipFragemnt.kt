/*
 * A screen that shows premium membership products and lets a logged-in user buy one through Alipay
 * or WeChat Pay, with the member status shown on the page. On each resume, getInfo posts account
 * and device details to the user-info endpoint. It stores the returned VIP type, group type and
 * trial count in preferences and app-wide fields, then fills the status and count text views.
 * initData loads products through PayManager's channel listener into the horizontal list and the
 * payment-method dialog, and keeps the chosen product id in pId. The dialog's open button creates
 * an order for pId and passes it to sendPay, which either runs Alipay off the main thread and then
 * has the handler query the order, or sends a WeChat PayReq built from the order JSON.
 */
package com.elnorio.manhuaxiangji.ui.user.fragment

import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elnorio.manhuaxiangji.MyApplication
import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.api.Api
import com.elnorio.manhuaxiangji.api.ApiService
import com.elnorio.manhuaxiangji.core.base.BaseActivity
import com.elnorio.manhuaxiangji.core.base.BaseFragment
import com.elnorio.manhuaxiangji.entity.bean.user.UserInfoBean
import com.elnorio.manhuaxiangji.pay.entity.ProductBean
import com.elnorio.manhuaxiangji.pay.listener.ChannelListener
import com.elnorio.manhuaxiangji.pay.listener.PayListener
import com.elnorio.manhuaxiangji.pay.listener.QueryListener
import com.elnorio.manhuaxiangji.pay.manager.PayManager
import com.elnorio.manhuaxiangji.ui.user.adapter.VipAdapter
import com.elnorio.manhuaxiangji.utils.GsonUtils
import com.elnorio.manhuaxiangji.utils.MyUtils
import com.elnorio.manhuaxiangji.utils.RetrofitUtils
import com.elnorio.manhuaxiangji.utils.SPUtil
import com.elnorio.manhuaxiangji.widget.dialog.PayMethodDialog
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.kongzue.dialog.v2.CustomDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class VipFragemnt : BaseFragment() {
    private lateinit var vipAdapter: VipAdapter

    override fun bindLayoutId(): Int {
        return R.layout.fragment_vip
    }

    override fun onResume() {
        super.onResume()
        // The network check only shows a toast; getInfo still runs, so the status is fetched again
        // every time the screen comes back.
        if (!isNetWork()) {
            showToast("无网络连接！")
        }
        getInfo()
    }

    // The user-info request of this resume; dropped when the screen pauses, and sent again on resume.
    private var infoRequest: Disposable? = null

    override fun onPause() {
        super.onPause()
        // Disposing stops the subscriber, so its callbacks, which read view!!, never run for a
        // request started before the pause.
        infoRequest?.dispose()
    }

    override fun initView() {
        // Created here because initData attaches listeners to this dialog's mLlOpen and reads its
        // payment-method images.
        payMethodDialog = PayMethodDialog(context!!)
        val recyclerView = view?.findViewById(R.id.vip_type_list) as RecyclerView
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = manager
        // The adapter starts with no data; the channel listener in initData fills it with setList.
        vipAdapter = VipAdapter(null)
        recyclerView.adapter = vipAdapter
    }

    override fun initToolbar() {
        statusBar(true)
        paddingTop(this, view!!.findViewById<Toolbar>(R.id.toolbar))
        view!!.findViewById<TextView>(R.id.toolbar_title).text = "高级版尊享特权"
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.mipmap.ic_back)
        // The back arrow does not close the screen directly. It opens a confirmation dialog that
        // cannot be cancelled from outside: sure finishes the host activity, and cancel only
        // dismisses the dialog.
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            CustomDialog.show(
                context,
                R.layout.dialog_exit_vip,
                object : CustomDialog.BindView {
                    override fun onBind(dialog: CustomDialog, v: View) {
                        val sure = v.findViewById<TextView>(R.id.sure)
                        sure.setOnClickListener { activity!!.finish() }
                        val cancel = v.findViewById<TextView>(R.id.cancel)
                        cancel.setOnClickListener { dialog.doDismiss() }
                    }
                }).setCanCancel(false)
        }
    }

    fun getInfo() {
        val token = SPUtil.getToken(context)
        // When the stored token equals the "token_null" sentinel, no request is made and the
        // status views keep whatever text they already had.
        if (token != "token_null") {
            val build = HashMap<String, Any>()
            build["accountId"] = SPUtil.getAccId(context)
            build["appName"] = "MANHUAXIANGJI_ELNORIO"
            build["brand"] = Api.BRAND
            build["channel"] = Api.getChannel(context)
            build["deviceModel"] = Api.DEVICE_MODEL
            build["deviceType"] = "ANDROID"
            build["uuid"] = Api.UUID
            build["version"] = MyUtils.getAppVersionName(context)
            // The request body is also kept in the map field.
            map = build
            infoRequest = RetrofitUtils.getInstance().netCreate(ApiService.user::class.java)
                .USER_INFO(GsonUtils.toRequestBody(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { infoBean: UserInfoBean ->
                        if (infoBean.isSuccess()) {
                            // vip_type is stored for every successful response, before the
                            // VIP-only branch.
                            SPUtil.putString(context, "vip_type", infoBean.result.type)
                            if (infoBean.result.type == "VIP") {
                                // With one group, its groupType is stored, and times is stored
                                // only when that type is TYPE_TWO. With two groups, TYPE_ONE and
                                // times are stored. Any other group count leaves the previous
                                // group_type and times in preferences unchanged.
                                if (infoBean.result.vipGroupInfos.size == 1) {
                                    if (infoBean.result.vipGroupInfos[0].groupType == "TYPE_TWO") {
                                        SPUtil.putInt(context, "times", infoBean.result.times)
                                    }
                                    SPUtil.putString(
                                        context,
                                        "group_type",
                                        infoBean.result.vipGroupInfos[0].groupType
                                    )
                                } else if (infoBean.result.vipGroupInfos.size == 2) {
                                    SPUtil.putString(context, "group_type", "TYPE_ONE")
                                    SPUtil.putInt(context, "times", infoBean.result.times)
                                }
                            }
                            MyApplication.mApp.mobile = infoBean.result.mobile
                            MyApplication.mApp.nickName = infoBean.result.nickname
                            MyApplication.mApp.userHead = infoBean.result.headImg
                            // A null expiry time keeps the vipTime already held by the application
                            // object.
                            if (infoBean.result.vipExpireTime != null) {
                                MyApplication.mApp.vipTime = infoBean.result.vipExpireTime
                            }
                            val baseActivity = activity as BaseActivity
                            if (isVip() && baseActivity.groupType == "TYPE_ONE") {
                                val vipop =
                                    view!!.findViewById<TextView>(R.id.vipop)
                                // split(" ")[0] keeps only the text before the first space, so a
                                // date-time value is shown as its date part alone.
                                vipop.text = "已开通高级版 " + MyApplication.mApp.vipTime
                                    .split(" ")[0]
                            } else {
                                val vipop =
                                    view!!.findViewById<TextView>(R.id.vipop)
                                vipop.text = "未开通高级版"
                            }
                            // The count is read back from preferences with a default of 0. It
                            // shows the last stored value even when this response did not update
                            // times.
                            val vip_times =
                                view!!.findViewById<TextView>(R.id.vip_times)
                            vip_times.text =
                                "体验卡内剩余次数：" + SPUtil.getInt(
                                    context,
                                    "times",
                                    0
                                ) + "次"
                        } else {
                            showToast("服务器开小差了，请稍后重试～")
                        }
                    }, { throwable: Throwable ->
                        activity!!.runOnUiThread { showToast("网络异常请稍后重试～") }
                        // The network failure is logged only when the throwable has a message.
                        val message = throwable.message
                        if (message != null) {
                            Log.e("throeable", message)
                        }
                    })
        }
    }

    private lateinit var payMethodDialog: PayMethodDialog
    /**
     * Id of the product to order. It is set to the first product when the list loads and replaced
     * on each item click.
     */
    private var pId: String? = null
    lateinit var mPayManager: PayManager
    /**
     * Stays null until the channel listener delivers products. The open-button handler checks this
     * before paying.
     */
    private var listbean: List<ProductBean.ResultBean>? = null
    private var map: HashMap<String, Any>? = null
    override fun initData() {
        mPayManager = PayManager.getInstance(context)
        // A click highlights the item, points the dialog at that product and records its id.
        // listbean is non-null here because the adapter only has items after the listener has set
        // both.
        vipAdapter.setOnItemClickListener { adapter, view, position ->
            vipAdapter.setPosition(position)
            payMethodDialog.setPbean(listbean!![position])
            pId = listbean!![position].productId
        }
        view!!.findViewById<TextView>(R.id.open_vip).setOnClickListener {
            if (isNetWork()) {
                payMethodDialog.show()
            }
        }
        payMethodDialog.mLlOpen.setOnClickListener {
            if (isNetWork() && listbean != null) {
                // The dialog product is synced again from the adapter's checked index before
                // paying. Without login, the user goes to the login screen instead, at most once
                // per fast-click window.
                payMethodDialog.setPbean(listbean!![vipAdapter.getCheck()])
                if (isLogin()) {
                    startPay()
                    payMethodDialog.dismiss()
                } else if (MyUtils.isFastClick()) {
                    (activity as BaseActivity).goToLogin()
                }
            } else {
                showToast("请连接网络后尝试此操作")
            }
        }
        mPayManager.getPayChannel(object : ChannelListener {
            override fun onSuccess(
                channelType: String?,
                channelNum: Int,
                productBean: List<ProductBean.ResultBean>?
            ) {
                listbean = productBean
                vipAdapter.setList(productBean)
                // The first product is preselected. A null or empty list throws here.
                payMethodDialog.setPbean(productBean!![0])
                pId = listbean!![0].productId
                // With exactly one payment channel, its type is passed to hideOne on the dialog.
                if (channelNum == 1) {
                    payMethodDialog.hideOne(channelType)
                }
            }

            override fun onError(errorMessage: String?) {
                if (errorMessage != null) {
                    Log.e("PayManager", errorMessage)
                }
            }
        })
    }

    override fun finishModule() {}
    private fun startPay() {
        // Alipay is used only when its image is selected; any other state means WeChat Pay.
        val type = if (payMethodDialog.imgAlipay.isSelected) {
            "ALIPAY"
        } else {
            "WECHAT_PAY"
        }
        // The order is created for the current pId. The returned string goes to sendPay, and any
        // exception thrown there, such as a null result or a JSON error, is caught and printed.
        mPayManager.createPayOrder(pId, type, object : PayListener {
            override fun onSuccess(payResult: String?) {
                try {
                    sendPay(payResult!!, payMethodDialog.imgAlipay)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(errorMessage: String?) {
                Toast.makeText(
                    context,
                    "服务器开小差了，请稍后再试～",
                    Toast.LENGTH_SHORT
                ).show()
                if (errorMessage != null) {
                    Log.e("PayManager", errorMessage)
                }
            }
        })
    }

    private fun sendPay(info: String, imgAlipay: ImageView) {
        if (imgAlipay.isSelected) {
            // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its return
            // value is not used: message 1 then makes the handler ask the server for the order
            // status.
            val runnable = Runnable {
                PayTask(activity).payV2(info, true)
                handler.sendEmptyMessage(1)
            }
            val thread = Thread(runnable)
            thread.start()
        } else {
            // info must be JSON holding every key read below; a missing key throws JSONException,
            // which startPay catches. No order query follows on this WeChat path.
            val jsonObject = JSONObject(info)
            val api = WXAPIFactory.createWXAPI(context, jsonObject.getString("appid"))
            val request = PayReq()
            request.appId = jsonObject.getString("appid")
            request.partnerId = jsonObject.getString("partnerid")
            request.prepayId = jsonObject.getString("prepayid")
            request.nonceStr = jsonObject.getString("noncestr")
            request.timeStamp = jsonObject.getString("timestamp")
            request.packageValue = jsonObject.getString("packageValue")
            request.sign = jsonObject.getString("sign")
            api.sendReq(request)
            Log.e("wechatPay", "send")
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment. Messages sent from the Alipay thread are handled there.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Message 1 starts a server query of the order's status.
                1 -> mPayManager.QueryOrder(object : QueryListener {
                    override fun onSuccess(statusCode: String?, listener: QueryListener?) {
                        if (statusCode != null) {
                            // FAIL and SUCCESS each show a toast and close the dialog. RETRY waits
                            // 200 ms, then queries again with the same listener. A null or any
                            // other status is ignored.
                            when (statusCode) {
                                "FAIL" -> {
                                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT)
                                        .show()
                                    payMethodDialog.dismiss()
                                }
                                "SUCCESS" -> {
                                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT)
                                        .show()
                                    payMethodDialog.dismiss()
                                }
                                "RETRY" -> {
                                    try {
                                        Thread.sleep(200)
                                    } catch (e: InterruptedException) {
                                        e.printStackTrace()
                                    }
                                    mPayManager.QueryOrder(listener)
                                    payMethodDialog.dismiss()
                                }
                            }
                        }
                    }

                    override fun onError(errorMessage: String?) {
                        Toast.makeText(context, "订单查询异常", Toast.LENGTH_SHORT)
                            .show()
                    }
                })
            }
            // Runs for every message right after the query is started, so the dialog closes before
            // the query result arrives.
            payMethodDialog.dismiss()
        }
    }
}
