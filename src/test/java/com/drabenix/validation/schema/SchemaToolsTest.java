/*
 * Runs schemas the way a user would and checks the printed or recorded results. Schemas and
 * instance documents are written into a JUnit temporary directory and passed to the compiler and
 * validator mains. Everything those mains print is captured into one string, and the tests count
 * the lines that start with a given marker. The last two tests compile a ValidationDocument in
 * memory and push parser or SAX events through a ValidatingOutputSequence into a Recorder, which
 * logs each event as a string. Each of those tests passes one DefaultParserContext to the
 * compiler, the validating sequence and the parser, and looks up the names for refine in that
 * context's name table.
 */
package com.drabenix.validation.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drabenix.tools.CommandLineOutputSequence;
import com.drabenix.tools.schemacompiler.CommandLineCompiler;
import com.drabenix.tools.validator.CommandLineValidator;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.compiler.schema.SchemaCompiler;
import com.drabenix.xml.io.OutputSequenceContentHandler;
import com.drabenix.xml.io.ValidatingOutputSequence;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.XMLParser;
import com.drabenix.xml.parser.markup.AttributeMarkup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Schemas put to use the way a user would: the schemacompiler and validator tools on files written
 * here, and a validating pipeline over a compiled schema.
 */
class SchemaToolsTest
{
	/**
	 * Namespace declaration spliced into the root element of every schema string, so the xs prefix
	 * resolves.
	 */
	static final String XS = "xmlns:xs='http://www.w3.org/2001/XMLSchema'";

	/**
	 * Global element qty whose simple type restricts xs:int with maxInclusive 10. A test builds a
	 * bad variant by text replacement, so the substring "<xs:maxInclusive" must stay in this
	 * string.
	 */
	static final String QTY_XSD = "<xs:schema " + XS + "><xs:element name='qty'><xs:simpleType>"
			+ "<xs:restriction base='xs:int'><xs:maxInclusive value='10'/></xs:restriction>"
			+ "</xs:simpleType></xs:element></xs:schema>";

	/**
	 * JUnit gives each test a fresh directory, so names like bad.xsd can be reused across tests.
	 * Within one test, writing a name again overwrites the earlier file.
	 */
	@TempDir
	Path m_dir;

