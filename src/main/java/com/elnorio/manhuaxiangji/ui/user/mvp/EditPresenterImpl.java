/*
 * Starts an edit request on a fresh model and passes the model's result straight to the view.
 */
package com.elnorio.manhuaxiangji.ui.user.mvp;

import com.elnorio.manhuaxiangji.entity.bean.user.EditInfoBean;

import java.util.HashMap;

public class EditPresenterImpl extends EditContract.UserPresenter {

    @Override
    public void requestEditInfo(HashMap<String, Object> params) {
        getModel().initEditInfo(params, new EditCallBack() {
            @Override
            public void onEditInfoSuccess(EditInfoBean mineBean) {
                // Runs on the main thread because the model observes on it; mineBean is null when
                // the request failed.
                getView().resultEditInfo(mineBean);
            }
        });
    }
}
