/*
 * Phone, password, device ids, channel, model and the password flag, as public fields.
 */
package com.calmeto.android.plugin.model.message;

/**
 * 设备注册/查询请求
 */
public class DeviceRegisterRequest {
	public String phoneNo;
	public String trxPsd;
	public String imei;
	public String imsi;
	public String channel;
	public String model;
	public boolean needPsd;
}
