package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;

/**
 * The <code>int</code> simple type.
 *
 */
public class XSDInt extends XSDLong {

	public static final int CLASS = 33;

public XSDInt(final SchemaComponent schemaComponent) {
	super(schemaComponent);
}

protected XSDInt(final SchemaComponent schemaComponent, final XSDInt toCopy) {
	super(schemaComponent, toCopy);
}

public int getClassId() {
	return XSDInt.CLASS;
}

public ValidationFacet copy(final SchemaComponent schemaComponent) {
	return new XSDInt(schemaComponent, this);
}

public int getDataType() {
	return 32;
}

/**
 * This replaces XSDLong's limits, so its TotalDigits is not added here. The bounds become
 * 2147483647 and -2147483648.
 */
protected void setLimits(final ValidationContext context) throws ValidationException {
	final SchemaComponent schemaComponent = getSchemaComponent();
	merge(context, new FractionDigits(schemaComponent, 0), false);
	merge(context, new MaxInclusive(context, schemaComponent, new CharString(String.valueOf(Integer.MAX_VALUE)), null, 32), false);
	merge(context, new MinInclusive(context, schemaComponent, new CharString(String.valueOf(Integer.MIN_VALUE)), null, 32), false);
}

/** Convenience method for parsing Integer's from a CharSequence. */
public static final int parseInt(final CharSequence charSequence) {
	return parseInt(charSequence, 0, charSequence.length());
}

/** 
 * Convenience method for parsing Integer's from a CharSequence.
 * The string is parsed right to left, which allows for 
 * mathematical testing for overflow; on overflow the nearest bound is returned. 
 */
public static final int parseInt(final CharSequence charSequence, final int start, final int length) {
	assert charSequence != null : "XSDInt::parseInt(): charSequence is null.";                 
	long value = 0;
	boolean negative = false;
	// An empty range is rejected before charAt(start) is read.
	if (length == 0)
		throw new NumberFormatException(charSequence.toString());
	int pos = start;
	final int end = start + length;
	if (charSequence.charAt(pos) == '-') {
		negative = true;
		++pos;
	}
	char ch;
	// Digits are read from the right, with i as the place value. For example, "123" gives 3*1 +
	// 2*10 + 1*100 = 123.
	long i = 1;
	for (int j = end - 1; j >= pos; --j) {
		ch = charSequence.charAt(j);
		if (!CharacterClasses.isDigit(ch)) {
			// A non-digit after the optional '-' throws, with only that character as the message.
			throw new NumberFormatException(String.valueOf(ch));
		} else {
			value += (ch - '0') * i;
			if (i <= Integer.MAX_VALUE)
				i *= 10;
			// A sum past the bound returns the nearest bound. For "-2147483648" the sum reaches 2^31
			// and Integer.MIN_VALUE is returned.
			if (value > (negative ? -(long) Integer.MIN_VALUE : Integer.MAX_VALUE)) { 
				return negative ? Integer.MIN_VALUE : Integer.MAX_VALUE; 
			}
		}
	}
	return (int) (negative ? -value : value);
}
                                         

}
