/*
 * Sent as type 5004, with keys copied from the CardOrderResult.
 */
package com.calmeto.android.plugin.model.message;

/**
 * 充值卡交易结果查询请求
 */
public class CardStatusRequest {
	public String customerNumber;
	public String requestId;
}
