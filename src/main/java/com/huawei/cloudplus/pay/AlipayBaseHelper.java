/*
 * Static slots for the current order's info string and signature, which BaseHelper.pay fills
 * before launching AliPay.
 */
package com.huawei.cloudplus.pay;

/**
 * 支付宝的当前订单：订单信息和签名
 */
public class AlipayBaseHelper {
    public static String str_OrderInfo;
    public static String str_paySigSign;
}
