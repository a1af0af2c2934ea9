/*
 * Creates the WeChat API object for APP_ID in onCreate, registers the app with it and stores it in
 * the static mQQ field, so a later onCreate replaces the object that other screens read.
 */
package com.zenlanor.mrd.YojiSyntheTown_HuaWei;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 游戏入口。游戏引擎本身不在此工程中；这里只准备分享界面共用的对象。
 */
public class YojiSyntheTown_HuaWei extends Activity {

	/** 在微信开放平台登记的应用 id */
	public static final String APP_ID = "wx_yojisynthetown";

	/** 微信分享接口，文本和图片分享界面共用 */
	public static IWXAPI mQQ;
	/** 微博上传所用的授权，由微博分享界面写入 */
	public static Oauth2AccessToken mAccessToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQQ = WXAPIFactory.createWXAPI(this, APP_ID);
		mQQ.registerApp(APP_ID);
	}
}
