/*
 * Turns XML Schema documents into the symbol table that compileAll returns as a
 * ValidationDocument. Parsing is event driven: the static MACHINE maps a parent XSD element and a
 * child name to a variant, startElementAction builds a Node for each accepted element, and the
 * parser hands that Node back as the parent value of the element's children. endElementAction then
 * finishes the Node and attaches what it built to its parent. include, import and redefine
 * elements read further documents through load, each with a child parser that shares the symbol
 * table, particle table, loaded-location map and validation context, while ids, attribute chunks
 * and how the document was reached stay with each parser. Callers construct the compiler, may
 * register annotators and add documents with include, then call compile or compileAll; a second
 * compile starts over through initialize.
 */
package com.drabenix.validation.compiler.schema;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.ExecutionStack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.AttributeGroup;
import com.drabenix.validation.AttributeGroupRef;
import com.drabenix.validation.AttributeModel;
import com.drabenix.validation.AttributeRef;
import com.drabenix.validation.ComplexType;
import com.drabenix.validation.ElementRef;
import com.drabenix.validation.Extension;
import com.drabenix.validation.KeywordTable;
import com.drabenix.validation.List;
import com.drabenix.validation.NamespaceAwareReference;
import com.drabenix.validation.Notation;
import com.drabenix.validation.Restriction;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SimpleType;
import com.drabenix.validation.TypeReference;
import com.drabenix.validation.Union;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.WildcardModel;
import com.drabenix.validation.compiler.BaseURIParserContextWrapper;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.LengthFacet;
import com.drabenix.validation.facets.constraining.MaxExclusive;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MaxLength;
import com.drabenix.validation.facets.constraining.MinExclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;
import com.drabenix.validation.facets.constraining.MinLength;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.validation.facets.constraining.TotalDigits;
import com.drabenix.validation.facets.constraining.WhiteSpaceFacet;
import com.drabenix.validation.facets.simple.XSDNCName;
import com.drabenix.validation.facets.simple.XSDQName;
import com.drabenix.validation.key.IdentityConstraint;
import com.drabenix.validation.key.KeyConstraint;
import com.drabenix.validation.key.KeyrefConstraint;
import com.drabenix.validation.key.UniqueConstraint;
import com.drabenix.validation.model.ParticleModel;
import com.drabenix.validation.model.particle.AllParticle;
import com.drabenix.validation.model.particle.AnyParticle;
import com.drabenix.validation.model.particle.AtomicParticle;
import com.drabenix.validation.model.particle.ChoiceParticle;
import com.drabenix.validation.model.particle.ContainerParticle;
import com.drabenix.validation.model.particle.GroupParticle;
import com.drabenix.validation.model.particle.Particle;
import com.drabenix.validation.model.particle.ReferenceParticle;
import com.drabenix.validation.model.particle.SequenceParticle;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.semtex.SemtexParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Compiles XML Schema documents into a ValidationDocument. It reads a schema document through the
 * table-driven SemtexParser, builds the components through SchemaSymbolTable and the component,
 * facet, particle and key classes, and checks the structure of the schema document itself: which
 * element may stand where, which attributes each element takes, and the representation constraints
 * that only the reader of the document can see. The component rules are checked by the components
 * when compileAll resolves and compiles them. A redefine element reads its document first; its
 * children are queued as redefinitions, and the symbol table checks them when it compiles.
 */
public class SchemaCompiler extends SemtexParser
{
	// ------------------------------------------------------------------
	// Symbols: ids in this parser's own name table. Id 1 is a pseudo-name, so an id beyond a row
	// uses slot 1 of that row; the XSD names follow in this order (interned by setup()).
	// ------------------------------------------------------------------

	private static final int ALL = 2;
	private static final int ANNOTATION = 3;
	private static final int ANY = 4;
	private static final int ANY_ATTRIBUTE = 5;
	private static final int APPINFO = 6;
	private static final int ATTRIBUTE = 7;
	private static final int ATTRIBUTE_GROUP = 8;
	private static final int CHOICE = 9;
	private static final int COMPLEX_CONTENT = 10;
	private static final int COMPLEX_TYPE = 11;
	private static final int DOCUMENTATION = 12;
	private static final int ELEMENT = 13;
	private static final int ENUMERATION = 14;
	private static final int EXTENSION = 15;
	private static final int FIELD = 16;
	private static final int FRACTION_DIGITS = 17;
	private static final int GROUP = 18;
	private static final int IMPORT = 19;
	private static final int INCLUDE = 20;
	private static final int KEY = 21;
	private static final int KEYREF = 22;
	private static final int LENGTH = 23;
	private static final int LIST = 24;
	private static final int MAX_EXCLUSIVE = 25;
	private static final int MAX_INCLUSIVE = 26;
	private static final int MAX_LENGTH = 27;
	private static final int MIN_EXCLUSIVE = 28;
	private static final int MIN_INCLUSIVE = 29;
	private static final int MIN_LENGTH = 30;
	private static final int NOTATION = 31;
	private static final int PATTERN = 32;
	private static final int REDEFINE = 33;
	private static final int RESTRICTION = 34;
	private static final int SCHEMA = 35;
	private static final int SELECTOR = 36;
	private static final int SEQUENCE = 37;
	private static final int SIMPLE_CONTENT = 38;
	private static final int SIMPLE_TYPE = 39;
	private static final int TOTAL_DIGITS = 40;
	private static final int UNION = 41;
	private static final int UNIQUE = 42;
	private static final int WHITE_SPACE = 43;

	/** Number of rows and columns of the machine: ids 0 to 43. */
	private static final int SYMBOL_COUNT = 44;

	/** Local names of ids 2 to 43, in id order. */
	private static final String[] ELEMENT_NAMES = {
		"all", "annotation", "any", "anyAttribute", "appinfo", "attribute", "attributeGroup",
		"choice", "complexContent", "complexType", "documentation", "element", "enumeration",
		"extension", "field", "fractionDigits", "group", "import", "include", "key", "keyref",
		"length", "list", "maxExclusive", "maxInclusive", "maxLength", "minExclusive",
		"minInclusive", "minLength", "notation", "pattern", "redefine", "restriction", "schema",
		"selector", "sequence", "simpleContent", "simpleType", "totalDigits", "union", "unique",
		"whiteSpace" };

	// ------------------------------------------------------------------
	// Variants besides the legal ones, which are the child's own symbol id.
	// ------------------------------------------------------------------

	/** A known XSD element where the schema language does not allow it. */
	private static final int V_ILLEGAL = 44;

	/** An element in another namespace directly under an XSD element other than appinfo. */
	private static final int V_FOREIGN = 45;

	/** Any element under appinfo or documentation. */
	private static final int V_ANY_CONTENT = 46;

	/** The facet symbols, in the order of their bit in Node.m_facets. */
	private static final int[] FACETS = { ENUMERATION, FRACTION_DIGITS, LENGTH, MAX_EXCLUSIVE,
		MAX_INCLUSIVE, MAX_LENGTH, MIN_EXCLUSIVE, MIN_INCLUSIVE, MIN_LENGTH, PATTERN, TOTAL_DIGITS,
		WHITE_SPACE };

	/**
	 * Built once and shared by every instance. The row is the parent symbol, the column the child
	 * symbol, and the cell is the variant startElementAction receives. For example
	 * MACHINE[SEQUENCE][ELEMENT] holds 13, the ELEMENT id, while MACHINE[SEQUENCE][ATTRIBUTE]
	 * keeps V_ILLEGAL, 44.
	 */
	private static final int[][] MACHINE = buildMachine();

	/**
	 * Both start states are the schema symbol, so a document element other than schema is reported
	 * through illegalTransition with a null parent.
	 */
	private static final int[] START_STATES = { SCHEMA, SCHEMA };

	// ------------------------------------------------------------------
	// Node kinds: what an open element builds, passed to its children as their parent value.
	// ------------------------------------------------------------------

	private static final int K_SCHEMA = 1;
	private static final int K_ANNOTATION = 2;
	private static final int K_APPINFO = 3;
	private static final int K_DOCUMENTATION = 4;
	private static final int K_ELEMENT = 5;
	/**
	 * An element or attribute given by ref. isAllowed lets only annotation stand under it, and
	 * start gives other children of an element ref the element-reference message.
	 */
	private static final int K_REF = 6;
	private static final int K_ATTRIBUTE = 7;
	private static final int K_COMPLEX_TYPE = 8;
	private static final int K_SIMPLE_TYPE = 9;
	private static final int K_SIMPLE_CONTENT = 10;
	private static final int K_COMPLEX_CONTENT = 11;
	/**
	 * Restriction and extension share one machine row each, so the kind records the use: ST under
	 * simpleType, SC under simpleContent, CC under complexContent. isAllowed narrows the children
	 * by it.
	 */
	private static final int K_RESTRICTION_ST = 12;
	private static final int K_RESTRICTION_SC = 13;
	private static final int K_RESTRICTION_CC = 14;
	private static final int K_EXTENSION_SC = 15;
	private static final int K_EXTENSION_CC = 16;
	private static final int K_LIST = 17;
	private static final int K_UNION = 18;
	private static final int K_GROUP = 19;
	private static final int K_GROUP_REF = 20;
	private static final int K_ATTRIBUTE_GROUP = 21;
	private static final int K_ATTRIBUTE_GROUP_REF = 22;
	/**
	 * A sequence, choice or all container; it reaches its parent only when it ends, with all its
	 * children already in it.
	 */
	private static final int K_PARTICLE = 23;
	private static final int K_CONSTRAINT = 24;
	/**
	 * Built for elements that keep nothing for their children. Its null component means an
	 * annotation beneath it attaches documentation and appinfo to nothing.
	 */
	private static final int K_LEAF = 25;
	private static final int K_REDEFINE = 26;

	// ------------------------------------------------------------------
	// Attribute sets: the unqualified attributes each element takes besides id. An attribute with
	// a check of its own (form on a global declaration, name or ref on a group) is let through.
	// ------------------------------------------------------------------

	private static final String[] A_SCHEMA = { "targetNamespace", "elementFormDefault",
		"attributeFormDefault", "blockDefault", "finalDefault", "version" };
	private static final String[] A_ELEMENT_GLOBAL = { "abstract", "block", "default", "final",
		"fixed", "form", "name", "nillable", "substitutionGroup", "type" };
	private static final String[] A_ELEMENT_LOCAL = { "block", "default", "fixed", "form",
		"maxOccurs", "minOccurs", "name", "nillable", "ref", "type" };
	private static final String[] A_ATTRIBUTE_GLOBAL = { "default", "fixed", "form", "name", "type" };
	private static final String[] A_ATTRIBUTE_LOCAL = { "default", "fixed", "form", "name", "ref",
		"type", "use" };
	private static final String[] A_COMPLEX_TYPE = { "abstract", "block", "final", "mixed", "name" };
	private static final String[] A_SIMPLE_TYPE = { "final", "name" };
	private static final String[] A_NAME = { "name" };
	private static final String[] A_NAME_REF = { "name", "ref" };
	private static final String[] A_GROUP_REF = { "name", "ref", "minOccurs", "maxOccurs" };
	private static final String[] A_OCCURS = { "minOccurs", "maxOccurs" };
	private static final String[] A_ANY = { "minOccurs", "maxOccurs", "namespace", "processContents" };
	private static final String[] A_ANY_ATTRIBUTE = { "namespace", "processContents" };
	private static final String[] A_MIXED = { "mixed" };
	private static final String[] A_BASE = { "base" };
	private static final String[] A_LIST = { "itemType" };
	private static final String[] A_UNION = { "memberTypes" };
	private static final String[] A_FACET = { "value", "fixed" };
	private static final String[] A_VALUE = { "value" };
	private static final String[] A_NOTATION = { "name", "public", "system" };
	private static final String[] A_KEYREF = { "name", "refer" };
	private static final String[] A_XPATH = { "xpath" };
	private static final String[] A_LOCATION = { "schemaLocation" };
	private static final String[] A_IMPORT = { "namespace", "schemaLocation" };
	private static final String[] A_SOURCE = { "source" };
	private static final String[] A_NONE = {};

