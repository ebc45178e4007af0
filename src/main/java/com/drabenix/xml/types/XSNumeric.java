package com.drabenix.xml.types;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.regex.Pattern;

import com.drabenix.error.TLException;

/**
 * A value of xs:decimal or of one of the integer types derived from it. All of them compare
 * numerically with each other.
 */
public class XSNumeric extends TypedValue {

	/** The family of decimal values, named by the id of xs:decimal. */
	static final int DECIMAL_FAMILY = 17;

	private static final Pattern DECIMAL = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
	private static final Pattern INTEGER = Pattern.compile("[+-]?\\d+");

	private BigDecimal m_value;

	/**
	 * Creates an empty value.
	 *
	 * @param typeId	xs:decimal's id or that of an integer type
	 */
	XSNumeric(int typeId) {
		super(typeId);
	}

	/**
	 * Returns the number of significant digits before the decimal point, without sign and
	 * leading zeros: 3 for 123.45 and 0 for 0.5.
	 *
	 * @return	the integer digit count, or 0 if the text does not parse
	 */
	public int getIntegerLength() {
		if (!isValid()) {
			return 0;
		}
		String plain = digits();
		int point = plain.indexOf('.');
		String integer = (point < 0) ? plain : plain.substring(0, point);
		return integer.equals("0") ? 0 : integer.length();
	}

	/**
	 * Returns the number of digits after the decimal point, without trailing zeros: 2 for
	 * 123.45 and 0 for 1.0.
	 *
	 * @return	the fraction digit count, or 0 if the text does not parse
	 */
	public int getFractionalLength() {
		if (!isValid()) {
			return 0;
		}
		String plain = digits();
		int point = plain.indexOf('.');
		return (point < 0) ? 0 : plain.length() - point - 1;
	}

	/**
	 * Casts numbers (truncating toward zero for integer types) and booleans (1 or 0); other
	 * values are read from their canonical text. A value outside the range of an integer type
	 * is refused.
	 */
	@Override
	public void coerceFrom(TypedValue source) throws TLException {
		assert source != null : "XSNumeric::coerceFrom(): source is null.";
		source.requireValid();
		BigDecimal value;
		if (source instanceof XSNumeric) {
			value = ((XSNumeric) source).m_value;
		}
		else if (source instanceof FloatingPointValue) {
			value = ((FloatingPointValue) source).toBigDecimal();
			if (value == null) {
				throw new TLException("invalid-cast", "[" + source + "] cannot be cast to " + getTypeName() + ".");
			}
		}
		else if (source instanceof XSBoolean) {
			value = ((XSBoolean) source).getBooleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		else {
			super.coerceFrom(source);
			value = m_value;
		}
		if (isInteger(getTypeId())) {
			value = value.setScale(0, RoundingMode.DOWN);
			if (!inRange(getTypeId(), value.toBigInteger())) {
				throw new TLException("invalid-cast", "[" + source + "] is outside the range of " + getTypeName() + ".");
			}
		}
		attach(format(getTypeId(), value));
	}

	@Override
	int getFamily() {
		return DECIMAL_FAMILY;
	}

	@Override
	boolean parse(String lexical) {
		String s = trim(lexical);
		if (!(isInteger(getTypeId()) ? INTEGER : DECIMAL).matcher(s).matches()) {
			return false;
		}
		m_value = new BigDecimal(s.startsWith("+") ? s.substring(1) : s);
		return true;
	}

	@Override
	int compareValue(TypedValue other) {
		return m_value.compareTo(((XSNumeric) other).m_value);
	}

	@Override
	String canonical() {
		return format(getTypeId(), m_value);
	}

	@Override
	int valueHash() {
		return m_value.stripTrailingZeros().hashCode();
	}

	/**
	 * Returns the parsed value; the text must be valid.
	 */
	final BigDecimal getValue() {
		return m_value;
	}

	/**
	 * The absolute value without trailing zeros, in plain notation.
	 */
	private String digits() {
		return m_value.abs().stripTrailingZeros().toPlainString();
	}

	/**
	 * The canonical form: integers as "1" or "-5", decimals with a digit on each side of the
	 * point, as "1.0" or "0.5".
	 */
	private static String format(int typeId, BigDecimal value) {
		if (isInteger(typeId)) {
			return value.toBigInteger().toString();
		}
		String plain = value.stripTrailingZeros().toPlainString();
		return (plain.indexOf('.') < 0) ? plain + ".0" : plain;
	}

	/**
	 * Tells whether the id is that of an integer type.
	 */
	private static boolean isInteger(int typeId) {
		return typeId != DECIMAL_FAMILY;
	}

	/**
	 * Tells whether an integer lies in the value space of the type.
	 */
	private static boolean inRange(int typeId, BigInteger v) {
		switch (typeId) {
		case 13: // byte
			return between(v, -128L, 127L);
		case 47: // short
			return between(v, -32768L, 32767L);
		case 32: // int
			return between(v, Integer.MIN_VALUE, Integer.MAX_VALUE);
		case 35: // long
			return between(v, Long.MIN_VALUE, Long.MAX_VALUE);
		case 51: // unsignedByte
			return between(v, 0L, 255L);
		case 54: // unsignedShort
			return between(v, 0L, 65535L);
		case 52: // unsignedInt
			return between(v, 0L, 4294967295L);
		case 53: // unsignedLong
			return v.signum() >= 0 && v.bitLength() <= 64;
		case 41: // nonNegativeInteger
			return v.signum() >= 0;
		case 45: // positiveInteger
			return v.signum() > 0;
		case 42: // nonPositiveInteger
			return v.signum() <= 0;
		case 38: // negativeInteger
			return v.signum() < 0;
		default: // integer
			return true;
		}
	}

	private static boolean between(BigInteger v, long min, long max) {
		return v.compareTo(BigInteger.valueOf(min)) >= 0 && v.compareTo(BigInteger.valueOf(max)) <= 0;
	}
}
