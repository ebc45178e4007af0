package com.drabenix.xml.parser;

import com.drabenix.error.TLException;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.common.QNameMatch;
import com.drabenix.xml.parser.dtd.DTDParser;
import com.drabenix.xml.parser.entity.EntityProvider;
import com.drabenix.xml.parser.io.CharXMLReaderFactory;
import com.drabenix.xml.parser.io.CharacterValidator;
import com.drabenix.xml.parser.io.EntityReader;
import com.drabenix.xml.parser.io.XMLReader;
import com.drabenix.xml.parser.markup.DocTypeMarkup;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;

/**
 * The document parser. It reads the prolog, the DOCTYPE (keeping its internal subset as text),
 * the elements with their attributes and namespace declarations, character data, CDATA sections,
 * comments, processing instructions and references, checks well-formedness, and hands the nodes in
 * document order to an output sequence.
 * <p>
 * Each node gets the next id of m_counter. The root element has depth 0, its content depth 1 and
 * so on; attributes and namespace declarations sit one deeper than their element, and nodes
 * outside the root at depth 0. Elements have no end event: they close when a later node arrives
 * at their depth or above, or at setComplete().
 */
public class XMLParser extends AbstractXMLParser implements AbstractParser {

    /** The sink of the parse events. */
    protected OutputSequence m_outputSequence;

    /** The prefix mapping of the parser context, in which this parser binds under its own origin. */
    protected PrefixMapping m_prefixMapping;

    /** The id of the last node stored; 0 before the first node of a document. */
    protected int m_counter;

    private InputStream m_pendingStream;

    private final QNameMatch m_qNameMatch = new QNameMatch();

    private final RoundTrippedAttributes m_attributes = new RoundTrippedAttributes();

    /** The raw names of the open elements; the size is the depth of the content. */
    private final ArrayList<CharArrayReference> m_elements = new ArrayList<CharArrayReference>();

    /** The number of open elements when each escaped entity began. */
    private final ArrayList<Integer> m_entityLevels = new ArrayList<Integer>();

    private final TextValidator m_textValidator = new TextValidator();

    private final AttributeValidator m_attributeValidator = new AttributeValidator();

    private int m_depth;

    private final UnsyncStringBuffer m_comment = new UnsyncStringBuffer();

    private int m_piId;

    /** The id of the text node whose last chunk is still to come, else 0. */
    private int m_textId;

    private boolean m_hasNodeBeenSeen;

    private boolean m_hasDocTypeBeenSeen;

    private CharArrayReference m_rootName;

    private CharArrayReference m_docTypeName;

    /** The entities declared by the DOCTYPE, then the built-in ones; null before a DOCTYPE. */
    private EntityProvider m_declaredEntities;

    private boolean m_stripWhiteSpace;

    private boolean m_allowMultipleRoots;

    private static final String CDATA_OPENER = "<![CDATA[";

    private static final String DOCTYPE_OPENER = "<!DOCTYPE";

    private static final String XMLNS = "xmlns";

    private static final short WHITESPACE = 32;

    private static final short XML_CHARACTER = 8192;

    /**
     * @param outputSequence the sink of the events; may be set later.
     * @param inputStream the document; its encoding is detected when parse() starts. May be null
     *     when a stream is set later.
     * @param parserContext the context; a DefaultParserContext when null.
     */
    public XMLParser(OutputSequence outputSequence, InputStream inputStream, ParserContext parserContext) {
	super(parserContext);

	m_outputSequence = outputSequence;
	m_pendingStream = inputStream;
	m_prefixMapping = m_parserContext.getPrefixMapping();
    }

    /**
     * @param outputSequence the sink of the events; may be set later.
     * @param reader the document as characters; may be null when a stream is set later.
     * @param parserContext the context; a DefaultParserContext when null.
     */
    public XMLParser(OutputSequence outputSequence, Reader reader, ParserContext parserContext) {
	super(parserContext);

	m_outputSequence = outputSequence;
	m_prefixMapping = m_parserContext.getPrefixMapping();
	if (reader != null)
	    setStream(CharXMLReaderFactory.getInstance().newInstance(reader, 4096));
    }

