package com.drabenix.util;

import java.util.HashMap;

/**
 * A map from int keys to objects.
 */
public class IntObjectMap {

	private final HashMap<Integer, Object> m_map = new HashMap<Integer, Object>();

	/**
	 * Builds an empty map.
	 */
	public IntObjectMap() {
	}

	/**
	 * Maps a key to a value.
	 *
	 * @param key	the key
	 * @param value	the value
	 * @return		the value previously mapped to the key, or null
	 */
	public Object put(int key, Object value) {
		return m_map.put(Integer.valueOf(key), value);
	}

	/**
	 * Returns the value mapped to a key.
	 *
	 * @param key	the key
	 * @return		the value, or null when the key is absent
	 */
	public Object get(int key) {
		return m_map.get(Integer.valueOf(key));
	}
}
