/*
 * Receives parser events for a RELAX NG schema and drives one PatternHandler per schema element to
 * fill the RelaxNGState's symbol table, which compile then finishes and returns. A stack of State
 * entries holds, for each open element, its handler, pattern object, default namespace and name.
 * closeElements is the single place that starts a pending element and ends finished ones. Values
 * that arrive in pieces (isNormalized false) gather in one shared buffer until the final piece.
 * include reads another document through this same object, shifting m_baseDepth so its elements
 * nest under the including element; setComplete must run before compile.
 */
package com.drabenix.validation.compiler.relaxng;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Stack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.SymbolTable;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.compiler.relaxng.pattern.DefineHandler;
import com.drabenix.validation.compiler.relaxng.pattern.ElementHandler;
import com.drabenix.validation.compiler.relaxng.pattern.EmptyHandler;
import com.drabenix.validation.compiler.relaxng.pattern.GrammarHandler;
import com.drabenix.validation.compiler.relaxng.pattern.GroupHandler;
import com.drabenix.validation.compiler.relaxng.pattern.IgnoreHandler;
import com.drabenix.validation.compiler.relaxng.pattern.NameHandler;
import com.drabenix.validation.compiler.relaxng.pattern.RefHandler;
import com.drabenix.validation.compiler.relaxng.pattern.StartHandler;
import com.drabenix.validation.compiler.relaxng.pattern.TextHandler;
import com.drabenix.xml.io.AbstractOutputSequence;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a RelaxNG symbol table from parser events. storeElement only records the name. The
 * handler's start runs on the next event, after all attributes have been collected. Every event
 * first calls closeElements(m_baseDepth + depth) so that start and end calls stay in document
 * order, also in a document read by include.
 */
public class RelaxNGCompiler extends AbstractOutputSequence {
  private final RelaxNGState m_relaxNGState;
  private final ParserContext m_parserContext;
  private final ValidationContext m_validationContext;
  /**
   * Name of the element whose start is still pending; set by storeElement, then consumed and
   * nulled by the next closeElements.
   */
  private QName m_element;
  /**
   * Attributes of the pending element, passed to its handler's start and cleared right after.
   */
  private final Attributes m_attributes;
  private final Stack m_stack;
  /**
   * Collects the non-final pieces of one namespace URI, attribute value or text at a time; each
   * final piece empties it.
   */
  private final UnsyncStringBuffer m_buffer;
  private final QName m_nsAttribute;
  private final QName m_dataTypeLibraryAttribute;
  /**
   * System id of the document being read, used by include to spot a document that includes itself.
   */
  private CharArrayReference m_currentURI;
  /**
   * Checked by include before reading; a hit returns the value stored for that href.
   */
  private final Map m_included;
  /**
   * Added to every parser depth: 0 for the top document, and depth + 1 of the include point while
   * an included document is read.
   */
  private int m_baseDepth;
  private static final String NS_ATTRIBUTE = "ns";
  private static final String DATATYPE_LIBRARY_ATTRIBUTE = "datatypeLibrary";

  public RelaxNGCompiler(ParserContext parserContext) {
    assert parserContext != null : "RelaxNGCompiler(): parserContext is null.";
    m_parserContext = parserContext;
    m_validationContext = new ValidationContext(parserContext);
    m_attributes = new Attributes();
    m_stack = new Stack();
    m_buffer = new UnsyncStringBuffer();
    m_relaxNGState = new RelaxNGState(parserContext);
    m_included = new HashMap();

    QNameTable nameTable = parserContext.getNameTable();
    // Interned in the parser's name table so storeAttribute can compare attribute names by
    // identity.
    m_nsAttribute = nameTable.get(null, NS_ATTRIBUTE);
    m_dataTypeLibraryAttribute =
      nameTable.get(null, DATATYPE_LIBRARY_ATTRIBUTE);
  }

  public final QNameTable getNameTable() {
    return (m_parserContext.getNameTable());
  }

  public void storeDocument(CharArrayReference targetSystemIdReference)
    throws TLException {
    // Kept as a copy because include compares hrefs with it and restores it after a nested read.
    m_currentURI =
      (targetSystemIdReference != null
        ? targetSystemIdReference.copy(true)
        : null);
  }

  public void storeElement(
    int lineNumber,
    CharArrayReference namespaceReference,
    QName name,
    int depth,
    ElementAnnotation model,
    boolean isClosed)
    throws TLException {
    // Starts any pending element, then ends open elements until at most m_baseDepth + depth
    // remain, before this name becomes the pending one.
    closeElements(m_baseDepth + depth);
    m_element = name;
  }

  public void storeNamespace(
    int lineNumber,
    CharArrayReference namespaceReference,
    CharArrayReference uri,
    int depth,
    AttributeMarkup attribute,
    boolean isNormalized)
    throws TLException {
    // A split URI is only buffered; the final piece joins any buffered text and is copied so the
    // buffer can be reused.
    if (!isNormalized) {
      m_buffer.append(uri);
    } else {
      CharArrayReference namespaceUri;
      if (m_buffer.length() > 0) {
        namespaceUri = m_buffer.append(uri).copy(false);
        m_buffer.clear();
      } else {
        namespaceUri = uri;
      }

      // The scope depth is shifted by m_baseDepth like every other depth, so prefixes of an
      // included document are unwound together with its elements.
      m_relaxNGState.scopeNamespace(namespaceReference, namespaceUri, m_baseDepth + depth - 1);
    }
  }

