package com.drabenix.util;

/**
 * Lexical checks for xs:decimal values. Not related to java.math.BigDecimal.
 */
public final class BigDecimal
{
	private BigDecimal()
	{
		/* not instantiable */
	}

	/**
	 * Tests the xs:decimal lexical form [+-]?(digits(.digits?)?|.digits) on an already collapsed
	 * value: no exponent, no INF or NaN, and not empty.
	 * @param value the value
	 * @return true when the value is a decimal literal
	 */
	public static boolean isValid(CharArrayReference value)
	{
		assert (value != null) : "BigDecimal::isValid(): value is null.";
		final int length = value.length();
		int i = 0;
		if (i < length && (value.charAt(i) == '+' || value.charAt(i) == '-'))
		{
			i++;
		}
		int digits = 0;
		while (i < length && value.charAt(i) >= '0' && value.charAt(i) <= '9')
		{
			i++;
			digits++;
		}
		if (i < length && value.charAt(i) == '.')
		{
			i++;
			while (i < length && value.charAt(i) >= '0' && value.charAt(i) <= '9')
			{
				i++;
				digits++;
			}
		}
		return (digits > 0 && i == length);
	}
}