    /**
     * @param outputSequence the sink of the events of later parses.
     */
    public void setOutputSequence(OutputSequence outputSequence) {
	m_outputSequence = outputSequence;
    }

    /**
     * @return the prefix mapping of the parser context.
     */
    public PrefixMapping getPrefixMapping() {
	return m_prefixMapping;
    }

    /**
     * @see com.drabenix.xml.parser.AbstractXMLParser#setParserContext(ParserContext)
     */
    @Override
    public void setParserContext(ParserContext parserContext) {
	super.setParserContext(parserContext);
	m_prefixMapping = m_parserContext.getPrefixMapping();
    }

    /**
     * Replaces a stream given to the constructor.
     *
     * @see com.drabenix.xml.parser.AbstractXMLParser#setStream(InputStream)
     */
    @Override
    public void setStream(InputStream inputStream) throws IOException, TLException {
	m_pendingStream = null;
	super.setStream(inputStream);
    }

    /**
     * Parses the document. A stream given to the constructor is opened first.
     *
     * @throws IOException if there is no input or it cannot be read.
     * @throws TLException on a well-formedness error the context refuses.
     */
    @Override
    public void parse() throws IOException, TLException {
	if (m_pendingStream != null)
	    setStream(m_pendingStream);

	if (m_xmlReader == null)
	    throw new IOException("XMLParser::parse(): there is no input.");

	super.parse();
    }

    /**
     * Resets the state of the document and stores the document node.
     */
    @Override
    protected void startDocument() throws TLException {
	assert m_outputSequence != null : "XMLParser::startDocument(): m_outputSequence is null.";

	m_counter = 0;
	m_depth = 0;
	m_comment.clear();
	m_piId = 0;
	m_textId = 0;
	m_textValidator.end();
	m_elements.clear();
	m_entityLevels.clear();
	m_attributes.clear();
	m_hasNodeBeenSeen = false;
	m_hasDocTypeBeenSeen = false;
	m_rootName = null;
	m_docTypeName = null;
	m_prefixMapping = m_parserContext.getPrefixMapping();

	CharArrayReference option = m_parserContext.getOption(ParserOptions.XMLSPACE);
	m_stripWhiteSpace = option != null && option.equals(ParserOptions.XMLSPACE_STRIP.toString());
	option = m_parserContext.getOption(ParserOptions.XML_ALLOW_MULTIPLE_ROOTS);
	m_allowMultipleRoots = option != null && option.equals("true");

	m_declaredEntities = null;
	m_xmlReader.initialize(m_parserContext, getEntityProvider());
	m_outputSequence.storeDocument(getDocumentURI(), getPropertyAccessor());
    }

    /**
     * Pairs with the storeDocument of startDocument.
     */
    @Override
    protected void endDocument() throws TLException {
	// The sink completes only after the parse, when m_parseWasSuccessful is set again.
	if (m_parseWasSuccessful)
	    m_outputSequence.setComplete();
	m_outputSequence.endDocument();
    }

    /**
     * Pops every escaped entity, ends the reader and drops the open elements, the attributes and
     * the bindings this parser made.
     */
    @Override
    protected void cleanup() {
	while (m_xmlReader != null && m_xmlReader.getReader() != m_xmlReader)
	    unescape();

	super.cleanup();

	m_elements.clear();
	m_entityLevels.clear();
	m_attributes.clear();
	if (m_prefixMapping != null)
	    m_prefixMapping.unwind(this, 0);
    }

    /**
     * Reads the document: the XML declaration, the prolog, the root element and the epilog.
     */
    @Override
    protected void doParse() throws IOException, TLException {
	matchXMLDeclaration(true);

	boolean more = true;
	while (more) {
	    if (m_elements.isEmpty())
		more = matchMisc();
	    else
		matchContent();
	}
    }

    // HOOKS OF AbstractXMLParser

