package com.drabenix.xml.semtex;

import com.drabenix.util.CharArrayReference;

/**
 * A handler for the SemTEX tests that also records the context each text call gets.
 */
public class ContextRecordingHandler extends RecordingHandler {
	private static final ContextRecordingHandler INSTANCE = new ContextRecordingHandler();

	/**
	 * Called by SemTEXAnnotator to obtain the handler.
	 *
	 * @return the one instance.
	 */
	public static ContextRecordingHandler getInstance() {
		return INSTANCE;
	}

	@Override
	protected String tag() {
		return "context";
	}

	@Override
	public void text(GlobalContext globalContext, Object inherited, CharArrayReference text, boolean terminal) {
		EVENTS.add(tag() + " text " + text + " in " + inherited);
	}
}
