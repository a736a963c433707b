/*
 * Performs the two user requests that the contract declares, with the same pipeline for both. The
 * params map is turned into a JSON body and the call is subscribed on the io scheduler. The result
 * is observed on the main thread. A successful response goes only to the callback method that
 * matches the request: onInfoSuccess for user info and newId for the account id.
 */
package com.elnorio.manhuaxiangji.ui.user.mvp;

import com.elnorio.manhuaxiangji.api.ApiService;
import com.elnorio.manhuaxiangji.entity.bean.user.NewAccountIdBean;
import com.elnorio.manhuaxiangji.entity.bean.user.UserInfoBean;
import com.elnorio.manhuaxiangji.utils.GsonUtils;
import com.elnorio.manhuaxiangji.utils.RetrofitUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class InfoModelImpl implements InfoContract.InfoModel {
    @Override
    public void initUserInfo(HashMap<String, Object> params, InfoCallback callBack) {
        // A fresh service proxy is created from RetrofitUtils for this call, and the serialized
        // params become the body of USER_INFO.
        RetrofitUtils.getInstance()
                .netCreate(ApiService.user.class)
                .USER_INFO(GsonUtils.toRequestBody(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfoBean>() {
                    @Override
                    public void accept(UserInfoBean bean) throws Exception {
                        // Delivered on the main thread; only this callback method is used by this
                        // request, so the callback's newId is never reached from here.
                        callBack.onInfoSuccess(bean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    public void initNewAccountId(HashMap<String, Object> params, InfoCallback callBack) {
        // Same pipeline as initUserInfo, but it posts to GET_NEW_ACCOUNT and answers through
        // newId.
        RetrofitUtils.getInstance()
                .netCreate(ApiService.user.class)
                .GET_NEW_ACCOUNT(GsonUtils.toRequestBody(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NewAccountIdBean>() {
                    @Override
                    public void accept(NewAccountIdBean bean) throws Exception {
                        // RxJava 2 never emits null, so bean is non-null whenever this runs.
                        callBack.newId(bean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }
}
