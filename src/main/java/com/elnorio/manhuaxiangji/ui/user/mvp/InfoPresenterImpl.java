/*
 * Implements the two user requests by handing each to a fresh model. Each request gets an
 * anonymous InfoCallback that forwards only the response type that the request produces to the
 * view.
 */
package com.elnorio.manhuaxiangji.ui.user.mvp;

import com.elnorio.manhuaxiangji.entity.bean.user.NewAccountIdBean;
import com.elnorio.manhuaxiangji.entity.bean.user.UserInfoBean;

import java.util.HashMap;

public class InfoPresenterImpl extends InfoContract.UserPresenter {

    @Override
    public void requestUserInfo(HashMap<String, Object> params) {
        getModel().initUserInfo(params, new InfoCallback() {
            @Override
            public void onInfoSuccess(UserInfoBean mineBean) {
                // Reached on the main thread with the user-info response from initUserInfo.
                getView().resultUserInfo(mineBean);
            }

            // initUserInfo never calls newId, so this branch has nothing to handle.
            @Override
            public void newId(NewAccountIdBean bean) {

            }
        });
    }

    @Override
    public void requestNewAccountId(HashMap<String, Object> params) {
        getModel().initNewAccountId(params,new InfoCallback() {
            // initNewAccountId only calls newId, so this user-info branch is never reached for
            // this request.
            @Override
            public void onInfoSuccess(UserInfoBean bean) {

            }

            @Override
            public void newId(NewAccountIdBean bean) {
                // Forwards the new account id to the view on the main thread.
                getView().resultNewAccountId(bean);
            }
        });
    }
}
