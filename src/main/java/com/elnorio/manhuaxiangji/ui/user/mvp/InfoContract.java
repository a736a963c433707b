/*
 * Declares the user-info pieces with two independent requests, one for user info and one for a new
 * account id. Each request goes from the presenter to InfoModel. Its answer comes back through an
 * InfoCallback to its own InfoView result method.
 */
package com.elnorio.manhuaxiangji.ui.user.mvp;

import com.elnorio.manhuaxiangji.core.mvp.BaseModel;
import com.elnorio.manhuaxiangji.core.mvp.BasePresenter;
import com.elnorio.manhuaxiangji.core.mvp.BaseView;
import com.elnorio.manhuaxiangji.entity.bean.user.NewAccountIdBean;
import com.elnorio.manhuaxiangji.entity.bean.user.UserInfoBean;

import java.util.HashMap;

public interface InfoContract {

    interface InfoModel extends BaseModel {
        void initUserInfo(HashMap<String, Object> params, InfoCallback callBack);

        void initNewAccountId(HashMap<String, Object> params,InfoCallback callBack);
    }

    interface InfoView extends BaseView {
        void resultUserInfo(UserInfoBean bean);

        void resultNewAccountId(NewAccountIdBean bean);
    }

    abstract class UserPresenter extends BasePresenter<InfoModel, InfoView> {

        @Override
        public InfoModel getModel() {
            // Creates a new InfoModelImpl on each call; that class has no fields, so requests
            // share nothing through the model.
            return new InfoModelImpl();
        }

        /**
         * The params map is serialized as the JSON body of the user-info request.
         */
        public abstract void requestUserInfo(HashMap<String, Object> params);

        /**
         * The params map is serialized as the JSON body of the new-account-id request.
         */
        public abstract void requestNewAccountId(HashMap<String, Object> params);
    }
}
