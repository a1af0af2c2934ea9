/*
 * Callback that receives a request type code and its untyped result.
 */
package com.calmeto.android.plugin.api;

/**
 * 请求结果监听器
 */
public interface ResultListener {
	void onResult(int requestType, Object result);
}
