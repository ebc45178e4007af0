package com.drabenix.xml.parser.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.ExecutionStack;
import com.drabenix.util.Stack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.parser.AbstractXMLParser;
import com.drabenix.xml.parser.Entity;
import com.drabenix.xml.parser.ErrorListener;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.common.QNameMatch;
import com.drabenix.xml.parser.entity.BuiltInEntityProvider;
import com.drabenix.xml.parser.entity.EntityMap;
import com.drabenix.xml.parser.entity.EntityProvider;
import com.drabenix.xml.parser.entity.ExtendedCharacterReference;
import com.drabenix.xml.parser.entity.ExternalEntityCheck;
import com.drabenix.xml.parser.entity.UnresolvedEntity;

import java.io.IOException;

/**
 * Buffer management for lookahead, backup, etc.
 * @internal
 */
public abstract class XMLReader
{
	/** The context to use for this parser. */
	private ParserContext m_parserContext;
	
    /** The storage buffer for characters received. */
	private final char [] m_buffer; 

    /** The current base for the next matched CharArrayReference. */
	private int m_base;

    /** Scratch buffer for entity and character reference names. */
	private UnsyncStringBuffer m_name; 

    /** The current position to which insertions into the buffer are made. */
	private int m_offset;

	/** The reference currently being used. */
	private CharArraySequence m_matched;
	
	/** The Matched references for savepoints. */
	private final CharArraySequence [] m_savedMatched;
	
	/** Save point counter. */
	private int m_savePoint;
	
	/** The stack of Entities. */
	protected Stack<Object> m_entityStack;

    /** The current entity being traversed. */
	protected Entity m_entity;  
    
    /** Iterator over the current entity. */
	protected CharacterIterator m_entityIterator;
    
    /** Flag for whether we are currently reading the value of an entity. */
	protected boolean m_isInEntity;
	
	/** Entity provider implementation for this XML Reader. */
	private EntityProvider m_entityProvider;
	
	/** Whether or not, when inside an entity, whether the entity is included as markup. */
	private boolean m_isIncludedAsMarkup;

	/** Prefix for matching QName. */
	private final CharArraySequence m_savedPrefix; 

	/** Local name for matching QName. */
	private final CharArraySequence m_savedLocalName;

	/** Recursive entity checking triggered above this count. */
	private static final int RECURSIVE_ENTITY_CHECK_THRESHOLD = 10;

	/** Unknown character. */
	private static final char UNKNOWN_CHARACTER = (char) 0xfffd;

    /** Range of surrogate characters. */
	public static final int SURROGATE_HIGH_BASE = 0xd800;
	public static final int SURROGATE_HIGH_BASE_UPPER_BOUND = 0xdbff;
	public static final int SURROGATE_LOW_BASE = 0xdc00;

	/** Range of code points that go into the form of a surrogate pair instead of plain text. */
	private static final int CHARACTER_HIGH_LOWER = 0x10000;
	private static final int CHARACTER_HIGH_UPPER = 0x10ffff;

	/**
	 * Constructs a new XMLReader instance.
	 * @param initialBufferSize the initial size of the reader.
	 */
	protected XMLReader(final int initialBufferSize)
	{
		m_buffer = new char[initialBufferSize];
		m_name = new UnsyncStringBuffer(64);
		m_offset = -1;
		m_entityProvider = BuiltInEntityProvider.getInstance();
		m_entityStack = new Stack<Object>();
		m_matched = new CharArraySequence(m_buffer);
		m_savedPrefix = new CharArraySequence(m_buffer);
		m_savedLocalName = new CharArraySequence(m_buffer);
		m_savedMatched = new CharArraySequence[8];
		m_isIncludedAsMarkup = true;
		for (int i = 0; i < m_savedMatched.length; ++i)
		{
			m_savedMatched[i] = new CharArraySequence(m_buffer);
		}
	}

	public abstract void begin() throws IOException;
    
	public abstract int next() throws IOException,TLException;

	public int peek(final int offset) throws IOException, TLException
	{
		return ((m_isInEntity) && (m_isIncludedAsMarkup)) ? m_entityIterator.peek(offset) : peekImpl(offset);
	}

	protected abstract int peekImpl(final int offset) throws IOException, TLException;

	public abstract void skip(final int codepoints) throws IOException, TLException;

	public int skip(final short type) throws IOException, TLException
	{
		int count = 0;
	        int ch;
		
		for (ch = next(); ch >= 0; ch = next())
		{
			if (CharacterClasses.isOfType((char)ch, type))
			{
				++count;
			}
			else
			{
				break;
			}
		}

		backup();

		return count;
	}

	public void skipTo(final char character) throws IOException, TLException
	{
	        int ch;
		for (ch = next(); ch != character; ch = next())
		{
			if (ch == -1)
			{
				break;
			}
		}
	}

