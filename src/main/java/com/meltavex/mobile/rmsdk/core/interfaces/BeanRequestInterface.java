/*
 * Contract for turning a RequestBase into a bean of its generic type, after optionally being given
 * the current user.
 */
package com.meltavex.mobile.rmsdk.core.interfaces;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;
import com.meltavex.mobile.rmsdk.core.base.UserInfo;
import com.meltavex.mobile.rmsdk.core.exception.RRException;

/**
 * 数据请求接口
 */
public interface BeanRequestInterface {

    void setUserInfo(UserInfo userInfo);

    <T> T request(RequestBase<T> base) throws RRException;
}
