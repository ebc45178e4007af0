package com.drabenix.validation;

import com.drabenix.util.xml.QName;

/**
 * The result of validating one element: a {@link TypeAnnotation} plus its xsi:type and xsi:nil.
 */
public class ElementAnnotation extends TypeAnnotation {

	/**
	 * The resolved xsi:type, or null.
	 */
	private QName m_xsiType;

	/**
	 * The value of xsi:nil, or null when it is absent or unparsable.
	 */
	private Boolean m_xsiNil;

	/**
	 * Creates an empty annotation.
	 */
	public ElementAnnotation() {
	}

	/**
	 * Returns the resolved xsi:type.
	 *
	 * @return the type name, or null.
	 */
	public QName getXSIType() {

		return m_xsiType;
	}

	/**
	 * Sets the resolved xsi:type.
	 *
	 * @param xsiType the type name, may be null.
	 */
	public void setXSIType(QName xsiType) {

		m_xsiType = xsiType;
	}

	/**
	 * Returns the value of xsi:nil.
	 *
	 * @return the value, or null when absent.
	 */
	public Boolean getXSINil() {

		return m_xsiNil;
	}

	/**
	 * Sets the value of xsi:nil.
	 *
	 * @param xsiNil the value, may be null.
	 */
	public void setXSINil(Boolean xsiNil) {

		m_xsiNil = xsiNil;
	}

	/**
	 * Clears every field, including xsi:type and xsi:nil.
	 */
	@Override
	public void reset() {

		super.reset();
		m_xsiType = null;
		m_xsiNil = null;
	}

	/**
	 * Copies every field of another element annotation into this one.
	 *
	 * @param from the annotation to copy.
	 */
	public void copy(ElementAnnotation from) {

		super.copy(from);
		m_xsiType = from.m_xsiType;
		m_xsiNil = from.m_xsiNil;
	}
}
