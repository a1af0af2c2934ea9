/*
 * Works on a running state. modulus counts the position within a group: three bytes when encoding,
 * four characters when decoding. bitWorkArea holds the bits not yet written, and output goes to
 * the inherited buffer at pos. A call with a negative inAvail marks the end of input and flushes
 * any partial group.
 */
package com.calmeto.android.plugin.crypto.codec;

/**
 * Base64 编解码（标准字母表，无换行），解码时跳过字母表以外的字符
 */
final class Base64Engine extends BaseNCodec {
	private static final byte[] ENCODE_TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
	/**
	 * The 128 entries cover ASCII; -1 marks bytes outside the alphabet.
	 */
	private static final byte[] DECODE_TABLE = new byte[128];

	static {
		java.util.Arrays.fill(DECODE_TABLE, (byte) -1);
		for (int i = 0; i < ENCODE_TABLE.length; i++) {
			DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
		}
	}

	/** 未输出完的位 */
	private int bitWorkArea;

	Base64Engine() {
		super(0);
	}

	@Override
	void encode(byte[] in, int inPos, int inAvail) {
		if (eof) {
			return;
		}
		if (inAvail < 0) {
			eof = true;
			ensureCapacity(4);
			// One leftover byte gives two characters and two pads; for example, "M" (0x4D) gives
			// indexes 19 and 16, which encode as "TQ==".
			if (modulus == 1) {
				buffer[pos++] = ENCODE_TABLE[(bitWorkArea >> 2) & 0x3f];
				buffer[pos++] = ENCODE_TABLE[(bitWorkArea << 4) & 0x3f];
				buffer[pos++] = pad;
				buffer[pos++] = pad;
			} else if (modulus == 2) {
				buffer[pos++] = ENCODE_TABLE[(bitWorkArea >> 10) & 0x3f];
				buffer[pos++] = ENCODE_TABLE[(bitWorkArea >> 4) & 0x3f];
				buffer[pos++] = ENCODE_TABLE[(bitWorkArea << 2) & 0x3f];
				buffer[pos++] = pad;
			}
			return;
		}
		for (int i = 0; i < inAvail; i++) {
			ensureCapacity(4);
			modulus = (modulus + 1) % 3;
			bitWorkArea = (bitWorkArea << 8) + (in[inPos++] & 0xff);
			// Each full group gives four characters; for example, "Man" is 0x4D616E, which splits
			// into 19, 22, 5 and 46 and encodes as "TWFu".
			if (modulus == 0) {
				buffer[pos++] = ENCODE_TABLE[(bitWorkArea >> 18) & 0x3f];
				buffer[pos++] = ENCODE_TABLE[(bitWorkArea >> 12) & 0x3f];
				buffer[pos++] = ENCODE_TABLE[(bitWorkArea >> 6) & 0x3f];
				buffer[pos++] = ENCODE_TABLE[bitWorkArea & 0x3f];
			}
		}
	}

	@Override
	void decode(byte[] in, int inPos, int inAvail) {
		if (eof) {
			return;
		}
		if (inAvail < 0) {
			eof = true;
		}
		for (int i = 0; i < inAvail; i++) {
			ensureCapacity(3);
			byte b = in[inPos++];
			// A pad ends decoding; because eof is set, any later input, even in later calls, is
			// ignored.
			if (b == pad) {
				eof = true;
				break;
			}
			if (isInAlphabet(b)) {
				modulus = (modulus + 1) % 4;
				bitWorkArea = (bitWorkArea << 6) + DECODE_TABLE[b];
				if (modulus == 0) {
					buffer[pos++] = (byte) (bitWorkArea >> 16);
					buffer[pos++] = (byte) (bitWorkArea >> 8);
					buffer[pos++] = (byte) bitWorkArea;
				}
			}
		}
		// 结尾不足4个字符的部分
		if (eof && modulus != 0) {
			ensureCapacity(3);
			// Two leftover characters carry 12 bits and give one byte ("TQ" gives 0x4D0 >> 4 =
			// 0x4D). Three leftover characters give two bytes. A lone character gives nothing.
			if (modulus == 2) {
				buffer[pos++] = (byte) (bitWorkArea >> 4);
			} else if (modulus == 3) {
				buffer[pos++] = (byte) (bitWorkArea >> 10);
				buffer[pos++] = (byte) (bitWorkArea >> 2);
			}
			modulus = 0;
		}
	}

	@Override
	protected boolean isInAlphabet(byte b) {
		// The b >= 0 check stops bytes above 127 from indexing the table with a negative value, so
		// they count as outside the alphabet.
		return b >= 0 && DECODE_TABLE[b] != -1;
	}
}
