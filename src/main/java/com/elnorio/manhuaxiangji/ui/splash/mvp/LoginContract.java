/*
 * MVP contract for the login screen. The view receives code and login results, the presenter takes
 * request maps, and the model runs the requests and reports back through LoginCallBack.
 */
package com.elnorio.manhuaxiangji.ui.splash.mvp;

import com.elnorio.manhuaxiangji.core.mvp.BaseModel;
import com.elnorio.manhuaxiangji.core.mvp.BasePresenter;
import com.elnorio.manhuaxiangji.core.mvp.BaseView;
import com.elnorio.manhuaxiangji.entity.bean.login.CodeBean;
import com.elnorio.manhuaxiangji.entity.bean.login.LoginBean;

import java.util.HashMap;

public interface LoginContract {
    interface LoginView extends BaseView {
        void resultCode(CodeBean bean);

        void resultLogin(LoginBean bean);
    }

    abstract class LoginPresenter extends BasePresenter<LoginModel, LoginView> {
        @Override
        public LoginModel getModel() {
            // Builds a new LoginModelImpl on every call, so separate calls do not share a model
            // instance.
            return new LoginModelImpl();
        }

        public abstract void requestCode(HashMap<String, Object> map);

        public abstract void requestLogin(HashMap<String, Object> map);
    }

    interface LoginModel extends BaseModel {

        void initGetCode(HashMap<String, Object> map, LoginCallBack callBack);

        void initStartLogin(HashMap<String, Object> map, LoginCallBack callBack);
    }
}
