/*
 * Public static fields that hold a single order at a time, readable and writable from anywhere.
 */
package com.huawei.cloudplus.pay;

/**
 * 易宝支付的当前订单：支付方式（CH_BANK、CH_MOBILE、CH_GAME）和订单号
 */
public class YeePayBaseHelp {
    public static String paytype;
    public static String orderID;
}