	/**
	 * Looked up in this parser's name table with no namespace, so only an unqualified id attribute
	 * is checked.
	 */
	private static final CharString ID = new CharString("id");

	// ------------------------------------------------------------------
	// State shared by every document of one compilation (handed to the parsers of included and
	// imported documents).
	// ------------------------------------------------------------------

	/** Annotators; kept across initialize and compile. */
	private SchemaAnnotator m_annotator;

	/**
	 * Holds the base URI that relative locations resolve against; load changes it for each
	 * document it reads and restores it afterwards. Shared with child parsers.
	 */
	private BaseURIParserContextWrapper m_context;

	/**
	 * Collects every component of the compilation and is itself the document compileAll returns.
	 */
	private SchemaSymbolTable m_symbols;

	private ValidationContext m_validationContext;

	/**
	 * Named model groups and the particles of global elements; startGroup looks existing and
	 * redefined groups up here, and every ParticleModel built by attach is given this table.
	 */
	private ParticleTable m_particles;

	/**
	 * Reinitialized for each identity constraint, then fed its selector and fields before
	 * associate hands the parsed paths to the constraint.
	 */
	private RestrictedXPathParser m_xpathParser;

	/** Resolved locations already loaded, with their target namespaces. */
	private Map<String, CharArrayReference> m_loaded;

	/**
	 * The unit of the document being read. load makes it the parent of the unit it creates, and
	 * compile sets and clears it around the main document.
	 */
	private SchemaCompilationUnit m_unit;

	/** Whether the last redefine's document could not be read. */
	private boolean m_isUnread;

	/** The original of the group a redefine is building, or null. */
	private GroupParticle m_redefinedGroup;

	/** Whether compileAll ran since the last initialize. */
	private boolean m_isCompiled;

	/** Whether a document was given to the constructor and is not read yet. */
	private boolean m_hasDocument;

	// ------------------------------------------------------------------
	// State of this document.
	// ------------------------------------------------------------------

	/** The context the schema element of this document takes, or null for a fresh one. */
	private SchemaContext m_documentContext;

	/** How this document was reached: COMPILE, INCLUDE, IMPORT or REDEFINE. */
	private SchemaCompilationUnit.Type m_loadType;

	/** The location this document was loaded from, for messages. */
	private CharArrayReference m_location;

	/** The target namespace of this document, once its schema element started. */
	private CharArrayReference m_targetNamespace;

	/** Values of the id attributes seen in this document. */
	private Set<String> m_ids;

	/** Joins the chunks of an attribute value sent in parts. */
	private UnsyncStringBuffer m_attributeBuffer;

	/** Receives the events of an appinfo subtree, or null. */
	private OutputSequence m_appInfoTarget;

	/**
	 * The parser depth of the appinfo element whose subtree is forwarded; storeAttribute subtracts
	 * it, plus one, from the depths it forwards.
	 */
	private int m_appInfoDepth;

	/**
	 * Creates a compiler for the schema document in the stream, with a default parser context.
	 */
	public SchemaCompiler(InputStream in)
	{
		this(in, new DefaultParserContext());
	}

	/**
	 * Creates a compiler for the schema document in the stream.
	 */
	public SchemaCompiler(InputStream in, ParserContext parserContext)
	{
		super(in, parserContext);
		construct(parserContext);
		// compile parses only while this is true and clears it first, so the stream is read at
		// most once even across repeated compile calls.
		m_hasDocument = (in != null);
	}

	/**
	 * Creates a compiler for the schema document read from the reader.
	 */
	public SchemaCompiler(Reader in, ParserContext parserContext)
	{
		super(in, parserContext);
		construct(parserContext);
		m_hasDocument = (in != null);
	}

	/**
	 * Creates a compiler with no document of its own; documents are added with include.
	 */
	public SchemaCompiler(ParserContext parserContext)
	{
		// m_hasDocument keeps its default false, so compile reads nothing and only compiles what
		// include has read.
		super(parserContext);
		construct(parserContext);
	}

	/**
	 * Creates the parser of an included or imported document, sharing the compilation state of
	 * the given compiler.
	 */
	private SchemaCompiler(SchemaCompiler parent, InputStream in)
	{
		// Shares the whole compilation with the parent parser but keeps its own id set and
		// attribute buffer, so ids need only be unique within one document. load sets the load
		// type, unit, location and document context after construction.
		super(in, parent.m_context);
		m_annotator = parent.m_annotator;
		m_context = parent.m_context;
		m_symbols = parent.m_symbols;
		m_validationContext = parent.m_validationContext;
		m_particles = parent.m_particles;
		m_xpathParser = parent.m_xpathParser;
		m_loaded = parent.m_loaded;
		m_unit = parent.m_unit;
		m_ids = new HashSet<String>();
		m_attributeBuffer = new UnsyncStringBuffer();
	}

	/**
	 * Called by every public constructor. The annotator registry is made only here, so initialize
	 * and reset leave registrations in place.
	 */
	private void construct(ParserContext parserContext)
	{
		m_annotator = new SchemaAnnotator();
		m_attributeBuffer = new UnsyncStringBuffer();
		m_loadType = SchemaCompilationUnit.Type.COMPILE;
		reset(parserContext);
	}

	/**
	 * Registers an annotator for a component kind: 1 elements, 2 attributes, 3 complex types, 4
	 * simple types. Registrations last for the life of the compiler.
	 */
	public void annotate(int kind, ComponentAnnotator annotator)
	{
		m_annotator.annotate(kind, annotator);
	}

	/**
	 * Starts a new compilation in the given context, dropping every component compiled or read
	 * so far. Annotators stay registered.
	 */
	public void initialize(ParserContext parserContext) throws TLException
	{
		assert parserContext != null : "SchemaCompiler::initialize(): parserContext is null.";
		reset(parserContext);
		// reset may have wrapped the given context in a new BaseURIParserContextWrapper; the
		// parser is switched to that wrapper so parsing and the base-URI changes made by load go
		// through the same object.
		if (m_context != getParserContext())
		{
			setParserContext(m_context);
		}
	}

	/**
	 * Replaces all compilation state. A context that is already a wrapper is used as is; any other
	 * is wrapped and its base URI copied, a TLException meaning it has none to give.
	 */
	private void reset(ParserContext parserContext)
	{
		if (parserContext instanceof BaseURIParserContextWrapper)
		{
			m_context = (BaseURIParserContextWrapper) parserContext;
		}
		else
		{
			m_context = new BaseURIParserContextWrapper(parserContext);
			try
			{
				m_context.setBaseURI(parserContext.getBaseURI());
			}
			catch (TLException exception)
			{
				// the context has no base URI to give
			}
		}
		// The symbol table starts with an empty schema context; each schema element swaps in its
		// own and restores the previous one at its end.
		m_symbols = new SchemaSymbolTable(parserContext.getNameTable(), new SchemaContext());
		m_validationContext = new ValidationContext(parserContext, m_symbols);
		m_particles = new ParticleTable();
		m_xpathParser = new RestrictedXPathParser(m_validationContext);
		m_loaded = new HashMap<String, CharArrayReference>();
		m_ids = new HashSet<String>();
		// Per-document state is cleared too, so nothing from the last document of the previous
		// compilation carries into the next one.
		m_unit = null;
		m_redefinedGroup = null;
		m_documentContext = null;
		m_targetNamespace = null;
		m_isCompiled = false;
	}

	/**
	 * Reads this compiler's document, then resolves and compiles every component read.
	 *
	 * @return the compiled schema
	 * @throws IOException if the document cannot be read
	 * @throws TLException if the document is not well-formed or an error is refused by the
	 *             parser context
	 */
	public ValidationDocument compile() throws IOException, TLException
	{
		// A compiler that compiled before starts over in its current context, so the result holds
		// only this compilation rather than the previous components as well.
		if (m_isCompiled)
		{
			initialize(getParserContext());
		}
		// The main document's unit has no parent; units of documents it loads hang below it
		// through m_unit.
		m_unit = new SchemaCompilationUnit(null, getDocumentURI(), SchemaCompilationUnit.Type.COMPILE);
		ExecutionStack stack = getParserContext().getExecutionStack();
		if (stack != null)
		{
			stack.push(m_unit);
		}
		try
		{
			if (m_hasDocument)
			{
				// Cleared before parsing, so neither a parse that throws nor a later compile
				// parses the same stream again. The document URI becomes the location shown in
				// messages.
				m_hasDocument = false;
				m_location = getDocumentURI();
				// Without a base URI, relative include and import locations are resolved against
				// the main document's own URI.
				if (m_context.getBaseURI() == null)
				{
					m_context.extractBaseURI(m_location);
				}
				parse();
			}
		}
		finally
		{
			// The stack and m_unit are cleaned up even when parsing throws, so later include calls
			// do not treat this unit as their parent.
			if (stack != null)
			{
				stack.pop();
			}
			m_unit = null;
		}
		// Runs even when there was no document, compiling whatever include has read.
		return compileAll();
	}

	/**
	 * Reads the schema documents named by an xsi:schemaLocation value, that is pairs of
	 * namespace and location separated by whitespace.
	 *
	 * @return the target namespace of the last document read
	 */
	public CharArrayReference include(ParserContext parserContext, CharArrayReference schemaLocation)
			throws TLException
	{
		assert schemaLocation != null : "SchemaCompiler::include(): schemaLocation is null.";
		CharArrayReference result = null;
		// Example: the value "A a.xsd B b.xsd" yields two pairs, loaded in order, and the
		// namespace of b.xsd is returned. Pairs without a location are skipped; when none is read
		// the result is null.
		SchemaLocationIterator iterator = new SchemaLocationIterator(schemaLocation);
		while (iterator.next())
		{
			CharArrayReference location = iterator.getLocation();
			if (location != null)
			{
				result = include(parserContext, iterator.getNamespace(), location);
			}
		}
		return result;
	}

	/**
	 * Reads the schema document at the location, which must have the given target namespace
	 * when one is given.
	 *
	 * @return the target namespace of the document read, or null
	 */
	public CharArrayReference include(ParserContext parserContext, CharArrayReference namespace,
			CharArrayReference location) throws TLException
	{
		assert location != null : "SchemaCompiler::include(): location is null.";
		// A wrapper context is adopted so its base URI governs how load resolves the location; any
		// other context is not used here.
		if (parserContext instanceof BaseURIParserContextWrapper)
		{
			m_context = (BaseURIParserContextWrapper) parserContext;
		}
		// Loaded as a top-level document with a fresh context, so its schema element sets its own
		// target namespace; read errors are reported, not thrown.
		CharArrayReference targetNamespace = load(location, SchemaCompilationUnit.Type.COMPILE,
				new SchemaContext());
		// A null namespace skips the check; otherwise a document with another target namespace, or
		// none, is reported.
		if (namespace != null && !namespace.equals(targetNamespace))
		{
			m_validationContext.error(SchemaRepresentationConstraint.importNamespaceMismatch());
		}
		return targetNamespace;
	}

	/**
	 * Resolves and compiles every component read since the last initialize.
	 *
	 * @return the compiled schema
	 */
	public ValidationDocument compileAll() throws TLException
	{
		// Substitution groups are verified before the components compile, over every document read
		// since the last initialize.
		m_symbols.getSubstitutionGroup().verify(m_validationContext, m_symbols);
		m_symbols.compile(m_validationContext);
		// Marks the state as used, so the next compile call starts over instead of adding to it.
		m_isCompiled = true;
		return m_symbols;
	}

	// ------------------------------------------------------------------
	// Loading included and imported documents.
	// ------------------------------------------------------------------