	public void skipTo(final CharSequence str)
            throws IOException, TLException
	{
		assert((str != null) && (str.length() > 0));

		final int len = str.length();
    final char pred = str.charAt(0);
		for (int ch = next(); ch != -1; ch = next())
		{
			if (ch == pred)
			{
				boolean valid = true;
				
				int pos;
				for (pos = 1; valid && (pos < len); ++pos)
				{
					valid = str.charAt(pos) == next();
				}
						
				if (valid)
				{
					return;
				}

				for (int i = 1; i < pos; ++i)
				{
					backup();
				}
			}
		}
	}

	/**
	 * Backs up the cursor by one codepoint.
	 * 
	 * @see com.drabenix.xml.parser.io.CharacterIterator#backup()
	 */
	public abstract void backup();

	public abstract void bumpLineNumber();

	public abstract int getLineNumber();

	public abstract int getLineOffset();

	/**
	 * Cleans up parser resources by closing any input streams.
	 */
	public abstract void end();

	public void reset() throws IOException
	{
		m_base = 0;
		m_offset = -1;
		m_savePoint = 0;
		m_matched = m_savedMatched[0];
		m_matched.reposition(0, 0);
		m_entity = null;
		m_isInEntity = false;
		m_entityIterator = null;
		m_isIncludedAsMarkup = true;
		m_name.clear();
		m_entityStack.clear();
	}
	
	/**
	 * Returns the XMLReader instance for this reader.
	 */
	public XMLReader getReader()
	{
		return this;
	}

    /**
     * Replaces the current point of character consumption within the passed Entity.
     * @param entity the entity to replace.
     * @param errorLogger the error logger to which to report possible errors.
     * @param docErrors whether the errors found within the entity contribute to document errors.
     * @throws TLException if a hard error has occurred.
     */
	public final void replace(final Entity entity, final ErrorListener errorLogger, boolean docErrors) throws TLException
	{
		if (m_isInEntity)
		{
			m_entityStack.push(m_entity);
			m_entityStack.push(m_entityIterator);
		}
		
		m_entity = entity;
		m_entityIterator = m_entity.getValue(m_parserContext, errorLogger, docErrors);
		m_isInEntity = true;
        m_isIncludedAsMarkup = m_entity.isIncludedAsMarkup();

		final ExecutionStack stack = m_parserContext.getExecutionStack();
		if (stack != null)
		{
			stack.push(entity);
		}
	}
	
	/**
	 * Initializes this class with the resources it needs to perform its work.
	 * @param context the parser context for the current parser.
	 * @param provider the entity provider for the Entity definitions.
	 */
	public void initialize(final ParserContext context, final EntityProvider provider)
	{
		m_parserContext = context;
		m_entityProvider = provider;
	}

	/**
	 * Save the current match.
	 */
	public final void saveReference()
	{
		m_base = m_matched.getOffset() + m_matched.length();
		m_offset = m_base-1;
		m_matched = m_savedMatched[++m_savePoint];
	}

	/**
	 * Release the last saved reference.
	 */
	public final void releaseReference()
	{
		assert (m_savePoint > 0) : "XMLReader::releaseReference(): no outstanding references.";
		m_matched = m_savedMatched[--m_savePoint];
		m_base = m_matched.getOffset();
		m_offset = m_base-1;
	}
	
	/**
	 * Matches an NCName if an NCName can be matched at the current point of consumption.
	 * @return the matched NCName, or null if no NCName starts here.
	 */
	public final CharArrayReference matchNCName() throws IOException, TLException
	{
		char currentChar;
		currentChar = (char)next();

		if (!(CharacterClasses.isLegalNameStart(currentChar)))
		{
			backup();
			return null;
		}
		
		m_buffer[++m_offset] = currentChar;
		
		for (currentChar = (char)next(); CharacterClasses.isNameCharacter(currentChar); currentChar = (char)next())
		{
			m_buffer[++m_offset] = currentChar;
		}
		
		backup();

		m_matched.reposition(m_base, m_offset-m_base+1);
		m_offset = m_base-1;

	 	return m_matched;
	}

