/*
 * Login answer whose result carries the session token and the account id, both filled by Gson from
 * the envelope's result object.
 */
package com.elnorio.manhuaxiangji.entity.bean.login;

import com.elnorio.manhuaxiangji.entity.bean.BaseBean;

public class LoginBean extends BaseBean<LoginBean.ResultBean> {
    public static class ResultBean {
        private String token;
        private String accountId;

        public String getToken() { return token; }

        public String getAccountId() { return accountId; }
    }
}
