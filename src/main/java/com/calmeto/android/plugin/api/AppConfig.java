/*
 * Reads the server URL from a JVM system property and falls back to a local default.
 */
package com.calmeto.android.plugin.api;

/**
 * 插件配置
 */
public final class AppConfig {
	/**
	 * 支付服务器地址：系统属性 calmeto.server.url，缺省为本机
	 */
	public static String getServerUrl() {
		return System.getProperty("calmeto.server.url", "http://127.0.0.1:8080");
	}
}
