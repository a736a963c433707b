/*
 * Sends the edit-user-info request and reports the outcome through an EditCallBack. The params map
 * becomes a JSON body and the call runs on the RxJava io scheduler. The result is delivered on the
 * Android main thread. Both success and failure end in onEditInfoSuccess, with a null bean for
 * failure.
 */
package com.elnorio.manhuaxiangji.ui.user.mvp;

import com.elnorio.manhuaxiangji.api.ApiService;
import com.elnorio.manhuaxiangji.entity.bean.user.EditInfoBean;
import com.elnorio.manhuaxiangji.utils.GsonUtils;
import com.elnorio.manhuaxiangji.utils.RetrofitUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class EditModelImpl implements EditContract.EditModel {
    @Override
    public void initEditInfo(HashMap<String, Object> params, EditCallBack callBack){
        RetrofitUtils.getInstance()
                .netCreate(ApiService.user.class)
                .EDIT_USER_INFO(GsonUtils.toRequestBody(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EditInfoBean>() {
                    @Override
                    public void accept(EditInfoBean bean) throws Exception {
                        // RxJava 2 does not emit null values, so a bean arriving here is never
                        // null.
                        callBack.onEditInfoSuccess(bean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are folded into the success callback as null, so a null bean
                        // always means the request failed, and receivers must null-check before
                        // reading it.
                        callBack.onEditInfoSuccess(null);
                    }
                });
    }
}
