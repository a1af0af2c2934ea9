/*
 * Shared engine for codecs that turn 3-byte groups into 4 output bytes: subclass encode or decode
 * writes into buffer via ensureCapacity and pos. The array methods reset state, pass the input
 * once, call again with inAvail -1 as the end marker, then copy the output out. State lives in
 * instance fields, so one instance must not run two conversions at once.
 */
package com.calmeto.android.plugin.crypto.codec;

public abstract class BaseNCodec
{
	/**
	 * 61 is ASCII '=', the padding byte.
	 */
	protected final byte pad = 61;

	protected int modulus;

	protected byte buffer[];

	/** buffer中已写入数据的末尾位置 */
	protected int pos;

	private int readPos;

	protected int currentLinePos;

	protected boolean eof;

	private final int unencodedBlockSize = 3;

	private final int encodedBlockSize = 4;

	/**
	 * Always 0, so getEncodedLength never adds line separators.
	 */
	protected final int lineLength = 0;

	private final int lineSeparatorLength;

	protected BaseNCodec(int lineSeparatorLength)
	{
		this.lineSeparatorLength = lineSeparatorLength;
	}

	private int readResults(byte[] b, int bLen)
	{
		if (buffer != null)
		{
			// Copies at most bLen bytes and drops buffer once all produced bytes are read; with no
			// buffer it returns -1 after eof, else 0.
			int len = Math.min(pos - readPos, bLen);
			System.arraycopy(buffer, readPos, b, 0, len);
			readPos += len;
			// 数据全部读取后释放buffer
			if (readPos >= pos)
			{
				buffer = null;
			}

			return len;
		}
		return eof ? -1 : 0;
	}

	abstract void encode(byte in[], int inPos, int inAvail);

	/**
	 * 解码
	 * 
	 * @param in[]
	 *            将seed进行进行反编码
	 * @param inPos
	 *            在数组中的位置
	 * @param inAvail
	 *            要编码的数量
	 */
	abstract void decode(byte in[], int inPos, int inAvail); 

	protected abstract boolean isInAlphabet(byte byte1);

	/**
	 * 初始化
	 */
	private void reset()
	{
		buffer = null;
		pos = 0;
		readPos = 0;
		currentLinePos = 0;
		modulus = 0;
		eof = false;
	}

	protected final void ensureCapacity(int minCapacity)
	{
		// The first allocation is 8192 bytes and resets both cursors; later growth doubles the
		// array once per call.
		if (buffer == null || buffer.length < minCapacity + pos)
		{
			if (buffer == null)
			{
				buffer = new byte[8192];
				pos = 0;
				readPos = 0;
			} else
			{
				byte b[] = new byte[buffer.length * 2];
				System.arraycopy(buffer, 0, b, 0, buffer.length);
				buffer = b;
			}
		}
	}

	public final byte[] encode(byte pArray[])
	{
		reset();
		if (pArray != null && pArray.length != 0)
		{
			encode(pArray, 0, pArray.length);
			encode(pArray, 0, -1);
			byte buf[] = new byte[pos];
			readResults(buf, buf.length);
			return buf;
		} else
		{
			return pArray;
		}
	}

	public final byte[] decode(byte pArray[])
	{
		reset();
		if (pArray != null && pArray.length != 0)
		{
			decode(pArray, 0, pArray.length);
			decode(pArray, 0, -1);
			byte buf[] = new byte[pos - readPos];
			readResults(buf, buf.length);
			return buf;
		} else
		{
			return pArray;
		}
	}

	protected final boolean containsAlphabetOrPad(byte arrayOctet[])
	{
		if (arrayOctet != null)
		{
			for (byte octet : arrayOctet)
			{
				if (pad == octet || isInAlphabet(octet))
					return true;
			}

		}
		return false;
	}

	public final long getEncodedLength(byte pArray[])
	{
		// Rounds up to whole 3-byte groups times 4: 5 bytes gives (5+2)/3 = 2 groups, so 8.
		long len = ((pArray.length + unencodedBlockSize - 1) / unencodedBlockSize) * (long) encodedBlockSize;
		if (lineLength > 0)
			len += (len + lineLength - 1) / lineLength * lineSeparatorLength;
		return len;
	}
}
