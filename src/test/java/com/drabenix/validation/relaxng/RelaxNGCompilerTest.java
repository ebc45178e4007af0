/*
 * Compiles RELAX NG grammars by running their markup through an XMLParser into a RelaxNGCompiler
 * and then calling compile, and validates instance documents against the resulting
 * ValidationDocument with ValidatingXMLParser. One RecordingContext serves both steps, so its name
 * table carries names from the grammar to the documents. compile and validate each clear the
 * shared message list first, so m_messages read right after compile holds grammar messages only.
 * Expected texts come from the ValidationConstraint factories, so assertions compare against the
 * library's own wording.
 */
package com.drabenix.validation.relaxng;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drabenix.error.TLMessageEnabled;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.compiler.relaxng.RelaxNGCompiler;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.xml.io.AbstractOutputSequence;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.XMLParser;
import com.drabenix.xml.parser.validation.ValidatingXMLParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Compiles RELAX NG grammars with RelaxNGCompiler and validates documents against them with
 * ValidatingXMLParser, the way a caller joins the two.
 */
class RelaxNGCompilerTest {
	/**
	 * Declared as the default namespace, so unprefixed grammar markup such as grammar, start and
	 * element is read as RELAX NG.
	 */
	private static final String RNG = "xmlns=\"http://relaxng.org/ns/structure/1.0\"";

	/** Messages the context received, as their text. */
	private final List<String> m_messages = new ArrayList<>();

	/**
	 * JUnit's default lifecycle makes a new instance for each test method, so every test starts
	 * with an empty message list and a fresh name table.
	 */
	private final RecordingContext m_context = new RecordingContext(new QNameTable());

	/** A context that records every message and lets processing go on. */
	private final class RecordingContext extends DefaultParserContext {
		private RecordingContext(QNameTable table) {
			super(table);
		}

		@Override
		public boolean addMessage(int priority, TLMessageEnabled message) {
			// Only the text is kept and the priority is ignored, so warnings and errors share one
			// list and compare directly against ValidationConstraint messages.
			m_messages.add(message.getMessage());
			return true;
		}
	}

	private static ByteArrayInputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The clear comes first so only grammar messages remain afterwards; parsing must finish before
	 * compile, because the compiler receives the grammar as the parser's event sink.
	 */
	private ValidationDocument compile(String grammar) throws Exception {
		m_messages.clear();
		RelaxNGCompiler compiler = new RelaxNGCompiler(m_context);
		new XMLParser(compiler, stream(grammar), m_context).parse();
		return compiler.compile();
	}

	/** Validates a document and returns the messages it gave. */
	private List<String> validate(ValidationDocument document, String xml) throws Exception {
		m_messages.clear();
		// The empty anonymous output sequence drops the parsed events, since only messages matter;
		// a copy is returned so a later clear of m_messages cannot change it.
		new ValidatingXMLParser(new AbstractOutputSequence() {}, document, stream(xml), m_context).parse();
		return new ArrayList<>(m_messages);
	}

	private static String unknown(String name) {
		// Names follow the {namespace}local form, such as {urn:t}other, and are bare local names
		// for elements in no namespace.
		return ValidationConstraint.unknownElement(name).getMessage();
	}

	private static String outOfPlace(String parent, String child) {
		return ValidationConstraint.illegalContentModel(parent, child).getMessage();
	}

	@Test
	void compiledGrammarValidatesDocuments() throws Exception {
		// The ns attribute on grammar places every element name without its own ns in urn:t, and
		// start reaches the root only through ref.
		ValidationDocument document = compile(
			"<grammar " + RNG + " ns=\"urn:t\">"
				+ "<start><ref name=\"doc\"/></start>"
				+ "<define name=\"doc\"><element name=\"doc\">"
				+ "<element name=\"title\"><text/></element>"
				+ "<element name=\"end\"><empty/></element>"
				+ "</element></define></grammar>");
		assertEquals(List.of(), m_messages, "grammar");

		assertEquals(List.of(), validate(document, "<doc xmlns=\"urn:t\"><title>x</title><end/></doc>"));
		assertEquals(List.of(unknown("{urn:t}other")), validate(document, "<other xmlns=\"urn:t\"/>"));
		// contains rather than equals: a document out of order may give further messages, and only
		// the content-model one is checked.
		assertTrue(validate(document, "<doc xmlns=\"urn:t\"><end/><title>x</title></doc>")
			.contains(outOfPlace("{urn:t}doc", "{urn:t}end")));
	}

	@Test
	void unboundPrefixInElementName() throws Exception {
		// Prefix x is bound nowhere, so the only expected message is the invalid-prefix one naming
		// x and x:foo.
		compile("<grammar " + RNG + "><start><element name=\"x:foo\"><empty/></element></start></grammar>");

		assertEquals(
			List.of(ValidationConstraint.invalidQnamePrefix("x", "x:foo").getMessage()),
			m_messages);
	}

