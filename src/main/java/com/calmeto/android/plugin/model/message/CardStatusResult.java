/*
 * Reply to type 5004. On success, finishPaid returns its customerNumber, requestId, amount, appId,
 * errorMsg, time, hmac and externalId to the launching page.
 */
package com.calmeto.android.plugin.model.message;

import com.calmeto.android.plugin.model.BasicResult;

/**
 * 充值卡交易结果
 */
public class CardStatusResult extends BasicResult {
	public String cardNo;
	public String frpId;
	public String confirmAmount;
	public String realAmount;
	public String cardStatus;
	public String notCompleteCard;
	public String balanceAmt;
	public String balanceAct;
	public String customerNumber;
	public String requestId;
	public String amount;
	public String appId;
	public String time;
	public String hmac;
	public String externalId;
	public String orderId;
	public String bankName;
	public String cardType;
}
