package com.zenlanor.mrd.YojiSyntheTown_HuaWei;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches YojiSyntheTown_HuaWei under Robolectric, the stand-in for
 * Android here, and prints what its screen shows. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		YojiSyntheTown_HuaWei game = Robolectric.buildActivity(YojiSyntheTown_HuaWei.class).setup().get();
		System.out.println("== " + game.getTitle() + " (" + game.getComponentName().getClassName() + ")");
		print(game.getWindow().getDecorView(), "  ");
		System.out.println("chat API: " + YojiSyntheTown_HuaWei.mQQ
				+ ", chat app installed: " + YojiSyntheTown_HuaWei.mQQ.isWXAppInstalled());
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
