package com.drabenix.xml.semtex;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.xml.parser.common.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * A caller's element handler for the SemTEX tests: it writes every call it gets into EVENTS.
 */
public class RecordingHandler extends AbstractElementHandler {
	/** The calls received, in order, by this handler and its subclasses. */
	public static final List<String> EVENTS = new ArrayList<>();

	private static final RecordingHandler INSTANCE = new RecordingHandler();

	/**
	 * Called by SemTEXAnnotator to obtain the handler.
	 *
	 * @return the one instance.
	 */
	public static RecordingHandler getInstance() {
		return INSTANCE;
	}

	/** The tag this handler puts before each call it records. */
	protected String tag() {
		return "element";
	}

	@Override
	public Object startElement(GlobalContext globalContext, Object inherited, CharArrayReference namespaceURI,
		QName qname, SchemaComponent componentDecl, Attributes attrs, boolean terminal) {
		EVENTS.add(tag() + " start " + qname + (globalContext != null ? " " + globalContext.get("run") : ""));
		return qname.toString();
	}

	@Override
	public void attribute(GlobalContext globalContext, Object inherited, CharArrayReference namespaceURI,
		QName qname, SchemaComponent componentDecl, CharArrayReference value, boolean terminal) {
		EVENTS.add(tag() + " attribute " + qname + "=" + value);
	}

	@Override
	public void text(GlobalContext globalContext, Object inherited, CharArrayReference text, boolean terminal) {
		EVENTS.add(tag() + " text " + text);
	}

	@Override
	public void endElement(GlobalContext globalContext, Object inherited, Object generated) {
		EVENTS.add(tag() + " end " + generated);
	}
}
