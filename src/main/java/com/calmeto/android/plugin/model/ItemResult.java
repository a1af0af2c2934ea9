/*
 * Adds a configuration value and its time to the common result.
 */
package com.calmeto.android.plugin.model;

/**
 * 配置项查询结果
 */
public class ItemResult extends BasicResult {
	public String value;
	public String time;
}
