package com.drabenix.xml.types;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import com.drabenix.error.TLException;

/**
 * The shared part of xs:double and xs:float values: the lexical form, the order with its NaN
 * rule and the canonical form. A float value is rounded to float precision.
 */
abstract class FloatingPointValue extends TypedValue {

	private static final Pattern LEXICAL = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");

	private double m_value;

	FloatingPointValue(int typeId) {
		super(typeId);
	}

	/**
	 * Rounds a parsed number to the precision of the type.
	 *
	 * @param value	the number as a double
	 * @return		the number at the type's precision
	 */
	abstract double round(double value);

	/**
	 * Returns the shortest decimal digits that give the value back at the type's precision,
	 * as Double.toString or Float.toString writes them.
	 *
	 * @param value	a finite, non-zero value
	 * @return		the digits
	 */
	abstract String shortest(double value);

	/**
	 * Casts numbers and booleans (1 or 0); other values are read from their canonical text.
	 */
	@Override
	public void coerceFrom(TypedValue source) throws TLException {
		assert source != null : "FloatingPointValue::coerceFrom(): source is null.";
		source.requireValid();
		double value;
		if (source instanceof FloatingPointValue) {
			value = ((FloatingPointValue) source).m_value;
		}
		else if (source instanceof XSNumeric) {
			value = ((XSNumeric) source).getValue().doubleValue();
		}
		else if (source instanceof XSBoolean) {
			value = ((XSBoolean) source).getBooleanValue() ? 1 : 0;
		}
		else {
			super.coerceFrom(source);
			return;
		}
		attach(format(round(value)));
	}

	/**
	 * Returns the parsed value; the text must be valid.
	 */
	final double doubleValue() {
		return m_value;
	}

	/**
	 * Returns the value as a BigDecimal, or null for NaN and the infinities; the text must be
	 * valid.
	 */
	final BigDecimal toBigDecimal() {
		return (Double.isNaN(m_value) || Double.isInfinite(m_value)) ? null : new BigDecimal(shortest(m_value));
	}

	@Override
	int getFamily() {
		return getTypeId();
	}

	@Override
	boolean parse(String lexical) {
		String s = trim(lexical);
		if (s.equals("INF")) {
			m_value = Double.POSITIVE_INFINITY;
		}
		else if (s.equals("-INF")) {
			m_value = Double.NEGATIVE_INFINITY;
		}
		else if (s.equals("NaN")) {
			m_value = Double.NaN;
		}
		else if (LEXICAL.matcher(s).matches()) {
			m_value = round(Double.parseDouble(s));
		}
		else {
			return false;
		}
		return true;
	}

	/**
	 * NaN equals only NaN and has no order against numbers; 0 and -0 are equal.
	 */
	@Override
	int compareValue(TypedValue other) throws TLException {
		double a = m_value;
		double b = ((FloatingPointValue) other).m_value;
		if (Double.isNaN(a) || Double.isNaN(b)) {
			if (Double.isNaN(a) && Double.isNaN(b)) {
				return 0;
			}
			throw new TLException("incomparable-values", "NaN has no order against [" + (Double.isNaN(a) ? other : this) + "].");
		}
		return (a < b) ? -1 : ((a > b) ? 1 : 0);
	}

	@Override
	String canonical() {
		return format(m_value);
	}

	@Override
	int valueHash() {
		return Double.hashCode(m_value == 0 ? 0.0 : m_value);
	}

	/**
	 * The canonical form: a mantissa with one digit before the point and at least one after
	 * it, then "E" and the exponent, as "1.0E0" or "-1.25E-3"; also "INF", "-INF" and "NaN".
	 */
	private String format(double value) {
		if (Double.isNaN(value)) {
			return "NaN";
		}
		if (Double.isInfinite(value)) {
			return (value > 0) ? "INF" : "-INF";
		}
		if (value == 0) {
			return (1 / value < 0) ? "-0.0E0" : "0.0E0";
		}
		BigDecimal decimal = new BigDecimal(shortest(Math.abs(value))).stripTrailingZeros();
		String digits = decimal.unscaledValue().toString();
		int exponent = digits.length() - 1 - decimal.scale();
		String fraction = (digits.length() > 1) ? digits.substring(1) : "0";
		return ((value < 0) ? "-" : "") + digits.charAt(0) + "." + fraction + "E" + exponent;
	}
}
