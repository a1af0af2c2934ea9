/*
 * Sent as request type 1007 by checkUser, with phoneNo left empty.
 */
package com.calmeto.android.plugin.model.message;

/**
 * 会员校验请求
 */
public class AccountRequest {
	public String phoneNo;
	public String imei;
	public String imsi;
}
