/*
 * Answer to the code-sending request: the standard envelope with an untyped result.
 */
package com.elnorio.manhuaxiangji.entity.bean.login;

import com.elnorio.manhuaxiangji.entity.bean.BaseBean;

public class CodeBean extends BaseBean<Object> {
}
