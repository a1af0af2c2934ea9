/*
 * Stand-in for the chat app's open SDK (stubs/): a message with its media object.
 */
package com.tencent.mm.sdk.openapi;

public final class WXMediaMessage {

	/** What a message carries: a text or an image. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String description;
	public byte[] thumbData;
}
