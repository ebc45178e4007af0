package com.drabenix.xml.parser;

import com.drabenix.error.TLException;
import com.drabenix.error.TLMessageEnabled;
import com.drabenix.tools.xmlparser.CommandLineParser;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.AbstractOutputSequence;
import com.drabenix.xml.io.OutputSequencePrettyPrinter;
import com.drabenix.xml.io.OutputSequenceSerializer;
import com.drabenix.xml.io.Property;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.io.PropertySet;
import com.drabenix.xml.io.SerializationOptions;
import com.drabenix.xml.io.StackOutputSequence;
import com.drabenix.xml.parser.io.AutoDetectionReader;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.types.XSBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * One test per use of the parser: the xmlparser tool, parsing into an own sink, serializing,
 * pretty-printing, HTML entities, class-path resources and encoding detection.
 */
public class XMLParserUsesTest {

    static final String DOC =
        "<?xml version=\"1.0\"?>\n" +
        "<!DOCTYPE a SYSTEM \"a.dtd\">\n" +
        "<!--t-o-p-->\n" +
        "<?pi data?>\n" +
        "<a xmlns=\"urn:a\" xmlns:p=\"urn:p\" x=\"1\" p:y='2'><b>hi &amp; &lt;bye&#33;</b><![CDATA[<raw>]]><p:e/><!--c--></a>\n";

    /** Records the diagnostics a parse reports; fatal ones are refused, so the parser throws them. */
    static class RecordingContext extends DefaultParserContext {
	final List<String> m_messages = new ArrayList<String>();
	final String m_builtInEntities;

	RecordingContext(String builtInEntities) {
	    m_builtInEntities = builtInEntities;
	}

	@Override
	public boolean addMessage(int priority, TLMessageEnabled message) {
	    m_messages.add(priority + " " + message.getMessage());
	    return priority != 1;
	}

	@Override
	public CharArrayReference getOption(QName name) {
	    return name.equals(ParserOptions.BUILT_IN_ENTITIES) && m_builtInEntities != null
		? new CharString(m_builtInEntities) : null;
	}
    }

    /** Writes each event as one line. */
    static class RecordingSink extends AbstractOutputSequence {
	final StringBuilder m_events = new StringBuilder();
	PropertyAccessor m_accessor;

	@Override
	public void storeDocument(CharArrayReference uri, PropertyAccessor accessor) {
	    m_accessor = accessor;
	    m_events.append("D\n");
	}

	@Override
	public void storeElement(int id, CharArrayReference prefix, QName name, int depth, ElementAnnotation a, boolean empty) {
	    m_events.append(id).append(" E ").append(depth).append(' ').append(name).append(empty ? "/" : "").append('\n');
	}

	@Override
	public void storeNamespace(int id, CharArrayReference prefix, CharArrayReference uri, int depth, AttributeMarkup m,
	    boolean complete) {
	    m_events.append(id).append(" N ").append(depth).append(' ').append(prefix).append('=').append(uri).append('\n');
	}

	@Override
	public void storeAttribute(int id, CharArrayReference prefix, QName name, CharArrayReference value, int depth,
	    TypeAnnotation t, AttributeMarkup m, boolean complete) {
	    m_events.append(id).append(" A ").append(depth).append(' ').append(name).append('=').append(value).append('\n');
	}

	@Override
	public void storeText(int id, CharArrayReference text, int depth, boolean complete) {
	    m_events.append(id).append(" T ").append(depth).append(' ').append(text).append('\n');
	}

	@Override
	public void storeWhiteSpace(int id, CharArrayReference text, int depth, boolean complete) {
	    m_events.append(id).append(" W ").append(depth).append('\n');
	}

	@Override
	public void storeCData(int id, CharArrayReference text, int depth, boolean complete) {
	    m_events.append(id).append(" C ").append(depth).append(' ').append(text).append('\n');
	}

	@Override
	public void storeComment(int id, CharArrayReference text, int depth, boolean complete) {
	    m_events.append(id).append(" ! ").append(depth).append(' ').append(text).append('\n');
	}

	@Override
	public void storePI(int id, CharArrayReference target, CharArrayReference data, int depth, CharArrayReference ws,
	    boolean complete) {
	    m_events.append(id).append(" ? ").append(depth).append(' ').append(target).append(' ').append(data).append('\n');
	}

	@Override
	public void storeXMLDeclaration(int id, CharArrayReference version, CharArrayReference encoding,
	    CharArrayReference standalone, CharArrayReference data) {
	    m_events.append(id).append(" X ").append(version).append('\n');
	}

	@Override
	public void storeDocTypeDeclaration(int id, CharArrayReference name, CharArrayReference externalId,
	    CharArrayReference subset, com.drabenix.xml.parser.markup.DocTypeMarkup m, boolean complete) {
	    m_events.append(id).append(" DT ").append(name).append(' ').append(externalId).append(' ').append(subset).append('\n');
	}

