/*
 * Carries the two user responses back from InfoModelImpl; each request method calls only one of
 * them.
 */
package com.elnorio.manhuaxiangji.ui.user.mvp;

import com.elnorio.manhuaxiangji.entity.bean.user.NewAccountIdBean;
import com.elnorio.manhuaxiangji.entity.bean.user.UserInfoBean;

public interface InfoCallback {
    void onInfoSuccess(UserInfoBean bean);

    void newId(NewAccountIdBean bean);
}
