/*
 * Adds member, check and password flags, plus phone, uid and model, to the common result.
 */
package com.calmeto.android.plugin.model.message;

import com.calmeto.android.plugin.model.BasicResult;

/**
 * 设备校验结果
 */
public class DeviceCheckResult extends BasicResult {
	public boolean isMember;
	public boolean isChecked;
	public String phoneNo;
	public String uid;
	public String model;
	public boolean needPsd;
}
