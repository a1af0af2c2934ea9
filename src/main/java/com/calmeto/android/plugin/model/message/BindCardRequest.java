/*
 * Card holder and card data as public strings; a FastPayBankRequest carries one as its bankCard.
 */
package com.calmeto.android.plugin.model.message;

/**
 * 银行卡信息（绑卡请求）
 */
public class BindCardRequest {
	public String bankId;
	public String cardNo;
	public String name;
	public String idCardType;
	public String idCardNo;
	public String expireYear;
	public String expireMonth;
	public String cvv2;
	public String bankPhone;
	public String phoneNo;
}
