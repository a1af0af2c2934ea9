/*
 * Adds a sign string to the common result fields.
 */
package com.calmeto.android.plugin.model.message;

import com.calmeto.android.plugin.model.BasicResult;

/**
 * 签名结果
 */
public class SignResult extends BasicResult {
	public String sign;
}
