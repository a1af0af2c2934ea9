/*
 * Reply to type 1007; the wallet channel needs isMember and isBind to both be true.
 */
package com.calmeto.android.plugin.model.message;

import com.calmeto.android.plugin.model.BasicResult;

/**
 * 会员校验结果
 */
public class CheckMemberResult extends BasicResult {
	public boolean isMember;
	public boolean isBind;
	public String uid;
}
