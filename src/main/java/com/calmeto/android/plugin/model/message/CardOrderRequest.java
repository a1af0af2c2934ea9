/*
 * Built by the card pay button and sent as type 5007; amount and cardAmounts both carry the order
 * amount.
 */
package com.calmeto.android.plugin.model.message;

/**
 * 充值卡交易请求
 */
public class CardOrderRequest {
	public OrderInfo account;
	public String amount;
	public String phoneNo;
	public String cardAmounts;
	public String cardNos;
	public String cardPsds;
	public String frpId;
}
