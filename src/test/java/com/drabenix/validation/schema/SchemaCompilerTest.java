/*
 * Writes schemas inline, compiles them with SchemaCompiler over a Messages context, and asserts
 * either the compiler's errors or those from validating documents with ValidatingXMLParser.
 * validate reuses the compiling context for every document, so compile and validation errors of
 * all documents land in one ordered list, while firstErrors compiles afresh per document and keeps
 * one error each. assertErrors demands the exact count and that each error starts with the
 * matching prefix, so an extra, missing or reordered message fails. Tests needing include, import
 * or redefine write files into the TempDir and name them by URI.
 */
package com.drabenix.validation.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drabenix.error.TLMessageEnabled;
import com.drabenix.tools.CommandLineOutputSequence;
import com.drabenix.util.CharString;
import com.drabenix.validation.Element;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.compiler.schema.SchemaCompiler;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.validation.ValidatingXMLParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the schema compiler makes and the ones validation rests on, on schemas written here.
 * Each list holds the text of every error reported, in order.
 */
class SchemaCompilerTest
{
	/**
	 * Single quotes throughout let schema and document text sit in Java strings without escaping.
	 */
	static final String XS = "xmlns:xs='http://www.w3.org/2001/XMLSchema'";

	/** Collects the errors instead of printing them, and lets the work go on. */
	static class Messages extends DefaultParserContext
	{
		final List<String> m_errors = new ArrayList<String>();

		@Override
		public boolean addMessage(int priority, TLMessageEnabled message)
		{
			// Priorities 1 and 2 are recorded and higher ones dropped; false is returned for
			// priority 1 alone, true for every other priority, recorded or not.
			if (priority <= 2)
			{
				m_errors.add(message.getMessage());
			}
			return priority != 1;
		}
	}

	@TempDir
	Path m_dir;

	static String schema(String content)
	{
		return "<xs:schema " + XS + ">" + content + "</xs:schema>";
	}

	static ValidationDocument compile(Messages context, String xsd) throws Exception
	{
		// Reads UTF-8 bytes; the returned document can still carry errors, which
		// aSchemaWithErrorsIsReportedAsFailed checks through containsErrors.
		return new SchemaCompiler(new ByteArrayInputStream(xsd.getBytes(StandardCharsets.UTF_8)), context)
				.compile();
	}

	static List<String> compile(String xsd) throws Exception
	{
		// A fresh context per call, so errors never carry over between compilations.
		Messages context = new Messages();
		compile(context, xsd);
		return context.m_errors;
	}

