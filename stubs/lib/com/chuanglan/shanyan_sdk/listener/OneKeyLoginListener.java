// Stand-in for the Shanyan one-key login SDK's OneKeyLoginListener (not served by any registry here).
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
