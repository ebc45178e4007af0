/*
 * Drives DTDParser directly over DTD text and checks what it reports. RecordingParser overrides
 * the element and attribute-list callbacks and registers an entity listener, turning each event
 * into a line in m_events, while messages go to a DtdToolsTest.RecordingContext. describe flattens
 * a particle tree into DTD-like notation, so a whole content model can be compared as one string.
 * One parser may be fed several subsets in turn.
 */
package com.drabenix.validation.dtd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drabenix.error.TLException;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.exception.DTDConstraint;
import com.drabenix.validation.model.particle.AtomicParticle;
import com.drabenix.validation.model.particle.ContainerParticle;
import com.drabenix.validation.model.particle.Particle;
import com.drabenix.xml.parser.Entity;
import com.drabenix.xml.parser.dtd.AttributeSpec;
import com.drabenix.xml.parser.dtd.ContentSpec;
import com.drabenix.xml.parser.dtd.DTDParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The DTD parser: the particle trees and attribute lists it reports, parameter entities and
 * conditional sections, and the well-formedness and validity checks it makes.
 */
class DtdParserRulesTest {

	/** A parser that records its callbacks as text. */
	static final class RecordingParser extends DTDParser {

		final List<String> m_events = new ArrayList<String>();

		RecordingParser(DtdToolsTest.RecordingContext context) throws Exception {
			// The cast picks the InputStream constructor; the real input is supplied later by
			// parse through setStream.
			super((InputStream) null, context);
			// External entities are recorded as "external". Internal ones are recorded with the
			// value getValue returns, which in parameterEntitiesAndConditionalSections has
			// parameter and character references replaced but general entity references left as
			// they are.
			setEntityListener((Entity entity) -> m_events.add("entity " + entity.getName() + "="
				+ (entity.isExternal() ? "external" : entity.getValue(this, context, 0, 100, false))));
		}

		@Override
		protected void elementDeclaration(CharArrayReference name, ContentSpec spec) {
			// ANY and EMPTY are shared constants compared by identity, and every other spec is
			// printed through its particle tree. The " mixed" suffix comes from isMixed, which the
			// expectations show is true for ANY as well.
			String kind = spec == ContentSpec.ANY ? "ANY" : spec == ContentSpec.EMPTY ? "EMPTY" : describe(spec.getRoot());
			m_events.add(name + " " + kind + (spec.isMixed() ? " mixed" : ""));
		}

		@Override
		protected void attributeList(CharArrayReference element, AttributeSpec spec) {
			// One line per attribute, in declaration order; an ATTLIST with no attributes, such as
			// <!ATTLIST b>, adds nothing.
			for (int i = 0; i < spec.getNumberOfAttributes(); i++) {
				m_events.add(element + "@" + spec.getName(i) + " " + spec.getType(i) + " " + spec.getTypeInformation(i) + " "
					+ spec.getDeclaration(i) + " " + spec.getDeclarationInfo(i));
			}
		}

		int particleCount() {
			return getAtomicParticlesCreated().size();
		}

		/** Parses a DTD as an external subset, or as an internal subset. */
		RecordingParser parse(String dtd, boolean isInternal) throws Exception {
			// The Reader form gets internal-subset rules and the byte form gets external-subset
			// rules, as the differing expectations in parameterEntityErrors and notationRules
			// show.
			if (isInternal) {
				setStream(new StringReader(dtd));
			} else {
				setStream(new ByteArrayInputStream(dtd.getBytes(StandardCharsets.UTF_8)));
			}
			try {
				parse();
			} catch (TLException e) {
				// a refused fatal error; it was recorded first
			}
			// Returning the parser lets a test chain a second parse on the same instance, which
			// keeps the declarations already read.
			return this;
		}
	}

	static String describe(Particle particle) {
		// A null root is how text-only content such as (#PCDATA) arrives; it is printed as "text".
		if (particle == null) {
			return "text";
		}
		// A minimum of 0 gives '?' for a maximum of 1 and '*' otherwise; a nonzero minimum gives
		// nothing for a maximum of 1 and '+' otherwise, so (d?, e)+ ends in '+'.
		String occurrence = particle.getMinimum() == 0 ? (particle.getMaximum() == 1 ? "?" : "*")
			: (particle.getMaximum() == 1 ? "" : "+");
		if (particle instanceof AtomicParticle) {
			return ((AtomicParticle) particle).getName().getLocalName() + occurrence;
		}
		ContainerParticle group = (ContainerParticle) particle;
		StringBuilder text = new StringBuilder("(");
		for (int i = 0; i < group.getCount(); i++) {
			// Children are joined with '|' when the group's class id is 5 and with ',' otherwise;
			// the expected strings show (b|c) for a choice and (d?,e) for a sequence.
			text.append(i == 0 ? "" : group.getClassId() == 5 ? "|" : ",").append(describe(group.getParticles()[i]));
		}
		return text.append(')').append(occurrence).toString();
	}