	/** Runs a tool's main and returns what it printed to System.out and System.err. */
	static String run(Consumer<String[]> main, String... args)
	{
		// The original streams are kept so the finally block can put them back even if main
		// throws; otherwise later tests would print into this buffer.
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Stdout and stderr share this one autoflushing stream, so lines appear in the order they
		// were printed, which the startsWith checks rely on.
		PrintStream capture = new PrintStream(bytes, true, StandardCharsets.UTF_8);
		System.setOut(capture);
		System.setErr(capture);
		try
		{
			main.accept(args);
		}
		finally
		{
			System.setOut(out);
			System.setErr(err);
		}
		// Decoded only after the real streams are restored.
		return bytes.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Writes the content into the temporary directory, replacing any file of that name, and
	 * returns the path as a string ready to pass as a tool argument.
	 */
	String file(String name, String content) throws IOException
	{
		Path path = m_dir.resolve(name);
		Files.writeString(path, content);
		return path.toString();
	}

	static long count(String output, String marker)
	{
		// Splits on "\n" and counts the lines that begin with the marker. For example, "[ERROR]:
		// x\nTime" with marker "[" counts 1.
		return Arrays.stream(output.split("\n")).filter(line -> line.startsWith(marker)).count();
	}

	@Test
	void compilerIsSilentOnAGoodSchemaAndReportsMinInclusiveAboveMaxInclusive() throws IOException
	{
		// A correct schema makes the compiler print nothing at all.
		assertEquals("", run(CommandLineCompiler::main, file("qty.xsd", QTY_XSD)));

		// Inserts minInclusive 20 ahead of maxInclusive 10, which leaves the facet range empty.
		String bad = QTY_XSD.replace("<xs:maxInclusive", "<xs:minInclusive value='20'/><xs:maxInclusive");
		String output = run(CommandLineCompiler::main, file("bad.xsd", bad));
		assertTrue(output.startsWith("[ERROR]: "), output);
		assertTrue(output.contains("maxInclusive.3:maxInclusive [10] is less than minInclusive [20]"), output);
		// Exactly one line starts with "[", so the empty range is reported once and nothing else
		// is reported.
		assertEquals(1, count(output, "["), output);

		// Each row holds the text appended after "<xs:element name='qty' " and the message it must
		// produce. The rows are an unresolved type in another namespace, a sequence inside a
		// simpleType, and maxOccurs on a global element.
		String[][] broken = {
			{ "type='x:undefined' xmlns:x='urn:x'/>", "cvc-type.1: No type named [{urn:x}undefined] was found." },
			{ "><xs:simpleType><xs:sequence/></xs:simpleType></xs:element>",
				"[{http://www.w3.org/2001/XMLSchema}sequence] is not legal in the context of "
						+ "[{http://www.w3.org/2001/XMLSchema}simpleType]." },
			{ "maxOccurs='2'/>", "Attribute [maxOccurs] is prohibited from appearing on element "
					+ "[{http://www.w3.org/2001/XMLSchema}element]." } };
		for (String[] variant : broken)
		{
			// The same file name is rewritten on each pass, so each run sees only its own variant.
			output = run(CommandLineCompiler::main, file("broken.xsd", "<xs:schema " + XS + "><xs:element name='qty' "
					+ variant[0] + "</xs:schema>"));
			assertEquals(1, count(output, "["), output);
			assertTrue(output.startsWith("[ERROR]: ") && output.contains(variant[1]), output);
		}
	}

	/** Copies a test resource beside the others, pointing its schema locations at the copies. */
	String resource(String name) throws IOException
	{
		// The resource name is resolved relative to this class's package on the test classpath.
		String content = new String(getClass().getResourceAsStream(name).readAllBytes(), StandardCharsets.UTF_8);
		for (String other : new String[] { "types.xsd", "common.xsd" })
		{
			// Only double-quoted schemaLocation values that start with one of the two names are
			// rewritten. For example, schemaLocation="types.xsd" becomes the file URI of the copy
			// in the temporary directory.
			content = content.replace("schemaLocation=\"" + other, "schemaLocation=\"" + m_dir.resolve(other).toUri());
		}
		return file(name, content);
	}

	@Test
	void theToolsAcceptABroadSchemaWithAnIncludeAndAnImport() throws IOException
	{
		// The included and imported copies are written first, so shop.xsd can find them when it is
		// compiled.
		resource("types.xsd");
		resource("common.xsd");
		String xsd = resource("shop.xsd");
		assertEquals("", run(CommandLineCompiler::main, xsd));
		String output = run(CommandLineValidator::main, resource("shop.xml"), xsd);
		// Two lines means the two timing lines and no report lines. The trailing empty piece after
		// the final newline is dropped by split.
		assertEquals(2, output.split("\n").length, output);
		assertTrue(output.startsWith("Time to compile: "), output);
	}

	@Test
	void validatorTimesAValidDocumentAndReportsAFacetError() throws IOException
	{
		String xsd = file("qty.xsd", QTY_XSD);
		// 7 lies within maxInclusive 10, so no error lines appear.
		String output = run(CommandLineValidator::main, file("ok.xml", "<qty>7</qty>"), xsd);
		assertTrue(output.contains("Time to compile: "), output);
		assertTrue(output.contains("Time to parse:   "), output);
		assertEquals(0, count(output, "[error]"), output);

		// 11 exceeds 10 and gives one facet error, and the parse still finishes and is timed.
		output = run(CommandLineValidator::main, file("bad.xml", "<qty>11</qty>"), xsd);
		assertEquals(1, count(output, "[error]: cvc-maxInclusive-valid:[11]"), output);
		assertTrue(output.contains("Time to parse:   "), output);

		// With a single argument the validator prints only its usage line.
		assertEquals("usage: validator <input-file-name> <schema-file-name>\n",
				run(CommandLineValidator::main, xsd));
		// The schema path is relative and is not in the temporary directory, so opening it fails
		// and the message names it exactly as given.
		assertEquals("Failed to open file: none.xsd\n", run(CommandLineValidator::main, xsd, "none.xsd"));
	}

	@Test
	void validatorEnforcesKeysAndKeyrefs() throws IOException
	{
		// Key k requires order/@id values to be unique. Keyref r requires each ref/@to to match
		// one of them.
		String xsd = file("orders.xsd", "<xs:schema " + XS + "><xs:element name='orders'><xs:complexType>"
				+ "<xs:sequence><xs:element name='order' maxOccurs='unbounded'><xs:complexType>"
				+ "<xs:attribute name='id' type='xs:int'/></xs:complexType></xs:element>"
				+ "<xs:element name='ref' maxOccurs='unbounded'><xs:complexType>"
				+ "<xs:attribute name='to' type='xs:int'/></xs:complexType></xs:element></xs:sequence>"
				+ "</xs:complexType>"
				+ "<xs:key name='k'><xs:selector xpath='order'/><xs:field xpath='@id'/></xs:key>"
				+ "<xs:keyref name='r' refer='k'><xs:selector xpath='ref'/><xs:field xpath='@to'/></xs:keyref>"
				+ "</xs:element></xs:schema>");
		// The second id 1 breaks key k, and to 9 has no matching key. The ref with to 1 is valid
		// and must not be reported.
		String output = run(CommandLineValidator::main,
				file("orders.xml", "<orders><order id='1'/><order id='1'/><ref to='1'/><ref to='9'/></orders>"),
				xsd);
		// Only error lines are kept and joined, so both messages are compared as exact text in
		// this order.
		String errors = Arrays.stream(output.split("\n")).filter(line -> line.startsWith("[error]"))
				.collect(Collectors.joining("\n"));
		assertEquals("[error]: cvc-identity-constraint.4.2.2:Key constraint [k] was violated by [1].\n"
				+ "[error]: cvc-identity-constraint.4.3:Keyref constraint [r] did not reference a "
				+ "corresponding key with value [9].", errors, output);
		assertFalse(output.contains("Exception"), output);

		// A path outside the restricted XPath subset is reported once, and the run ends.
		for (String[] bad : new String[][] { { "@to'/></xs:keyref>", "../@to'/></xs:keyref>", "c-fields-ok.2" },
				{ "'order'/>", "'order[1]'/>", "c-selector-ok.2" } })
		{
			// Reads back the valid schema and rewrites one path in it, keeping everything else the
			// same.
			String badXsd = file("bad.xsd", Files.readString(Path.of(xsd)).replace(bad[0], bad[1]));
			// The run happens on another thread and is abandoned after 20 seconds, so a run that
			// never ends fails this test instead of stalling the suite.
			output = assertTimeoutPreemptively(Duration.ofSeconds(20),
					() -> run(CommandLineValidator::main, m_dir.resolve("orders.xml").toString(), badXsd));
			assertEquals(1, count(output, "[error]: " + bad[2]), output);
			assertTrue(output.contains("Time to parse:   "), output);
		}
	}

	/** A type that is not found is reported, and the document is still validated. */
	@Test
	void validatorGoesOnAfterATypeThatIsNotFound() throws IOException
	{
		// Attribute k names an unqualified type, Missing, that no schema declares. The document
		// itself is otherwise valid for a.
		String output = run(CommandLineValidator::main, file("attrtype.xml", "<a k='1'><b>x</b><b>y</b></a>"),
				file("attrtype.xsd", "<xs:schema " + XS + "><xs:element name='a'><xs:complexType><xs:sequence>"
						+ "<xs:element name='b' type='xs:string' maxOccurs='3'/></xs:sequence>"
						+ "<xs:attribute name='k' type='Missing'/></xs:complexType></xs:element></xs:schema>"));
		// Both errors come out during compilation, in this order, before the compile timing line.
		assertTrue(output.startsWith("[error]: cvc-type.1: No type named [Missing] was found.\n"
				+ "[error]: a-props-correct.1:[type Missing] of [attribute k] is not a simple type.\n"
				+ "Time to compile: "), output);
		assertTrue(output.contains("Time to parse:   "), output);

		// The schema declares only a, while the document's root is orders and its child names a
		// type with xsi:type. Exactly two error lines result, and one of them concerns xsi:type.
		output = run(CommandLineValidator::main, file("xt.xml", "<orders xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
				+ "<order xsi:type='RushOrderType'><item>x</item></order></orders>"),
				file("one.xsd", "<xs:schema " + XS + "><xs:element name='a' type='xs:string'/></xs:schema>"));
		assertEquals(2, count(output, "[error]: "), output);
		assertEquals(1, count(output, "[error]: The xsi:type attribute RushOrderType of element [order]"), output);
		assertTrue(output.contains("Time to parse:   "), output);
	}

	/** A nilled child leaves its parent's text and content model checked as the parent's own. */
	@Test
	void validatorChecksTheParentOfANilledChildAsNotNilled() throws IOException
	{
		// a has mixed content: a nillable b followed by a required c.
		String xsd = file("nil.xsd", "<xs:schema " + XS + "><xs:element name='a'><xs:complexType mixed='true'>"
				+ "<xs:sequence><xs:element name='b' type='xs:string' nillable='true'/>"
				+ "<xs:element name='c' type='xs:string'/></xs:sequence></xs:complexType></xs:element></xs:schema>");
		String xsi = " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'";
		// A nilled b, then the text "tail", then c is valid.
		String output = run(CommandLineValidator::main, file("ok.xml", "<a" + xsi + "><b xsi:nil='true'/>tail<c>x</c></a>"), xsd);
		assertEquals(0, count(output, "[error]"), output);

		// Without c, the sequence of a stops early and a single incomplete-content error is
		// reported.
		output = run(CommandLineValidator::main, file("bad.xml", "<a" + xsi + "><b xsi:nil='true'/></a>"), xsd);
		assertEquals(1, count(output, "[error]: The content model for [element a] was not complete."), output);
	}

	/** Records what a validating pipeline hands on: elements with their type, attributes, values. */
	static final class Recorder extends CommandLineOutputSequence
	{
		/**
		 * One string per event, in arrival order, so tests can compare the whole list with
		 * List.of.
		 */
		final List<String> m_events = new ArrayList<String>();

		/**
		 * Annotation of the most recent element, which storeText uses to name the class of that
		 * element's typed value.
		 */
		private ElementAnnotation m_annotation;

		@Override
		public void storeElement(int nodeId, CharArrayReference prefix, QName name, int depth,
				ElementAnnotation annotation, boolean isLastPart)
		{
			m_annotation = annotation;
			// Records the local name and schema type local name, for example "qty:amount".
			m_events.add(name.getLocalName() + ":" + annotation.getSchemaType().getName().getLocalName());
		}

		@Override
		public void storeAttribute(int nodeId, CharArrayReference prefix, QName name, CharArrayReference value,
				int depth, TypeAnnotation annotation, AttributeMarkup markup, boolean isLastPart)
		{
			// Records the attribute and its value text, for example "@unit=kg". Default attributes
			// arrive here too.
			m_events.add("@" + name.getLocalName() + "=" + value);
		}

		@Override
		public void storeText(int nodeId, CharArrayReference text, int depth, boolean isLastPart)
		{
			// Pairs the text with the simple class name of the last element's typed value, for
			// example "7:XSNumeric".
			m_events.add(text + ":" + m_annotation.getTypedValue().getClass().getSimpleName());
		}

		@Override
		public void storeWhiteSpace(int nodeId, CharArrayReference whiteSpace, int depth, boolean isLastPart)
		{
			// Records the node id of the whitespace, so the tests can tell where it fell among the
			// other events.
			m_events.add("white space " + nodeId);
		}
	}

	@Test
	void aValidatingPipelineAnnotatesTypedValuesAddsDefaultsAndRefinesFragments() throws Exception
	{
		// Compiler, validator and parser all use this context, and with it a single name table.
		DefaultParserContext context = new DefaultParserContext();
		ValidationDocument document = new SchemaCompiler(new ByteArrayInputStream(("<xs:schema " + XS + ">"
				+ "<xs:complexType name='amount'><xs:simpleContent><xs:extension base='xs:int'>"
				+ "<xs:attribute name='unit' type='xs:string' default='kg'/></xs:extension></xs:simpleContent>"
				+ "</xs:complexType><xs:element name='qty' type='amount'/><xs:complexType name='box'><xs:sequence>"
				+ "<xs:element ref='qty'/></xs:sequence><xs:attribute name='at' type='xs:string' default='x'/>"
				+ "</xs:complexType><xs:element name='box' type='box'/></xs:schema>").getBytes()), context)
				.compile();
		Recorder sink = new Recorder();
		// The document omits unit, so validation supplies the default kg.
		new XMLParser(new ValidatingOutputSequence(context, document, sink, 0),
				new ByteArrayInputStream("<qty>7</qty>".getBytes()), context).parse();
		assertEquals(List.of("qty:amount", "@unit=kg", "7:XSNumeric"), sink.m_events);

		// white space after a start tag follows the tag and its defaults
		sink = new Recorder();
		// The same checks are driven by SAX calls instead of the parser.
		OutputSequenceContentHandler sax = new OutputSequenceContentHandler(
				new ValidatingOutputSequence(context, document, sink, 0));
		sax.startDocument();
		// No attributes are passed, so the at attribute comes only from its default x.
		sax.startElement("", "box", "box", new AttributesImpl());
		sax.ignorableWhitespace(" ".toCharArray(), 0, 1);
		sax.startElement("", "qty", "qty", new AttributesImpl());
		sax.characters("7".toCharArray(), 0, 1);
		sax.endElement("", "qty", "qty");
		sax.endElement("", "box", "box");
		sax.endDocument();
		// The whitespace is recorded after box and its default attribute, and before qty starts.
		assertEquals(List.of("box:box", "@at=x", "white space 3", "qty:amount", "@unit=kg", "7:XSNumeric"),
				sink.m_events);

		sink = new Recorder();
		ValidatingOutputSequence fragment = new ValidatingOutputSequence(context, document, sink, 0);
		// refine looks up the no-namespace name amount, which is the complex type, in the shared
		// name table. The fragment root is then validated against that type whatever the element
		// is called.
		assertTrue(fragment.refine(context.getNameTable().get((String) null, "amount"), true, true));
		new XMLParser(fragment, new ByteArrayInputStream("<any unit='g'>5</any>".getBytes()), context).parse();
		// The root named any takes type amount, keeps its given unit g, and has its text typed as
		// a number.
		assertEquals(List.of("any:amount", "@unit=g", "5:XSNumeric"), sink.m_events);
	}

	@Test
	void aFragmentRefinedToALocalElementTakesItsOwnDeclaration() throws Exception
	{
		DefaultParserContext context = new DefaultParserContext();
		// Global x holds z of type int, while type T holds a different local x whose child y is a
		// string. e has type T.
		ValidationDocument document = new SchemaCompiler(new ByteArrayInputStream(("<xs:schema " + XS + ">"
				+ "<xs:element name='x'><xs:complexType><xs:sequence><xs:element name='z' type='xs:int'/>"
				+ "</xs:sequence></xs:complexType></xs:element><xs:complexType name='T'><xs:sequence>"
				+ "<xs:element name='x'><xs:complexType><xs:sequence><xs:element name='y' type='xs:string'/>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:sequence></xs:complexType>"
				+ "<xs:element name='e' type='T'/></xs:schema>").getBytes()), context).compile();
		Recorder sink = new Recorder();
		ValidatingOutputSequence fragment = new ValidatingOutputSequence(context, document, sink, 0);
		// Refining to e and then to x picks T's local x, so y is accepted as its child and z is
		// not expected.
		assertTrue(fragment.refine(context.getNameTable().get((String) null, "e"), false));
		assertTrue(fragment.refine(context.getNameTable().get((String) null, "x"), false));
		new XMLParser(fragment, new ByteArrayInputStream("<y>abc</y>".getBytes()), context).parse();
		// y takes the string type from the local declaration.
		assertEquals(List.of("y:string", "abc:XSString"), sink.m_events);

		// a name that came into the table after the schema was compiled is simply not declared
		for (int i = 0; i < 300; i++)
		{
			context.getNameTable().get("urn:later", "n" + i);
		}
		fragment = new ValidatingOutputSequence(context, document, sink, 0);
		// A fresh sequence starts from the top again, so e must be refined first.
		assertTrue(fragment.refine(context.getNameTable().get((String) null, "e"), false));
		// refine returns false for a name that the compiled schema does not declare.
		assertFalse(fragment.refine(context.getNameTable().get("urn:later", "n299"), false));
	}
}
