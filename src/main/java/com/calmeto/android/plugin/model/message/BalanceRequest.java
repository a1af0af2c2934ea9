/*
 * Phone number and order keys for a balance query, as fields only.
 */
package com.calmeto.android.plugin.model.message;

/**
 * 账户余额查询请求
 */
public class BalanceRequest {
	public String phoneNo;
	public String customerNumber;
	public String requestId;
}