	@Override
	public void setComplete() {
	    m_events.append("S\n");
	}

	@Override
	public void endDocument() {
	    m_events.append("ED\n");
	}
    }

    static String run(String... args) throws Exception {
	PrintStream out = System.out;
	PrintStream err = System.err;
	ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
	ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
	try {
	    System.setOut(new PrintStream(outBytes, true, "UTF-8"));
	    System.setErr(new PrintStream(errBytes, true, "UTF-8"));
	    CommandLineParser.main(args);
	} finally {
	    System.setOut(out);
	    System.setErr(err);
	}
	return outBytes.toString("UTF-8") + "\u0000" + errBytes.toString("UTF-8");
    }

    @Test
    void commandLineParserEchoesAndReports(@TempDir Path dir) throws Exception {
	// The tool has no base URI, so a relative DTD would be looked up in the working directory.
	String doc = DOC.replace(" SYSTEM \"a.dtd\"", "");
	Path ok = Files.writeString(dir.resolve("ok.xml"), doc);
	String[] result = run(ok.toString(), "-verbose").split("\u0000", -1);
	assertEquals(doc.replace("&#33;", "!"), result[0]);
	assertTrue(result[1].matches("Time to parse: \\d+ ms\\.\\R"), result[1]);

	Path bad = Files.writeString(dir.resolve("bad.xml"), "<a><!-- x -- y --><b></a>");
	result = run(bad.toString()).split("\u0000", -1);
	assertTrue(result[1].contains("[error]: Illegal sequence '--' in comment."), result[1]);
	assertTrue(result[1].contains("[error]: End tag [a] did not match start tag [b]."), result[1]);

	assertEquals("\u0000usage: xmlparser <input-file-name> [-verbose]" + System.lineSeparator(), run());
	assertTrue(run(dir.resolve("none.xml").toString()).contains("Failed to open file: "));
    }

    @Test
    void eventsReachOwnSinkInDocumentOrder() throws Exception {
	RecordingSink sink = new RecordingSink();
	XMLParser parser = new XMLParser(sink, new ByteArrayInputStream(DOC.getBytes(StandardCharsets.UTF_8)),
	    new RecordingContext(null));
	PropertyAccessor accessor = new PropertySet(new Property(new QName("urn:x", "flag"), XSBoolean.TRUE));
	parser.associate(parser.getParserContext(), new CharString("doc.xml"), accessor);
	parser.parse();
	assertSame(accessor, sink.m_accessor);
	assertEquals(
	    "D\n1 X 1.0\n2 W 0\n3 DT a SYSTEM \"a.dtd\" null\n4 W 0\n5 ! 0 t-o-p\n6 W 0\n7 ? 0 pi data\n8 W 0\n" +
	    "9 E 0 {urn:a}a\n10 N 1 null=urn:a\n11 N 1 p=urn:p\n12 A 1 x=1\n13 A 1 {urn:p}y=2\n" +
	    "14 E 1 {urn:a}b\n15 T 2 hi & <bye!\n16 C 1 <raw>\n17 E 1 {urn:p}e/\n18 ! 1 c\n19 W 0\nS\nED\n",
	    sink.m_events.toString());

	// From a Reader, and the same parser again on a new stream: ids restart at 1.
	sink = new RecordingSink();
	parser = new XMLParser(sink, (Reader) new StringReader("<r><s/></r>"), null);
	parser.parse();
	parser.setStream(new ByteArrayInputStream("<t/>".getBytes(StandardCharsets.UTF_8)));
	parser.parse();
	assertEquals("D\n1 E 0 r\n2 E 1 s/\nS\nED\nD\n1 E 0 t/\nS\nED\n", sink.m_events.toString());

	final List<String> ends = new ArrayList<String>();
	StackOutputSequence<String> stack = new StackOutputSequence<String>() {
	    @Override
	    protected String getUserObject(QName name, String reuse) {
		return name.getLocalName().toString();
	    }

	    @Override
	    protected void endElement(QName name, String parent, String user) {
		ends.add(parent + "/" + user);
	    }
	};
	new XMLParser(stack, new ByteArrayInputStream("<a><b/><c>x</c></a>".getBytes(StandardCharsets.UTF_8)), null).parse();
	assertEquals(List.of("a/b", "a/c", "null/a"), ends);
    }

