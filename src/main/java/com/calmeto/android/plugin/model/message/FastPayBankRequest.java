/*
 * User, order and a nested BindCardRequest for paying by card.
 */
package com.calmeto.android.plugin.model.message;

/**
 * 银行卡直接支付请求
 */
public class FastPayBankRequest {
	public String uid;
	public String phoneNo;
	public OrderInfo account;
	public BindCardRequest bankCard;
}
