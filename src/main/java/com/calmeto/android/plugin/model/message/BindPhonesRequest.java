/*
 * User id and phone number for the bound-phone list query.
 */
package com.calmeto.android.plugin.model.message;

/**
 * 绑定手机列表请求
 */
public class BindPhonesRequest {
	public String uid;
	public String phoneNo;
}
