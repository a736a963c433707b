package com.elnorio.manhuaxiangji.entity.bean.user;

import com.elnorio.manhuaxiangji.entity.bean.BaseBean;

/** result is a String: the account id (GET_NEW_ACCOUNT) or the uploaded file's address (REQUEST_HEAD). */
public class NewAccountIdBean extends BaseBean<String> {
}
