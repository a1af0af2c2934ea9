/*
 * Common reply fields; YeepayService treats resultCode 0 as success and shows errorMsg otherwise.
 */
package com.calmeto.android.plugin.model;

/**
 * 返回结果基类
 */
public class BasicResult {
	public int resultCode;
	public String errorMsg;
	public boolean smsVerify;
	public boolean trxPwdVerify;
}
