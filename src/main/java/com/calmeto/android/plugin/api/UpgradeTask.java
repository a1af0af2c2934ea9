/*
 * Downloads an upgrade APK in the background and reports through a Handler whether a complete file
 * is on storage. doInBackground runs downloadApk, which yields yes or no. onPostExecute turns that
 * into empty message 1 for success or 0 for failure.
 */
package com.calmeto.android.plugin.api;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 升级异步任务
 *
 */
public final class UpgradeTask extends AsyncTask {
	private Handler					handler;
	private String					apkName;
	private String					downloadUrl;
	/**
	 * Expected byte count, used both to skip the download and to judge each attempt.
	 */
	private int						fileSize;

	/**
	 * 构造器
	 * 
	 * @param handler 处理器
	 * @param version 版本号
	 * @param path 请求路径
	 * @param fileSize 文件大小
	 */
	public UpgradeTask(Handler handler, int version, String path, int fileSize) {
		this.handler = handler;
		// The file name comes only from the version number, e.g. version 12 gives 12.apk.
		apkName = version + ".apk";
		downloadUrl = AppConfig.getServerUrl() + path;
		this.fileSize = fileSize;
	}

	/**
	 * 下载文件
	 * 
	 * @return yes:下载成功;no:下载失败
	 * 
	 */
	private String downloadApk() {
		String result = "no";
		InputStream in = null;
		FileOutputStream fout = null;

		try {
			File f = new File("sdcard/.temp/.upgrade/");
			if (!f.exists()) {
				f.mkdirs();
			}
			File apkFile = new File("sdcard/.temp/.upgrade/",
					apkName);

			// An existing file with exactly the expected length is reused without any network
			// access.
			if (apkFile.exists() && apkFile.length() == fileSize) {
				result = "yes";
			} else {
				BasicHttpParams httpParams = new BasicHttpParams();
				// A 10-second connect timeout and a 20-second socket timeout apply to every
				// attempt.
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpConnectionParams.setSoTimeout(httpParams, 20000);

				int j = 0;
				int len = 0;
				// Makes up to three attempts, each rewriting the file from the start; three short
				// downloads end with no.
				while (j < 3) {
					HttpGet get = new HttpGet(downloadUrl);
					HttpClient client = new DefaultHttpClient(httpParams);
					in = client.execute(get).getEntity().getContent();

					byte[] temp = new byte[1024 * 10];
					fout = new FileOutputStream(apkFile);
					int i = 0;
					while ((len = in.read(temp)) != -1) {
						fout.write(temp, 0, len);
						i += len;
					}
					in.close();
					fout.flush();
					fout.close();
					// Fewer bytes than expected counts as a failed attempt, e.g. 800 of 1000 bytes
					// triggers a retry; the expected count or more succeeds.
					if (fileSize > i) {
						j++;
					} else {
						result = "yes";
						return result;
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as an HTTP or file error, stops further attempts and reports no.
			result = "no";
		} finally {
			try {
				if (in != null)
					in.close();
				if (fout != null)
					fout.close();
			} catch (IOException e) {
			}
		}

		return result;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return downloadApk();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String resultStr = (String) result;

		if (resultStr.equals("yes")) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(0);
		}

	}
}
