/*
 * Plain result record. In YeepayService, a PayResult's order supplies customerNumber, requestId,
 * amount, appId, time, hmac and externalId for the returned intent.
 */
package com.calmeto.android.plugin.model;

/**
 * 订单结果
 */
public class OrderDetail {
	public String customerNumber;
	public String requestId;
	public String amount;
	public String appId;
	public String externalId;
	public String time;
	public String hmac;
	public int returnCode;
	public String orderId;
	public String status;
	public String cardNo;
	public String bankName;
	public String message;
	public String cardType;
	public String payTime;
}
