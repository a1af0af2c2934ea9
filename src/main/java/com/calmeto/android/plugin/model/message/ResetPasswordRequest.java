/*
 * Phone, way, trxPsd and code, as public strings.
 */
package com.calmeto.android.plugin.model.message;

/**
 * 重置交易密码请求
 */
public class ResetPasswordRequest {
	public String phoneNo;
	public String way;
	public String trxPsd;
	public String code;
}
