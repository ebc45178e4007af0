package com.drabenix.xml.types;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.GregorianCalendar;

import com.drabenix.error.TLException;
import com.drabenix.validation.exception.UndeterminantComparisonException;

/**
 * A value of xs:date, and the base of the other calendar values. All of them share one model:
 * year, month, day, hour, minute, second with fraction, and an optional timezone offset; each
 * class uses some of the fields, in its own lexical form:
 * <code>YYYY-MM-DD</code>, <code>YYYY-MM-DDThh:mm:ss[.fff]</code>, <code>hh:mm:ss[.fff]</code>,
 * <code>---DD</code>, <code>--MM</code>, <code>--MM-DD</code>, <code>YYYY</code> and
 * <code>YYYY-MM</code>, each followed by an optional <code>Z</code> or <code>±hh:mm</code>.
 * <p>
 * Values of one class are ordered on the time line. When only one side has a timezone, it is
 * compared at +14:00 and at -14:00, and the order is indeterminate if the two disagree.
 */
public class XSDate extends TypedValue {

	/** The value has a year. */
	static final int YEAR = 1;
	/** The value has a month. */
	static final int MONTH = 2;
	/** The value has a day. */
	static final int DAY = 4;
	/** The value has a time of day. */
	static final int TIME = 8;

	private static final int SECONDS_PER_DAY = 86400;
	/** The widest timezone offset, in minutes. */
	private static final int MAX_ZONE = 14 * 60;

	/** The fields this class uses. */
	private final int m_fields;

	private long m_year;
	private int m_month;
	private int m_day;
	private int m_hour;
	private int m_minute;
	private BigDecimal m_second;
	private boolean m_hasZone;
	/** The timezone offset in minutes, when m_hasZone. */
	private int m_zone;

	/**
	 * Creates an empty date.
	 */
	XSDate() {
		this(14, YEAR | MONTH | DAY);
	}

	/**
	 * Creates an empty calendar value.
	 *
	 * @param typeId	the type id
	 * @param fields	the fields the type uses, a combination of YEAR, MONTH, DAY and TIME
	 */
	XSDate(int typeId, int fields) {
		super(typeId);
		m_fields = fields;
	}

	/**
	 * Sets the value from the fields of a calendar, with its zone and daylight saving offset
	 * as the timezone, and writes the lexical form of this value's type.
	 *
	 * @param c	the calendar
	 */
	public void attach(Calendar c) {
		assert c != null : "XSDate::attach(): c is null.";
		long year = c.get(Calendar.YEAR);
		if (c.get(Calendar.ERA) == GregorianCalendar.BC) {
			year = -year;
		}
		BigDecimal second = BigDecimal.valueOf(c.get(Calendar.SECOND) * 1000L + c.get(Calendar.MILLISECOND), 3);
		int zone = (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 60000;
		attach(format(year, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), second, true, zone));
	}

	/**
	 * Casts another calendar value by taking the fields this type uses, with its timezone; a
	 * missing time of day is midnight, while a missing year, month or day cannot be cast.
	 * Other values are read from their canonical text.
	 */
	@Override
	public void coerceFrom(TypedValue source) throws TLException {
		assert source != null : "XSDate::coerceFrom(): source is null.";
		if (!(source instanceof XSDate)) {
			super.coerceFrom(source);
			return;
		}
		XSDate that = (XSDate) source;
		that.requireValid();
		if ((m_fields & ~that.m_fields & (YEAR | MONTH | DAY)) != 0) {
			throw new TLException("invalid-cast", "[" + source + "] cannot be cast to " + getTypeName() + ".");
		}
		attach(format(that.m_year, that.m_month, that.m_day, that.m_hour, that.m_minute, that.m_second,
				that.m_hasZone, that.m_zone));
	}

	@Override
	int getFamily() {
		return getTypeId();
	}

