/*
 * Validates lexical strings against built-in simple types through their facets, then works on
 * typed values directly. The typed-value checks cover ordering on the time line, canonical form,
 * numeric and list equality, and QNameTable ids. A Messages context gathers error texts. errors
 * validates each string on a fresh Messages, and valid turns an empty error text into true.
 */
package com.drabenix.xml.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drabenix.error.TLException;
import com.drabenix.error.TLMessageEnabled;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.BasicTypes;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.AbstractAtomicFacet;
import com.drabenix.validation.facets.FixedValueFacet;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.ConstrainingFacet;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.simple.XSDQName;
import com.drabenix.xml.parser.DefaultParserContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Lexical values checked against built-in simple types through BasicTypes and the
 * facets, and the typed values those checks rest on.
 */
class TypedValuesTest
{
	/** Collects the error texts instead of printing them. */
	static class Messages extends DefaultParserContext
	{
		final List<String> m_errors = new ArrayList<String>();

		@Override
		public boolean addMessage(int priority, TLMessageEnabled message)
		{
			m_errors.add(message.getMessage());
			// Answers false only for priority 1 and true for any other priority.
			return priority != 1;
		}
	}

	/** Validates each value on a fresh context and returns the errors of each, in order. */
	static List<String> errors(ValidationFacet facet, String... values) throws Exception
	{
		List<String> result = new ArrayList<String>();
		for (String value : values)
		{
			// A fresh context for each value keeps one value's errors out of the next value's
			// result.
			Messages messages = new Messages();
			facet.validate(new ValidationContext(messages), new CharString(value), new TypeAnnotation());
			// Errors are joined with a bar, so a value with no errors yields an empty string.
			result.add(String.join(" | ", messages.m_errors));
		}
		return result;
	}

	/** A typed value checked without a context meets the same facets, and a violation is thrown. */
	@Test
	void typedValuesAreCheckedWithoutAContext() throws Exception
	{
		SchemaComponent type = BasicTypes.XS_INT;
		ConstrainingFacet restrictions = ((AbstractAtomicFacet) type.getValidationFacet()).getConstraining();
		FixedValueFacet fixed = new FixedValueFacet(type, new CharString("5"));
		// Each validator must accept 5. The bad value is 6 for the fixed facet, which holds only
		// 5, and 3000000000 for the other two, which is above the int maximum of 2147483647.
		for (Validator validator : new Validator[] { restrictions, restrictions.getMinMaxFacet(), fixed })
		{
			validator.validate(TypedValueFactory.typedValueFor(type.getBasicType(), new CharString("5")));
			TypedValue bad = TypedValueFactory.typedValueFor(type.getBasicType(), new CharString(validator == fixed ? "6" : "3000000000"));
			assertThrows(ValidationConstraint.class, () -> validator.validate(bad));
		}
	}

	@Test
	void intAcceptsInRangeAndRejectsOverflowAndJunk() throws Exception
	{
		// 42 passes, 3000000000 fails the maxInclusive facet, and 12x fails as a simple-type
		// error.
		List<String> e = errors(BasicTypes.XS_INT.getValidationFacet(), "42", "3000000000", "12x");
		assertEquals("", e.get(0));
		assertTrue(e.get(1).startsWith("cvc-maxInclusive-valid:[3000000000] is greater than the <maxInclusive> value of [2147483647]"), e.get(1));
		assertTrue(e.get(2).startsWith("cvc-simple-type:Simple type validation failed for [12x]"), e.get(2));
	}

	@Test
	void builtInTypesAcceptOneGoodAndRejectOneBadValue() throws Exception
	{
		// 2024 is a leap year and 2023 is not, so only the first February 29 passes.
		assertEquals(List.of(true, false), valid(BasicTypes.XS_DATE, "2024-02-29", "2023-02-29"));
		assertEquals(List.of(true, false), valid(BasicTypes.XS_BOOLEAN, "1", "yes"));
		assertEquals(List.of(true, false), valid(BasicTypes.XS_QNAME, "local", "a:b:c"));
		assertEquals(List.of(true, false), valid(BasicTypes.XS_ANY_URI, "http://example.com/a%20b#f", "http://x/%zz"));
		// Spaces between base64 groups are accepted, but an asterisk is not a base64 character.
		assertEquals(List.of(true, false), valid(BasicTypes.XS_BASE64_BINARY, "QUJD RA==", "QUJ*"));
		// Runs of spaces between tokens are accepted, but a list made only of whitespace has no
		// token and fails.
		assertEquals(List.of(true, false), valid(BasicTypes.XS_NMTOKENS, "a b  c", " "));

		SchemaComponent decimal = BasicTypes.XS_DECIMAL;
		// A fractionDigits facet of 2 is merged into a copy of the decimal facet. 12.50 has two
		// places and passes; 1.255 has three and fails.
		ValidationFacet twoPlaces = decimal.getValidationFacet().copy(decimal);
		twoPlaces.merge(new ValidationContext(new Messages()), new FractionDigits(decimal, 2), false);
		List<String> e = errors(twoPlaces, "12.50", "1.255");
		assertEquals("", e.get(0));
		assertTrue(e.get(1).startsWith("cvc-fractionDigits-valid:[1.255] exceeds the fractionDigits value of [2]"), e.get(1));
	}

