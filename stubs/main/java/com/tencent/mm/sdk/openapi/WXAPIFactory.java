/*
 * Stand-in for the chat app's open SDK (stubs/). The chat app is another program on the device:
 * this object finds it through the PackageManager, reads the API level it declares in its
 * application meta-data, and hands each request to it with an Intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class WXAPIFactory {

	/** Package of the chat app. */
	public static final String CHAT_APP_PACKAGE = "com.tencent.mm";
	/** Application meta-data in which the chat app declares its API level. */
	public static final String META_SUPPORT_API = "com.tencent.mm.sdk.openapi.SUPPORT_API";
	/** Action of the Intent that carries a request to the chat app. */
	public static final String ACTION_SEND = "com.tencent.mm.sdk.openapi.SEND_MESSAGE";
	/** Action of the Intent that registers an app id with the chat app. */
	public static final String ACTION_REGISTER = "com.tencent.mm.sdk.openapi.REGISTER_APP";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new ChatApi(context.getApplicationContext(), appId);
	}

	private static final class ChatApi implements IWXAPI {
		private final Context context;
		private String appId;

		ChatApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		private ApplicationInfo chatApp() {
			try {
				return context.getPackageManager().getApplicationInfo(CHAT_APP_PACKAGE, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			if (!isWXAppInstalled()) {
				return false;
			}
			return deliver(new Intent(ACTION_REGISTER));
		}

		@Override
		public boolean isWXAppInstalled() {
			return chatApp() != null;
		}

		@Override
		public int getWXAppSupportAPI() {
			ApplicationInfo info = chatApp();
			if (info == null || info.metaData == null) {
				return 0;
			}
			return info.metaData.getInt(META_SUPPORT_API, 0);
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			if (req == null || req.message == null || !isWXAppInstalled()) {
				return false;
			}
			Intent intent = new Intent(ACTION_SEND);
			intent.putExtra("transaction", req.transaction);
			intent.putExtra("scene", req.scene);
			intent.putExtra("description", req.message.description);
			intent.putExtra("thumbData", req.message.thumbData);
			if (req.message.mediaObject instanceof WXTextObject) {
				intent.putExtra("text", ((WXTextObject) req.message.mediaObject).text);
			} else if (req.message.mediaObject instanceof WXImageObject) {
				intent.putExtra("imageData", ((WXImageObject) req.message.mediaObject).imageData);
			}
			return deliver(intent);
		}

		private boolean deliver(Intent intent) {
			intent.setPackage(CHAT_APP_PACKAGE);
			intent.putExtra("appId", appId);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
				return true;
			} catch (RuntimeException e) {
				return false;
			}
		}
	}
}
