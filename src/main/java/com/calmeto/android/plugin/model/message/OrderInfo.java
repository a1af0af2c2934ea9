/*
 * Filled from the launching intent's extras in YeepayService.onCreate and sent as account in the
 * payment requests.
 */
package com.calmeto.android.plugin.model.message;

/**
 * 商户订单（customerNumber、requestId、amount 等随支付请求发送）
 */
public class OrderInfo {
	public String customerNumber;
	public String requestId;
	public String amount;
	public String productName;
	public String productDesc;
	public String appId;
	public String time;
	public String hmac;
}
