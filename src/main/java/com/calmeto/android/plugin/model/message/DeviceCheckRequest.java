/*
 * Member id and device id for a device check.
 */
package com.calmeto.android.plugin.model.message;

/**
 * 设备校验请求
 */
public class DeviceCheckRequest {
	public String memberId;
	public String deviceId;
}