	/** Element names: the name attribute, a name child, prefixes bound on the grammar, ns scoping. */
	@Test
	void elementNames() throws Exception {
		// A name child replaces the name attribute; with no ns anywhere, foo lies in no namespace,
		// so the unknown bar is named without braces.
		ValidationDocument named = compile(
			"<grammar " + RNG + "><start><element><name>foo</name><empty/></element></start></grammar>");
		assertEquals(List.of(), validate(named, "<foo/>"));
		assertEquals(List.of(unknown("bar")), validate(named, "<bar/>"));

		ValidationDocument prefixed = compile(
			"<grammar " + RNG + " xmlns:x=\"urn:x\"><start><element name=\"x:foo\"><empty/></element></start></grammar>");
		assertEquals(List.of(), m_messages, "a prefix bound on the grammar is in scope below it");
		assertEquals(List.of(), validate(prefixed, "<foo xmlns=\"urn:x\"/>"));

		ValidationDocument scoped = compile(
			"<grammar " + RNG + " ns=\"urn:a\"><start><element name=\"doc\">"
				+ "<element name=\"b\" ns=\"urn:b\"><empty/></element>"
				+ "<element name=\"c\"><empty/></element>"
				+ "</element></start></grammar>");
		// ns on b is scoped to b alone, so c falls back to the grammar's urn:a.
		assertEquals(List.of(), validate(scoped, "<doc xmlns=\"urn:a\"><b xmlns=\"urn:b\"/><c/></doc>"),
			"ns of b ends with b");
	}

	/** The name table the context brings may already hold names (RelaxNGState.mapLocalNames). */
	@Test
	void contextTableAlreadyHoldingNames() throws Exception {
		// Fifty names enter the table before the grammar is read, so the grammar's names are not
		// the first the table holds; a must still be accepted and b reported.
		for (int index = 0; index < 50; index++) {
			m_context.getNameTable().get(null, "n" + index);
		}

		ValidationDocument document = compile(
			"<grammar " + RNG + "><start><element name=\"a\"><text/></element></start></grammar>");

		assertEquals(List.of(), validate(document, "<a>x</a>"));
		assertEquals(List.of(unknown("b")), validate(document, "<b/>"));
	}

	/** A foreign element whose name the table held before the grammar's is skipped like any other. */
	@Test
	void foreignElementNamedBeforeTheGrammar() throws Exception {
		// The foreign name is already in the table when the grammar's f:note is met; it must still
		// be skipped and leave a with text content.
		m_context.getNameTable().get("urn:f", "note");

		ValidationDocument document = compile(
			"<grammar " + RNG + "><start><element name=\"a\"><f:note xmlns:f=\"urn:f\"/><text/></element></start></grammar>");
		assertEquals(List.of(), m_messages, "grammar");

		assertEquals(List.of(), validate(document, "<a>x</a>"));
	}

	/** start and ref reach definitions; a defined element is not a root of its own. */
	@Test
	void referencesToDefinitions() throws Exception {
		ValidationDocument document = compile(
			"<grammar " + RNG + ">"
				+ "<start><ref name=\"doc\"/></start>"
				+ "<define name=\"doc\"><element name=\"doc\"><ref name=\"item\"/></element></define>"
				+ "<define name=\"item\"><element name=\"item\"><empty/></element></define>"
				+ "</grammar>");

		// item is defined but not reachable from start, so a root item is unknown; doc admits only
		// item, so a doc inside doc is out of place.
		assertEquals(List.of(), validate(document, "<doc><item/></doc>"));
		assertEquals(List.of(unknown("item")), validate(document, "<item/>"));
		assertTrue(validate(document, "<doc><doc/></doc>").contains(outOfPlace("doc", "doc")));
	}

	/** group content keeps its order, also when groups nest. */
	@Test
	void nestedGroups() throws Exception {
		ValidationDocument document = compile(
			"<grammar " + RNG + "><start><element name=\"doc\">"
				+ "<group><element name=\"a\"><empty/></element>"
				+ "<group><element name=\"b\"><empty/></element><element name=\"c\"><empty/></element></group>"
				+ "</group></element></start></grammar>");

		assertEquals(List.of(), validate(document, "<doc><a/><b/><c/></doc>"));
		// With b and c swapped, c is the child reported, because after a the nested group expects
		// b first.
		assertTrue(validate(document, "<doc><a/><c/><b/></doc>").contains(outOfPlace("doc", "c")));
	}

	/** text admits character data; empty admits no child element, also below the root. */
	@Test
	void textAndEmptyContent() throws Exception {
		ValidationDocument document = compile(
			"<grammar " + RNG + "><start><element name=\"doc\">"
				+ "<element name=\"t\"><text/></element>"
				+ "<element name=\"e\"><empty/></element>"
				+ "</element></start></grammar>");

		assertEquals(List.of(), validate(document, "<doc><t>some text</t><e/></doc>"));
		// The t inside e is the offending child, reported against e rather than doc.
		assertTrue(validate(document, "<doc><t>x</t><e><t/></e></doc>").contains(outOfPlace("e", "t")));
	}

	/** Patterns without a handler of their own (attribute, optional, ...) leave definitions and names as they are. */
	@Test
	void patternsWithoutAHandlerOfTheirOwn() throws Exception {
		// The grammar must still compile silently, a doc without an id attribute passes, and a,
		// reached only through optional inside doc, is not accepted as a root.
		ValidationDocument document = compile(
			"<grammar " + RNG + "><start><ref name=\"doc\"/></start>"
				+ "<define name=\"doc\"><element name=\"doc\"><attribute name=\"id\"/>"
				+ "<optional><element name=\"a\"><empty/></element></optional></element></define></grammar>");
		assertEquals(List.of(), m_messages, "grammar");

		assertEquals(List.of(), validate(document, "<doc><a/></doc>"));
		assertEquals(List.of(unknown("a")), validate(document, "<a/>"));
	}
}
