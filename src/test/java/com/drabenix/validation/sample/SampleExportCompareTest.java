/*
 * Covers three uses of a compiled schema. sample compiles XML Schema text with SchemaCompiler,
 * looks up a global element through the context's name table and lets it write an instance through
 * OutputSequenceSerializer; tests then feed that instance to CommandLineValidator, judged by its
 * captured standard error, and to the JDK's validator. export writes the xs:schema wrapper itself
 * and has Element.toXML write the element inside it, and the result must compile through
 * CommandLineCompiler with no output. The compare tests compile two versions on one Recording
 * context, clear its messages, and check the result of SchemaUtilities.checkForLegalDerivation and
 * the codes it reported.
 */
package com.drabenix.validation.sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drabenix.error.TLMessageEnabled;
import com.drabenix.tools.schemacompiler.CommandLineCompiler;
import com.drabenix.tools.validator.CommandLineValidator;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Element;
import com.drabenix.validation.KeywordTable;
import com.drabenix.validation.SampleParameters;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.compiler.dtd.DTDCompiler;
import com.drabenix.validation.compiler.schema.SchemaCompiler;
import com.drabenix.validation.util.SchemaUtilities;
import com.drabenix.xml.io.OutputSequenceSerializer;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.ParserContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sample instances from a compiled schema, export of a compiled grammar as XML Schema markup, and
 * the comparison of two schema versions.
 */
public class SampleExportCompareTest {

	/**
	 * Only the opening tag of a schema; callers append content and the closing tag, and the DTD
	 * export test compares exported text against it exactly.
	 */
	static final String XS = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">";

	/** Elements of simple and complex types: attributes, sequence, choice, facets, dates. */
	static final String ORDER = XS
			+ "<xs:element name=\"order\"><xs:complexType><xs:sequence>"
			+ "<xs:element name=\"id\" type=\"code\"/>"
			+ "<xs:element name=\"placed\" type=\"xs:date\" minOccurs=\"2\" maxOccurs=\"3\"/>"
			+ "<xs:element name=\"at\" type=\"xs:dateTime\"/>"
			+ "<xs:choice><xs:element name=\"qty\" type=\"qty\"/><xs:element name=\"weight\" type=\"xs:decimal\"/></xs:choice>"
			+ "<xs:element name=\"note\" type=\"xs:string\" minOccurs=\"0\"/>"
			+ "</xs:sequence>"
			+ "<xs:attribute name=\"status\" type=\"status\" use=\"required\"/>"
			+ "<xs:attribute name=\"version\" type=\"xs:int\"/>"
			+ "</xs:complexType></xs:element>"
			+ "<xs:simpleType name=\"code\"><xs:restriction base=\"xs:string\"><xs:pattern value=\"[A-Z]{2}-[0-9]{3}\"/></xs:restriction></xs:simpleType>"
			+ "<xs:simpleType name=\"status\"><xs:restriction base=\"xs:token\"><xs:enumeration value=\"open\"/><xs:enumeration value=\"closed\"/></xs:restriction></xs:simpleType>"
			+ "<xs:simpleType name=\"qty\"><xs:restriction base=\"xs:int\"><xs:minInclusive value=\"1\"/><xs:maxInclusive value=\"10\"/></xs:restriction></xs:simpleType>"
			+ "</xs:schema>";

	/**
	 * JUnit creates this folder for each test and deletes it afterwards; write puts the files that
	 * the command-line tools read here.
	 */
	@TempDir
	Path dir;

	/** A parser context that keeps every message it is given and accepts them all. */
	static class Recording extends DefaultParserContext {
		final List<String> messages = new ArrayList<String>();

		public boolean addMessage(int level, TLMessageEnabled message) {
			// Stored as the level, a space and the code, for example "2 validation-cos-00052", the
			// form the compare tests assert against.
			messages.add(level + " " + message.getCode());
			return true;
		}
	}

	static ValidationDocument compile(String xsd, ParserContext context) throws Exception {
		// Compiles from UTF-8 bytes; the given context collects messages and owns the name table
		// that element lookups must use afterwards.
		return new SchemaCompiler(new ByteArrayInputStream(xsd.getBytes(StandardCharsets.UTF_8)), context).compile();
	}

	/** Runs a tool's main and returns what it wrote to standard error. */
	static String stderrOf(Runnable tool) {
		PrintStream saved = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// System.err is process-wide, so the swap is undone in finally even when the tool throws;
		// autoflush sends each write to the buffer as it happens.
		System.setErr(new PrintStream(err, true));
		try {
			tool.run();
		} finally {
			System.setErr(saved);
		}
		// Decoded with the platform default charset; the markers the tests look for are plain
		// ASCII.
		return err.toString();
	}

	String write(String name, String text) throws Exception {
		File file = dir.resolve(name).toFile();
		Files.writeString(file.toPath(), text);
		// Returns the path as a string, the form the command-line mains take as arguments.
		return file.getPath();
	}

