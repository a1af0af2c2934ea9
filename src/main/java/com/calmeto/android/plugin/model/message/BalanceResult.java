/*
 * Adds phone number and balance strings to the common result fields.
 */
package com.calmeto.android.plugin.model.message;

import com.calmeto.android.plugin.model.BasicResult;

/**
 * 账户余额
 */
public class BalanceResult extends BasicResult {
	public String phoneNumber;
	public String balance;
}