	/**
	 * Matches a QName if a QName can be matched at the current point of consumption.
	 * @param match the instance to associate with the matched prefix, local name and full name.
	 * @return the passed match, or null if no QName starts here.
	 */
	public final QNameMatch matchQName(final QNameMatch match) throws IOException, TLException
	{
		CharArrayReference prefix = null;		
		CharArraySequence localName = m_savedLocalName;
		
		char currentChar;
		currentChar = (char)next();

		if (!(CharacterClasses.isLegalNameStart(currentChar)))
		{
			backup();
			return null;
		}
		
		m_buffer[++m_offset] = currentChar;
		
		for (currentChar = (char)next(); (currentChar != ':') && CharacterClasses.isNameCharacter(currentChar); currentChar = (char)next())
		{
			m_buffer[++m_offset] = currentChar;
		}
		
		if (currentChar == ':')
		{
			m_savedPrefix.reposition(m_base, m_offset-m_base+1);
			prefix = m_savedPrefix;
			
			m_buffer[++m_offset] = ':';

			int baseOffset = prefix.length()+1;
						
			for (currentChar = (char)next(); (currentChar != ':') && (CharacterClasses.isNameCharacter(currentChar)); currentChar = (char)next())
			{
				m_buffer[++m_offset] = currentChar;
			}
			
			m_savedLocalName.reposition(m_base+baseOffset, m_offset-m_base+1-baseOffset);
			localName = m_savedLocalName;
		}
		else
		{
			m_savedLocalName.reposition(m_base, m_offset-m_base+1);
			localName = m_savedLocalName;
		}
		
		backup();

		m_matched.reposition(m_base, m_offset-m_base+1);
		m_offset = m_base-1;

		match.associate(prefix, localName, m_matched);

		return match;
	}

	/** 
	 * This method is used to match characters up to the first failed predicate.
	 * @param type the CharacterClasses predicate that represents the property being matched.
	 * @return a CharArrayReference instance containing the matched text.
	 * @throws IOException if an I/O error occurs during processing.
	 */
	public final CharArrayReference match(final short type) throws IOException, TLException
	{
	    int ch;
		for (ch = next(); (ch >= 0) && CharacterClasses.isOfType((char)ch, type); ch = next())
		{
			if (m_offset+1 == m_buffer.length)
			{
				break;
			}

			if (ch == '\r')
			{
				if (peek(0) == '\n')
				{
					ch = m_isInEntity ? nextInEntity() : next();
				}
				else
				{
					ch = '\n';
				}
			}

			m_buffer[++m_offset] = (char)ch;
		}
		backup();

		m_matched.reposition(m_base, m_offset-m_base+1);
		m_offset = m_base-1;

	 	return m_matched;
	}

	/** This method is used to match characters up to the first failed predicate but only up to the terminating character.
	 */
	public final CharArrayReference match(final short type, final int terminator)
            throws IOException, TLException
	{
	        int ch;
		for (ch = next(); (ch >= 0) && (ch != terminator) && CharacterClasses.isOfType((char)ch, type); ch = next())
		{
			if (m_offset+1 == m_buffer.length)
			{
				break;
			}

			if (ch == '\r')
			{
				if (peek(0) == '\n')
				{
					ch = m_isInEntity ? nextInEntity() : next();
				}
				else
				{
					ch = '\n';
				}
			}

			m_buffer[++m_offset] = (char)ch;
		}
		backup();
		
		m_matched.reposition(m_base, m_offset-m_base+1);
		m_offset = m_base-1;

	 	return m_matched;
	}

	/**
	 * Attempts to determine whether the following characters match those
	 * of the passed sequence without consumption of any input.
	 * @param match characters against which to match the current input.
	 * @return true if the current input matches the passed CharSequence.
	 */
	public final boolean matchNoConsume(final CharSequence match)
            throws IOException, TLException
	{
		final int length = match.length();
		boolean matched = true;

		for (int index = 0; matched && (index < length); ++index)
		{
			matched = match.charAt(index) == peek(index);
		}

		return matched;
	}

	/**
	 * Attempts to determine whether the following characters match those
	 * of the passed sequence, consuming them while they match.
	 * @param match characters against which to match the current input.
	 * @return true if the current input matches the passed CharSequence.
	 */
	public final boolean matchConsume(final CharSequence match)
            throws IOException, TLException
	{
		final int length = match.length();
		boolean matched = true;

		for (int index = 0; matched && (index < length); ++index)
		{
			matched = match.charAt(index) == next();
		}

		if (!matched)
		{
			backup();
		}

		return matched;
	}

	/**
	 * Matches all text up to the passed character value.
	 * @param character the character on which to terminate the Matching.
	 * @return a CharArrayReference instance containing the matched text.
	 */
	public final CharArrayReference matchUpTo(final int character)
            throws IOException, TLException
	{
		return matchUpTo(character, false);
	}

