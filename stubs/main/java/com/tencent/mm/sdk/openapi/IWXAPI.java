/*
 * Stand-in for the chat app's open SDK (stubs/): the interface the share screens call.
 * The chat app itself is another program on the device; see WXAPIFactory for how this talks to it.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	/** Registers the app id with the chat app; true when the app is there to receive it. */
	boolean registerApp(String appId);

	/** True when the chat app is installed. */
	boolean isWXAppInstalled();

	/** The API level the installed chat app declares, 0 when it is missing. */
	int getWXAppSupportAPI();

	/** Hands the request to the chat app; true when it was delivered. */
	boolean sendReq(SendMessageToWX.Req req);
}