	static List<String> messages(String dtd, boolean isInternal) throws Exception {
		DtdToolsTest.RecordingContext context = new DtdToolsTest.RecordingContext(new QNameTable());
		new RecordingParser(context).parse(dtd, isInternal);
		return context.m_messages;
	}

	@Test
	void contentSpecificationsBecomeParticleTrees() throws Exception {
		DtdToolsTest.RecordingContext context = new DtdToolsTest.RecordingContext(new QNameTable());
		RecordingParser parser = new RecordingParser(context).parse(
			"<!ELEMENT a ((b | c)*, (d?, e)+)><!ELEMENT b (#PCDATA | c | d)*><!ELEMENT c ( #PCDATA )>"
				+ "<!ELEMENT d ANY><!ELEMENT e EMPTY><!ELEMENT f (a)>", false);

		// ANY counts as mixed while EMPTY does not, and (#PCDATA) alone is mixed with no particle
		// tree.
		assertEquals(List.of("a ((b|c)*,(d?,e)+)", "b (c|d)* mixed", "c text mixed", "d ANY mixed", "e EMPTY", "f (a)"),
			parser.m_events);
		assertEquals(List.of(), context.m_messages);
		// Seven named particles are created: b, c, d and e for a, c and d for b, and a for f; the
		// #PCDATA-only model and the keyword models add none.
		assertEquals(7, parser.particleCount());
	}

	@Test
	void attributeListsCarryTypesDefaultsAndExpandedValues() throws Exception {
		DtdToolsTest.RecordingContext context = new DtdToolsTest.RecordingContext(new QNameTable());
		RecordingParser parser = new RecordingParser(context).parse(
			"<!ENTITY who 'me'><!NOTATION gif SYSTEM 'image/gif'><!NOTATION png PUBLIC '-//PNG//EN'>"
				+ "<!ATTLIST a id ID #REQUIRED refs IDREFS #IMPLIED c ( x | y ) 'y'\n"
				+ " n NOTATION (gif|png) #IMPLIED t CDATA #FIXED 'by &who;&#33;\tend' xmlns:p CDATA 'urn:p'>"
				+ "<!ATTLIST b>", false);

		// The #FIXED value of t has &who; and the character reference expanded, and its tab turned
		// into a space. NOTATION declarations and the empty <!ATTLIST b> produce no line.
		assertEquals(List.of("entity who=me", "a@id 30 null 2 null", "a@refs 32 null 3 null", "a@c -1 x|y 4 y",
			"a@n 45 gif|png 3 null", "a@t 49 null 1 by me! end", "a@xmlns:p 49 null 4 urn:p"), parser.m_events);
		assertEquals(List.of(), context.m_messages);
	}

	@Test
	void parameterEntitiesAndConditionalSections() throws Exception {
		DtdToolsTest.RecordingContext context = new DtdToolsTest.RecordingContext(new QNameTable());
		RecordingParser parser = new RecordingParser(context).parse(
			"<!ENTITY % draft 'INCLUDE'><!ENTITY % final 'IGNORE'>"
				+ "<![%draft;[<!ELEMENT a ANY><![ IGNORE [<!ELEMENT x ANY>]]>]]>"
				+ "<![%final;[<!ELEMENT b ANY><![INCLUDE[<!ELEMENT y ANY>]]>]]>"
				+ "<!ENTITY % decl '<!ELEMENT c EMPTY>'>%decl;"
				+ "<!ENTITY % cm '(a | c)'><!ELEMENT d %cm;>"
				+ "<!ENTITY e 'a%cm;&#65;&e2;'>", false);

		// Only the outer declaration of the INCLUDE section survives: the nested IGNORE hides x,
		// and IGNORE on the second section hides b and even its nested INCLUDE. In e, %cm; and the
		// character reference are replaced, but &e2; is kept.
		assertEquals(List.of("entity draft=INCLUDE", "entity final=IGNORE", "a ANY mixed", "entity decl=<!ELEMENT c EMPTY>",
			"c EMPTY", "entity cm=(a | c)", "d (a|c)", "entity e=a(a | c)A&e2;"), parser.m_events);
		assertEquals(List.of(), context.m_messages);
	}

	@Test
	void theFirstDeclarationOfAnEntityStaysBinding() throws Exception {
		DtdToolsTest.RecordingContext context = new DtdToolsTest.RecordingContext(new QNameTable());
		RecordingParser parser = new RecordingParser(context)
			.parse("<!ENTITY e 'internal'><!ENTITY % p '<!ENTITY e \"from p\">'>%p;", true)
			.parse("<!ENTITY e 'external'>", false);

		// The later declarations of e, first from %p; in the internal subset and then from the
		// external one, are each refused with a message and never reach the listener.
		assertEquals(List.of("entity e=internal", "entity p=<!ENTITY e \"from p\">"), parser.m_events);
		String redeclared = "4 " + WellFormedException.entityRedeclared("e").getMessage();
		assertEquals(List.of(redeclared, redeclared), context.m_messages);
	}