    /**
     * The entities declared by the DOCTYPE come first.
     *
     * @see com.drabenix.xml.parser.AbstractXMLParser#getEntityProvider()
     */
    @Override
    protected EntityProvider getEntityProvider() {
	return m_declaredEntities != null ? m_declaredEntities : super.getEntityProvider();
    }

    @Override
    protected void xmlDeclaration(CharArrayReference version, CharArrayReference encoding, CharArrayReference standalone,
	CharArrayReference data) throws TLException {
	m_hasNodeBeenSeen = true;
	m_outputSequence.storeXMLDeclaration(++m_counter, version, encoding, standalone, data);
    }

    @Override
    protected void processingInstruction(CharArrayReference target, CharArrayReference instruction,
	CharArrayReference separator, boolean finalSegment) throws TLException {
	m_hasNodeBeenSeen = true;
	if (m_piId == 0)
	    m_piId = ++m_counter;
	m_outputSequence.storePI(m_piId, target, instruction, m_depth, separator, finalSegment);
	if (finalSegment)
	    m_piId = 0;
    }

    /**
     * The segments of a comment are joined and stored as one node: a sink cannot tell a segment
     * that ends in '-' from the end of the comment.
     */
    @Override
    protected void comment(CharArrayReference data, boolean finalSegment) throws TLException {
	m_hasNodeBeenSeen = true;
	if (!finalSegment) {
	    m_comment.append(data);
	    return;
	}

	if (m_comment.length() > 0) {
	    m_comment.append(data);
	    data = m_comment;
	}
	m_outputSequence.storeComment(++m_counter, data, m_depth, true);
	m_comment.clear();
    }

    @Override
    protected boolean hasNodeBeenSeen() {
	return m_hasNodeBeenSeen;
    }

    // PROLOG AND EPILOG

    /**
     * Reads one item outside the root element.
     *
     * @return false at the end of the input.
     */
    private boolean matchMisc() throws IOException, TLException {
	m_depth = 0;

	int c = m_xmlReader.peek(0);
	if (c < 0 && m_xmlReader.getReader() != m_xmlReader) {
	    // An entity closed the root element: read on after its reference.
	    m_entityLevels.remove(m_entityLevels.size() - 1);
	    unescape();
	    return true;
	}
	if (c < 0) {
	    if (m_rootName == null) {
		locate();
		error(WellFormedException.expectingRootElement());
	    }
	    return false;
	}

	if (CharacterClasses.isWhitespace((char) c)) {
	    CharArrayReference whiteSpace = m_xmlReader.match(WHITESPACE);
	    m_outputSequence.storeWhiteSpace(++m_counter, whiteSpace, 0, true);
	} else if (c == '<') {
	    int c1 = m_xmlReader.peek(1);
	    if (c1 == '?')
		matchProcessingInstruction();
	    else if (m_xmlReader.matchNoConsume(COMMENT_OPENER)) {
		// Drops the segments of a malformed comment that never ended.
		m_comment.clear();
		matchComment();
	    } else if (m_xmlReader.matchNoConsume(DOCTYPE_OPENER)) {
		if (m_rootName != null) {
		    skipIllegalNode();
		} else if (m_hasDocTypeBeenSeen) {
		    locate();
		    error(WellFormedException.docTypeAlreadyDeclared());
		    skipMarkup();
		} else
		    matchDocTypeDeclaration();
	    } else if (c1 >= 0 && CharacterClasses.isLegalNameStart((char) c1))
		matchElement();
	    else if (c1 == '!') {
		skipIllegalNode();
	    } else {
		m_xmlReader.skip(1);
		illegalCharacter(m_xmlReader.peek(0));
		m_xmlReader.matchUpTo('<');
	    }
	} else {
	    locate();
	    if (m_rootName == null)
		error(WellFormedException.illegalCharacterInProlog((char) c));
	    else
		error(WellFormedException.illegalNode());
	    m_xmlReader.matchUpTo('<');
	}

	return true;
    }

