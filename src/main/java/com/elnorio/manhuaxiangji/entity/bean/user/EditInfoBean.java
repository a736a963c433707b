/*
 * Answer to a profile edit, using the envelope with an untyped result.
 */
package com.elnorio.manhuaxiangji.entity.bean.user;

import com.elnorio.manhuaxiangji.entity.bean.BaseBean;

public class EditInfoBean extends BaseBean<Object> {
}
