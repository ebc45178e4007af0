/*
 * Runs a SemtexParser subclass whose name and transition tables allow a list with item children,
 * and checks which actions fire and in what order. An undefined child must stop the parse. Every
 * start, text and end action is logged into one StringBuilder, so a single string comparison
 * checks both the call order and the arguments.
 */
package com.drabenix.xml.parser.semtex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.common.Attributes;

/**
 * A caller's own table-driven parser: the tables map <list><item/></list>.
 */
class SemtexParserTest {

    /** setup() gives the names their ids in the parser's own table: list 1, item 2. */
    static final class ListParser extends SemtexParser {
	/**
	 * Gets one line per action, in the order the parser calls them, and is read by the test only
	 * after parse returns.
	 */
	final StringBuilder m_log = new StringBuilder();

	ListParser(String xml) {
	    super(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Override
	protected void setup() {
	    // The order of these adds fixes the ids the tables below rely on, so swapping them would
	    // change what each table entry means.
	    m_qNameTable.add(new QName((String) null, "list"));
	    m_qNameTable.add(new QName((String) null, "item"));
	}

	@Override
	public void storeAttribute(int nodeId, CharArrayReference prefix, QName name, CharArrayReference value,
	    int depth, TypeAnnotation annotation, AttributeMarkup markup, boolean isComplete) {
	}

	@Override
	protected int[] getStartStates() {
	    return new int[] { 1, 0 };
	}

	@Override
	protected int[][] getStateMachine() {
	    // The expected log gives item variant 1, which matches the 1 stored at index 2 (item's id)
	    // of row 1 (list's id).
	    return new int[][] { {}, { -1, -1, 1 } };
	}

	@Override
	protected Object startElementAction(QName name, CharArrayReference prefix, Attributes attributes,
	    boolean isLastPart, int variant, Object parentValue) {
	    m_log.append("start ").append(name.getLocalName()).append(' ').append(variant).append('\n');
	    // The returned local name comes back as elementValue in endElementAction, which is why the
	    // log reads end item rather than a bare end.
	    return name.getLocalName();
	}

	@Override
	protected void endElementAction(CharArrayReference prefix, QName name, int variant, Object parentValue,
	    Object elementValue) {
	    m_log.append("end ").append(elementValue).append('\n');
	}

	@Override
	protected void textAction(char[] data, int offset, int length, boolean isLastPart, int variant,
	    Object parentValue, Object elementValue) {
	    m_log.append("text ").append(data, offset, length).append('\n');
	}
    }

    @Test
    void actionsFollowTheTablesAndAnUndefinedTransitionFails() throws Exception {
	ListParser parser = new ListParser("<list><item>x</item></list>");
	parser.parse();
	assertEquals("start list 0\nstart item 1\ntext x\nend item\nend list\n", parser.m_log.toString());

	// A child named other appears in no table, so the parse fails, and the TLException carries the
	// transition error as its cause.
	TLException e = assertThrows(TLException.class, () -> new ListParser("<list><other/></list>").parse());
	assertTrue(String.valueOf(e.getCause()).contains("No transition defined between list and other."),
	    String.valueOf(e.getCause()));
    }
}
