package com.drabenix.validation.compiler.schema;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.Strings;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;

import java.text.ParseException;

/**
 * Contains the information about a Schema as set by attributes on the &lt;schema&gt; element itself.
 * 
 */
public class SchemaContext
{
	public static final CharString QUALIFIED = new CharString("qualified");
	public static final CharString UNQUALIFIED = new CharString("unqualified");
	private boolean m_isElementFormQualified;
	private boolean m_isAttributeFormQualified;
	private CharArrayReference m_targetNamespace;
	private int m_blockDefault;
	private int m_finalDefault;
	/**
	 * Taken from the context passed to the copy constructor; used only while no target namespace
	 * of its own has been set.
	 */
	private final CharArrayReference m_defaultTargetNamespace;

	/**
	 * Creates a context without an inherited target namespace.
	 */
	public SchemaContext()
	{
		m_isElementFormQualified = false;
		m_isAttributeFormQualified = false;
		m_targetNamespace = null;
		m_blockDefault = 0;
		m_finalDefault = 0;
		m_defaultTargetNamespace = null;
	}

	/**
	 * Creates a context that inherits the target namespace of the given context. All other settings start at their
	 * defaults.
	 * 
	 * @param schemaContext
	 *            The context whose target namespace is inherited
	 */
	public SchemaContext(SchemaContext schemaContext)
	{
		assert schemaContext != null : "SchemaContext(): schemaContext is null.";
		m_isElementFormQualified = false;
		m_isAttributeFormQualified = false;
		m_targetNamespace = null;
		m_blockDefault = 0;
		m_finalDefault = 0;
		m_defaultTargetNamespace = schemaContext.getTargetNamespace();
	}

	/**
	 * Sets the default block constraints.
	 * 
	 * @param block
	 *            The default
	 * @throws ParseException
	 *             If the block does not parse as a space-delimited token consisting of #all or
	 *             <code>
	 *                 {'restriction' | 'extension' | 'substitution'}</code>.
	 */
	public void setBlockDefault(CharArrayReference block) throws ParseException
	{
		// The schema-wide default accepts the 'substitution' token.
		m_blockDefault = parseBlock(block, true);
	}

	/**
	 * Sets the default final constraints.
	 * 
	 * @param fnl
	 *            The default
	 * @throws ParseException
	 *             If the final does not parse as a space-delimited token consisting of #all or
	 *             <code>
	 *                 {'extension' | 'restriction' | 'list' | 'union'}</code>
	 */
	public void setFinalDefault(CharArrayReference fnl) throws ParseException
	{
		m_finalDefault = parseFinal(fnl);
	}

	/**
	 * Dissects a block constraint string into a mapping of its static bit settings.
	 * 
	 * @param block
	 *            The blocking attribute.
	 * @param substitution
	 *            Whether the 'substitution' token is allowed.
	 * @return The static bit constraints.
	 * @throws ParseException
	 *             If the block does not parse as a space-delimited token consisting of #all or
	 *             <code>
	 *                                 {'restriction' | 'extension'}</code>.
	 */
	public int blockSpec(CharArrayReference block, boolean substitution) throws ParseException
	{
		// A null attribute means it was absent, so the default set by setBlockDefault is returned
		// unparsed.
		return (block != null) ? parseBlock(block, substitution) : m_blockDefault;
	}

	/**
	 * Dissects a final constraint string into a mapping of its static bit settings.
	 * 
	 * @param fnl
	 *            The final attribute.
	 * @return The static bit constraints.
	 * @throws ParseException
	 *             If the final does not parse as a space-delimited token consisting of #all or
	 *             <code>
	 *                                 {'extension' | 'restriction' | 'list' | 'union'}</code>
	 */
	public int finalSpec(CharArrayReference fnl) throws ParseException
	{
		// A null attribute falls back to the default set by setFinalDefault.
		return (fnl != null) ? parseFinal(fnl) : m_finalDefault;
	}

	/**
	 * @param context
	 *            The context that receives errors.
	 * @param value
	 *            The elementFormDefault setting.
	 * @throws ValidationException
	 *             If the value is not either "qualified" or "unqualified".
	 */
	public void setElementForm(ValidationContext context, CharArrayReference value) throws ValidationException
	{
		if(value != null)
		{
			if(value.equals(QUALIFIED))
			{
				m_isElementFormQualified = true;
			}
			else if(value.equals(UNQUALIFIED))
			{
				m_isElementFormQualified = false;
			}
			else
			{
				// If context.error returns, the previously held setting stays in force.
				context.error(SchemaComponentConstraint.invalidElementFormDefault(value.toString()));
			}
		}
	}