	/**
	 * Matches all text up to the passed character value.
	 * @param character the character on which to terminate the Matching.
	 * @param inclusive whether the terminating character is included in the match.
	 * @return a CharArrayReference instance containing the matched text.
	 */
	public final CharArrayReference matchUpTo(final int character, final boolean inclusive)
            throws IOException, TLException
	{
	        int ch;
		for (ch = next(); (ch >= 0) && (ch != character); ch = next())
		{
			if (ch == '\r')
			{
				if (peek(0) == '\n')
				{
					continue;
				}
				ch = '\n';
			}
			
			m_buffer[++m_offset] = (char)ch;
			
			if (m_offset+1 == m_buffer.length)
			{
				break;
			}
		}

		if (ch == character)
		{
			if (inclusive)
			{
				m_buffer[++m_offset] = (char)character;				
			}
			else
			{
				backup();
			}
		}

		m_matched.reposition(m_base, m_offset-m_base+1);
		m_offset = m_base-1;

	 	return m_matched;
	}

	/**
	 * Matches character content up to the terminating character, resolving
	 * character and entity references on the way.
	 * @param errorListener the errorListener used to log errors.
	 * @param parser the parser to which entities included as markup are handed.
	 * @param terminator the terminating character.
	 * @param ctx the validator for the matched characters -- may be null.
	 * @return a CharArrayReference instance containing the matched text.
	 */
	public final CharArrayReference matchText(final ErrorListener errorListener, final AbstractXMLParser parser,
	    final int terminator, final CharacterValidator ctx) throws IOException, TLException
	{
        int ch = m_isInEntity ? nextInEntity() : next();

        while ((ch != terminator) || (!m_isIncludedAsMarkup))
		{
			if (ch == '\r')
			{
				if (peek(0) == '\n')
				{
					ch = m_isInEntity ? nextInEntity() : next();
				}
				else
				{
					ch = '\n';
				}
			}
			else if ((ch == '&') && (m_isIncludedAsMarkup))
			{
				if (peek(0) == '#')
				{
					ch = characterReference(errorListener);
					if ((ctx != null) && (CharacterClasses.isWhitespace((char)ch)))
					{
						ctx.validate((char)ch, true, true);
					}
				}	
				else
				{
					boolean process = true;

					if (m_isInEntity)
					{
						if ((m_entity.isGeneral()) && (!m_entity.isExternal()))
						{
							if ((!m_entity.isBuiltIn()) && (!CharacterClasses.isLegalNameStart((char)m_entityIterator.peek(0))))
							{
								errorListener.error(WellFormedException.illegalEntity((char)ch+""));
							}
							// let others handle this -- just append
							process = false;
						}
						else
						{
							if (!m_entity.isBuiltIn())
							{
								m_entity = matchNestedEntity(errorListener, true);
							}
							else
							{
								process = false;
								unwindEntity();
							}
						}
					}
					else
					{
						m_entity = matchEntity(errorListener, true);
					}

					if (process)
					{
						if (m_entity != null)
						{
							if (!m_entity.isParsed())
							{
								errorListener.error(WellFormedException.illegalUnparsedEntity(m_entity.getName().toString(), "content"));
							}
							else if (m_entity.isGeneral())
							{
								if ((m_entity.isFromExternalSubset()) && (m_entityProvider.isStandalone()))
								{
									errorListener.error(WellFormedException.entityDeclared(m_entity.getName().toString()));
								}
								else
								{
									if (m_entity.isIncludedAsMarkup())
									{
										parser.escape(m_entity, false);
										m_entity = null;
										
										final ExecutionStack stack = m_parserContext.getExecutionStack();
										if (stack != null)
										{
											stack.pop();
										}

										// The entity has been handed to the parser, so the text ends here.
										break;
									}
									else
									{
										m_isInEntity = true;
										m_entityIterator = m_entity.getValue(m_parserContext, errorListener, false);
										m_isIncludedAsMarkup = false;

										if ((m_isIncludedAsMarkup) && (m_entityIterator.peek(0) == terminator))
										{
											break;
										}
										else if (m_entityIterator.hasNext())
										{
											ch = m_entityIterator.next();
										}
										else
										{
											unwindEntity();
											ch = m_isInEntity ? nextInEntity() : next();
										}

										continue;									
									}
								}	
							}
						}			
					}
				}
			}
			
			if (ch < 0)
			{
				break;
			}
			
			if (ctx != null)
			{
				ctx.validate((char)ch, m_isInEntity, true);
			}
				
			m_buffer[++m_offset] = (char)ch;

			if (m_offset+1 == m_buffer.length)
			{
				break;
			}

			ch = m_isInEntity ? nextInEntity() : next();
		}

		if ((ch == terminator) && (m_isIncludedAsMarkup))
		{
			if (ctx != null)
			{
				ctx.end();
			}

			backup();
		}

		m_matched.reposition(m_base, m_offset-m_base+1);
		m_offset = m_base-1;

	 	return m_matched;
	}