  public void storeAttribute(
    int lineNumber,
    CharArrayReference namespaceReference,
    QName name,
    CharArrayReference value,
    int depth,
    TypeAnnotation type,
    AttributeMarkup attribute,
    boolean isNormalized)
    throws TLException {
    if (!isNormalized) {
      m_buffer.append(value);
    } else {
      // The value is copied in both cases because it outlives this call, either in the namespace
      // state or in m_attributes.
      if (m_buffer.length() > 0) {
        value = m_buffer.append(value).copy(false);
        m_buffer.clear();
      } else {
        value = value.copy(false);
      }

      // "ns" sets the default namespace; "datatypeLibrary" is dropped
      if (name == m_nsAttribute) {
        // An empty ns resets the default namespace to none; nothing keeps its copy, so it is
        // released.
        if (value.length() > 0) {
          m_relaxNGState.setNamespace(value);
        } else {
          m_relaxNGState.setNamespace(null);
          value.release();
        }
      } else if (name != m_dataTypeLibraryAttribute) {
        m_attributes.add(
          null,
          name,
          value,
          depth,
          null,
          ('\"'));
      }
    }
  }

  /**
   * Binary data here, and CDATA, comments, PIs and whitespace below, carry nothing for the schema,
   * so their handlers only flush element state.
   */
  public void storeBinary(
    int lineNumber,
    CharArrayReference namespaceReference,
    byte[] buffer,
    int offset,
    int byteCount,
    int depth,
    boolean isNormalized)
    throws TLException {
    closeElements(m_baseDepth + depth);
  }

  public void storeCData(
    int lineNumber,
    CharArrayReference text,
    int depth,
    boolean isNormalized)
    throws TLException {
    closeElements(m_baseDepth + depth);
  }

  public void storeComment(
    int lineNumber,
    CharArrayReference comment,
    int depth,
    boolean isNormalized)
    throws TLException {
    closeElements(m_baseDepth + depth);
  }

  public void storePI(
    int lineNumber,
    CharArrayReference target,
    CharArrayReference data,
    int depth,
    CharArrayReference valueReference,
    boolean isNormalized)
    throws TLException {
    closeElements(m_baseDepth + depth);
  }

  public void storeText(
    int lineNumber,
    CharArrayReference text,
    int depth,
    boolean isNormalized)
    throws TLException {
    closeElements(m_baseDepth + depth);

    // The stack must be non-empty here: text is expected inside an element, whose State
    // closeElements has already pushed.
    State state = (State) m_stack.peek();
    PatternHandler patternHandler = state.m_patternHandler;

    // Handlers that need whole text get one call with isLast true; the others get every piece as
    // it comes, with isNormalized passed as isLast.
    if (patternHandler.isCompleteTextRequired()) {
      if (!isNormalized) {
        m_buffer.append(text);
      } else {
        CharArrayReference completeText;

        if (m_buffer.length() > 0) {
          // Joined pieces are copied out of the shared buffer before it is cleared; a single
          // unsplit piece is passed on as is.
          completeText = m_buffer.append(text).copy(true);
          m_buffer.clear();
        } else {
          completeText = text;
        }

        // currentPattern is the parent's pattern, or null for the root element; newPattern is this
        // element's own pattern.
        patternHandler.text(
          m_parserContext,
          m_relaxNGState,
          m_validationContext,
          (m_stack.getSize() < 2 ? null : ((State) m_stack.peek(1)).m_object),
          state.m_object,
          completeText,
          true);
      }
    } else {
      patternHandler.text(
        m_parserContext,
        m_relaxNGState,
        m_validationContext,
        (m_stack.getSize() < 2 ? null : ((State) m_stack.peek(1)).m_object),
        state.m_object,
        text,
        isNormalized);
    }
  }

  public void storeWhiteSpace(
    int lineNumber,
    CharArrayReference text,
    int depth,
    boolean isNormalized)
    throws TLException {
    closeElements(m_baseDepth + depth);
  }

  /**
   * Depth 0 pops every open element, so each handler's end runs before compile. The end of an
   * included document closes nothing here; include closes its elements.
   */
  public void setComplete() throws TLException {
    if (m_baseDepth == 0) {
      closeElements(0);
    }
  }

  public final ValidationDocument compile() throws TLException {
    SymbolTable symbolTable = m_relaxNGState.getSymbolTable();
    symbolTable.compile(m_validationContext);

    return (symbolTable);
  }

