/*
 * Checks the two paths by which error text reaches users. getMessage() on a WellFormedException
 * returns the finished sentence, with its argument and quotes already in place. A
 * ChainableException such as StoreException instead returns a MessageFormat pattern, which the
 * caller fills from getArgs().
 */
package com.drabenix.error;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drabenix.parser.WellFormedException;
import com.drabenix.xml.io.StoreException;

import java.text.MessageFormat;

import org.junit.jupiter.api.Test;

/**
 * The two ways messages are printed: CommandLineParserContext prints getMessage(), and the tools'
 * catch blocks format a ChainableException's getMessage() with getArgs().
 */
class TLExceptionTest
{
	@Test
	void getMessageFillsTheTemplateAndKeepsApostrophes()
	{
		assertEquals("Neither 'xml' nor 'XML' may appear in a processing instruction target [xml].",
			WellFormedException.illegalPITarget("xml").getMessage());
		assertEquals("Illegal sequence '--' in comment.", WellFormedException.illegalComment().getMessage());
	}

	@Test
	void chainableMessageIsThePatternTheToolsFormat()
	{
		// The doubled quotes are MessageFormat's escape for one literal apostrophe, so formatting
		// with the args {"x"} gives 'x' in single quotes.
		final StoreException e = new StoreException("catalog", "Cannot store ''{0}''.", new Object[] {"x"});
		final StringBuffer out = new StringBuffer();
		new MessageFormat(e.getMessage()).format(e.getArgs(), out, null);
		assertEquals("Cannot store 'x'.", out.toString());
	}
}