	/**
	 * Reads the document at the location with a parser of its own that shares this compilation,
	 * once per location. Access errors are reported, not thrown.
	 *
	 * @return the target namespace of the document, or null
	 */
	private CharArrayReference load(CharArrayReference location, SchemaCompilationUnit.Type type,
			SchemaContext documentContext) throws TLException
	{
		// A relative location is taken against the base URI, or without one against the current
		// directory, the way the command-line tools open their own files.
		CharArrayReference base = m_context.getBaseURI();
		// A colon after the first character marks an absolute URI, used as is. Otherwise the
		// location is joined to the base with one slash: base "/schemas" and "types.xsd" give
		// "/schemas/types.xsd", while "/types.xsd" is appended with no extra slash. With no base
		// it becomes a file URI.
		String resolved = (location.indexOf(':') > 0) ? location.toString()
				: (base != null) ? base.toString() + (location.indexOf('/') == 0 ? "" : "/") + location.toString()
				: new File(location.toString()).toURI().toString();
		// Each resolved location is read once per compilation; a repeat returns the namespace
		// stored for it.
		if (m_loaded.containsKey(resolved))
		{
			return m_loaded.get(resolved);
		}
		// Stored before parsing, so a document reached again while it is still being read, as in
		// an include cycle, returns at once with the namespace of its loading context instead of
		// recursing.
		m_loaded.put(resolved, documentContext.getTargetNamespace());

		// The unit records how the document was reached, below the unit of the document that
		// refers to it.
		SchemaCompilationUnit unit = new SchemaCompilationUnit(m_unit, location, type);
		ExecutionStack stack = m_context.getExecutionStack();
		if (stack != null)
		{
			stack.push(unit);
		}
		CharArrayReference targetNamespace = documentContext.getTargetNamespace();
		InputStream in = null;
		try
		{
			in = m_context.read(new CharString(resolved));
			// The base URI becomes the read document's own location so its relative references
			// resolve against it; the finally block puts the caller's base back.
			m_context.extractBaseURI(resolved);

			// The child parser shares this compilation; the fields set next tell it how it was
			// loaded and which context its schema element starts from.
			SchemaCompiler child = new SchemaCompiler(this, in);
			child.m_unit = unit;
			child.m_documentContext = documentContext;
			child.m_loadType = type;
			child.m_location = location;
			child.setDocumentURI(new CharString(resolved));
			child.parse();
			// The namespace the child's schema element declared replaces the provisional entry;
			// with no schema element the child's field stays null.
			targetNamespace = child.m_targetNamespace;
			m_loaded.put(resolved, targetNamespace);
		}
		catch (IOException exception)
		{
			// Only read failures are caught here, reported by how the document was reached; a
			// TLException from parsing propagates after the finally block has run.
			if (type == SchemaCompilationUnit.Type.IMPORT)
			{
				m_validationContext.error(SchemaRepresentationConstraint.importSchemaError(
						location.toString(), exception.getMessage()));
			}
			else if (type == SchemaCompilationUnit.Type.REDEFINE)
			{
				// startRedefine reads this flag after load returns to decide whether the
				// redefine's children are built.
				m_isUnread = true;
				m_validationContext.error(SchemaRepresentationConstraint.redefineSchemaError(location.toString()));
			}
			else
			{
				m_validationContext.error(SchemaRepresentationConstraint.includeSchemaError(exception,
						location.toString()));
			}
		}
		finally
		{
			// Restoring the base here keeps sibling include and import locations resolving against
			// the referring document, whether or not this read succeeded.
			m_context.setBaseURI(base);
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException exception)
				{
					// nothing is left to read
				}
			}
			if (stack != null)
			{
				stack.pop();
			}
		}
		// After a failed read this is still the namespace of the document context passed in.
		return targetNamespace;
	}

	// ------------------------------------------------------------------
	// SemtexParser: tables.
	// ------------------------------------------------------------------

	/**
	 * Interns the pseudo-name and the XSD element names, so they take ids 1 to 43.
	 */
	@Override
	protected void setup()
	{
		// Interned first so it takes id 1, the slot that ids beyond a row fall back to; the XSD
		// names then take ids 2 to 43 in ELEMENT_NAMES order, which the assertion checks against
		// the constants.
		m_qNameTable.get(KeywordTable.SCHEMA_URI, new CharString("#any"));
		for (int i = 0; i < ELEMENT_NAMES.length; i++)
		{
			QName name = m_qNameTable.get(KeywordTable.SCHEMA_URI, new CharString(ELEMENT_NAMES[i]));
			assert name.getUniqueId() == i + 2 : "SchemaCompiler::setup(): name table is not fresh.";
		}
	}

	@Override
	protected int[] getStartStates()
	{
		return START_STATES;
	}

	@Override
	protected int[][] getStateMachine()
	{
		return MACHINE;
	}

	private static int[][] buildMachine()
	{
		// Every cell starts as V_ILLEGAL, or as V_ANY_CONTENT in the appinfo and documentation
		// rows so anything under them passes unchecked; allow then writes the legal children.
		int[][] machine = new int[SYMBOL_COUNT][];
		for (int row = 0; row < SYMBOL_COUNT; row++)
		{
			machine[row] = new int[SYMBOL_COUNT];
			int fill = (row == APPINFO || row == DOCUMENTATION) ? V_ANY_CONTENT : V_ILLEGAL;
			for (int column = 0; column < SYMBOL_COUNT; column++)
			{
				machine[row][column] = fill;
			}
			if (fill == V_ILLEGAL)
			{
				// Slot 1 of a checked row becomes V_FOREIGN, so an element from another namespace
				// under any XSD element except appinfo and documentation is reported.
				machine[row][1] = V_FOREIGN;
			}
		}
		allow(machine, SCHEMA, INCLUDE, IMPORT, REDEFINE, ANNOTATION, NOTATION, SIMPLE_TYPE,
				COMPLEX_TYPE, GROUP, ATTRIBUTE_GROUP, ELEMENT, ATTRIBUTE);
		// These elements take nothing but an annotation.
		int[] annotated = { INCLUDE, IMPORT, ANY, ANY_ATTRIBUTE, NOTATION, SELECTOR, FIELD };
		for (int i = 0; i < annotated.length; i++)
		{
			allow(machine, annotated[i], ANNOTATION);
		}
		// Each facet takes an annotation and is a legal child of restriction in every use;
		// isAllowed later turns facets away under a complex-content restriction.
		for (int i = 0; i < FACETS.length; i++)
		{
			allow(machine, FACETS[i], ANNOTATION);
			allow(machine, RESTRICTION, FACETS[i]);
		}
		allow(machine, REDEFINE, ANNOTATION, SIMPLE_TYPE, COMPLEX_TYPE, GROUP, ATTRIBUTE_GROUP);
		allow(machine, ANNOTATION, APPINFO, DOCUMENTATION);
		allow(machine, ELEMENT, ANNOTATION, SIMPLE_TYPE, COMPLEX_TYPE, UNIQUE, KEY, KEYREF);
		allow(machine, ATTRIBUTE, ANNOTATION, SIMPLE_TYPE);
		allow(machine, LIST, ANNOTATION, SIMPLE_TYPE);
		allow(machine, UNION, ANNOTATION, SIMPLE_TYPE);
		allow(machine, SIMPLE_TYPE, ANNOTATION, RESTRICTION, LIST, UNION);
		allow(machine, COMPLEX_TYPE, ANNOTATION, SIMPLE_CONTENT, COMPLEX_CONTENT, GROUP, ALL, CHOICE,
				SEQUENCE, ATTRIBUTE, ATTRIBUTE_GROUP, ANY_ATTRIBUTE);
		allow(machine, SIMPLE_CONTENT, ANNOTATION, RESTRICTION, EXTENSION);
		allow(machine, COMPLEX_CONTENT, ANNOTATION, RESTRICTION, EXTENSION);
		// The restriction row is the union of its three uses: facets and a simple type for
		// simpleType and simpleContent, particles for complexContent, attributes for both content
		// kinds.
		allow(machine, RESTRICTION, ANNOTATION, SIMPLE_TYPE, GROUP, ALL, CHOICE, SEQUENCE, ATTRIBUTE,
				ATTRIBUTE_GROUP, ANY_ATTRIBUTE);
		allow(machine, EXTENSION, ANNOTATION, GROUP, ALL, CHOICE, SEQUENCE, ATTRIBUTE,
				ATTRIBUTE_GROUP, ANY_ATTRIBUTE);
		allow(machine, GROUP, ANNOTATION, ALL, CHOICE, SEQUENCE);
		allow(machine, ATTRIBUTE_GROUP, ANNOTATION, ATTRIBUTE, ATTRIBUTE_GROUP, ANY_ATTRIBUTE);
		// Under all only element declarations may stand, not groups, nested containers or
		// wildcards.
		allow(machine, ALL, ANNOTATION, ELEMENT);
		allow(machine, CHOICE, ANNOTATION, ELEMENT, GROUP, CHOICE, SEQUENCE, ANY);
		allow(machine, SEQUENCE, ANNOTATION, ELEMENT, GROUP, CHOICE, SEQUENCE, ANY);
		allow(machine, UNIQUE, ANNOTATION, SELECTOR, FIELD);
		allow(machine, KEY, ANNOTATION, SELECTOR, FIELD);
		allow(machine, KEYREF, ANNOTATION, SELECTOR, FIELD);
		return machine;
	}

	/** A legal child's variant is its own symbol id. */
	private static void allow(int[][] machine, int parent, int... children)
	{
		for (int i = 0; i < children.length; i++)
		{
			machine[parent][children[i]] = children[i];
		}
	}

	/**
	 * Which children the elements whose row is shared by several uses take, by the use.
	 */
	private static boolean isAllowed(int parentKind, int child)
	{
		// Example: restriction under complexContent has kind K_RESTRICTION_CC, so an enumeration
		// child, legal in the machine row, is neither particle nor attribute content and gives
		// false. Kinds not listed accept whatever the machine allowed.
		switch (parentKind)
		{
			case K_RESTRICTION_ST:
				return child == ANNOTATION || child == SIMPLE_TYPE || isFacet(child);
			case K_RESTRICTION_SC:
				return child == ANNOTATION || child == SIMPLE_TYPE || isFacet(child)
						|| isAttributeContent(child);
			case K_RESTRICTION_CC:
			case K_EXTENSION_CC:
				return child == ANNOTATION || isParticleContent(child) || isAttributeContent(child);
			case K_EXTENSION_SC:
				return child == ANNOTATION || isAttributeContent(child);
			case K_GROUP_REF:
			case K_ATTRIBUTE_GROUP_REF:
			case K_REF:
				return child == ANNOTATION;
			default:
				return true;
		}
	}

	private static boolean isFacet(int symbol)
	{
		return facetBit(symbol) != 0;
	}

	private static int facetBit(int symbol)
	{
		// The bit is the symbol's position in FACETS: ENUMERATION gives 1, MAX_LENGTH 1 << 5 = 32,
		// WHITE_SPACE 1 << 11; any other symbol gives 0.
		for (int i = 0; i < FACETS.length; i++)
		{
			if (FACETS[i] == symbol)
			{
				return 1 << i;
			}
		}
		return 0;
	}

	private static boolean isAttributeContent(int symbol)
	{
		return symbol == ATTRIBUTE || symbol == ATTRIBUTE_GROUP || symbol == ANY_ATTRIBUTE;
	}

	private static boolean isParticleContent(int symbol)
	{
		return symbol == GROUP || symbol == ALL || symbol == CHOICE || symbol == SEQUENCE;
	}

	// ------------------------------------------------------------------
	// SemtexParser: events and actions.
	// ------------------------------------------------------------------

	/**
	 * Collects the attributes of the element just started, joining values sent in parts, or
	 * forwards them while an appinfo subtree goes to an annotator.
	 */
	public void storeAttribute(int nodeId, CharArrayReference prefix, QName name,
			CharArrayReference value, int depth, TypeAnnotation annotation, AttributeMarkup markup,
			boolean isComplete) throws TLException
	{
		// While an annotator receives an appinfo subtree, attributes go to it unbuffered, their
		// depth rebased by the appinfo's depth plus one: with appinfo at depth 3, depth 4 is
		// forwarded as 0.
		if (m_appInfoTarget != null)
		{
			m_appInfoTarget.storeAttribute(nodeId, prefix, name, value, depth - (m_appInfoDepth + 1),
					annotation, markup, isComplete);
		}
		else if (!isComplete)
		{
			// A partial value waits in the buffer until the chunk that completes it arrives.
			m_attributeBuffer.append(value);
		}
		else
		{
			CharArrayReference complete;
			// A value sent whole skips the buffer; a joined value is taken before the buffer is
			// cleared for the next attribute.
			if (m_attributeBuffer.length() > 0)
			{
				complete = m_attributeBuffer.append(value).copy(true);
				m_attributeBuffer.clear();
			}
			else
			{
				complete = value.copy(true);
			}
			// A name that is not the one this parser's table holds under its id is added to the
			// table, so value() finds the attribute through names this table hands out.
			if (name != m_qNameTable.get(name.getUniqueId()))
			{
				name = m_qNameTable.add(name);
			}
			m_localAttributes.add(prefix, name, complete, depth, annotation);
		}
	}

	/**
	 * Reached only for a document element that is not a schema element (and its descendants).
	 */
	@Override
	protected void illegalTransition(QName parent, QName child) throws Exception
	{
		// A non-null parent needs nothing here: misplaced descendants are reported by start
		// through their variant. The message names how the document was reached, with "#document"
		// when no location is known.
		if (parent == null)
		{
			String location = (m_location != null) ? m_location.toString() : "#document";
			if (m_loadType == SchemaCompilationUnit.Type.INCLUDE)
			{
				m_validationContext.error(SchemaRepresentationConstraint.includeNotSchema(null, location));
			}
			else if (m_loadType == SchemaCompilationUnit.Type.IMPORT)
			{
				m_validationContext.error(SchemaRepresentationConstraint.importNotSchema(null, location));
			}
			else if (m_loadType == SchemaCompilationUnit.Type.REDEFINE)
			{
				m_validationContext.error(SchemaRepresentationConstraint.redefineNotSchema(location));
			}
			else
			{
				m_validationContext.error(SchemaRepresentationConstraint.unknownTransition(location,
						child.toString()));
			}
		}
	}

	@Override
	protected Object startElementAction(QName name, CharArrayReference prefix,
			Attributes attributes, boolean isLastPart, int variant, Object parentValue)
			throws Exception
	{
		Node node = start(name, attributes, variant, (Node) parentValue);
		if (node != null)
		{
			// The tag is stored after start so illegal and the element-reference check can name
			// this element in messages about its children.
			node.m_tag = name;
		}
		return node;
	}

	private Node start(QName name, Attributes attributes, int variant, Node parent) throws Exception
	{
		if (variant == SCHEMA)
		{
			// Only the document element at depth zero opens a schema. A nested schema is reported
			// unless it sits in appinfo or documentation, and is skipped either way.
			if (m_currentDepth == 0)
			{
				return startSchema(attributes);
			}
			if (parent != null && parent.m_kind != K_APPINFO && parent.m_kind != K_DOCUMENTATION)
			{
				illegal(parent, name);
			}
			return null;
		}
		// Everything below an illegal or foreign element is skipped.
		if (parent == null || variant == V_ANY_CONTENT)
		{
			// A null parent means an ancestor was skipped, so its descendants are dropped silently
			// instead of each being reported again; appinfo and documentation content is not
			// interpreted.
			return null;
		}
		if (variant == V_FOREIGN)
		{
			illegal(parent, name);
			return null;
		}
		// Tested before the general check, so children of an element ref get the element-reference
		// message instead of an unknown transition; attribute refs fall through to isAllowed.
		if (parent.m_kind == K_REF && variant != ANNOTATION && parent.m_tag.getUniqueId() == ELEMENT)
		{
			m_validationContext.error(SchemaRepresentationConstraint.elementRef(parent.m_component
					.getName().toString()));
			return null;
		}
		if (variant == V_ILLEGAL || !isAllowed(parent.m_kind, variant))
		{
			illegal(parent, name);
			return null;
		}
		// A redefine whose document was not read, or which had no schemaLocation, has no
		// redefinition table, so each child other than annotation is reported and skipped.
		if (parent.m_kind == K_REDEFINE && parent.m_redefinition == null && variant != ANNOTATION)
		{
			m_validationContext.error(SchemaRepresentationConstraint.invalidRedefine());
			return null;
		}
		// Reached only by elements that are built, so skipped subtrees add nothing to the
		// document's id set.
		checkId(attributes, name);
		switch (variant)
		{
			case ANNOTATION:
				check(attributes, name, A_NONE);
				// The annotation carries its parent's component, which documentation and appinfo
				// beneath it attach to.
				return new Node(K_ANNOTATION, parent.m_component);
			case APPINFO:
				check(attributes, name, A_SOURCE);
				return startAppInfo(parent);
			case DOCUMENTATION:
				check(attributes, name, A_SOURCE);
				Node documentation = new Node(K_DOCUMENTATION, parent.m_component);
				documentation.m_text = new UnsyncStringBuffer();
				return documentation;
			case INCLUDE:
				check(attributes, name, A_LOCATION);
				startInclude(attributes);
				// Leaf nodes carry no component, so an annotation inside include, import,
				// notation, any, anyAttribute, selector, field or a facet records nothing.
				return new Node(K_LEAF, null);
			case IMPORT:
				check(attributes, name, A_IMPORT);
				startImport(attributes);
				return new Node(K_LEAF, null);
			case REDEFINE:
				check(attributes, name, A_LOCATION);
				return startRedefine(attributes);
			case NOTATION:
				check(attributes, name, A_NOTATION);
				startNotation(attributes);
				return new Node(K_LEAF, null);
			case ELEMENT:
				return startElement(parent, name, attributes);
			case ATTRIBUTE:
				return startAttribute(parent, name, attributes);
			case COMPLEX_TYPE:
				return startComplexType(parent, name, attributes);
			case SIMPLE_TYPE:
				return startSimpleType(parent, name, attributes);
			case SIMPLE_CONTENT:
				check(attributes, name, A_NONE);
				return startContent(parent, true, null);
			case COMPLEX_CONTENT:
				check(attributes, name, A_MIXED);
				return startContent(parent, false, value(attributes, "mixed"));
			case RESTRICTION:
				check(attributes, name, A_BASE);
				return startRestriction(parent, attributes);
			case EXTENSION:
				check(attributes, name, A_BASE);
				return startExtension(parent, attributes);
			case LIST:
				check(attributes, name, A_LIST);
				return startList(parent, attributes);
			case UNION:
				check(attributes, name, A_UNION);
				return startUnion(parent, attributes);
			case GROUP:
				return startGroup(parent, name, attributes);
			case ATTRIBUTE_GROUP:
				return startAttributeGroup(parent, name, attributes);
			case SEQUENCE:
			case CHOICE:
			case ALL:
				check(attributes, name, A_OCCURS);
				return startContainer(parent, variant, name, attributes);
			case ANY:
				check(attributes, name, A_ANY);
				startAny(parent, name, attributes);
				return new Node(K_LEAF, null);
			case ANY_ATTRIBUTE:
				check(attributes, name, A_ANY_ATTRIBUTE);
				startAnyAttribute(parent, attributes);
				return new Node(K_LEAF, null);
			case KEY:
			case KEYREF:
			case UNIQUE:
				check(attributes, name, variant == KEYREF ? A_KEYREF : A_NAME);
				return startConstraint(parent, variant, attributes);
			case SELECTOR:
				check(attributes, name, A_XPATH);
				startSelector(parent, attributes);
				return new Node(K_LEAF, null);
			case FIELD:
				check(attributes, name, A_XPATH);
				startField(parent, attributes);
				return new Node(K_LEAF, null);
			// Only the twelve facet symbols reach here; enumeration and pattern take value alone,
			// the others value and fixed.
			default:
				check(attributes, name, (variant == ENUMERATION || variant == PATTERN) ? A_VALUE : A_FACET);
				startFacet(parent, variant, attributes);
				return new Node(K_LEAF, null);
		}
	}

	@Override
	protected void endElementAction(CharArrayReference prefix, QName name, int variant,
			Object parentValue, Object elementValue) throws Exception
	{
		Node node = (Node) elementValue;
		// Skipped elements have no node and need no finishing.
		if (node == null)
		{
			return;
		}
		Node parent = (Node) parentValue;
		switch (node.m_kind)
		{
			case K_SCHEMA:
				// Restores the location and context startSchema saved, so once an included or
				// imported document ends the referring document's settings apply again.
				m_symbols.revertTo(node.m_previousLocation);
				m_symbols.setSchemaContext(node.m_previousContext);
				break;
			case K_APPINFO:
				// storeAttribute stops forwarding once the appinfo ends.
				m_appInfoTarget = null;
				break;
			case K_DOCUMENTATION:
				// Documentation under a leaf or a schema-level annotation has no component, and
				// its text is dropped.
				if (node.m_component != null)
				{
					node.m_component.setDocumentation(node.m_text.copy(true));
				}
				break;
			case K_ELEMENT:
				// Checked at the end because the anonymous type child, which sets m_hasChildType,
				// is read after the type attribute.
				if (node.m_hasType && node.m_hasChildType)
				{
					m_validationContext.error(SchemaRepresentationConstraint.elementType(node.m_component
							.getName().toString()));
				}
				break;
			case K_ATTRIBUTE:
				if (node.m_hasType && node.m_hasChildType)
				{
					m_validationContext.error(SchemaRepresentationConstraint.attributeType(node.m_component
							.getName().toString()));
				}
				break;
			case K_RESTRICTION_ST:
			case K_RESTRICTION_SC:
				endRestriction(node);
				break;
			case K_UNION:
				// Members come from memberTypes and from child simple types, all counted by now; a
				// memberTypes naming only the type itself leaves the union empty.
				if (((Union) node.m_component).getCount() == 0)
				{
					m_validationContext.error(SchemaRepresentationConstraint.unionEmpty());
				}
				break;
			case K_PARTICLE:
			case K_GROUP_REF:
				// A container or group reference is handed to its parent only now, holding all its
				// children; element and wildcard particles went in when they started.
				node.m_particle.verify(m_validationContext);
				attach(parent, node.m_particle);
				break;
			case K_GROUP:
				if (node.m_name != null)
				{
					m_particles.addGroup(node.m_name, (GroupParticle) node.m_particle);
				}
				// Clearing the redefined group ends the span in which a reference to its name
				// stands for the original group.
				m_redefinedGroup = null;
				break;
			case K_CONSTRAINT:
				endConstraint(parent, node);
				break;
			default:
				break;
		}
	}

	@Override
	protected void textAction(char[] data, int offset, int length, boolean isLastPart,
			int variant, Object parentValue, Object elementValue) throws Exception
	{
		Node node = (Node) elementValue;
		// Text is kept only for documentation; other text in a schema document is ignored.
		if (node != null && node.m_kind == K_DOCUMENTATION)
		{
			node.m_text.append(data, offset, length);
		}
	}

	// ------------------------------------------------------------------
	// Start actions.
	// ------------------------------------------------------------------

	private Node startSchema(Attributes attributes) throws TLException
	{
		// The schema element's attributes are checked here, since start hands it over before its
		// own checkId and check calls.
		check(attributes, m_qNameTable.get(SCHEMA), A_SCHEMA);
		checkId(attributes, m_qNameTable.get(SCHEMA));
		// A loaded document starts from the context load gave it, which for include and redefine
		// is built from the referring document's context; the main document starts fresh.
		SchemaContext context = (m_documentContext != null) ? m_documentContext : new SchemaContext();
		context.setTargetNamespace(value(attributes, "targetNamespace"));
		context.setElementForm(m_validationContext, value(attributes, "elementFormDefault"));
		context.setAttributeForm(m_validationContext, value(attributes, "attributeFormDefault"));
		// Bad form defaults are reported through the validation context by the setters; bad block
		// and final defaults come back as ParseException and are reported here.
		CharArrayReference blockDefault = value(attributes, "blockDefault");
		if (blockDefault != null)
		{
			try
			{
				context.setBlockDefault(blockDefault);
			}
			catch (ParseException exception)
			{
				m_validationContext.error(SchemaComponentConstraint.invalidBlockDefault(blockDefault.toString()));
			}
		}
		CharArrayReference finalDefault = value(attributes, "finalDefault");
		if (finalDefault != null)
		{
			try
			{
				context.setFinalDefault(finalDefault);
			}
			catch (ParseException exception)
			{
				m_validationContext.error(SchemaComponentConstraint.invalidFinalDefault(finalDefault.toString()));
			}
		}

		Node node = new Node(K_SCHEMA, null);
		// The previous context and location are saved in the node and restored when this schema
		// element ends, since included documents are parsed while the includer's schema element is
		// still open.
		node.m_previousContext = m_symbols.m_schemaContext;
		node.m_previousLocation = m_symbols.getSchemaLocation();
		m_symbols.setSchemaContext(context);
		// Read by load after the child parse as the namespace of this document.
		m_targetNamespace = context.getTargetNamespace();
		// The main document too is marked loaded, with its namespace, for documents importing it back.
		if (getDocumentURI() != null)
		{
			m_loaded.put(getDocumentURI().toString(), m_targetNamespace);
		}
		m_symbols.newSource(m_targetNamespace, m_location);
		if (m_targetNamespace != null)
		{
			// The prefix bound to the target namespace in this document is found by reverse lookup
			// and becomes the symbol table's default prefix.
			m_symbols.setDefaultPrefix(getParserContext().getPrefixMapping().getReverse(m_identity,
					m_targetNamespace, true, Integer.MAX_VALUE));
		}
		return node;
	}

	private Node startAppInfo(Node parent) throws TLException
	{
		Node node = new Node(K_APPINFO, parent.m_component);
		if (parent.m_component != null)
		{
			// An annotator registered for the component's kind may return a target for the
			// subtree; then the parser is retargeted to it and storeAttribute forwards until the
			// appinfo ends.
			ComponentAnnotator annotator = m_annotator.getAnnotator(parent.m_component.getClassId());
			if (annotator != null)
			{
				OutputSequence target = annotator.onAppInfo(getParserContext(), parent.m_component);
				if (target != null)
				{
					m_appInfoTarget = target;
					m_appInfoDepth = m_currentDepth;
					retarget(target, true);
				}
			}
		}
		return node;
	}

	private void startInclude(Attributes attributes) throws TLException
	{
		CharArrayReference location = value(attributes, "schemaLocation");
		if (location != null)
		{
			SchemaContext includer = m_symbols.m_schemaContext;
			// The context is built from the includer's. When isTargetNamespaceInherited says the
			// namespace came that way no comparison is made; otherwise the included namespace must
			// equal the includer's, two absent namespaces counting as equal.
			SchemaContext context = new SchemaContext(includer);
			CharArrayReference targetNamespace = load(location, SchemaCompilationUnit.Type.INCLUDE,
					context);
			CharArrayReference includerNamespace = includer.getTargetNamespace();
			if (!context.isTargetNamespaceInherited() && !same(targetNamespace, includerNamespace))
			{
				m_validationContext.error(SchemaRepresentationConstraint.includeNamespaceMismatch(location
						.toString(), String.valueOf(targetNamespace), String.valueOf(includerNamespace)));
			}
		}
	}

	/**
	 * Reads the redefined document as include does; the children are built as redefinitions
	 * only when it could be read.
	 */
	private Node startRedefine(Attributes attributes) throws TLException
	{
		Node node = new Node(K_REDEFINE, null);
		CharArrayReference location = value(attributes, "schemaLocation");
		if (location != null)
		{
			SchemaContext redefiner = m_symbols.m_schemaContext;
			SchemaContext context = new SchemaContext(redefiner);
			// Reset before load, since load sets it only when a redefine's read fails.
			m_isUnread = false;
			CharArrayReference targetNamespace = load(location, SchemaCompilationUnit.Type.REDEFINE,
					context);
			if (!context.isTargetNamespaceInherited() && !same(targetNamespace, redefiner.getTargetNamespace()))
			{
				m_validationContext.error(SchemaRepresentationConstraint.redefineNamespaceMismatch(location
						.toString()));
			}
			if (!m_isUnread)
			{
				// A table is made only for a document that was read; start rejects the children of
				// a redefine without one.
				node.m_redefinition = new RedefinitionTable(m_symbols);
			}
		}
		return node;
	}

	private void startImport(Attributes attributes) throws TLException
	{
		CharArrayReference namespace = value(attributes, "namespace");
		CharArrayReference location = value(attributes, "schemaLocation");
		CharArrayReference targetNamespace = m_symbols.m_schemaContext.getTargetNamespace();
		// An import may not name the importing document's own namespace, and a document without a
		// target namespace may not import without a namespace.
		if (namespace != null && namespace.equals(targetNamespace))
		{
			m_validationContext.error(SchemaRepresentationConstraint.importNamespaceMatch());
		}
		else if (namespace == null && targetNamespace == null)
		{
			m_validationContext.error(SchemaRepresentationConstraint.importNoNamespace());
		}
		if (location != null)
		{
			// Imports start from a fresh context; the imported document's namespace must match the
			// namespace attribute, two absent ones counting as a match. Without schemaLocation
			// nothing is read.
			CharArrayReference imported = load(location, SchemaCompilationUnit.Type.IMPORT,
					new SchemaContext());
			if (!same(namespace, imported))
			{
				m_validationContext.error(SchemaRepresentationConstraint.importNamespaceMismatch());
			}
		}
	}

	private void startNotation(Attributes attributes) throws TLException
	{
		CharArrayReference name = value(attributes, "name");
		CharArrayReference publicId = value(attributes, "public");
		CharArrayReference systemId = value(attributes, "system");
		if (name == null)
		{
			m_validationContext.error(SchemaRepresentationConstraint.notationMissingName());
		}
		else
		{
			// Missing identifiers are reported but the notation is still added, under the current
			// target namespace.
			if (publicId == null && systemId == null)
			{
				m_validationContext.error(SchemaRepresentationConstraint.notationIdentifier(name.toString()));
			}
			m_symbols.addNotation(new Notation(m_symbols.getNameTable().get(targetNamespace(), name),
					publicId, systemId));
		}
	}

	private Node startElement(Node parent, QName tag, Attributes attributes) throws TLException
	{
		CharArrayReference name = value(attributes, "name");
		CharArrayReference ref = value(attributes, "ref");
		CharArrayReference type = value(attributes, "type");
		if (name != null && ref != null)
		{
			m_validationContext.error(SchemaRepresentationConstraint.elementNameAndRef(name.toString()));
		}
		// An illegal type is reported and dropped here, so resolveQName does not report it again
		// and no type attribute counts for the end check.
		if (type != null && !XSDQName.isLegalQName(type))
		{
			m_validationContext.error(SchemaRepresentationConstraint.elementTypeInvalid(type.toString(),
					String.valueOf(name)));
			type = null;
		}
		QName typeName = (type != null) ? resolveQName(type) : null;

		// Elements stand only under schema, all, choice and sequence, so the parent is either the
		// schema node or a container particle.
		if (parent.m_kind == K_SCHEMA)
		{
			check(attributes, tag, A_ELEMENT_GLOBAL);
			if (value(attributes, "form") != null)
			{
				m_validationContext.error(SchemaComponentConstraint.globalElementForm(String.valueOf(name)));
			}
			// A ref on a global element was already reported by check, ref not being in
			// A_ELEMENT_GLOBAL, so only an element with neither name nor ref gets a message here.
			// No node is returned, so its children are skipped.
			if (name == null)
			{
				if (ref == null)
				{
					m_validationContext.error(SchemaRepresentationConstraint.elementNameAndRef());
				}
				return null;
			}
			com.drabenix.validation.Element element = m_symbols.addGlobalElement(m_validationContext,
					value(attributes, "abstract"), value(attributes, "block"),
					value(attributes, "default"), value(attributes, "final"),
					value(attributes, "fixed"), name, value(attributes, "nillable"), typeName);
			// The particle of each global element is registered under its name in the table that
			// also holds the named groups.
			m_particles.addAtomic(element.getName(), new AtomicParticle(element.getName(), element));
			CharArrayReference head = value(attributes, "substitutionGroup");
			// The head must be a legal QName that resolves; a failed mapping is reported and the
			// element is kept.
			if (head != null)
			{
				if (!XSDQName.isLegalQName(head))
				{
					m_validationContext.error(SchemaComponentConstraint.substitutionGroupInvalid(head.toString()));
				}
				else
				{
					QName headName = resolveQName(head);
					if (headName != null)
					{
						try
						{
							m_symbols.getSubstitutionGroup().addMapping(m_validationContext, headName,
									element);
						}
						catch (ValidationException exception)
						{
							m_validationContext.error(exception);
						}
					}
				}
			}
			define(element, attributes);
			Node node = new Node(K_ELEMENT, element);
			// The element is the owner of the local declarations and anonymous types beneath it.
			node.m_owner = element;
			node.m_hasType = (type != null);
			return node;
		}

		check(attributes, tag, A_ELEMENT_LOCAL);
		Particle particle;
		Node node;
		if (ref != null)
		{
			// Beside ref only minOccurs, maxOccurs and id may stand; any of these six others is
			// reported once, and the reference is still built.
			if (type != null || value(attributes, "default") != null
					|| value(attributes, "fixed") != null || value(attributes, "form") != null
					|| value(attributes, "block") != null || value(attributes, "nillable") != null)
			{
				m_validationContext.error(SchemaRepresentationConstraint.elementRef(ref.toString()));
			}
			QName refName = resolveQName(ref);
			if (refName == null)
			{
				return null;
			}
			ElementRef elementRef = new ElementRef(m_symbols, refName);
			define(elementRef, attributes);
			particle = ReferenceParticle.newAtomicReference(refName, elementRef);
			node = new Node(K_REF, elementRef);
		}
		else if (name == null)
		{
			m_validationContext.error(SchemaRepresentationConstraint.elementNameAndRef());
			return null;
		}
		else
		{
			// The local declaration is added in the context of the owner recorded on its
			// container's node.
			com.drabenix.validation.Element element = m_symbols.addLocalElement(m_validationContext, parent.m_owner,
					value(attributes, "block"), value(attributes, "default"),
					value(attributes, "fixed"), value(attributes, "form"), name,
					value(attributes, "nillable"), typeName);
			define(element, attributes);
			particle = new AtomicParticle(element.getName(), element);
			node = new Node(K_ELEMENT, element);
			node.m_owner = element;
			node.m_hasType = (type != null);
		}
		// The ref or name labels occurrence errors. An element particle is complete when it
		// starts, so it is verified and added to its container here rather than at its end.
		occurs(particle, attributes, ref != null ? ref : name);
		particle.verify(m_validationContext);
		((ContainerParticle) parent.m_particle).add(m_validationContext, particle);
		return node;
	}

	private Node startAttribute(Node parent, QName tag, Attributes attributes) throws TLException
	{
		CharArrayReference name = value(attributes, "name");
		CharArrayReference ref = value(attributes, "ref");
		CharArrayReference type = value(attributes, "type");
		// A malformed name or ref is reported and the whole attribute skipped.
		if ((name != null && !XSDNCName.validate(name)) || (ref != null && !XSDQName.isLegalQName(ref)))
		{
			m_validationContext.error(SchemaRepresentationConstraint.attributeNameOrRefInvalid(String
					.valueOf(name != null ? name : ref)));
			return null;
		}
		if (type != null && !XSDQName.isLegalQName(type))
		{
			m_validationContext.error(SchemaRepresentationConstraint.attributeTypeInvalid(type.toString(),
					String.valueOf(name)));
			type = null;
		}
		QName typeName = (type != null) ? resolveQName(type) : null;

		Attribute attribute;
		if (parent.m_kind == K_SCHEMA)
		{
			check(attributes, tag, A_ATTRIBUTE_GLOBAL);
			if (value(attributes, "form") != null)
			{
				m_validationContext.error(SchemaComponentConstraint.globalAttributeForm(String.valueOf(name)));
			}
			if (name == null)
			{
				m_validationContext.error(SchemaRepresentationConstraint.attributeNameAndRef());
				return null;
			}
			attribute = m_symbols.addGlobalAttribute(m_validationContext, value(attributes, "default"),
					value(attributes, "fixed"), name, typeName);
		}
		else
		{
			check(attributes, tag, A_ATTRIBUTE_LOCAL);
			// Exactly one of name and ref is required: both or neither makes this test true. With
			// both, the message names the attribute.
			if ((name == null) == (ref == null))
			{
				m_validationContext.error(name != null
						? SchemaRepresentationConstraint.attributeNameAndRef(name.toString())
						: SchemaRepresentationConstraint.attributeNameAndRef());
				return null;
			}
			if (ref != null)
			{
				// type and form may not accompany ref; the reference is still built.
				if (type != null || value(attributes, "form") != null)
				{
					m_validationContext.error(SchemaRepresentationConstraint.attributeRef(ref.toString()));
				}
				QName refName = resolveQName(ref);
				if (refName == null)
				{
					return null;
				}
				AttributeRef attributeRef = new AttributeRef(m_symbols, refName,
						value(attributes, "default"), value(attributes, "fixed"),
						m_symbols.m_schemaContext.interpretUse(m_validationContext, value(attributes, "use")));
				define(attributeRef, attributes);
				addAttribute(parent, attributeRef);
				Node node = new Node(K_REF, attributeRef);
				return node;
			}
			attribute = m_symbols.addLocalAttribute(m_validationContext, parent.m_owner,
					value(attributes, "default"), value(attributes, "fixed"),
					value(attributes, "form"), name, typeName, value(attributes, "use"));
			addAttribute(parent, attribute);
		}
		define(attribute, attributes);
		Node node = new Node(K_ATTRIBUTE, attribute);
		// The attribute node takes its parent's owner rather than the attribute, so an anonymous
		// simple type inside it is owned by the enclosing declaration.
		node.m_owner = parent.m_owner;
		node.m_hasType = (type != null);
		return node;
	}

	private Node startComplexType(Node parent, QName tag, Attributes attributes) throws TLException
	{
		check(attributes, tag, A_COMPLEX_TYPE);
		ComplexType type;
		Node node;
		// Under schema and redefine a type is global and needs a name; under redefine it goes to
		// the redefinition table's symbols instead of the main table.
		if (parent.m_kind == K_SCHEMA || parent.m_kind == K_REDEFINE)
		{
			CharArrayReference name = value(attributes, "name");
			if (name == null)
			{
				m_validationContext.error(SchemaComponentConstraint.nameInGlobalComplexType());
				return null;
			}
			type = (parent.m_kind == K_SCHEMA)
					? m_symbols.addGlobalComplexType(m_validationContext, value(attributes, "abstract"),
							value(attributes, "block"), value(attributes, "final"),
							value(attributes, "mixed"), name)
					: parent.m_redefinition.getSymbols().addRedefinedComplexType(m_validationContext,
							value(attributes, "abstract"), value(attributes, "block"),
							value(attributes, "final"), value(attributes, "mixed"), name);
			node = new Node(K_COMPLEX_TYPE, type);
			node.m_owner = type;
		}
		else
		{
			// An anonymous type may carry none of name, abstract, block and final; one report
			// covers all four.
			if (value(attributes, "name") != null || value(attributes, "abstract") != null
					|| value(attributes, "block") != null || value(attributes, "final") != null)
			{
				m_validationContext.error(SchemaComponentConstraint.anonymousComplexType());
			}
			type = new ComplexType();
			type.setIsAnonymous(true);
			if (parseBoolean(value(attributes, "mixed"), type))
			{
				type.markMixed();
			}
			type.setSchemaLocation(m_symbols.getSchemaLocation());
			// Complex types stand only under schema, redefine and element, so the parent here is
			// an element and the type becomes its type; m_hasChildType lets the element's end
			// catch a type attribute given as well.
			parent.m_component.setBase(type);
			parent.m_hasChildType = true;
			node = new Node(K_COMPLEX_TYPE, type);
			node.m_owner = parent.m_owner;
		}
		// Content, particles and attributes below this type are built into m_type.
		node.m_type = type;
		define(type, attributes);
		return node;
	}

	private Node startSimpleType(Node parent, QName tag, Attributes attributes) throws TLException
	{
		check(attributes, tag, A_SIMPLE_TYPE);
		SimpleType type;
		if (parent.m_kind == K_SCHEMA || parent.m_kind == K_REDEFINE)
		{
			CharArrayReference name = value(attributes, "name");
			if (name == null)
			{
				m_validationContext.error(SchemaComponentConstraint.nameInGlobalSimpleType());
				return null;
			}
			type = (parent.m_kind == K_SCHEMA)
					? m_symbols.addGlobalSimpleType(m_validationContext, name, value(attributes, "final"))
					: parent.m_redefinition.getSymbols().addRedefinedSimpleType(m_validationContext, name,
							value(attributes, "final"));
		}
		else
		{
			if (value(attributes, "name") != null || value(attributes, "final") != null)
			{
				m_validationContext.error(SchemaComponentConstraint.anonymousSimpleType());
			}
			type = new SimpleType();
			type.setIsAnonymous(true);
			type.setSchemaLocation(m_symbols.getSchemaLocation());
			// The anonymous type joins a union as a member, or becomes the base of a restriction
			// or list, or the type of an element or attribute.
			switch (parent.m_kind)
			{
				case K_UNION:
					((Union) parent.m_component).add(type);
					break;
				case K_RESTRICTION_ST:
				case K_RESTRICTION_SC:
				case K_LIST:
					// A base or itemType attribute together with a child type is reported, and the
					// child type then replaces the base the attribute set.
					if (parent.m_hasType)
					{
						m_validationContext.error(parent.m_kind == K_LIST
								? SchemaRepresentationConstraint.listBaseType()
								: SchemaComponentConstraint.restrictionBaseExists());
					}
					parent.m_component.setBase(type);
					break;
				default:
					parent.m_component.setBase(type);
					break;
			}
			parent.m_hasChildType = true;
		}
		define(type, attributes);
		Node node = new Node(K_SIMPLE_TYPE, type);
		node.m_owner = parent.m_owner;
		return node;
	}

	private Node startContent(Node parent, boolean isSimple, CharArrayReference mixed) throws TLException
	{
		// Content elements stand only under complexType, whose node always has m_type set.
		ComplexType type = parent.m_type;
		Node node = new Node(isSimple ? K_SIMPLE_CONTENT : K_COMPLEX_CONTENT, type);
		node.m_owner = parent.m_owner;
		node.m_type = type;
		if (isSimple)
		{
			type.markSimpleContent();
			type.markTextOnly();
		}
		else
		{
			type.markComplexContent();
			// A mixed attribute on complexContent decides; without one the enclosing complexType's
			// mixed option applies. Example: complexType mixed="true" with a plain complexContent
			// is mixed, but complexContent mixed="false" below it makes the content element-only.
			if (mixed != null ? parseBoolean(mixed, type) : type.testOption(SchemaComponent.MIXED))
			{
				type.markMixed();
			}
			else
			{
				type.markElementOnly();
			}
		}
		return node;
	}

	private Node startRestriction(Node parent, Attributes attributes) throws TLException
	{
		QName base = baseName(attributes);
		Node node;
		if (parent.m_kind == K_SIMPLE_TYPE)
		{
			SchemaComponent type = parent.m_component;
			// A simple type has one derivation; a second restriction, list or union is reported,
			// and the newer one is set anyway.
			if (type.getBase() != null)
			{
				m_validationContext.error(SchemaComponentConstraint.simpleTypeAlreadyRestricted(type.toString()));
			}
			// Without base the type must come from a child simpleType, checked in endRestriction;
			// the type's name and the type itself are kept for that check.
			Restriction restriction = (base != null) ? new Restriction(m_symbols, base, true)
					: new Restriction(true);
			type.setBase(restriction);
			node = new Node(K_RESTRICTION_ST, restriction);
			node.m_name = type.getName();
			node.m_defined = type;
		}
		else
		{
			ComplexType type = parent.m_type;
			boolean isSimple = (parent.m_kind == K_SIMPLE_CONTENT);
			// Restrictions of simple and complex content need a base; without one no node is built
			// and the subtree is skipped.
			if (base == null)
			{
				m_validationContext.error(isSimple ? SchemaComponentConstraint.simpleRestrictionMissingBase()
						: SchemaComponentConstraint.complexRestrictionMissingBase());
				return null;
			}
			Restriction restriction = new Restriction(m_symbols, base, isSimple);
			type.setBase(restriction);
			node = new Node(isSimple ? K_RESTRICTION_SC : K_RESTRICTION_CC, restriction);
			node.m_type = type;
		}
		node.m_owner = parent.m_owner;
		// m_hasType lets a child simpleType be reported when base was given too.
		node.m_hasType = (base != null);
		return node;
	}

	private void endRestriction(Node node) throws TLException
	{
		Restriction restriction = (Restriction) node.m_component;
		// A simpleType restriction with neither base nor child type is reported.
		if (node.m_kind == K_RESTRICTION_ST && !node.m_hasType && !node.m_hasChildType)
		{
			m_validationContext.error(SchemaRepresentationConstraint.srcSimpleType1(String
					.valueOf(node.m_name)));
			// Without a base the restriction cannot be resolved; the type stays a plain one.
			node.m_defined.setBase(null);
		}
		// All enumeration values of the restriction are merged here as one facet, after the last
		// was read: three enumeration children give one Enumeration with three values.
		if (node.m_enumeration != null)
		{
			restriction.merge(m_validationContext, node.m_enumeration, false);
		}
	}

	private Node startExtension(Node parent, Attributes attributes) throws TLException
	{
		if (parent.m_kind != K_SIMPLE_CONTENT && parent.m_kind != K_COMPLEX_CONTENT)
		{
			illegal(parent, m_qNameTable.get(EXTENSION));
			return null;
		}
		// An extension needs a base; without one no node is built and its content is skipped.
		QName base = baseName(attributes);
		if (base == null)
		{
			m_validationContext.error(SchemaComponentConstraint.complexExtensionMissingBase());
			return null;
		}
		ComplexType type = parent.m_type;
		type.setBase(new Extension(m_symbols, base));
		// The content kind decides the children: under simple content only attributes, under
		// complex content particles too.
		Node node = new Node(parent.m_kind == K_SIMPLE_CONTENT ? K_EXTENSION_SC : K_EXTENSION_CC, type);
		node.m_owner = parent.m_owner;
		node.m_type = type;
		return node;
	}

	private Node startList(Node parent, Attributes attributes) throws TLException
	{
		SchemaComponent type = parent.m_component;
		if (type.getBase() != null)
		{
			m_validationContext.error(SchemaComponentConstraint.simpleTypeAlreadyRestricted(type.toString()));
		}
		List list = new List();
		// The item type comes from itemType or from a child simpleType; an itemType that does not
		// resolve leaves the base unset but still sets m_hasType.
		CharArrayReference itemType = value(attributes, "itemType");
		if (itemType != null)
		{
			QName itemName = resolveQName(itemType);
			if (itemName != null)
			{
				list.setBase(new TypeReference(m_symbols, itemName));
			}
		}
		type.setBase(list);
		Node node = new Node(K_LIST, list);
		node.m_owner = parent.m_owner;
		node.m_hasType = (itemType != null);
		return node;
	}

	private Node startUnion(Node parent, Attributes attributes) throws TLException
	{
		SchemaComponent type = parent.m_component;
		if (type.getBase() != null)
		{
			m_validationContext.error(SchemaComponentConstraint.simpleTypeAlreadyRestricted(type.toString()));
		}
		Union union = new Union();
		CharArrayReference members = value(attributes, "memberTypes");
		if (members != null)
		{
			int length = members.length();
			int i = 0;
			// memberTypes is split on whitespace: "a:x  b" gives "a:x" and "b", runs of spaces
			// being skipped. A member naming the type itself is reported and left out; each other
			// name becomes a TypeReference.
			while (i < length)
			{
				if (CharacterClasses.isWhitespace(members.charAt(i)))
				{
					i++;
					continue;
				}
				int end = i;
				while (end < length && !CharacterClasses.isWhitespace(members.charAt(end)))
				{
					end++;
				}
				QName member = resolveQName(members.getSubSequence(i, end));
				if (member != null)
				{
					if (member.equals(type.getName()))
					{
						m_validationContext.error(SchemaComponentConstraint.noCircularUnions(type.getName()
								.toString(), member.toString()));
					}
					else
					{
						union.add(new TypeReference(m_symbols, member));
					}
				}
				i = end;
			}
		}
		type.setBase(union);
		Node node = new Node(K_UNION, union);
		node.m_owner = parent.m_owner;
		return node;
	}

	private void startFacet(Node parent, int facet, Attributes attributes) throws TLException
	{
		Restriction owner = (Restriction) parent.m_component;
		String where = owner.toString();
		int bit = facetBit(facet);
		// Enumeration and pattern may repeat; any other facet seen twice in one restriction is
		// reported, and the bit is set either way. Example: a second maxLength finds bit 32
		// already set.
		if (facet != ENUMERATION && facet != PATTERN)
		{
			if ((parent.m_facets & bit) != 0)
			{
				m_validationContext.error(SchemaRepresentationConstraint.srcSingleFaceValue(where));
			}
		}
		parent.m_facets |= bit;

		CharArrayReference value = value(attributes, "value");
		CharArrayReference fixed = value(attributes, "fixed");
		ValidationFacet result = null;
		switch (facet)
		{
			case ENUMERATION:
				if (value == null)
				{
					m_validationContext.error(SchemaRepresentationConstraint.enumerationMissingValue(where));
				}
				else
				{
					// Enumeration values are gathered in the restriction node and merged when it
					// ends; each value keeps the prefix mappings in scope where it was read.
					if (parent.m_enumeration == null)
					{
						parent.m_enumeration = new Enumeration(owner);
					}
					parent.m_enumeration.add(NamespaceAwareReference.create(m_identity,
							getParserContext().getPrefixMapping(), value));
				}
				break;
			case PATTERN:
				if (value == null)
				{
					m_validationContext.error(SchemaRepresentationConstraint.patternMissingValue(where));
				}
				else
				{
					result = new PatternFacet(m_validationContext, owner, value);
				}
				break;
			case LENGTH:
				if (value == null)
				{
					m_validationContext.error(SchemaRepresentationConstraint.lengthMissingValue(where));
				}
				else
				{
					result = new LengthFacet(m_validationContext, owner, value, fixed);
				}
				break;
			case MIN_LENGTH:
				result = new MinLength(m_validationContext, owner, value, fixed);
				break;
			case MAX_LENGTH:
				result = new MaxLength(m_validationContext, owner, value, fixed);
				break;
			case MIN_INCLUSIVE:
				if (value == null)
				{
					m_validationContext.error(SchemaRepresentationConstraint.minInclusiveMissingValue(where));
				}
				else
				{
					result = new MinInclusive(m_validationContext, owner, value, fixed);
				}
				break;
			case MAX_INCLUSIVE:
				if (value == null)
				{
					m_validationContext.error(SchemaRepresentationConstraint.maxInclusiveMissingValue(where));
				}
				else
				{
					result = new MaxInclusive(m_validationContext, owner, value, fixed);
				}
				break;
			case MIN_EXCLUSIVE:
				if (value == null)
				{
					m_validationContext.error(SchemaRepresentationConstraint.minExclusiveMissingValue(where));
				}
				else
				{
					result = new MinExclusive(m_validationContext, owner, value, fixed);
				}
				break;
			case MAX_EXCLUSIVE:
				if (value == null)
				{
					m_validationContext.error(SchemaRepresentationConstraint.maxExclusiveMissingValue(where));
				}
				else
				{
					result = new MaxExclusive(m_validationContext, owner, value, fixed);
				}
				break;
			case TOTAL_DIGITS:
				result = new TotalDigits(m_validationContext, owner, value, fixed);
				break;
			case FRACTION_DIGITS:
				result = new FractionDigits(m_validationContext, owner, value, fixed);
				break;
			default:
				result = new WhiteSpaceFacet(m_validationContext, owner, value, fixed);
				break;
		}
		if (result != null)
		{
			// Each built facet is merged into the restriction at once, unlike enumeration values.
			owner.merge(m_validationContext, result, false);
		}
	}

	private Node startGroup(Node parent, QName tag, Attributes attributes) throws TLException
	{
		CharArrayReference name = value(attributes, "name");
		CharArrayReference ref = value(attributes, "ref");
		if (parent.m_kind == K_SCHEMA || parent.m_kind == K_REDEFINE)
		{
			// Under schema or redefine this is a group definition: ref is reported and a name is
			// required.
			check(attributes, tag, A_NAME_REF);
			if (ref != null)
			{
				m_validationContext.error(SchemaComponentConstraint.globalGroupRef(ref.toString()));
			}
			if (name == null)
			{
				m_validationContext.error(SchemaComponentConstraint.globalGroupName());
				return null;
			}
			if (!XSDNCName.validate(name))
			{
				m_validationContext.error(SchemaComponentConstraint.groupNameInvalid(name.toString()));
			}
			QName groupName = m_symbols.getNameTable().get(targetNamespace(), name);
			// Under redefine the existing group of that name is looked up and kept; under schema
			// an existing group of the same name is reported.
			if (parent.m_kind == K_REDEFINE)
			{
				// The original shadowed by this group is what its self-reference stands for.
				m_redefinedGroup = (GroupParticle) m_particles.resolveGroup(groupName);
			}
			else if (m_particles.resolveGroup(groupName) != null)
			{
				m_validationContext.error(SchemaComponentConstraint.groupExists(groupName.toString()));
			}
			Node node = new Node(K_GROUP, null);
			node.m_name = groupName;
			// The last argument marks a group made by redefine; its content is set later by its
			// container child through attach.
			node.m_particle = new GroupParticle(groupName, null, parent.m_kind == K_REDEFINE);
			return node;
		}
		check(attributes, tag, A_GROUP_REF);
		if (name != null)
		{
			m_validationContext.error(SchemaComponentConstraint.localGroupName(name.toString()));
		}
		if (ref == null)
		{
			m_validationContext.error(SchemaComponentConstraint.localGroupRef());
			return null;
		}
		if (!XSDQName.isLegalQName(ref))
		{
			m_validationContext.error(SchemaComponentConstraint.groupRefInvalid(ref.toString()));
			return null;
		}
		QName refName = resolveQName(ref);
		if (refName == null)
		{
			return null;
		}
		Node node = new Node(K_GROUP_REF, null);
		// Inside a redefined group, a reference to its own name becomes a group over the
		// original's particle; any other reference becomes a reference particle by name. Both
		// names come from one name table, so identity comparison suffices.
		node.m_particle = (m_redefinedGroup != null && refName == m_redefinedGroup.getName())
				? new GroupParticle(refName, m_redefinedGroup.getParticle(), true)
				: ReferenceParticle.newGroupReference(refName);
		occurs(node.m_particle, attributes, ref);
		return node;
	}

	private Node startAttributeGroup(Node parent, QName tag, Attributes attributes) throws TLException
	{
		CharArrayReference name = value(attributes, "name");
		CharArrayReference ref = value(attributes, "ref");
		if (parent.m_kind == K_SCHEMA || parent.m_kind == K_REDEFINE)
		{
			check(attributes, tag, A_NAME_REF);
			if (ref != null)
			{
				m_validationContext.error(SchemaComponentConstraint.globalAttributeGroupRef(ref.toString()));
			}
			if (name == null)
			{
				m_validationContext.error(SchemaComponentConstraint.attributeGroupName());
				return null;
			}
			if (!XSDNCName.validate(name))
			{
				m_validationContext.error(SchemaComponentConstraint.attributeGroupNameInvalid(name.toString()));
			}
			QName groupName = m_symbols.getNameTable().get(targetNamespace(), name);
			// A redefined attribute group must already be known to the symbol table; either way it
			// is added to the redefinition table.
			if (parent.m_kind == K_REDEFINE && m_symbols.getAttributeGroup(groupName) == null)
			{
				m_validationContext.error(SchemaRepresentationConstraint.redefineAttributeGroup(groupName
						.toString()));
			}
			AttributeGroup group = (parent.m_kind == K_SCHEMA)
					? m_symbols.addAttributeGroup(m_validationContext, groupName)
					: parent.m_redefinition.getSymbols().addRedefinedAttributeGroup(m_validationContext,
							groupName);
			Node node = new Node(K_ATTRIBUTE_GROUP, group);
			node.m_owner = group;
			return node;
		}
		check(attributes, tag, A_NAME_REF);
		if (name != null)
		{
			m_validationContext.error(SchemaComponentConstraint.localAttributeGroupName(name.toString()));
		}
		if (ref == null)
		{
			m_validationContext.error(SchemaComponentConstraint.localAttributeGroupRef());
			return null;
		}
		if (!XSDQName.isLegalQName(ref))
		{
			m_validationContext.error(SchemaComponentConstraint.attributeGroupRefInvalid(ref.toString()));
			return null;
		}
		QName refName = resolveQName(ref);
		if (refName == null)
		{
			return null;
		}
		// A local attributeGroup is only a reference, added to the enclosing type's attribute
		// model or attribute group; its node takes only annotation.
		addAttribute(parent, new AttributeGroupRef(m_symbols, refName));
		return new Node(K_ATTRIBUTE_GROUP_REF, null);
	}

	private Node startContainer(Node parent, int kind, QName tag, Attributes attributes)
			throws TLException
	{
		// The container's local name labels occurrence errors; children are added as they start,
		// and the container reaches its parent in endElementAction.
		ContainerParticle container = (kind == SEQUENCE) ? new SequenceParticle()
				: (kind == CHOICE) ? new ChoiceParticle() : new AllParticle();
		occurs(container, attributes, tag.getLocalName());
		Node node = new Node(K_PARTICLE, null);
		node.m_particle = container;
		node.m_owner = parent.m_owner;
		return node;
	}

	private void startAny(Node parent, QName tag, Attributes attributes) throws TLException
	{
		// Wildcards stand only in choice and sequence, so the parent is a container and the
		// particle goes in at once, with this document's target namespace.
		AnyParticle particle = new AnyParticle(m_validationContext, value(attributes, "processContents"),
				value(attributes, "namespace"), targetNamespace());
		occurs(particle, attributes, tag.getLocalName());
		particle.verify(m_validationContext);
		((ContainerParticle) parent.m_particle).add(m_validationContext, particle);
	}

	private void startAnyAttribute(Node parent, Attributes attributes) throws TLException
	{
		WildcardModel wildcard = new WildcardModel(m_validationContext,
				value(attributes, "processContents"), value(attributes, "namespace"), targetNamespace());
		// The wildcard goes to an attribute group directly, or to the attribute model of the type
		// being built.
		if (parent.m_kind == K_ATTRIBUTE_GROUP)
		{
			((AttributeGroup) parent.m_component).setWildcardModel(wildcard);
		}
		else
		{
			attributeModel(parent).setWildcardModel(wildcard);
		}
	}

	private Node startConstraint(Node parent, int kind, Attributes attributes) throws TLException
	{
		// Identity constraints stand only under element, and children of an element ref are
		// stopped in start, so the parent's component is an Element.
		com.drabenix.validation.Element element = (com.drabenix.validation.Element) parent.m_component;
		String type = (kind == KEY) ? "key" : (kind == KEYREF) ? "keyref" : "unique";
		String where = element.getName().toString();
		CharArrayReference name = value(attributes, "name");
		if (name == null)
		{
			m_validationContext.error(SchemaRepresentationConstraint.identityConstraintMissingName(type, where));
			return null;
		}
		if (!XSDNCName.validate(name))
		{
			m_validationContext.error(SchemaRepresentationConstraint.identityConstraintInvalidName(type,
					name.toString(), where));
			return null;
		}
		QName constraintName = m_symbols.getNameTable().get(targetNamespace(), name);
		// A duplicate name on the same element is reported but the constraint is still built.
		if (element.hasConstraint(constraintName))
		{
			m_validationContext.error(SchemaRepresentationConstraint.identityConstraintDuplicateName(name
					.toString()));
		}
		IdentityConstraint constraint;
		if (kind == KEY)
		{
			constraint = new KeyConstraint(constraintName, element);
		}
		else if (kind == UNIQUE)
		{
			constraint = new UniqueConstraint(constraintName, element);
		}
		else
		{
			CharArrayReference refer = value(attributes, "refer");
			if (refer == null)
			{
				m_validationContext.error(SchemaRepresentationConstraint.keyrefConstraintMissingRefer(name
						.toString(), where));
				return null;
			}
			if (!XSDQName.isLegalQName(refer))
			{
				m_validationContext.error(SchemaRepresentationConstraint.keyrefConstraintInvalidRefer(refer
						.toString(), name.toString(), where));
				return null;
			}
			QName referName = resolveQName(refer);
			if (referName == null)
			{
				return null;
			}
			constraint = new KeyrefConstraint(constraintName, element, referName);
		}
		// Reset per constraint, since the selector and fields of this constraint collect in the
		// parser until endConstraint associates them.
		m_xpathParser.initialize();
		Node node = new Node(K_CONSTRAINT, element);
		node.m_constraint = constraint;
		// m_text keeps the constraint's kind for the messages of its selector and of its end.
		node.m_text = new UnsyncStringBuffer(type);
		return node;
	}

	private void startSelector(Node parent, Attributes attributes) throws TLException
	{
		IdentityConstraint constraint = parent.m_constraint;
		CharArrayReference xpath = value(attributes, "xpath");
		if (xpath == null)
		{
			m_validationContext.error(SchemaRepresentationConstraint.selectorMissingXPath(constraint
					.getName().toString()));
		}
		else if (constraint.getSelector() != null)
		{
			m_validationContext.error(SchemaComponentConstraint.identityConstraintHasSelector(parent.m_text
					.toString(), constraint.getName().toString()));
		}
		else
		{
			constraint.setSelector(xpath);
			m_xpathParser.parseSelector(xpath);
		}
	}

	private void startField(Node parent, Attributes attributes) throws TLException
	{
		IdentityConstraint constraint = parent.m_constraint;
		CharArrayReference xpath = value(attributes, "xpath");
		if (xpath == null)
		{
			m_validationContext.error(SchemaRepresentationConstraint.fieldMissingXPath(constraint.getName()
					.toString()));
		}
		else
		{
			// Fields collect in order; the result of setField for this path is handed to
			// parseField with it.
			m_xpathParser.parseField(constraint.setField(xpath), xpath);
		}
	}

	private void endConstraint(Node parent, Node node) throws TLException
	{
		IdentityConstraint constraint = node.m_constraint;
		String type = node.m_text.toString();
		// A constraint is added to its element only with a selector and at least one field;
		// otherwise the missing part is reported and the constraint dropped.
		if (constraint.getSelector() == null)
		{
			m_validationContext.error(SchemaComponentConstraint.identityConstraintNoSelector(type,
					constraint.getName().toString()));
		}
		else if (constraint.getFieldCount() == 0)
		{
			m_validationContext.error(SchemaComponentConstraint.identityConstraintNoFields(type,
					constraint.getName().toString()));
		}
		else
		{
			m_xpathParser.associate(constraint);
			((com.drabenix.validation.Element) node.m_component).addConstraint(constraint);
		}
	}

	// ------------------------------------------------------------------
	// Helpers.
	// ------------------------------------------------------------------

	/**
	 * Hands a finished particle to what contains it: a container, a named group or a type.
	 */
	private void attach(Node parent, Particle particle) throws TLException
	{
		// A particle nests in its parent container, fills a named group, or else becomes the
		// content model of the type the parent builds, wrapped in a ParticleModel over the
		// particle table and substitution groups.
		switch (parent.m_kind)
		{
			case K_PARTICLE:
				((ContainerParticle) parent.m_particle).add(m_validationContext, particle);
				break;
			case K_GROUP:
				((GroupParticle) parent.m_particle).setParticle(particle);
				break;
			default:
				parent.m_type.setParticleModel(new ParticleModel(m_particles,
						m_symbols.getSubstitutionGroup(), particle));
				break;
		}
	}

	/** Adds an attribute, attribute reference or group reference to a type or attribute group. */
	private void addAttribute(Node parent, SchemaComponent attribute)
	{
		if (parent.m_kind == K_ATTRIBUTE_GROUP)
		{
			((AttributeGroup) parent.m_component).add(attribute);
		}
		else
		{
			attributeModel(parent).add(attribute);
		}
	}

	/**
	 * The attribute model of the type being built; an anonymous type's model is named after the
	 * owner of the type in messages.
	 */
	private static AttributeModel attributeModel(Node node)
	{
		ComplexType type = node.m_type;
		AttributeModel model = type.getAttributeModel();
		// Made on first use. An anonymous type is labeled by its owner, so an anonymous
		// complexType in element e reports its attributes as those of e.
		if (model == null)
		{
			model = new AttributeModel(type.isAnonymous() ? node.m_owner : type);
			type.setAttributeModel(model);
		}
		return model;
	}

	/** Reads minOccurs and maxOccurs into the particle. */
	private void occurs(Particle particle, Attributes attributes, CharSequence name) throws TLException
	{
		CharArrayReference minimum = value(attributes, "minOccurs");
		CharArrayReference maximum = value(attributes, "maxOccurs");
		// setMinimum and setMaximum report a bad value by returning false; the message carries the
		// value and the particle's name.
		if (!particle.setMinimum(minimum))
		{
			m_validationContext.error(SchemaComponentConstraint.minOccursInvalid(String.valueOf(minimum),
					name.toString()));
		}
		if (!particle.setMaximum(maximum))
		{
			m_validationContext.error(SchemaComponentConstraint.maxOccursInvalid(String.valueOf(maximum),
					name.toString()));
		}
	}

	private QName baseName(Attributes attributes) throws TLException
	{
		CharArrayReference base = value(attributes, "base");
		return (base != null) ? resolveQName(base) : null;
	}

	/**
	 * Resolves a QName attribute value against the namespaces in scope in this document; an
	 * unprefixed name takes the default namespace. Errors are reported and give null.
	 */
	private QName resolveQName(CharArrayReference value) throws TLException
	{
		if (!XSDQName.isLegalQName(value))
		{
			m_validationContext.error(SchemaRepresentationConstraint.srcQName(value.toString()));
			return null;
		}
		// Example: "xs:string" splits into prefix "xs" and local name "string"; plain "string" has
		// a null prefix, which the mapping answers with the default namespace.
		int colon = value.indexOf(':');
		CharArrayReference prefix = (colon > 0) ? value.getSubSequence(0, colon) : null;
		CharArrayReference localName = (colon > 0) ? value.getSubSequence(colon + 1, value.length())
				: value;
		CharArrayReference namespace = getParserContext().getPrefixMapping().get(m_identity, prefix,
				Integer.MAX_VALUE);
		// An undeclared prefix is reported; an unprefixed name without a default namespace
		// resolves to no namespace.
		if (prefix != null && namespace == null)
		{
			m_validationContext.error(SchemaRepresentationConstraint.srcQName(value.toString()));
			return null;
		}
		// Names are interned in the symbol table's name table, which lets startGroup compare them
		// with ==.
		return m_symbols.getNameTable().get(namespace, localName);
	}

	private boolean parseBoolean(CharArrayReference value, SchemaComponent component) throws TLException
	{
		try
		{
			// An invalid value is reported as an invalid mixed value and counts as false.
			return SchemaContext.parseBoolean(value, false);
		}
		catch (ParseException exception)
		{
			m_validationContext.error(SchemaComponentConstraint.invalidComplexTypeMixed(component.toString(),
					value.toString()));
			return false;
		}
	}

	/** Calls the annotator registered for the component's kind, if any. */
	private void define(SchemaComponent component, Attributes attributes) throws TLException
	{
		// Each component built gets the annotator for its kind together with the element's
		// attributes.
		ComponentAnnotator annotator = m_annotator.getAnnotator(component.getClassId());
		if (annotator != null)
		{
			annotator.onDefinition(getNameTable(), getParserContext(), component, attributes);
		}
	}

	/** Reports an element that may not stand under its parent. */
	private void illegal(Node parent, QName child) throws TLException
	{
		m_validationContext.error(SchemaRepresentationConstraint.unknownTransition(
				(parent != null) ? parent.m_tag.toString() : "#document", child.toString()));
	}

	/**
	 * Reports the unqualified attributes that the element does not take. id and attributes in
	 * other namespaces are always allowed.
	 */
	private void check(Attributes attributes, QName element, String[] allowed) throws TLException
	{
		int length = attributes.getLength();
		for (int i = 0; i < length; i++)
		{
			QName name = attributes.getQName(i);
			// Qualified attributes are skipped, so only unqualified names are checked. Example:
			// sequence with foo="1" reports foo, while minOccurs passes.
			if (name == null || name.getNamespaceURI() != null)
			{
				continue;
			}
			String localName = name.getLocalName().toString();
			boolean found = "id".equals(localName);
			for (int j = 0; !found && j < allowed.length; j++)
			{
				found = allowed[j].equals(localName);
			}
			if (!found)
			{
				m_validationContext.error(SchemaRepresentationConstraint.attributeProhibited(localName,
						element.toString()));
			}
		}
	}

	/** Checks the id attribute: an NCName, unique in the document. */
	private void checkId(Attributes attributes, QName element) throws TLException
	{
		CharArrayReference id = attributes.getValue(m_qNameTable.get(null, ID));
		if (id != null)
		{
			// ids are unique per document, since each child parser starts with an empty set; a
			// repeated id is reported at its second use.
			if (!XSDNCName.validate(id))
			{
				m_validationContext.error(SchemaRepresentationConstraint.schemaIdInvalid(id.toString(),
						element.toString()));
			}
			else if (!m_ids.add(id.toString()))
			{
				m_validationContext.error(SchemaRepresentationConstraint.schemaIdDuplicate(id.toString(),
						element.toString()));
			}
		}
	}

	/** The value of an unqualified attribute, or null. */
	private CharArrayReference value(Attributes attributes, String localName)
	{
		return attributes.getValue(m_qNameTable.get((String) null, localName));
	}

	private CharArrayReference targetNamespace()
	{
		// Follows the schema context in the symbol table, so while an included document is read it
		// gives that document's namespace.
		return m_symbols.m_schemaContext.getTargetNamespace();
	}

	private static boolean same(CharArrayReference a, CharArrayReference b)
	{
		// Two nulls are equal; null against a value is not.
		return (a == null) ? (b == null) : a.equals(b);
	}

	/**
	 * What an open schema element builds; handed to its children as their parent value.
	 */
	private static final class Node
	{
		/** One of the K_ kinds. */
		private final int m_kind;

		/** The name of the element. */
		private QName m_tag;

		/** The simple type a restriction defines. */
		private SchemaComponent m_defined;

		/** The component the element defines, or the one its annotation belongs to. */
		private final SchemaComponent m_component;

		/** The nearest named component, the context of local declarations. */
		private SchemaComponent m_owner;

		/** The complex type whose content is being built. */
		private ComplexType m_type;

		/** The particle being built. */
		private Particle m_particle;

		/** A name: of a group, or of the simple type a restriction belongs to. */
		private QName m_name;

		/** The enumeration values of a restriction, merged when the restriction ends. */
		private Enumeration m_enumeration;

		/** The facets seen in a restriction, one bit each. */
		private int m_facets;

		/** Whether a type, base or item type attribute was given. */
		private boolean m_hasType;

		/** Whether an anonymous type was given as a child. */
		private boolean m_hasChildType;

		/** Documentation text, or the kind of an identity constraint. */
		private UnsyncStringBuffer m_text;

		/**
		 * The key, keyref or unique a constraint node builds, filled by its selector and fields.
		 */
		private IdentityConstraint m_constraint;

		/**
		 * The symbol table's context before this schema element began, restored at its end.
		 */
		private SchemaContext m_previousContext;

		/** The table a redefine's children go to, or null when its document was not read. */
		private RedefinitionTable m_redefinition;

		/**
		 * The symbol table's schema location before this schema element began; revertTo returns to
		 * it at the end.
		 */
		private com.drabenix.validation.SchemaLocation m_previousLocation;

		/**
		 * Kind and component are fixed; the start methods set the other fields.
		 */
		private Node(int kind, SchemaComponent component)
		{
			m_kind = kind;
			m_component = component;
		}
	}
}
