/*
 * Immutable error record used by YeepayService.showError, which reads only the message, for the
 * dialog text, and the button, for its label. code, step and cause are stored without accessors.
 */
package com.calmeto.android.plugin.error;

/**
 * <p>Title: 插件错误信息</p>
 * 错误码、出错步骤、原因，以及提示给用户的文字和按钮文字
 */
public final class PluginError {

	private int code;
	private int step;
	private Object cause;
	private String message;
	private String button;

	public PluginError(int code, int step, Object cause, String message, String button) {
		this.code = code;
		this.step = step;
		this.cause = cause;
		this.message = message;
		this.button = button;
	}

	/**
	 * 提示文字
	 */
	public final String getMessage() {
		return this.message;
	}

	/**
	 * 按钮文字
	 */
	public final String getButton() {
		return this.button;
	}
}
