package com.drabenix.xml.types;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.drabenix.error.TLException;
import com.drabenix.validation.exception.UndeterminantComparisonException;

/**
 * A value of xs:duration or xs:yearMonthDuration, and the base of xs:dayTimeDuration. The value
 * is a number of months and a number of seconds, both with the duration's sign. Durations whose
 * months and seconds both differ are ordered by adding them to four reference dates; when the
 * results disagree, as for P1M against P30D, the order is indeterminate.
 */
class XSDuration extends TypedValue {

	/** The family of duration values, named by the id of xs:duration. */
	static final int DURATION_FAMILY = 19;

	private static final Pattern LEXICAL = Pattern.compile(
			"(-)?P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?(T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d*)?|\\.\\d+)S)?)?");

	/** The reference dates of the duration order. */
	private static final LocalDateTime[] REFERENCES = {
			LocalDateTime.of(1696, 9, 1, 0, 0),
			LocalDateTime.of(1697, 2, 1, 0, 0),
			LocalDateTime.of(1903, 3, 1, 0, 0),
			LocalDateTime.of(1903, 7, 1, 0, 0) };

	private static final BigDecimal DAY = BigDecimal.valueOf(86400);
	private static final BigDecimal HOUR = BigDecimal.valueOf(3600);
	private static final BigDecimal MINUTE = BigDecimal.valueOf(60);

	private long m_months;
	private BigDecimal m_seconds = BigDecimal.ZERO;

	/**
	 * Creates an empty value.
	 *
	 * @param typeId	19 for duration, 16 for dayTimeDuration or 55 for yearMonthDuration
	 */
	XSDuration(int typeId) {
		super(typeId);
	}

	/**
	 * Casts another duration, keeping only the part this type has; other values are read from
	 * their canonical text.
	 */
	@Override
	public void coerceFrom(TypedValue source) throws TLException {
		assert source != null : "XSDuration::coerceFrom(): source is null.";
		source.requireValid();
		if (source instanceof XSDuration) {
			XSDuration that = (XSDuration) source;
			attach(format(hasMonths() ? that.m_months : 0, hasSeconds() ? that.m_seconds : BigDecimal.ZERO));
		}
		else {
			super.coerceFrom(source);
		}
	}

	@Override
	int getFamily() {
		return DURATION_FAMILY;
	}

	@Override
	boolean parse(String lexical) {
		String s = trim(lexical);
		Matcher m = LEXICAL.matcher(s);
		if (!m.matches() || s.endsWith("P") || s.endsWith("T")) {
			return false;
		}
		boolean hasYearMonth = m.group(2) != null || m.group(3) != null;
		boolean hasDayTime = m.group(4) != null || m.group(5) != null;
		if ((hasYearMonth && !hasMonths()) || (hasDayTime && !hasSeconds())) {
			return false;
		}
		try {
			long months = Math.addExact(Math.multiplyExact(number(m.group(2)), 12L), number(m.group(3)));
			BigDecimal seconds = BigDecimal.valueOf(number(m.group(4))).multiply(DAY)
					.add(BigDecimal.valueOf(number(m.group(6))).multiply(HOUR))
					.add(BigDecimal.valueOf(number(m.group(7))).multiply(MINUTE))
					.add((m.group(8) == null) ? BigDecimal.ZERO : new BigDecimal(m.group(8)));
			boolean negative = m.group(1) != null;
			m_months = negative ? -months : months;
			m_seconds = negative ? seconds.negate() : seconds;
		}
		catch (ArithmeticException | NumberFormatException e) {
			return false;
		}
		return true;
	}

	@Override
	int compareValue(TypedValue other) throws TLException {
		XSDuration that = (XSDuration) other;
		if (m_months == that.m_months) {
			return m_seconds.compareTo(that.m_seconds);
		}
		int result = 0;
		for (int i = 0; i < REFERENCES.length; i++) {
			int r = Integer.signum(end(REFERENCES[i]).compareTo(that.end(REFERENCES[i])));
			if (i > 0 && r != result) {
				throw new UndeterminantComparisonException(this, other);
			}
			result = r;
		}
		return result;
	}

	@Override
	String canonical() {
		return format(m_months, m_seconds);
	}

	@Override
	int valueHash() {
		return 31 * Long.hashCode(m_months) + m_seconds.stripTrailingZeros().hashCode();
	}

	/**
	 * Sets the value to a number of seconds and writes its canonical text.
	 *
	 * @param seconds	the seconds, signed
	 */
	final void attachSeconds(BigDecimal seconds) {
		attach(format(0, seconds));
	}

	/**
	 * The seconds since the epoch of the reference date plus this duration.
	 */
	private BigDecimal end(LocalDateTime reference) {
		return BigDecimal.valueOf(reference.plusMonths(m_months).toEpochSecond(ZoneOffset.UTC)).add(m_seconds);
	}

	/**
	 * Tells whether the type has years and months.
	 */
	private boolean hasMonths() {
		return getTypeId() != 16;
	}

	/**
	 * Tells whether the type has days and times.
	 */
	private boolean hasSeconds() {
		return getTypeId() != 55;
	}

	/**
	 * The canonical form: the sign, then only the non-zero parts, as "-P1Y2M", "PT5H30M" or
	 * "P1DT0.5S"; zero is "P0M" for yearMonthDuration and "PT0S" otherwise.
	 */
	private String format(long months, BigDecimal seconds) {
		boolean negative = months < 0 || seconds.signum() < 0;
		long m = Math.abs(months);
		BigDecimal s = seconds.abs();
		StringBuilder b = new StringBuilder(negative ? "-P" : "P");
		if (m / 12 != 0) {
			b.append(m / 12).append('Y');
		}
		if (m % 12 != 0) {
			b.append(m % 12).append('M');
		}
		BigDecimal[] days = s.divideAndRemainder(DAY);
		if (days[0].signum() != 0) {
			b.append(days[0].toBigInteger()).append('D');
		}
		BigDecimal[] hours = days[1].divideAndRemainder(HOUR);
		BigDecimal[] minutes = hours[1].divideAndRemainder(MINUTE);
		if (hours[0].signum() != 0 || minutes[0].signum() != 0 || minutes[1].signum() != 0) {
			b.append('T');
			if (hours[0].signum() != 0) {
				b.append(hours[0].toBigInteger()).append('H');
			}
			if (minutes[0].signum() != 0) {
				b.append(minutes[0].toBigInteger()).append('M');
			}
			if (minutes[1].signum() != 0) {
				b.append(minutes[1].stripTrailingZeros().toPlainString()).append('S');
			}
		}
		if (b.length() == (negative ? 2 : 1)) {
			return (getTypeId() == 55) ? "P0M" : "PT0S";
		}
		return b.toString();
	}

	private static long number(String digits) {
		return (digits == null) ? 0 : Long.parseLong(digits);
	}
}
