/*
 * Opens MoreGameActivity with an address extra and checks its WebView and the window's progress
 * spinner, invoking the WebViewClient callbacks directly: opening shows a start toast and a
 * visible spinner, and either a finished page or a load error hides the spinner.
 */
package com.zenlanor.mrd.YojiSyntheTown_HuaWei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreGameActivityTest {

	private static final String URL = "http://localhost/moregames.html";

	private MoreGameActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreGameActivity.class)
				.putExtra(MoreGameActivity.MORE_GAME_URL, URL);
		return Robolectric.buildActivity(MoreGameActivity.class, intent).setup().get();
	}

	/**
	 * Finds the framework's progress_circular view in the window decor; if the window has none,
	 * findViewById returns null and getVisibility throws.
	 */
	private static int spinner(MoreGameActivity screen) {
		int id = screen.getResources().getIdentifier("progress_circular", "id", "android");
		return screen.getWindow().getDecorView().findViewById(id).getVisibility();
	}

	@Test
	public void loadsTheAddressAndClearsTheSpinnerWhenThePageFinishes() {
		MoreGameActivity screen = open();
		WebView web = (WebView) screen.findViewById(R.id.moregame_webview);
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		assertEquals(screen.getString(R.string.moregame_start_request_url), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, spinner(screen));

		shadowOf(web).getWebViewClient().onPageFinished(web, URL);
		assertEquals(View.GONE, spinner(screen));
	}

	@Test
	public void aFailedLoadClearsTheSpinnerAndSaysSo() {
		MoreGameActivity screen = open();
		WebView web = (WebView) screen.findViewById(R.id.moregame_webview);
		// The error code and description are arbitrary; any reported error must hide the spinner
		// and show the failure toast.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", URL);
		assertEquals(View.GONE, spinner(screen));
		assertEquals(screen.getString(R.string.moregame_request_url_failed), ShadowToast.getTextOfLatestToast());
	}
}