	/** The JDK's own schema validation, as a second opinion. */
	static void jdkValidates(String xsd, String xml) throws Exception {
		// newSchema throws on a schema the JDK rejects and validate throws on an invalid instance,
		// so either failure ends the test with the JDK's own message.
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(new StreamSource(new StringReader(xsd)))
				.newValidator().validate(new StreamSource(new StringReader(xml)));
	}

	/** Samples the global element into XML text. */
	static String sample(String xsd, String element) throws Exception {
		ParserContext context = new DefaultParserContext();
		ValidationDocument document = compile(xsd, context);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputSequenceSerializer serializer = OutputSequenceSerializer.newInstanceUTF8(out);
		// The key must come from the same context's table used to compile; the empty string is the
		// namespace of an unqualified global element.
		Element e = document.getElement(context.getNameTable().get("", element), null);
		e.sample(serializer, new SampleParameters(context));
		// setComplete ends the serialized sequence before the buffer is read.
		serializer.setComplete();
		return out.toString("UTF-8");
	}

	// ---- sample ----

	@Test
	public void sampleIsAcceptedByTheValidator() throws Exception {
		String xml = sample(ORDER, "order");
		// The required status attribute comes first and carries the first enumeration value, open.
		assertTrue(xml.startsWith("<order status=\"open\""), xml);
		String xsdFile = write("order.xsd", ORDER);
		String xmlFile = write("order.xml", xml);
		String err = stderrOf(() -> CommandLineValidator.main(new String[] {xmlFile, xsdFile}));
		// The validator reports on standard error: the timing line shows it ran to the end, and no
		// [error] marker shows the instance passed.
		assertTrue(err.contains("Time to parse:") && !err.contains("[error]"), xml + "\n" + err);
		jdkValidates(ORDER, xml);
	}

