/*
 * Account data kept as public fields on top of BasicResult's result code and message, with no
 * logic.
 */
package com.calmeto.android.plugin.model;

/**
 * 账户信息
 */
public class AccountResult extends BasicResult {
	public String uid;
	public String balance;
	public String limit;
	public String daySum;
	public String aLimit;
	public String bLimit;
	public String uLimit;
	public boolean needPsd;
	public String[] fastPayData;
	public String[] phoneNos;
	public String phoneNo;
	public String initial;
}
