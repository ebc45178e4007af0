package com.drabenix.xml.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drabenix.error.TLException;
import com.drabenix.util.CharString;
import com.drabenix.util.log.ErrorPriority;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Binary marshalling, its replay into a sink, and its direct rendering as XML text.
 */
public class BinaryMarshallingTest {

	/** XML declaration, prolog PI and comment, namespaces, attributes, text, CDATA, comment, PI. */
	static final String BODY = "<r:root xmlns:r=\"urn:r\" xmlns=\"urn:d\" a=\"1\" r:b=\"\u00e9t\u00e9\">\n"
			+ "  <item n=\"4&amp;&quot;2\">x &amp; y &lt; z \u20ac</item>\n"
			+ "  <![CDATA[<raw>&]]><!--in--><?pi some data?><empty/>\n"
			+ "</r:root>";

	static final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?app run?>\n<!--top-->\n" + BODY;

	/** Parses the text into the sink. */
	static void parse(String xml, OutputSequence sink) throws Exception {
		new XMLParser(sink, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), new DefaultParserContext()).parse();
	}

	/** The text the serializer writes when fed by the parser directly. */
	static String serialize(String xml) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		parse(xml, new OutputSequenceSerializer(out, "UTF-8"));
		return out.toString("UTF-8");
	}

	/** The marshalled form of the text. */
	static byte[] marshal(String xml) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		parse(xml, new OutputSequenceMarshaller(out));
		return out.toByteArray();
	}

	/** Replays marshalled bytes into a serializer. */
	static String replay(byte[] bytes) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new OutputSequenceUnmarshaller(new OutputSequenceSerializer(out, "UTF-8"), new ByteArrayInputStream(bytes)).process();
		return out.toString("UTF-8");
	}

	// ---- marshal and replay ----

	@Test
	public void replayWritesTheSameDocumentAsDirectSerialization() throws Exception {
		String direct = serialize(DOC);
		assertTrue(direct.contains("x &amp; y &lt; z"), direct);
		assertEquals(direct, replay(marshal(DOC)));
	}

	@Test
	public void plainXmlIsRefusedByItsHeader() {
		IOException e = assertThrows(IOException.class, () -> replay(DOC.getBytes(StandardCharsets.UTF_8)));
		assertEquals("truncated header", e.getMessage());
		IOException u = assertThrows(IOException.class,
				() -> new UnmarshallingSerializer(new ByteArrayInputStream(DOC.getBytes(StandardCharsets.UTF_8))));
		assertEquals("truncated header", u.getMessage());
	}

	// ---- binary to XML text ----

	/** Renders the marshalled bytes as text in the given encoding and decodes it. */
	static String render(byte[] bytes, String encoding) throws Exception {
		return new String(new UnmarshallingSerializer(new ByteArrayInputStream(bytes), encoding).readAllBytes(), encoding);
	}

	@Test
	public void binaryRendersAsTheSameTextInEveryEncoding() throws Exception {
		byte[] bytes = marshal(DOC);
		String utf8 = render(bytes, "UTF-8");
		assertTrue(utf8.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"), utf8);
		String rest = utf8.substring(utf8.indexOf("?>") + 2);
		assertEquals(serialize(DOC).substring(DOC.indexOf("?>") + 2), rest);
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-16\"?>" + rest, render(bytes, "UTF-16"));
		// read() one byte at a time gives the same bytes, each from 0 to 255, and -1 only at the end
		UnmarshallingSerializer bytewise = new UnmarshallingSerializer(new ByteArrayInputStream(bytes), "UTF-16");
		ByteArrayOutputStream single = new ByteArrayOutputStream();
		for (int b = bytewise.read(); b != -1; b = bytewise.read()) single.write(b);
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-16\"?>" + rest, single.toString("UTF-16"));
		assertEquals("<?xml version=\"1.0\" encoding=\"windows-1252\"?>" + rest, render(bytes, "windows-1252"));
		// without the euro sign, which ISO-8859-1 lacks
		byte[] latin = marshal(DOC.replace(" \u20ac", ""));
		String latinRest = rest.replace(" \u20ac", "");
		assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + latinRest, render(latin, "ISO-8859-1"));
		// with no encoding the original declaration is kept
		assertEquals(serialize(DOC), new String(new UnmarshallingSerializer(new ByteArrayInputStream(bytes)).readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void longTextAndNamesOutsideAsciiRenderInAMultiByteEncoding() throws Exception {
		// more bytes than the encoder converts in one pass
		String doc = "<n\u00e9 a\u00e9=\"1\">" + "\u4e2d".repeat(3000) + "</n\u00e9>";
		assertEquals(serialize(doc), render(marshal(doc), "GB18030"));
	}

	/** Hands out one byte per read, as a slow network stream may. */
	static class Trickle extends FilterInputStream {
		Trickle(byte[] bytes) {
			super(new ByteArrayInputStream(bytes));
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			return super.read(b, off, Math.min(len, 1));
		}
	}

	@Test
	public void aStreamReadOneByteAtATimeReplaysAndRenders() throws Exception {
		// every character of two or three bytes, in names too, is split between reads
		String doc = DOC.replace("empty", "\u4e2d\u00e9");
		byte[] bytes = marshal(doc);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new OutputSequenceUnmarshaller(new OutputSequenceSerializer(out, "UTF-8"), new Trickle(bytes)).process();
		assertEquals(serialize(doc), out.toString("UTF-8"));
		InputStream rendered = new UnmarshallingSerializer(new Trickle(bytes), "UTF-16");
		assertEquals(render(bytes, "UTF-16"), new String(rendered.readAllBytes(), "UTF-16"));
	}

	@Test
	public void longCommentsAndTextReplayIntoThePrettyPrinter() throws Exception {
		// both are marshalled in several records, so the printer receives them in chunks
		String comment = "<a><!--" + "c".repeat(40000) + "--></a>";
		String text = "<a><b>" + " ".repeat(32766) + "\n" + "t".repeat(10) + "</b></a>";
		for (String[] doc : new String[][] { { comment, comment }, { text, "<a><b>" + "t".repeat(10) + "</b></a>" } }) {
			ByteArrayOutputStream direct = new ByteArrayOutputStream();
			parse(doc[1], new OutputSequencePrettyPrinter(direct, "UTF-8"));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new OutputSequenceUnmarshaller(new OutputSequencePrettyPrinter(out, "UTF-8"), new ByteArrayInputStream(marshal(doc[0]))).process();
			assertEquals(direct.toString("UTF-8"), out.toString("UTF-8"));
		}
	}

	// ---- record kinds ----

	@Test
	public void eachRecordKindReplaysAndRenders() throws Exception {
		String[] docs = {
			"<a/>",
			"<a><b/><c>t</c></a>",
			"<p:a xmlns:p=\"urn:p\" p:x=\"1\"><b xmlns=\"urn:d\" y=\"2\"/></p:a>",
			"<a>x &amp; y &lt; z</a>",
			"<a><![CDATA[]]]]><![CDATA[> <&]]></a>",
			"<!--c1--><a><!--c2--></a><!--c3-->",
			"<?t1 d1?><a><?t2   d2?></a>",
			"<!DOCTYPE a [<!ELEMENT a ANY>]><a/>",
			// text longer than one record (32767 chars) and than the reader's 4096-char buffers
			"<a>" + "x &amp; \u00e9".repeat(8000) + "<!--" + "c".repeat(5000) + "--></a>",
		};
		for (String doc : docs) {
			String direct = serialize(doc);
			byte[] bytes = marshal(doc);
			assertEquals(direct, replay(bytes), doc);
			assertEquals(direct, render(bytes, "UTF-8"), doc);
		}
	}

	@Test
	public void charactersSplitByTheReadBufferRenderWhole() throws Exception {
		// names and values of two- and three-byte characters run across many 4096-byte reads;
		// shifting them by one to six characters puts every kind of split on a buffer end
		for (int shift = 0; shift < 7; shift++) {
			StringBuilder doc = new StringBuilder("<r>");
			for (int i = 0; i < 300; i++) {
				String name = "n\u00e9\u4e2d" + "x".repeat(shift) + i;
				doc.append("<" + name + " \u00e9t\u00e9" + i + "=\"v\u20ac\">\u00e9\u20ac</" + name + ">");
			}
			String xml = doc.append("</r>").toString();
			String direct = serialize(xml);
			byte[] bytes = marshal(xml);
			assertEquals(direct, replay(bytes));
			assertEquals(direct, render(bytes, "UTF-8"));
			assertEquals(direct, render(bytes, "UTF-16"));
		}
	}

	@Test
	public void errorRecordsAndMarksAreSkippedByBothReaders() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputSequenceMarshaller marshaller = new OutputSequenceMarshaller(out);
		marshaller.storeDocument(null);
		marshaller.storeElement(1, null, new com.drabenix.util.xml.QNameTable().get("", "a"), 0, null, false);
		marshaller.notify(ErrorPriority.ERROR, new TLException("x-00001", "an error"));
		marshaller.notify(ErrorPriority.WARNING, new TLException("x-00002", "a warning"));
		marshaller.storeText(2, new CharString("t"), 1, true);
		marshaller.setComplete();
		byte[] bytes = out.toByteArray();
		assertEquals("<a>t</a>", replay(bytes));
		assertEquals("<a>t</a>", render(bytes, "UTF-8"));
	}
}
