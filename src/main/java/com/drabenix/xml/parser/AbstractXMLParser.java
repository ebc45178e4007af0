/*
 * Base class for XML parsers that read characters through a replaceable XMLReader and pass markup
 * to callbacks that subclasses can override. A caller sets a stream, may attach a context,
 * document URI and property accessor, then calls parse. parse begins the reader, runs
 * startDocument, the subclass's doParse and endDocument, and always finishes with cleanup.
 * Subclasses build doParse from shared matchers for the XML declaration, processing instructions,
 * comments, names and quoted literals; these consume input and deliver text in segments flagged
 * final or not. Problems are tagged with m_line and m_offset and go to warning, error, fatal, info
 * or debug, which forward to a listener or store the message in the context.
 */
package com.drabenix.xml.parser;

import com.drabenix.error.TLException;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.Strings;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.NullPropertyAccessor;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.parser.entity.BuiltInEntityProvider;
import com.drabenix.xml.parser.entity.EntityProvider;
import com.drabenix.xml.parser.io.AutoDetect;
import com.drabenix.xml.parser.io.CharXMLReaderFactory;
import com.drabenix.xml.parser.io.EntityReader;
import com.drabenix.xml.parser.io.XMLReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Implements ErrorListener so one parser can act as another's listener, which is how the copy
 * constructor chains reports.
 */
public abstract class AbstractXMLParser implements ErrorListener {

    /**
     * Source of the name table and entity provider; replacing it through setParserContext
     * refreshes both.
     */
    protected ParserContext m_parserContext;

    /**
     * Built from the context and rebuilt whenever the context changes; subclasses reach it through
     * getEntityProvider.
     */
    private EntityProvider m_entityProvider;

    /**
     * Current character source; escape wraps it and unescape replaces it, so it can change in the
     * middle of a parse.
     */
    protected XMLReader m_xmlReader;

    /**
     * Buffer size given to AutoDetect and to each EntityReader that escape creates; the Reader
     * overload of setStream ignores it and uses 4096.
     */
    protected int m_maximumChunkSize;

    protected QNameTable m_qNameTable;

    /**
     * Set only by standalone="yes" in a document-root declaration, and cleared again by cleanup.
     */
    protected boolean m_isStandalone;

    /**
     * When true, parse does not begin the reader and cleanup does not end it; this class only
     * reads the flag.
     */
    protected boolean m_isDependent;

    protected CharArrayReference m_documentURI;

    /**
     * Cleared while doParse runs, and set again when doParse returns normally or when cleanup
     * runs.
     */
    protected boolean m_parseWasSuccessful;

    /**
     * When null, each message is stored in the parser context instead of being forwarded.
     */
    protected ErrorListener m_errorListener;

    /**
     * m_line and m_offset give the location for the next report; most report sites refresh them
     * from the reader first.
     */
    protected int m_line;

    protected int m_offset;

    protected PropertyAccessor m_propertyAccessor;

    protected ParserOptions m_parserOptions;

    protected static final String VERSION = "version";

    protected static final String ENCODING = "encoding";

    protected static final String STANDALONE = "standalone";

    protected static final String COMMENT_OPENER = "<!--";

    protected static final String COMMENT_CLOSER = "-->";

    /**
     * Default value of m_maximumChunkSize.
     */
    protected static final int DEFAULT_MAX_CHUNK_SIZE = 65536;

    protected static final String XML_DECL_OPENER = "<?xml";

    protected static final String PUBLIC = "PUBLIC";

    protected static final String SYSTEM = "SYSTEM";

    protected static final char HEXADECIMAL_MARK = 'x';

    /**
     * QUESTION_MARK and DASH are used both as the characters tested against input and as
     * one-character segments passed to the callbacks.
     */
    protected static final CharString QUESTION_MARK = new CharString("?");

    protected static final CharString DASH = new CharString("-");

    private static final String VERSION_10 = "1.0";

    private static final String YES = "yes";

    private static final String NO = "no";

    protected AbstractXMLParser() {
	// A null context is replaced with a fresh DefaultParserContext.
	this((ParserContext) null);
    }

    protected AbstractXMLParser(ParserContext parserContext) {
	// Falls back to a default so the asserts in the reporting methods, which expect a non-null
	// context, hold.
	m_parserContext = parserContext != null ? parserContext : new DefaultParserContext();
	m_maximumChunkSize = DEFAULT_MAX_CHUNK_SIZE;
	m_qNameTable = m_parserContext.getNameTable();
	m_parseWasSuccessful = true;
	m_propertyAccessor = NullPropertyAccessor.getInstance();
	m_entityProvider = BuiltInEntityProvider.getInstance(m_parserContext);
    }

