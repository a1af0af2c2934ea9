package com.calmeto.android.plugin.crypto;

/**
 * 卡交易结果查询的等待时间（毫秒），由服务器 8006 指令下发
 */
public final class RetryConfig {
	/** 首次查询前等待 */
	public static int delay = 10000;
	/** 之后每次查询的间隔 */
	public static int interval = 5000;
}