	/**
	 * Matches an attribute value at the current point of consumption -- the
	 * method is currently conservative in handling of external entities.
	 * Characters of the value, including those of expanded entities, are
	 * passed to the validator.
	 * @param errorListener the errorListener used to log errors.
	 * @param terminator the terminating character.
	 * @param ctx the validator for the value's characters.
	 * @param entityStandalone whether the entity used to get this is standalone.
	 * @return a CharArrayReference instance containing the matched text.
	 */
	public final CharArrayReference matchAttributeValue(final ErrorListener errorListener,
	    final int terminator, final CharacterValidator ctx, final boolean entityStandalone)
	    throws IOException, TLException
	{
        int ch = m_isInEntity ? nextInEntity() : next();

        while ((ch >= 0) && ((ch != terminator) || (!m_isIncludedAsMarkup)))
		{
			if (ch == '\r')
			{
				if (peek(0) == '\n')
				{
					ch = m_isInEntity ? nextInEntity() : next();
				}
				else
				{
					ch = '\n';
				}
				
				m_buffer[++m_offset] = (char)ch;
			}
			else if (ch == '&')
			{
				mark(errorListener);

				if (m_isIncludedAsMarkup)
				{
					if (peek(0) == '#')
					{
						ch = characterReference(errorListener);
						m_buffer[++m_offset] = (char)ch;
					}	
					else
					{
						if (m_isInEntity)
						{
							if (m_entity.isFinal())
							{
								unwindEntity();
								m_buffer[++m_offset] = (char)ch;
							}
							else
							{
								m_entity = matchNestedEntity(errorListener, true);
							}
						}
						else
						{
							m_entity = matchEntity(errorListener, true);
						}

						if (m_entity != null)
						{
							if (m_entity.isExternal())
							{
								errorListener.error(WellFormedException.externalEntityInAttribute(m_entity.getName().toString()));
							}
							else if ((!entityStandalone) && (m_entity.isFromExternalSubset()) && (m_entityProvider.isStandalone()))
							{
								errorListener.error(WellFormedException.externalEntityInAttribute(m_entity.getName().toString()));
							}
							else if (m_entity.isParsed())
							{
								assert(m_entity.isGeneral()) : "XMLReader::matchAttributeValue(): entity MUST be general.";

								if (!m_isInEntity)
								{
									// Set up entity replaced with the
									// expanded value.
									m_isInEntity = true;
									m_isIncludedAsMarkup = m_entity.isIncludedAsMarkup();
									m_entityIterator = new ExternalEntityCheck(m_parserContext, errorListener, m_entityProvider,
										m_entity.getValue(m_parserContext, errorListener, true), getLineNumber(), getLineOffset());
								}
								else 
								{
									validate(m_entity, errorListener, ctx);
									// Replace normalized entity into stream -- maintain index pointers.
									unwindEntity();
									m_buffer[++m_offset] = (char)ch;
								}
							}
							else if (!m_entity.isResolved())
							{
								errorListener.error(WellFormedException.entityReferencedBeforeDeclared(m_entity.getName().toString()));
							}
						}
					}
				}
				else
				{
					m_buffer[++m_offset] = (char)ch;
				}
			}
			else
			{
				ctx.validate((char)ch, m_isInEntity && (!m_isIncludedAsMarkup), true);
				
				m_buffer[++m_offset] = (char)ch;
			}

			if (m_offset+1 == m_buffer.length)
			{
				break;
			}

			ch = m_isInEntity ? nextInEntity() : next();
		}

		if (ch == terminator)
		{
			ctx.end();

			backup();
		}

		m_matched.reposition(m_base, m_offset-m_base+1);
		m_offset = m_base-1;

	 	return m_matched;
	}

