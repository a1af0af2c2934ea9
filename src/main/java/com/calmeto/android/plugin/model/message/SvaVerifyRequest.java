/*
 * Phone number and svaPassword, as public strings only.
 */
package com.calmeto.android.plugin.model.message;

/**
 * 平台支付密码校验请求
 */
public class SvaVerifyRequest {
	public String phoneNo;
	public String svaPassword;
}