    @Test
    void serializesInChosenEncodingWithoutComments() throws Exception {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	OutputSequenceSerializer serializer =
	    new OutputSequenceSerializer(out, new SerializationOptions("ISO-8859-1", true).omitComments());
	new XMLParser(serializer, new ByteArrayInputStream("<a>caf\u00e9<!--c--><e/></a>".getBytes(StandardCharsets.UTF_8)),
	    null).parse();
	assertArrayEquals("<a>caf\u00e9<e></e></a>".getBytes(StandardCharsets.ISO_8859_1), out.toByteArray());

	out = new ByteArrayOutputStream();
	new XMLParser(new OutputSequenceSerializer(out, new SerializationOptions("UTF-16BE", false).omitProcessingInstructions()),
	    new ByteArrayInputStream("<a>\u20ac<?p x?><e/></a>".getBytes(StandardCharsets.UTF_8)), null).parse();
	assertEquals("<a>\u20ac<e/></a>", out.toString("UTF-16BE"));

	// Expanding empty elements on one UTF-8 serializer leaves the next one at the default.
	OutputSequenceSerializer.newInstanceUTF8(new ByteArrayOutputStream(), true);
	out = new ByteArrayOutputStream();
	new XMLParser(OutputSequenceSerializer.newInstanceUTF8(out), new ByteArrayInputStream("<e/>".getBytes(StandardCharsets.UTF_8)),
	    null).parse();
	assertEquals("<e/>", out.toString("UTF-8"));
    }

    @Test
    void prettyPrintsOneElementALine() throws Exception {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	new XMLParser(new OutputSequencePrettyPrinter(out, "UTF-8"),
	    new ByteArrayInputStream("<a><b>Tom &amp; Jerry &lt;3</b><c/></a>".getBytes(StandardCharsets.UTF_8)), null).parse();
	String[] lines = out.toString("UTF-8").split("\\R");
	assertTrue(lines[0].startsWith("<a>"), lines[0]);
	assertTrue(lines[1].startsWith("    <b>Tom &amp; Jerry &lt;3</b>"), lines[1]);
	assertTrue(lines[2].startsWith("    <c"), lines[2]);
    }

    @Test
    void htmlEntitiesWhenTheContextAsksForThem() throws Exception {
	RecordingSink sink = new RecordingSink();
	RecordingContext context = new RecordingContext("html");
	new XMLParser(sink, new ByteArrayInputStream("<p>&copy;&nbsp;2024&bogus;</p>".getBytes(StandardCharsets.UTF_8)),
	    context).parse();
	assertEquals("D\n1 E 0 p\n2 T 1 \u00a9\u00a02024\nS\nED\n", sink.m_events.toString());
	assertEquals(List.of("2 Entity [bogus] must be declared."), context.m_messages);

	context = new RecordingContext(null);
	new XMLParser(new RecordingSink(), new ByteArrayInputStream("<p>&copy;</p>".getBytes(StandardCharsets.UTF_8)),
	    context).parse();
	assertEquals(List.of("2 Entity [copy] must be declared."), context.m_messages);
    }

    @Test
    void parsesClassPathResources() throws Exception {
	ResourceParserContext context = new ResourceParserContext("com.drabenix.xml.parser.data");
	RecordingSink sink = new RecordingSink();
	context.read(new CharString("doc.xml"), sink);
	assertTrue(sink.m_events.toString().contains("E 1 p\n"), sink.m_events.toString());
	assertThrows(MalformedURLException.class, () -> context.read(new CharString("my-doc.xml"), new RecordingSink()));

	// Names with a path, under the default base and under a package.
	sink = new RecordingSink();
	new ResourceParserContext().read(new CharString("com/drabenix/xml/parser/data/doc.xml"), sink);
	assertTrue(sink.m_events.toString().contains("E 1 p\n"), sink.m_events.toString());
	sink = new RecordingSink();
	new ResourceParserContext("com.drabenix.xml.parser").read(new CharString("data/doc.xml"), sink);
	assertTrue(sink.m_events.toString().contains("E 1 p\n"), sink.m_events.toString());
    }

    @Test
    void autoDetectionReaderAndParserReadTheSameText() throws Exception {
	String text = "<a>\u00e9\u20ac</a>";
	byte[] utf16 = ("\ufeff" + text).getBytes(StandardCharsets.UTF_16LE);
	byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
	String latin = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>\u00e9</a>";
	byte[] iso = latin.getBytes(StandardCharsets.ISO_8859_1);

	assertEquals(text, read(new AutoDetectionReader(new ByteArrayInputStream(utf16))));
	assertEquals(text, read(new AutoDetectionReader(new ByteArrayInputStream(utf8))));
	assertEquals(latin, read(new AutoDetectionReader(new ByteArrayInputStream(iso))));

	for (byte[] bytes : new byte[][] { utf16, utf8, iso }) {
	    RecordingSink sink = new RecordingSink();
	    new XMLParser(sink, new ByteArrayInputStream(bytes), null).parse();
	    String events = sink.m_events.toString();
	    assertTrue(events.contains(bytes == iso ? "T 1 \u00e9\n" : "T 1 \u00e9\u20ac\n"), events);
	}
    }

    public static String read(Reader reader) throws Exception {
	StringBuilder sb = new StringBuilder();
	for (int c = reader.read(); c >= 0; c = reader.read())
	    sb.append((char) c);
	return sb.toString();
    }
}
