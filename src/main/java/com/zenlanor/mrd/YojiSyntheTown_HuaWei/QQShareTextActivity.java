/*
 * Lets the user edit and send a text message through the SDK object in YojiSyntheTown_HuaWei.mQQ.
 * onCreate fills the editor from an intent extra, and a text watcher enables Send only while the
 * text is at most 140 characters. onClick checks for empty text and an installed app, then builds
 * a text message, picks the scene by API level, sends it through mQQ and closes the screen. A
 * failed check shows a toast and keeps the screen open.
 */
package com.zenlanor.mrd.YojiSyntheTown_HuaWei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

/**
 * 微信文本分享界面
 * 
 */
public class QQShareTextActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Intent extra key for the starting text, which is read once in onCreate.
	 */
	public static final String QQ_SHARE_PICTURE_EXTRA_CONTENT = "com.qq.android.content";//发送内容
	public static final int QQ_SHARE_PICTURE_CONTENT_MAX_LENGTH = 140;

	private String mContent = "";

	private Button mSend;
	private EditText mEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qq_share_text_view);

		Intent in = getIntent();
		mContent = in.getStringExtra(QQ_SHARE_PICTURE_EXTRA_CONTENT);

		Button close = (Button) findViewById(R.id.qq_btnClose);
		close.setOnClickListener(this);

		mSend = (Button) findViewById(R.id.qq_btnSend);
		mSend.setOnClickListener(this);

		mEdit = (EditText) findViewById(R.id.qq_etEdit);
		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Measures the whole editor text after each change: 140 characters keep Send
				// enabled, and 141 disable it.
				String text = mEdit.getText().toString();
				int len = text.length();

				if (len <= QQ_SHARE_PICTURE_CONTENT_MAX_LENGTH) {
					len = QQ_SHARE_PICTURE_CONTENT_MAX_LENGTH - len;
					if (!mSend.isEnabled()) {
						mSend.setEnabled(true);
					}
				} else {
					len = len - QQ_SHARE_PICTURE_CONTENT_MAX_LENGTH;
					if (mSend.isEnabled()) {
						mSend.setEnabled(false);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Set after the watcher is added, so the starting text passes through the same length
		// check.
		mEdit.setText(mContent);
		
		Toast.makeText(this, R.string.qq_install_alert, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qq_btnClose:
			finish();
			break;
		case R.id.qq_btnSend:
			// Read again from the editor at send time, so the user's edits replace the value from
			// the intent extra.
			mContent = mEdit.getText().toString();
			if (TextUtils.isEmpty(mContent)) {
				Toast.makeText(this, "请输入内容!", Toast.LENGTH_LONG).show();
			} else {
				if(!isInstallQQ()){
					Toast.makeText(this, "尚未安装微信，发送失败!", Toast.LENGTH_LONG).show();
				} else {
			        WXTextObject textObj = new WXTextObject();
			        textObj.text = mContent;
			        
			        
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = textObj;
					// The same text is placed in both the text object and the message description.
					msg.description = mContent;
			        
			        SendMessageToWX.Req req = new SendMessageToWX.Req();
			        req.transaction = buildTransaction("text");
			        req.message = msg;
			        // The timeline scene is used only when isSupportQQAPI is true, otherwise the
			        // session scene.
			        if(isSupportQQAPI()){
			        	req.scene = SendMessageToWX.Req.WXSceneTimeline;
				    } else {
				    	req.scene = SendMessageToWX.Req.WXSceneSession;
				    }
			        YojiSyntheTown_HuaWei.mQQ.sendReq(req);
			        
			        finish();
				}
			}
			break;
		}
	}

	private String buildTransaction(final String type) {
        // Builds the transaction id by appending the millisecond clock, so "text" at 12345 ms
        // gives "text12345"; a null type yields the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	
	public boolean isSupportQQAPI() {
		// True when mQQ reports an API level at or above the fixed threshold, and in that case
		// onClick picks the timeline scene.
		return YojiSyntheTown_HuaWei.mQQ.getWXAppSupportAPI() >= 0x21020001;
	}

	public boolean isInstallQQ() {
		return YojiSyntheTown_HuaWei.mQQ.isWXAppInstalled();
	}
}
