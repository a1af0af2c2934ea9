/*
 * Holds the access token of the logged-in user.
 */
package com.meltavex.mobile.rmsdk.core.base;

/**
 * 已登录用户的信息
 */
public class UserInfo {

    private String mAccessToken;

    public UserInfo(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