    /**
     * Reports markup that may not stand here and skips it through its '>'.
     */
    private void skipIllegalNode() throws IOException, TLException {
	locate();
	error(WellFormedException.illegalNode());
	skipMarkup();
    }

    /**
     * Skips an unexpected markup declaration through its '>'.
     */
    private void skipMarkup() throws IOException, TLException {
	m_xmlReader.skip(1);
	m_xmlReader.skipTo('>');
    }

    /**
     * doctypedecl ::= '&lt;!DOCTYPE' S Name (S ExternalID)? S? ('[' intSubset ']' S?)? '&gt;'
     */
    private void matchDocTypeDeclaration() throws IOException, TLException {
	m_hasDocTypeBeenSeen = true;
	m_hasNodeBeenSeen = true;
	m_xmlReader.skip(DOCTYPE_OPENER.length());

	CharArrayReference beforeName = matchWhiteSpace();
	if (beforeName.length() == 0)
	    illegalCharacter(m_xmlReader.peek(0));

	QNameMatch match = m_xmlReader.matchQName(m_qNameMatch);
	if (match == null) {
	    locate();
	    error(WellFormedException.illegalName(String.valueOf((char) m_xmlReader.peek(0))));
	    skipMarkup();
	    return;
	}
	CharArrayReference name = match.getQName().copy(true);
	m_docTypeName = name;

	CharArrayReference beforeExternalId = matchWhiteSpace();
	CharArrayReference externalId = null;
	CharArrayReference systemLiteral = null;
	CharArrayReference beforeSubset = CharArrayReference.NULL_REFERENCE;
	boolean isSystem = m_xmlReader.matchNoConsume(SYSTEM);
	if (isSystem || m_xmlReader.matchNoConsume(PUBLIC)) {
	    UnsyncStringBuffer id = new UnsyncStringBuffer();
	    m_xmlReader.skip(SYSTEM.length());
	    id.append(isSystem ? SYSTEM : PUBLIC);
	    if (!isSystem) {
		appendWhiteSpace(id);
		int quote = m_xmlReader.peek(0);
		CharArrayReference publicId = matchPublicId();
		if (publicId != null)
		    id.append((char) quote).append(publicId).append((char) quote);
	    }
	    appendWhiteSpace(id);
	    int quote = m_xmlReader.peek(0);
	    CharArrayReference systemId = matchSystemLiteral();
	    systemLiteral = systemId != null ? systemId.copy(true) : null;
	    if (systemId != null)
		id.append((char) quote).append(systemId).append((char) quote);
	    externalId = id;
	    beforeSubset = matchWhiteSpace();
	}

	CharArrayReference internalSubset = null;
	if (m_xmlReader.peek(0) == '[') {
	    m_xmlReader.skip(1);
	    internalSubset = matchInternalSubset();
	}

	CharArrayReference beforeClose = matchWhiteSpace();
	int c = m_xmlReader.next();
	if (c != '>') {
	    illegalCharacter(c);
	    if (c >= 0)
		m_xmlReader.skipTo('>');
	}

	// The entities of both subsets expand in the document.
	m_declaredEntities = DTDParser.readEntities(this, internalSubset, systemLiteral);
	m_xmlReader.initialize(m_parserContext, getEntityProvider());

	m_outputSequence.storeDocTypeDeclaration(++m_counter, name, externalId, internalSubset,
	    new DocTypeMarkup(beforeName, beforeExternalId, beforeSubset, beforeClose), true);
    }

    /**
     * Appends the whitespace that must follow a keyword or literal of an external id.
     */
    private void appendWhiteSpace(UnsyncStringBuffer id) throws IOException, TLException {
	CharArrayReference whiteSpace = m_xmlReader.match(WHITESPACE);
	if (whiteSpace.length() == 0)
	    illegalCharacter(m_xmlReader.peek(0));
	id.append(whiteSpace);
    }

