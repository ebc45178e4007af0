package com.drabenix.xml.types;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

/**
 * A value of xs:boolean: "true" or "1", "false" or "0".
 */
public class XSBoolean extends TypedValue {

	/**
	 * The shared value true, with the text "true". It must never be changed.
	 */
	public static final XSBoolean TRUE = new XSBoolean(new CharString("true"));

	private boolean m_value;

	/**
	 * Creates an empty value.
	 */
	public XSBoolean() {
		super(12);
	}

	/**
	 * Creates a value from its lexical form.
	 *
	 * @param lexical	"true", "false", "1" or "0"
	 */
	public XSBoolean(CharArrayReference lexical) {
		this();
		attach(lexical);
	}

	/**
	 * Returns the value; text that is not a boolean reads as false.
	 *
	 * @return	the value
	 */
	public boolean getBooleanValue() {
		return isValid() && m_value;
	}

	/**
	 * Casts numbers (0 and NaN are false) and reads other values from their canonical text.
	 */
	@Override
	public void coerceFrom(TypedValue source) throws TLException {
		assert source != null : "XSBoolean::coerceFrom(): source is null.";
		source.requireValid();
		if (source instanceof XSNumeric) {
			attach(((XSNumeric) source).getValue().signum() != 0 ? "true" : "false");
		}
		else if (source instanceof FloatingPointValue) {
			double value = ((FloatingPointValue) source).doubleValue();
			attach(value == 0 || Double.isNaN(value) ? "false" : "true");
		}
		else {
			super.coerceFrom(source);
		}
	}

	@Override
	int getFamily() {
		return 12;
	}

	@Override
	boolean parse(String lexical) {
		String s = trim(lexical);
		if (s.equals("true") || s.equals("1")) {
			m_value = true;
		}
		else if (s.equals("false") || s.equals("0")) {
			m_value = false;
		}
		else {
			return false;
		}
		return true;
	}

	@Override
	int compareValue(TypedValue other) {
		return Boolean.compare(m_value, ((XSBoolean) other).m_value);
	}

	@Override
	String canonical() {
		return m_value ? "true" : "false";
	}
}
