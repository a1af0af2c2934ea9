/*
 * Stand-in for the chat app's open SDK (stubs/): a text message body.
 */
package com.tencent.mm.sdk.openapi;

public final class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
