/*
 * Adds request id, amount, external id and time to the common result.
 */
package com.calmeto.android.plugin.model.message;

import com.calmeto.android.plugin.model.BasicResult;

/**
 * 确认交易结果
 */
public class ConfirmPayResult extends BasicResult {
	public String requestId;
	public String amount;
	public String externalId;
	public String time;
}
