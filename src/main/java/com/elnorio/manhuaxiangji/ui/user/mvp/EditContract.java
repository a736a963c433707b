/*
 * Declares the edit-user-info pieces and how they connect. A concrete presenter implements
 * requestEditInfo by calling EditModel.initEditInfo. The EditCallBack it passes then hands the
 * response to EditView.resultEditInfo.
 */
package com.elnorio.manhuaxiangji.ui.user.mvp;

import com.elnorio.manhuaxiangji.core.mvp.BaseModel;
import com.elnorio.manhuaxiangji.core.mvp.BasePresenter;
import com.elnorio.manhuaxiangji.core.mvp.BaseView;
import com.elnorio.manhuaxiangji.entity.bean.user.EditInfoBean;

import java.util.HashMap;

public interface EditContract {

    interface EditModel extends BaseModel {
        void initEditInfo(HashMap<String, Object> params, EditCallBack callBack);
    }

    interface EditView extends BaseView {
        void resultEditInfo(EditInfoBean bean);
    }

    abstract class UserPresenter extends BasePresenter<EditModel, EditView> {

        @Override
        public EditModel getModel() {
            // Builds a new EditModelImpl on every call, so each request gets its own model and no
            // state carries over between requests.
            return new EditModelImpl();
        }

        /**
         * The params map is what EditModelImpl serializes into the JSON request body, so its keys
         * become the JSON field names.
         */
        public abstract void requestEditInfo(HashMap<String, Object> params);
    }
}
