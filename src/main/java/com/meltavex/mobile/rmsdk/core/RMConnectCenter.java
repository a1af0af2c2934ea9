/*
 * Reads app identity from the application meta-data and the saved access token from
 * SharedPreferences, checks connectivity, and runs blocking HTTP requests. A single shared
 * instance keeps the first Context it was given. getMetaData feeds both getAppId and getAppInfo.
 * getResource returns the response body only on a 2xx status; in every other case it returns null,
 * so callers have to treat null as failure. getErrorStringByCode turns server error codes into
 * user-facing text.
 */
package com.meltavex.mobile.rmsdk.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.meltavex.mobile.rmsdk.core.base.AppInfo;
import com.meltavex.mobile.rmsdk.core.base.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

/**
 * 连接中心：应用信息（manifest 的 application meta-data：rmsdk_app_id、rmsdk_api_key、rmsdk_secret）、
 * 登录信息、网络状态和 HTTP 请求。
 * 登录本身（取得 access token）是外部服务，这里不实现：登录结果保存在 SharedPreferences
 * "rmsdk_login" 的 "access_token" 中。
 */
public class RMConnectCenter {

    public static final String LOGIN_PREFS = "rmsdk_login";

    public static final String KEY_ACCESS_TOKEN = "access_token";

    private static RMConnectCenter mInstance;

    private Context mContext;

    private RMConnectCenter(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the instance. Later calls return it and ignore their context argument.
     */
    public static RMConnectCenter getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RMConnectCenter(context);
        }
        return mInstance;
    }

    /**
     * Returns null when the package lookup fails or the application declares no meta-data.
     */
    private Bundle getMetaData() {
        try {
            return mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public int getAppId() {
        Bundle metaData = getMetaData();
        // Bundle.getInt also returns 0 when the key is absent or holds another type, so 0 means no
        // usable id.
        return metaData == null ? 0 : metaData.getInt("rmsdk_app_id");
    }

    public AppInfo getAppInfo() {
        Bundle metaData = getMetaData();
        if (metaData == null) {
            // Without meta-data this still returns an AppInfo, with both values null.
            return new AppInfo(null, null);
        }
        return new AppInfo(metaData.getString("rmsdk_api_key"), metaData.getString("rmsdk_secret"));
    }

    /**
     * 已保存的登录，没有登录时为 null
     */
    public UserInfo getUserInfo() {
        String token = mContext.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE)
                .getString(KEY_ACCESS_TOKEN, null);
        // A missing token yields null instead of a UserInfo holding null.
        return token == null ? null : new UserInfo(token);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports no network when the service or the active network is missing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 发送请求并返回应答正文；失败时返回 null
     */
    public <T> T getResource(Class<T> cls, String url, String method, HttpEntity entity) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 20 s limits for connecting and for each read.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod(method);
            if (entity != null) {
                conn.setDoOutput(true);
                // Content-Type is sent only when the entity declares one; the body is written
                // before the response code is read.
                if (entity.getContentType() != null) {
                    conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                OutputStream out = conn.getOutputStream();
                entity.writeTo(out);
                out.close();
            }
            // Integer division keeps only the status class: 204/100 is 2 and passes, while 404/100
            // is 4 and returns null.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            in.close();
            // The body is a String, so cls has to be String or a supertype; any other type throws
            // here, and the catch turns that into null.
            return cls.cast(body.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including bad URLs, I/O errors and cast errors, ends in null.
            return null;
        } finally {
            if (conn != null) {
                // Runs on both success and failure, so the connection is always released.
                conn.disconnect();
            }
        }
    }

    /**
     * 服务器错误码对应的提示
     */
    public String getErrorStringByCode(int code) {
        switch (code) {
            case 102:
            case 10003:
            case 10004:
            case 10005:
                // These four codes all map to the re-login prompt; every other code gets the
                // generic server message.
                return "登录已失效，请重新登录";
            default:
                return "服务器错误，请稍后重试";
        }
    }
}
