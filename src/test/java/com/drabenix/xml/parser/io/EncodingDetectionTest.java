/*
 * Checks how the parser and AutoDetectionReader choose an encoding from byte order marks, XML
 * declarations and defaults. parse feeds bytes to XMLParser with a sink that keeps only text
 * events, so its result is the document's concatenated character data. bytes puts a raw mark
 * before the encoded text, and slowStart simulates an input whose first read is short. The last
 * tests call the mark lookup and an XMLReader's line tracking across backup directly.
 */
package com.drabenix.xml.parser.io;

import com.drabenix.util.ByteArraySequence;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.io.AbstractOutputSequence;
import com.drabenix.xml.parser.ParserException;
import com.drabenix.xml.parser.XMLParser;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The encodings the parser detects from byte order marks and declarations.
 */
class EncodingDetectionTest {

    /**
     * The surrogate pair adds a character outside the BMP, which is four bytes in UTF-8 and
     * UTF-32.
     */
    static final String TEXT = "<a>\u00e9\u20ac\ud83d\ude00</a>";

    static String parse(byte[] bytes) throws Exception {
	return parse(new ByteArrayInputStream(bytes));
    }

    static String parse(InputStream in) throws Exception {
	final StringBuilder text = new StringBuilder();
	// Only storeText is overridden; every other event falls to AbstractOutputSequence. With a null
	// context, no parser options are set.
	new XMLParser(new AbstractOutputSequence() {
	    @Override
	    public void storeText(int id, CharArrayReference value, int depth, boolean complete) {
		text.append(value);
	    }
	}, in, null).parse();
	return text.toString();
    }

    /**
     * Java's UTF-16LE/BE and UTF-32LE/BE charsets write no mark of their own, so the bytes carry
     * only the given `bom`.
     */
    static byte[] bytes(byte[] bom, String charset, String text) throws Exception {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	out.write(bom);
	out.write(text.getBytes(Charset.forName(charset)));
	return out.toByteArray();
    }

