/*
 * Confirmation data that nests a FastPayBankRequest, as public fields only.
 */
package com.calmeto.android.plugin.model.message;

/**
 * 确认交易请求
 */
public class ConfirmPayRequest {
	public boolean isFastPay;
	public String amount;
	public FastPayBankRequest request;
	public String fastPayDataId;
	public String verifyCode;
}
