package com.drabenix.xml.parser.dtd;

import com.drabenix.error.TLException;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.validation.exception.DTDConstraint;
import com.drabenix.validation.model.particle.AtomicParticle;
import com.drabenix.validation.model.particle.ChoiceParticle;
import com.drabenix.validation.model.particle.ContainerParticle;
import com.drabenix.validation.model.particle.Particle;
import com.drabenix.validation.model.particle.SequenceParticle;
import com.drabenix.xml.io.EntityListener;
import com.drabenix.xml.io.NotationListener;
import com.drabenix.xml.parser.AbstractXMLParser;
import com.drabenix.xml.parser.Entity;
import com.drabenix.xml.parser.ErrorListener;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.entity.EntityProvider;
import com.drabenix.xml.parser.entity.ExternalEntity;
import com.drabenix.xml.parser.entity.ExternalParameterEntity;
import com.drabenix.xml.parser.entity.GeneralEntity;
import com.drabenix.xml.parser.entity.ParameterEntity;
import com.drabenix.xml.parser.io.CharXMLReaderFactory;
import com.drabenix.xml.parser.io.CharacterIterator;
import com.drabenix.xml.parser.io.CharacterValidator;
import com.drabenix.xml.parser.io.XMLReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses a DTD: the internal subset of a document (given as a <code>Reader</code>) or an
 * external subset or DTD file (given as an <code>InputStream</code>). It checks the DTD's
 * well-formedness and validity constraints, keeps the entities it declares, and reports the
 * declarations through {@link #elementDeclaration}, {@link #attributeList} and the entity and
 * notation listeners.
 * <p>
 * The declarations of all parses of one instance are kept: the first declaration of an entity,
 * element or notation stays binding, so an internal subset parsed before the external subset
 * wins.
 */
public class DTDParser extends AbstractXMLParser {

	/**
	 * True while the declarations being read come from the internal subset.
	 */
	protected boolean m_isInternal;

	/**
	 * The document parser whose DOCTYPE is read, or null for a DTD on its own.
	 */
	private AbstractXMLParser m_documentParser;

	/**
	 * The base of relative system ids, or null to use the parser context's.
	 */
	private CharArrayReference m_baseURI;

	/**
	 * The receiver of entity declarations, or null.
	 */
	private EntityListener m_entityListener;

	/**
	 * The receiver of notation declarations, or null.
	 */
	private NotationListener m_notationListener;

	/**
	 * The declared general entities, by name.
	 */
	private final Map<String, Entity> m_generalEntities = new HashMap<String, Entity>();

	/**
	 * The declared parameter entities, by name.
	 */
	private final Map<String, Entity> m_parameterEntities = new HashMap<String, Entity>();

	/**
	 * The provider over the declared entities, falling back to the built-in ones.
	 */
	private final EntityProvider m_declaredEntities = new DeclaredEntities();

	/**
	 * The names of the declared elements.
	 */
	private final Set<String> m_elements = new HashSet<String>();

	/**
	 * The names of the elements declared EMPTY.
	 */
	private final Set<String> m_emptyElements = new HashSet<String>();

	/**
	 * The NOTATION attribute of each element that has one.
	 */
	private final Map<String, String> m_notationAttributes = new HashMap<String, String>();

	/**
	 * The declared notations.
	 */
	private final Set<String> m_notations = new HashSet<String>();

	/**
	 * The notations named by NOTATION attribute types and NDATA declarations.
	 */
	private final Set<String> m_referencedNotations = new LinkedHashSet<String>();

	/**
	 * Every atomic particle put into a content specification.
	 */
	private final List<AtomicParticle> m_atomicParticles = new ArrayList<AtomicParticle>();

	/**
	 * The readers suspended while the text of a parameter entity is read.
	 */
	private final Deque<Inclusion> m_inclusions = new ArrayDeque<Inclusion>();

	/**
	 * The name of the parameter entity whose text ended last.
	 */
	private String m_lastInclusion;

	/**
	 * Checks the characters of attribute default values.
	 */
	private final AttributeValueValidator m_attributeValueValidator = new AttributeValueValidator();

	/**
	 * The keyword opening an element declaration.
	 */
	private static final String ELEMENT = "<!ELEMENT";

	/**
	 * The keyword opening an attribute-list declaration.
	 */
	private static final String ATTLIST = "<!ATTLIST";

	/**
	 * The keyword opening an entity declaration.
	 */
	private static final String ENTITY = "<!ENTITY";

	/**
	 * The keyword opening a notation declaration.
	 */
	private static final String NOTATION = "<!NOTATION";

	/**
	 * The opener of a conditional section.
	 */
	private static final String CONDITIONAL_OPENER = "<![";

	/**
	 * The closer of a conditional section.
	 */
	private static final String CONDITIONAL_CLOSER = "]]>";

	/**
	 * Whitespace class of CharacterClasses.
	 */
	private static final short WHITESPACE = 32;

	/**
	 * Creates a parser for an external subset or DTD file.
	 *
	 * @param input the DTD, or null to set the stream later.
	 * @param context the parser context.
	 * @throws IOException if the encoding cannot be detected.
	 * @throws TLException if the encoding is not supported.
	 */
	public DTDParser(InputStream input, ParserContext context) throws IOException, TLException {

		super(context);

		if (input != null) {
			setStream(input);
		}
	}

	/**
	 * Creates a parser for an internal subset.
	 *
	 * @param input the text of the internal subset.
	 * @param context the parser context.
	 */
	public DTDParser(Reader input, ParserContext context) {

		super(context);

		if (input != null) {
			setStream(CharXMLReaderFactory.getInstance().newInstance(input, 4096));
			m_isInternal = true;
		}
	}

	/**
	 * Reads the entity declarations of a document's DOCTYPE: its internal subset, then the
	 * external subset it names. Errors go to the document parser.
	 *
	 * @param parser the document parser, which receives the errors.
	 * @param internalSubset the text of the internal subset, or null.
	 * @param systemId the system id of the external subset, or null.
	 * @return a provider over the declared entities and the built-in ones.
	 * @throws IOException if a subset cannot be read.
	 * @throws TLException on an error the parser context refuses.
	 */
	public static EntityProvider readEntities(AbstractXMLParser parser, CharArrayReference internalSubset, CharArrayReference systemId)
		throws IOException, TLException {

		assert parser != null : "DTDParser::readEntities(): parser is null.";

		final DTDParser dtd = new DTDParser((Reader) null, parser.getParserContext());
		dtd.setErrorListener(parser);
		dtd.m_documentParser = parser;

		if (internalSubset != null) {
			dtd.setStream(new StringReader(internalSubset.toString()));
			dtd.parse();
		}

		if (systemId != null) {
			// A relative system id is read against the document's folder when the parser has a
			// document URI, else against the context's base URI.
			if (parser.getDocumentURI() != null) {
				dtd.m_baseURI = folderOf(parser.getDocumentURI());
			}
			CharArrayReference location = dtd.resolve(systemId);
			if (location.indexOf(':') == -1) {
				location = new CharString(new File(location.toString()).getAbsoluteFile().toURI().toString());
			}

			dtd.m_baseURI = folderOf(location);

			InputStream input = null;
			try {
				input = dtd.m_parserContext.read(location);
			} catch (IOException e) {
				parser.warning(WellFormedException.unrecognizedResource(location.toString()));
			}

			if (input != null) {
				try {
					dtd.setStream(input);
					dtd.parse();
				} finally {
					input.close();
				}
			}
		}

		return dtd.getEntityProvider();
	}

	/**
	 * Sets the text of an external subset or DTD file.
	 *
	 * @see com.drabenix.xml.parser.AbstractXMLParser#setStream(java.io.InputStream)
	 */
	@Override
	public void setStream(InputStream inputStream) throws IOException, TLException {

		m_isInternal = false;
		super.setStream(inputStream);
	}

	/**
	 * Sets the text of an internal subset.
	 *
	 * @see com.drabenix.xml.parser.AbstractXMLParser#setStream(java.io.Reader)
	 */
	@Override
	public void setStream(Reader reader) throws IOException, TLException {

		m_isInternal = true;
		super.setStream(reader);
	}

	/**
	 * Sets the receiver of entity declarations.
	 *
	 * @param listener the listener, or null.
	 */
	public final void setEntityListener(EntityListener listener) {

		m_entityListener = listener;
	}

	/**
	 * Sets the receiver of notation declarations.
	 *
	 * @param listener the listener, or null.
	 */
	public final void setNotationListener(NotationListener listener) {

		m_notationListener = listener;
	}

	/**
	 * Called once for each ATTLIST declaration, in document order. The default does nothing.
	 *
	 * @param elementName the element name as written.
	 * @param attrSpec the attribute definitions.
	 * @throws TLException if the receiver rejects the declaration.
	 */
	protected void attributeList(CharArrayReference elementName, AttributeSpec attrSpec) throws TLException {
	}

	/**
	 * Called for the first declaration of each element. The default does nothing.
	 *
	 * @param name the element name as written.
	 * @param contentSpec the content specification.
	 * @throws TLException if the receiver rejects the declaration.
	 */
	protected void elementDeclaration(CharArrayReference name, ContentSpec contentSpec) throws TLException {
	}

	/**
	 * Returns every atomic particle put into a content specification since construction.
	 *
	 * @return the particles.
	 */
	protected List<AtomicParticle> getAtomicParticlesCreated() {

		return m_atomicParticles;
	}

	/**
	 * Returns a provider over the entities declared so far, falling back to the built-in ones.
	 *
	 * @see com.drabenix.xml.parser.AbstractXMLParser#getEntityProvider()
	 */
	@Override
	protected EntityProvider getEntityProvider() {

		return m_declaredEntities;
	}

	/**
	 * Parses the declarations up to the end of the input.
	 *
	 * @see com.drabenix.xml.parser.AbstractXMLParser#doParse()
	 */
	@Override
	protected void doParse() throws IOException, TLException {

		m_xmlReader.initialize(m_parserContext, getEntityProvider());

		if (!m_isInternal) {
			matchXMLDeclaration(false);
		}

		parseDeclarations(false);
	}

	/**
	 * Checks that every notation named so far is declared. The check is left out after an internal
	 * subset, whose notations may be declared in the external subset parsed next.
	 *
	 * @see com.drabenix.xml.parser.AbstractXMLParser#endDocument()
	 */
	@Override
	protected void endDocument() throws TLException {

		if (!m_isInternal && m_parseWasSuccessful) {
			for (String notation : m_referencedNotations) {
				if (!m_notations.contains(notation)) {
					error(WellFormedException.notationDoesNotExist(notation));
				}
			}
		}
	}

	/**
	 * Closes the readers of parameter entities left open.
	 *
	 * @see com.drabenix.xml.parser.AbstractXMLParser#cleanup()
	 */
	@Override
	protected void cleanup() {

		while (!m_inclusions.isEmpty()) {
			endInclusion();
		}

		super.cleanup();
	}

	/**
	 * Parses markup declarations, conditional sections, comments, PIs, whitespace and parameter
	 * entity references until the end of input or, inside an INCLUDE section, its closing "]]>".
	 *
	 * @param isInIncludeSection whether an INCLUDE section is being read.
	 */
	private void parseDeclarations(boolean isInIncludeSection) throws IOException, TLException {

		for (;;) {
			final int c = peek();

			if (c < 0) {
				if (isInIncludeSection) {
					locate();
					fatal(WellFormedException.unexpectedEndOfFile());
				}

				return;
			}

			if (CharacterClasses.isWhitespace((char) c)) {
				m_xmlReader.skip(WHITESPACE);
			} else if (c == '%') {
				parameterEntityReference(true);
			} else if (c == '<') {
				if (m_xmlReader.matchNoConsume(COMMENT_OPENER)) {
					matchComment();
				} else if (m_xmlReader.peek(1) == '?') {
					matchProcessingInstruction();
				} else if (m_xmlReader.matchNoConsume(CONDITIONAL_OPENER)) {
					conditionalSection();
				} else if (keyword(ELEMENT)) {
					elementDeclaration();
				} else if (keyword(ATTLIST)) {
					attributeListDeclaration();
				} else if (keyword(ENTITY)) {
					entityDeclaration();
				} else if (keyword(NOTATION)) {
					notationDeclaration();
				} else {
					illegalMarkup();
				}
			} else if (isInIncludeSection && m_xmlReader.matchNoConsume(CONDITIONAL_CLOSER)) {
				m_xmlReader.skip(CONDITIONAL_CLOSER.length());
				return;
			} else {
				illegalCharacter(m_xmlReader.next());
				resynchronize();
			}
		}
	}

	/**
	 * Reports markup that starts with '&lt;' but is no declaration, and skips it.
	 */
	private void illegalMarkup() throws IOException, TLException {

		locate();
		m_xmlReader.skip(1);

		final UnsyncStringBuffer sequence = new UnsyncStringBuffer("<");
		for (int c = m_xmlReader.peek(0); c >= 0 && c != '>' && !CharacterClasses.isWhitespace((char) c); c = m_xmlReader.peek(0)) {
			sequence.append((char) m_xmlReader.next());
		}

		error(WellFormedException.illegalSequence(sequence.toString()));
		resynchronize();
	}

	/**
	 * Skips the input through the next '&gt;'.
	 */
	private void resynchronize() throws IOException, TLException {

		m_xmlReader.skipTo('>');
	}

	/**
	 * Consumes the keyword if the input starts with it.
	 */
	private boolean keyword(String keyword) throws IOException, TLException {

		if (m_xmlReader.matchNoConsume(keyword)) {
			m_xmlReader.skip(keyword.length());
			return true;
		}

		return false;
	}

	/**
	 * Returns the next character without consuming it, first leaving the parameter entities whose
	 * text has ended.
	 */
	private int peek() throws IOException, TLException {

		int c = m_xmlReader.peek(0);

		while (c < 0 && !m_inclusions.isEmpty()) {
			endInclusion();
			c = m_xmlReader.peek(0);
		}

		return c;
	}

	/**
	 * Skips whitespace inside a declaration, reading the text of parameter entity references met
	 * on the way.
	 *
	 * @return the number of whitespace characters and references skipped.
	 */
	private int skipSpace() throws IOException, TLException {

		int count = 0;

		for (;;) {
			final int c = peek();

			if (c >= 0 && CharacterClasses.isWhitespace((char) c)) {
				count += m_xmlReader.skip(WHITESPACE);
			} else if (c == '%' && CharacterClasses.isLegalNameStart((char) m_xmlReader.peek(1))) {
				parameterEntityReference(false);
				++count;
			} else {
				return count;
			}
		}
	}

	/**
	 * Skips required whitespace, reporting the next character if there is none.
	 *
	 * @return false if the whitespace was missing.
	 */
	private boolean requireSpace() throws IOException, TLException {

		if (skipSpace() == 0) {
			illegalCharacter(peek());
			return false;
		}

		return true;
	}

	/**
	 * Reads a Name, reporting the next character if none starts here.
	 *
	 * @return an owned copy of the name, or null.
	 */
	private CharArrayReference readName() throws IOException, TLException {

		final int c = peek();

		if (c < 0 || !CharacterClasses.isLegalNameStart((char) c)) {
			illegalCharacter(c);
			return null;
		}

		return m_xmlReader.matchNCName().copy(true);
	}

	/**
	 * Reads an Nmtoken.
	 *
	 * @return an owned copy, or null if no name character follows.
	 */
	private CharArrayReference readNmtoken() throws IOException, TLException {

		final UnsyncStringBuffer token = new UnsyncStringBuffer();

		for (int c = m_xmlReader.peek(0); c >= 0 && CharacterClasses.isNameCharacter((char) c); c = m_xmlReader.peek(0)) {
			token.append((char) m_xmlReader.next());
		}

		if (token.length() == 0) {
			illegalCharacter(peek());
			return null;
		}

		return token;
	}

	/**
	 * Ends a declaration at '&gt;' and checks that it ended in the entity it started in.
	 *
	 * @param start the reader at the start of the declaration.
	 * @param text the start of the declaration, for messages.
	 * @return false if the '&gt;' was missing.
	 */
	private boolean endDeclaration(XMLReader start, String text) throws IOException, TLException {

		skipSpace();

		final int c = peek();
		if (c != '>') {
			illegalCharacter(c);
			resynchronize();
			return false;
		}

		if (m_xmlReader != start) {
			locate();
			error(DTDConstraint.invalidParameterEntityNesting(text, currentEntityName()));
		}

		m_xmlReader.skip(1);
		return true;
	}

	/**
	 * Returns the name of the parameter entity being read, or of the one that ended last.
	 */
	private String currentEntityName() {

		return m_inclusions.isEmpty() ? m_lastInclusion : m_inclusions.peek().m_name;
	}

	/**
	 * Takes the line and column of the reader for the next report.
	 */
	private void locate() {

		m_line = m_xmlReader.getLineNumber();
		m_offset = m_xmlReader.getLineOffset();
	}

	/**
	 * Reads a parameter entity reference and continues with the entity's text.
	 *
	 * @param isDeclarationSeparator whether the reference stands between declarations.
	 */
	private void parameterEntityReference(boolean isDeclarationSeparator) throws IOException, TLException {

		locate();
		m_xmlReader.skip(1);

		final int c = m_xmlReader.peek(0);
		final CharArrayReference name = c >= 0 && CharacterClasses.isLegalNameStart((char) c) ? m_xmlReader.matchNCName().copy(true) : null;

		if (name == null || m_xmlReader.peek(0) != ';') {
			error(WellFormedException.invalidParameterEntityName("%" + (name != null ? name.toString() : "")));
			if (isDeclarationSeparator) {
				resynchronize();
			}
			return;
		}

		m_xmlReader.skip(1);

		if (!isDeclarationSeparator && m_isInternal) {
			error(WellFormedException.parameterEntityInInternalSubset(name.toString()));
		}

		final Entity entity = m_parameterEntities.get(name.toString());
		if (entity == null) {
			if (m_isInternal && m_inclusions.isEmpty()) {
				error(WellFormedException.nonExistentEntity(name.toString()));
			} else {
				error(DTDConstraint.entityDeclared(name.toString()));
			}
			return;
		}

		for (Inclusion inclusion : m_inclusions) {
			if (inclusion.m_name.equals(name.toString())) {
				error(WellFormedException.recursiveEntity(name.toString()));
				return;
			}
		}

		beginInclusion(entity);
	}

	/**
	 * Continues with the text of a parameter entity, padded with a space at each end. The text of
	 * an external entity counts as external subset.
	 */
	private void beginInclusion(Entity entity) throws IOException, TLException {

		final CharArrayReference value = entity.getValue(this, m_parserContext, 0, Integer.MAX_VALUE, false);
		final String text = ' ' + value.toString() + ' ';
		final XMLReader reader = CharXMLReaderFactory.getInstance().newInstance(new StringReader(text), m_maximumChunkSize);

		reader.initialize(m_parserContext, getEntityProvider());
		reader.begin();

		m_inclusions.push(new Inclusion(entity.getName().toString(), m_xmlReader, m_isInternal));
		m_xmlReader = reader;
		if (entity.isExternal()) {
			m_isInternal = false;
		}
	}

	/**
	 * Returns to the reader suspended by the last inclusion.
	 */
	private void endInclusion() {

		final Inclusion inclusion = m_inclusions.pop();

		m_xmlReader.end();
		m_xmlReader = inclusion.m_reader;
		m_isInternal = inclusion.m_isInternal;
		m_lastInclusion = inclusion.m_name;
	}

	/**
	 * Parses a conditional section; its opener has not been consumed.
	 */
	private void conditionalSection() throws IOException, TLException {

		final XMLReader start = m_xmlReader;

		if (m_isInternal) {
			locate();
			error(WellFormedException.conditionInInternalSubset());
		}

		m_xmlReader.skip(CONDITIONAL_OPENER.length());
		skipSpace();

		final boolean isInclude;
		if (keyword("INCLUDE")) {
			isInclude = true;
		} else if (keyword("IGNORE")) {
			isInclude = false;
		} else {
			illegalCharacter(peek());
			resynchronize();
			return;
		}

		skipSpace();

		if (peek() != '[') {
			illegalCharacter(peek());
			resynchronize();
			return;
		}

		if (m_xmlReader != start) {
			locate();
			error(DTDConstraint.conditionalEntityNesting(isInclude ? "INCLUDE" : "IGNORE"));
		}

		m_xmlReader.skip(1);

		if (isInclude) {
			parseDeclarations(true);
		} else {
			ignoreSection();
		}

		if (m_xmlReader != start) {
			locate();
			error(DTDConstraint.conditionalEntityNesting(isInclude ? "INCLUDE" : "IGNORE"));
		}
	}

	/**
	 * Skips the content of an IGNORE section through its closing "]]>", counting nested sections.
	 */
	private void ignoreSection() throws IOException, TLException {

		int depth = 1;

		while (depth > 0) {
			final int c = m_xmlReader.next();

			if (c < 0) {
				locate();
				fatal(WellFormedException.unexpectedEndOfFile());
				return;
			}

			if (c == '<' && m_xmlReader.matchNoConsume("![")) {
				m_xmlReader.skip(2);
				++depth;
			} else if (c == ']' && m_xmlReader.matchNoConsume("]>")) {
				m_xmlReader.skip(2);
				--depth;
			}
		}
	}

	/**
	 * Reads the <code>S Name S</code> that follows a declaration keyword.
	 *
	 * @return the name, or null after an error, the parser being resynchronized.
	 */
	private CharArrayReference spacedName() throws IOException, TLException {

		final CharArrayReference name = requireSpace() ? readName() : null;
		if (name == null || !requireSpace()) {
			resynchronize();
			return null;
		}

		return name;
	}

	/**
	 * Parses <code>&lt;!ELEMENT S Name S contentspec S? &gt;</code>; the keyword is consumed.
	 */
	private void elementDeclaration() throws IOException, TLException {

		final XMLReader start = m_xmlReader;

		final CharArrayReference name = spacedName();
		if (name == null) {
			return;
		}

		final ContentSpec contentSpec;
		if (keyword("EMPTY")) {
			contentSpec = ContentSpec.EMPTY;
		} else if (keyword("ANY")) {
			contentSpec = ContentSpec.ANY;
		} else if (peek() == '(') {
			m_xmlReader.skip(1);
			skipSpace();
			if (keyword("#PCDATA")) {
				contentSpec = mixedContent();
			} else {
				final Particle root = group();
				contentSpec = root != null ? new ContentSpec(root, false) : null;
			}
		} else {
			illegalCharacter(peek());
			contentSpec = null;
		}

		if (contentSpec == null) {
			resynchronize();
			return;
		}

		if (!endDeclaration(start, ELEMENT + ' ' + name)) {
			return;
		}

		final String key = name.toString();

		if (!m_elements.add(key)) {
			locate();
			error(WellFormedException.duplicateElement(key));
			return;
		}

		if (contentSpec == ContentSpec.EMPTY) {
			m_emptyElements.add(key);
			if (m_notationAttributes.containsKey(key)) {
				locate();
				error(WellFormedException.noNotationOnEmptyElement(key));
			}
		}

		elementDeclaration(name, contentSpec);
	}

	/**
	 * Parses the rest of <code>(#PCDATA | a | b)*</code> or <code>(#PCDATA)</code>.
	 *
	 * @return the content specification, or null after an error.
	 */
	private ContentSpec mixedContent() throws IOException, TLException {

		final List<Particle> names = new ArrayList<Particle>();

		for (;;) {
			skipSpace();

			final int c = peek();
			if (c == ')') {
				m_xmlReader.skip(1);
				break;
			} else if (c == '|') {
				m_xmlReader.skip(1);
				skipSpace();

				final CharArrayReference name = readName();
				if (name == null) {
					return null;
				}

				names.add(atomicParticle(name));
			} else {
				illegalCharacter(c);
				return null;
			}
		}

		if (m_xmlReader.peek(0) == '*') {
			m_xmlReader.skip(1);
		} else if (!names.isEmpty()) {
			illegalCharacter(m_xmlReader.peek(0));
			return null;
		}

		if (names.isEmpty()) {
			return new ContentSpec(null, true);
		}

		final ChoiceParticle choice = new ChoiceParticle();
		for (Particle name : names) {
			choice.add(null, name);
		}

		choice.setMinimum(0);
		choice.setMaximum(Integer.MAX_VALUE);

		return new ContentSpec(choice, true);
	}

	/**
	 * Parses a choice or sequence whose '(' is consumed, with its occurrence suffix.
	 *
	 * @return the particle, or null after an error.
	 */
	private Particle group() throws IOException, TLException {

		final List<Particle> children = new ArrayList<Particle>();
		int separator = 0;

		for (;;) {
			skipSpace();

			final Particle child = contentParticle();
			if (child == null) {
				return null;
			}

			children.add(child);
			skipSpace();

			final int c = peek();
			if (c == ')') {
				m_xmlReader.skip(1);
				break;
			} else if (c == ',' || c == '|') {
				if (separator == 0) {
					separator = c;
				} else if (separator != c) {
					locate();
					error(WellFormedException.mixedChoiceAndSequence());
					return null;
				}

				m_xmlReader.skip(1);
			} else {
				illegalCharacter(c);
				return null;
			}
		}

		final ContainerParticle group = separator == '|' ? new ChoiceParticle() : new SequenceParticle();
		for (Particle child : children) {
			group.add(null, child);
		}

		occurrence(group);

		return group;
	}

	/**
	 * Parses <code>(Name | choice | seq) ('?' | '*' | '+')?</code>.
	 *
	 * @return the particle, or null after an error.
	 */
	private Particle contentParticle() throws IOException, TLException {

		if (peek() == '(') {
			m_xmlReader.skip(1);
			return group();
		}

		final CharArrayReference name = readName();
		if (name == null) {
			return null;
		}

		final Particle particle = atomicParticle(name);
		occurrence(particle);

		return particle;
	}

	/**
	 * Creates the particle for an element name and records it.
	 */
	private Particle atomicParticle(CharArrayReference name) {

		final AtomicParticle particle = new AtomicParticle(m_qNameTable.get(null, name));
		m_atomicParticles.add(particle);

		return particle;
	}

	/**
	 * Applies an occurrence suffix '?', '*' or '+' if one follows.
	 */
	private void occurrence(Particle particle) throws IOException, TLException {

		switch (m_xmlReader.peek(0)) {
			case '?' :
				particle.setMinimum(0);
				particle.setMaximum(1);
				break;

			case '*' :
				particle.setMinimum(0);
				particle.setMaximum(Integer.MAX_VALUE);
				break;

			case '+' :
				particle.setMinimum(1);
				particle.setMaximum(Integer.MAX_VALUE);
				break;

			default :
				return;
		}

		m_xmlReader.skip(1);
	}

	/**
	 * Parses <code>&lt;!ATTLIST S Name (S Name S AttType S DefaultDecl)* S? &gt;</code>; the
	 * keyword is consumed.
	 */
	private void attributeListDeclaration() throws IOException, TLException {

		final XMLReader start = m_xmlReader;

		if (!requireSpace()) {
			resynchronize();
			return;
		}

		final CharArrayReference elementName = readName();
		if (elementName == null) {
			resynchronize();
			return;
		}

		final String element = elementName.toString();
		final AttributeSpec attributeSpec = new AttributeSpec();

		for (;;) {
			final int space = skipSpace();
			final int c = peek();

			if (c == '>') {
				break;
			}

			if (space == 0 || c < 0 || !CharacterClasses.isLegalNameStart((char) c)) {
				illegalCharacter(c);
				resynchronize();
				return;
			}

			if (!attributeDefinition(element, attributeSpec)) {
				resynchronize();
				return;
			}
		}

		if (endDeclaration(start, ATTLIST + ' ' + element)) {
			attributeList(elementName, attributeSpec);
		}
	}

	/**
	 * Parses <code>Name S AttType S DefaultDecl</code> and adds it to the list.
	 *
	 * @return false after an error.
	 */
	private boolean attributeDefinition(String element, AttributeSpec attributeSpec) throws IOException, TLException {

		final CharArrayReference name = readName();
		if (name == null || !requireSpace()) {
			return false;
		}

		int type;
		CharArrayReference typeInformation = null;

		if (peek() == '(') {
			type = AttributeSpec.ENUMERATION;
			typeInformation = enumeration(name, false);
		} else {
			final CharArrayReference keyword = readName();
			if (keyword == null) {
				return false;
			}

			type = attributeType(keyword.toString());
			if (type == 0) {
				locate();
				error(WellFormedException.illegalType(keyword.toString()));
				return false;
			}

			if (type == AttributeSpec.NOTATION) {
				if (!requireSpace()) {
					return false;
				}

				if (peek() != '(') {
					illegalCharacter(peek());
					return false;
				}

				typeInformation = enumeration(name, true);

				if (m_notationAttributes.containsKey(element)) {
					locate();
					error(WellFormedException.multipleNotationAttributes(element));
				} else {
					m_notationAttributes.put(element, name.toString());
				}

				if (m_emptyElements.contains(element)) {
					locate();
					error(WellFormedException.noNotationOnEmptyElement(element));
				}
			}
		}

		if (typeInformation == null && (type == AttributeSpec.ENUMERATION || type == AttributeSpec.NOTATION)) {
			return false;
		}

		if (!requireSpace()) {
			return false;
		}

		int declaration;
		CharArrayReference value = null;

		if (keyword("#REQUIRED")) {
			declaration = AttributeSpec.REQUIRED;
		} else if (keyword("#IMPLIED")) {
			declaration = AttributeSpec.IMPLIED;
		} else {
			declaration = AttributeSpec.DEFAULT;
			if (keyword("#FIXED")) {
				declaration = AttributeSpec.FIXED;
				if (!requireSpace()) {
					return false;
				}
			}

			value = attributeValue(name);
			if (value == null) {
				return false;
			}
		}

		attributeSpec.add(name, type, typeInformation, declaration, value);

		return true;
	}

	/**
	 * Returns the type code of an attribute type keyword, or 0 if it is unknown.
	 */
	private static int attributeType(String keyword) {

		switch (keyword) {
			case "CDATA" :
				return AttributeSpec.CDATA;
			case "ID" :
				return AttributeSpec.ID;
			case "IDREF" :
				return AttributeSpec.IDREF;
			case "IDREFS" :
				return AttributeSpec.IDREFS;
			case "ENTITY" :
				return AttributeSpec.ENTITY;
			case "ENTITIES" :
				return AttributeSpec.ENTITIES;
			case "NMTOKEN" :
				return AttributeSpec.NMTOKEN;
			case "NMTOKENS" :
				return AttributeSpec.NMTOKENS;
			case "NOTATION" :
				return AttributeSpec.NOTATION;
			default :
				return 0;
		}
	}

	/**
	 * Parses <code>'(' S? Nmtoken (S? '|' S? Nmtoken)* S? ')'</code>, or the same with Names for
	 * a NOTATION type.
	 *
	 * @return the values separated by '|', or null after an error.
	 */
	private CharArrayReference enumeration(CharArrayReference attributeName, boolean isNotation) throws IOException, TLException {

		final UnsyncStringBuffer values = new UnsyncStringBuffer();

		m_xmlReader.skip(1);
		skipSpace();

		if (peek() == ')') {
			locate();
			m_xmlReader.skip(1);
			error(WellFormedException.noEnumeratedValues(attributeName.toString(), m_line, m_offset));
			return null;
		}

		for (;;) {
			final CharArrayReference value = isNotation ? readName() : readNmtoken();
			if (value == null) {
				return null;
			}

			if (isNotation) {
				m_referencedNotations.add(value.toString());
			}

			values.append(value);
			skipSpace();

			final int c = peek();
			if (c == ')') {
				m_xmlReader.skip(1);
				return values;
			} else if (c == '|') {
				m_xmlReader.skip(1);
				values.append('|');
				skipSpace();
			} else {
				illegalCharacter(c);
				return null;
			}
		}
	}

	/**
	 * Parses a quoted attribute value, expanding character and entity references and turning
	 * whitespace characters into spaces.
	 *
	 * @return an owned copy of the value, or null after an error.
	 */
	private CharArrayReference attributeValue(CharArrayReference attributeName) throws IOException, TLException {

		final int quote = peek();
		if (quote != '"' && quote != '\'') {
			illegalCharacter(quote);
			return null;
		}

		m_xmlReader.skip(1);
		m_attributeValueValidator.m_attributeName = attributeName;

		final UnsyncStringBuffer value = new UnsyncStringBuffer();
		for (;;) {
			final CharArrayReference chunk = m_xmlReader.matchAttributeValue(this, quote, m_attributeValueValidator, false);

			if (!append(value, chunk)) {
				return null;
			}

			if (m_xmlReader.peek(0) == quote) {
				m_xmlReader.skip(1);
				break;
			}
		}

		for (int i = 0; i < value.length(); ++i) {
			if (CharacterClasses.isWhitespace(value.charAt(i))) {
				value.getArray()[value.getOffset() + i] = ' ';
			}
		}

		return value;
	}

	/**
	 * Appends a chunk of a literal, reporting the end of input if the chunk reached it.
	 *
	 * @return false at the end of input.
	 */
	private boolean append(UnsyncStringBuffer value, CharArrayReference chunk) throws IOException, TLException {

		final int end = chunk.indexOf('\uffff');

		if (end >= 0 || m_xmlReader.peek(0) < 0) {
			value.append(chunk, 0, end >= 0 ? end : chunk.length());
			locate();
			fatal(WellFormedException.unexpectedEndOfFile());
			return false;
		}

		value.append(chunk);
		return true;
	}

	/**
	 * Parses <code>&lt;!ENTITY S Name S EntityDef S? &gt;</code> or
	 * <code>&lt;!ENTITY S % S Name S PEDef S? &gt;</code>; the keyword is consumed.
	 */
	private void entityDeclaration() throws IOException, TLException {

		final XMLReader start = m_xmlReader;

		if (!requireSpace()) {
			resynchronize();
			return;
		}

		boolean isParameter = false;
		if (peek() == '%') {
			m_xmlReader.skip(1);
			isParameter = true;
			if (!requireSpace()) {
				resynchronize();
				return;
			}
		}

		locate();
		final int c = peek();
		if (c < 0 || !CharacterClasses.isLegalNameStart((char) c)) {
			if (isParameter) {
				error(WellFormedException.invalidParameterEntityName(String.valueOf((char) c)));
			} else {
				illegalCharacter(c);
			}
			resynchronize();
			return;
		}

		final CharArrayReference name = readName();
		final int line = m_xmlReader.getLineNumber();
		final int offset = m_xmlReader.getLineOffset();

		if (!requireSpace()) {
			resynchronize();
			return;
		}

		final Entity entity;
		final int quote = peek();

		if (quote == '"' || quote == '\'') {
			final CharArrayReference value = entityValue(name, quote, isParameter);
			if (value == null) {
				resynchronize();
				return;
			}

			if (isParameter) {
				entity = new InternalParameterEntity(getEntityProvider(), name, value, !m_isInternal, line, offset);
			} else {
				entity = new DeclaredGeneralEntity(name, value, !m_isInternal);
			}
		} else {
			if (!m_xmlReader.matchNoConsume(SYSTEM) && !m_xmlReader.matchNoConsume(PUBLIC)) {
				locate();
				error(WellFormedException.invalidEntity());
				resynchronize();
				return;
			}

			final CharArrayReference[] externalId = externalId(false);
			if (externalId == null) {
				resynchronize();
				return;
			}

			CharArrayReference notation = null;
			if (skipSpace() > 0 && keyword("NDATA")) {
				if (isParameter) {
					locate();
					error(WellFormedException.invalidEntity());
					resynchronize();
					return;
				}

				if (!requireSpace() || (notation = readName()) == null) {
					resynchronize();
					return;
				}

				m_referencedNotations.add(notation.toString());
			}

			final CharArrayReference systemId = externalId[1];

			if (isParameter) {
				entity = new ExternalParameterEntity(getEntityProvider(), name, line, offset, systemId, getBaseURI());
			} else {
				entity = new DeclaredExternalEntity(name, line, offset, resolve(systemId), notation == null, !m_isInternal);
			}
		}

		if (!endDeclaration(start, ENTITY + ' ' + (isParameter ? "% " : "") + name)) {
			return;
		}

		final Map<String, Entity> entities = isParameter ? m_parameterEntities : m_generalEntities;
		if (entities.containsKey(name.toString())) {
			locate();
			warning(WellFormedException.entityRedeclared(name.toString()));
			return;
		}

		entities.put(name.toString(), entity);

		if (m_entityListener != null) {
			m_entityListener.entityDeclared(entity);
		}
	}

	/**
	 * Returns the base of relative system ids: the directory of the external subset a document
	 * names, otherwise the base URI of the parser context.
	 */
	private CharArrayReference getBaseURI() throws TLException {

		return m_baseURI != null ? m_baseURI : m_parserContext.getBaseURI();
	}

	/**
	 * @return the URI up to, and without, its last '/'.
	 */
	private static CharArrayReference folderOf(CharArrayReference uri) {

		final String path = uri.toString();
		return new CharString(path.substring(0, Math.max(path.lastIndexOf('/'), 0)));
	}

	/**
	 * Joins a relative system identifier to the base URI.
	 */
	private CharArrayReference resolve(CharArrayReference systemId) throws TLException {

		final CharArrayReference base = getBaseURI();

		if (systemId.indexOf(':') == -1 && base != null) {
			final UnsyncStringBuffer path = new UnsyncStringBuffer().append(base);
			return (systemId.indexOf('/') == 0 ? path : path.append('/')).append(systemId);
		}

		return systemId;
	}

	/**
	 * Parses a quoted entity value, expanding parameter entity and character references.
	 *
	 * @return an owned copy of the value, or null after an error.
	 */
	private CharArrayReference entityValue(CharArrayReference name, int quote, boolean isParameter) throws IOException, TLException {

		m_xmlReader.skip(1);

		final UnsyncStringBuffer value = new UnsyncStringBuffer();
		for (;;) {
			final CharArrayReference chunk = m_xmlReader.matchEntityValue(this, name, quote, isParameter, m_isInternal);

			if (!append(value, chunk)) {
				return null;
			}

			if (m_xmlReader.peek(0) == quote) {
				m_xmlReader.skip(1);
				return value;
			}
		}
	}

	/**
	 * Parses <code>SYSTEM S SystemLiteral</code> or <code>PUBLIC S PubidLiteral S SystemLiteral</code>,
	 * where a notation may leave out the system literal.
	 *
	 * @param isNotation whether the system literal may be left out after a public id.
	 * @return the public id (or null) and the system id (or null), or null if neither keyword
	 * follows or after an error.
	 */
	private CharArrayReference[] externalId(boolean isNotation) throws IOException, TLException {

		if (keyword(SYSTEM)) {
			if (!requireSpace()) {
				return null;
			}

			final CharArrayReference systemId = matchSystemLiteral();
			return systemId != null ? new CharArrayReference[] {null, systemId.copy(true)} : null;
		}

		if (keyword(PUBLIC)) {
			if (!requireSpace()) {
				return null;
			}

			CharArrayReference publicId = matchPublicId();
			if (publicId == null) {
				return null;
			}

			publicId = publicId.copy(true);

			final int space = skipSpace();
			final int c = peek();
			if (c == '"' || c == '\'') {
				if (space == 0) {
					illegalCharacter(c);
					return null;
				}

				final CharArrayReference systemId = matchSystemLiteral();
				return systemId != null ? new CharArrayReference[] {publicId, systemId.copy(true)} : null;
			}

			if (!isNotation) {
				illegalCharacter(c);
				return null;
			}

			return new CharArrayReference[] {publicId, null};
		}

		return null;
	}

	/**
	 * Parses <code>&lt;!NOTATION S Name S (ExternalID | PublicID) S? &gt;</code>; the keyword is
	 * consumed.
	 */
	private void notationDeclaration() throws IOException, TLException {

		final XMLReader start = m_xmlReader;

		final CharArrayReference name = spacedName();
		if (name == null) {
			return;
		}

		final CharArrayReference[] externalId = externalId(true);
		if (externalId == null) {
			illegalCharacter(peek());
			resynchronize();
			return;
		}

		if (!endDeclaration(start, NOTATION + ' ' + name)) {
			return;
		}

		if (!m_notations.add(name.toString())) {
			locate();
			error(WellFormedException.duplicateNotation(name.toString()));
			return;
		}

		if (m_notationListener != null) {
			final boolean isPublic = externalId[0] != null;
			m_notationListener.notationDeclaration(
				m_qNameTable.get(null, name),
				isPublic,
				isPublic ? externalId[0] : externalId[1],
				isPublic ? externalId[1] : null);
		}
	}

	/**
	 * A reader suspended while the text of a parameter entity is read.
	 */
	private static final class Inclusion {

		/**
		 * The name of the entity being read.
		 */
		final String m_name;

		/**
		 * The reader to return to.
		 */
		final XMLReader m_reader;

		/**
		 * The internal-subset flag to return to.
		 */
		final boolean m_isInternal;

		Inclusion(String name, XMLReader reader, boolean isInternal) {

			m_name = name;
			m_reader = reader;
			m_isInternal = isInternal;
		}
	}

	/**
	 * The entities declared so far, then the built-in ones.
	 */
	private final class DeclaredEntities implements EntityProvider {

		public boolean isStandalone() {

			return m_documentParser != null ? m_documentParser.isStandalone() : m_isStandalone;
		}

		public Entity retrieve(CharArrayReference name, boolean isParameter) {

			if (isParameter) {
				return m_parameterEntities.get(name.toString());
			}

			final Entity entity = m_generalEntities.get(name.toString());

			return entity != null ? entity : DTDParser.super.getEntityProvider().retrieve(name, false);
		}
	}

	/**
	 * Reports a '&lt;' in an attribute default value.
	 */
	private final class AttributeValueValidator implements CharacterValidator {

		/**
		 * The attribute whose value is read.
		 */
		CharArrayReference m_attributeName;

		public void validate(char c, boolean replaced, boolean isFinal) throws TLException {

			if (c == '<') {
				locate();
				error(WellFormedException.noLAngleInAttributeValue(m_attributeName.toString()));
			}
		}
	}

	/**
	 * An internal general entity, marked when declared in the external subset.
	 */
	private static final class DeclaredGeneralEntity extends GeneralEntity {

		DeclaredGeneralEntity(CharArrayReference name, CharArrayReference value, boolean isFromExternalSubset) {

			super(name, value);
			m_isFromExternalSubset = isFromExternalSubset;
		}
	}

	/**
	 * An external general entity, marked when declared in the external subset.
	 */
	private static final class DeclaredExternalEntity extends ExternalEntity {

		DeclaredExternalEntity(
			CharArrayReference name,
			int line,
			int offset,
			CharArrayReference systemId,
			boolean isParsed,
			boolean isFromExternalSubset) {

			super(name, line, offset, systemId, isParsed);
			m_isFromExternalSubset = isFromExternalSubset;
		}
	}

	/**
	 * A parameter entity whose replacement text is given in its declaration.
	 */
	private static final class InternalParameterEntity extends ParameterEntity {

		/**
		 * The replacement text.
		 */
		private final CharArrayReference m_value;

		InternalParameterEntity(
			EntityProvider provider,
			CharArrayReference name,
			CharArrayReference value,
			boolean isFromExternalSubset,
			int line,
			int offset) {

			super(provider, name, isFromExternalSubset, line, offset);
			m_value = value;
		}

		public CharArrayReference getValue(ErrorListener listener, ParserContext context, int start, int length, boolean addSpaces) {

			return m_value.getSubSequence(start, Math.min(start + length, m_value.length()));
		}

		public CharacterIterator getValue(ParserContext context, ErrorListener listener, boolean addSpaces) {

			final String text = addSpaces ? ' ' + m_value.toString() + ' ' : m_value.toString();

			return new CharacterIterator() {

				private int m_position;

				public boolean hasNext() {

					return m_position < text.length();
				}

				public char next() {

					return text.charAt(m_position++);
				}

				public int peek(int offset) {

					return m_position + offset < text.length() ? text.charAt(m_position + offset) : -1;
				}

				public void backup() {

					--m_position;
				}
			};
		}

		@Override
		protected String describe() {

			return "Parameter Entity [" + m_name + "]";
		}

		@Override
		protected int getLineNumber() {

			return m_lineNumber;
		}

		@Override
		protected int getLineOffset() {

			return m_lineOffset;
		}
	}
}
