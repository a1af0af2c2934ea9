/*
 * Stand-in for the chat app's open SDK (stubs/): the "send a message" request.
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static final class Req {
		/** Send to one chat. */
		public static final int WXSceneSession = 0;
		/** Post to the timeline. */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
