/*
 * Order fields for a fee query, with no base class and no logic.
 */
package com.calmeto.android.plugin.model;

/**
 * 交易费用查询请求
 */
public class FeeQueryRequest {
	public String customerNumber;
	public String requestId;
	public String amount;
	public String productName;
	public String time;
	public String hmac;
}
