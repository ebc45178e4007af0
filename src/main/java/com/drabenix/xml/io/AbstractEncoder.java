package com.drabenix.xml.io;

import com.drabenix.util.ByteArrayReference;
import com.drabenix.util.UnsyncByteBuffer;

import java.io.IOException;

/**
 * Common write logic for encoders. The primary buffer is a fixed window, and whatever does not fit
 * goes to the secondary buffer.
 */
abstract class AbstractEncoder {

	/** Attempts to write the encoded string to the primary buffer, with overflow to the secondary. */
	public int write(final ByteArrayReference byteArrayReference, final UnsyncByteBuffer secondary, final byte[] string) throws IOException {
		assert byteArrayReference != null: "AbstractEncoder::write(): byteArrayReference is null.";
		assert secondary != null: "AbstractEncoder::write(): secondary is null.";
		assert string != null: "AbstractEncoder::write(): string is null.";

		int small = 0;

		byte[] array = byteArrayReference.getArray();
		int offset = byteArrayReference.getOffset();
		int length = byteArrayReference.getLength();

		// The primary window is filled exactly to its length. For example, with length 5 and an
		// 8-byte string, 5 bytes are copied and the remaining 3 are appended to secondary.
		if (length < string.length) {
			System.arraycopy(string, 0, array, offset, length);

			// the rest overflows into the secondary buffer
			secondary.append(string, length, string.length - length);

			small = length;
		} else {
			// The string fits, so the secondary buffer is left untouched and any unused room in
			// the window stays as it was.
			System.arraycopy(string, 0, array, offset, string.length);

			small = string.length;
		}

		// Counts only the bytes placed in the primary window, never those appended to secondary.
		return small;
	}

	/** Attempts to write the encoded string to the primary buffer, with overflow to the secondary. */
	public abstract int render(final ByteArrayReference byteArrayReference, final UnsyncByteBuffer secondary, final byte[] string, int offset, int length) throws IOException;

	/** Attempts to write the encoded string to the primary buffer, with overflow to the secondary. */
	public int render(final ByteArrayReference byteArrayReference, final UnsyncByteBuffer secondary, final ByteArrayReference string) throws IOException {
		assert string != null: "AbstractEncoder::render(): string is null.";

		return render(byteArrayReference, secondary, string.getArray(), string.getOffset(), string.getLength());
	}

	/** Attempts to write the encoded string to the primary buffer, with overflow to the secondary. */
	public int render(final ByteArrayReference byteArrayReference, final UnsyncByteBuffer secondary, final byte[] string) throws IOException {
		assert string != null: "AbstractEncoder::render(): string is null.";

		return render(byteArrayReference, secondary, string, 0, string.length);
	}

	/** Attempts to write the encoded character to the primary buffer, with overflow to the secondary. */
	public abstract int render(final ByteArrayReference byteArrayReference, final UnsyncByteBuffer secondary, char ch) throws IOException;

	/** Encodes the specified code point. */
	public abstract byte[] encode(int codePoint, byte[] buffer);

}
