/*
 * Callback receiving either the payment type, channel count and product list, or an error message.
 */
package com.elnorio.manhuaxiangji.pay.listener;

import com.elnorio.manhuaxiangji.pay.entity.ProductBean;

import java.util.List;

public interface ChannelListener {
    void onSuccess(String type, int count, List<ProductBean.ResultBean> resultBeans);

    void onError(String s);
}
