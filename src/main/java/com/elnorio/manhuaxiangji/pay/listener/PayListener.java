/*
 * Callback receiving the payment result string on success, or an error message.
 */
package com.elnorio.manhuaxiangji.pay.listener;

public interface PayListener {
    void onSuccess(String result);
    void onError(String result);

}
