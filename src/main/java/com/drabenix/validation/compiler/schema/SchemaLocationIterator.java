package com.drabenix.validation.compiler.schema;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;

/**
 * Splits and iterates through a space delimited schemaLocation attribute, which
 * is assumed to be paired into groups of {<br/>
 * namespace (anyURI), location (anyURI) <br/>
 * }.
 */
class SchemaLocationIterator
{
	private final CharArrayReference m_schemaLocation;
	private int m_namespaceStart;
	private int m_namespaceEnd;
	private int m_locationStart;
	private int m_locationEnd;
	private final int m_length;

	/**
	 * Creates an iterator over the given schemaLocation value.
	 * 
	 * @param schemaLocation
	 *            The location attribute string.
	 */
	SchemaLocationIterator(CharArrayReference schemaLocation)
	{
		assert schemaLocation != null : "SchemaLocationIterator(): schemaLocation is null.";
		m_schemaLocation = schemaLocation.copy(true);
		m_length = m_schemaLocation.length();
	}

	/**
	 * Advances to the next entry in the string.
	 * 
	 * @return A boolean indicating whether another entry was found.
	 */
	public final boolean next()
	{
		int i,
			e;
		// Scanning resumes where the previous location ended. The first call starts at index 0.
		m_namespaceStart = m_locationEnd;

		// Advance to next group of non-whitespace characters
		i = m_namespaceStart;
		while(i < m_length)
		{
			if(CharacterClasses.isWhitespace(m_schemaLocation.charAt(i)))
				i++;
			else
				break;
		}

		/*
		 * If the location string only consisted of 'wspacechar*', then there
		 * are no more token pairs.
		 */
		e = i;
		while(e < m_length)
		{
			if(CharacterClasses.isWhitespace(m_schemaLocation.charAt(e)))
				break;
			else
				e++;
		}

		// The next two items are treated as a pair.
		m_namespaceStart = i;
		m_namespaceEnd = e;
		i = e;

		// Advance to next group of non-whitespace characters
		while(i < m_length)
		{
			if(CharacterClasses.isWhitespace(m_schemaLocation.charAt(i)))
				i++;
			else
				break;
		}

		// The namespace may have this location.
		e = i;
		while(e < m_length)
		{
			if(CharacterClasses.isWhitespace(m_schemaLocation.charAt(e)))
				break;
			else
				e++;
		}

		// With an odd number of tokens the last namespace gets an empty location, and getLocation
		// returns null.
		m_locationStart = i;
		m_locationEnd = e;

		// For "ns1 a.xsd ns2 b.xsd", the first two calls yield ns1/a.xsd and ns2/b.xsd, and the
		// third returns false.
		return m_namespaceStart < m_namespaceEnd;
	}

	public final CharArrayReference getNamespace()
	{
		// Returns null before the first next call and once next has returned false.
		return m_namespaceStart < m_namespaceEnd ? m_schemaLocation.getSubSequence(m_namespaceStart, m_namespaceEnd) : null;
	}

	/**
	 * Returns the location item.
	 * 
	 * @return The location item for the current namespace item.
	 */
	public final CharArrayReference getLocation()
	{
		return m_locationStart < m_locationEnd? m_schemaLocation.getSubSequence(m_locationStart, m_locationEnd) : null;
	}
}
