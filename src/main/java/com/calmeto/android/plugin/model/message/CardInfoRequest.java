/*
 * Built by the wallet pay button from the order, an empty phoneNo, the uid and the password.
 */
package com.calmeto.android.plugin.model.message;

/**
 * 账户支付请求
 */
public class CardInfoRequest {
	public OrderInfo account;
	public String phoneNo;
	public String uid;
	public String trxPsd;
}
