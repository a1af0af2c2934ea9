/*
 * Holds one game order in static fields, shows a list of PAY_TYPES, and starts the chosen payment
 * for a result. The public constructor must run first, because it copies the intent extras and
 * builds orderID, and both pay and order() read those static fields. Position 4 goes to AliPay.
 * Positions 0 to 3 open the YEEPAY_SERVICE page with a signed order, using request code 100 for
 * position 0 and 300 otherwise. Both cancel paths finish the activity with RESULT_CANCELED.
 */
package com.huawei.cloudplus.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 保存游戏传入的订单，弹出选择支付方式的dialog，并启动所选的支付。
 */
public class BaseHelper {
    /** 易宝插件的页面（按类名启动） */
    public static final String YEEPAY_SERVICE = "com.calmeto.android.plugin.YeepayService";

    /** 支付方式：华为钱包、银行卡、手机充值卡、游戏点卡、支付宝 */
    static final List<String> PAY_TYPES = Arrays.asList("华为钱包", "银行卡", "手机充值卡", "游戏点卡", "支付宝");
    /**
     * Indexed by list position 0 to 3, matching the first four PAY_TYPES. Position 4 has no entry.
     */
    private static final String[] YEEPAY_CHANNELS = {"WALLET", "CH_BANK", "CH_MOBILE", "CH_GAME"};

    /** 用户所选的支付方式 */
    public static String paytype;
    /**
     * Set by the public constructor and read by every later pay() call until the next order
     * replaces it.
     */
    public static String orderID;
    public static String userNameG;
    public static String requestIDG;
    public static String amountG;
    public static String productNameG;
    public static String productDescG;
    public static String account;
    public static String userId;

    private Activity activity;

    /**
     * payWithOther uses this constructor to reopen the list, so the static order fields keep the
     * values from the last public constructor.
     */
    private BaseHelper(Activity activity) {
        this.activity = activity;
    }

    /** 复制游戏传入的订单，生成订单号 */
    public BaseHelper(Activity activity, Intent intent) {
        this(activity);
        // The intent must carry extras; otherwise getExtras returns null and the next line throws.
        Bundle params = intent.getExtras();
        userNameG = params.getString("userName");
        requestIDG = params.getString("requestId");
        amountG = params.getString("amount");
        productNameG = params.getString("productName");
        productDescG = params.getString("productDesc");
        account = params.getString("account");
        userId = params.getString("userId");
        // A 14-digit timestamp plus a six-digit zero-padded random number, 20 characters in all.
        // For example, a random 42 adds the suffix 000042.
        orderID = Util.createTime() + String.format("%06d", new Random().nextInt(1000000));
    }

    /** 弹出选择支付方式的dialog */
    public void huaweiPayDialog() {
        final OtherDialog dialog = new OtherDialog(activity, PAY_TYPES);
        dialog.show();
        ListView list = (ListView) dialog.findViewById(Constant.MYDIALOGLISTVIEW);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // position is the list index, which lines up with both PAY_TYPES and
                // YEEPAY_CHANNELS.
                pay(position);
            }
        });
        dialog.findViewById(Constant.CANCEL_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancel(activity);
            }
        });
    }

    private void pay(int position) {
        paytype = PAY_TYPES.get(position);
        // This branch has to return before YEEPAY_CHANNELS[position] below, because that array has
        // no index 4.
        if (position == 4) {
            /*支付宝*/
            Map<String, String> order = order();
            AlipayBaseHelper.str_OrderInfo = "requestId=" + orderID + "&amount=" + amountG
                    + "&productName=" + productNameG + "&productDesc=" + productDescG;
            AlipayBaseHelper.str_paySigSign = Util.getSignData(order);
            new AliPay(activity).enterPay(AlipayBaseHelper.str_OrderInfo, AlipayBaseHelper.str_paySigSign);
            return;
        }
        // 100 is used for position 0 and 300 for positions 1 to 3.
        int requestCode = 100;
        if (position > 0) {
            /*易宝：银行卡、手机充值卡、游戏点卡*/
            YeePayBaseHelp.paytype = YEEPAY_CHANNELS[position];
            YeePayBaseHelp.orderID = orderID;
            requestCode = 300;
        }
        // order() builds a new map on each call, so the keys added below never reach the Alipay
        // signature.
        Map<String, String> order = order();
        order.put("customerNumber", userNameG);
        order.put("appId", activity.getPackageName());
        order.put("time", Util.createTime());
        Intent intent = new Intent().setClassName(activity, YEEPAY_SERVICE);
        for (Map.Entry<String, String> e : order.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        // Signs the seven entries present at this point; channel is added afterwards, so it is not
        // part of the signed content.
        intent.putExtra("hmac", Util.getSignData(order));
        intent.putExtra("channel", YEEPAY_CHANNELS[position]);
        activity.startActivityForResult(intent, requestCode);
    }

    private static Map<String, String> order() {
        Map<String, String> order = new HashMap<String, String>();
        order.put("requestId", orderID);
        order.put("amount", amountG);
        order.put("productName", productNameG);
        order.put("productDesc", productDescG);
        return order;
    }

    private static void cancel(Activity activity) {
        // The activity that started this one receives a cancelled result.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    /** 支付未完成：重新选择支付方式，或取消 */
    public static void payWithOther(String paytype, final Activity activity, String title) {
        // setCancelable(false) blocks dismissal by the back key, so the user has to press one of
        // the two buttons.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(paytype + "支付未完成，是否选择其他支付方式？")
                .setCancelable(false)
                .setPositiveButton("重新选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new BaseHelper(activity).huaweiPayDialog();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel(activity);
                    }
                })
                .show();
    }

    public static ProgressDialog showProgress(Context context, String title, String message, boolean indeterminate, boolean cancelable) {
        return ProgressDialog.show(context, title, message, indeterminate, cancelable);
    }
}
