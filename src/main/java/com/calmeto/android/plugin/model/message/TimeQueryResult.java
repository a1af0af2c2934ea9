/*
 * Holds the server time returned by a time query, as a string.
 */
package com.calmeto.android.plugin.model.message;

import com.calmeto.android.plugin.model.BasicResult;

/**
 * 服务器时间
 */
public class TimeQueryResult extends BasicResult {
	public String time;
}
