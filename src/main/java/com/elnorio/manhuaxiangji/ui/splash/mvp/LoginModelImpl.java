/*
 * Sends the code and login requests off the main thread and hands the decoded answers to the
 * callback on the main thread. The callback gets any answer the server returns, successful or not,
 * so checking isSuccess is left to the caller. Network or parsing errors are swallowed and the
 * callback is not called for them.
 */
package com.elnorio.manhuaxiangji.ui.splash.mvp;

import com.elnorio.manhuaxiangji.api.ApiService;
import com.elnorio.manhuaxiangji.entity.bean.login.CodeBean;
import com.elnorio.manhuaxiangji.entity.bean.login.LoginBean;
import com.elnorio.manhuaxiangji.utils.GsonUtils;
import com.elnorio.manhuaxiangji.utils.RetrofitUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class LoginModelImpl implements LoginContract.LoginModel {
    @Override
    public void initGetCode(HashMap<String, Object> map, LoginCallBack callBack) {
        // GsonUtils turns the map into the JSON body; the subscription is not kept.
        RetrofitUtils.getInstance()
                .netCreate(ApiService.login.class)
                .SEND_CODE(GsonUtils.toRequestBody(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CodeBean>() {
                    @Override
                    public void accept(CodeBean bean) throws Exception {
                        callBack.onCodeSuccess(bean);
                    }
                }, new Consumer<Throwable>() {
                    // On error nothing is called, so the caller gets no notice that the request
                    // failed.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    public void initStartLogin(HashMap<String, Object> map, LoginCallBack callBack) {
        RetrofitUtils.getInstance()
                .netCreate(ApiService.login.class)
                .LOGIN(GsonUtils.toRequestBody(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoginBean>() {
                    @Override
                    public void accept(LoginBean bean) throws Exception {
                        callBack.onLoginSuccess(bean);
                    }
                }, new Consumer<Throwable>() {
                    // As with the code request, on error the callback never runs.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }
}
