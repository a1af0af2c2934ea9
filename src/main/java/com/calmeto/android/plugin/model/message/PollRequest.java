/*
 * Member id and device id as public fields, the same pair as DeviceCheckRequest.
 */
package com.calmeto.android.plugin.model.message;

/**
 * 设备校验轮询请求
 */
public class PollRequest {
	public String memberId;
	public String deviceId;
}
