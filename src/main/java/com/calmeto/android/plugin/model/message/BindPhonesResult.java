/*
 * Adds the array of bound phone numbers to the common result.
 */
package com.calmeto.android.plugin.model.message;

import com.calmeto.android.plugin.model.BasicResult;

/**
 * 绑定手机列表
 */
public class BindPhonesResult extends BasicResult {
	public String[] phoneNos;
}
