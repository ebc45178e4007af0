package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Strings;
import com.drabenix.util.xml.DataTypes;

/**
 * A value of a built-in data type. It holds the type id it was made for, the lexical text that
 * was attached, verbatim, and an optional user-defined type.
 * <p>
 * The value is itself a CharArrayReference over that text, so it can go wherever text goes.
 * Attaching never rejects text: the text is stored and only parsed when the value is needed,
 * by compare, coerceFrom, inCanonicalForm, equals or hashCode. This class gives the string
 * behaviour; the subclasses parse their own value spaces.
 * <p>
 * Two typed values are equal when they compare as 0. A typed value equals any other
 * CharSequence with the same chars.
 */
public abstract class TypedValue implements CharArrayReference, Cloneable {

	/** The family of string-like values, named by the id of xs:string. */
	static final int STRING_FAMILY = 48;

	private static final char[] NO_CHARS = new char[0];

	private static final int NOT_PARSED = 0;
	private static final int VALID = 1;
	private static final int INVALID = -1;

	private final int m_typeId;
	/** The attached text; a fresh array for every attach, so copies may share it. */
	private char[] m_chars = NO_CHARS;
	private int m_length;
	private int m_parseState = NOT_PARSED;

	/**
	 * Creates an empty value.
	 *
	 * @param typeId	the type id, an index into DataTypes.NAMES
	 */
	protected TypedValue(int typeId) {
		m_typeId = typeId;
	}

	/**
	 * Returns the id of the type the value was created for.
	 *
	 * @return	the type id
	 */
	public int getTypeId() {
		return m_typeId;
	}

	/**
	 * Tells whether no text, or an empty text, is attached.
	 *
	 * @return	true for an empty value
	 */
	public boolean isEmpty() {
		return m_length == 0;
	}

	/**
	 * Clears the text and the value.
	 */
	public void makeEmpty() {
		setText(NO_CHARS, 0);
	}

	/**
	 * Sets the value from its lexical form. The chars are copied, so the argument may be
	 * released right after; malformed text is stored as it is. Null gives an empty value.
	 *
	 * @param lexical	the lexical form, which may be another typed value
	 */
	public void attach(CharArrayReference lexical) {
		if (lexical == null || lexical.length() == 0) {
			setText(NO_CHARS, 0);
			return;
		}
		int length = lexical.length();
		char[] chars = new char[length];
		char[] source = lexical.getArray();
		if (source != null) {
			System.arraycopy(source, lexical.getOffset(), chars, 0, length);
		}
		else {
			for (int i = 0; i < length; i++) {
				chars[i] = lexical.charAt(i);
			}
		}
		setText(chars, length);
	}

	/**
	 * Sets the value from its lexical form given as a String; see
	 * {@link #attach(CharArrayReference)}.
	 *
	 * @param lexical	the lexical form, or null
	 */
	public void attach(String lexical) {
		if (lexical == null) {
			setText(NO_CHARS, 0);
		}
		else {
			setText(lexical.toCharArray(), lexical.length());
		}
	}

	/**
	 * Returns a new value of the same class, type id, text and state.
	 *
	 * @param deep	true to give the copy its own chars
	 * @return		the copy
	 */
	public TypedValue copyValue(boolean deep) {
		try {
			TypedValue copy = (TypedValue) clone();
			if (deep && m_length > 0) {
				copy.m_chars = m_chars.clone();
			}
			return copy;
		}
		catch (CloneNotSupportedException e) {
			throw new AssertionError("TypedValue::copyValue(): " + e);
		}
	}

	/**
	 * Compares this value with another in the value space.
	 *
	 * @param other	the value to compare with
	 * @return		negative, zero or positive as this value is less than, equal to or greater
	 * 				than other
	 * @throws TLException	when the values are not comparable: different primitive types,
	 * 						text that does not parse, or an indeterminate order
	 */
	public int compare(TypedValue other) throws TLException {
		assert other != null : "TypedValue::compare(): other is null.";
		if (other.isListType()) {
			return -other.compare(this);
		}
		if (getFamily() != other.getFamily()) {
			throw new TLException("incomparable-values", "The " + getTypeName() + " value [" + this
					+ "] cannot be compared with the " + other.getTypeName() + " value [" + other + "].");
		}
		requireValid();
		other.requireValid();
		return Integer.signum(compareValue(other));
	}

	/**
	 * Casts a value into this value's type.
	 *
	 * @param source	the value to cast
	 * @throws TLException	when the source is invalid or has no value in this type
	 */
	public void coerceFrom(TypedValue source) throws TLException {
		assert source != null : "TypedValue::coerceFrom(): source is null.";
		source.requireValid();
		attach(source.canonical());
		requireValid();
	}

	/**
	 * Takes the user-defined type the value belongs to. Nothing reads the annotation back, so it
	 * is not kept.
	 *
	 * @param type	the type
	 */
	public void annotate(Type type) {
	}

	/**
	 * Tells whether the value is a list of atomic values.
	 *
	 * @return	false; lists say true
	 */
	public boolean isListType() {
		return false;
	}

	/**
	 * Attaches the canonical lexical form of this value to target.
	 *
	 * @param target	the value that receives the text
	 * @throws TLException	if this value's text does not parse
	 */
	public void inCanonicalForm(TypedValue target) throws TLException {
		assert target != null : "TypedValue::inCanonicalForm(): target is null.";
		requireValid();
		target.attach(canonical());
	}

	// CharArrayReference implementation, over the attached text

	/**
	 * @see com.drabenix.util.CharArrayReference#getArray()
	 */
	public char[] getArray() {
		return m_chars;
	}