	/**
	 * Builds a parser that continues on another parser's reader, context and settings. The
	 * document URI and dependent flag are not copied.
	 */
	protected AbstractXMLParser(
	AbstractXMLParser parser
    ) {
	// The reader reference is shared, so both parsers advance the same input.
	m_xmlReader = parser.m_xmlReader;
	m_parserContext = parser.m_parserContext;
	m_maximumChunkSize = parser.m_maximumChunkSize;
	m_qNameTable = parser.m_qNameTable;
	m_parseWasSuccessful = true;
	m_isStandalone = parser.m_isStandalone;
	m_propertyAccessor = parser.m_propertyAccessor;
	// The entity provider is rebuilt from the shared context instead of being taken from the
	// source parser.
	m_entityProvider = BuiltInEntityProvider.getInstance(m_parserContext);
	// The source parser becomes the listener, so every report from this parser goes through its
	// warning, error and other methods.
	setErrorListener(parser);
    }

    public final void associate(PropertyAccessor propertyAccessor) {
	// Must not be null, because the constructors install a null-object accessor in place of null.
	assert propertyAccessor != null;

	m_propertyAccessor = propertyAccessor;
    }

    /**
     * Associate this parser with a parser context, a document URI and a property accessor.
     *
     * @param parserContext
     *      The parserContext being associated with this parser.
     * @param documentURI
     *      System Identifier for the file being parsed
     * @param propertyAccessor
     *      The property accessor to be used during parsing.
     */
    public void associate(
        ParserContext parserContext, CharArrayReference documentURI, PropertyAccessor propertyAccessor
    ) {
        // The context is set first, which also refreshes the name table and entity provider before
        // the URI and accessor are stored.
        setParserContext(parserContext);
        setDocumentURI(documentURI);
        associate(propertyAccessor);
    }

    public final void locateAt(
	int line,
	int offset
    ) {
	// Overrides the position used by later reports until a matcher refreshes it from the reader.
	m_line = line;
	m_offset = offset;
    }

    public final void escape(
	Entity entity,
	boolean blocking
    ) throws TLException {
	// The new reader is built around the current one, so the outer input stays reachable while the
	// entity is read; blocking is passed to replace unchanged.
	m_xmlReader = new EntityReader(m_xmlReader, m_maximumChunkSize);
	// Initialized before replace, which gives it the context and this parser's entity provider.
	m_xmlReader.initialize(
	    m_parserContext,
	    getEntityProvider()
	);
	m_xmlReader.replace(entity, this, blocking);
    }

    public final void unescape() {
	// Installs the reader that the current one returns from getReader, removing the layer that
	// escape added.
	m_xmlReader = m_xmlReader.getReader();
    }

    public final boolean isStandalone() {
	return m_isStandalone;
    }

    public ParserContext getParserContext() {
	return m_parserContext;
    }

    public final PropertyAccessor getPropertyAccessor() {
	return m_propertyAccessor;
    }

    public void setParserContext(
	ParserContext parserContext
    ) {
	assert parserContext != null : "XMLParser::setParserContext(): parserContext is null.";

	// The name table and entity provider both come from the context, so they are refreshed along
	// with it.
	m_parserContext = parserContext;
	m_qNameTable = m_parserContext.getNameTable();
	m_entityProvider = BuiltInEntityProvider.getInstance(m_parserContext);
    }

    public final CharArrayReference getDocumentURI() {
	return m_documentURI;
    }

    public final void setDocumentURI(
	CharArrayReference documentURI
    ) {
	m_documentURI = documentURI;
    }

    public final XMLReader getStream() {
	return m_xmlReader;
    }

    public void setStream(
	InputStream inputStream
    ) throws IOException, TLException {
	assert inputStream != null : "AbstractXMLParser::setStream(): inputStream is null.";

	try {
	    // AutoDetect chooses the decoding; an unknown or badly named charset becomes a parser
	    // encoding error that carries the charset name.
	    setStream(AutoDetect.autoDetect(inputStream, m_maximumChunkSize));
	} catch (UnsupportedCharsetException e) {
	    throw ParserException.encodingError(e.getCharsetName());
	} catch (IllegalCharsetNameException e) {
	    throw ParserException.encodingError(e.getCharsetName());
	}
    }