	static List<Boolean> valid(SchemaComponent type, String... values) throws Exception
	{
		List<Boolean> result = new ArrayList<Boolean>();
		for (String error : errors(type.getValidationFacet(), values))
		{
			result.add(error.isEmpty());
		}
		return result;
	}

	@Test
	void calendarLiteralsCutShortAreRejectedWithoutAnException() throws Exception
	{
		// Each literal stops short of a full field, such as a trailing dot or a one-digit day, and
		// must produce a false result rather than an exception escaping validate.
		assertEquals(List.of(false, false), valid(BasicTypes.XS_DATE, "2004-01-01.", "-2004-02-2"));
		assertEquals(List.of(false), valid(BasicTypes.XS_DATE_TIME, "2004-01-01T10:00:00."));
		assertEquals(List.of(false), valid(BasicTypes.XS_DURATION, "-"));
		assertEquals(List.of(false), valid(BasicTypes.XS_GYEARMONTH, "19040-5"));
	}

	@Test
	void negativeYearsEmptyOctetsAndMinuteDurationsAreValid() throws Exception
	{
		// The test expects year -0001 to have a February 29 and year -0002 not to have one.
		assertEquals(List.of(true, false), valid(BasicTypes.XS_DATE, "-0001-02-29", "-0002-02-29"));
		// Offsets with minutes and years longer than four digits are both accepted.
		assertEquals(List.of(true, true), valid(BasicTypes.XS_GYEAR, "-1904+05:30", "19040Z"));
		assertEquals(List.of(true), valid(BasicTypes.XS_HEX_BINARY, ""));
		assertEquals(List.of(true), valid(BasicTypes.XDT_DAY_TIME_DURATION, "PT30M"));
	}

	@Test
	void impossibleFieldsAndOffsetsAreRejected() throws Exception
	{
		// Day 00 does not exist, and +15:00 is past the 14-hour offset that -14:00 on the next
		// line still meets.
		assertEquals(List.of(false, false), valid(BasicTypes.XS_DATE, "2004-01-00", "2004-01-01+15:00"));
		// A year needs at least four digits, so -123 fails.
		assertEquals(List.of(true, false, false), valid(BasicTypes.XS_DATE_TIME, "2004-01-01T10:00:00-14:00",
				"2004-01-01T10:00:00+15:00", "-123-01-01T10:00:00"));
		// P1H puts an hour before T, PT1H2M3M repeats the minutes field, and X is not a duration
		// field.
		assertEquals(List.of(false, false, false), valid(BasicTypes.XS_DURATION, "P1H", "PT1H2M3M", "P1Y2X"));
		assertEquals(List.of(false, false), valid(BasicTypes.XS_GDAY, "---05+99:00", "---05+14:30"));
		assertFalse(XSDQName.isLegalQName("a:b:c"));
	}

	static TypedValue value(int typeId, String text)
	{
		return TypedValueFactory.typedValueFor(typeId, new CharString(text));
	}

	@Test
	void calendarValuesOrderOnTheTimeLine() throws Exception
	{
		// the same instant in two zones
		assertEquals(0, value(15, "2024-01-01T10:00:00+02:00").compare(value(15, "2024-01-01T08:00:00Z")));
		assertEquals(-1, value(14, "2024-02-28").compare(value(14, "2024-02-29")));
		assertEquals(1, value(49, "24:00:00").compare(value(49, "23:59:59.5")));
		// 14 hours either way decide this pair, but not the next one
		assertEquals(-1, value(15, "2024-01-01T00:00:00").compare(value(15, "2024-01-02T00:00:00Z")));
		// A value without a zone may lie up to 14 hours either side of UTC. So 12:00 against
		// 12:00Z is undetermined and compare throws. The line above still works, because T00:00
		// with no zone reaches at most 2024-01-01T14:00Z, which is before the next midnight Z.
		assertThrows(TLException.class, () -> value(15, "2024-01-01T12:00:00").compare(value(15, "2024-01-01T12:00:00Z")));
		// 2023-02-29 is not a real date, so compare throws instead of answering.
		assertThrows(TLException.class, () -> value(14, "2023-02-29").compare(value(14, "2023-02-28")));
		assertThrows(TLException.class, () -> value(14, "2024-01-01").compare(value(26, "2024")));

		// One empty value is reused as the target of each inCanonicalForm call, and toString reads
		// the result.
		TypedValue canonical = value(48, "");
		value(15, "2024-01-01T01:30:00+02:00").inCanonicalForm(canonical);
		// 01:30 at +02:00 is 23:30 the previous day in UTC, so the date rolls back to 2023-12-31.
		assertEquals("2023-12-31T23:30:00Z", canonical.toString());
		value(23, "---05-01:00").inCanonicalForm(canonical);
		assertEquals("---05-01:00", canonical.toString());
	}