	@Test
	void declarationErrors() throws Exception {
		assertEquals(List.of("2 " + WellFormedException.mixedChoiceAndSequence().getMessage()),
			messages("<!ELEMENT a (b, c | d)>", false));
		assertEquals(List.of("2 " + WellFormedException.duplicateElement("a").getMessage()),
			messages("<!ELEMENT a ANY><!ELEMENT a (b)>", false));
		assertEquals(List.of("2 " + WellFormedException.illegalType("STRING").getMessage()),
			messages("<!ATTLIST a c STRING #IMPLIED>", false));
		assertEquals(List.of("2 " + WellFormedException.noEnumeratedValues("c", 1, 16).getMessage()),
			messages("<!ATTLIST a c ( ) #IMPLIED>", false));
		assertEquals(List.of("2 " + WellFormedException.noLAngleInAttributeValue("t").getMessage()),
			messages("<!ATTLIST a t CDATA 'x<y'>", false));
		assertEquals(List.of("2 " + WellFormedException.invalidEntity().getMessage()),
			messages("<!ENTITY e ANY>", false));
		assertEquals(List.of("2 " + WellFormedException.invalidEntity().getMessage()),
			messages("<!ENTITY % p SYSTEM 'p.ent' NDATA gif>", false));
		// An unterminated literal runs to the end of input and is reported at priority 1 rather
		// than 2.
		assertEquals(List.of("1 " + WellFormedException.unexpectedEndOfFile().getMessage()),
			messages("<!ENTITY e 'never closed>", false));
	}

	@Test
	void notationRules() throws Exception {
		assertEquals(List.of("2 " + WellFormedException.duplicateNotation("g").getMessage()),
			messages("<!NOTATION g SYSTEM 'a'><!NOTATION g PUBLIC 'b' 'c'>", false));
		assertEquals(List.of("2 " + WellFormedException.multipleNotationAttributes("a").getMessage()),
			messages("<!NOTATION g SYSTEM 'g'><!ATTLIST a n NOTATION (g) #IMPLIED m NOTATION (g) #IMPLIED>", false));
		assertEquals(List.of("2 " + WellFormedException.noNotationOnEmptyElement("a").getMessage()),
			messages("<!NOTATION g SYSTEM 'g'><!ATTLIST a n NOTATION (g) #IMPLIED><!ELEMENT a EMPTY>", false));
		// Both undeclared notations are reported: the one named in the ATTLIST and the one named
		// by NDATA.
		assertEquals(List.of("2 " + WellFormedException.notationDoesNotExist("g").getMessage(),
			"2 " + WellFormedException.notationDoesNotExist("h").getMessage()),
			messages("<!ATTLIST a n NOTATION (g) #IMPLIED><!ENTITY pic SYSTEM 'p.png' NDATA h>", false));
		// an internal subset may name notations that the external subset declares
		assertEquals(List.of(), messages("<!ATTLIST a n NOTATION (g) #IMPLIED>", true));
	}

	@Test
	void parameterEntityErrors() throws Exception {
		// The same undeclared %p; is a well-formedness error in an internal subset but a validity
		// constraint in an external one.
		assertEquals(List.of("2 " + WellFormedException.nonExistentEntity("p").getMessage()), messages("%p;", true));
		assertEquals(List.of("2 " + DTDConstraint.entityDeclared("p").getMessage()), messages("%p;", false));
		// A '%' that is not directly followed by a name is rejected, with "%" reported as the
		// name.
		assertEquals(List.of("2 " + WellFormedException.invalidParameterEntityName("%").getMessage()),
			messages("% p; <!ELEMENT a ANY>", false));
		// Inside a declaration, a parameter entity reference is refused in the internal subset;
		// the same construct passes in the external subset in
		// parameterEntitiesAndConditionalSections.
		assertEquals(List.of("2 " + WellFormedException.parameterEntityInInternalSubset("cm").getMessage()),
			messages("<!ENTITY % cm 'ANY'><!ELEMENT a %cm;>", true));
		assertEquals(List.of("2 " + WellFormedException.conditionInInternalSubset().getMessage()),
			messages("<![INCLUDE[<!ELEMENT a ANY>]]>", true));
		// The value of p refers back to p through a character reference, so expanding %p;
		// recurses.
		assertEquals(List.of("2 " + WellFormedException.recursiveEntity("p").getMessage()),
			messages("<!ENTITY % p '&#37;p;'>%p;", false));
		// Replacement text that opens a declaration, which the surrounding text then closes,
		// breaks proper nesting.
		assertEquals(List.of("2 " + DTDConstraint.invalidParameterEntityNesting("<!ELEMENT a", "open").getMessage()),
			messages("<!ENTITY % open '<!ELEMENT a'>%open; ANY>", false));
		assertEquals(List.of("1 " + WellFormedException.unexpectedEndOfFile().getMessage()),
			messages("<![INCLUDE[<!ELEMENT a ANY>", false));
	}
}
