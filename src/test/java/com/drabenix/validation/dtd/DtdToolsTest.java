/*
 * Runs DTDs through the command-line tools and through a validating pipeline, checking what a user
 * would see. run swaps System.out and System.err to capture each tool's main, and write puts input
 * files into a per-test temporary directory. RecordingContext and RecordingSink turn messages and
 * output events into strings, and the DTD rule tests in this package reuse them.
 */
package com.drabenix.validation.dtd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drabenix.error.TLMessageEnabled;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.compiler.dtd.DTDCompiler;
import com.drabenix.xml.io.AbstractOutputSequence;
import com.drabenix.xml.io.ValidatingOutputSequence;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.XMLParser;
import com.drabenix.xml.parser.markup.AttributeMarkup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DTDs put to use the way a user would: the dtdparser and dtdvalidator tools, the xmlparser tool on a
 * document with an internal subset, and a validating pipeline over a compiled DTD.
 */
class DtdToolsTest {

	/**
	 * JUnit supplies a fresh temporary directory for each test and removes it afterwards.
	 */
	@TempDir
	Path m_directory;

	/** A context that records every message as "priority message" and goes on. */
	static final class RecordingContext extends DefaultParserContext {

		final List<String> m_messages = new ArrayList<String>();

		RecordingContext(QNameTable table) {
			super(table);
		}

		@Override
		public boolean addMessage(int priority, TLMessageEnabled message) {
			m_messages.add(priority + " " + message.getMessage());
			// Returning true lets processing continue. A fatal error still ends the parse with a
			// TLException, which callers catch after its message has been recorded.
			return true;
		}
	}

	/** A sink that records elements and attributes as text. */
	static final class RecordingSink extends AbstractOutputSequence {

		final List<String> m_events = new ArrayList<String>();

		/**
		 * validatingPipeline passes the table of the parser's context, so the sink and the parser
		 * share one name table.
		 */
		private final QNameTable m_table;

		RecordingSink(QNameTable table) {
			m_table = table;
		}

		public QNameTable getNameTable() {
			return m_table;
		}

		@Override
		public void storeElement(int id, CharArrayReference prefix, QName name, int depth, ElementAnnotation annotation, boolean isLast) {
			// Only the depth and the local name are recorded; id, prefix, annotation and isLast
			// are ignored.
			m_events.add(depth + " <" + name.getLocalName());
		}

		@Override
		public void storeAttribute(int id, CharArrayReference prefix, QName name, CharArrayReference value, int depth,
			TypeAnnotation annotation, AttributeMarkup markup, boolean isLast) {
			// Attributes carry their own depth, which in the pipeline test is one more than their
			// element's.
			m_events.add(depth + " @" + name.getLocalName() + "=" + value);
		}
	}

	private Path write(String name, String text) throws Exception {
		return Files.writeString(m_directory.resolve(name), text);
	}

