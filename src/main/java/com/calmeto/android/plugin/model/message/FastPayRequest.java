/*
 * User, order, phone, fastPayDataId and trxPsd, as public fields.
 */
package com.calmeto.android.plugin.model.message;

/**
 * 快捷支付请求
 */
public class FastPayRequest {
	public String uid;
	public OrderInfo account;
	public String phoneNo;
	public String fastPayDataId;
	public String trxPsd;
}
