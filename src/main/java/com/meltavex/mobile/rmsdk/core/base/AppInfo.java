package com.meltavex.mobile.rmsdk.core.base;

/**
 * 应用信息：api key 和 secret（由 RMConnectCenter 从 manifest 的 meta-data 读出）
 */
public class AppInfo {

    private String mApiKey;

    private String mAppSecret;

    public AppInfo(String apiKey, String appSecret) {
        mApiKey = apiKey;
        mAppSecret = appSecret;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public String getAppSecret() {
        return mAppSecret;
    }
}