    /**
     * Matches an entity value at the current point of consumption -- the
     * method handles character and entity references properly.
     * @param errorListener the errorListener used to log errors.
     * @param terminator the terminating character.
     * @return a CharArrayReference instance containing the matched text.
     */
    public CharArrayReference matchEntityValue(ErrorListener errorListener,
			CharArrayReference terminatorReference, int terminator, final boolean isParameterEntity, final boolean inInternalSubset)
    throws IOException, TLException
    {
		boolean lowSurrogate = false;
        int ch = m_isInEntity ? nextInEntity() : next();

        while ((ch >= 0) && ((ch != terminator) || (!m_isIncludedAsMarkup)))
		{
			if (ch == '\r')
			{
				if (peek(0) == '\n')
				{
					ch = m_isInEntity ? nextInEntity() : next();
				}
				else
				{
					ch = '\n';
				}
			}
			else if (ch == '&' || ch == '%')
			{
				if (peek(0) != '#' || ch == '%')
				{
					mark(errorListener);

					final char c = (char)ch;

					final boolean percent = ch == '%';

					// read the referenced entity name up to ';'
					ch = next();

					boolean isFirstCharacter = false;

					m_name.clear();

					while (ch >= 0 && ch != ';')
					{
						boolean isValid;

						if (isFirstCharacter)
						{
							isValid = CharacterClasses.isNameCharacter((char)ch);
						}
						else
						{
							isFirstCharacter = true;
							isValid = CharacterClasses.isLegalNameStart((char)ch) &&
								(ch != ':');
						}

						if (!isValid)
						{
							errorListener.error(WellFormedException.illegalEntity(c+m_name.toString()));
							break;
						}
						m_name.append((char)ch);

						ch = next();
					}

					Entity entity = m_entityProvider.retrieve(m_name, percent);

					// Entity reference is _not_ resolved.
					if (entity == null)
					{
						appendReference(c);
					}
					// General entity references are copied literally.
					else if (entity.isGeneral())
					{
						if (!entity.isParsed())
						{
							errorListener.error(WellFormedException.illegalUnparsedEntity(entity.getName().toString(), "entity " + terminatorReference.toString()));
						}
						else
						{
							appendReference(c);
						}
					}
					// Replace parameter entity reference with entity
					// value in declaration.
					else
					{
						if (inInternalSubset)
						{
							mark(errorListener);
							errorListener.error(WellFormedException.parameterEntityInInternalSubset(entity.getName().toString()));
						}

						replace(entity, errorListener, false);

						if (!m_entityIterator.hasNext())
						{   
							ch = unwindEntity() ? nextInEntity() : next();
							continue;
						}

						assert(m_isInEntity);

						ch = nextInEntity();
					}
				}
				else if (ch == '&')
				{
					ch = characterReference(errorListener);

					if (ch >= SURROGATE_HIGH_BASE && ch <= SURROGATE_HIGH_BASE_UPPER_BOUND)
					{
						lowSurrogate = true;
					}
				}
			}
			else if (ch >= SURROGATE_HIGH_BASE)
			{
				if (lowSurrogate)
				{
					lowSurrogate = false;
					if (ch < SURROGATE_LOW_BASE)
					{
						mark(errorListener);
						errorListener.error(WellFormedException.illegalCharacter((char)ch));
					}
				}
				else if (ch <= SURROGATE_HIGH_BASE_UPPER_BOUND)
				{
					lowSurrogate = true;
				}
				else if (!CharacterClasses.isSimpleStringCharacter(ch))
				{
					mark(errorListener);
					errorListener.error(WellFormedException.illegalCharacter((char)ch));
				}
			}

			m_buffer[++m_offset] = (char)ch;

			if (m_offset+1 == m_buffer.length)
			{
				break;
			}

			ch = m_isInEntity ? nextInEntity() : next();
		}

		if (ch == terminator)
		{
			backup();

			if (lowSurrogate)
			{
				mark(errorListener);
				errorListener.error(WellFormedException.illegalCharacter((char)ch));
			}
		}

		m_matched.reposition(m_base, m_offset-m_base+1);
		m_offset = m_base-1;

	 	return m_matched;
	}

	/**
	 * Returns the next specified number of characters as a CharArrayReference.
	 * If EOI is reached before the specified number of characters can be obtained,
	 * an assertion error is raised.
	 * @param count the number of characters to place in the returned CharArrayReference.
	 * @return the next count of characters as a CharSequence.
	 */
	public final CharArrayReference next(final int count)
	    throws IOException, TLException
	{
		assert (count < m_buffer.length) : "XMLReader::next(): count is larger than allowable buffer size -- must allocate more buffer space.";

		for (int ch = 0, index = 0; (ch >= 0) && (index < count); ++index)
		{
			ch = next();
			assert (ch >= 0) : "XMLReader::next(): insufficient characters.";
			m_buffer[m_base+index] = (char)ch;
		}

		m_matched.reposition(m_base, count);
		m_offset = m_base-1;
		
		return m_matched;
	}
	
	/**
	 * Appends the reference opener and the name held in m_name to the buffer,
	 * as far as the buffer has room, leaving room for the following character.
	 * @param opener the character that opened the reference.
	 */
	private void appendReference(final char opener)
	{
		final int available = m_buffer.length - m_offset - 2;
		if (available > 0)
		{
			m_buffer[++m_offset] = opener;

			final int length = Math.min(m_name.length(), available - 1);
			System.arraycopy(m_name.getArray(),
					m_name.getOffset(),
					m_buffer,
					m_offset+1,
					length);

			m_offset += length;
		}
	}

	/**
	 * Marks the current position in the stream.
	 * @param errorListener the error listener for which to mark the position in the stream.
	 */
	private void mark(final ErrorListener errorListener)
	{
		mark(errorListener, 0);	
	}
	