    /**
     * Copies the internal subset up to its closing ']', which is consumed. Brackets inside
     * literals, comments and processing instructions do not end it.
     */
    private CharArrayReference matchInternalSubset() throws IOException, TLException {
	UnsyncStringBuffer subset = new UnsyncStringBuffer();
	int quote = 0;
	boolean isInComment = false;
	boolean isInPI = false;

	for (;;) {
	    int c = m_xmlReader.next();
	    if (c < 0) {
		endOfFile();
		break;
	    }
	    if (c == '\r') {
		if (m_xmlReader.peek(0) == '\n')
		    continue;
		c = '\n';
	    }

	    int length = subset.length();
	    if (isInComment) {
		if (c == '>' && length >= 2 && subset.charAt(length - 1) == '-' && subset.charAt(length - 2) == '-')
		    isInComment = false;
	    } else if (isInPI) {
		if (c == '>' && length >= 1 && subset.charAt(length - 1) == '?')
		    isInPI = false;
	    } else if (quote != 0) {
		if (c == quote)
		    quote = 0;
	    } else if (c == ']')
		break;
	    else if (c == '"' || c == '\'')
		quote = c;
	    else if (c == '-' && length >= 3 && subset.charAt(length - 1) == '-' && subset.charAt(length - 2) == '!' &&
		subset.charAt(length - 3) == '<')
		isInComment = true;
	    else if (c == '?' && length >= 1 && subset.charAt(length - 1) == '<')
		isInPI = true;

	    subset.append((char) c);
	}

	return subset;
    }

    // ELEMENTS

    /**
     * Reads a start tag at the '&lt;', stores the element with its namespace declarations and
     * attributes, and opens it unless it is empty.
     */
    private void matchElement() throws IOException, TLException {
	int depth = m_elements.size();

	m_xmlReader.skip(1);
	locate();
	QNameMatch match = m_xmlReader.matchQName(m_qNameMatch);
	CharArrayReference prefix = match.getPrefix() != null ? match.getPrefix().copy(true) : null;
	CharArrayReference localName = match.getLocalName().copy(true);
	CharArrayReference rawName = match.getQName().copy(true);
	if (localName.length() == 0 || (prefix != null && prefix.length() == 0))
	    error(WellFormedException.illegalName(rawName.toString()));

	boolean isEmpty = false;
	for (;;) {
	    CharArrayReference beforeName = matchWhiteSpace();
	    int c = m_xmlReader.peek(0);
	    if (c == '>') {
		m_xmlReader.skip(1);
		break;
	    } else if (c == '/' && m_xmlReader.peek(1) == '>') {
		m_xmlReader.skip(2);
		isEmpty = true;
		break;
	    } else if (c < 0) {
		endOfFile();
		return;
	    } else if (beforeName.length() == 0 || !CharacterClasses.isLegalNameStart((char) c)) {
		m_xmlReader.skip(1);
		illegalCharacter(c);
	    } else
		matchAttribute(beforeName, depth);
	}

	// Namespace declarations first: the names of the element and its attributes may use them.
	int count = m_attributes.getLength();
	for (int i = 0; i < count; ++i) {
	    if (!m_attributes.isNamespace(i))
		continue;
	    CharArrayReference declared = m_attributes.getLocalName(i);
	    for (int j = 0; j < i; ++j) {
		if (m_attributes.isNamespace(j) && equals(declared, m_attributes.getLocalName(j))) {
		    locate();
		    error(WellFormedException.uniqueAttribute(declared == null ? XMLNS : XMLNS + ':' + declared));
		}
	    }
	    m_prefixMapping.put(this, declared, m_attributes.getValue(i), depth);
	}

	QName qName = m_qNameTable.get(resolve(prefix, true), localName);
	for (int i = 0; i < count; ++i) {
	    if (m_attributes.isNamespace(i))
		continue;
	    CharArrayReference attributePrefix = m_attributes.getPrefix(i);
	    CharArrayReference attributeLocalName = m_attributes.getLocalName(i);
	    QName attributeName = m_qNameTable.get(resolve(attributePrefix, false), attributeLocalName);
	    if (!m_attributes.setQName(i, attributeName)) {
		locate();
		error(WellFormedException.uniqueAttribute(
		    attributePrefix == null ? attributeLocalName.toString() : attributePrefix + ":" + attributeLocalName));
	    }
	}

	if (depth == 0) {
	    if (m_rootName == null) {
		m_rootName = rawName;
		if (m_docTypeName != null && !m_docTypeName.equals(rawName)) {
		    locate();
		    warning(WellFormedException.illegalRootElement());
		}
	    } else if (!m_allowMultipleRoots) {
		locate();
		error(WellFormedException.singleRootNode(m_rootName.toString(), rawName.toString()));
	    }
	}

	m_hasNodeBeenSeen = true;
	m_outputSequence.storeElement(++m_counter, prefix, qName, depth, null, isEmpty);
	for (int i = 0; i < count; ++i) {
	    if (m_attributes.isNamespace(i))
		m_outputSequence.storeNamespace(++m_counter, m_attributes.getLocalName(i), m_attributes.getValue(i),
		    depth + 1, m_attributes.getAttributeMarkup(i), true);
	}
	for (int i = 0; i < count; ++i) {
	    if (!m_attributes.isNamespace(i) && m_attributes.getQName(i) != null)
		m_outputSequence.storeAttribute(++m_counter, m_attributes.getPrefix(i), m_attributes.getQName(i),
		    m_attributes.getValue(i), depth + 1, null, m_attributes.getAttributeMarkup(i), true);
	}
	m_attributes.clear();

	if (isEmpty)
	    m_prefixMapping.unwind(this, depth);
	else
	    m_elements.add(rawName);
    }

