/*
 * Bundles what one request needs: its content, a session setting, and the class the reply should
 * be turned into. The fields are set once in the constructor and only read afterwards.
 */
package com.meltavex.mobile.rmsdk.core.base;

/**
 * 一次数据请求：请求内容、session 配置（1 有登录则带 access_token，2 必须登录，其他不带）和返回的 bean 类型
 */
public class RequestBase<T> {

    private RequestEntity mRequestEntity;

    private int mSessionConfig;

    /**
     * Passed explicitly because generic type arguments are erased at runtime.
     */
    private Class<T> mGenericType;

    public RequestBase(RequestEntity requestEntity, int sessionConfig, Class<T> genericType) {
        mRequestEntity = requestEntity;
        mSessionConfig = sessionConfig;
        mGenericType = genericType;
    }

    public RequestEntity getRequestEntity() {
        return mRequestEntity;
    }

    public int getSessinConfig() {
        return mSessionConfig;
    }

    public Class<T> getGenericType() {
        return mGenericType;
    }
}
