/*
 * Checks two ways of passing parser events on. A CaptureSequence records the events of one parse
 * and replays them into a serializer. An OutputSequenceBridge turns them into meta nodes for an
 * AbstractNodeOutputSequence. Each replay is compared with the text from serialize, which feeds an
 * OutputSequenceSerializer straight from the parser. The capture tests give the capture and the
 * parser the same ParserContext. The bridge tests record each node as a line and try casting one
 * attribute's value to a schema type.
 */
package com.drabenix.xml.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drabenix.error.TLException;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.SchemaTypeFactory;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.XMLParser;
import com.drabenix.xml.parser.nodes.AttributeMetaNode;
import com.drabenix.xml.parser.nodes.CDataMetaNode;
import com.drabenix.xml.parser.nodes.CaptureSequence;
import com.drabenix.xml.parser.nodes.CommentMetaNode;
import com.drabenix.xml.parser.nodes.ElementMetaNode;
import com.drabenix.xml.parser.nodes.ProcessingInstructionMetaNode;
import com.drabenix.xml.parser.nodes.TextMetaNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Event capture and replay, and the meta nodes the bridge hands to a node sequence.
 */
public class MetaNodeTest {

	/**
	 * BODY has no XML declaration, so it can be parsed alone and also replayed inside a wrapper
	 * element.
	 */
	static final String BODY = "<r:root xmlns:r=\"urn:r\" a=\"1\" r:b=\"two\">\n"
			+ "  <item n=\"42\">x &amp; y &lt; z</item>\n"
			+ "  <![CDATA[<raw>&]]><!--in--><?pi some data?><empty/>\n"
			+ "</r:root>";

	static final String DOC = "<?xml version=\"1.0\"?>\n<!--top-->\n" + BODY;