    /**
     * Reads one attribute or namespace declaration into m_attributes.
     */
    private void matchAttribute(CharArrayReference beforeName, int depth) throws IOException, TLException {
	QNameMatch match = m_xmlReader.matchQName(m_qNameMatch);
	CharArrayReference prefix = match.getPrefix() != null ? match.getPrefix().copy(true) : null;
	CharArrayReference localName = match.getLocalName().copy(true);
	String rawName = match.getQName().toString();
	if (localName.length() == 0 || (prefix != null && prefix.length() == 0)) {
	    locate();
	    error(WellFormedException.illegalName(rawName));
	}

	CharArrayReference beforeEquals = matchWhiteSpace();
	int c = m_xmlReader.next();
	if (c != '=') {
	    illegalCharacter(c);
	    if (c >= 0)
		m_xmlReader.backup();
	    return;
	}
	CharArrayReference afterEquals = matchWhiteSpace();

	int quote = m_xmlReader.next();
	if (quote != '"' && quote != '\'') {
	    illegalCharacter(quote);
	    if (quote >= 0)
		m_xmlReader.backup();
	    return;
	}

	m_attributeValidator.m_name = rawName;
	CharArrayReference value = m_xmlReader.matchAttributeValue(this, quote, m_attributeValidator, false).copy(true);
	c = m_xmlReader.next();
	if (c != quote) {
	    if (c < 0) {
		endOfFile();
		return;
	    }
	    locate();
	    error(WellFormedException.attributeTooLarge(rawName, m_maximumChunkSize));
	    m_xmlReader.skipTo((char) quote);
	}

	if (prefix == null && localName.equals(XMLNS))
	    m_attributes.addNamespace(null, value, depth + 1, (char) quote, beforeName, beforeEquals, afterEquals);
	else if (prefix != null && prefix.equals(XMLNS))
	    m_attributes.addNamespace(localName, value, depth + 1, (char) quote, beforeName, beforeEquals, afterEquals);
	else
	    m_attributes.add(prefix, localName, value, depth + 1, (char) quote, beforeName, beforeEquals, afterEquals);
    }

