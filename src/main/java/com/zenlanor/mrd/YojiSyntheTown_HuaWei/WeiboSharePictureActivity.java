/*
 * Lets the user edit a caption and upload it with a picture file through the Weibo SDK's
 * StatusesAPI. onCreate reads the token, expiry, caption and file path from intent extras and
 * stores a new Oauth2AccessToken in the static YojiSyntheTown_HuaWei.mAccessToken, which onClick
 * then uses for the upload. A text watcher keeps Send enabled only up to 140 characters. The
 * activity is its own RequestListener: success shows a toast and closes the screen, while an IO or
 * API error shows a toast and enables Send again. Each callback posts its UI work through
 * runOnUiThread.
 */
package com.zenlanor.mrd.YojiSyntheTown_HuaWei;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class WeiboSharePictureActivity extends Activity implements View.OnClickListener, RequestListener {

	public static final String WEIBO_SHARE_PICTURE_EXTRA_PIC_URI = "com.weibo.android.pic.uri";//文件路径  
	/**
	 * Key for the access token string, which is combined with the expiry extra to build the shared
	 * token.
	 */
	public static final String WEIBO_SHARE_PICTURE_EXTRA_ACCESS_TOKEN = "com.weibo.android.accesstoken";
	public static final String WEIBO_SHARE_PICTURE_EXTRA_CONTENT = "com.weibo.android.content";//发送内容
	public static final String WEIBO_SHARE_PICTURE_EXTRA_EXPIRES_IN = "com.weibo.android.token.expires";
	public static final int WEIBO_SHARE_PICTURE_CONTENT_MAX_LENGTH = 140;//内容限制在140个字符以内
	
	private Button  mSend;
	private String mPicPath = "";
	private String mContent = "";
	private String mAccessToken = "";
	private EditText mEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.weibosdk_share_picture_view);

		Intent in = getIntent();
		mAccessToken = in.getStringExtra(WEIBO_SHARE_PICTURE_EXTRA_ACCESS_TOKEN);
		mContent = in.getStringExtra(WEIBO_SHARE_PICTURE_EXTRA_CONTENT);
		mPicPath = in.getStringExtra(WEIBO_SHARE_PICTURE_EXTRA_PIC_URI);
		// Replaces the static token each time this screen is created, so the upload in onClick
		// uses the values passed in by the latest launch.
		YojiSyntheTown_HuaWei.mAccessToken = new Oauth2AccessToken(mAccessToken, in.getStringExtra(WEIBO_SHARE_PICTURE_EXTRA_EXPIRES_IN));

		Button close = (Button) findViewById(R.id.weibosdk_btnClose);
		close.setOnClickListener(this);

		mSend = (Button) findViewById(R.id.weibosdk_btnSend);
		mSend.setOnClickListener(this);
		
		mEdit = (EditText) findViewById(R.id.weibosdk_etEdit);
		mEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = mEdit.getText().toString();
				// Measures the whole text after each edit: up to 140 characters enables Send, and
				// 141 or more disables it.
				int len = text.length();
				
				if(len <= WEIBO_SHARE_PICTURE_CONTENT_MAX_LENGTH){
					len = WEIBO_SHARE_PICTURE_CONTENT_MAX_LENGTH - len;
					if(!mSend.isEnabled()){
						mSend.setEnabled(true);
					}
				} else {
					len = len - WEIBO_SHARE_PICTURE_CONTENT_MAX_LENGTH;
					if(mSend.isEnabled()){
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
		// Set after the watcher is attached, so the starting caption is length-checked too.
		mEdit.setText(mContent);

		// show image
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The preview is decoded at half width and height, so 800x600 becomes 400x300; a file that
		// cannot be read leaves the image empty.
		options.inSampleSize = 2;
		options.inDither = true;
		Bitmap photo = BitmapFactory.decodeFile(mPicPath, options);
		ImageView image = (ImageView) findViewById(R.id.weibosdk_ivImage);
		image.setImageBitmap(photo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weibosdk_btnClose:
			finish();
			break;
		case R.id.weibosdk_btnSend:
			mContent = mEdit.getText().toString();
			if (TextUtils.isEmpty(mContent)) {
				Toast.makeText(this, "请输入内容!", Toast.LENGTH_LONG).show();
			} else {
				// Built from the static token set in onCreate, not from the mAccessToken string
				// field.
				StatusesAPI api = new StatusesAPI(YojiSyntheTown_HuaWei.mAccessToken); 
				// The screen stays open until onComplete; a failed upload leaves it open and enables
				// Send again, so the user can send again. Send is off while an upload runs.
				mSend.setEnabled(false);
				api.upload(mContent, mPicPath, "90.0", "90.0", this);
				
			}
			break;
		}
	}
	
	@Override
	public void onComplete(String response) {
		// The toast is posted so it runs on the main thread, whichever thread calls this listener.
		runOnUiThread(new Runnable() {
        	@Override
			public void run() {
				Toast.makeText(WeiboSharePictureActivity.this, R.string.weibosdk_send_sucess, Toast.LENGTH_LONG).show();
			}
        });
		// finish is called directly here, outside the posted Runnable.
		finish();
	}

	@Override
	public void onIOException(IOException e) {
		runOnUiThread(new Runnable() {
        	@Override
			public void run() {
				// Enabled again so the user can retry, because onClick turned Send off before
				// starting the upload.
				mSend.setEnabled(true);
				Toast.makeText(WeiboSharePictureActivity.this, R.string.weibosdk_send_failed, Toast.LENGTH_LONG).show();
			}
        });
	}

	@Override
	public void onError(WeiboException e) {
		// Prints the exception to standard output before the UI update is posted.
		System.out.println(e);
		runOnUiThread(new Runnable() {
        	@Override
			public void run() {
				mSend.setEnabled(true);
				Toast.makeText(WeiboSharePictureActivity.this, R.string.weibosdk_send_failed, Toast.LENGTH_LONG).show();
			}
        });
	}
}