	/** Compiles the schema, then validates each document with the same context. */
	static List<String> validate(String xsd, String... documents) throws Exception
	{
		Messages context = new Messages();
		ValidationDocument document = compile(context, xsd);
		// Validation cases assume a clean schema; any compile error fails the test before a
		// document is parsed.
		assertEquals(List.of(), context.m_errors, "schema errors");
		for (String xml : documents)
		{
			// Each document is parsed on the same context and appends its errors after those
			// before it; a valid document adds none, so the list shows no document boundaries.
			new ValidatingXMLParser(new CommandLineOutputSequence(), document,
					new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), context).parse();
		}
		return context.m_errors;
	}

	/** The first error each document gives, or "" for a valid one. */
	static List<String> firstErrors(String xsd, String... documents) throws Exception
	{
		List<String> firsts = new ArrayList<String>();
		for (String xml : documents)
		{
			// Compiles anew for each document so their errors stay apart; seven documents give
			// seven entries, with an empty string for each valid one.
			List<String> errors = validate(xsd, xml);
			firsts.add(errors.isEmpty() ? "" : errors.get(0));
		}
		return firsts;
	}

	static void assertErrors(List<String> errors, String... starts)
	{
		// The count is checked first, with the whole list in the message, so a mismatch shows
		// every error; an empty starts array asserts that there were none.
		assertEquals(starts.length, errors.size(), errors.toString());
		for (int i = 0; i < starts.length; i++)
		{
			assertTrue(errors.get(i).startsWith(starts[i]), errors.toString());
		}
	}

	@Test
	void theSchemaDocumentIsCheckedWhereOnlyTheCompilerCanSeeIt() throws Exception
	{
		// A content model directly inside xs:element is out of place; it belongs inside a
		// complexType.
		assertErrors(compile(schema("<xs:element name='a'><xs:sequence/></xs:element>")),
				"[{http://www.w3.org/2001/XMLSchema}sequence] is not legal in the context of "
						+ "[{http://www.w3.org/2001/XMLSchema}element]");
		// Foreign markup inside appinfo is ignored even when it holds xs:schema, while the foreign
		// f:y directly under xs:schema gives the single error.
		assertErrors(compile(schema("<xs:annotation><xs:appinfo><f:x xmlns:f='urn:f'><xs:schema/></f:x></xs:appinfo>"
				+ "</xs:annotation><f:y xmlns:f='urn:f'/>")),
				"[{urn:f}y] is not legal in the context of [{http://www.w3.org/2001/XMLSchema}schema]");
		// minOccurs is not allowed on a global element.
		assertErrors(compile(schema("<xs:element name='a' minOccurs='1'/>")),
				"Attribute [minOccurs] is prohibited");
		// Prefix x is not declared, so the type reference cannot be resolved.
		assertErrors(compile(schema("<xs:element name='a' type='x:t'/>")), "src-qname:[x:t]");
		// Three id values, i twice and 1 once, give exactly two errors: one naming i and one
		// naming 1.
		assertErrors(compile(schema("<xs:element name='a' id='i'/><xs:element name='b' id='i'/>"
				+ "<xs:element name='c' id='1'/>")),
				"ID attribute [i] in element", "ID attribute [1] in element");
		assertErrors(compile(schema("<xs:element name='a'><xs:complexType name='t'/></xs:element>")),
				"ct-props-correct.1:An anonymous complexType");
		// Four faulty simple types, one error each in document order: a list with both itemType
		// and an inner type, a union with no members, a list with no item type, and a restriction
		// with no base.
		assertErrors(compile(schema("<xs:simpleType name='l'><xs:list itemType='xs:int'>"
				+ "<xs:simpleType><xs:restriction base='xs:int'/></xs:simpleType></xs:list></xs:simpleType>"
				+ "<xs:simpleType name='u'><xs:union/></xs:simpleType>"
				+ "<xs:simpleType name='e'><xs:list/></xs:simpleType>"
				+ "<xs:simpleType name='r'><xs:restriction/></xs:simpleType>")),
				"src-simple-type.3:", "src-union-memberTypes-or-simpleTypes:", "src-simple-type.2:",
				"cos-st-restricts:A simple type must be specified for list type");
		// A global group without a name, then a local group carrying both name and ref.
		assertErrors(compile(schema("<xs:group><xs:sequence/></xs:group><xs:group name='h'><xs:sequence/></xs:group>"
				+ "<xs:complexType name='t'><xs:group name='g' ref='h'/></xs:complexType>")),
				"mgd-props-correct:Global group must have a name", "mg-props-correct.1:Local group [g]");
		// length given twice in one restriction, then a pattern without a value.
		assertErrors(compile(schema("<xs:simpleType name='s'><xs:restriction base='xs:string'>"
				+ "<xs:length value='1'/><xs:length value='1'/><xs:pattern/></xs:restriction></xs:simpleType>")),
				"src-single-facet-value:", "<pattern> in [");
	}

	@Test
	void identityConstraintsAreCheckedAndEnforced() throws Exception
	{
		// Four constraint faults in declaration order: a key without a selector, a unique without
		// a field, a keyref without refer, and the name v used by both a unique and a key.
		assertErrors(compile(schema("<xs:element name='a'>"
				+ "<xs:key name='k'><xs:field xpath='@x'/></xs:key>"
				+ "<xs:unique name='u'><xs:selector xpath='b'/></xs:unique>"
				+ "<xs:keyref name='r'><xs:selector xpath='b'/><xs:field xpath='@x'/></xs:keyref>"
				+ "<xs:unique name='v'><xs:selector xpath='b'/><xs:field xpath='@x'/></xs:unique>"
				+ "<xs:key name='v'><xs:selector xpath='b'/><xs:field xpath='@x'/></xs:key>"
				+ "</xs:element>")),
				"c-props-correct.1:[key] constraint [k] must define a selector",
				"c-props.correct.1:[unique] constraint [u] must define at least one field",
				"src-identity-constraint:Keyref constraint [r]",
				"An identity constraint with name [v] already exists");

		// A selector may only select elements, and b/@c ends in an attribute step.
		assertErrors(compile(schema("<xs:element name='a'><xs:key name='k'><xs:selector xpath='b/@c'/>"
				+ "<xs:field xpath='@x'/></xs:key></xs:element>")),
				"c-selector-ok.2:Invalid selector XPath value [b/@c].");

		String xsd = schema("<xs:element name='list'><xs:complexType><xs:sequence>"
				+ "<xs:element name='g' maxOccurs='unbounded'><xs:complexType><xs:sequence>"
				+ "<xs:element name='i' maxOccurs='unbounded'><xs:complexType>"
				+ "<xs:attribute name='n' type='xs:string'/><xs:attribute name='k' type='xs:int'/>"
				+ "</xs:complexType></xs:element></xs:sequence></xs:complexType></xs:element>"
				+ "</xs:sequence></xs:complexType>"
				+ "<xs:unique name='u'><xs:selector xpath='.//i'/><xs:field xpath='@n'/></xs:unique>"
				+ "<xs:key name='k'><xs:selector xpath='g/i'/><xs:field xpath='@k'/></xs:key>"
				+ "</xs:element>");
		// Both selectors reach every i. The first document passes: k values 1, 2, 3 are distinct
		// and the third i simply has no n, which unique allows. The second repeats k 1 and n a,
		// giving the key error before the unique one even though u is declared first. The third
		// lacks k, which a key does not allow.
		assertErrors(validate(xsd, "<list><g><i n='a' k='1'/><i n='b' k='2'/></g><g><i k='3'/></g></list>",
				"<list><g><i n='a' k='1'/></g><g><i n='a' k='1'/></g></list>",
				"<list><g><i n='a'/></g></list>"),
				"cvc-identity-constraint.4.2.2:Key constraint [k] was violated by [1].",
				"cvc-identity-constraint.4.1:Unique key constraint [u] was violated by [a].",
				"cvc-identity-constraint.4.2.1:Key constraint [k] is missing values for [@k].");
	}

	@Test
	void facetsRestrictSimpleTypes() throws Exception
	{
		String xsd = schema("<xs:element name='r'><xs:complexType><xs:sequence>"
				+ "<xs:element name='n' minOccurs='0'><xs:simpleType><xs:restriction base='xs:int'>"
				+ "<xs:minInclusive value='1'/><xs:maxExclusive value='10'/></xs:restriction></xs:simpleType></xs:element>"
				+ "<xs:element name='c' minOccurs='0'><xs:simpleType><xs:restriction base='xs:string'>"
				+ "<xs:pattern value='[A-Z]{2}'/><xs:pattern value='[0-9]'/></xs:restriction></xs:simpleType></xs:element>"
				+ "<xs:element name='e' minOccurs='0'><xs:simpleType><xs:restriction base='xs:token'>"
				+ "<xs:enumeration value='red'/><xs:enumeration value='blue'/></xs:restriction></xs:simpleType></xs:element>"
				+ "<xs:element name='s' minOccurs='0'><xs:simpleType><xs:restriction base='xs:string'>"
				+ "<xs:minLength value='2'/><xs:maxLength value='3'/></xs:restriction></xs:simpleType></xs:element>"
				+ "<xs:element name='d' minOccurs='0'><xs:simpleType><xs:restriction base='xs:decimal'>"
				+ "<xs:totalDigits value='4'/><xs:fractionDigits value='1'/></xs:restriction></xs:simpleType></xs:element>"
				+ "<xs:element name='l' minOccurs='0'><xs:simpleType><xs:list itemType='xs:int'/></xs:simpleType></xs:element>"
				+ "<xs:element name='u' minOccurs='0'><xs:simpleType><xs:union memberTypes='xs:int xs:boolean'/>"
				+ "</xs:simpleType></xs:element>"
				+ "</xs:sequence></xs:complexType></xs:element>");
		// The first document meets every facet; each of the nine others trips one: 0 and 10 fall
		// outside 1 to under 10, A1 matches neither pattern as a whole, green is not enumerated, a
		// is too short and abcd too long, 12.34 has two fraction digits, x is no int in the list,
		// and x is neither int nor boolean for the union.
		assertErrors(validate(xsd,
				"<r><n>1</n><c>AB</c><e>blue</e><s>abc</s><d>123.4</d><l>1 2 3</l><u>true</u></r>",
				"<r><n>0</n></r>", "<r><n>10</n></r>", "<r><c>A1</c></r>", "<r><e>green</e></r>",
				"<r><s>a</s></r>", "<r><s>abcd</s></r>", "<r><d>12.34</d></r>", "<r><l>1 x</l></r>",
				"<r><u>x</u></r>"),
				"cvc-minInclusive-valid:[0]", "cvc-maxExclusive-valid:[10]", "cvc-pattern-valid",
				"cvc-enumeration-valid", "cvc-minLength-valid", "cvc-length-valid:Length of [abcd]",
				"cvc-fractionDigits-valid", "cvc-simple-type:", "cvc-simple-type:");
	}

	@Test
	void typesAreDerivedByExtensionAndRestriction() throws Exception
	{
		String xsd = "<xs:schema " + XS + " xmlns:t='urn:t' targetNamespace='urn:t' elementFormDefault='qualified'>"
				+ "<xs:complexType name='base'><xs:sequence><xs:element name='a' type='xs:string'/>"
				+ "</xs:sequence><xs:attribute name='id' type='xs:int' use='required'/></xs:complexType>"
				+ "<xs:complexType name='more'><xs:complexContent><xs:extension base='t:base'><xs:sequence>"
				+ "<xs:element name='b' type='xs:string'/></xs:sequence></xs:extension></xs:complexContent></xs:complexType>"
				+ "<xs:complexType name='other'><xs:sequence><xs:element name='z' type='xs:string'/></xs:sequence>"
				+ "</xs:complexType>"
				+ "<xs:complexType name='price'><xs:simpleContent><xs:extension base='xs:decimal'>"
				+ "<xs:attribute name='currency' type='xs:string' default='EUR'/></xs:extension></xs:simpleContent>"
				+ "</xs:complexType>"
				+ "<xs:complexType name='small'><xs:simpleContent><xs:restriction base='t:price'>"
				+ "<xs:maxInclusive value='100'/></xs:restriction></xs:simpleContent></xs:complexType>"
				+ "<xs:element name='item' type='t:base' nillable='true'/>"
				+ "<xs:element name='price' type='t:price'/><xs:element name='small' type='t:small'/>"
				+ "</xs:schema>";
		String xsi = " xmlns:t='urn:t' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'";
		// Eight documents, four errors: the plain item, the extension t:more through xsi:type,
		// price 1.5 and small 100 pass. t:other is not derived from t:base and gives only that
		// message although the document also lacks id; the next item misses the required id; x is
		// no decimal; and 101 exceeds the maxInclusive added on top of price.
		assertErrors(validate(xsd,
				"<t:item" + xsi + " id='1'><t:a/></t:item>",
				"<t:item" + xsi + " id='1' xsi:type='t:more'><t:a/><t:b/></t:item>",
				"<t:price" + xsi + ">1.5</t:price>",
				"<t:item" + xsi + " xsi:type='t:other'><t:z/></t:item>",
				"<t:item" + xsi + "><t:a/></t:item>",
				"<t:price" + xsi + ">x</t:price>",
				"<t:small" + xsi + ">100</t:small>",
				"<t:small" + xsi + ">101</t:small>"),
				"xsi:type [complexType {urn:t}other] is not a legal derivation",
				"The required attribute [id] is missing from [{urn:t}base]", "cvc-simple-type:Simple type "
						+ "validation failed for [x] in [complexType {urn:t}price]",
				"cvc-maxInclusive-valid:[101] is greater than the <maxInclusive> value of [100]");
	}

	@Test
	void contentModelsAcceptTheirParticles() throws Exception
	{
		String xsd = schema("<xs:group name='g'><xs:choice><xs:element name='x'/><xs:element name='y'/>"
				+ "</xs:choice></xs:group>"
				+ "<xs:attributeGroup name='ag'><xs:attribute name='p' type='xs:int'/></xs:attributeGroup>"
				+ "<xs:element name='head' type='xs:string'/><xs:element name='member' substitutionGroup='head'/>"
				+ "<xs:element name='r'><xs:complexType><xs:sequence>"
				+ "<xs:element name='a' maxOccurs='2'/><xs:group ref='g'/><xs:element ref='head'/>"
				+ "<xs:element name='all' minOccurs='0'><xs:complexType><xs:all><xs:element name='m'/>"
				+ "<xs:element name='n'/></xs:all></xs:complexType></xs:element>"
				+ "<xs:any namespace='##other' processContents='skip' minOccurs='0'/>"
				+ "</xs:sequence><xs:attributeGroup ref='ag'/>"
				+ "<xs:anyAttribute namespace='##other' processContents='lax'/></xs:complexType></xs:element>");
		// The first document uses every particle: p from the attribute group, o:q through the lax
		// attribute wildcard, a twice, y from the group's choice, member standing in for head, m
		// and n in either order inside all, and o:w through the skip wildcard. The others fail, in
		// order, on a third a, an undeclared z, a missing head, an all without n, an unqualified q
		// the ##other wildcard does not match, and p not being an int.
		assertErrors(firstErrors(xsd,
				"<r p='1' xmlns:o='urn:o' o:q=''><a/><a/><y/><member/><all><n/><m/></all><o:w/></r>",
				"<r><a/><a/><a/><x/><head/></r>",
				"<r><a/><z/><head/></r>",
				"<r><a/><x/></r>",
				"<r><a/><x/><head/><all><m/></all></r>",
				"<r q='1'><a/><x/><head/></r>",
				"<r p='x'><a/><x/><head/></r>"),
				"", "The content model for [r] does not accept [a]", "The content model for [r] does not accept [z]",
				"The content model for [element r] was not complete", "The content model for ",
				"The namespace URI [{local}]", "cvc-simple-type:");

		xsd = schema("<xs:simpleType name='u'><xs:union memberTypes='xs:int xs:boolean'/></xs:simpleType>"
				+ "<xs:element name='r'><xs:complexType><xs:sequence><xs:element name='e' maxOccurs='unbounded'>"
				+ "<xs:complexType><xs:simpleContent><xs:extension base='u'><xs:attribute name='id' type='xs:ID'/>"
				+ "<xs:attribute name='ref' type='xs:IDREF'/></xs:extension></xs:simpleContent></xs:complexType>"
				+ "</xs:element></xs:sequence></xs:complexType></xs:element>");
		// true and 1 both belong to the union, so only the ID and IDREF rules fail: id a is
		// repeated and ref b names no element's id.
		assertErrors(validate(xsd, "<r><e id='a'>true</e><e id='a' ref='b'>1</e></r>"),
				"cvc-id.2:Duplicate ID: [a].", "cvc-id.1:No corresponding element with ID [b] for IDREF.");
	}

	/** A field that starts with .// finds its attribute at any depth, on elements that hold other attributes. */
	@Test
	void fieldsWithADescendantStep() throws Exception
	{
		// bt nests b inside x recursively, so a b carrying v can sit at any depth below an i.
		String xsd = schema("<xs:complexType name='bt'><xs:sequence><xs:element name='x' minOccurs='0'><xs:complexType>"
				+ "<xs:sequence><xs:element name='b' type='bt' minOccurs='0'/></xs:sequence></xs:complexType></xs:element>"
				+ "</xs:sequence><xs:attribute name='v' type='xs:string'/></xs:complexType>"
				+ "<xs:element name='r'><xs:complexType><xs:sequence><xs:element name='i' maxOccurs='unbounded'>"
				+ "<xs:complexType><xs:sequence><xs:element name='b' type='bt'/></xs:sequence>"
				+ "<xs:attribute name='a' type='xs:string'/></xs:complexType></xs:element></xs:sequence></xs:complexType>"
				+ "<xs:key name='k'><xs:selector xpath='i'/><xs:field xpath='FIELD'/></xs:key></xs:element>");
		// In the first document each i reaches exactly one v, the first through its b and the
		// second through the nested b, and a is not a v; the second document's single i reaches
		// two, v=1 and v=2, which gives the one expected error.
		String documents[] = { "<r><i a='1'><b v='1'/></i><i><b><x><b v='2'/></x></b></i></r>",
				"<r><i><b v='1'><x><b v='2'/></x></b></i></r>" };
		for (String field : new String[] { ".//b/@v", ".//@v" })
		{
			// Each field form runs on both documents with a fresh compile, and the error names the
			// field exactly as written.
			assertErrors(validate(xsd.replace("FIELD", field), documents),
					"cvc-identity-constraint.4.2.1:Key constraint [k] field [" + field + "] contained more than one value.");
		}
	}

	@Test
	void identityConstraintsSelectByNamespaceAndHoldManyKeys() throws Exception
	{
		String xsd = "<xs:schema " + XS + " xmlns:o='urn:o' targetNamespace='urn:o' elementFormDefault='qualified'>"
				+ "<xs:element name='r'><xs:complexType><xs:sequence>"
				+ "<xs:any namespace='##any' processContents='skip' maxOccurs='unbounded'/></xs:sequence></xs:complexType>"
				+ "<xs:unique name='u'><xs:selector xpath='SELECT'/><xs:field xpath='@x'/></xs:unique></xs:element>"
				+ "</xs:schema>";
		String document = "<o:r xmlns:o='urn:o' xmlns:p='urn:p'><p:g><o:i x='2'/></p:g><o:j x='2'/>"
				+ "<p:k x='3'/><p:k x='3'/></o:r>";
		// o:* selects children in urn:o only, which is o:j alone: o:i sits under p:g and the p:k
		// elements are in urn:p, so the repeated 3 is never seen.
		assertErrors(validate(xsd.replace("SELECT", "o:*"), document));
		// .//o:* also reaches o:i, so the two values 2 collide; the constraint is named in
		// {urn:o}u form because the schema has a target namespace.
		assertErrors(validate(xsd.replace("SELECT", ".//o:*"), document),
				"cvc-identity-constraint.4.1:Unique key constraint [{urn:o}u] was violated by [2].");

		xsd = schema("<xs:element name='r'><xs:complexType><xs:sequence><xs:element name='i' maxOccurs='unbounded'>"
				+ "<xs:complexType><xs:attribute name='x' type='xs:int'/><xs:attribute name='y' type='xs:int'/>"
				+ "</xs:complexType></xs:element><xs:element name='f' minOccurs='0' maxOccurs='unbounded'>"
				+ "<xs:complexType><xs:attribute name='x' type='xs:int'/></xs:complexType></xs:element>"
				+ "</xs:sequence></xs:complexType>"
				+ "<xs:key name='k'><xs:selector xpath='i'/><xs:field xpath='@x'/></xs:key>"
				+ "<xs:keyref name='kr' refer='k'><xs:selector xpath='f'/><xs:field xpath='@x'/></xs:keyref>"
				+ "<xs:key name='xy'><xs:selector xpath='i'/><xs:field xpath='@x'/><xs:field xpath='@y'/></xs:key>"
				+ "</xs:element>");
		// Three hundred i elements with distinct x and y, each value from 64 to 363, then three
		// hundred f elements referring to every x, so the first document must pass while many keys
		// and keyrefs are held at once.
		StringBuilder keys = new StringBuilder("<r>");
		for (int n = 64; n < 364; n++)
		{
			keys.append("<i x='" + n + "' y='" + n + "'/>");
		}
		for (int n = 64; n < 364; n++)
		{
			keys.append("<f x='" + n + "'/>");
		}
		// The second document's i has only y, so both keys that use @x report it missing, k before
		// xy as they are declared.
		assertErrors(validate(xsd, keys.append("</r>").toString(), "<r><i y='1'/></r>"),
				"cvc-identity-constraint.4.2.1:Key constraint [k] is missing values for [@x].",
				"cvc-identity-constraint.4.2.1:Key constraint [xy] is missing values for [@x].");
	}

	@Test
	void restrictionsAndExtensionsOfGroupsAreChecked() throws Exception
	{
		// Three bases, each named B and used in its own schema together with a restriction D or an
		// extension E.
		String choice = "<xs:complexType name='B'><xs:sequence><xs:choice><xs:element name='a'/><xs:element name='b'/>"
				+ "</xs:choice></xs:sequence></xs:complexType>";
		String optional = "<xs:complexType name='B'><xs:choice><xs:element name='a' minOccurs='0'/>"
				+ "<xs:element name='b' minOccurs='0'/></xs:choice></xs:complexType>";
		String all = "<xs:complexType name='B'><xs:all><xs:element name='a'/><xs:element name='b' minOccurs='0'/>"
				+ "</xs:all></xs:complexType>";
		// A choice of a or b restricted to a sequence of just b compiles with no error.
		assertErrors(compile(schema(choice + restriction("<xs:sequence><xs:element name='b'/></xs:sequence>"))));
		// c and d are not among B's choices, so a and b each fail the name check against c,
		// followed by two RecurseLax errors.
		assertErrors(compile(schema(optional + restriction("<xs:choice><xs:element name='c'/><xs:element name='d'/>"
				+ "</xs:choice>"))), "rcase-NameAndTypeOK.1:[element a] and [element c]",
				"rcase-NameAndTypeOK.1:[element b] and [element c]", "rcase-RecurseLax.2:", "rcase-RecurseLax.2:");
		// Keeping a required and narrowing its type to xs:string is a valid restriction of the
		// all.
		assertErrors(compile(schema(all + restriction("<xs:all><xs:element name='a' type='xs:string'/></xs:all>"))));
		// Making the required a optional widens its occurrence range, reported as NameAndTypeOK.3
		// and then Recurse.2.
		assertErrors(compile(schema(all + restriction("<xs:all><xs:element name='a' minOccurs='0'/></xs:all>"))),
				"rcase-NameAndTypeOK.3:", "rcase-Recurse.2:");
		// Extending B's all with a second all gives a cos-all-limited error naming the added
		// group.
		assertErrors(compile(schema(all + "<xs:complexType name='E'><xs:complexContent><xs:extension base='B'>"
				+ "<xs:all><xs:element name='c'/><xs:element name='d'/></xs:all></xs:extension></xs:complexContent>"
				+ "</xs:complexType>")), "cos-all-limited.1.1:All particle [(element c&element d)]");
	}

	static String restriction(String content)
	{
		// Always restricts B by name, so the given content is checked against whichever B the test
		// put before it.
		return "<xs:complexType name='D'><xs:complexContent><xs:restriction base='B'>" + content
				+ "</xs:restriction></xs:complexContent></xs:complexType>";
	}

	@Test
	void aWildcardTakesTheElementThatHoldsIt() throws Exception
	{
		// The inner r fills the lax wildcard's place after m; it is a declared global element and
		// its own m and x fit its sequence, so no error is expected.
		assertErrors(validate(schema("<xs:element name='r'><xs:complexType><xs:sequence>"
				+ "<xs:element name='m'/><xs:any processContents='lax'/></xs:sequence></xs:complexType></xs:element>"),
				"<r><m/><r><m/><x/></r></r>"));
	}

	@Test
	void includedAndImportedDocumentsJoinTheSchema() throws Exception
	{
		// inc.xsd has no target namespace, so including it into urn:t places code in urn:t, where
		// t:code finds it.
		Files.writeString(m_dir.resolve("inc.xsd"), schema("<xs:simpleType name='code'>"
				+ "<xs:restriction base='xs:string'><xs:length value='2'/></xs:restriction></xs:simpleType>"));
		Files.writeString(m_dir.resolve("imp.xsd"), "<xs:schema " + XS + " targetNamespace='urn:i'>"
				+ "<xs:element name='note' type='xs:string'/></xs:schema>");
		String xsd = "<xs:schema " + XS + " xmlns:t='urn:t' xmlns:i='urn:i' targetNamespace='urn:t'>"
				+ "<xs:include schemaLocation='inc.xsd'/><xs:import namespace='urn:i' schemaLocation='imp.xsd'/>"
				+ "<xs:element name='c'><xs:complexType><xs:sequence><xs:element ref='i:note'/></xs:sequence>"
				+ "<xs:attribute name='v' type='t:code'/></xs:complexType></xs:element></xs:schema>";
		Messages context = new Messages()
		{
			@Override
			public com.drabenix.util.CharArrayReference getBaseURI()
			{
				// getBaseURI is overridden so inc.xsd and imp.xsd are found in the temp folder;
				// the folder URI's trailing slash is removed first.
				return new CharString(m_dir.toUri().toString().replaceAll("/$", ""));
			}
		};
		ValidationDocument document = compile(context, xsd);
		new ValidatingXMLParser(new CommandLineOutputSequence(), document, new ByteArrayInputStream(
				("<t:c xmlns:t='urn:t' xmlns:i='urn:i' v='abc'><i:note/></t:c>").getBytes(StandardCharsets.UTF_8)),
				context).parse();
		// v='abc' has three characters against code's length of 2, the only error; the empty note
		// passes as a string.
		assertErrors(context.m_errors, "cvc-length-valid");

		// An absolute URI to a file that does not exist.
		assertErrors(compile(schema("<xs:include schemaLocation='" + m_dir.resolve("none.xsd").toUri() + "'/>")),
				"src-include.1.1:An error occurred while accessing");
		// imp.xsd targets urn:i, not the urn:x that the import names.
		assertErrors(compile("<xs:schema " + XS + " targetNamespace='urn:t'><xs:import namespace='urn:x' "
				+ "schemaLocation='" + m_dir.resolve("imp.xsd").toUri() + "'/></xs:schema>"), "src-import.3.1:");

		SchemaCompiler compiler = new SchemaCompiler(new Messages());
		Messages implicit = new Messages();
		compiler.initialize(implicit);
		// include takes namespace and location pairs in one string and is expected to return
		// urn:i; the trailing urn:j has no location after it.
		assertEquals("urn:i", compiler.include(implicit, new CharString("urn:i " + m_dir.resolve("imp.xsd").toUri()
				+ " urn:j")).toString());
		// The one global element, note, is all the compiled document holds.
		assertEquals(1, compiler.compileAll().getAllComponents(Element.CLASS).size());
		compiler.initialize(implicit);
		// After a second initialize, a three-argument include with a null namespace and inc.xsd's
		// location is expected to return null and compile without errors.
		assertNull(compiler.include(implicit, null, new CharString(m_dir.resolve("inc.xsd").toUri().toString())));
		assertFalse(compiler.compileAll().containsErrors(), implicit.m_errors.toString());
	}

	@Test
	void documentsImportingEachOtherAreReadOnceWithTheirNamespaces() throws Exception
	{
		String a = m_dir.resolve("a.xsd").toUri().toString();
		String b = m_dir.resolve("b.xsd").toUri().toString();
		Files.writeString(m_dir.resolve("a.xsd"), "<xs:schema " + XS + " targetNamespace='urn:a'>"
				+ "<xs:import namespace='urn:b' schemaLocation='" + b + "'/><xs:element name='x'/></xs:schema>");
		Files.writeString(m_dir.resolve("b.xsd"), "<xs:schema " + XS + " targetNamespace='urn:b'>"
				+ "<xs:import namespace='urn:a' schemaLocation='" + a + "'/><xs:element name='y'/></xs:schema>");
		// a and b import each other by absolute URI; compiling a schema that imports a must finish
		// and report nothing.
		assertErrors(compile(schema("<xs:import namespace='urn:a' schemaLocation='" + a + "'/>")));

		Messages context = new Messages();
		SchemaCompiler compiler = new SchemaCompiler(Files.newInputStream(m_dir.resolve("a.xsd")), context);
		// With its document URI set, a.xsd is known by the same URI b.xsd uses to import it.
		compiler.setDocumentURI(new CharString(a));
		compiler.compile();
		assertErrors(context.m_errors);
	}

	@Test
	void facetsJoinedInARestrictionKeepTheirMeaning() throws Exception
	{
		// The restriction repeats its base's minExclusive 0; 0 still gives a single error and 1
		// passes.
		assertErrors(validate(schema("<xs:simpleType name='p'><xs:restriction base='xs:int'><xs:minExclusive value='0'/>"
				+ "</xs:restriction></xs:simpleType><xs:element name='n'><xs:simpleType><xs:restriction base='p'>"
				+ "<xs:minExclusive value='0'/></xs:restriction></xs:simpleType></xs:element>"), "<n>0</n>", "<n>1</n>"),
				"cvc-minExclusive-valid:[0]");
		// minLength 3 above maxLength 1 admits no string and is reported when compiling.
		assertErrors(compile(schema("<xs:simpleType name='s'><xs:restriction base='xs:string'>"
				+ "<xs:minLength value='3'/><xs:maxLength value='1'/></xs:restriction></xs:simpleType>")),
				"minLength-less-than-equal-to-maxLength:MinLength [3]");
		// The escaped ampersand makes the pattern the literal text x&#65; rather than a character
		// reference, so the document holding that literal text matches and xA matches neither
		// pattern.
		assertErrors(validate(schema("<xs:element name='c'><xs:simpleType><xs:restriction base='xs:string'>"
				+ "<xs:pattern value='x&amp;#65;'/><xs:pattern value='y'/></xs:restriction></xs:simpleType></xs:element>"),
				"<c>x&amp;#65;</c>", "<c>xA</c>"), "cvc-pattern-valid:Value [xA]");
		// a type restricting a restricted type keeps its base's facets
		for (String[] type : new String[][] { { "base64Binary", "QUI=", "QUJD" }, { "hexBinary", "41", "4142" },
				{ "normalizedString", "a", "b" }, { "QName", "a", "b" } })
		{
			// p adds a pattern to a built-in type and n restricts p with no facets of its own; the
			// second value must still fail p's pattern.
			assertErrors(validate(schema("<xs:simpleType name='p'><xs:restriction base='xs:" + type[0] + "'>"
					+ "<xs:pattern value='" + type[1] + "'/></xs:restriction></xs:simpleType><xs:element name='n'>"
					+ "<xs:simpleType><xs:restriction base='p'/></xs:simpleType></xs:element>"),
					"<n>" + type[1] + "</n>", "<n>" + type[2] + "</n>"), "cvc-pattern-valid:Value [" + type[2] + "]");
		}
	}

	/**
	 * Size allows 1 to 100; team requires size, takes members of type Person and gets Stamp's
	 * optional by.
	 */
	static final String BASE = schema("<xs:simpleType name='Size'><xs:restriction base='xs:int'>"
			+ "<xs:minInclusive value='1'/><xs:maxInclusive value='100'/></xs:restriction></xs:simpleType>"
			+ "<xs:complexType name='Person'><xs:sequence><xs:element name='name' type='xs:string'/></xs:sequence>"
			+ "</xs:complexType><xs:attributeGroup name='Stamp'><xs:attribute name='by' type='xs:string'/>"
			+ "</xs:attributeGroup><xs:element name='team'><xs:complexType><xs:sequence>"
			+ "<xs:element name='member' type='Person' maxOccurs='unbounded'/></xs:sequence>"
			+ "<xs:attribute name='size' type='Size' use='required'/><xs:attributeGroup ref='Stamp'/>"
			+ "</xs:complexType></xs:element>");

	/** Writes BASE to base.xsd, then gives a schema redefining the file named with the children. */
	String redefine(String file, String children) throws Exception
	{
		// base.xsd is rewritten on every call, also when file names another path, so a redefine of
		// none.xsd still has base.xsd beside it.
		Files.writeString(m_dir.resolve("base.xsd"), BASE);
		return schema("<xs:redefine schemaLocation='" + m_dir.resolve(file).toUri() + "'>" + children
				+ "</xs:redefine>");
	}

	static String size(String base)
	{
		// A Size restricting base down to a maximum of 10; a redefine may restrict only the type
		// it replaces, so base must be Size for a clean compile.
		return "<xs:simpleType name='Size'><xs:restriction base='" + base + "'><xs:maxInclusive value='10'/>"
				+ "</xs:restriction></xs:simpleType>";
	}

	@Test
	void aRedefineReplacesTheTypesAndTheAttributeGroupOfItsDocument() throws Exception
	{
		String team = redefine("base.xsd", size("Size") + "<xs:complexType name='Person'><xs:complexContent>"
				+ "<xs:extension base='Person'><xs:sequence><xs:element name='role' type='xs:string'/></xs:sequence>"
				+ "</xs:extension></xs:complexContent></xs:complexType><xs:attributeGroup name='Stamp'>"
				+ "<xs:attributeGroup ref='Stamp'/><xs:attribute name='on' type='xs:date' use='required'/>"
				+ "</xs:attributeGroup>");
		// Shared with the run against BASE below: the first fits the redefined schema, the second
		// has size 50, the third a member without role, the fourth no on attribute.
		String[] documents = { "<team size='2' by='a' on='2026-12-01'><member><name>A</name><role>r</role></member></team>",
				"<team size='50' by='a' on='2026-12-01'><member><name>A</name><role>r</role></member></team>",
				"<team size='2' by='a' on='2026-12-01'><member><name>A</name></member></team>",
				"<team size='2' by='a'><member><name>A</name><role>r</role></member></team>" };
		assertErrors(validate(team, documents),
				"cvc-maxInclusive-valid:[50] is greater than the <maxInclusive> value of [10]",
				"The content model for [element member] was not complete",
				"The required attribute [on] is missing from [team]");
		// Without the redefine, on is undeclared, which is the first error in every document that
		// carries it; the fourth has no on and fails first on role instead.
		assertErrors(firstErrors(BASE, documents), "Attribute [on] in [team] was not found",
				"Attribute [on] in [team] was not found", "Attribute [on] in [team] was not found",
				"The content model for [member] does not accept [role]");
	}

	@Test
	void aRedefineOfNoFileOrOfAnotherBaseIsReported() throws Exception
	{
		// A missing file gives both the access error and a src-redefine.1 error.
		assertErrors(compile(redefine("none.xsd", size("Size"))),
				"src-redefine.2.1:The schema referred to by [", "src-redefine.1:");
		// Size must be redefined in terms of itself; basing it on xs:int gives src-redefine.5.
		assertErrors(compile(redefine("base.xsd", size("xs:int"))), "src-redefine.5:[simpleType Size]");
	}

	@Test
	void aSchemaWithErrorsIsReportedAsFailed() throws Exception
	{
		Messages context = new Messages();
		// An unknown built-in type name leaves the compiled document marked with errors, while a
		// plain element leaves none.
		assertTrue(compile(context, schema("<xs:element name='a' type='xs:nothing'/>")).containsErrors());
		assertErrors(context.m_errors, "cvc-");
		assertFalse(compile(new Messages(), schema("<xs:element name='a'/>")).containsErrors());

		context = new Messages();
		// An unknown member type in a union does the same, with the missing name in the message.
		assertTrue(compile(context, schema("<xs:simpleType name='u'><xs:union memberTypes='xs:int nothing'/>"
				+ "</xs:simpleType>")).containsErrors());
		assertErrors(context.m_errors, "cvc-type.1: No type named [nothing] was found.");
	}

	@Test
	void wildcardsAreIntersectedAndCheckedForOverlap() throws Exception
	{
		String tns = "<xs:schema " + XS + " xmlns:t='urn:t' targetNamespace='urn:t'>";
		// An optional any of every namespace followed by an any of ##other gives an element from
		// another namespace two possible particles, which cos-nonambig forbids.
		List<String> errors = compile(tns + "<xs:element name='r'><xs:complexType><xs:sequence>"
				+ "<xs:any processContents='skip' minOccurs='0'/><xs:any namespace='##other' processContents='skip'/>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema>");
		assertFalse(errors.isEmpty());
		assertTrue(errors.get(0).startsWith("cos-nonambig:"), errors.toString());

		String groups = tns + "<xs:attributeGroup name='other'><xs:anyAttribute namespace='##other' "
				+ "processContents='skip'/></xs:attributeGroup><xs:attributeGroup name='also'><xs:anyAttribute "
				+ "namespace='##other' processContents='skip'/></xs:attributeGroup><xs:attributeGroup name='target'>"
				+ "<xs:anyAttribute namespace='##targetNamespace' processContents='skip'/></xs:attributeGroup>"
				+ "<xs:element name='s'><xs:complexType><xs:attributeGroup ref='t:other'/><xs:attributeGroup "
				+ "ref='t:also'/></xs:complexType></xs:element><xs:element name='r'><xs:complexType>"
				+ "<xs:attributeGroup ref='t:other'/><xs:attributeGroup ref='t:target'/></xs:complexType>"
				+ "</xs:element></xs:schema>";
		// Under wildcard intersection, other with also stays ##other, so s admits o:a; other with
		// target shares no namespace, so r refuses both o:a and t:b, giving the two errors.
		assertErrors(validate(groups, "<t:s xmlns:t='urn:t' xmlns:o='urn:o' o:a='1'/>",
				"<t:r xmlns:t='urn:t' xmlns:o='urn:o' o:a='1' t:b='2'/>"),
				"The namespace URI [urn:o] of attribute", "The namespace URI [urn:t] of attribute");
	}
}