	@Override
	boolean parse(String lexical) {
		String s = trim(lexical);
		int[] pos = { 0 };
		m_year = 1972;
		m_month = 12;
		m_day = 31;
		m_hour = 0;
		m_minute = 0;
		m_second = BigDecimal.ZERO;
		if ((m_fields & YEAR) != 0) {
			boolean negative = s.startsWith("-");
			if (negative) {
				pos[0]++;
			}
			int start = pos[0];
			while (pos[0] < s.length() && isDigit(s.charAt(pos[0]))) {
				pos[0]++;
			}
			int digits = pos[0] - start;
			if (digits < 4 || digits > 9 || (digits > 4 && s.charAt(start) == '0')) {
				return false;
			}
			m_year = Long.parseLong(s.substring(start, pos[0]));
			if (m_year == 0) {
				return false;
			}
			if (negative) {
				m_year = -m_year;
			}
		}
		else if ((m_fields & TIME) == 0 && !expect(s, pos, (m_fields == DAY) ? "---" : "--")) {
			return false;
		}
		if ((m_fields & MONTH) != 0) {
			if (((m_fields & YEAR) != 0 && !expect(s, pos, "-")) || (m_month = twoDigits(s, pos)) < 1 || m_month > 12) {
				return false;
			}
			if (m_fields == MONTH && s.startsWith("--", pos[0])) {
				// the older form --MM--
				pos[0] += 2;
			}
		}
		if ((m_fields & DAY) != 0) {
			if (((m_fields & MONTH) != 0 && !expect(s, pos, "-")) || (m_day = twoDigits(s, pos)) < 1
					|| m_day > daysInMonth(m_year, m_month)) {
				return false;
			}
		}
		if ((m_fields & TIME) != 0) {
			if (((m_fields & DAY) != 0 && !expect(s, pos, "T"))
					|| (m_hour = twoDigits(s, pos)) < 0 || m_hour > 24 || !expect(s, pos, ":")
					|| (m_minute = twoDigits(s, pos)) < 0 || m_minute > 59 || !expect(s, pos, ":")) {
				return false;
			}
			int start = pos[0];
			int whole = twoDigits(s, pos);
			if (whole < 0 || whole > 59) {
				return false;
			}
			if (expect(s, pos, ".")) {
				int fraction = pos[0];
				while (pos[0] < s.length() && isDigit(s.charAt(pos[0]))) {
					pos[0]++;
				}
				if (pos[0] == fraction) {
					return false;
				}
			}
			m_second = new BigDecimal(s.substring(start, pos[0]));
			if (m_hour == 24 && (m_minute != 0 || m_second.signum() != 0)) {
				return false;
			}
		}
		return parseZone(s, pos);
	}

	/**
	 * Values with timezones compare on the UTC time line, values without one on their local
	 * time line, and a mixed pair at both extreme offsets.
	 */
	@Override
	int compareValue(TypedValue other) throws TLException {
		XSDate that = (XSDate) other;
		if (m_hasZone == that.m_hasZone) {
			return timeline().compareTo(that.timeline());
		}
		XSDate local = m_hasZone ? that : this;
		XSDate zoned = m_hasZone ? this : that;
		BigDecimal shift = BigDecimal.valueOf(MAX_ZONE * 60L);
		BigDecimal localTime = local.timeline();
		int earliest = localTime.subtract(shift).compareTo(zoned.timeline());
		int latest = localTime.add(shift).compareTo(zoned.timeline());
		if (Integer.signum(earliest) != Integer.signum(latest)) {
			throw new UndeterminantComparisonException(this, other);
		}
		return (local == this) ? earliest : -earliest;
	}

	/**
	 * The canonical form: dateTime and time values with a timezone are given in UTC with
	 * <code>Z</code>, and 24:00:00 becomes 00:00:00 of the next day. Other values keep their
	 * fields, with <code>Z</code> for a zero offset.
	 */
	@Override
	String canonical() {
		if ((m_fields & TIME) != 0 && (m_hasZone || m_hour == 24)) {
			BigDecimal seconds = timeline();
			BigDecimal[] split = seconds.divideAndRemainder(BigDecimal.valueOf(SECONDS_PER_DAY));
			long day = split[0].longValueExact();
			BigDecimal time = split[1];
			if (time.signum() < 0) {
				day--;
				time = time.add(BigDecimal.valueOf(SECONDS_PER_DAY));
			}
			LocalDate date = LocalDate.ofEpochDay(day);
			long year = date.getYear();
			if (year <= 0) {
				year--;
			}
			int t = time.intValue();
			BigDecimal second = time.subtract(BigDecimal.valueOf(t - t % 60));
			return format(year, date.getMonthValue(), date.getDayOfMonth(), t / 3600, t / 60 % 60, second,
					m_hasZone, 0);
		}
		return format(m_year, m_month, m_day, m_hour, m_minute, m_second, m_hasZone, m_zone);
	}

	@Override
	int valueHash() {
		return timeline().stripTrailingZeros().hashCode() + (m_hasZone ? 1 : 0);
	}

