/*
 * Builds a readable description of one schema compile, include, import or redefine step and
 * returns it both as the unit's stack trace element and as its written description. Each unit
 * keeps its type, its schema URI and an optional parent unit. The description names the current
 * unit first and then each parent in turn. Cancellation requests are ignored, and the unit always
 * reports itself as interactive.
 */
package com.drabenix.validation.compiler.schema;

import com.drabenix.util.CancellationRequest;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.ExecutionUnit;
import com.drabenix.util.UnsyncStringBuffer;

import java.io.IOException;
import java.io.Writer;

/**
 * Represents the compilation or inclusion of one or more schemas.
 */
public class SchemaCompilationUnit implements ExecutionUnit
{
	/**
	 * A unit type
	 */
	public enum Type
	{
		/**
		 * A normal compile operation.
		 */
		COMPILE,

		/**
		 * This schema has been included
		 */
		INCLUDE,

		/**
		 * This schema has been imported
		 */
		IMPORT,

		/**
		 * This schema has been redefined
		 */
		REDEFINE
	};

	private final SchemaCompilationUnit m_parent;
	private final CharArrayReference m_uri;
	private final Type m_type;

	public SchemaCompilationUnit(SchemaCompilationUnit parent, CharArrayReference schemaUri, Type type)
	{
		m_parent = parent;
		m_uri = schemaUri;
		m_type = type;
	}

	@Override
	public com.drabenix.util.StackTraceElement getStackTraceElement()
	{
		return new com.drabenix.util.StackTraceElement(describe());
	}

	@Override
	public void describe(Writer out) throws IOException
	{
		out.write(describe());
	}

	@Override
	public void cancel(CancellationRequest request)
	{
	}

	@Override
	public boolean isInteractive()
	{
		return true;
	}

	private String describe()
	{
		return describe(new UnsyncStringBuffer()).toString();
	}

	private CharArrayReference describe(UnsyncStringBuffer chars)
	{
		switch(m_type)
		{
			case IMPORT:
				chars.append("Importing ");
				break;
			case INCLUDE:
				chars.append("Including ");
				break;
			case REDEFINE:
				chars.append("Redefining ");
				break;
			default:
				chars.append("Compiling ");
		}

		chars.append("XML Schema - ");
		chars.append(m_uri);

		// A chain ends at the unit with no parent, so an include of b.xsd under a compile of a.xsd
		// reads "Including XML Schema - b.xsd, Compiling XML Schema - a.xsd".
		if(m_parent != null)
		{
			chars.append(", ");
			// The parent appends into the same buffer, so one buffer collects the whole chain from
			// the innermost unit to the root.
			m_parent.describe(chars);
		}

		return chars;
	}
}