    /**
     * @param prefix a prefix, or null.
     * @param isElement false for an attribute, which has no namespace without a prefix.
     * @return the namespace bound to the prefix, or null.
     */
    private CharArrayReference resolve(CharArrayReference prefix, boolean isElement) throws TLException {
	if (prefix == null)
	    return isElement ? m_prefixMapping.get(this, null, Integer.MAX_VALUE) : null;

	CharArrayReference namespaceURI = m_prefixMapping.get(this, prefix, Integer.MAX_VALUE);
	if (namespaceURI == null) {
	    locate();
	    error(WellFormedException.illegalNamespacePrefix(prefix.toString()));
	}
	return namespaceURI;
    }

    /**
     * Reads the end tag at the "&lt;/" and closes the innermost element.
     */
    private void matchEndTag() throws IOException, TLException {
	m_xmlReader.skip(2);
	locate();
	QNameMatch match = m_xmlReader.matchQName(m_qNameMatch);
	String endName = match != null ? match.getQName().toString() : "";
	CharArrayReference startName = m_elements.get(m_elements.size() - 1);
	if (match == null)
	    error(WellFormedException.illegalName(String.valueOf((char) m_xmlReader.peek(0))));
	else if (!startName.equals(match.getQName()))
	    error(WellFormedException.mismatchedElement(endName, startName.toString()));

	m_xmlReader.match(WHITESPACE);
	int c = m_xmlReader.next();
	if (c != '>') {
	    illegalCharacter(c);
	    if (c < 0)
		return;
	    m_xmlReader.skipTo('>');
	}

	m_elements.remove(m_elements.size() - 1);
	m_prefixMapping.unwind(this, m_elements.size());
    }

    // CONTENT

    /**
     * Reads one item of element content.
     */
    private void matchContent() throws IOException, TLException {
	m_depth = m_elements.size();

	XMLReader reader = m_xmlReader;
	CharArrayReference text = reader.matchText(this, this, '<', m_textValidator);
	if (text.length() > 0) {
	    // Only a full match buffer leaves the run incomplete; its next chunk keeps the id.
	    boolean isComplete = reader != m_xmlReader || reader.peek(0) == '<' || reader.peek(0) < 0;
	    if (m_textId != 0 || !m_stripWhiteSpace || !isWhiteSpace(text)) {
		if (m_textId == 0)
		    m_textId = ++m_counter;
		m_outputSequence.storeText(m_textId, text, m_depth, isComplete);
	    }
	    if (isComplete)
		m_textId = 0;
	}

	if (reader != m_xmlReader) {
	    // A reference to an entity whose text is markup: read on in its EntityReader, which
	    // then expands the references in that text too.
	    locate();
	    ((EntityReader) m_xmlReader).adopt(this);
	    m_entityLevels.add(m_elements.size());
	    return;
	}

	int c = m_xmlReader.peek(0);
	if (c < 0) {
	    if (m_xmlReader.getReader() != m_xmlReader) {
		int level = m_entityLevels.remove(m_entityLevels.size() - 1);
		unescape();
		if (m_elements.size() > level) {
		    locate();
		    error(WellFormedException.unmatchedElement(m_elements.get(m_elements.size() - 1).toString()));
		}
	    } else {
		locate();
		fatal(WellFormedException.unmatchedElement(m_elements.get(m_elements.size() - 1).toString()));
		abort();
	    }
	} else if (c == '<') {
	    m_textValidator.end();
	    int c1 = m_xmlReader.peek(1);
	    if (c1 == '/')
		matchEndTag();
	    else if (c1 == '?')
		matchProcessingInstruction();
	    else if (m_xmlReader.matchNoConsume(COMMENT_OPENER)) {
		// Drops the segments of a malformed comment that never ended.
		m_comment.clear();
		matchComment();
	    } else if (m_xmlReader.matchNoConsume(CDATA_OPENER))
		matchCDATASection();
	    else if (c1 >= 0 && CharacterClasses.isLegalNameStart((char) c1))
		matchElement();
	    else if (c1 == '!') {
		skipIllegalNode();
	    } else {
		m_xmlReader.skip(1);
		illegalCharacter(c1);
	    }
	}
    }

