package com.drabenix.xml.semtex;

/**
 * The handler the SemTEX tests name on a complex type.
 */
public class TypeRecordingHandler extends RecordingHandler {
	private static final TypeRecordingHandler INSTANCE = new TypeRecordingHandler();

	/**
	 * Called by SemTEXAnnotator to obtain the handler.
	 *
	 * @return the one instance.
	 */
	public static TypeRecordingHandler getInstance() {
		return INSTANCE;
	}

	@Override
	protected String tag() {
		return "type";
	}
}
