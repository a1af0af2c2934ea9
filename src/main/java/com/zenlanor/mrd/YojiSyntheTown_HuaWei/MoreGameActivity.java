/*
 * Shows a web page in an embedded WebView, taking its address from the launching intent's
 * MORE_GAME_URL extra. onCreate sets up the window, loads the address and turns on the title-bar
 * spinner. The WebViewClient callbacks turn the spinner off when the page finishes or when a load
 * or SSL error is reported, and they show a toast on errors.
 */
package com.zenlanor.mrd.YojiSyntheTown_HuaWei;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class MoreGameActivity extends Activity {

	/**
	 * Intent extra key whose string value is the page address that onCreate loads.
	 */
	public static final String MORE_GAME_URL = "com.zenlanor.mrd.YojiSyntheTown.moregame.url";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.more_game_view);
		
		String url = getIntent().getStringExtra(MORE_GAME_URL);
		
		WebView webview = (WebView)findViewById(R.id.moregame_webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.requestFocus();
		webview.setWebViewClient(new WebViewClient(){
			 // Loading the link here and returning true keeps every followed link inside this
			 // WebView instead of handing it to another app.
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                view.loadUrl(url);
	                return true;
	            }

	            @Override
	            public void onPageFinished(WebView view, String url) {
	            	MoreGameActivity.this.setProgressBarIndeterminateVisibility(false);
	            }

	            @Override
	            public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            }
	            
	            @Override
	            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	            	MoreGameActivity.this.setProgressBarIndeterminateVisibility(false);
	            	Toast.makeText(MoreGameActivity.this, R.string.moregame_request_url_failed, Toast.LENGTH_SHORT).show();
	            }

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					MoreGameActivity.this.setProgressBarIndeterminateVisibility(false);
					Toast.makeText(MoreGameActivity.this, R.string.moregame_request_url_failed, Toast.LENGTH_SHORT).show();
				}
		});
		webview.loadUrl(url);
		
		// The spinner is switched on here and stays on until onPageFinished or one of the error
		// callbacks switches it off.
		setProgressBarIndeterminateVisibility(true);
		Toast.makeText(this, R.string.moregame_start_request_url, Toast.LENGTH_SHORT).show();
	}

}
