/*
 * Presenter that passes each request map to a model from getModel and relays the matching model
 * callback to the view.
 */
package com.elnorio.manhuaxiangji.ui.splash.mvp;

import com.elnorio.manhuaxiangji.entity.bean.login.CodeBean;
import com.elnorio.manhuaxiangji.entity.bean.login.LoginBean;

import java.util.HashMap;

public class LoginPresenterImpl extends LoginContract.LoginPresenter {
    @Override
    public void requestCode(HashMap<String, Object> map) {
        // Only the code result is forwarded here; a login result arriving on this callback is
        // ignored.
        getModel().initGetCode(map, new LoginCallBack() {
            @Override
            public void onCodeSuccess(CodeBean bean) {
                getView().resultCode(bean);
            }

            @Override
            public void onLoginSuccess(LoginBean bean) {

            }
        });
    }

    @Override
    public void requestLogin(HashMap<String, Object> map) {
        // Mirrors requestCode: only onLoginSuccess reaches the view, through resultLogin, and a
        // code result here is ignored.
        getModel().initStartLogin(map, new LoginCallBack() {
            @Override
            public void onCodeSuccess(CodeBean bean) {

            }

            @Override
            public void onLoginSuccess(LoginBean bean) {
                getView().resultLogin(bean);
            }
        });
    }
}
