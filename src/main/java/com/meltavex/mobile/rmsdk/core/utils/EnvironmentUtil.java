/*
 * Builds a JSON string describing the device and app, through a lazily created instance that keeps
 * the first Context. Fields are added in order, and a failure partway keeps the ones added so far.
 */
package com.meltavex.mobile.rmsdk.core.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

/**
 * 设备信息，作为请求的 client_info 参数
 */
public class EnvironmentUtil {

    private static EnvironmentUtil mInstance;

    private Context mContext;

    private EnvironmentUtil(Context context) {
        mContext = context;
    }

    public static EnvironmentUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new EnvironmentUtil(context);
        }
        return mInstance;
    }

    /**
     * 设备信息的 JSON 文本：机型、系统版本、屏幕大小和应用版本
     */
    public String getClientInfo() {
        JSONObject info = new JSONObject();
        try {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            info.put("model", Build.MODEL);
            info.put("os", Build.VERSION.RELEASE);
            // Width by height in pixels, for example "1080*1920".
            info.put("screen", dm.widthPixels + "*" + dm.heightPixels);
            info.put("version", mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}
