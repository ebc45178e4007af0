/*
 * Checks RegularExpression against the XML Schema dialect. match() must cover the whole value, and
 * getSample() must produce a non-empty string that the expression itself accepts. compile() must
 * throw CompileException on constructs outside the dialect.
 */
package com.drabenix.util.regexp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.regexp.compile.CompileException;

import org.junit.jupiter.api.Test;

/**
 * The XML Schema pattern dialect, as PatternFacet hands it over (each '&' already turned into
 * "&#38;").
 */
class RegularExpressionTest
{
	private static boolean matches(String pattern, String value)
	{
		return (new RegularExpression(new CharString(pattern)).match(new CharString(value)));
	}

	@Test
	void matchesWholeValuesInTheSchemaDialect()
	{
		// [a-z-[aeiou]] is class subtraction, so any vowel makes the match fail.
		assertTrue(matches("[a-z-[aeiou]]+", "xyz"));
		assertFalse(matches("[a-z-[aeiou]]+", "xaz"));
		assertTrue(matches("\\d{3}-\\d{2,}", "123-456"));
		assertFalse(matches("\\d{3}-\\d{2,}", "123-4"));
		// no anchors: '^' and '$' are ordinary, and a match covers the whole value
		assertTrue(matches("^a$", "^a$"));
		assertFalse(matches("a", "ab"));
		// \i is a name-start character and \c a name character, so a leading digit fails.
		assertTrue(matches("\\i\\c*", "_a.b-1"));
		assertFalse(matches("\\i\\c*", "1a"));
		assertTrue(matches("a&#38;b", "a&b"));
		// In this dialect \w leaves out punctuation such as '_'.
		assertFalse(matches("\\w", "_"));
	}

	@Test
	void sampleMatchesItsExpression()
	{
		for (String pattern : new String[] {"[a-z-[a-x]]{2}\\d", "(\\p{Lu}|x)+\\.[^a-z]?", "\\i\\c{3}", "[\\-+]?\\d+"})
		{
			final RegularExpression expression = new RegularExpression(new CharString(pattern));
			final CharArrayReference sample = expression.getSample();
			assertTrue(sample.length() > 0, pattern);
			assertTrue(expression.match(sample), pattern + " / " + sample);
		}
	}

	@Test
	void compileRejectsWhatTheDialectLacks()
	{
		// Each pattern holds one unsupported or malformed construct: a lazy quantifier, a
		// non-capturing group, \b, a quantifier with no lower bound, an unclosed class and an
		// unknown block name.
		for (String pattern : new String[] {"a*?", "(?:a)", "\\b", "a{,2}", "[a", "\\p{IsNoSuchBlock}"})
		{
			assertThrows(CompileException.class, () -> new RegularExpression(new CharString(pattern)).compile(), pattern);
		}
		final CompileException e = assertThrows(CompileException.class,
			() -> new RegularExpression(new CharString("ab(c")).compile());
		// The annotated form marks with >>><<< where compilation stopped, here after the end of
		// the unclosed group.
		assertEquals("ab(c>>><<<", e.getAnnotatedForm());
		// match() on a pattern that cannot compile returns false instead of throwing.
		assertFalse(matches("ab(c", "ab(c"));
	}
}