    /**
     * Reads a CDATA section at its opener. A ']' that does not start "]]&gt;" is stored as a chunk of
     * its own.
     */
    private void matchCDATASection() throws IOException, TLException {
	m_xmlReader.skip(CDATA_OPENER.length());
	m_hasNodeBeenSeen = true;
	int id = ++m_counter;

	for (;;) {
	    CharArrayReference chunk = m_xmlReader.matchUpTo(']');
	    validateAs(chunk, XML_CHARACTER);
	    int c = m_xmlReader.peek(0);
	    if (c < 0) {
		locate();
		error(WellFormedException.unterminatedCDATASection());
		m_outputSequence.storeCData(id, chunk, m_depth, true);
		return;
	    }
	    if (c != ']') {
		m_outputSequence.storeCData(id, chunk, m_depth, false);
	    } else if (m_xmlReader.peek(1) == ']' && m_xmlReader.peek(2) == '>') {
		m_xmlReader.skip(3);
		m_outputSequence.storeCData(id, chunk, m_depth, true);
		return;
	    } else {
		m_outputSequence.storeCData(id, chunk, m_depth, false);
		CharArrayReference bracket = m_xmlReader.matchUpTo(']', true);
		m_outputSequence.storeCData(id, bracket, m_depth, false);
	    }
	}
    }

    // HELPERS

    /**
     * @return a copy of the whitespace at the read position, or the empty reference.
     */
    private CharArrayReference matchWhiteSpace() throws IOException, TLException {
	CharArrayReference whiteSpace = m_xmlReader.match(WHITESPACE);
	return whiteSpace.length() > 0 ? whiteSpace.copy(true) : CharArrayReference.NULL_REFERENCE;
    }

    private static boolean isWhiteSpace(CharArrayReference text) {
	int length = text.length();
	for (int i = 0; i < length; ++i)
	    if (!CharacterClasses.isWhitespace(text.charAt(i)))
		return false;
	return true;
    }

    private static boolean equals(CharArrayReference a, CharArrayReference b) {
	return a == null ? b == null : b != null && a.equals(b);
    }

    /**
     * Sets the position of the next diagnostic to the read position.
     */
    private void locate() {
	m_line = m_xmlReader.getLineNumber();
	m_offset = m_xmlReader.getLineOffset();
    }

    /**
     * Reports the unexpected end of the input and stops the parse.
     */
    private void endOfFile() throws TLException {
	locate();
	fatal(WellFormedException.unexpectedEndOfFile());
	abort();
    }

    /**
     * Checks the characters of character data: only XML characters, and no "]]&gt;" unless a
     * reference gave it.
     */
    private final class TextValidator implements CharacterValidator {

	/** The number of ']' just read. */
	private int m_closingBrackets;

	public void validate(char c, boolean replaced, boolean isFinal) throws TLException {
	    if (replaced) {
		m_closingBrackets = 0;
		return;
	    }

	    if (c == ']')
		++m_closingBrackets;
	    else {
		if (c == '>' && m_closingBrackets >= 2) {
		    locate();
		    error(WellFormedException.invalidTextContent());
		}
		m_closingBrackets = 0;
	    }

	    if (!CharacterClasses.isSimpleStringCharacter(c) && !Character.isSurrogate(c))
		illegalCharacter(c);
	}

	public void end() {
	    m_closingBrackets = 0;
	}
    }

    /**
     * Checks the characters of an attribute value: no '&lt;' unless a character reference or a
     * built-in entity gave it, and only XML characters.
     */
    private final class AttributeValidator implements CharacterValidator {

	/** The raw name of the attribute being read. */
	private String m_name;

	public void validate(char c, boolean replaced, boolean isFinal) throws TLException {
	    if (c == '<' && !(replaced && isFinal)) {
		locate();
		error(WellFormedException.noLAngleInAttributeValue(m_name));
	    } else if (!CharacterClasses.isSimpleStringCharacter(c) && !Character.isSurrogate(c))
		illegalCharacter(c);
	}

	public boolean includeInLiteral(Entity entity) {
	    return entity.isFinal();
	}
    }
}
