package com.drabenix.util;

/**
 * A mutable pair of a key (A) and a value (B).
 *
 * @param <A>	the type of the key
 * @param <B>	the type of the value
 */
public class Pair<A, B> {

	private A m_key;
	private B m_value;

	/**
	 * Builds a pair with both parts null.
	 */
	public Pair() {
	}

	/**
	 * Sets the key.
	 *
	 * @param key	the key
	 */
	public void setKey(A key) {
		m_key = key;
	}

	/**
	 * Sets the value.
	 *
	 * @param value	the value
	 */
	public void setValue(B value) {
		m_value = value;
	}

	/**
	 * Returns the key.
	 *
	 * @return	the key
	 */
	public A getA() {
		return m_key;
	}

	/**
	 * Returns the value.
	 *
	 * @return	the value
	 */
	public B getB() {
		return m_value;
	}

	/**
	 * Returns the value; the same as getB().
	 *
	 * @return	the value
	 */
	public B getValue() {
		return m_value;
	}
}