	/**
	 * @param context
	 *            The context that receives errors.
	 * @param value
	 *            The attributeFormDefault setting.
	 * @throws ValidationException
	 *             If the value is not either "qualified" or "unqualified".
	 */
	public void setAttributeForm(ValidationContext context, CharArrayReference value) throws ValidationException
	{
		if(value != null)
		{
			if(value.equals(QUALIFIED))
			{
				m_isAttributeFormQualified = true;
			}
			else if(value.equals(UNQUALIFIED))
			{
				m_isAttributeFormQualified = false;
			}
			else
			{
				// If context.error returns, the previously held setting stays in force.
				context.error(SchemaComponentConstraint.invalidAttributeFormDefault(value.toString()));
			}
		}
	}

	/**
	 * Sets the targetNamespace for this schema of this component. A copy of the value is kept.
	 * 
	 * @param targetNamespace
	 *            the targetNamespace desired
	 */
	public final void setTargetNamespace(CharArrayReference targetNamespace)
	{
		m_targetNamespace = (targetNamespace != null) ? targetNamespace.copy(true) : null;
	}

	/**
	 * Returns the target namespace of this schema component, or the inherited one if none was set.
	 * 
	 * @return the target namespace of this schema component
	 */
	public final CharArrayReference getTargetNamespace()
	{
		// An explicitly set namespace always wins over the inherited one.
		return (m_targetNamespace != null) ? m_targetNamespace : m_defaultTargetNamespace;
	}

	/**
	 * Returns whether this element must be qualified.
	 *
	 * @param context
	 *            The context that receives errors.
	 * @param form
	 *            The form attribute value taken from the &lt;element&gt; context, or null to use the default.
	 * 
	 * @throws ValidationException
	 *             if form != null && !QUALIFIED && != UNQUALIFIED
	 */
	public final boolean elementForm(ValidationContext context, CharArrayReference form) throws ValidationException
	{
		if(form != null)
		{
			if(form.equals(QUALIFIED))
			{
				return true;
			}
			if(form.equals(UNQUALIFIED))
			{
				return false;
			}
			// If context.error returns, the schema-wide elementFormDefault is used.
			context.error(SchemaComponentConstraint.invalidElementForm(form.toString()));
		}

		return m_isElementFormQualified;
	}

	/**
	 * Returns whether this attribute must be qualified.
	 *
	 * @param context
	 *            The context that receives errors.
	 * @param formValue
	 *            The form attribute value taken from the &lt;attribute&gt; context, or null to use the default.
	 * 
	 * @throws ValidationException
	 *             if formValue != null && !QUALIFIED && != UNQUALIFIED
	 */
	public final boolean attributeForm(ValidationContext context, CharArrayReference formValue)
		throws ValidationException
	{
		if(formValue != null)
		{
			if(formValue.equals(QUALIFIED))
			{
				return true;
			}
			if(formValue.equals(UNQUALIFIED))
			{
				return false;
			}
			// If context.error returns, the schema-wide attributeFormDefault is used.
			context.error(SchemaComponentConstraint.invalidAttributeForm(formValue.toString()));
		}

		return m_isAttributeFormQualified;
	}

	/**
	 * Converts the 'use' attribute value to an integer code (Attribute.OPTIONAL, PROHIBITED or REQUIRED). If the value is
	 * not in <code>
	 *             {'optional', 'prohibited', 'required'}</code>, an error is reported and the use is assumed to be
	 * optional.
	 * 
	 * @param value
	 *            The string containing one of the options, or null.
	 * @return The use code.
	 */
	public final int interpretUse(ValidationContext context, CharArrayReference value) throws ValidationException
	{
		// OPTIONAL is both the result for a null value and the result left after an unknown
		// value is reported.
		int rv = Attribute.OPTIONAL;

		if(value != null)
		{
			if(value.equals(USE_OPTIONAL))
			{
				rv = Attribute.OPTIONAL;
			}
			else if(value.equals(USE_PROHIBITED))
			{
				rv = Attribute.PROHIBITED;
			}
			else if(value.equals(USE_REQUIRED))
			{
				rv = Attribute.REQUIRED;
			}
			else
			{
				context.error(SchemaComponentConstraint.invalidAttributeUse(value.toString()));
			}
		}

		return rv;
	}

	/**
	 * Indicates whether the target namespace was inherited or not.
	 */
	public final boolean isTargetNamespaceInherited()
	{
		// True only when no namespace was set here and the parent context supplied one.
		return m_targetNamespace == null && m_defaultTargetNamespace != null;
	}