    public void setStream(
	Reader reader
    ) throws IOException, TLException {
	assert reader != null : "AbstractXMLParser::setStream(): reader is null.";

	// Uses a fixed buffer of 4096 characters rather than m_maximumChunkSize.
	setStream(CharXMLReaderFactory.getInstance().newInstance(reader, 4096));
    }

    public void setStream(
	XMLReader xmlReader
    ) {
	assert xmlReader != null : "AbstractXMLParser::setStream(): xmlReader is null.";

	// Installs the reader without beginning it; parse does that unless the parser is dependent.
	m_xmlReader = xmlReader;
    }

    public void setMaximumChunkSize(
	int maximumChunkSize
    ) {
	// Affects only readers created later by setStream(InputStream) or escape; a reader already
	// installed keeps its size.
	m_maximumChunkSize = maximumChunkSize;
    }

    public void parse() throws IOException, TLException {
	boolean hasStarted = false;

	try {
	    try {
		// Dependent parsers skip this, just as cleanup skips ending their reader.
		if (!m_isDependent)
		    m_xmlReader.begin();

		// If begin or startDocument throws, hasStarted stays false and endDocument is not called.
		startDocument();
		hasStarted = true;
		// Cleared before doParse and set again only when it returns; an exception thrown out of
		// doParse skips the reset.
		m_parseWasSuccessful = false;
		doParse();
		m_parseWasSuccessful = true;
	    } catch (AbortException e) {
		// An abort is reported as info, not as an error, and endDocument and cleanup still run;
		// info itself can still throw.
		info(ParserException.parsingAborted());
	    }
	} finally {
	    // endDocument runs only after a completed startDocument, and the inner finally runs
	    // cleanup even when endDocument throws.
	    if (hasStarted) {
		try {
		    endDocument();
		} finally {
		    cleanup();
		}
	    } else
		cleanup();
	}
    }

    /**
     * Set the object that will be informed of messages reported during parsing.
     *
     * @param errorListener
     *      The object that wants to know about errors.
     */
    public final void setErrorListener(
	ErrorListener errorListener
    ) {
	m_errorListener = errorListener;
    }

    /**
     * This method is called just before an attempt is made to parse a document. Derived implementations may override
     * this method to implement any processing that needs to take place before this point.
     *
     * @throws TLException
     *      Error from which a derived implementation cannot recover.
     */
    protected void startDocument() throws TLException {
    }

    protected void endDocument() throws TLException {
    }

    /**
     * Receives the parsed declaration; all four references are released as soon as it returns, so
     * anything kept must be copied first.
     */
    protected void xmlDeclaration(
	CharArrayReference version,
	CharArrayReference encoding,
	CharArrayReference standalone,
	CharArrayReference data
    ) throws TLException {
    }

    /**
     * Receives instruction data in segments, and only the last has finalSegment true; an empty
     * instruction arrives as a single final call with NULL_REFERENCE for the instruction and
     * separator.
     */
    protected void processingInstruction(
	CharArrayReference target,
	CharArrayReference instruction,
	CharArrayReference separator,
	boolean finalSegment
    ) throws TLException {
    }

    /**
     * Receives comment text in segments; finalSegment is true only for the piece just before
     * '-->'.
     */
    protected void comment(
	CharArrayReference data,
	boolean finalSegment
    ) throws TLException {
    }

    /**
     * Chooses how an "xml" instruction target is reported: true gives an illegal target error,
     * false gives a whitespace-before-declaration error.
     */
    protected boolean hasNodeBeenSeen() {
	return true;
    }

    protected EntityProvider getEntityProvider() {
	return m_entityProvider;
    }

    /**
     * Subclass parsing loop, which parse calls between startDocument and endDocument.
     */
    protected abstract void doParse() throws IOException, TLException;