	/** Runs a tool's main and returns what it printed to stdout and stderr. */
	static String[] run(Runnable main) {
		// The originals are saved so the finally block can restore them even when main throws.
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		try {
			// The streams autoflush and write UTF-8, and the bytes are decoded as UTF-8 again
			// below.
			System.setOut(new PrintStream(outBytes, true, StandardCharsets.UTF_8));
			System.setErr(new PrintStream(errBytes, true, StandardCharsets.UTF_8));
			main.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// Index 0 holds stdout and index 1 holds stderr.
		return new String[] {outBytes.toString(StandardCharsets.UTF_8), errBytes.toString(StandardCharsets.UTF_8)};
	}

	/**
	 * One DTD with every kind of declaration the tools must accept: a text declaration, a comment,
	 * a processing instruction, internal and external parameter and general entities, an unparsed
	 * entity, notations, enumerated and tokenized attributes, and conditional sections. The IGNORE
	 * section holds the declaration that bad.dtd shows is an error, plus a nested section whose
	 * brackets must still balance.
	 */
	static final String FULL_DTD =
		"<?xml version='1.0' encoding='UTF-8'?>\n"
			+ "<!-- every kind of declaration -->\n"
			+ "<?note a processing instruction?>\n"
			+ "<!ENTITY % names 'b | c'>\n"
			+ "<!ENTITY % ext SYSTEM 'part.ent'>\n"
			+ "%ext;\n"
			+ "<!ELEMENT a ((%names;)*, d?, e+)>\n"
			+ "<!ELEMENT b (#PCDATA | c)*>\n"
			+ "<!ELEMENT c (#PCDATA)>\n"
			+ "<!ELEMENT d ANY>\n"
			+ "<!ELEMENT e EMPTY>\n"
			+ "<!ATTLIST a id ID #IMPLIED ref IDREF #IMPLIED refs IDREFS #IMPLIED\n"
			+ "  tok NMTOKEN 'x' toks NMTOKENS #IMPLIED ent ENTITY #IMPLIED ents ENTITIES #IMPLIED\n"
			+ "  color (red|green) 'red' title CDATA #REQUIRED version CDATA #FIXED '1.0'>\n"
			+ "<!ATTLIST d fmt NOTATION (gif) #IMPLIED>\n"
			+ "<!NOTATION gif SYSTEM 'image/gif'>\n"
			+ "<!NOTATION png PUBLIC '-//PNG//EN'>\n"
			+ "<!ENTITY copy 'Copyright &#169; &who;'>\n"
			+ "<!ENTITY who 'me'>\n"
			+ "<!ENTITY chapter SYSTEM 'chapter.xml'>\n"
			+ "<!ENTITY logo SYSTEM 'logo.gif' NDATA gif>\n"
			+ "<![INCLUDE[ <!ELEMENT f (a)> ]]>\n"
			+ "<![IGNORE[ <!ELEMENT f (b, c | d)> <![ nested ]]> ]]>\n";

	@Test
	void dtdparserToolIsSilentOnAGoodDtdAndReportsABadOne() throws Exception {
		// part.ent is written beside good.dtd so %ext; can be loaded from there; its text
		// declaration carries only an encoding.
		write("part.ent", "<?xml encoding='UTF-8'?><!ELEMENT g (#PCDATA)>");
		Path good = write("good.dtd", FULL_DTD);
		String[] printed = run(() -> com.drabenix.tools.dtdparser.CommandLineParser.main(new String[] {good.toString()}));
		// A good DTD prints nothing on either stream.
		assertEquals("", printed[0] + printed[1]);

		Path bad = write("bad.dtd", "<!ELEMENT a (b, c | d)>");
		printed = run(() -> com.drabenix.tools.dtdparser.CommandLineParser.main(new String[] {bad.toString()}));
		assertTrue(printed[1].contains("may not mix choice"), printed[1]);

		printed = run(() -> com.drabenix.tools.dtdparser.CommandLineParser.main(new String[0]));
		// Without an argument, only the usage line is printed, and it goes to stderr.
		assertEquals("usage: xmlparser <input-file-name>", printed[1].trim());
	}

	@Test
	void dtdvalidatorToolReportsEachInvalidityAndGoesOn() throws Exception {
		Path dtd = write("doc.dtd", "<!ELEMENT a (b*)><!ELEMENT b (#PCDATA)><!ATTLIST a id ID #IMPLIED>");
		Path valid = write("valid.xml", "<a id='i1'><b>x</b></a>");
		String[] printed = run(() -> com.drabenix.tools.dtdvalidator.CommandLineValidator.main(new String[] {valid.toString(), dtd.toString()}));
		assertEquals("", printed[1]);

		Path invalid = write("invalid.xml", "<a><c/><b>x</b><b>y</b></a>");
		printed = run(() -> com.drabenix.tools.dtdvalidator.CommandLineValidator.main(new String[] {invalid.toString(), dtd.toString()}));
		// The unknown element c is reported on stderr, while the valid document printed nothing
		// there.
		assertTrue(printed[1].contains("[error]: The element [c] could not be found."), printed[1]);

		String missing = m_directory.resolve("missing.dtd").toString();
		printed = run(() -> com.drabenix.tools.dtdvalidator.CommandLineValidator.main(new String[] {valid.toString(), missing}));
		assertTrue(printed[1].startsWith("Failed to open file: " + missing), printed[1]);

		Path idDefault = write("id.dtd", "<!ELEMENT a EMPTY><!ATTLIST a id ID 'x1'>");
		Path empty = write("empty.xml", "<a/>");
		printed = run(() -> com.drabenix.tools.dtdvalidator.CommandLineValidator.main(new String[] {empty.toString(), idDefault.toString()}));
		// An ID attribute with a literal default is refused when the DTD is compiled, and the
		// message reaches stderr.
		assertTrue(printed[1].contains("ID attribute [id] must have a declared default of #IMPLIED or #REQUIRED."), printed[1]);
	}

	@Test
	void xmlparserToolExpandsEntitiesOfTheInternalSubset() throws Exception {
		Path doc = write("doc.xml", "<!DOCTYPE a [<!ENTITY e 'text <i>and</i> more'>]><a>&e;</a>");
		String[] printed = run(() -> com.drabenix.tools.xmlparser.CommandLineParser.main(new String[] {doc.toString(), "-verbose"}));
		// The entity's replacement text is parsed as markup, so <i> appears as an element in the
		// output; -verbose adds the timing line on stderr.
		assertTrue(printed[0].contains("<a>text <i>and</i> more</a>"), printed[0]);
		assertTrue(printed[1].startsWith("Time to parse:"), printed[1]);
	}

	@Test
	void validatingPipelineAddsDefaultsAndReportsAMissingRequiredAttribute() throws Exception {
		ValidationDocument document = new DTDCompiler(new ByteArrayInputStream(
			"<!ELEMENT a (b)><!ELEMENT b EMPTY><!ATTLIST b n CDATA #REQUIRED kind (x|y) 'y'>".getBytes(StandardCharsets.UTF_8)))
			.compile();
		RecordingContext context = new RecordingContext(new QNameTable());
		RecordingSink sink = new RecordingSink(context.getNameTable());

		new XMLParser(new ValidatingOutputSequence(context, document, sink, 0),
			new ByteArrayInputStream("<a><b/></a>".getBytes(StandardCharsets.UTF_8)), context).parse();

		// The absent attribute kind is filled in from its default 'y', while the absent #REQUIRED
		// n yields only a message and no attribute.
		assertEquals(List.of("0 <a", "1 <b", "2 @kind=y"), sink.m_events);
		assertEquals(List.of("2 The required attribute [n] is missing from [b]."), context.m_messages);
	}
}
