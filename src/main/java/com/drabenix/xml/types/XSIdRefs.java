package com.drabenix.xml.types;

/**
 * A value of xs:IDREFS: a list of IDREF tokens.
 */
public class XSIdRefs extends XSListOfX {

	/**
	 * Creates an empty value.
	 */
	XSIdRefs() {
		super(31, 30);
	}

	/**
	 * Fills target with an item's token. Unlike getItemAt(int), the index counts from 1.
	 *
	 * @param index		the index, from 1 to getItemCount()
	 * @param target	the IDREF that receives the token
	 */
	public void getItemAt(int index, XSIdRef target) {
		assert target != null : "XSIdRefs::getItemAt(): target is null.";
		target.attach(itemText(index - 1));
	}
}