    /**
     * Parses a declaration when the input starts with '<?xml' and whitespace. isDocRoot true means
     * a document declaration, where version is required and standalone is allowed; false means a
     * text declaration, where encoding is required.
     */
    protected boolean matchXMLDeclaration(
        boolean isDocRoot
    ) throws IOException, TLException {
        CharArrayReference version = null;
        CharArrayReference encoding = null;
        CharArrayReference standalone = null;
        CharArrayReference token = null;
        int i = 0;

        try {
            m_line = m_xmlReader.getLineNumber();
            m_offset = m_xmlReader.getLineOffset();
            // matchNoConsume and peek leave the input in place, so an input such as
            // "<?xml-stylesheet" returns false with nothing consumed.
            if (!m_xmlReader.matchNoConsume(XML_DECL_OPENER) || !CharacterClasses.isWhitespace((char) m_xmlReader.peek(XML_DECL_OPENER.length())))
                return false;

            token = m_xmlReader.matchUpTo('>', true);
            // The token runs through '>', so end indexes the expected '?'; for "<?xml
            // version='1.0'?>", length 21 gives end 19, the '?'.
            int end = token.length() - 2;
            // Rejects a token too short to hold an attribute, one without whitespace after
            // '<?xml', or one not ending in '?>'; scanning continues after the report.
            if (
                end < XML_DECL_OPENER.length() + 3 ||
                !CharacterClasses.isWhitespace(token.charAt(XML_DECL_OPENER.length())) ||
                token.charAt(end) != QUESTION_MARK.charAt(0)
            ) {
                illegalCharacter(token.charAt(0));
	    }

	    // Scans name="value" pairs starting just past the whitespace after '<?xml'; each pass
	    // reads one attribute, and a structural error ends the scan.
	    for (i = XML_DECL_OPENER.length() + 1; i < end; ++i) {
	        char c = token.charAt(i);
	        if (CharacterClasses.isWhitespace(c))
                    continue;

	        if (!CharacterClasses.isLegalNameStart(c)) {
	            illegalCharacter(c);
	            break;
	        }

	        // Attributes must be separated by whitespace; a missing separator is reported but the
	        // attribute is still read.
	        if (!CharacterClasses.isWhitespace(token.charAt(i - 1)))
	            illegalCharacter(c);

	        int startType = i;
	        // startType and endType bound the attribute name for the comparisons below.
	        while (++i < end && CharacterClasses.isNameCharacter(token.charAt(i)))
	            ;

	        int endType = i;
	        while (CharacterClasses.isWhitespace(token.charAt(i)))
	            ++i;

	        if ((c = token.charAt(i)) != '=') {
	            illegalCharacter(token.charAt(i));
	            break;
	        }

	        // Steps past '=' and any whitespace to the opening quote.
	        do
	            ++i;
	        while (CharacterClasses.isWhitespace(token.charAt(i)));

	        char quoteType = token.charAt(i);
	        if (quoteType != '\'' && quoteType != '"') {
	            illegalCharacter(token.charAt(i));
	            break;
	        }

	        // The value runs from after the opening quote to the matching quote, or to end if it
	        // is never closed, which is reported.
	        int startDelim = i + 1;
	        while (++i < end && token.charAt(i) != quoteType)
	            ;

	        if (token.charAt(i) != quoteType)
	            error(
	                WellFormedException.illegalXMLDeclarationAttribute(
	                    token.getSubSequence(startType, endType).toString()
	                )
	            );

	        // Order rules: version comes first, encoding comes before standalone, and standalone
	        // comes after version. For example, encoding="UTF-8" version="1.0" in a document root
	        // reports encoding for missing version, then reports version for following encoding.
	        if (Strings.equalsSubsequence(token, startType, endType, AbstractXMLParser.VERSION)) {
	            if (version != null || encoding != null || standalone != null) {
	                m_line = m_xmlReader.getLineNumber();
	                m_offset = m_xmlReader.getLineOffset();
	                error(WellFormedException.incorrectDeclarationOrder(VERSION));
	            }

	            version = token.getSubSequence(startDelim, i);
	        } else if (Strings.equalsSubsequence(token, startType, endType, AbstractXMLParser.ENCODING)) {
	            if (encoding != null || (version == null && isDocRoot) || standalone != null) {
	                m_line = m_xmlReader.getLineNumber();
	                m_offset = m_xmlReader.getLineOffset();
	                error(WellFormedException.incorrectDeclarationOrder(ENCODING));
	            }

	            encoding = token.getSubSequence(startDelim, i);
	        } else if (Strings.equalsSubsequence(token, startType, endType, AbstractXMLParser.STANDALONE) && isDocRoot) {
	            // standalone is recognized only when isDocRoot; in a text declaration it falls
	            // through to the illegal-attribute report.
	            if (standalone != null || version == null) {
	                m_line = m_xmlReader.getLineNumber();
	                m_offset = m_xmlReader.getLineOffset();
	                error(WellFormedException.incorrectDeclarationOrder(STANDALONE));
	            }

	            standalone = token.getSubSequence(startDelim, i);
	        } else {
	            String s = token.getSubSequence(startType, endType).toString();
	            m_line = m_xmlReader.getLineNumber();
	            m_offset = m_xmlReader.getLineOffset();
	            error(WellFormedException.illegalXMLDeclarationAttribute(s));
	        }
	    }

	    // The presence and value checks run after the whole token has been scanned.
	    if (isDocRoot && version == null) {
	        m_line = m_xmlReader.getLineNumber();
	        m_offset = m_xmlReader.getLineOffset();
	        error(WellFormedException.versionNotFound());
	    }

	    // A text declaration without encoding is reported with the whole token; only when that
	    // check passes is a present version compared with "1.0".
	    if (!isDocRoot && encoding == null)
	        error(WellFormedException.encodingNotFound(token.toString()));
	    else if (version != null && !version.equals(AbstractXMLParser.VERSION_10))
	        error(WellFormedException.illegalXMLDeclarationAttribute(AbstractXMLParser.VERSION));

	    // Only "yes" changes m_isStandalone; "no" leaves it unchanged and any other value is an
	    // error.
	    if (standalone != null) {
	        if (standalone.equals(AbstractXMLParser.YES))
	            m_isStandalone = true;
	        else if (!standalone.equals(AbstractXMLParser.NO))
	            error(WellFormedException.invalidStandaloneValue(standalone.toString()));
	    }

	    // The callback still runs after reported errors, as long as none of the reports threw.
	    xmlDeclaration(version, encoding, standalone, token);

	    return true;
        } finally {
	    // Each reference obtained here is released, even on an exception, so none outlives the
	    // call.
	    if (version != null)
	        version.release();

	    if (encoding != null)
	        encoding.release();

	    if (standalone != null)
	        standalone.release();

	    if (token != null)
	        token.release();
	}
    }

