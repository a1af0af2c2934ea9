/*
 * Card number, phone numbers and verification code, as plain public fields only.
 */
package com.calmeto.android.plugin.model.message;

/**
 * 绑定银行卡并支付请求
 */
public class BindBankCardRequest {
	public String cardNo;
	public String phoneNo;
	public String bankPhone;
	public String verifyCode;
}
