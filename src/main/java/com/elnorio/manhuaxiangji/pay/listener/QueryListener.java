package com.elnorio.manhuaxiangji.pay.listener;

public interface QueryListener {
    void onSuccess(String reslut, QueryListener listener);

    void onError(String result);
}