    /**
     * Parses a processing instruction after leading whitespace, returning false only when the next
     * character is not '<'. Once '<' is read, it returns true even if errors were reported.
     */
    protected boolean matchProcessingInstruction(
    ) throws IOException, TLException {
	boolean hasMatched = false;

	// Trim leading whitespace.
	m_xmlReader.skip((short) 32);

	int peek = m_xmlReader.next();
	// next has already consumed the character, so a false return leaves the input past it.
	if (peek != '<') {
	    illegalCharacter(peek);
	    return hasMatched;
	}

	hasMatched = true;
	peek = m_xmlReader.next();
	if (peek != '?')
	    illegalCharacter(peek);

	// The target "xml" in any letter case is reserved and is reported.
	CharArrayReference name = matchName();
	if (Strings.equalsIgnoreCase(name, "xml")) {
	    m_line = m_xmlReader.getLineNumber();
	    m_offset = m_xmlReader.getLineOffset();
	    if (hasNodeBeenSeen())
		error(WellFormedException.illegalPITarget(name.toString()));
	    else
		error(WellFormedException.whitespaceBeforeTextDecl());
	}

	// A '?>' directly after the target is an instruction with no data.
	peek = m_xmlReader.peek(0);
	if (peek == QUESTION_MARK.charAt(0)) {
	    if (m_xmlReader.peek(1) != '>')
		illegalCharacter(peek);
	    m_xmlReader.skip(2);
	    processingInstruction(name, CharArrayReference.NULL_REFERENCE, CharArrayReference.NULL_REFERENCE, true);
	    return true;
	} else if (!CharacterClasses.isWhitespace((char) peek))
	    illegalCharacter(peek);

	// The whitespace after the target is copied and passed with every data segment.
	CharArrayReference separator = m_xmlReader.match((short) 32).copy(true);
	while (true) {
	    // matchUpTo stops before '?' without consuming it; null means the input ended.
	    CharArrayReference value = m_xmlReader.matchUpTo(QUESTION_MARK.charAt(0));
	    if (value == null) {
		m_line = m_xmlReader.getLineNumber();
		m_offset = m_xmlReader.getLineOffset();
		fatal(WellFormedException.unexpectedEndOfFile());
		return hasMatched;
	    }

	    int numChars = value.length();
	    // Every data character is checked; a high surrogate followed by a character in the low
	    // range counts as one character, and both are skipped.
	    for (int i = 0; i < numChars; ++i) {
		char ch = value.charAt(i);
		if (!CharacterClasses.isSimpleStringCharacter(ch)) {
		    /*
		     * The XMLReader doesn't collapse surrogates into the character
		     * buffers.  If a surrogate pair is encountered, we must
		     * consume both.
		     */
		    if (
			(i + 1 < numChars) &&
			(ch >= '\ud800') &&
			(ch <= '\udbff') &&
			(value.charAt(i + 1) >= '\udc00')
		    )
			i += 1;
		    else
			illegalCharacter(value.charAt(i));
		}
	    }

	    // A '?' either ends the instruction with '>' or is data; for "<?pi a?b?>", the segments
	    // are "a", "?" and "b", and only the last is final. Any other non-negative peek means
	    // matchUpTo returned before reaching a '?', so that piece is sent as non-final and the
	    // loop reads on.
	    peek = m_xmlReader.peek(0);
	    if (peek == QUESTION_MARK.charAt(0)) {
		peek = m_xmlReader.peek(1);
		if (peek == '>') {
		    m_xmlReader.skip(2);
		    processingInstruction(name, value, separator, true);
		    return hasMatched;
		} else {
		    m_xmlReader.skip(1);
		    processingInstruction(name, value, separator, false);
		    processingInstruction(name, QUESTION_MARK, separator, false);
		    continue;
		}
	    } else if (peek >= 0)
		processingInstruction(name, value, separator, false);
	    else {
		// A negative peek means the input ended inside the instruction; true is still returned
		// because '<?' was already read.
		m_line = m_xmlReader.getLineNumber();
		m_offset = m_xmlReader.getLineOffset();
		fatal(WellFormedException.unexpectedEndOfFile());
		return true;
	    }
	}
    }

