/*
 * Account-cancel answer; its result gives the application time and the phone number, both kept as
 * strings.
 */
package com.elnorio.manhuaxiangji.entity.bean.user;

import com.elnorio.manhuaxiangji.entity.bean.BaseBean;

public class CancelAccountBean extends BaseBean<CancelAccountBean.ResultBean> {
    public static class ResultBean {
        private String applyTime;
        private String mobile;

        public String getApplyTime() { return applyTime; }

        public String getMobile() { return mobile; }
    }
}