	@Test
	public void sampleQualifiesNamesAndKeepsFixedAndDefaultValues() throws Exception {
		// A target namespace with both form defaults qualified, a fixed and a default element
		// value, an enumeration, and time-like attributes.
		String xsd = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:o=\"urn:o\" targetNamespace=\"urn:o\""
				+ " elementFormDefault=\"qualified\" attributeFormDefault=\"qualified\"><xs:element name=\"order\"><xs:complexType><xs:sequence>"
				+ "<xs:element name=\"ref\" type=\"xs:token\" fixed=\"R1\"/>"
				+ "<xs:element name=\"n\" type=\"o:small\" default=\"3\"/>"
				+ "<xs:element name=\"kind\"><xs:simpleType><xs:restriction base=\"xs:string\">"
				+ "<xs:enumeration value=\"x\"/><xs:enumeration value=\"y\"/></xs:restriction></xs:simpleType></xs:element>"
				+ "</xs:sequence><xs:attribute name=\"at\" type=\"xs:time\"/><xs:attribute name=\"on\" type=\"xs:gYearMonth\"/>"
				+ "</xs:complexType></xs:element>"
				+ "<xs:simpleType name=\"small\"><xs:restriction base=\"xs:int\"><xs:maxExclusive value=\"5\"/></xs:restriction></xs:simpleType>"
				+ "</xs:schema>";
		ParserContext context = new DefaultParserContext();
		ValidationDocument document = compile(xsd, context);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputSequenceSerializer serializer = OutputSequenceSerializer.newInstanceUTF8(out);
		// The element lives in urn:o, so it is looked up under that namespace in the same
		// context's table.
		document.getElement(context.getNameTable().get("urn:o", "order"), null).sample(serializer, new SampleParameters(context));
		serializer.setComplete();
		String xml = out.toString("UTF-8");
		// the schema's own prefix is declared on the root and qualifies elements and attributes
		assertTrue(xml.startsWith("<o:order xmlns:o=\"urn:o\" o:at=\"") && xml.endsWith("<o:ref>R1</o:ref><o:n>3</o:n><o:kind>x</o:kind></o:order>"), xml);
		// Runnable cannot throw checked exceptions and write declares Exception, so the call is
		// wrapped in a RuntimeException.
		String err = stderrOf(() -> {
			try {
				CommandLineValidator.main(new String[] {write("o.xml", xml), write("o.xsd", xsd)});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertFalse(err.contains("[error]"), err);
		jdkValidates(xsd, xml);
	}

	// ---- export ----

	/** Exports the element inside a caller-stored xs:schema element. */
	static String export(Element element, QNameTable names) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputSequenceSerializer serializer = OutputSequenceSerializer.newInstanceUTF8(out);
		// Element id 1 is the xs:schema wrapper at depth 0 and not empty; namespace id 2 then
		// binds the xs prefix on it, so the output begins with exactly the text of XS.
		serializer.storeElement(1, KeywordTable.XS_PREFIX, names.get(KeywordTable.SCHEMA_URI, new CharString("schema")), 0, null, false);
		serializer.storeNamespace(2, KeywordTable.XS_PREFIX, KeywordTable.SCHEMA_URI, 1, null, true);
		// No end event is stored for the wrapper here; the asserted text still ends with the
		// closing schema tag once setComplete has run.
		element.toXML(names, serializer, 1, 1, 3);
		serializer.setComplete();
		return out.toString("UTF-8");
	}

	@Test
	public void dtdElementExportsAsSchemaTheCompilerAccepts() throws Exception {
		ParserContext context = new DefaultParserContext();
		String dtd = "<!ELEMENT a (#PCDATA)>";
		// The DTD compiler fills the same context's table, so a is looked up there with the empty
		// namespace.
		ValidationDocument document = new DTDCompiler(new ByteArrayInputStream(dtd.getBytes(StandardCharsets.UTF_8)), context).compile();
		String xsd = export(document.getElement(context.getNameTable().get("", "a"), null), context.getNameTable());
		assertEquals(XS + "<xs:element name=\"a\" type=\"xs:anySimpleType\"/></xs:schema>", xsd);
		String file = write("a.xsd", xsd);
		// CommandLineCompiler writes nothing to standard error for a schema it accepts; the
		// exported text serves as the failure message.
		assertEquals("", stderrOf(() -> CommandLineCompiler.main(new String[] {file})), xsd);
		jdkValidates(xsd, "<a>x</a>");
	}

	@Test
	public void schemaElementExportsAsSchemaTheCompilerAccepts() throws Exception {
		ParserContext context = new DefaultParserContext();
		String source = XS + "<xs:complexType name=\"lineType\"><xs:sequence><xs:element name=\"sku\" type=\"xs:token\"/>"
				+ "</xs:sequence></xs:complexType>"
				+ "<xs:element name=\"list\"><xs:complexType><xs:sequence>"
				+ "<xs:element name=\"line\" type=\"lineType\"/>"
				+ "<xs:element name=\"total\" type=\"xs:decimal\" nillable=\"true\"/>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema>";
		ValidationDocument document = compile(source, context);
		String xsd = export(document.getElement(context.getNameTable().get("", "list"), null), context.getNameTable());
		// the named type of a child is written beside the element, and referenced without a prefix
		assertTrue(xsd.contains("<xs:element name=\"line\" type=\"lineType\">")
				&& xsd.contains("<xs:complexType name=\"lineType\"><xs:sequence><xs:element name=\"sku\" type=\"xs:token\"/>"), xsd);
		String file = write("list.xsd", xsd);
		assertEquals("", stderrOf(() -> CommandLineCompiler.main(new String[] {file})), xsd);
		// The instance sets xsi:nil on total, so the exported schema must have kept nillable for
		// the JDK to accept it.
		jdkValidates(xsd, "<list><line><sku>A</sku></line>"
				+ "<total xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:nil=\"true\"/></list>");
	}

	// ---- compare ----

	static final String QTY = XS + "<xs:element name=\"qty\" type=\"xs:int\" nillable=\"%s\"/>"
			+ "<xs:element name=\"note\" type=\"%s\"/></xs:schema>";

	@Test
	public void changesThatAreNotRestrictionsAreReported() throws Exception {
		Recording context = new Recording();
		// The derived version changes both qty's nillable and note's type; the two changes are
		// expected to give two level-2 codes and a false result.
		ValidationDocument original = compile(String.format(QTY, "false", "xs:token"), context);
		ValidationDocument derived = compile(String.format(QTY, "true", "xs:int"), context);
		// Messages from the two compilations are dropped so only those of the comparison are
		// asserted.
		context.messages.clear();
		assertFalse(SchemaUtilities.checkForLegalDerivation(context, original, derived));
		// Sorted, so the assertion does not depend on the order in which the two messages arrive.
		assertEquals(List.of("2 validation-cos-00052", "2 validation-cos-00055"), context.messages.stream().sorted().toList());
	}

	@Test
	public void componentsMissingFromTheNewVersionAreSkipped() throws Exception {
		Recording context = new Recording();
		// gone and type t exist only in the original; kept and s are identical in both, so the
		// check succeeds and reports nothing.
		ValidationDocument original = compile(XS + "<xs:element name=\"gone\" type=\"t\"/><xs:element name=\"kept\" type=\"s\"/>"
				+ "<xs:complexType name=\"t\"><xs:sequence/></xs:complexType>"
				+ "<xs:simpleType name=\"s\"><xs:restriction base=\"xs:int\"/></xs:simpleType></xs:schema>", context);
		ValidationDocument derived = compile(XS + "<xs:element name=\"kept\" type=\"s\"/>"
				+ "<xs:simpleType name=\"s\"><xs:restriction base=\"xs:int\"/></xs:simpleType></xs:schema>", context);
		context.messages.clear();
		assertTrue(SchemaUtilities.checkForLegalDerivation(context, original, derived));
		assertEquals(List.of(), context.messages);
	}

	@Test
	public void identicalVersionsReportNothing() throws Exception {
		Recording context = new Recording();
		ValidationDocument original = compile(String.format(QTY, "true", "xs:token"), context);
		// Two separate compilations of the same text, so the check compares distinct but equal
		// documents.
		ValidationDocument same = compile(String.format(QTY, "true", "xs:token"), context);
		context.messages.clear();
		assertTrue(SchemaUtilities.checkForLegalDerivation(context, original, same));
		assertEquals(List.of(), context.messages);
	}
}
