package com.drabenix.validation.implicit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drabenix.error.TLMessageEnabled;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.BasicTypes;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.xml.io.AbstractOutputSequence;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.XMLParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Parses documents into an ImplicitValidationSequence, which finds their schema or DTD by itself.
 * The schemas and DTDs lie in the document's folder, which is the context's base URI.
 */
class ImplicitValidationSequenceTest {
	private static final String XSI = "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";

	/** Code of the maxInclusive facet error. */
	private static final String MAX_INCLUSIVE = "validation-cvc-00014";

	/** Code of the unknown element error. */
	private static final String UNKNOWN_ELEMENT = "validation-cvc-00031";

	/** Code of the content model error. */
	private static final String ILLEGAL_CONTENT = "validation-cvc-00028";

	/** Code of the import-no-namespace mismatch. */
	private static final String IMPORT_NO_NAMESPACE = "validation-src-00021";

	@TempDir
	Path m_folder;

	/** Codes of the messages the context received. */
	private final List<String> m_codes = new ArrayList<>();

	/** Elements, their schema types and texts the sink received. */
	private final List<String> m_events = new ArrayList<>();

	@BeforeEach
	void writeGrammars() throws Exception {
		String limited = "<xs:simpleType><xs:restriction base=\"xs:integer\"><xs:maxInclusive value=\"10\"/>"
			+ "</xs:restriction></xs:simpleType>";
		write("qty.xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n"
			+ "<xs:element name=\"qty\">" + limited + "</xs:element>\n</xs:schema>\n");
		write("a.xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:a\""
			+ " xmlns:b=\"urn:b\" elementFormDefault=\"qualified\">\n"
			+ "<xs:import namespace=\"urn:b\"/>\n"
			+ "<xs:element name=\"root\"><xs:complexType><xs:sequence><xs:element ref=\"b:qty\"/>"
			+ "</xs:sequence></xs:complexType></xs:element>\n</xs:schema>\n");
		write("b.xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:b\">\n"
			+ "<xs:element name=\"qty\">" + limited + "</xs:element>\n</xs:schema>\n");
		write("a.dtd", "<!ELEMENT a (c)>\n<!ELEMENT c EMPTY>\n");
	}

	private void write(String name, String text) throws Exception {
		Files.writeString(m_folder.resolve(name), text);
	}

	/** Parses the document as a caller does and returns the codes of the messages it gave. */
	private List<String> parse(String xml) throws Exception {
		return parse(xml, null);
	}

	/** Parses the document, with its URI when one is given, and returns the message codes. */
	private List<String> parse(String xml, Path document) throws Exception {
		DefaultParserContext context = new DefaultParserContext(m_folder.toUri().toString().replaceAll("/$", "")) {
			@Override
			public boolean addMessage(int priority, TLMessageEnabled message) {
				m_codes.add(message.getCode());
				return true;
			}
		};
		AbstractOutputSequence sink = new AbstractOutputSequence() {
			@Override
			public void storeElement(int id, CharArrayReference prefix, QName name, int depth,
				ElementAnnotation annotation, boolean isEmpty) {
				m_events.add(name + (annotation.getSchemaType() == BasicTypes.XS_ANY_TYPE ? " anyType" : " typed"));
			}

			@Override
			public void storeText(int id, CharArrayReference text, int depth, boolean isComplete) {
				m_events.add(text.toString());
			}
		};
		m_codes.clear();
		m_events.clear();
		XMLParser parser = new XMLParser(new ImplicitValidationSequence(context, sink, 0),
			new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), context);
		if (document != null) parser.setDocumentURI(new CharString(document.toUri().toString()));
		parser.parse();
		return new ArrayList<>(m_codes);
	}

	@Test
	void noNamespaceSchemaLocationValidates() throws Exception {
		assertEquals(List.of(MAX_INCLUSIVE),
			parse("<qty " + XSI + " xsi:noNamespaceSchemaLocation=\"qty.xsd\">11</qty>"));
		assertEquals(List.of("qty typed", "11"), m_events);

		assertEquals(List.of(), parse("<qty " + XSI + " xsi:noNamespaceSchemaLocation=\"qty.xsd\">5</qty>"));
	}

	/** The whole xsi:schemaLocation value holds namespace-location pairs. */
	@Test
	void schemaLocationPairs() throws Exception {
		assertEquals(List.of(MAX_INCLUSIVE),
			parse("<b:qty xmlns:b=\"urn:b\" " + XSI + " xsi:schemaLocation=\"urn:b b.xsd\">11</b:qty>"));

		assertEquals(List.of(MAX_INCLUSIVE),
			parse("<a:root xmlns:a=\"urn:a\" " + XSI + " xsi:schemaLocation=\"urn:a a.xsd  urn:b b.xsd\">"
				+ "<b:qty xmlns:b=\"urn:b\">11</b:qty></a:root>"));
		assertEquals(List.of("{urn:a}root typed", "{urn:b}qty typed", "11"), m_events);
	}

	/** A schema with a target namespace named by xsi:noNamespaceSchemaLocation. */
	@Test
	void noNamespaceSchemaWithTargetNamespace() throws Exception {
		assertEquals(List.of(IMPORT_NO_NAMESPACE, UNKNOWN_ELEMENT),
			parse("<qty " + XSI + " xsi:noNamespaceSchemaLocation=\"b.xsd\">5</qty>"));
	}

	/** An external DTD and an internal subset alone. */
	@Test
	void docTypeDeclarations() throws Exception {
		assertEquals(List.of(), parse("<!DOCTYPE a SYSTEM \"a.dtd\"><a><c/></a>"));
		assertEquals(ILLEGAL_CONTENT, parse("<!DOCTYPE a SYSTEM \"a.dtd\"><a><b/></a>").get(0));

		String subset = "<!DOCTYPE a [<!ELEMENT a (c)><!ELEMENT c EMPTY>]>";
		assertEquals(List.of(), parse(subset + "<a><c/></a>"));
		assertEquals(ILLEGAL_CONTENT, parse(subset + "<a><b/></a>").get(0));
		assertEquals(List.of("a typed", "b anyType"), m_events);
	}

	/** A DTD beside a document in another folder is read, with its entities, through the document URI. */
	@Test
	void externalDTDEntitiesAreReadBesideTheDocument() throws Exception {
		Path books = Files.createDirectories(m_folder.resolve("books"));
		Files.writeString(books.resolve("library.dtd"), "<!ELEMENT library (#PCDATA)>\n<!ENTITY publisher \"Example Press\">\n");
		assertEquals(List.of(), parse("<!DOCTYPE library SYSTEM \"library.dtd\"><library>&publisher;</library>",
			books.resolve("library.xml")));
		assertEquals(List.of("library typed", "Example Press"), m_events);
	}
}