    public void skipProcessingInstruction(
	boolean hasReadLeftAngleBracket
    ) throws IOException, TLException {
	// Skips "<?", or only '?' when '<' has already been read, then skips to "?>".
	m_xmlReader.skip(hasReadLeftAngleBracket ? 1 : "<?".length());
	m_xmlReader.skipTo("?>");
    }

    /**
     * Parses a comment, returning true once '<!--' is consumed. For "<!--a-b-->", the segments are
     * "a", "-" and "b", and only the last is final. Without the opener, four characters are
     * reported as an illegal sequence, input is skipped to the next '>', and false is returned.
     */
    protected boolean matchComment() throws IOException, TLException {
	boolean hasMatched = false;

	if (m_xmlReader.matchConsume(COMMENT_OPENER)) {
	    hasMatched = true;
	    for (;;) {
		CharArrayReference comment = m_xmlReader.matchUpTo('-');
		if (comment != null) {
		    // Each piece is validated before delivery, and each failing character is reported on
		    // its own.
		    validateAs(comment, (short) 8192);
		    // peek shows what stopped matchUpTo: a '-', some other character, which sends the
		    // piece as non-final and reads on, or a negative value at end of input.
		    int peek = m_xmlReader.peek(0);
		    if (peek == '-') {
			peek = m_xmlReader.peek(1);
			// '--' is allowed only as part of '-->'; otherwise it is reported and the loop stops
			// with the '--' still unread.
			if (peek == '-') {
			    peek = m_xmlReader.peek(2);
			    if (peek == '>') {
				m_xmlReader.skip(3);
				comment(comment, true);
				break;
			    } else {
				m_line = m_xmlReader.getLineNumber();
				m_offset = m_xmlReader.getLineOffset();
				error(WellFormedException.illegalComment());
				break;
			    }
			} else {
			    // A single '-' is data: the text before it and the dash go out as non-final
			    // pieces, then the dash is consumed.
			    comment(comment, false);
			    comment(DASH, false);
			    m_xmlReader.skip(1);
			}
		    } else if (peek >= 0)
			comment(comment, false);
		    else {
			m_line = m_xmlReader.getLineNumber();
			m_offset = m_xmlReader.getLineOffset();
			fatal(WellFormedException.unexpectedEndOfFile());
			break;
		    }
		} else {
		    // A null piece means the input ended; unlike the negative-peek case, this is reported
		    // as an error, not as fatal.
		    m_line = m_xmlReader.getLineNumber();
		    m_offset = m_xmlReader.getLineOffset();
		    error(WellFormedException.unexpectedEndOfFile());
		    break;
		}
	    }
	    return hasMatched;
	}

	CharArrayReference sequence = m_xmlReader.next(COMMENT_OPENER.length());
	m_line = m_xmlReader.getLineNumber();
	m_offset = m_xmlReader.getLineOffset();
	error(WellFormedException.illegalSequence(sequence.toString()));
	sequence.release();

	m_xmlReader.skipTo('>');

	return hasMatched;
    }

    public void skipComment(
	boolean hasReadLeftAngleBracket
    ) throws IOException, TLException {
	// Skips '<!--', or only '!--' when '<' has already been read, then skips to '>'.
	m_xmlReader.skip(COMMENT_OPENER.length() - (hasReadLeftAngleBracket ? 1 : 0));
	m_xmlReader.skipTo('>');
    }