	/**
	 * @see com.drabenix.util.CharArrayReference#getOffset()
	 */
	public int getOffset() {
		return 0;
	}

	/**
	 * @see com.drabenix.util.CharArrayReference#getLength()
	 */
	public int getLength() {
		return m_length;
	}

	/**
	 * @see java.lang.CharSequence#length()
	 */
	public int length() {
		return m_length;
	}

	/**
	 * @see java.lang.CharSequence#charAt(int)
	 */
	public char charAt(int index) {
		if (index < 0 || index >= m_length) {
			throw new IndexOutOfBoundsException("TypedValue::charAt(): " + index);
		}
		return m_chars[index];
	}

	/**
	 * Returns a copy of the chars <code>[start, end)</code> of the text.
	 */
	public CharArrayReference subSequence(int start, int end) {
		return getSubSequence(start, end);
	}

	/**
	 * Returns a copy of the chars <code>[start, end)</code> of the text.
	 */
	public CharArrayReference getSubSequence(int start, int end) {
		if (start < 0 || end > m_length || start > end) {
			throw new IndexOutOfBoundsException("TypedValue::getSubSequence(): [" + start + ", " + end + ")");
		}
		return new CharString(m_chars, start, end - start);
	}

	/**
	 * Returns {@link #copyValue(boolean)}.
	 */
	public CharArrayReference copy(boolean deep) {
		return copyValue(deep);
	}

	/**
	 * Does nothing: a typed value may still be referenced by an annotation after its maker
	 * releases it.
	 */
	public void release() {
	}

	/**
	 * @see com.drabenix.util.CharArrayReference#indexOf(char)
	 */
	public int indexOf(char c) {
		return indexOf(c, 0);
	}

	/**
	 * @see com.drabenix.util.CharArrayReference#indexOf(char, int)
	 */
	public int indexOf(char c, int from) {
		return Strings.indexOf(m_chars, 0, m_length, c, from);
	}

	/**
	 * Orders the texts char by char, like String.compareTo.
	 */
	public int compareTo(CharArrayReference other) {
		return Strings.compare(m_chars, 0, m_length, other);
	}

	/**
	 * A typed value equals another typed value that compares as 0, and any other
	 * CharSequence with the same chars.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof TypedValue) {
			try {
				return compare((TypedValue) o) == 0;
			}
			catch (TLException e) {
				return false;
			}
		}
		return Strings.contentEquals(m_chars, 0, m_length, o);
	}

	/**
	 * Hashes the value, so that values that compare as 0 hash alike; text that does not parse
	 * hashes like a String. String-like values therefore hash like their text.
	 */
	@Override
	public int hashCode() {
		if (isValid()) {
			return valueHash();
		}
		return Strings.hash(m_chars, 0, m_length);
	}

	/**
	 * Returns the attached text.
	 */
	@Override
	public String toString() {
		return new String(m_chars, 0, m_length);
	}

	// Hooks for the subclasses

	/**
	 * Returns the family of primitive types whose values compare with this one. String-like
	 * values form one family.
	 *
	 * @return	the family id
	 */
	int getFamily() {
		return STRING_FAMILY;
	}

	/**
	 * Parses the attached text into the subclass's value.
	 *
	 * @param lexical	the attached text
	 * @return			false if the text is not a lexical form of the type
	 */
	boolean parse(String lexical) {
		return true;
	}

	/**
	 * Compares two parsed values of the same family.
	 *
	 * @param other	the other value, parsed
	 * @return		its sign is the result
	 * @throws TLException	when the order is indeterminate
	 */
	int compareValue(TypedValue other) throws TLException {
		return compareTo(other);
	}

	/**
	 * Returns the canonical lexical form of the parsed value.
	 *
	 * @return	the canonical form
	 */
	String canonical() {
		return toString();
	}

	/**
	 * Hashes the parsed value; values that compare as 0 must hash alike.
	 *
	 * @return	the hash
	 */
	int valueHash() {
		return canonical().hashCode();
	}

	/**
	 * Called after the text changed, for subclass state that goes with the text.
	 */
	void textChanged() {
	}

	/**
	 * Parses the text once after each change.
	 *
	 * @return	true if the text is a lexical form of the type
	 */
	final boolean isValid() {
		if (m_parseState == NOT_PARSED) {
			m_parseState = parse(toString()) ? VALID : INVALID;
		}
		return m_parseState == VALID;
	}

	/**
	 * Throws unless the text is a lexical form of the type.
	 */
	final void requireValid() throws TLException {
		if (!isValid()) {
			throw new TLException("invalid-value", "[" + this + "] is not a valid " + getTypeName() + " value.");
		}
	}

	/**
	 * Returns the name of the type id, for messages.
	 */
	final String getTypeName() {
		int id = getTypeId();
		return (id >= 0 && id < DataTypes.NAMES.length && DataTypes.NAMES[id] != null)
				? DataTypes.NAMES[id].toString() : String.valueOf(id);
	}

	/**
	 * Returns the text with leading and trailing XML whitespace removed.
	 */
	static String trim(String s) {
		int start = 0;
		int end = s.length();
		while (start < end && isWhitespace(s.charAt(start))) {
			start++;
		}
		while (end > start && isWhitespace(s.charAt(end - 1))) {
			end--;
		}
		return s.substring(start, end);
	}

	/**
	 * Tells whether c is XML whitespace: space, tab, CR or LF.
	 */
	static boolean isWhitespace(char c) {
		return c == ' ' || c == '\t' || c == '\n' || c == '\r';
	}

	private void setText(char[] chars, int length) {
		m_chars = chars;
		m_length = length;
		m_parseState = NOT_PARSED;
		textChanged();
	}
}