	/**
	 * Marks the current position in the stream.
	 * @param errorListener the error listener for which to mark the position in the stream.
	 * @param adjust the number of codepoints by which to adjust the position.
	 */
	private void mark(final ErrorListener errorListener, final int adjust)
	{
		errorListener.locateAt(getLineNumber(), getLineOffset()+adjust);
	}

	// Handles the situation where characters can span multiple entities
	// at a given point in the parse.
	private int nextInEntity() throws IOException, TLException
	{
	    int ch;
		if (!m_entityIterator.hasNext())
		{
			unwindEntity();
			ch = m_isInEntity ? nextInEntity() : next();
		}
		else
		{
			ch = m_entityIterator.next();
		}

		return ch;
	}

	/**
	 * Called upon encountering an opener to an entity outside of entity value and content.
	 * @return the entity.
	 */
	private Entity matchEntity(final ErrorListener errorListener, final boolean marked)
			throws IOException, TLException
	{
		int index = 0;
		int ch = peek(index);
		char c;

		m_name.clear();
		
		c = (char)ch;
		
		if (!CharacterClasses.isLegalNameStart(c))
		{
			mark(errorListener, -1);
			errorListener.error(WellFormedException.illegalEntity(c+""));
			return EntityMap.AMP;
		}
		m_name.append(c);
		
		for (ch = peek(++index); ch != ';'; ch = peek(++index))
		{
			c = (char)ch;
			
			m_name.append(c);

			if (!CharacterClasses.isNameCharacter(c))
			{
				mark(errorListener, -1);
				errorListener.error(WellFormedException.illegalEntity(m_name.toString()));
				m_name.clear();
				break;
			}
		}

		skip(index+1);

		Entity entity = m_entityProvider.retrieve(m_name, !marked);
		
		if (entity == null)
		{
			entity = new UnresolvedEntity(m_name.copy(true), !marked);
		}

		m_name.clear();
		
		final ExecutionStack stack = m_parserContext.getExecutionStack();
		if (stack != null)
		{
			stack.push(entity);
		}
			
		return entity;
	}

	/**
	 * Called upon encountering an opener to an entity inside of a value or in 
	 * a markup context that cannot be parsed until it is expanded.
	 * @return the entity.
	 */
	private Entity matchNestedEntity(final ErrorListener errorListener, final boolean marked)
			throws TLException
	{
		int index = 0;

	    int ch = m_entityIterator.peek(index);
		char c;
		
		m_name.clear();

		c = (char)ch;
		
		if (!CharacterClasses.isLegalNameStart(c))
		{
			mark(errorListener, -1);
			errorListener.error(WellFormedException.illegalEntity(c+""));
		}
		m_name.append(c);
		
		for (ch = m_entityIterator.peek(++index); ch != ';'; ch = m_entityIterator.peek(++index))
		{
			c = (char)ch;
			
			m_name.append(c);

			if (!CharacterClasses.isNameCharacter(c))
			{
				mark(errorListener, -1);
				errorListener.error(WellFormedException.illegalEntity(m_name.toString()));
				m_name.clear();
				break;
			}
		}

		final ExecutionStack stack = m_parserContext.getExecutionStack();
		if (stack != null)
		{
			stack.push(m_entity);
		}

		m_entityStack.push(m_entity);
		m_entityStack.push(m_entityIterator);
			
		Entity entity = m_entityProvider.retrieve(m_name, !marked);

		if (entity == null)
		{
			entity = new UnresolvedEntity(m_name.copy(true), !marked);
		}
		else if ((entity == m_entity) || (m_entityStack.getSize() > RECURSIVE_ENTITY_CHECK_THRESHOLD))
		{
			// The full recursion check is only run for direct self reference
			// or once the entity stack grows beyond the threshold.
			if (checkForRecursiveEntityDefinition(errorListener, entity))
			{
				// Return an "unresolved" entity to avoid processing
				// an entity that could lead to an infinite loop.
				entity = new UnresolvedEntity(m_name.copy(true),
					!marked);
			}
		}

		m_name.clear();

		return entity;
	}

	/**
	 * Converts the passed hexadecimal digits to an integer value and returns it.
     * @return an integer value for the hexadecimal string.
	 */
	private static int parseHex(final CharArrayReference chars)
	{
		final int length = chars.length();
		int value = 0;
		int shift = 0;

		for (int i = length - 1; i >= 0; --i)
		{
			final char ch = chars.charAt(i);

			int nibble = ch - '0';
			if (nibble >= 10) {
				nibble = ch <= 'F'
						? ch - 'A' + 10
						: ch - 'a' + 10;
			}

			if (shift > 20)
			{
				if (nibble != 0)
				{
					return CHARACTER_HIGH_UPPER + 1;
				}
				continue;
			}
			value += nibble << shift;

			shift += 4;
		}

		return value;
	}