    /**
     * Used internally by the parser to abort the parse by throwing an AbortException, which parse() reports as
     * information.
     */
    protected void abort(
    ) {
	throw new AbortException();
    }

    /**
     * Report advisory information detected during parsing. The message goes to the error listener if one is set,
     * otherwise it is recorded in the parser context.
     *
     * @param tlException    A TLException detailing the warning.
     */
    public void warning(
	TLException tlException
    ) throws TLException {
	assert m_parserContext != null : "AbstractXMLParser::warning(): m_parserContext is null.";
        assert tlException != null : "AbstractXMLParser::warning(): tlException is null.";

	// The listener takes precedence; without one, the context stores the message, and if
	// addMessage returns false the exception is thrown and ends the parse unless it is caught.
	if (m_errorListener == null) {
	    if (!m_parserContext.addMessage(4, tlException))
                throw tlException;
	} else
	    m_errorListener.warning(tlException);
    }

    /**
     * Report an error detected during parsing. The message goes to the error listener if one is set, otherwise it
     * is recorded in the parser context.
     *
     * @param tlException
     *            A TLException detailing the error.
     */
    public void error(
	TLException tlException
    ) throws TLException {
	assert m_parserContext != null : "AbstractXMLParser::error(): m_parserContext is null.";
        assert tlException != null : "AbstractXMLParser::error(): tLException is null.";

	// Same routing as warning, with this level's own message code.
	if (m_errorListener == null) {
	    if (!m_parserContext.addMessage(2, tlException))
                throw tlException;
	} else
	    m_errorListener.error(tlException);
    }

    /**
     * Report a fatal error detected during parsing. The message goes to the error listener if one is set, otherwise
     * it is recorded in the parser context.
     *
     * @param tlException
     *            A TLException detailing the fatal error.
     */
    public void fatal(
	TLException tlException
    ) throws TLException {
	assert m_parserContext != null : "AbstractXMLParser::fatal(): m_parserContext is null.";
        assert tlException != null : "AbstractXMLParser::fatal(): tlException is null.";

	// Same routing as warning, with this level's own message code.
	if (m_errorListener == null) {
	    if (!m_parserContext.addMessage(1, tlException))
                throw tlException;
	} else
	    m_errorListener.fatal(tlException);
    }

    public void info(
	TLException tlException
    ) throws TLException {
	assert m_parserContext != null : "AbstractXMLParser::info(): m_parserContext is null.";
	assert tlException != null : "AbstractXMLParser::info(): tlException is null.";

	// Same routing as warning; parse uses this level for aborts.
	if (m_errorListener == null) {
	    if (!m_parserContext.addMessage(8, tlException))
                throw tlException;
	} else
	    m_errorListener.info(tlException);
    }

    public void debug(
	TLException tlException
    ) throws TLException {
	assert m_parserContext != null : "AbstractXMLParser::info(): m_parserContext is null.";
	assert tlException != null : "AbstractXMLParser::info(): tlException is null.";

	// Same routing as warning, with this level's own message code.
	if (m_errorListener == null) {
	    if (!m_parserContext.addMessage(16, tlException))
                throw tlException;
	} else
	    m_errorListener.debug(tlException);
    }

    /**
     * A negative c stands for end of input and is reported as fatal; any other value is reported
     * as an illegal character. The position is recorded first so the report points at the current
     * reader location.
     */
    protected final void illegalCharacter(
	int c
    ) throws TLException {
	m_line = m_xmlReader.getLineNumber();
        m_offset = m_xmlReader.getLineOffset();
        if (c >= 0) {
	    error(WellFormedException.illegalCharacter((char) c));
	} else {
            fatal(WellFormedException.unexpectedEndOfFile());
        }
    }

    protected void stack() {
    }

    /**
     * Consumes length characters and reports them as one illegal sequence; the reference is
     * released even if error throws.
     */
    protected void illegalSequence(
	int length
    ) throws IOException, TLException {
	CharArrayReference sequence = null;

	try {
	    m_line = m_xmlReader.getLineNumber();
	    m_offset = m_xmlReader.getLineOffset();
	    sequence = m_xmlReader.next(length);
	    error(WellFormedException.illegalSequence(sequence.toString()));
	} finally {
	    if (sequence != null)
		sequence.release();
	}
    }

    /**
     * When the name is empty or missing, one character is consumed and reported so parsing moves
     * forward. A non-null result is a copy, and an empty match is still returned as an empty copy.
     */
    protected CharArrayReference matchName() throws IOException, TLException {
	CharArrayReference ncName = m_xmlReader.matchNCName();
	if (ncName == null || ncName.length() == 0)
	    illegalCharacter(m_xmlReader.next());

	return ncName != null ? ncName.copy(true) : null;
    }

