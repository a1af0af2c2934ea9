/*
 * Reply to type 5007; onCardOrderSubmitted copies its customerNumber and requestId into the status
 * query.
 */
package com.calmeto.android.plugin.model.message;

import com.calmeto.android.plugin.model.BasicResult;

/**
 * 充值卡交易受理结果
 */
public class CardOrderResult extends BasicResult {
	public String customerNumber;
	public String requestId;
	public String amount;
	public String externalId;
	public String appId;
	public String time;
	public String hmac;
}
