/*
 * Lets the user edit a caption and send a picture file through the SDK object held in
 * YojiSyntheTown_HuaWei.mQQ. onCreate reads the picture path and caption from intent extras and
 * shows a half-size preview. A text watcher keeps Send enabled only while the caption is at most
 * 140 characters. On Send, onClick checks the caption, the installed app and the decoded file in
 * turn, then builds an image message with a small thumbnail, picks the scene by API level, sends
 * it and closes the screen. Each failed check shows a toast and leaves the screen open.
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

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;

/**
 * 微信图片分享界面
 * 
 */
public class QQSharePictureActivity extends Activity implements View.OnClickListener {
	
	public static final String QQ_SHARE_PICTURE_EXTRA_PIC_URI = "com.qq.android.pic.uri";//文件路径  
	public static final String QQ_SHARE_PICTURE_EXTRA_CONTENT = "com.qq.android.content";//发送内容
	/**
	 * Caption limit applied on every edit: a 140-character caption keeps Send enabled, and a
	 * 141-character one disables it.
	 */
	public static final int QQ_SHARE_PICTURE_CONTENT_MAX_LENGTH = 140;

	private String mPicPath = "";
	private String mContent = "";

	private Button mSend;
	private EditText mEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qq_share_picture_view);

		Intent in = getIntent();
		mContent = in.getStringExtra(QQ_SHARE_PICTURE_EXTRA_CONTENT);
		mPicPath = in.getStringExtra(QQ_SHARE_PICTURE_EXTRA_PIC_URI);

		Button close = (Button) findViewById(R.id.qq_btnClose);
		close.setOnClickListener(this);

		mSend = (Button) findViewById(R.id.qq_btnSend);
		mSend.setOnClickListener(this);

		mEdit = (EditText) findViewById(R.id.qq_etEdit);
		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The length is taken from the whole editor text, not from the changed range, and
				// the enabled state is written only when it actually changes.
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
		// This runs after the watcher is attached, so the starting caption goes through the same
		// length check.
		mEdit.setText(mContent);

		// show image
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half width and height, which is a quarter of the pixels: an 800x600 file
		// gives a 400x300 preview. A file that cannot be decoded leaves the preview empty.
		options.inSampleSize = 2;
		options.inDither = true;
		Bitmap photo = BitmapFactory.decodeFile(mPicPath, options);
		ImageView image = (ImageView) findViewById(R.id.qq_ivImage);
		image.setImageBitmap(photo);
		Toast.makeText(this, R.string.qq_install_alert, Toast.LENGTH_LONG).show();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qq_btnClose:
			finish();
			break;
		case R.id.qq_btnSend:
			mContent = mEdit.getText().toString();
			if (TextUtils.isEmpty(mContent)) {
				Toast.makeText(this, "请输入内容!", Toast.LENGTH_LONG).show();
			} else {
				if(!isInstallQQ()){
					Toast.makeText(this, "尚未安装微信，发送失败!", Toast.LENGTH_LONG).show();
				} else {
			        // The file is decoded again at full size for sending, separate from the
			        // half-size preview bitmap.
			        Bitmap bmp = BitmapFactory.decodeFile(mPicPath);
			        if (bmp == null) {
			        	Toast.makeText(this, "图片读取失败，发送失败!", Toast.LENGTH_LONG).show();
			        	// Leaves the switch without calling finish, so the user stays on this
			        	// screen.
			        	break;
			        }
			        WXImageObject imgObj = new WXImageObject(bmp);
			        WXMediaMessage msg = new WXMediaMessage();
			        msg.mediaObject = imgObj;
			        msg.description = mContent;
			        
			        // Scaled to a fixed 100x150 whatever the source shape, so a 400x300 picture is
			        // stretched to 100x150.
			        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 150, true);
			        bmp.recycle();
			        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			        
			        SendMessageToWX.Req req = new SendMessageToWX.Req();
			        req.transaction = buildTransaction("img");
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
        // Appends the current millisecond clock to the type, so "img" at 12345 ms gives
        // "img12345"; a null type gives only the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	
	public boolean isSupportQQAPI() {
		// Compares the API level reported by mQQ against a fixed threshold; onClick uses the
		// result to choose the scene.
		return YojiSyntheTown_HuaWei.mQQ.getWXAppSupportAPI() >= 0x21020001;
	}

	public boolean isInstallQQ() {
		return YojiSyntheTown_HuaWei.mQQ.isWXAppInstalled();
	}
}
