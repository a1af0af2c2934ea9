/*
 * Holds the identity-check method and its question returned by the server.
 */
package com.calmeto.android.plugin.model.message;

import com.calmeto.android.plugin.model.BasicResult;

/**
 * 身份验证方式
 */
public class VerifyWayResult extends BasicResult {
	public String way;
	public String question;
}
