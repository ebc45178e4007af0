/*
 * Compiles a DTD with DTDCompiler, validates a document against it with ValidatingXMLParser, and
 * compares the messages recorded for the document. Each call to validate uses fresh contexts, and
 * error prefixes a constraint's message with priority 2, the form RecordingContext records it in.
 * Where one fault sets off others, a test compares only the first message, checks membership, or
 * checks a count.
 */
package com.drabenix.validation.dtd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drabenix.error.TLException;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.compiler.dtd.DTDCompiler;
import com.drabenix.validation.exception.DTDConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.xml.parser.validation.ValidatingXMLParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules a compiled DTD enforces on a document: content models, attribute declarations, IDs
 * and entities.
 */
class DtdValidationRulesTest {

	static ByteArrayInputStream bytes(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Compiles the DTD and validates the document against it; returns the document's messages. */
	static List<String> validate(String dtd, String xml) throws Exception {
		// The compiler gets its own context, which is discarded, so only messages about the
		// document are returned; compile-time errors are checked in identifiers.
		ValidationDocument document = new DTDCompiler(bytes(dtd), new DtdToolsTest.RecordingContext(new QNameTable())).compile();
		DtdToolsTest.RecordingContext context = new DtdToolsTest.RecordingContext(new QNameTable());
		try {
			// The sink's events are never examined; it only gives the parser somewhere to write.
			new ValidatingXMLParser(new DtdToolsTest.RecordingSink(context.getNameTable()), document, bytes(xml), context).parse();
		} catch (TLException e) {
			// a refused fatal error; it was recorded first
		}
		return context.m_messages;
	}

	static String error(TLException e) {
		return "2 " + e.getMessage();
	}

	/** The first message: later ones may follow from it (a rejected child leaves its model failed). */
	static String first(List<String> messages) {
		return messages.isEmpty() ? null : messages.get(0);
	}

	@Test
	void sequenceChoiceAndOccurrence() throws Exception {
		String dtd = "<!ELEMENT a (b, (c | d)+, e?)><!ELEMENT b EMPTY><!ELEMENT c EMPTY><!ELEMENT d EMPTY><!ELEMENT e EMPTY>";

		assertEquals(List.of(), validate(dtd, "<a><b/><c/><d/><c/><e/></a>"));
		// b must come first, so c is rejected as a child of a.
		assertEquals(error(ValidationConstraint.illegalContentModel("a", "c")), first(validate(dtd, "<a><c/><b/></a>")));
		// (c | d)+ needs at least one c or d, so stopping after b leaves the model incomplete, and
		// an empty a fails the same way.
		assertEquals(List.of(error(ValidationConstraint.incompleteContentModel("element a"))), validate(dtd, "<a><b/></a>"));
		assertEquals(List.of(error(ValidationConstraint.incompleteContentModel("element a"))), validate(dtd, "<a/>"));
		// After e the sequence is over, so a second b is illegal.
		assertEquals(error(ValidationConstraint.illegalContentModel("a", "b")), first(validate(dtd, "<a><b/><c/><e/><b/></a>")));
		// An undeclared element is reported among other messages, so only membership is checked.
		assertTrue(validate(dtd, "<a><b/><x/><c/></a>").contains(error(ValidationConstraint.unknownElement("x"))));
	}

	@Test
	void mixedAnyAndEmptyContent() throws Exception {
		String dtd = "<!ELEMENT a (#PCDATA | b)*><!ELEMENT b (#PCDATA)><!ELEMENT c ANY><!ELEMENT d EMPTY><!ELEMENT e (b)>";

		// Text and b mix freely in a, in any order, and ANY lets c hold declared elements and
		// text.
		assertEquals(List.of(), validate(dtd, "<a>x<b>y</b>z<b/></a>"));
		assertEquals(List.of(), validate(dtd, "<c>x<a/>y<d/></c>"));
		assertEquals(error(ValidationConstraint.illegalContentModel("b", "b")), first(validate(dtd, "<b><b/></b>")));
		assertEquals(error(ValidationConstraint.illegalContentModel("a", "c")), first(validate(dtd, "<a><c/></a>")));
		assertEquals(error(ValidationConstraint.illegalContentModel("d", "b")), first(validate(dtd, "<d><b/></d>")));
		// e has element-only content, so the text before b is rejected.
		assertEquals(error(ValidationConstraint.textNotValid("element e", "x")), first(validate(dtd, "<e>x<b/></e>")));
	}

	@Test
	void attributeDeclarations() throws Exception {
		String dtd = "<!ELEMENT a EMPTY><!ATTLIST a r CDATA #REQUIRED c (x | y) 'y' f CDATA #FIXED 'v' n NMTOKEN #IMPLIED>";

		assertEquals(List.of(), validate(dtd, "<a r='1' c='x' f='v' n='t-1'/>"));
		assertEquals(List.of(error(ValidationConstraint.missingAttribute("r", "a"))), validate(dtd, "<a/>"));
		assertEquals(List.of(error(ValidationConstraint.unknownAttribute("u", "a"))), validate(dtd, "<a r='1' u='1'/>"));
		assertEquals(List.of(error(ValidationConstraint.invalidFixedValue("attribute f", "w", "v"))), validate(dtd, "<a r='1' f='w'/>"));
		// An enumerated value outside (x | y) and an NMTOKEN containing a space each produce
		// exactly one message; only the count is checked.
		assertEquals(1, validate(dtd, "<a r='1' c='z'/>").size());
		assertEquals(1, validate(dtd, "<a r='1' n='a b'/>").size());
	}

	@Test
	void identifiers() throws Exception {
		String dtd = "<!ELEMENT a (b*)><!ELEMENT b EMPTY><!ATTLIST b id ID #IMPLIED ref IDREF #IMPLIED refs IDREFS #IMPLIED>";

		// refs='x y' names y before the element that declares it, and still no message is
		// expected.
		assertEquals(List.of(), validate(dtd, "<a><b id='x' refs='x y'/><b id='y' ref='x'/></a>"));
		assertEquals(List.of(error(ValidationConstraint.validationRootValidDuplicate("x"))), validate(dtd, "<a><b id='x'/><b id='x'/></a>"));
		// An IDREF, or any token of an IDREFS, that names no ID is reported.
		assertEquals(List.of(error(ValidationConstraint.validationRootValidEmpty("z"))), validate(dtd, "<a><b id='x' ref='z'/></a>"));
		assertEquals(List.of(error(ValidationConstraint.validationRootValidEmpty("z"))), validate(dtd, "<a><b id='x' refs='x z'/></a>"));

		DtdToolsTest.RecordingContext context = new DtdToolsTest.RecordingContext(new QNameTable());
		new DTDCompiler(bytes("<!ELEMENT a EMPTY><!ATTLIST a id ID 'x1'>"), context).compile();
		// The ID default rule is enforced by the compiler and reported to the context passed to
		// it.
		assertEquals(List.of(error(DTDConstraint.iDAttributeDefault("id"))), context.m_messages);
	}

	@Test
	void entities() throws Exception {
		String dtd = "<!ELEMENT a (b)><!ELEMENT b (#PCDATA)><!ATTLIST a img ENTITY #IMPLIED>"
			+ "<!NOTATION gif SYSTEM 'image/gif'><!ENTITY pic SYSTEM 'pic.gif' NDATA gif>";

		// The ENTITY attribute names the unparsed entity pic, and the internal-subset entity e
		// expands to the b element that (b) requires.
		assertEquals(List.of(), validate(dtd, "<!DOCTYPE a [<!ENTITY e '<b>x</b>'>]><a img='pic'>&e;</a>"));
		// An ENTITY value naming no declared entity gives exactly one message.
		assertEquals(1, validate(dtd, "<a img='nope'><b/></a>").size());
	}
}
