/*
 * Loads small schemas through SemTEXLoader, where smx:handler names a handler class, then streams
 * XML through SemTEXCompiler inside an XMLParser. Each test compares the calls the recording
 * handlers logged. Every handler writes to the one static EVENTS list, so run clears it before
 * each parse and returns a copy. The tests cover handler calls and the global context, the
 * parent's context after a child, handlers reached through a type or a derived type, the smx:base
 * package prefix, and a handler class that cannot be found.
 */
package com.drabenix.xml.semtex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.XMLParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Loads schemas whose smx annotations name handlers, then streams documents through SemTEXCompiler.
 */
class SemTEXCompilerTest {
	/**
	 * Opens the schema but leaves it unclosed; load appends the components and then the closing
	 * tag.
	 */
	private static final String SCHEMA = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
		+ " xmlns:smx=\"http://schemas.example/SemTEX\">\n";

	/**
	 * The same context object is passed to the loader, the compiler and the XML parser.
	 */
	private final ParserContext m_context = new DefaultParserContext();

	/** The caller's global context. */
	private static final class MapContext implements GlobalContext {
		private final Map<String, Object> m_values = new HashMap<>();

		@Override
		public void initialize(CharArrayReference buffer, ParserContext parserContext) {
		}

		@Override
		public void destroy() {
		}

		@Override
		public void set(String name, Object value) {
			m_values.put(name, value);
		}

		@Override
		public Object get(String name) {
			return m_values.get(name);
		}
	}

	private static ByteArrayInputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	private ValidationDocument load(String components) throws Exception {
		return new SemTEXLoader(stream(SCHEMA + components + "</xs:schema>\n"), m_context).load();
	}

	/** Streams the document and returns the handler calls it made. */
	private List<String> run(ValidationDocument document, String xml, GlobalContext globalContext) throws Exception {
		// EVENTS is static and shared by all recording handlers, so without this clear, calls from
		// an earlier run in the same test would appear in the result.
		RecordingHandler.EVENTS.clear();
		new XMLParser(new SemTEXCompiler(document, m_context, globalContext), stream(xml), m_context).parse();
		// Copied so that a later clear does not empty a list the test still holds.
		return List.copyOf(RecordingHandler.EVENTS);
	}

	@BeforeEach
	void clear() {
		RecordingHandler.EVENTS.clear();
	}

	@Test
	void handlersFollowTheDocument() throws Exception {
		ValidationDocument document = load(
			"<xs:element name=\"orders\"><xs:complexType><xs:sequence>"
				+ "<xs:element ref=\"order\" maxOccurs=\"unbounded\"/></xs:sequence></xs:complexType></xs:element>\n"
				+ "<xs:element name=\"order\" smx:handler=\"com.drabenix.xml.semtex.RecordingHandler\">"
				+ "<xs:complexType mixed=\"true\"><xs:attribute name=\"id\"/></xs:complexType></xs:element>\n");
		MapContext globalContext = new MapContext();
		globalContext.set("run", "r1");

		// orders has no handler and logs nothing. Each order start shows r1, read from the global
		// context through get("run"). The second order has no text, so it makes no text call.
		assertEquals(List.of(
			"element start order r1", "element attribute id=1", "element text abc", "element end order",
			"element start order r1", "element attribute id=2", "element end order"),
			run(document, "<orders><order id=\"1\">abc</order><order id=\"2\"/></orders>", globalContext));
	}

	/** After a child element ends, the parent's handler gets the parent's context again. */
	@Test
	void contextAfterAChild() throws Exception {
		ValidationDocument document = load(
			"<xs:element name=\"p\" smx:handler=\"com.drabenix.xml.semtex.ContextRecordingHandler\">"
				+ "<xs:complexType mixed=\"true\"><xs:sequence><xs:element ref=\"c\"/></xs:sequence></xs:complexType></xs:element>\n"
				+ "<xs:element name=\"c\" smx:handler=\"com.drabenix.xml.semtex.RecordingHandler\"/>\n");

		// With a null global context the start lines carry no run value, and text b after the
		// child c still reports p as its inherited value.
		assertEquals(List.of(
			"context start p", "context text a in p", "element start c", "element end c", "context text b in p",
			"context end p"),
			run(document, "<p>a<c/>b</p>", null));
	}

	/** A type's handler serves the elements of that type and of types derived from it. */
	@Test
	void elementAndTypeHandlers() throws Exception {
		ValidationDocument document = load(
			"<xs:complexType name=\"Item\" smx:handler=\"com.drabenix.xml.semtex.TypeRecordingHandler\">"
				+ "<xs:attribute name=\"n\"/></xs:complexType>\n"
				+ "<xs:complexType name=\"Part\"><xs:complexContent><xs:extension base=\"Item\">"
				+ "<xs:attribute name=\"m\"/></xs:extension></xs:complexContent></xs:complexType>\n"
				+ "<xs:element name=\"item\" type=\"Item\"/>\n"
				+ "<xs:element name=\"part\" type=\"Part\"/>\n"
				+ "<xs:element name=\"own\" type=\"Item\" smx:handler=\"com.drabenix.xml.semtex.RecordingHandler\"/>\n");

		// item and part both get Item's type handler, part through derivation, while own's element
		// handler takes the place of the type's.
		assertEquals(List.of("type start item", "type attribute n=1", "type end item"),
			run(document, "<item n=\"1\"/>", null));
		assertEquals(List.of("type start part", "type attribute m=2", "type end part"),
			run(document, "<part m=\"2\"/>", null));
		assertEquals(List.of("element start own", "element attribute n=3", "element end own"),
			run(document, "<own n=\"3\"/>", null));
	}

	/** smx:base gives the package of the handler named on the same component and on later ones. */
	@Test
	void basePackage() throws Exception {
		ValidationDocument document = load(
			"<xs:element name=\"a\" smx:base=\"com.drabenix.xml.semtex\" smx:handler=\"RecordingHandler\"/>\n"
				+ "<xs:element name=\"b\" smx:handler=\"TypeRecordingHandler\"/>\n");

		assertEquals(List.of("element start a", "element end a"), run(document, "<a/>", null));
		// b names only a class name and has no smx:base of its own, yet it resolves in the package
		// set on a.
		assertEquals(List.of("type start b", "type end b"), run(document, "<b/>", null));
	}

	@Test
	void missingHandlerClass() {
		TLException exception = assertThrows(TLException.class,
			() -> load("<xs:element name=\"a\" smx:handler=\"NoSuchClass\"/>\n"));

		// The failed class lookup reaches the test as the cause of the TLException thrown from
		// load.
		assertInstanceOf(ClassNotFoundException.class, exception.getCause());
	}
}
