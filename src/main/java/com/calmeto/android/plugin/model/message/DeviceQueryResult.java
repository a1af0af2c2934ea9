/*
 * Adds uid, model and the checked flag to the common result.
 */
package com.calmeto.android.plugin.model.message;

import com.calmeto.android.plugin.model.BasicResult;

/**
 * 设备查询结果
 */
public class DeviceQueryResult extends BasicResult {
	public String uid;
	public String model;
	public boolean isChecked;
}
