/*
 * Checks the SAX bridges in both directions, and the SAX Serializer. Toolkit parser events go
 * through ContentHandlerOutputSequence into a JDK TransformerHandler or a recording handler. JDK
 * SAX2 and SAX1 readers feed OutputSequenceContentHandler and OutputSequenceDocumentHandler, which
 * write through an OutputSequenceSerializer. A JDK reader also drives Serializer as content,
 * lexical and declaration handler. Results are compared event by event with Recorder, or by
 * parsing expected and actual text into DOM trees, so formatting differences that keep the content
 * the same do not fail a test.
 */
package com.drabenix.xml.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drabenix.util.exception.InvalidOperationException;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.XMLParser;
import com.drabenix.xml.sax.Serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderAdapter;

/**
 * The SAX bridges (events to a ContentHandler, SAX events into an OutputSequence) and the SAX
 * serializer.
 */
public class SaxBridgeTest {

	/** Body of the test document: namespaces, attributes, text with &amp; and &lt;, CDATA, a comment, a PI. */
	static final String BODY = "<r:root xmlns:r=\"urn:r\" xmlns=\"urn:d\" a=\"1\" r:b=\"two\">"
			+ "<item n=\"42\">x &amp; y &lt; z</item><![CDATA[<c>&]]><!--in--><?pi data?><empty/></r:root>";

	/**
	 * The declaration names UTF-8, which matches the bytes parse produces.
	 */
	static final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + BODY;