	/**
	 * Parses the final declaration.
	 */
	private static int parseFinal(CharArrayReference block) throws ParseException
	{
		int rv = 0;
		if(block == null)
		{
			rv = 0;
		}
		else
		{
			// Only a value exactly equal to "#all" maps to all four bits; inside a token list
			// "#all" is an unknown token and throws.
			if(block.equals(ALL))
			{
				// extension | restriction | union | list
				rv = 15;
			}
			else
			{
				int i = 0;
				int e = block.length();
				// Tokens are split on the space character only. An empty or all-space value yields
				// 0. For example, "list union" gives 8 | 4 = 12.
				while(i < e)
				{
					if(block.charAt(i) != ' ')
					{
						int end = i + 1;
						while(end < e)
						{
	
							if(block.charAt(end) == ' ')
							{
								break;
							}
							end++;
						}
						if(Strings.equalsSubsequence(block, i, end, EXTENSION))
						{
							rv |= SchemaComponent.FINAL_EXTENSION;
						}
						else if(Strings.equalsSubsequence(block, i, end, RESTRICTION))
						{
							rv |= SchemaComponent.FINAL_RESTRICTION;
						}
						else if(Strings.equalsSubsequence(block, i, end, UNION))
						{
							rv |= SchemaComponent.FINAL_UNION;
						}
						else if(Strings.equalsSubsequence(block, i, end, LIST))
						{
							rv |= SchemaComponent.FINAL_LIST;
						}
						else
						{
							// The error offset is the start index of the unrecognised token.
							throw new ParseException(block.toString(), i);
						}

						i = end;
					}
					else
					{
						i++;
					}
				}
			}
		}

		return rv;
	}

	/**
	 * Parses the block declaration.
	 */
	private static int parseBlock(CharArrayReference block, boolean substitution) throws ParseException
	{
		int rv = 0;
		if(block == null)
		{
			rv = 0;
		}
		else
		{
			int i = 0;
			int e = block.length();

			// Find the beginning of the real content
			while(i < e)
			{
				if(CharacterClasses.isWhitespace(block.charAt(i)))
					i++;
				else
					break;
			}

			// Find the end of the real content
			while(e > i)
			{
				if(CharacterClasses.isWhitespace(block.charAt(e - 1)))
					e--;
				else
					break;
			}

			if(Strings.equalsSubsequence(block, i, e, ALL))
			{
				// extension | restriction | substitution
				return 0x70;
			}

			// The token scan runs to the true end of the value, starting at the first
			// non-whitespace character. For example, "extension restriction" gives 0x30.
			e = block.length();
			while(i < e)
			{
				if(block.charAt(i) != ' ')
				{
					int end = i + 1;
					while(end < e)
					{

						if(block.charAt(end) == ' ')
						{
							break;
						}
						end++;
					}
					if(Strings.equalsSubsequence(block, i, end, EXTENSION))
					{
						rv |= SchemaComponent.BLOCK_EXTENSION;
					}
					else if(Strings.equalsSubsequence(block, i, end, RESTRICTION))
					{
						rv |= SchemaComponent.BLOCK_RESTRICTION;
					}
					else if(substitution && Strings.equalsSubsequence(block, i, end, SUBSTITUTION))
					{
						rv |= SchemaComponent.BLOCK_SUBSTITUTION;
					}
					else
					{
						throw new ParseException(block.toString(), i);
					}

					i = end;
				}
				else
				{
					i++;
				}
			}
		}

		return rv;
	}

	/**
	 * Accepts "true", "1", "false" and "0". null returns defaultValue; any other value throws with
	 * offset 0.
	 */
	public static boolean parseBoolean(CharArrayReference value, boolean defaultValue) throws ParseException
	{
		if(value != null)
		{
			if(value.equals(TRUE[0]) || value.equals(TRUE[1]))
				return true;
	
			if(value.equals(FALSE[0]) || value.equals(FALSE[1]))
				return false;
	
			throw new ParseException(value.toString(), 0);
		}
		return defaultValue;
	}

	private static final String[] TRUE = {"true", "1"};
	private static final String[] FALSE = {"false", "0"};
	private static final String USE_OPTIONAL = "optional";
	private static final String USE_PROHIBITED = "prohibited";
	private static final String USE_REQUIRED = "required";
	private static final String EXTENSION = "extension";
	private static final String RESTRICTION = "restriction";
	private static final String SUBSTITUTION = "substitution";
	private static final String UNION = "union";
	private static final String LIST = "list";
	private static final String ALL = "#all";
}
