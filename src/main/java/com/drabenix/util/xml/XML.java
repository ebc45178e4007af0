package com.drabenix.util.xml;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

/**
 * Constants of the XML syntax.
 */
public final class XML {

	/**
	 * The namespace bound to the <code>xml</code> prefix.
	 */
	public static final CharString XML_URI = new CharString("http://www.w3.org/XML/1998/namespace");

	/**
	 * The <code>xmlns</code> prefix of namespace declarations.
	 */
	public static final CharString XMLNS = new CharString("xmlns");

	/**
	 * Opens a CDATA section: <code>&lt;![CDATA[</code>.
	 */
	public static final CharArrayReference CDATA_OPENER = new CharString("<![CDATA[");

	/**
	 * Closes a CDATA section: <code>]]&gt;</code>.
	 */
	public static final CharArrayReference CDATA_CLOSER = new CharString("]]>");

	/**
	 * Opens a comment: <code>&lt;!--</code>.
	 */
	public static final CharArrayReference COMMENT_OPENER = new CharString("<!--");

	/**
	 * Closes a comment: <code>--&gt;</code>.
	 */
	public static final CharArrayReference COMMENT_CLOSER = new CharString("-->");

	/**
	 * Opens a processing instruction: <code>&lt;?</code>.
	 */
	public static final CharArrayReference PI_OPENER = new CharString("<?");

	/**
	 * Closes a processing instruction: <code>?&gt;</code>.
	 */
	public static final CharArrayReference PI_CLOSER = new CharString("?>");

	private XML() {
	}
}