	/** Parses the document with the toolkit's parser into the sink. */
	static void parse(String xml, OutputSequence sink) throws Exception {
		new XMLParser(sink, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), new DefaultParserContext()).parse();
	}

	/** Canonical comparison through the JDK: both texts must give equal DOM trees. */
	static void assertEquivalent(String expected, String actual) throws Exception {
		// Namespace awareness makes prefixes resolve to URIs. Coalescing merges CDATA into the
		// surrounding text, so a CDATA section and an equal escaped text compare the same.
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setCoalescing(true);
		Document a = f.newDocumentBuilder().parse(new InputSource(new StringReader(expected)));
		Document b = f.newDocumentBuilder().parse(new InputSource(new StringReader(actual)));
		// Normalizing joins adjacent text nodes, so text split into several chunks still compares
		// equal.
		a.normalizeDocument();
		b.normalizeDocument();
		// Only the document elements are compared, so content outside the root, such as a doctype,
		// is not part of the check.
		assertTrue(a.getDocumentElement().isEqualNode(b.getDocumentElement()), "not equivalent:\n" + expected + "\n" + actual);
	}

	/** Records the SAX events it receives, one line each. */
	static class Recorder extends DefaultHandler {
		/**
		 * Each event becomes one string, so a test can check the sequence with list equality or
		 * indexes.
		 */
		final List<String> events = new ArrayList<String>();

		public void startDocument() { events.add("startDocument"); }
		public void endDocument() { events.add("endDocument"); }
		public void startPrefixMapping(String p, String u) { events.add("startPrefixMapping " + p + "=" + u); }
		public void endPrefixMapping(String p) { events.add("endPrefixMapping " + p); }
		/**
		 * Attributes are written as {uri}local=value after the element's URI, local name and
		 * qualified name; an empty URI gives "{}".
		 */
		public void startElement(String u, String l, String q, Attributes atts) {
			StringBuilder b = new StringBuilder("startElement {" + u + "}" + l + " " + q);
			for (int i = 0; i < atts.getLength(); i++) {
				b.append(" {").append(atts.getURI(i)).append("}").append(atts.getLocalName(i)).append("=").append(atts.getValue(i));
			}
			events.add(b.toString());
		}
		public void endElement(String u, String l, String q) { events.add("endElement " + q); }
		public void characters(char[] c, int o, int n) { events.add("characters " + new String(c, o, n)); }
	}

	// ---- events to a SAX ContentHandler ----

	@Test
	public void parserEventsReachTransformerHandler() throws Exception {
		TransformerHandler handler = ((SAXTransformerFactory)SAXTransformerFactory.newInstance()).newTransformerHandler();
		StringWriter out = new StringWriter();
		handler.setResult(new StreamResult(out));
		// The expected text drops the comment, because the bridge does not pass comments on to the
		// handler.
		parse(DOC, new ContentHandlerOutputSequence(handler));
		// the comment is dropped by the bridge; everything else must come out the same
		assertEquivalent(DOC.replace("<!--in-->", ""), out.toString());
	}

	@Test
	public void parserEventsArriveInSaxOrder() throws Exception {
		Recorder recorder = new Recorder();
		parse(DOC, new ContentHandlerOutputSequence(recorder));
		List<String> e = recorder.events;
		assertEquals("startDocument", e.get(0));
		// The two prefix mappings come right after startDocument, in either order, before the
		// root's startElement.
		assertTrue(e.subList(1, 3).contains("startPrefixMapping r=urn:r"), e.toString());
		assertTrue(e.subList(1, 3).contains("startPrefixMapping =urn:d"), e.toString());
		assertEquals("startElement {urn:r}root r:root {}a=1 {urn:r}b=two", e.get(3));
		assertEquals("startElement {urn:d}item item {}n=42", e.get(4));
		// The item text may arrive in several characters calls, so they are joined before
		// comparing with the unescaped value.
		assertEquals("x & y < z", String.join("", e.subList(5, e.indexOf("endElement item"))).replace("characters ", ""));
		// The CDATA content arrives as ordinary characters directly after the item element ends.
		assertEquals("characters <c>&", e.get(e.indexOf("endElement item") + 1));
		int empty = e.indexOf("startElement {urn:d}empty empty");
		assertEquals("endElement empty", e.get(empty + 1));
		// The last four events are the root's end, its two endPrefixMapping calls in either order,
		// and endDocument.
		assertEquals("endElement r:root", e.get(e.size() - 4));
		assertTrue(e.subList(e.size() - 3, e.size() - 1).containsAll(List.of("endPrefixMapping r", "endPrefixMapping ")), e.toString());
		assertEquals("endDocument", e.get(e.size() - 1));
	}

	@Test
	public void throwingHandlerSurfacesAsInvalidOperation() throws Exception {
		SAXException refusal = new SAXException("refused");
		DefaultHandler handler = new DefaultHandler() {
			public void startElement(String u, String l, String q, Attributes a) throws SAXException {
				throw refusal;
			}
		};
		// A SAXException thrown by the handler reaches the caller wrapped in
		// InvalidOperationException, with the original exception kept as its cause.
		InvalidOperationException e = assertThrows(InvalidOperationException.class,
				() -> parse(DOC, new ContentHandlerOutputSequence(handler)));
		assertSame(refusal, e.getCause());
	}

	// ---- SAX events into an OutputSequence ----

	/** Writes the document through a JDK reader into a serializer and returns the text. */
	static String throughSax2(String xml) throws Exception {
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		XMLReader reader = f.newSAXParser().getXMLReader();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The reader's namespace-aware SAX2 events are turned into output-sequence calls and
		// written out as UTF-8.
		reader.setContentHandler(new OutputSequenceContentHandler(OutputSequenceSerializer.newInstanceUTF8(bytes)));
		reader.parse(new InputSource(new StringReader(xml)));
		return bytes.toString("UTF-8");
	}

	@Test
	public void sax2EventsAreWrittenBack() throws Exception {
		// BODY is the expected text because the DOM comparison looks only at the root element, and
		// the comment is left out of it.
		assertEquivalent(BODY.replace("<!--in-->", ""), throughSax2(DOC));
	}

	@Test
	public void sax1EventsAreWrittenBackWithResolvedPrefixes() throws Exception {
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		// XMLReaderAdapter turns SAX2 events into SAX1 DocumentHandler calls, which carry only
		// qualified names, so the handler has to resolve prefixes itself.
		XMLReaderAdapter adapter = new XMLReaderAdapter(f.newSAXParser().getXMLReader());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		adapter.setDocumentHandler(new OutputSequenceDocumentHandler(OutputSequenceSerializer.newInstanceUTF8(bytes)));
		adapter.parse(new InputSource(new StringReader(DOC)));
		assertEquivalent(BODY.replace("<!--in-->", ""), bytes.toString("UTF-8"));
	}

	// ---- SAX events as XML text ----

	/** Runs a JDK reader with the serializer as content, lexical and declaration handler. */
	static String throughSerializer(String xml, int maxCharacter) throws Exception {
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		XMLReader reader = f.newSAXParser().getXMLReader();
		StringWriter writer = new StringWriter();
		// A maxCharacter of 0 or less leaves the serializer's default limit in place.
		Serializer serializer = new Serializer(writer);
		if (maxCharacter > 0) {
			serializer.setMaxCharacter(maxCharacter);
		}
		reader.setContentHandler(serializer);
		// Comments, CDATA and DTD declarations reach the serializer only through these two
		// properties.
		reader.setProperty("http://xml.org/sax/properties/lexical-handler", serializer);
		reader.setProperty("http://xml.org/sax/properties/declaration-handler", serializer);
		reader.parse(new InputSource(new StringReader(xml)));
		writer.flush();
		return writer.toString();
	}

	@Test
	public void serializerWritesDoctypeDeclarationsAndComments() throws Exception {
		String xml = "<!DOCTYPE doc [<!--d1--><!ELEMENT doc (p*)><!ELEMENT p (#PCDATA)>"
				+ "<!ATTLIST p id ID #IMPLIED kind (a|b) \"a\"><!--d2--><!ENTITY e \"E\">]>"
				+ "<doc><!--c--><p id=\"x\">&e; &amp; <![CDATA[<&>]]></p></doc>";
		String text = throughSerializer(xml, 0);
		// The serializer writes the internal subset on its own lines after "doc[" and puts a space
		// inside each comment's delimiters.
		assertTrue(text.startsWith("<!DOCTYPE doc[\n<!-- d1 --><!ELEMENT doc (p*)><!ELEMENT p (#PCDATA)>"
				+ "<!ATTLIST p id ID #IMPLIED kind (a|b) \"a\"><!-- d2 --><!ENTITY e \"E\">\n]>"), text);
		assertTrue(text.contains("<!-- c -->"), text);
		assertTrue(text.contains("<![CDATA[<&>]]>"), text);
		// the text written is itself a document the JDK reads back to the same content
		assertEquivalent(xml.replace("<!--c-->", "<!-- c -->"), text);
		// each attribute list is closed by the next one and by the end of the DTD
		String lists = "<!DOCTYPE a [<!ELEMENT a (b)><!ELEMENT b EMPTY><!ATTLIST a x CDATA #IMPLIED>"
				+ "<!ATTLIST b y CDATA #IMPLIED>]><a><b/></a>";
		// An empty element comes back as a start tag followed by an end tag, not as a self-closing
		// tag.
		assertEquals("<!DOCTYPE a[\n<!ELEMENT a (b)><!ELEMENT b EMPTY><!ATTLIST a x CDATA #IMPLIED>"
				+ "<!ATTLIST b y CDATA #IMPLIED>\n]><a><b></b></a>", throughSerializer(lists, 0));
	}

	@Test
	public void charactersAboveTheMaximumBecomeReferences() throws Exception {
		String xml = "<a t=\"\u00e9\">\u00e9\u20ac</a>";
		String refs = throughSerializer(xml, 0);
		// With the default limit, é and € both become character references, and the text still
		// parses to the same content.
		assertTrue(!refs.contains("\u00e9") && !refs.contains("\u20ac"), refs);
		assertEquivalent(xml, refs);
		String latin = throughSerializer(xml, 255);
		// With a limit of 255, é is written as is but €, above the limit, becomes a reference.
		assertTrue(latin.contains("t=\"\u00e9\"") && latin.contains(">\u00e9") && !latin.contains("\u20ac"), latin);
		assertEquivalent(xml, latin);
	}

	// ---- namespace and attribute handling ----

	@Test
	public void sax1ResolvesDeclarationsInScopeAndOnTheElement() throws Exception {
		// the prefix is declared on the element that uses it (after an attribute using it),
		// redeclared below, and the default namespace is undone; unprefixed attributes stay in
		// no namespace
		String xml = "<p:a p:x=\"1\" xmlns:p=\"urn:1\" y=\"2\"><p:b xmlns:p=\"urn:2\" p:z=\"3\"/>"
				+ "<c xmlns=\"urn:3\"><d xmlns=\"\"/></c><p:e/></p:a>";
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		XMLReaderAdapter adapter = new XMLReaderAdapter(f.newSAXParser().getXMLReader());
		Recorder recorder = new Recorder();
		// SAX1 events are bridged into an output sequence and back out to SAX, so Recorder shows
		// the namespaces the handler resolved.
		OutputSequenceDocumentHandler handler = new OutputSequenceDocumentHandler(new ContentHandlerOutputSequence(recorder));
		adapter.setDocumentHandler(handler);
		adapter.parse(new InputSource(new StringReader(xml)));
		List<String> starts = new ArrayList<String>();
		for (String event : recorder.events) {
			if (event.startsWith("startElement")) {
				starts.add(event);
			}
		}
		// Attribute x uses prefix p before xmlns:p appears on the same element and still gets
		// urn:1. Attribute y stays in no namespace. The inner p is urn:2, and d undoes the default
		// namespace. After b ends, e gets urn:1 again.
		assertEquals(List.of("startElement {urn:1}a p:a {urn:1}x=1 {}y=2",
				"startElement {urn:2}b p:b {urn:2}z=3",
				"startElement {urn:3}c c",
				"startElement {}d d",
				"startElement {urn:1}e p:e"), starts);
	}

	@Test
	public void contentHandlerSequenceEndsMappingsWithTheirElement() throws Exception {
		Recorder recorder = new Recorder();
		parse("<a><b xmlns:q=\"urn:q\" q:k=\"v\"/><c/></a>", new ContentHandlerOutputSequence(recorder));
		// The prefix mapping starts just before b and ends right after endElement b, without
		// touching the events of a or c.
		assertEquals(List.of("startDocument", "startElement {}a a",
				"startPrefixMapping q=urn:q", "startElement {}b b {urn:q}k=v", "endElement b", "endPrefixMapping q",
				"startElement {}c c", "endElement c", "endElement a", "endDocument"),
				recorder.events);
	}
}
