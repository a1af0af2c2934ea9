/*
 * Adds the agreement text to the common result fields.
 */
package com.calmeto.android.plugin.model;

/**
 * 用户协议
 */
public class AgreementResult extends BasicResult {
	public String agreement;
}
