/*
 * Order keys and phone number, as public strings.
 */
package com.calmeto.android.plugin.model.message;

/**
 * 服务器时间查询请求
 */
public class TimeQueryRequest {
	public String customerNumber;
	public String requestId;
	public String phoneNo;
}