	@Test
	void durationsNumbersAndListsCompareByValue() throws Exception
	{
		assertEquals(0, value(19, "P1D").compare(value(16, "PT24H")));
		// A year is 365 or 366 days, either way longer than 364 days.
		assertEquals(1, value(55, "P1Y").compare(value(19, "P364D")));
		// A month is 28 to 31 days, so against 30 days the order is undetermined and compare
		// throws.
		assertThrows(TLException.class, () -> value(19, "P1M").compare(value(19, "P30D")));

		// A plus sign, leading zeros and trailing fraction zeros do not change the value, and
		// equal values hash alike across the two ids.
		assertEquals(0, value(32, "+007").compare(value(17, "7.000")));
		assertEquals(value(32, "7").hashCode(), value(17, "7.0").hashCode());
		XSNumeric n = (XSNumeric) value(17, "-0123.4500");
		// For -0123.4500, leading and trailing zeros are not counted: 123 gives 3 and 45 gives 2.
		assertEquals(3, n.getIntegerLength());
		assertEquals(2, n.getFractionalLength());
		TypedValue narrow = TypedValueFactory.typedValueFor(13);
		// The target is built from its id alone, and coerceFrom throws when given 300.
		assertThrows(TLException.class, () -> narrow.coerceFrom(value(33, "300")));

		assertTrue(((XSDouble) value(18, "-1.5E3")).validate());
		assertEquals(false, ((XSDouble) value(18, "Infinity")).validate());
		assertThrows(TLException.class, () -> value(22, "NaN").compare(value(22, "1")));

		// an ID key is found by an IDREF and by an IDREFS token
		XSIdRefs refs = (XSIdRefs) value(31, " a  b ");
		XSIdRef second = new XSIdRef();
		refs.getItemAt(2, second);
		// The list built from " a  b " keeps two items, with the outer and doubled spaces dropped.
		assertEquals(2, refs.getItemCount());
		assertEquals(value(29, "b"), second);
		assertEquals(value(29, "a"), refs.getItemAt(0));
		assertEquals(value(29, "a").hashCode(), value(31, "a").hashCode());
		assertTrue(XSBoolean.TRUE.equals("true"));
	}

	@Test
	void nameTablesNumberFromOneAndCopyTheirNames()
	{
		QNameTable table = new QNameTable();
		UnsyncStringBuffer local = new UnsyncStringBuffer().append("a");
		QName a = table.get(CharArrayReference.NULL_REFERENCE, local);
		// The buffer is cleared and refilled after a's lookup, yet a still prints as a, so the
		// table kept its own copy of the text.
		local.clear();
		local.append("b");
		QName b = table.get(null, local);
		assertEquals(List.of(1, 2, "a", "b"), List.of(a.getUniqueId(), b.getUniqueId(), a.toString(), b.toString()));
		assertNull(a.getNamespaceURI());
		assertSame(a, table.get((String) null, "a"));
		assertNull(table.get(0));
		// Ids outside the range 1 to 2 give null, and so does 0.
		assertNull(table.get(3));

		// a name from another table is remapped, and keeps its own id
		QNameTable other = new QNameTable();
		QName foreign = other.get("urn:x", "c");
		other.get("", "b");
		QName b2 = other.get("", "b");
		// other's b has an empty namespace, yet add returns table's own b, whose namespace is
		// null, while b2 keeps id 2 from other.
		assertSame(b, table.add(b2));
		assertEquals(2, b2.getUniqueId());
		// foreign is new to table, so the returned name gets the next id, 3, while foreign itself
		// keeps id 1.
		assertEquals(3, table.add(foreign).getUniqueId());
		assertEquals(1, foreign.getUniqueId());
		assertEquals(b, b2);

		table.markImmutable();
		assertSame(a, table.get(null, new CharString("a")));
		// After markImmutable, names already held are still found, but a new name throws.
		assertThrows(UnsupportedOperationException.class, () -> table.get("urn:x", "d"));
		assertTrue(QName.ANY.matches(foreign) && new QName("urn:x", "*").matches(foreign));
	}
}
