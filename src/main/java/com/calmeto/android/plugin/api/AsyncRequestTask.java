/*
 * Runs a request off the UI thread. doInBackground hands the parameters to executeRequest, and
 * onPostExecute closes the dialog before it passes the result to dispatchResult.
 */
package com.calmeto.android.plugin.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * 异步请求任务：后台执行请求，完成后在主线程分发结果
 */
public abstract class AsyncRequestTask extends AsyncTask<Object, Void, Object> {
	/** 所在页面 */
	protected Activity activity;
	private String prompt;
	private ProgressDialog dialog;

	/** 请求期间以进度框显示提示 */
	public AsyncRequestTask(Activity context, String prompt) {
		this.activity = context;
		this.prompt = prompt;
	}

	/** 不显示进度框 */
	public AsyncRequestTask(Activity context, String prompt, byte apptype) {
		// Only the activity is kept, so prompt stays null and onPreExecute shows no dialog.
		this.activity = context;
	}

	@Override
	protected void onPreExecute() {
		if (prompt != null) {
			// The dialog is indeterminate and not cancelable, so it stays until onPostExecute
			// dismisses it.
			dialog = ProgressDialog.show(activity, null, prompt, true, false);
		}
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return executeRequest(params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (dialog != null) {
			dialog.dismiss();
		}
		dispatchResult(result);
	}

	protected abstract Object executeRequest(Object... params);

	protected abstract String dispatchResult(Object result);
}
