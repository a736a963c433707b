/*
 * Callback for login results: one method for a code response (CodeBean) and one for a login
 * response (LoginBean).
 */
package com.elnorio.manhuaxiangji.ui.splash.mvp;

import com.elnorio.manhuaxiangji.entity.bean.login.CodeBean;
import com.elnorio.manhuaxiangji.entity.bean.login.LoginBean;

public interface LoginCallBack  {
    void onCodeSuccess(CodeBean bean);
    void onLoginSuccess(LoginBean bean);
}