	/**
	 * Returns the seconds of this value on the time line: in UTC when it has a timezone, else
	 * on its local time line. Missing fields take the values 1972, December and 31.
	 */
	private BigDecimal timeline() {
		// the proleptic ISO calendar has a year 0, which is 1 BCE, written -0001 here
		long year = (m_year < 0) ? m_year + 1 : m_year;
		long day = LocalDate.of((int) year, m_month, Math.min(m_day, daysInMonth(m_year, m_month))).toEpochDay();
		long seconds = day * SECONDS_PER_DAY + m_hour * 3600L + m_minute * 60L - (m_hasZone ? m_zone * 60L : 0);
		return BigDecimal.valueOf(seconds).add(m_second);
	}

	/**
	 * Writes the fields this class uses in its lexical form.
	 */
	private String format(long year, int month, int day, int hour, int minute, BigDecimal second,
			boolean hasZone, int zone) {
		StringBuilder b = new StringBuilder(32);
		if ((m_fields & YEAR) != 0) {
			if (year < 0) {
				b.append('-');
			}
			String digits = Long.toString(Math.abs(year));
			for (int i = digits.length(); i < 4; i++) {
				b.append('0');
			}
			b.append(digits);
		}
		else if ((m_fields & TIME) == 0) {
			b.append((m_fields == DAY) ? "---" : "--");
		}
		if ((m_fields & MONTH) != 0) {
			if ((m_fields & YEAR) != 0) {
				b.append('-');
			}
			pad(b, month);
		}
		if ((m_fields & DAY) != 0) {
			if ((m_fields & MONTH) != 0) {
				b.append('-');
			}
			pad(b, day);
		}
		if ((m_fields & TIME) != 0) {
			if ((m_fields & DAY) != 0) {
				b.append('T');
			}
			pad(b, hour);
			b.append(':');
			pad(b, minute);
			b.append(':');
			pad(b, second.intValue());
			BigDecimal fraction = second.subtract(BigDecimal.valueOf(second.intValue()));
			if (fraction.signum() != 0) {
				String f = fraction.stripTrailingZeros().toPlainString();
				b.append(f, f.indexOf('.'), f.length());
			}
		}
		if (hasZone) {
			if (zone == 0) {
				b.append('Z');
			}
			else {
				b.append((zone < 0) ? '-' : '+');
				pad(b, Math.abs(zone) / 60);
				b.append(':');
				pad(b, Math.abs(zone) % 60);
			}
		}
		return b.toString();
	}

	/**
	 * Reads an optional <code>Z</code> or <code>±hh:mm</code> that must end the text.
	 */
	private boolean parseZone(String s, int[] pos) {
		m_hasZone = false;
		m_zone = 0;
		if (pos[0] < s.length()) {
			char c = s.charAt(pos[0]++);
			if (c == 'Z') {
				m_hasZone = true;
			}
			else if (c == '+' || c == '-') {
				int hours = twoDigits(s, pos);
				if (hours < 0 || !expect(s, pos, ":")) {
					return false;
				}
				int minutes = twoDigits(s, pos);
				if (minutes < 0 || minutes > 59 || hours * 60 + minutes > MAX_ZONE) {
					return false;
				}
				m_hasZone = true;
				m_zone = (c == '-') ? -(hours * 60 + minutes) : hours * 60 + minutes;
			}
			else {
				return false;
			}
		}
		return pos[0] == s.length();
	}

	/**
	 * Reads two digits, or gives -1.
	 */
	private static int twoDigits(String s, int[] pos) {
		int i = pos[0];
		if (i + 2 > s.length() || !isDigit(s.charAt(i)) || !isDigit(s.charAt(i + 1))) {
			return -1;
		}
		pos[0] += 2;
		return (s.charAt(i) - '0') * 10 + (s.charAt(i + 1) - '0');
	}

	/**
	 * Steps over the expected text, or reports that it is not there.
	 */
	private static boolean expect(String s, int[] pos, String expected) {
		if (s.startsWith(expected, pos[0])) {
			pos[0] += expected.length();
			return true;
		}
		return false;
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	private static void pad(StringBuilder b, int value) {
		if (value < 10) {
			b.append('0');
		}
		b.append(value);
	}

	/**
	 * Days in a month of the proleptic Gregorian calendar; year -0001 (1 BCE) is a leap year.
	 */
	private static int daysInMonth(long year, int month) {
		if (month == 2) {
			long y = (year < 0) ? year + 1 : year;
			boolean leap = (y % 4 == 0) && (y % 100 != 0 || y % 400 == 0);
			return leap ? 29 : 28;
		}
		return (month == 4 || month == 6 || month == 9 || month == 11) ? 30 : 31;
	}
}
