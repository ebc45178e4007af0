/*
 * Runs small documents through XMLParser with the RecordingContext and RecordingSink from
 * XMLParserUsesTest, then compares either the recorded diagnostics or the sink's event lines with
 * the expected text. Each diagnostic is recorded as its priority, a space and the message.
 * RecordingContext refuses priority 1, so the parser throws on it. Priority 2 is accepted, so the
 * parse goes on after it. One test subclasses XMLParser to supply its own entities, and another
 * overrides getOption to turn on whitespace stripping and multiple roots.
 */
package com.drabenix.xml.parser;

import com.drabenix.parser.WellFormedException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.parser.Entity;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The well-formedness checks of XMLParser and the options it honours.
 */
class XMLParserWellFormednessTest {

    /** Parses the text into a recording sink and returns the diagnostics. */
    static List<String> messages(String xml) throws Exception {
	// Each call builds a new context and sink, so repeated calls, as on the `<a/><b/>` lines
	// below, parse again from scratch.
	return parse(xml, new XMLParserUsesTest.RecordingContext(null), new XMLParserUsesTest.RecordingSink());
    }

    static List<String> parse(String xml, XMLParserUsesTest.RecordingContext context, XMLParserUsesTest.RecordingSink sink)
	throws Exception {
	// The WellFormedException is swallowed because the context has already recorded the refused
	// message. The returned list therefore still holds it. The list is the context's own, so
	// reusing one context adds to the same list.
	try {
	    new XMLParser(sink, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), context).parse();
	} catch (WellFormedException e) {
	    // a refused fatal error; it was recorded first
	}
	return context.m_messages;
    }

    @Test
    void elementStructure() throws Exception {
	// Only the mismatch is expected: after it, the trailing `</a>` produces no further message.
	assertEquals(List.of("2 End tag [a] did not match start tag [b]."), messages("<a><b></a></a>"));
	// An element still open at end of input is priority 1, so the parse stops there.
	assertEquals(List.of("1 " + WellFormedException.unmatchedElement("a").getMessage()), messages("<a><b></b>"));
	assertEquals(List.of("2 Expecting comment, element or processing-instruction."), messages("<a/>text"));
	assertEquals(List.of("2 Document missing root element."), messages("<!--c-->"));
	assertEquals(List.of("2 Illegal character [x] found in prolog of XML document,"), messages("x<a/>"));
	assertEquals(List.of("2 The DOCTYPE declaration cannot appear more than once in a single document."),
	    messages("<!DOCTYPE a><!DOCTYPE a><a/>"));
	// A second root gives exactly one priority 2 message; its wording is not checked.
	assertEquals(1, messages("<a/><b/>").size());
	assertTrue(messages("<a/><b/>").get(0).startsWith("2 "), messages("<a/><b/>").toString());
    }

    @Test
    void attributesAndNamespaces() throws Exception {
	assertEquals(List.of("2 " + WellFormedException.uniqueAttribute("x").getMessage()), messages("<a x='1' x='2'/>"));
	// Both prefixes are bound to `u`, so `p:x` and `q:x` share an expanded name. The duplicate is
	// reported under the second raw name.
	assertEquals(List.of("2 " + WellFormedException.uniqueAttribute("q:x").getMessage()),
	    messages("<a xmlns:p='u' xmlns:q='u' p:x='1' q:x='2'/>"));
	assertEquals(List.of("2 " + WellFormedException.uniqueAttribute("xmlns:p").getMessage()),
	    messages("<a xmlns:p='u' xmlns:p='v'/>"));
	assertEquals(List.of("2 " + WellFormedException.illegalNamespacePrefix("p").getMessage()), messages("<p:a/>"));
	assertEquals(List.of("2 " + WellFormedException.noLAngleInAttributeValue("x").getMessage()), messages("<a x='<'/>"));
	// References in attribute values, the other quote character and the `xml` prefix all parse
	// without any message.
	assertEquals(List.of(), messages("<a x='&lt;&#60;' y=\"'\" xml:lang='en'/>"));
	assertEquals(List.of("1 " + WellFormedException.unexpectedEndOfFile().getMessage()), messages("<a x='1"));
	// A 70000-character value goes past the 65536 limit. The error is priority 2, so it does not
	// stop the parse.
	assertEquals(List.of("2 " + WellFormedException.attributeTooLarge("x", 65536).getMessage()),
	    messages("<a x='" + "v".repeat(70000) + "'/>"));

	// a binding ends with its element
	assertEquals(List.of("2 " + WellFormedException.illegalNamespacePrefix("p").getMessage()),
	    messages("<a><b xmlns:p='u'><p:c/></b><p:c/></a>"));
    }

    @Test
    void characterDataAndCData() throws Exception {
	// A literal `]]>` in content is an error, while the escaped `&gt;` form below is accepted.
	assertEquals(List.of("2 " + WellFormedException.invalidTextContent().getMessage()), messages("<a>x]]>y</a>"));
	assertEquals(List.of(), messages("<a>x]]&gt;y</a>"));

	// A run longer than the match buffer comes in chunks of one node.
	XMLParserUsesTest.RecordingSink longText = new XMLParserUsesTest.RecordingSink();
	parse("<a>" + "x".repeat(70000) + "</a>", new XMLParserUsesTest.RecordingContext(null), longText);
	// With the same id 2, the 70000 x's come as a first event of 65536 characters and a second of
	// 70000 − 65536 = 4464.
	assertEquals("D\n1 E 0 a\n2 T 1 " + "x".repeat(65536) + "\n2 T 1 " + "x".repeat(70000 - 65536) + "\nS\nED\n",
	    longText.m_events.toString());

	XMLParserUsesTest.RecordingSink sink = new XMLParserUsesTest.RecordingSink();
	List<String> errors = parse("<a><![CDATA[x]y]]z]]></a>", new XMLParserUsesTest.RecordingContext(null), sink);
	assertEquals(List.of(), errors);
	// Every `]` inside the CDATA arrives as its own chunk under id 2. Because of this, `]]` yields
	// an empty chunk between the two brackets.
	assertEquals("D\n1 E 0 a\n2 C 1 x\n2 C 1 ]\n2 C 1 y\n2 C 1 ]\n2 C 1 \n2 C 1 ]\n2 C 1 z\nS\nED\n",
	    sink.m_events.toString());

	// The missing `]]>` is reported first at priority 2, and then the still-open `a` fatally ends
	// the parse.
	assertEquals(List.of("2 " + WellFormedException.unterminatedCDATASection().getMessage(),
	    "1 " + WellFormedException.unmatchedElement("a").getMessage()), messages("<a><![CDATA[x"));
    }

    @Test
    void whiteSpaceLongerThanTheBuffer() throws Exception {
	XMLParserUsesTest.RecordingSink sink = new XMLParserUsesTest.RecordingSink();
	assertEquals(List.of(), parse("<a/>" + " ".repeat(70000), new XMLParserUsesTest.RecordingContext(null), sink));
	// Unlike long text, the two whitespace chunks get separate ids, 2 and 3, both at depth 0.
	assertEquals("D\n1 E 0 a/\n2 W 0\n3 W 0\nS\nED\n", sink.m_events.toString());
    }

    /**
     * The low 32 bits are 65 and 0x42, both in range, so the expected error shows the reference is
     * judged on its full value.
     */
    @Test
    void characterReferencesBeyondUnicode() throws Exception {
	// both wrap to a legal character in 32 bits
	for (String reference : new String[] { "&#4294967361;", "&#x100000042;" })
	    assertEquals(List.of("2 " + WellFormedException.illegalCharacterEntity(reference).getMessage()),
		messages("<a>" + reference + "</a>"));
    }

    /**
     * 65534 x's plus `]]` make exactly 65536 characters. No message is expected even though the
     * `>` follows only after `<b/>`.
     */
    @Test
    void closingBracketsEndAtMarkup() throws Exception {
	// "]]" fills the match buffer right before a tag; the '>' after the tag is plain text.
	assertEquals(List.of(), messages("<a>" + "x".repeat(65534) + "]]<b/>>y</a>"));
    }

    @Test
    void entitiesParsedAsMarkup() throws Exception {
	final java.util.Map<String, com.drabenix.xml.parser.entity.GeneralEntity> entities = new java.util.HashMap<>();
	entities.put("e", new com.drabenix.xml.parser.entity.GeneralEntity("e", "<i x='&lt;'>&amp;&f;</i>"));
	entities.put("f", new com.drabenix.xml.parser.entity.GeneralEntity("f", "[&#x41;&lt;]"));
	entities.put("r", new com.drabenix.xml.parser.entity.GeneralEntity("r", "<i>&s;</i>"));
	entities.put("s", new com.drabenix.xml.parser.entity.GeneralEntity("s", "&r;"));
	entities.put("open", new com.drabenix.xml.parser.entity.GeneralEntity("open", "<i>"));
	class EntityParser extends XMLParser {
	    EntityParser(XMLParserUsesTest.RecordingSink sink, String xml, ParserContext context) {
		super(sink, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), context);
	    }

	    @Override
	    protected com.drabenix.xml.parser.entity.EntityProvider getEntityProvider() {
		return new com.drabenix.xml.parser.entity.EntityProvider() {
		    public boolean isStandalone() {
			return false;
		    }

		    public Entity retrieve(CharArrayReference name, boolean isParameter) {
			Entity entity = isParameter ? null : entities.get(name.toString());
			return entity != null ? entity : com.drabenix.xml.parser.entity.BuiltInEntityProvider.getInstance()
			    .retrieve(name, isParameter);
		    }
		};
	    }
	}

	XMLParserUsesTest.RecordingSink sink = new XMLParserUsesTest.RecordingSink();
	XMLParserUsesTest.RecordingContext context = new XMLParserUsesTest.RecordingContext(null);
	// The replacement text of `e` is parsed as markup, giving element `i` at depth 1 with
	// attribute `x` unescaped to `<`. The nested `&f;` becomes text `[A<]` with its references
	// resolved.
	new EntityParser(sink, "<a>1&e;2</a>", context).parse();
	assertEquals(List.of(), context.m_messages);
	assertEquals("D\n1 E 0 a\n2 T 1 1\n3 E 1 i\n4 A 2 x=<\n5 T 2 &\n6 T 2 [A<]\n7 T 1 2\nS\nED\n",
	    sink.m_events.toString());

	context = new XMLParserUsesTest.RecordingContext(null);
	// `r` refers to `s`, which refers back to `r`, so the cycle is reported once under `r` at
	// priority 2.
	new EntityParser(new XMLParserUsesTest.RecordingSink(), "<a>&r;</a>", context).parse();
	assertEquals(List.of("2 " + WellFormedException.recursiveEntity("r").getMessage()), context.m_messages);

	context = new XMLParserUsesTest.RecordingContext(null);
	// The `<i>` opened inside the entity is not closed within it, so the `</i>` in the document is
	// reported as unmatched.
	new EntityParser(new XMLParserUsesTest.RecordingSink(), "<a>&open;</i></a>", context).parse();
	assertEquals(List.of("2 " + WellFormedException.unmatchedElement("i").getMessage()), context.m_messages);
    }

    @Test
    void optionsXmlSpaceAndMultipleRoots() throws Exception {
	XMLParserUsesTest.RecordingContext context = new XMLParserUsesTest.RecordingContext(null) {
	    @Override
	    public CharArrayReference getOption(QName name) {
		// Any other option returns null, so no built-in entity set is requested.
		if (name.equals(ParserOptions.XMLSPACE))
		    return ParserOptions.XMLSPACE_STRIP;
		if (name.equals(ParserOptions.XML_ALLOW_MULTIPLE_ROOTS))
		    return new CharString("true");
		return null;
	    }
	};
	XMLParserUsesTest.RecordingSink sink = new XMLParserUsesTest.RecordingSink();
	assertEquals(List.of(), parse("<a>\n <b> x </b>\n</a><c/>", context, sink));
	// With stripping on, whitespace-only text disappears while ` x ` keeps its spaces. Root `c`
	// follows at depth 0 without an error.
	assertEquals("D\n1 E 0 a\n2 E 1 b\n3 T 2  x \n4 E 0 c/\nS\nED\n", sink.m_events.toString());
    }

    @Test
    void contextThatRefusesErrorsStopsTheParse() {
	// DefaultParserContext makes even this priority 2 mismatch stop the parse with an exception
	// carrying the message.
	WellFormedException e = assertThrows(WellFormedException.class, () ->
	    new XMLParser(new XMLParserUsesTest.RecordingSink(),
		new ByteArrayInputStream("<a><b></a>".getBytes(StandardCharsets.UTF_8)), new DefaultParserContext()).parse());
	assertEquals("End tag [a] did not match start tag [b].", e.getMessage());
    }
}
