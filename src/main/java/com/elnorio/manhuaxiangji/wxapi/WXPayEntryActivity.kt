/*
 * Receives the WeChat Pay result sent to this activity, passes it through IWXAPI to onResp, and
 * shows a toast for the outcome before closing. initView creates the API object and handles the
 * launching intent, and onNewIntent does the same for later intents, so iwxapi must be set before
 * onNewIntent runs. On ERR_OK the client result is not taken as final: the order status is queried
 * through PayManager, and a "RETRY" status queries again after a 200 ms pause.
 */
package com.elnorio.manhuaxiangji.wxapi

import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.elnorio.manhuaxiangji.R
import com.elnorio.manhuaxiangji.core.base.BaseActivity
import com.elnorio.manhuaxiangji.pay.listener.QueryListener
import com.elnorio.manhuaxiangji.pay.manager.PayManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Implements IWXAPIEventHandler so that handleIntent calls back onReq and onResp on this instance.
 */
class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    /**
     * * iwxapi：微信支付api
     */
    private lateinit var iwxapi: IWXAPI


    override fun bindLayoutId(): Int {
        return R.layout.activity_w_x_entry
    }

    override fun initToolbar() {

    }

    /**
     * Both handleIntent calls use iwxapi, so onNewIntent would throw
     * UninitializedPropertyAccessException if it ran before this method.
     */
    override fun initView() {
        // 通过WXAPIFactory工厂获取IWXApI的实例
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // 处理intent
        iwxapi.handleIntent(intent, this);
    }

    override fun initData() {

    }

    override fun finishModule() {

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() returning the newest intent while this same instance is
        // reused.
        setIntent(intent)
        iwxapi.handleIntent(intent, this)
    }

    /**
     * * 请求
     * @param req
     */
    override fun onReq(req: BaseReq) {

    }

    /**
     * * 回调
     * @param resp 发送的消息结果
     */
    override fun onResp(resp: BaseResp) {

        // ERR_OK leads to an order query. The three listed failure codes each show a toast and
        // finish. Any other code finishes without a toast.
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                Log.e("wechatPay","000")

                val payManager = PayManager.getInstance(this)

                val queryListener = object: QueryListener {

                    // The listener argument is the one handed to QueryOrder. It is reused on
                    // RETRY, so for example RETRY followed by SUCCESS means two QueryOrder calls
                    // with one listener.
                    override fun onSuccess(statusCode: String?, listener: QueryListener) {
                        statusCode?.let {
                            when (it) {
                                "SUCCESS" -> {
                                    // 订单支付成功
                                    getInfo()
                                    Toast.makeText(this@WXPayEntryActivity, "支付成功", Toast.LENGTH_SHORT).show()
                                }
                                "FAIL" -> {
                                    // 订单支付失败
                                    Toast.makeText(this@WXPayEntryActivity, "支付失败", Toast.LENGTH_SHORT).show()
                                }
                                "RETRY" -> {
                                    // 重新尝试查询
                                    try {
                                        // The thread pauses for 200 ms before the next query.
                                        Thread.sleep(200)
                                    } catch (e: InterruptedException) {
                                        e.printStackTrace()
                                    }
                                    payManager.QueryOrder(listener)
                                }
                            }
                        }
                        // Runs after every status, including RETRY, a null statusCode or an
                        // unmatched value.
                        finish()
                    }

                    // 查询失败
                    override fun onError(errorMessage: String?) {
                        Toast.makeText(this@WXPayEntryActivity, "订单查询失败", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }

                // 查询订单状态
                payManager.QueryOrder(queryListener)
            }
            //支付取消
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                Log.e("wechatPay","-22222")
                Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show()
                finish()
            }
            //支付失败
            BaseResp.ErrCode.ERR_SENT_FAILED -> {
                Log.e("wechatPay","-33333")
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
                finish()
            }
            //支付异常
            BaseResp.ErrCode.ERR_COMM -> {
                Log.e("wechatPay","-11111")
                Toast.makeText(this, "支付异常", Toast.LENGTH_SHORT).show()
                finish()
            }
            else -> {
                finish()
            }
        }

    }
}