    /**
     * Reads a quoted public identifier and consumes its closing quote. It returns null after a
     * report when no quote opens it, and NULL_REFERENCE after a report when input ends first. Each
     * character outside the public-id set is reported on its own.
     */
    protected CharArrayReference matchPublicId() throws IOException, TLException {
	CharArrayReference idString = null;

	int c = m_xmlReader.next();
	if (c != '\'' && c != '"') {
	    illegalCharacter(c);
	    return null;
	}

	idString = m_xmlReader.matchUpTo((char) c);
	if (idString == null) {
	    m_line = m_xmlReader.getLineNumber();
	    m_offset = m_xmlReader.getLineOffset();
	    error(WellFormedException.unexpectedEndOfFile());
	    idString = CharArrayReference.NULL_REFERENCE;
	}

	m_xmlReader.skip(1);
	int length = idString.length();
	for (int i = 0; i < length; ++i)
	    if (!CharacterClasses.isPublicIdCharacter(idString.charAt(i)))
		illegalCharacter(idString.charAt(i));

	return idString;
    }

    /**
     * Reads a quoted system literal and reports any '#' in it as a fragment. It returns null when
     * no quote opens it or when input ends before the closing quote.
     */
    protected CharArrayReference matchSystemLiteral(
    ) throws IOException, TLException {
	CharArrayReference systemLiteral = null;

	int quoteType = m_xmlReader.next();
	if (quoteType != '\'' && quoteType != '"') {
	    illegalCharacter(quoteType);
	    return null;
	}

	systemLiteral = m_xmlReader.matchUpTo((char) quoteType);
	if (systemLiteral != null && systemLiteral.indexOf('#') >= 0)
	    error(WellFormedException.fragmentInSystemIdentifier(systemLiteral.toString()));

	// Consumes the closing quote.
	m_xmlReader.skip(1);

	return systemLiteral;
    }

    /**
     * Runs at the end of every parse: resets the standalone and success flags, and ends the reader
     * only when parse also began it, meaning the parser is not dependent.
     */
    protected void cleanup() {
	m_parseWasSuccessful = true;
	m_isStandalone = false;

	if (!m_isDependent && m_xmlReader != null)
	    m_xmlReader.end();
    }

    /**
     * entRef begins with one marker character, and an 'x' at index 1 selects hex. For example,
     * "#x41" parses "41" in base 16 and "#65" parses "65" in base 10, both giving 65. The whole
     * code point is returned, so "#x1F600" gives 0x1F600. Parse failures are reported, and 0 is
     * returned.
     */
    protected int getCharRef(
	CharArrayReference entRef
    ) throws TLException {
	int rVal = 0;

	assert entRef != null : "AbstractXMLParser::getCharRef(): charRef is null.";

	try {
	    // For "#x" the digit string is empty and parseInt throws, so an error is reported and 0 is
	    // returned; a value beyond int range fails the same way.
	    boolean useHexValue = entRef.charAt(1) == HEXADECIMAL_MARK;
	    int c = Integer.parseInt(
		new String(
		    entRef.getArray(),
		    entRef.getOffset() + (useHexValue ? 2 : 1),
		    entRef.getLength() - (useHexValue ? 2 : 1)
		), useHexValue ? 16 : 10
	    );
	    rVal = c;
	} catch (Exception e) {
	    error(WellFormedException.illegalCharacterEntity(entRef.toString()));
	}

	return rVal;
    }

    /**
     * Returns true only when the context's option value equals "true"; a null context or a missing
     * option gives false.
     */
    protected static boolean trackLineNumbers(
	ParserContext parserContext
    ) {
	boolean rval = false;

	if (parserContext != null) {
	    CharArrayReference option = parserContext.getOption(ParserOptions.TRACK_LINE_NUMBERS);
	    if (option != null && option.equals("true"))
		rval = true;
	}

	return rval;
    }

    /**
     * Reports every character of string that is not of the given type, continuing to the end
     * rather than stopping at the first one.
     */
    protected void validateAs(
	CharArrayReference string,
	short type
    ) throws TLException {
	assert string != null : "AbstractXMLParser::validateAs(): string is null.";

	int length = string.length();
	for (int i = 0; i < length; ++i)
	    if (!CharacterClasses.isOfType(string.charAt(i), type))
		illegalCharacter(string.charAt(i));
    }
}
