/*
 * Adds a uid string to the common result fields.
 */
package com.calmeto.android.plugin.model.message;

import com.calmeto.android.plugin.model.BasicResult;

/**
 * 设备注册结果
 */
public class DeviceRegisterResult extends BasicResult {
	public String uid;
}
