/*
 * Adds the fee and a flag-and-list pair for each card type to BasicResult; setFee is the only
 * method, and everything else is a public field.
 */
package com.calmeto.android.plugin.model;

/**
 * 交易费用查询结果；各卡类标志：1 为空，-1 为全部（all），0 为列表
 */
public class FeeQueryResult extends BasicResult {
	public boolean check;
	public String fee;
	public int creditFlag;
	public String[] creditList;
	public int debitFlag;
	public String[] debitList;
	public int mobileFlag;
	public String[] mobileList;
	public int gameFlag;
	public String[] gameList;

	public void setFee(String fee) {
		this.fee = fee;
	}
}
