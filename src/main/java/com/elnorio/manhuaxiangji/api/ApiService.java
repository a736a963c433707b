/*
 * Declares the Retrofit endpoints as RxJava Observables, grouped into pay, user and login
 * interfaces that callers pass to a Retrofit wrapper's netCreate. Most calls post a JSON
 * RequestBody and get back a BaseBean envelope or a subclass of it. The multipart upload, the form
 * post to a caller-given URL and the token request with query parameters are the exceptions.
 * Relative paths resolve against the base URL of whichever Retrofit instance builds the interface.
 */
package com.elnorio.manhuaxiangji.api;

import com.elnorio.manhuaxiangji.entity.bean.BaiduTokenBean;
import com.elnorio.manhuaxiangji.entity.bean.BaseBean;
import com.elnorio.manhuaxiangji.entity.bean.ChangeImgBean;
import com.elnorio.manhuaxiangji.entity.bean.login.CodeBean;
import com.elnorio.manhuaxiangji.entity.bean.login.LoginBean;
import com.elnorio.manhuaxiangji.entity.bean.user.CancelAccountBean;
import com.elnorio.manhuaxiangji.entity.bean.user.EditInfoBean;
import com.elnorio.manhuaxiangji.entity.bean.user.NewAccountIdBean;
import com.elnorio.manhuaxiangji.entity.bean.user.UserInfoBean;
import com.elnorio.manhuaxiangji.pay.entity.PayCannelBean;
import com.elnorio.manhuaxiangji.pay.entity.ProductBean;
import com.elnorio.manhuaxiangji.pay.entity.QueryPayOrderBean;
import com.elnorio.manhuaxiangji.pay.entity.SubmitOrderBean;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** Requests of the app's server (RetrofitUtils) and of the image service (RetrofitUtils2). */
public interface ApiService {

    /**
     * PAY_CREATE answers with a bare string result, while PAY_QUERY_ORDER answers with a
     * QueryPayOrderBean whose resultCode tells paid, failed or retry.
     */
    interface pay {
        @POST("api/pay/channel")
        Observable<PayCannelBean> PAY_CHANNEL(@Body RequestBody body);

        @POST("api/pay/products")
        Observable<ProductBean> PRODUCT_LIST(@Body RequestBody body);

        @POST("api/pay/create")
        Observable<BaseBean<String>> PAY_CREATE(@Body RequestBody body);

        @POST("api/pay/submit")
        Observable<BaseBean<SubmitOrderBean>> PAY_SUBMIT_ORDER(@Body RequestBody body);

        @POST("api/pay/query")
        Observable<BaseBean<QueryPayOrderBean>> PAY_QUERY_ORDER(@Body RequestBody body);
    }

    interface user {
        @POST("api/user/info")
        Observable<UserInfoBean> USER_INFO(@Body RequestBody body);

        @POST("api/user/newAccount")
        Observable<NewAccountIdBean> GET_NEW_ACCOUNT(@Body RequestBody body);

        @POST("api/user/edit")
        Observable<EditInfoBean> EDIT_USER_INFO(@Body RequestBody body);

        /**
         * The file goes as a multipart part, while type and appName travel in the query string
         * rather than in a JSON body like the calls around it.
         */
        @Multipart
        @POST("api/user/upload")
        Observable<NewAccountIdBean> REQUEST_HEAD(@Part MultipartBody.Part file, @Query("type") String type,
                                                 @Query("appName") String appName);

        @POST("api/user/feedback")
        Observable<BaseBean<Object>> FEED_BACK(@Body RequestBody body);

        @POST("api/user/cancel")
        Observable<CancelAccountBean> CANCEL_ACCOUNT(@Body RequestBody body);

        @POST("api/user/consumeTimes")
        Observable<BaseBean<Integer>> CONSUME_TIMES(@Body RequestBody body);

        @FormUrlEncoded
        @POST
        Observable<ChangeImgBean> CHANGE_IMG(@Url String url, @Header("Content-Type") String contentType,
                                             @FieldMap Map<String, String> fields);

        /**
         * BaseActivity.getBaiduToken calls this through RetrofitUtils2 with the client_credentials
         * grant; the credentials travel as query parameters of a POST.
         */
        @POST("oauth/2.0/token")
        Observable<BaiduTokenBean> BAIDU_TOKEN(@Query("grant_type") String grantType,
                                               @Query("client_id") String clientId,
                                               @Query("client_secret") String clientSecret);
    }

    /**
     * LoginModelImpl calls SEND_CODE and LOGIN; LOGIN's result carries the token and accountId.
     */
    interface login {
        @POST("api/login/code")
        Observable<CodeBean> SEND_CODE(@Body RequestBody body);

        @POST("api/login/login")
        Observable<LoginBean> LOGIN(@Body RequestBody body);

        @POST("api/login/logout")
        Observable<BaseBean<Object>> LOGIN_OUT(@Body RequestBody body);
    }
}
