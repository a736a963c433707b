/*
 * Callback receiving an order status code along with the listener itself, or an error message.
 */
package com.elnorio.manhuaxiangji.pay.listener;

public interface QueryListener {
    void onSuccess(String statusCode, QueryListener listener);

    void onError(String result);
}
