package com.drabenix.util;

/**
 * Static helpers on char sequences. It also holds the content equality, hash and order
 * that every CharArrayReference implementation shares.
 */
public final class Strings {

	private Strings() {
	}

	/**
	 * True when <code>s[start, end)</code> holds the same chars as the whole of other. A range
	 * that does not fit in s gives false.
	 *
	 * @param s		the sequence holding the range
	 * @param start	first index of the range
	 * @param end	index after the last of the range
	 * @param other	the sequence compared with the range
	 * @return		whether they have the same chars
	 */
	public static boolean equalsSubsequence(CharSequence s, int start, int end, CharSequence other) {
		assert s != null : "Strings::equalsSubsequence(): s is null.";
		assert other != null : "Strings::equalsSubsequence(): other is null.";
		if (start < 0 || end > s.length() || end - start != other.length()) {
			return false;
		}
		for (int i = start; i < end; i++) {
			if (s.charAt(i) != other.charAt(i - start)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when <code>a[start, end)</code> holds the same chars as the whole of other. A range
	 * that does not fit in a gives false.
	 *
	 * @param a		the array holding the range
	 * @param start	first index of the range
	 * @param end	index after the last of the range
	 * @param other	the chars compared with the range
	 * @return		whether they have the same chars
	 */
	public static boolean equalsSubsequence(char[] a, int start, int end, char[] other) {
		assert a != null : "Strings::equalsSubsequence(): a is null.";
		assert other != null : "Strings::equalsSubsequence(): other is null.";
		if (start < 0 || end > a.length || end - start != other.length) {
			return false;
		}
		for (int i = start; i < end; i++) {
			if (a[i] != other[i - start]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the whole value equals s, ignoring the case of ASCII letters.
	 *
	 * @param value	the value
	 * @param s		the text compared with it
	 * @return		whether they are equal but for ASCII case
	 */
	public static boolean equalsIgnoreCase(CharArrayReference value, String s) {
		assert value != null : "Strings::equalsIgnoreCase(): value is null.";
		assert s != null : "Strings::equalsIgnoreCase(): s is null.";
		int length = value.length();
		if (length != s.length()) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			char a = value.charAt(i);
			char b = s.charAt(i);
			if (a != b && toLowerAscii(a) != toLowerAscii(b)) {
				return false;
			}
		}
		return true;
	}

	private static char toLowerAscii(char c) {
		return (c >= 'A' && c <= 'Z') ? (char) (c + ('a' - 'A')) : c;
	}

	/**
	 * Returns the index of the first occurrence of a String in a sequence, or -1.
	 *
	 * @param s		the sequence searched
	 * @param what	the text looked for
	 * @return		its index, or -1 when absent
	 */
	public static int indexOf(CharSequence s, String what) {
		assert s != null : "Strings::indexOf(): s is null.";
		assert what != null : "Strings::indexOf(): what is null.";
		int last = s.length() - what.length();
		for (int i = 0; i <= last; i++) {
			if (equalsSubsequence(s, i, i + what.length(), what)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the index of the first occurrence of c in a sequence, or -1.
	 *
	 * @param s	the sequence searched
	 * @param c	the char looked for
	 * @return	its index, or -1 when absent
	 */
	public static int indexOf(CharSequence s, char c) {
		return indexOf(s, c, 0);
	}

	/**
	 * Returns the index of the first occurrence of c in a sequence at or after from, or -1.
	 *
	 * @param s		the sequence searched
	 * @param c		the char looked for
	 * @param from	the index where the search starts
	 * @return		its index, or -1 when absent
	 */
	public static int indexOf(CharSequence s, char c, int from) {
		assert s != null : "Strings::indexOf(): s is null.";
		int length = s.length();
		for (int i = Math.max(from, 0); i < length; i++) {
			if (s.charAt(i) == c) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the length of a String, 0 for null.
	 *
	 * @param s	the String, or null
	 * @return	its length
	 */
	public static int lengthOf(String s) {
		return (s == null) ? 0 : s.length();
	}

	/**
	 * Collapses the XML whitespace of a value: tab, CR and LF become spaces, runs of spaces
	 * shrink to one, and leading and trailing spaces go.
	 *
	 * @param value	the value
	 * @return		the value itself when it is already collapsed, else a new reference
	 */
	public static CharArrayReference normalize(CharArrayReference value) {
		assert value != null : "Strings::normalize(): value is null.";
		int length = value.length();
		boolean collapsed = true;
		for (int i = 0; i < length && collapsed; i++) {
			char c = value.charAt(i);
			if (c == ' ') {
				collapsed = i > 0 && i < length - 1 && value.charAt(i - 1) != ' ';
			}
			else if (CharacterClasses.isWhitespace(c)) {
				collapsed = false;
			}
		}
		if (collapsed) {
			return value;
		}
		UnsyncStringBuffer buffer = new UnsyncStringBuffer(length);
		boolean pendingSpace = false;
		for (int i = 0; i < length; i++) {
			char c = value.charAt(i);
			if (CharacterClasses.isWhitespace(c)) {
				pendingSpace = buffer.length() > 0;
			}
			else {
				if (pendingSpace) {
					buffer.append(' ');
					pendingSpace = false;
				}
				buffer.append(c);
			}
		}
		return buffer.copy(true);
	}

	/**
	 * Strips leading and trailing XML whitespace.
	 *
	 * @param value	the value
	 * @return		the value itself when there is nothing to strip, else a reference to the
	 * 				stripped chars
	 */
	public static CharArrayReference trim(CharArrayReference value) {
		assert value != null : "Strings::trim(): value is null.";
		int left = 0;
		int right = value.length();
		while (left < right && CharacterClasses.isWhitespace(value.charAt(left))) {
			left++;
		}
		while (right > left && CharacterClasses.isWhitespace(value.charAt(right - 1))) {
			right--;
		}
		if (left == 0 && right == value.length()) {
			return value;
		}
		return new CharString(value.getArray(), value.getOffset() + left, right - left);
	}

	/**
	 * The String hash formula over <code>a[offset, offset + length)</code>.
	 */
	public static int hash(char[] a, int offset, int length) {
		int h = 0;
		for (int i = offset, end = offset + length; i < end; i++) {
			h = 31 * h + a[i];
		}
		return h;
	}

	/**
	 * True when other is a CharSequence with the same chars as <code>a[offset, offset + length)</code>.
	 */
	public static boolean contentEquals(char[] a, int offset, int length, Object other) {
		if (!(other instanceof CharSequence)) {
			return false;
		}
		CharSequence s = (CharSequence) other;
		if (s.length() != length) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (a[offset + i] != s.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Orders <code>a[offset, offset + length)</code> against other by char, like String.compareTo.
	 */
	public static int compare(char[] a, int offset, int length, CharArrayReference other) {
		int otherLength = other.length();
		int n = Math.min(length, otherLength);
		for (int i = 0; i < n; i++) {
			char c1 = a[offset + i];
			char c2 = other.charAt(i);
			if (c1 != c2) {
				return c1 - c2;
			}
		}
		return length - otherLength;
	}

	/**
	 * The window index of the first c in <code>a[offset + from, offset + length)</code>, or -1.
	 */
	public static int indexOf(char[] a, int offset, int length, char c, int from) {
		for (int i = Math.max(from, 0); i < length; i++) {
			if (a[offset + i] == c) {
				return i;
			}
		}
		return -1;
	}
}