	/**
	 * Converts the passed decimal digits to an integer value and returns it.
	 */
	private static int parseInt(final CharArrayReference chars)
	{
		final int length = chars.length();
		int value = 0;
		int power = 1;

		for (int i = length - 1; i >= 0; --i)
		{
			final char ch = chars.charAt(i);
			if (power > CHARACTER_HIGH_UPPER)
			{
				if (ch != '0')
				{
					return CHARACTER_HIGH_UPPER + 1;
				}
				continue;
			}
			value += (ch - '0') * power;
			power *= 10;
		}
		
		return value;
	}

	/**
	 * Called upon encountering a character reference outside of entity value and content.
	 * @return the value of the character reference.
	 */
	private char characterReference(final ErrorListener errorListener) throws IOException, TLException
	{
		int index = 0;
		int ch = peek(++index);

		boolean hex;
		int mask;
		
		m_name.clear();
		
		hex = ch == 'x';
		if (hex)
		{
			ch = peek(++index);
			// hexadecimal digit class
			mask = 0x0800;
		}
		else
		{
			// decimal digit class
			mask = -0x8000;
		}
		
		for (; ch != ';'; ch = peek(++index))
		{
			char c = (char)ch;

			if (!CharacterClasses.isOfType(c, (short)mask))
			{
				mark(errorListener, -(m_name.length()));
				errorListener.error(WellFormedException.illegalEntity(m_name.toString()));
			}
				
			m_name.append(c);
		}

		skip(++index);

		int codePoint = hex ? parseHex(m_name) : parseInt(m_name);
		final char value;

		if (codePoint <= 0xffff && CharacterClasses.isSimpleStringCharacter((char) codePoint))
		{
			value = (char) codePoint;
		}
		// Check to see if we need to make a surrogate pair...
		else if (codePoint >= CHARACTER_HIGH_LOWER &&
				codePoint <= CHARACTER_HIGH_UPPER)
		{
			replace(new ExtendedCharacterReference(codePoint), errorListener, false);
			value = (char)nextInEntity();
		}
		// Invalid character reference!!!
		else
		{
			errorListener.error(WellFormedException.illegalCharacterEntity((hex ? "&#x" : "&#") + m_name + ';'));
			value = UNKNOWN_CHARACTER;
		}
		
		m_name.clear();
		
		return value;
	}
	
	/**
	 * Unwinds an entity -- return the value of whether the stack is in the process of unwinding.
	 */
	protected boolean unwindEntity()
	{
		assert ((m_entity != null) && (m_isInEntity)) : "XMLReader::unwindEntity(): no entity in scope.";
	
		if (m_entityStack.isEmpty())
		{
			if (m_entity != null)
			{
				final ExecutionStack stack = m_parserContext.getExecutionStack();
				if (stack != null)
				{
					stack.pop();
				}
			}

			m_entity = null;
			m_isInEntity = false;

			m_isIncludedAsMarkup = true;
		}
		else
		{
			m_entityIterator = (CharacterIterator)m_entityStack.pop();
			m_entity = (Entity)m_entityStack.pop();

            m_isIncludedAsMarkup = m_entity.isIncludedAsMarkup();

			final ExecutionStack stack = m_parserContext.getExecutionStack();
			if (stack != null)
			{
				stack.pop();
			}
		}
			
		return m_isInEntity;
	}

	private boolean checkForRecursiveEntityDefinition(
			final ErrorListener errorListener, final Entity entity)
		throws TLException
	{
		boolean recursive = m_entity == entity;
		if (recursive)
		{
			errorListener.error(WellFormedException.recursiveEntity(entity.getName().toString()));
		}

		final int size = m_entityStack.getSize();
		for (int index = 1; (!recursive) && (index < size); index += 2)
		{
			final Object object = m_entityStack.peek(index);

			if (entity == object)
			{
				errorListener.error(WellFormedException.recursiveEntity(entity.getName().toString()));
				recursive = true;
				break;
			}
		}

		return recursive;
	}
	
	/**
	 * Returns the value of the isInEntity flag that indicates if we are 
	 * currently expanding an Entity.
	 * @return true if currently expanding an Entity.
	 */
	protected boolean isInEntity()
	{
		return m_isInEntity;
	}

	/**
	 * Validates the passed entity against the passed validator.
	 * @throws TLException if the entity value cannot be obtained.
	 */
	private void validate(final Entity entity, final ErrorListener errorListener, final CharacterValidator ctx) throws TLException
	{
	    CharacterIterator iter = entity.getValue(m_parserContext, errorListener, false);
		boolean close = entity.isFinal();
		while (iter.hasNext())
		{
			ctx.validate(iter.next(), true, close);
		}
	}
}
