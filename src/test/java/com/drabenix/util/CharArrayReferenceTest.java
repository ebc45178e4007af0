/*
 * Checks that CharString, UnsyncStringBuffer, CharArraySequence and sub-sequences compare and hash
 * by their characters alone, so a HashMap filled with one kind answers lookups made with another.
 * It also checks that copies outlive reuse of their source and that ordering goes character by
 * character.
 */
package com.drabenix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Content equality and hashing across the CharArrayReference kinds, on which maps keyed by
 * one kind and searched with another depend.
 */
public class CharArrayReferenceTest {

	@Test
	public void mapKeyedByOneKindIsFoundWithAnother() {
		Map<CharArrayReference, String> map = new HashMap<CharArrayReference, String>();
		map.put(new CharString("amp"), "&");

		UnsyncStringBuffer buffer = new UnsyncStringBuffer();
		// deleteLastChar leaves "xam", which must miss; the buffer is then cleared and refilled so
		// it holds exactly "amp".
		buffer.append("xamp").deleteLastChar();
		assertEquals(null, map.get(buffer));
		buffer.clear();
		buffer.append("amp");
		assertEquals("&", map.get(buffer));

		char[] scan = "<&amp;>".toCharArray();
		// Offset 2 and length 3 over "<&amp;>" view "amp"; repositioning to offset 1 views "&am",
		// which misses.
		CharArraySequence window = new CharArraySequence(scan, 2, 3);
		assertEquals("&", map.get(window));
		window.reposition(1, 3);
		assertEquals(null, map.get(window));

		CharArrayReference sub = new CharString("p:amp").getSubSequence(2, 5);
		assertEquals("&", map.get(sub));
		// A sub-sequence hashes like the equal String and equals it, and an empty buffer equals
		// NULL_REFERENCE.
		assertEquals("amp".hashCode(), sub.hashCode());
		assertTrue(sub.equals("amp"));
		assertFalse(sub.equals("am"));
		assertTrue(CharArrayReference.NULL_REFERENCE.equals(new UnsyncStringBuffer()));
	}

	@Test
	public void copySurvivesReuseAndOrderIsByChar() {
		UnsyncStringBuffer buffer = new UnsyncStringBuffer("nil");
		// Both copies must still read "nil" after the buffer is cleared and refilled with "xyz".
		CharArrayReference deep = buffer.copy(true);
		CharArrayReference shallow = buffer.copy(false);
		buffer.clear();
		buffer.append("xyz");
		assertEquals("nil", deep.toString());
		assertEquals("nil", shallow.toString());

		// A proper prefix sorts first; otherwise the first differing character decides, so "b"
		// sorts after "abc" although it is shorter.
		assertTrue(new CharString("ab").compareTo(new CharString("abc")) < 0);
		assertTrue(new CharString("b").compareTo(new UnsyncStringBuffer("abc")) > 0);
		assertEquals(0, new CharArraySequence("xabx".toCharArray(), 1, 2).compareTo(new CharString("ab")));
		assertSame(CharArrayReference.NULL_REFERENCE, CharArrayReference.NULL_REFERENCE.copy(true));
	}
}
