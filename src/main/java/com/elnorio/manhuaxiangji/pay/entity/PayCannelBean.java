/*
 * Pay-channel answer whose result is a list of entries, each naming one channel type.
 */
package com.elnorio.manhuaxiangji.pay.entity;

import com.elnorio.manhuaxiangji.entity.bean.BaseBean;

import java.util.List;

public class PayCannelBean extends BaseBean<List<PayCannelBean.ResultBean>> {
    public static class ResultBean {
        private String type;

        public String getType() { return type; }
    }
}
