/*
 * Converts dp values to pixels using the system display density, through a lazily created shared
 * instance.
 */
package com.calmeto.android.plugin.util.display;

import android.content.res.Resources;

/**
 * <p>Title: 屏幕尺寸换算</p>
 */
public final class DisplayUtil {

	private static DisplayUtil instance = null;

	public static DisplayUtil getInstance() {
		if (instance == null) {
			instance = new DisplayUtil();
		}
		return instance;
	}

	/**
	 * dp转换为像素（按屏幕密度）
	 */
	public final int withPixel(int dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: at density 3.0, 5 dp gives
		// 15.5, which becomes 15.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
	}
}
