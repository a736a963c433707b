/*
 * Receives the edit-info response; EditModelImpl also calls it with null when the request fails.
 */
package com.elnorio.manhuaxiangji.ui.user.mvp;

import com.elnorio.manhuaxiangji.entity.bean.user.EditInfoBean;

public interface EditCallBack {
    void onEditInfoSuccess(EditInfoBean bean);
}
