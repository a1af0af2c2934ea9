/*
 * Adds a time string to the common result fields.
 */
package com.calmeto.android.plugin.model.message;

import com.calmeto.android.plugin.model.BasicResult;

/**
 * 平台支付密码校验结果
 */
public class SvaVerifyResult extends BasicResult {
	public String time;
}