	/**
	 * The caller supplies the context so that the same instance can also be given to a
	 * CaptureSequence.
	 */
	static void parse(String xml, OutputSequence sink, ParserContext context) throws Exception {
		new XMLParser(sink, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), context).parse();
	}

	static String serialize(String xml) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		parse(xml, new OutputSequenceSerializer(out, "UTF-8"), new DefaultParserContext());
		return out.toString("UTF-8");
	}

	// ---- capture and replay ----

	@Test
	public void captureReplaysTheSameEvents() throws Exception {
		ParserContext context = new DefaultParserContext();
		// The capture is built on the very context the parser below uses.
		CaptureSequence capture = new CaptureSequence(context);
		parse(DOC, capture, context);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputSequenceSerializer serializer = new OutputSequenceSerializer(out, "UTF-8");
		// store reports true when there were events to replay; setComplete then finishes the
		// serializer before its text is compared.
		assertTrue(capture.store(serializer));
		serializer.setComplete();
		assertEquals(serialize(DOC), out.toString("UTF-8"));
	}

	@Test
	public void captureReplaysBelowAnOffset() throws Exception {
		ParserContext context = new DefaultParserContext();
		CaptureSequence capture = new CaptureSequence(context);
		parse(BODY, capture, context);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputSequenceSerializer serializer = new OutputSequenceSerializer(out, "UTF-8");
		// A wrapper element is opened by hand first, and offsetDepth(1) makes the captured events
		// land one level below it, so the expected text is BODY inside wrap.
		serializer.storeElement(1, null, context.getNameTable().get("", "wrap"), 0, null, false);
		capture.offsetDepth(1);
		capture.store(serializer);
		serializer.setComplete();
		assertEquals("<wrap>" + serialize(BODY) + "</wrap>", out.toString("UTF-8"));
		// after reset nothing is left to replay
		capture.reset();
		// Once reset has run, store has nothing to replay and reports false.
		assertTrue(!capture.store(serializer));
	}

	// ---- meta nodes ----

	/** Prints each node it receives as "kind depth id text". */
	static class Printer extends AbstractNodeOutputSequence {
		/**
		 * Lines are kept in the order the bridge hands the nodes over, so tests can check both
		 * order and ids.
		 */
		final List<String> lines = new ArrayList<String>();
		/**
		 * Holds the result of casting each attribute named n, either "value as type" or "value
		 * refused".
		 */
		final List<String> casts = new ArrayList<String>();

		public void storeElement(ElementMetaNode n) {
			lines.add("element " + n.getDepth() + " " + n.getNodeId() + " " + n.getQName().getLocalName());
		}
		public void storeNamespace(AttributeMetaNode n) {
			lines.add("namespace " + n.getDepth() + " " + n.getNodeId() + " " + n.getPrefix() + ":" + n.getQName().getLocalName() + "=" + n.getValue());
		}
		public void storeAttribute(AttributeMetaNode n) throws TLException {
			lines.add("attribute " + n.getDepth() + " " + n.getNodeId() + " " + n.getQName().getLocalName() + "=" + n.getValue());
			if (n.getQName().getLocalName().toString().equals("n")) {
				// The value is marked with one basic type and then cast to another; a TLException
				// from cast is recorded as a refusal instead of failing the parse.
				n.setBasicType(48); // xs:string
				try {
					n.cast(SchemaTypeFactory.getInstance().getSchemaType(32)); // xs:int
					casts.add(n.getValue() + " as " + n.getTypeAnnotation().getSchemaType().getName().getLocalName());
				} catch (TLException e) {
					casts.add(n.getValue() + " refused");
				}
			}
		}
		public void storeText(TextMetaNode n) {
			lines.add("text " + n.getDepth() + " " + n.getNodeId() + " " + n.getValue());
		}
		public void storeCData(CDataMetaNode n) {
			lines.add("cdata " + n.getDepth() + " " + n.getNodeId() + " " + n.getValue());
		}
		public void storeComment(CommentMetaNode n) {
			lines.add("comment " + n.getDepth() + " " + n.getNodeId() + " " + n.getValue());
		}
		public void storePI(ProcessingInstructionMetaNode n) {
			lines.add("pi " + n.getDepth() + " " + n.getNodeId() + " " + n.getTarget() + " " + n.getValue());
		}
	}

	@Test
	public void bridgeHandsOnMetaNodesWithDepths() throws Exception {
		Printer printer = new Printer();
		parse("<?p d?><a xmlns:q=\"urn:q\" q:k=\"v\"><!--c--><b n=\"42\">t</b><![CDATA[x]]></a>",
				new OutputSequenceBridge(printer), new DefaultParserContext());
		List<String> lines = new ArrayList<String>();
		for (String line : printer.lines) {
			// The node id, the third field, is cut out so the expected list does not depend on id
			// values; for example "text 2 17 t" becomes "text 2 t".
			lines.add(line.replaceFirst("^(\\w+ \\d+) \\d+", "$1"));
		}
		// The PI before the root is at depth 0, and namespace and attribute nodes sit one level
		// below their element.
		assertEquals(List.of("pi 0 p d", "element 0 a", "namespace 1 xmlns:q=urn:q", "attribute 1 k=v",
				"comment 1 c", "element 1 b", "attribute 2 n=42", "text 2 t", "cdata 1 x"), lines);
		// node ids run in document order
		int last = 0;
		for (String line : printer.lines) {
			// The original lines still carry the id as their third space-separated field.
			int id = Integer.parseInt(line.split(" ")[2]);
			assertTrue(id > last, printer.lines.toString());
			last = id;
		}
		// Only attribute n is cast, and its value 42 converts, so exactly one success is recorded.
		assertEquals(List.of("42 as int"), printer.casts);
	}

	@Test
	public void castRefusesAValueOfAnotherType() throws Exception {
		Printer printer = new Printer();
		parse("<a n=\"abc\"/>", new OutputSequenceBridge(printer), new DefaultParserContext());
		// "abc" is not an integer, so cast throws and the printer records the refusal.
		assertEquals(List.of("abc refused"), printer.casts);
	}

	@Test
	public void castToTheSameTypeKeepsTheNode() throws Exception {
		// The node is built directly, outside any parse, so its basic type can be set to the cast
		// target's number.
		AttributeMetaNode node = new AttributeMetaNode(new QName("", "n"), new CharString("7"), null, null, '"', 1, true);
		node.setBasicType(32);
		node.cast(SchemaTypeFactory.getInstance().getSchemaType(32));
		// Casting to the type the node already has leaves it without a type annotation.
		assertSame(null, node.getTypeAnnotation());
	}
}
