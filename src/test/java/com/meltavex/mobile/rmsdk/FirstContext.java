package com.meltavex.mobile.rmsdk;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

/** The rmsdk singletons keep the first context they get: tests hand them, and set shadows on, that one. */
public final class FirstContext {
	private static Context ctx;

	public static Context get() {
		if (ctx == null) {
			ctx = RuntimeEnvironment.getApplication();
		}
		return ctx;
	}
}
