/*
 * Static helpers for the payment screens. They convert between dp and pixels using the context's
 * density, build an MD5 signature over sorted key=value pairs, read the device's ANDROID_ID, make
 * yyyyMMddHHmmss timestamps, and load the IMAGES assets by index. getImageIndexStringToLong and
 * getDrawableFromAssetFile work as a pair: a name maps to its index, or to -1, and an index maps
 * back to a Drawable, or to null.
 */
package com.huawei.cloudplus.pay;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付页面的工具：尺寸换算、签名、设备号、时间戳、assets中的图片
 */
public class Util {

    /** 支付页面的图片（assets中的文件名），下标即图片的索引 */
    private static final String[] IMAGES = {"payicon75.png", "payicon100.png", "payicon150.png", "payicon175.png", "lineP.png"};

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // At density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, which becomes 21. The +0.5 rounds
        // positive values to the nearest pixel.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // At density 2.0, 31 px gives 15.5 + 0.5 = 16.0, which becomes 16.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 签名：参数按key排序，拼成k=v&k=v，取MD5（小写十六进制）
     */
    public static String getSignData(Map<String, String> params) {
        StringBuilder content = new StringBuilder();
        // A TreeMap sorts the keys, so {requestId=A, amount=1} always signs as
        // "amount=1&requestId=A". A null key throws, and a null value is appended as "null".
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff and padding to two digits gives 32 lowercase hex characters
                // for the 16-byte digest.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is only a guard.
            throw new IllegalStateException(e);
        }
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** 时间戳：yyyyMMddHHmmss */
    public static String createTime() {
        // Locale.US keeps the digits ASCII on any device locale. The time uses the device's
        // default time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** 图片名在支付页面图片中的索引，没有则为-1 */
    public static long getImageIndexStringToLong(String name) {
        for (int i = 0; i < IMAGES.length; i++) {
            if (IMAGES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** 从assets读出索引对应的图片，读不到则为null */
    public static Drawable getDrawableFromAssetFile(Context context, long index) {
        // Rejects the -1 returned for unknown names, as well as any index past the table.
        if (index < 0 || index >= IMAGES.length) {
            return null;
        }
        try {
            InputStream in = context.getAssets().open(IMAGES[(int) index]);
            try {
                return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
            } finally {
                // Closes the stream even when decoding throws.
                in.close();
            }
        } catch (IOException e) {
            Log.e("Util", "读取图片失败: " + IMAGES[(int) index], e);
            return null;
        }
    }
}
