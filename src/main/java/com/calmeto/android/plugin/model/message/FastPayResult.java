/*
 * Adds request id and time to the common result fields.
 */
package com.calmeto.android.plugin.model.message;

import com.calmeto.android.plugin.model.BasicResult;

/**
 * 银行卡直接支付受理结果
 */
public class FastPayResult extends BasicResult {
	public String requestId;
	public String time;
}