  /**
   * Phase one starts the pending element: its handler builds a pattern from m_attributes and the
   * parent's pattern, and a State is pushed. Phase two pops States while more than depth are open,
   * calling end with the new top's pattern as parent. It returns the last State popped, else the
   * one pushed, else null. Example: with stack [A, B], C pending and depth 1, C is pushed, then C
   * and B are ended in that order and B is returned.
   */
  private State closeElements(int depth) throws TLException {
    State state = null;

    if (m_element != null) {
      PatternHandler patternHandler = getPatternHandler(m_element);
      Object parentPattern =
        (m_stack.isEmpty() ? null : ((State) m_stack.peek()).m_object);
      Object newPattern =
        patternHandler.start(
          m_parserContext,
          m_relaxNGState,
          m_validationContext,
          m_attributes,
          parentPattern);
      m_attributes.clear();

      // The namespace captured here already includes any ns attribute of this element, because
      // storeAttribute applied it before this start.
      state =
        new State(
          patternHandler,
          m_relaxNGState.getNamespace(),
          newPattern,
          m_element);
      m_stack.push(state);
      m_element = null;
    }

    while (depth < m_stack.getSize()) {
      State currentState = (State) m_stack.pop();
      PatternHandler patternHandler = currentState.m_patternHandler;
      Object parentPattern =
        (m_stack.isEmpty() ? null : ((State) m_stack.peek()).m_object);
      Object newPattern = currentState.m_object;

      patternHandler.end(
        m_parserContext,
        m_relaxNGState,
        m_validationContext,
        parentPattern,
        newPattern);
      // Restores the parent's default namespace, or none at the root, so an ns attribute only
      // covers its own subtree.
      m_relaxNGState.setNamespace(m_stack.isEmpty() ? null : ((State) m_stack.peek()).m_namespace);
      state = currentState;
    }

    // Runs on every call, even when nothing was popped, with the same depth bound as the loop.
    m_relaxNGState.unwindNamespaces(depth);

    return (state);
  }

  /**
   * Patterns without a handler of their own, and names that mapElement does not recognise
   * (its -1), fall to IgnoreHandler.
   */
  private PatternHandler getPatternHandler(QName localName) {
    PatternHandler patternHandler;

    switch (m_relaxNGState.mapElement(localName)) {
      case RelaxNGState.DEFINE :
        patternHandler = DefineHandler.getInstance();

        break;

      case RelaxNGState.ELEMENT :
        patternHandler = ElementHandler.getInstance();

        break;

      case RelaxNGState.EMPTY :
        patternHandler = EmptyHandler.getInstance();

        break;

      case RelaxNGState.GRAMMAR :
        patternHandler = GrammarHandler.getInstance();

        break;

      case RelaxNGState.GROUP :
        patternHandler = GroupHandler.getInstance();

        break;

      case RelaxNGState.NAME :
        patternHandler = NameHandler.getInstance();

        break;

      case RelaxNGState.REF :
        patternHandler = RefHandler.getInstance();

        break;

      case RelaxNGState.START :
        patternHandler = StartHandler.getInstance();

        break;

      case RelaxNGState.TEXT :
        patternHandler = TextHandler.getInstance();

        break;

      default :
        patternHandler = IgnoreHandler.getInstance();
    }

    return (patternHandler);
  }

  /**
   * Returns the pattern for href: the current root pattern for a self-reference, a value stored in
   * m_included, or null after reading the document into this compiler.
   */
  protected Object include(
    CharArrayReference hrefReference,
    boolean isInclude,
    int depth)
    throws TLException {
    assert hrefReference != null
    : "RelaxNGCompiler::include(): href is null.";

    // a self-reference resolves to the root pattern of the current document
    if ((m_currentURI != null) && hrefReference.equals(m_currentURI)) {
      // peek counts from the top, as peek(1) above shows, so size - 1 reaches the bottom State,
      // the first element still open.
      State currentState = (State) m_stack.peek(m_stack.getSize() - 1);

      return (currentState.m_object);
    }

    if (m_included.containsKey(hrefReference)) {
      return (m_included.get(hrefReference));
    }

    try {
      // Base depth and URI are saved and restored around the nested read, because the included
      // document's events call back into this same object.
      int baseDepth = m_baseDepth;
      CharArrayReference currentURI = m_currentURI;
      m_baseDepth = depth + 1;

      m_parserContext.read(hrefReference, this);
      m_baseDepth = baseDepth;
      m_currentURI = currentURI;
    } catch (IOException ex) {
      throw new TLException(ex);
    }

    // setComplete closed nothing during the nested read, so this call ends the included document's
    // elements and returns its outermost State, whose name tells whether it was a grammar.
    State state = closeElements(depth + 1);
    QName localName = state.m_element;
    boolean isGrammar =
      (m_relaxNGState.mapElement(localName) == RelaxNGState.GRAMMAR);

    if (isInclude || !isGrammar) {
    }

    return (null);
  }

  /**
   * One entry per open schema element; m_namespace is the default namespace that is restored when
   * its children end.
   */
  private final static class State {
    private final PatternHandler m_patternHandler;
    private final Object m_object;
    private final CharArrayReference m_namespace;
    private final QName m_element;

    private State(
      PatternHandler patternHandler,
      CharArrayReference namespace,
      Object pattern,
      QName element) {
      m_patternHandler = patternHandler;
      m_namespace = namespace;
      m_object = pattern;
      m_element = element;
    }
  }
}