    @Test
    void byteOrderMarks() throws Exception {
	String expected = "\u00e9\u20ac\ud83d\ude00";
	assertEquals(expected, parse(bytes(new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf }, "UTF-8", TEXT)));
	assertEquals(expected, parse(bytes(new byte[] { (byte) 0xff, (byte) 0xfe }, "UTF-16LE", TEXT)));
	assertEquals(expected, parse(bytes(new byte[] { (byte) 0xfe, (byte) 0xff }, "UTF-16BE", TEXT)));
	assertEquals(expected, parse(bytes(new byte[] { 0, 0, (byte) 0xfe, (byte) 0xff }, "UTF-32BE", TEXT)));
	// `ff fe 00 00` begins with the UTF-16LE mark, so the expected text shows that the longer
	// UTF-32LE mark wins.
	assertEquals(expected, parse(bytes(new byte[] { (byte) 0xff, (byte) 0xfe, 0, 0 }, "UTF-32LE", TEXT)));
    }

    @Test
    void declarationsAndDefaults() throws Exception {
	// Without a mark, the declared ISO-8859-1 maps byte 0xE9 to é. The next line falls back to
	// UTF-8 when there is no declaration.
	assertEquals("\u00e9", parse("<?xml version='1.0' encoding='ISO-8859-1'?><a>\u00e9</a>".getBytes(StandardCharsets.ISO_8859_1)));
	assertEquals("\u00e9", parse("<a>\u00e9</a>".getBytes(StandardCharsets.UTF_8)));
	// An empty element produces no text event, so the result is the empty string.
	assertEquals("", parse("<a/>".getBytes(StandardCharsets.UTF_8)));

	ParserException e = assertThrows(ParserException.class,
	    () -> parse("<?xml version='1.0' encoding='NOPE'?><a/>".getBytes(StandardCharsets.US_ASCII)));
	assertEquals("Encoding [NOPE] is not supported.", e.getMessage());

	// Without a byte order mark, UTF-16 is not read.
	assertThrows(UnsupportedOperationException.class, () -> parse("<?xml version='1.0'?><a/>".getBytes(StandardCharsets.UTF_16BE)));
    }

    /** Returns only two bytes from its first read, as a pipe may; later reads fill as usual. */
    static InputStream slowStart(byte[] bytes) {
	return new ByteArrayInputStream(bytes) {
	    // This flag is false only for the first call, which is capped at two bytes.
	    boolean m_started;

	    @Override
	    public synchronized int read(byte[] b, int off, int len) {
		int n = super.read(b, off, m_started ? len : Math.min(len, 2));
		m_started = true;
		return n;
	    }
	};
    }

    @Test
    void shortFirstRead() throws Exception {
	String text = "<?xml version='1.0' encoding='ISO-8859-1'?><a>\u00e9</a>";
	byte[] latin = text.getBytes(StandardCharsets.ISO_8859_1);
	// Both the parser and the reader must keep reading past the two-byte first read to find the
	// declaration.
	assertEquals("\u00e9", parse(slowStart(latin)));
	assertEquals(text, com.drabenix.xml.parser.XMLParserUsesTest.read(new AutoDetectionReader(slowStart(latin))));
    }

    /**
     * In the first input the closing quote is byte 62 (19 + 22 + 21). In the second, the
     * whitespace runs through byte 69.
     */
    @Test
    void declarationsThatFillTheScan() throws Exception {
	// the encoding's closing quote is among the last bytes scanned
	assertEquals("\u00e9", parse(("<?xml version='1.0'" + " ".repeat(22) + "encoding='ISO-8859-1'?><a>\u00e9</a>")
	    .getBytes(StandardCharsets.ISO_8859_1)));
	// whitespace runs past the scanned bytes
	assertEquals("\u00e9", parse(("<?xml" + " ".repeat(64) + "version='1.0'?><a>\u00e9</a>").getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void autoDetectionReaderKeepsTheLeadBytesWithoutAByteOrderMark() throws Exception {
	String text = "<?xml version='1.0'?><a>\u00e9</a>";
	// Without a mark, the reader still returns the whole text, declaration included, for each
	// UTF-16 and UTF-32 form.
	for (String charset : new String[] { "UTF-16BE", "UTF-16LE", "UTF-32BE", "UTF-32LE" })
	    assertEquals(text, com.drabenix.xml.parser.XMLParserUsesTest.read(
		new AutoDetectionReader(new ByteArrayInputStream(text.getBytes(Charset.forName(charset))))), charset);
    }

    @Test
    void byteOrderMarksAreNamedWithTheirSize() throws Exception {
	// Each lead is a mark followed by the start of `<`. The expected size counts only the mark
	// bytes: 2 for UTF-16 and 3 for UTF-8.
	int[][] leads = { { 0xff, 0xfe, 0x3c, 0 }, { 0xfe, 0xff, 0, 0x3c }, { 0xef, 0xbb, 0xbf, 0x3c } };
	String[] names = { "UTF-16LE 2", "UTF-16BE 2", "UTF-8 3" };
	for (int i = 0; i < leads.length; i++) {
	    byte[] lead = new byte[4];
	    for (int j = 0; j < 4; j++) lead[j] = (byte) leads[i][j];
	    ByteOrderMark mark = AutoDetectionReader.getEncodingForByteOrderMark(new ByteArraySequence(lead));
	    assertEquals(names[i], mark.getEncoding() + " " + mark.getSize());
	}
	assertNull(AutoDetectionReader.getEncodingForByteOrderMark(new ByteArraySequence("<?xm".getBytes(StandardCharsets.US_ASCII))));
    }

    @Test
    void readerKeepsLinesAcrossBackup() throws Exception {
	// This reader wraps the characters with a buffer size of 64, and begin must be called before
	// next.
	XMLReader reader = CharXMLReaderFactory.getInstance().newInstance(new java.io.StringReader("a\nb\r\nc"), 64);
	reader.begin();
	assertEquals('a', reader.next());
	assertEquals('\n', reader.next());
	assertEquals(2, reader.getLineNumber());
	reader.backup();
	assertEquals(1, reader.getLineNumber());
	assertEquals(1, reader.getLineOffset());
	// This skips `\n`, `b` and `\r`. The line count then reaches 3, so the newline passed over by
	// skip was counted too.
	reader.skip(3);
	assertEquals('\n', reader.next());
	assertEquals(3, reader.getLineNumber());
	assertEquals('c', reader.next());
	assertEquals(-1, reader.next());
	// The first backup undoes only the -1 read, so peek(0) is still -1. The second backup steps
	// back over `c`.
	reader.backup();
	assertEquals(-1, reader.peek(0));
	reader.backup();
	assertEquals('c', reader.next());
    }
}
