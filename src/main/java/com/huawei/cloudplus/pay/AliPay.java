/*
 * Starts payment for an order through the ALIPAY_PACKAGE client, or opens its store page when the
 * client is absent. Either way the activity is started for a result with REQUEST_ALIPAY.
 */
package com.huawei.cloudplus.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

/**
 * 支付宝支付：把订单信息和签名交给支付宝客户端；没有安装客户端时先去安装。
 * 两种情况都以请求码200返回HuaweiPayActivity。
 */
public class AliPay {
    /** 支付宝客户端的包名 */
    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    /** 交给支付宝客户端付款的action */
    public static final String ACTION_PAY = ALIPAY_PACKAGE + ".PAY";
    public static final int REQUEST_ALIPAY = 200;

    private Activity activity;

    public AliPay(Activity activity) {
        this.activity = activity;
    }

    public void enterPay(String orderInfo, String sign) {
        Intent intent;
        if (isInstalled()) {
            intent = new Intent(ACTION_PAY);
            // Pins the intent to that one package so no other app can receive the order and its
            // signature.
            intent.setPackage(ALIPAY_PACKAGE);
            intent.putExtra("orderInfo", orderInfo);
            intent.putExtra("sign", sign);
        } else {
            Log.i("AliPay", "未安装支付宝客户端，去安装");
            // The market URI opens the store page for the package, so the user can install it.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ALIPAY_PACKAGE));
        }
        activity.startActivityForResult(intent, REQUEST_ALIPAY);
    }

    private boolean isInstalled() {
        try {
            // Throws NameNotFoundException when the package is absent; the flags value 0 requests
            // no extra package data.
            activity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
