package com.drabenix.util;

/**
 * A boolean that a callee can set for its caller.
 */
public class MutableBoolean {

	private boolean m_value;

	/**
	 * Builds a flag with an initial value.
	 *
	 * @param value	the initial value
	 */
	public MutableBoolean(boolean value) {
		m_value = value;
	}

	/**
	 * Returns the value.
	 *
	 * @return	the value
	 */
	public boolean getBooleanValue() {
		return m_value;
	}

	/**
	 * Sets the value.
	 *
	 * @param value	the new value
	 */
	public void setBooleanValue(boolean value) {
		m_value = value;
	}
}
