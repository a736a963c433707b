/*
 * Runs the payment flow against a Retrofit payment service, with each request sent on the RxJava
 * IO scheduler and answered on the Android main thread. getPayChannel fetches the available
 * channels and, for one or two channels, chains into a product-list request whose result goes to
 * the stored ChannelListener. createPayOrder creates an order and keeps its id in shared state. It
 * then submits that order for the chosen channel and hands the pay info to the PayListener.
 * QueryOrder reads the same stored order id, so it must follow a createPayOrder whose create step
 * succeeded.
 */
package com.elnorio.manhuaxiangji.pay.manager;

import android.annotation.SuppressLint;
import android.content.Context;

import com.elnorio.manhuaxiangji.MyApplication;
import com.elnorio.manhuaxiangji.api.Api;
import com.elnorio.manhuaxiangji.api.ApiService;
import com.elnorio.manhuaxiangji.pay.entity.PayCannelBean;
import com.elnorio.manhuaxiangji.pay.entity.ProductBean;
import com.elnorio.manhuaxiangji.pay.entity.QueryPayOrderBean;
import com.elnorio.manhuaxiangji.pay.entity.SubmitOrderBean;
import com.elnorio.manhuaxiangji.pay.listener.ChannelListener;
import com.elnorio.manhuaxiangji.pay.listener.PayListener;
import com.elnorio.manhuaxiangji.pay.listener.QueryListener;
import com.elnorio.manhuaxiangji.pay.params.PayParams;
import com.elnorio.manhuaxiangji.utils.MyUtils;
import com.elnorio.manhuaxiangji.utils.RetrofitUtils;
import com.elnorio.manhuaxiangji.utils.SPUtil;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PayManager {

    /**
     * Captured when the singleton is first built; later getInstance calls with a different context
     * do not replace it.
     */
    private Context mContext;
    private static PayManager mPayManager;
    /**
     * Retrofit proxy for the payment endpoints, created once for the singleton.
     */
    private final ApiService.pay pay;
    /**
     * Set by getPayChannel and read by getProduct, so product results go to the listener of the
     * most recent channel request.
     */
    private ChannelListener mListener;
    /**
     * Set by createPayOrder and used by submitOrder to report both of its outcomes.
     */
    private PayListener mPayListener;
    /**
     * Order id from the last successful create step; both submitOrder and QueryOrder send it.
     */
    private String oId;

    @SuppressLint("CheckResult")
    private PayManager(Context context) {
        this.mContext = context;
        pay = RetrofitUtils.getInstance().netCreate(ApiService.pay.class);
    }

    /**
     * Double-checked lazy creation under the class lock, so only the context from the first call
     * is kept.
     */
    public static PayManager getInstance(Context context) {
        if (mPayManager == null) {
            synchronized (PayManager.class) {
                if (mPayManager == null) {
                    mPayManager = new PayManager(context);
                }
            }
        }
        return mPayManager;
    }

    @SuppressLint("CheckResult")
    public void getPayChannel(ChannelListener listener) {
        mListener = listener;
        // The channel request body holds only the common parameters built from the stored context.
        pay.PAY_CHANNEL(new PayParams(mContext).toBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(payCannelBean -> {
                    if (payCannelBean.isSuccess()) {
                        List<PayCannelBean.ResultBean> result = payCannelBean.getResult();
                        if (result != null) {
                            // The channel count picks the product call. One channel passes its own
                            // type with count 1, and two channels pass the type "all" with count
                            // 2; for example, a single channel of type T leads to getProduct(T,
                            // 1). An empty list is reported as an error instead.
                            switch (result.size()) {
                                case 0:
                                    listener.onError("支付渠道null");
                                    break;
                                case 1:
                                    getProduct(result.get(0).getType(), 1);
                                    break;
                                case 2:
                                    getProduct("all", 2);
                                    break;
                            }
                        } else {
                            listener.onError("支付渠道异常");
                        }
                    }
                }, throwable -> {
                    // Network and parsing failures end up here rather than in the success branch.
                    listener.onError("查询支付渠道失败");
                });
    }


    @SuppressLint("CheckResult")
    private void getProduct(String type, int count) {
        // Requests products with the same common parameters; type and count are only passed
        // through to the listener unchanged.
        pay.PRODUCT_LIST(new PayParams(mContext).toBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(productBean -> {
                    if (productBean.isSuccess()) {
                        // Only the first product is checked for null, but on success the whole
                        // list is forwarded.
                        ProductBean.ResultBean resultBean = productBean.getResult().get(0);
                        if (resultBean != null){
                            mListener.onSuccess(type,count, productBean.getResult());
                        }else {
                            mListener.onError("查询价格信息null");
                        }
                    } else {
                        mListener.onError("查询价格信息异常");
                    }
                }, throwable -> {
                    mListener.onError("查询价格信息失败");
                });
    }


    /**
     * 创建预订单
     */
    @SuppressLint("CheckResult")
    public void createPayOrder(String productId, String type, PayListener listener) {
        mPayListener = listener;
        // The create body adds productId to the common parameters.
        pay.PAY_CREATE(new CreateOrderParams(mContext, productId).toBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createBeanBaseBean -> {
                    if (createBeanBaseBean.isSuccess()) {
                        // Stores the new order id before submitting, because submitOrder and any
                        // later QueryOrder read it from this field.
                        oId = createBeanBaseBean.getResult();
                        submitOrder(type);
                    } else {
                        mPayListener.onError("创建订单异常");
                    }
                }, throwable -> mPayListener.onError("创建订单失败"));
    }


    /**
     * 提交预订单操作
     */
    @SuppressLint("CheckResult")
    private void submitOrder(String type) {
        // Sends the stored order id together with the channel type chosen by the caller of
        // createPayOrder.
        pay.PAY_SUBMIT_ORDER(new SubmitParams(oId, type).toBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(submitOrderBeanBaseBean -> {
                    if (submitOrderBeanBaseBean.isSuccess()) {
                        SubmitOrderBean result = submitOrderBeanBaseBean.getResult();
                        // The PayListener receives the pay info string from the submit response.
                        mPayListener.onSuccess(result.getPayInfo());
                    } else {
                        mPayListener.onError("提交订单异常");
                    }

                }, throwable -> mPayListener.onError("提交订单失败"));
    }


    /**
     * 查询预订单操作
     */
    @SuppressLint("CheckResult")
    public void QueryOrder(QueryListener listener) {
        // Sends whatever order id the last successful create step stored; before any such step the
        // field is null.
        pay.PAY_QUERY_ORDER(new QueryParams(mContext, oId).toBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(queryBean -> {
                    if (queryBean != null) {
                        if (queryBean.isSuccess()) {
                            QueryPayOrderBean result = queryBean.getResult();
                            // Forwards the server's result code and passes the same listener back
                            // to its own onSuccess.
                            listener.onSuccess(result.getResultCode(), listener);
                        } else {
                            listener.onError("查询订单异常");
                        }
                    } else {
                        listener.onError("查询订单null");
                    }
                }, throwable -> listener.onError("查询订单失败"));
    }


    /**
     * Common payment parameters plus productId; Gson serialises this object's fields, including
     * inherited ones, into the JSON body.
     */
    private class CreateOrderParams extends PayParams {
        protected String productId;

        public CreateOrderParams(Context mContext, String productId) {
            super(mContext);
            this.productId = productId;
        }

        @Override
        public RequestBody toBody() {
            Gson gson = new Gson();
            String s = gson.toJson(this);
            // Wraps the JSON in a body with a UTF-8 JSON content type; FormBody.create here is the
            // static create inherited from RequestBody.
            return FormBody.create(MediaType.parse("application/json; charset=utf-8"), s);
        }
    }

    /**
     * Submit body made of the order id, the channel, a fixed app name and the account id, which is
     * read from shared preferences through the outer context.
     */
    private class SubmitParams {
        protected String appId = "";
        protected String orderId;
        protected String payChannel;
        protected String appName;
        protected String accountId;

        public SubmitParams(String orderId, String payChannel) {
            this.orderId = orderId;
            this.payChannel = payChannel;
            this.appName = "MANHUAXIANGJI_ELNORIO";
            this.accountId = SPUtil.getAccId(mContext);
        }

        public RequestBody toBody() {
            Gson gson = new Gson();
            String s = gson.toJson(this);
            return FormBody.create(MediaType.parse("application/json; charset=utf-8"), s);
        }

        public Map<String, String> toMap() {
            return null;
        }
    }

    /**
     * Query body carrying the order id plus account, app and device details gathered at
     * construction.
     */
    class QueryParams {
        private String orderId;

        protected String accountId;
        protected String appName;
        protected String brand;
        protected String channel;
        protected String deviceModel;
        protected String deviceType;
        /**
         * Read from the application object each time a QueryParams is constructed.
         */
        protected String headImg = MyApplication.mApp.userHead;
        protected String uuid;
        protected String version;

        public QueryParams(Context context, String orderId) {
            this.orderId = orderId;
            this.accountId = SPUtil.getAccId(context);
            this.appName = "MANHUAXIANGJI_ELNORIO";
            this.brand = Api.BRAND;
            this.channel = Api.getChannel(context);
            this.deviceModel = Api.DEVICE_MODEL;
            this.deviceType = "ANDROID";
            this.uuid = Api.UUID;
            this.version = MyUtils.getAppVersionName(context);
        }

        RequestBody toBody() {
            Gson gson = new Gson();
            String s = gson.toJson(this);
            return FormBody.create(MediaType.parse("application/json; charset=utf-8"), s);
        }
    }
}
