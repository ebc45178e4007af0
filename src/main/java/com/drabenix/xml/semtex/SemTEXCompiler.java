package com.drabenix.xml.semtex;

import com.drabenix.error.TLException;
import com.drabenix.util.ByteArraySequence;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.IntObjectMap;
import com.drabenix.util.Stack;
import com.drabenix.util.UnsyncByteBuffer;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Element;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SimpleType;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.ValidatingOutputSequence;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.semtex.NullOutputSequence;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.TypedValueFactory;
import com.drabenix.xml.types.XSBoolean;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives validated output events and forwards them to the ElementHandler found in the schema
 * annotations of each element. While retarget() is active, events go to the target instead.
 */
public class SemTEXCompiler extends ValidatingOutputSequence {
  /**
   * Buffer for cdata, comment, pi, text, and namespace and attribute values.
   */
  private UnsyncStringBuffer m_buffer;

  /**
   * Byte array sequence for binary data.
   */
  private ByteArraySequence m_byteSequence;

  /**
   * Buffer for binary data when content streaming is not allowed.
   */
  private UnsyncByteBuffer m_byteBuffer;

  /**
   * Temporary Attributes value for holding them between store Attribute() calls.
   */
  private Attributes m_localAttributes;

  private Stack m_freeElementStack;

  /**
   * The current ElementHandler when streaming an open element. Note: this can be the
   * handler of the top element on m_elementStack.
   */
  protected ElementHandler m_currentHandler;

  /**
   * GlobalContext for the document instance being parsed.
   */
  protected GlobalContext m_globalContext;

  /**
   * Current context for a streaming element.
   */
  protected Object m_currentContext;

  /**
   * Flag indicating whether the start element operation on most recent element should
   * still be executed.
   */
  protected boolean m_startLastElement;

  /**
   * The depth of the current element.
   */
  protected int m_currentDepth;

  /**
   * Stack of open elements.
   */
  protected Stack m_elementStack;

  /**
   * Map of handlers for specific elements.
   */
  protected Map m_handlers;

  /**
   * Indicates a simple type for the text, if any.
   */
  protected int m_textType;

  /**
   * A OutputSequence target for partial instance processing.
   */
  protected OutputSequence m_target;

  /**
   * The target depth specified by the original call to retarget().
   */
  protected int m_targetDepth;

  /**
   * Depth reminder used to determine whether to preserve a target at an element end depth.
   */
  protected int m_breakDepth;

  private boolean m_isClosing;


  /**
   * Construct a new <code>SemTEXCompiler</code> with a default parser context.
   *
   * @param validationDocument <code>ValidationDocument</code> to use with this OutputSequence.
   */
  public SemTEXCompiler(ValidationDocument validationDocument, GlobalContext globalContext) {
    this(validationDocument, new DefaultParserContext(), globalContext);
  }


  /**
   * Construct a new <code>SemTEXCompiler</code> with the given parser context.
   *
   * @param validationDocument <code>ValidationDocument</code> to use with this OutputSequence.
   */
  public SemTEXCompiler(ValidationDocument validationDocument, ParserContext parserContext, GlobalContext globalContext) {
    // The validating superclass is given a NullOutputSequence downstream, so its own output goes
    // nowhere. Handlers and the retarget target only see what this class forwards.
    super(parserContext, validationDocument, NullOutputSequence.getInstance(), 1);
    assert (validationDocument != null) : "SemTEXCompiler(): validationDocument is null.";

    m_globalContext = globalContext;
    m_startLastElement = true;

    m_localAttributes = new Attributes();
    m_buffer = new UnsyncStringBuffer();
    m_byteBuffer = new UnsyncByteBuffer();

    m_elementStack = new Stack();
    m_freeElementStack = new Stack();
    m_handlers = new HashMap();
  }


  protected boolean isElementHandlerConfigured() {
    return (m_currentHandler != null);
  }


  /**
   * Process AttributeMarkup for a namespace node.
   *
   * @param markupIndex Sequential markup index.
   * @param prefix      <code>CharArrayReference</code> containing the namespace prefix, null if default prefix.
   * @param namespace   <code>CharArrayReference</code> containing the namespace namespace.
   */
  public void storeNamespace(int markupIndex, CharArrayReference prefix, CharArrayReference namespace, int writeLength, AttributeMarkup attributeMarkup, boolean isComplete) throws TLException {
    super.storeNamespace(markupIndex, prefix, namespace, writeLength, attributeMarkup, isComplete);

    if (m_target != null)
      m_target.storeNamespace(markupIndex, prefix, namespace, writeLength, attributeMarkup, isComplete);
    else if (m_currentHandler != null) {
      // Streaming here needs both attribute and content streaming. A partial value is handed on at
      // once only in that case, and is buffered otherwise.
      boolean isAttributeStreamingEnabled = m_currentHandler.isAttributeStreamingAllowed();
      boolean isStreaming = isAttributeStreamingEnabled && m_currentHandler.isContentStreamingAllowed();

      flushLastElement(true);

      if (isComplete || isStreaming) {
        // Earlier partial chunks sit in m_buffer. The final chunk is joined to them, so the
        // handler gets the whole value.
        boolean isBuffered = (m_buffer.length() > 0);
        if (isBuffered)
          namespace = m_buffer.append(namespace);

        if (isAttributeStreamingEnabled) {
          m_currentHandler.namespace(m_globalContext, m_currentContext, prefix, namespace, isComplete);
        }
        else {
          // The entry is held in m_localAttributes until startElement, after this call returns.
          m_localAttributes.addNamespace((prefix != null) ? prefix.copy(true) : null, namespace.copy(true), writeLength, AttributeMarkup.getQuoteType(attributeMarkup));
        }

        // The buffer is cleared only once the value is complete. A streamed partial keeps it for
        // the next chunk.
        if (isBuffered && isComplete)
          m_buffer.clear();
      }
      else {
        m_buffer.append(namespace);
      }
    }
  }


  /**
   * Process AttributeMarkup for an attribute node.
   *
   * @param markupIndex Sequential markup index.
   * @param prefix      <code>CharArrayReference</code> containing the attribute prefix, null if default prefix.
   * @param name        <code>QName</code> containing the attribute name.
   */
  public void storeAttribute(int markupIndex, CharArrayReference prefix, QName name, CharArrayReference value, int writeLength, TypeAnnotation annotation, AttributeMarkup attributeMarkup, boolean isComplete) throws TLException {
    super.storeAttribute(markupIndex, prefix, name, value, writeLength, annotation, attributeMarkup, isComplete);

    if (m_target != null)
      m_target.storeAttribute(markupIndex, prefix, name, value, writeLength, annotation, attributeMarkup, isComplete);
    else if (m_currentHandler != null) {
      boolean isAttributeStreamingEnabled = m_currentHandler.isAttributeStreamingAllowed();
      boolean isStreaming = isAttributeStreamingEnabled && m_currentHandler.isContentStreamingAllowed();

      flushLastElement(true);

      if (isComplete || isStreaming) {
        boolean isBuffered = (m_buffer.length() > 0);
        if (isBuffered)
          value = m_buffer.append(value);

        if (isAttributeStreamingEnabled) {
          m_currentHandler.attribute(m_globalContext, m_currentContext, prefix, name, (annotation != null) ? annotation.getSchemaType() : null, value, isComplete);
        }
        else {
          m_localAttributes.add((prefix != null) ? prefix.copy(true) : null, name, value.copy(true), writeLength, annotation, AttributeMarkup.getQuoteType(attributeMarkup));
        }

        if (isBuffered && isComplete)
          m_buffer.clear();
      }
      else {
        m_buffer.append(value);
      }
    }
  }


  /**
   * Process AttributeMarkup for a binary node.
   *
   * @param markupIndex Sequential markup index.
   * @param type        <code>CharArrayReference</code> containing the binary prefix, null if default type.
   * @param bytes       <code>byte[]</code> containing the binary value bytes.
   * @param offset      Offset into the bytes.
   * @param length      Length beyond the offset.
   * @param writeLength Initial write length of data, useful for splitting data.
   */
  public void storeBinary(int markupIndex, CharArrayReference type, byte[] bytes, int offset, int length, int writeLength, boolean isComplete) throws TLException {
    super.storeBinary(markupIndex, type, bytes, offset, length, writeLength, isComplete);

    if (m_target != null)
      m_target.storeBinary(markupIndex, type, bytes, offset, length, writeLength, isComplete);
    else if (m_currentHandler != null) {
      if (m_currentHandler.isContentStreamingAllowed()) {
        // One ByteArraySequence is created and then repointed for each chunk, instead of a new one
        // per call.
        if (m_byteSequence == null)
          m_byteSequence = new ByteArraySequence(bytes, offset, length);
        else {
          m_byteSequence.retarget(bytes);
          m_byteSequence.reposition(offset, length);
        }

        m_currentHandler.binary(m_globalContext, m_currentContext, type, m_byteSequence, isComplete);
      }
      else {
        // Without content streaming, bytes pile up until the final chunk. A binary value with no
        // bytes never reaches the handler.
        m_byteBuffer.append(bytes, offset, length);

        if (isComplete && m_byteBuffer.getLength() > 0) {
          m_currentHandler.binary(m_globalContext, m_currentContext, type, m_byteBuffer, true);

          m_byteBuffer.clear();
        }
      }
    }
  }


  /**
   * Process AttributeMarkup for a cdata node.
   *
   * @param markupIndex Sequential markup index.
   * @param cdata       <code>CharArrayReference</code> containing the cdata.
   * @param writeLength Initial write length of data, useful for splitting data.
   */
  public void storeCData(int markupIndex, CharArrayReference cdata, int writeLength, boolean isComplete) throws TLException {
    super.storeCData(markupIndex, cdata, writeLength, isComplete);

    if (m_target != null)
      m_target.storeCData(markupIndex, cdata, writeLength, isComplete);
    else if (m_currentHandler != null) {
      if (m_currentHandler.isContentStreamingAllowed())
        m_currentHandler.cdata(m_globalContext, m_currentContext, cdata, isComplete);
      else {
        if (!isComplete)
          m_buffer.append(cdata);
        else {
          // A value that arrives in one piece is passed straight through. Otherwise the buffered
          // chunks plus this one are passed. The buffer is shared across node kinds, so it is
          // cleared after each complete value.
          CharArrayReference buffer = (m_buffer.length() > 0) ? m_buffer.append(cdata) : cdata;
          m_currentHandler.cdata(m_globalContext, m_currentContext, buffer, true);

          m_buffer.clear();
        }
      }
    }
  }


  /**
   * Process AttributeMarkup for a comment node.
   *
   * @param markupIndex Sequential markup index.
   * @param comment     <code>CharArrayReference</code> containing the comment data.
   * @param writeLength Initial write length of data, useful for splitting data.
   */
  public void storeComment(int markupIndex, CharArrayReference comment, int writeLength, boolean isComplete) throws TLException {
    super.storeComment(markupIndex, comment, writeLength, isComplete);

    if (m_target != null)
      m_target.storeComment(markupIndex, comment, writeLength, isComplete);
    else if (m_currentHandler != null) {
      if (m_currentHandler.isContentStreamingAllowed())
        m_currentHandler.comment(m_globalContext, m_currentContext, comment, isComplete);
      else {
        if (!isComplete)
          m_buffer.append(comment);
        else {
          CharArrayReference buffer = (m_buffer.length() > 0) ? m_buffer.append(comment) : comment;
          m_currentHandler.comment(m_globalContext, m_currentContext, buffer, true);

          m_buffer.clear();
        }
      }
    }
  }


  /**
   * Process AttributeMarkup for an element node.
   *
   * @param markupIndex Sequential markup index.
   * @param prefix      <code>CharArrayReference</code> containing the element prefix, null if default prefix.
   * @param name        <code>QName</code> containing the element name.
   * @param depth       Depth count of the current element.
   */
  public void storeElement(int markupIndex, CharArrayReference prefix, QName name, int depth, ElementAnnotation elementAnnotation, boolean isEmpty) throws TLException {
    super.storeElement(markupIndex, prefix, name, depth, elementAnnotation, isEmpty);

    // While retargeted, elements are neither pushed nor counted in m_currentDepth. They belong to
    // the target.
    if (m_target != null)
      m_target.storeElement(markupIndex, prefix, name, depth, elementAnnotation, isEmpty);
    else {
      m_currentHandler = null;
      m_startLastElement = true;
      m_currentDepth = depth;
      m_localAttributes.clear();
      m_textType = 0;

      Element element = m_validationDocument.getElement(name, null);
      SchemaComponent component = (element != null) ? m_validationDocument.get(element.getUniqueId()) : null;

      IntObjectMap annotations = getAnnotations(component);

      ElementNode node = getElementNode(markupIndex, name, prefix, null, component, isEmpty);
      m_elementStack.push(node);

      if (annotations != null) {
        m_currentHandler = (ElementHandler) annotations.get(0);

        // Entry 2 of the annotations is read as an XSBoolean. Typed text is used only when that
        // flag is true and the base component's class id is 4.
        XSBoolean whiteSpaceToken = (XSBoolean) annotations.get(2);
        SchemaComponent baseComponent = (component != null) ? component.getBase() : null;

        if ((baseComponent != null) && (baseComponent.getClassId() == SimpleType.CLASS) &&
            (whiteSpaceToken != null && whiteSpaceToken.getBooleanValue()))
          m_textType = component.getBasicType();
      }

      // The handler found along the base chain stays unless the component or its direct base
      // has annotations of its own.
      if (component != null) {
        IntObjectMap annotation = (IntObjectMap) component.getAnnotation();
        if (annotation == null) {
          SchemaComponent base = component.getBase();
          if (base != null)
            annotation = (IntObjectMap) base.getAnnotation();
        }

        if (annotation != null) {
          m_currentHandler = (ElementHandler) annotation.get(0);
          m_handlers.put(name, m_currentHandler);
        }
      }

      // The handler is stored on the node so it can be restored when a child closes.
      node.m_handler = m_currentHandler;
    }
  }


  /**
   * Process AttributeMarkup for an element node.
   *
   * @param markupIndex Sequential markup index.
   * @param prefix      <code>CharArrayReference</code> containing the element prefix, null if default prefix.
   * @param name        <code>QName</code> containing the element name.
   * @param depth       Depth count of the current element.
   * @param attributes  <code>Attributes</code> containing the attribute and namespace data.
   */
  public void storeElement(int markupIndex, CharArrayReference prefix, QName name, int depth, ElementAnnotation elementAnnotation, Attributes attributes, boolean isEmpty) throws TLException {
    // The element is registered first, so the attribute events replayed below find its node and
    // handler.
    storeElement(markupIndex, prefix, name, depth, elementAnnotation, isEmpty);
    attributes.store((OutputSequence) this, markupIndex);
  }


  /**
   * Process AttributeMarkup for a processing instruction node.
   *
   * @param markupIndex Sequential markup index.
   * @param target      <code>CharArrayReference</code> containing the processing instruction target.
   * @param data        <code>CharArrayReference</code> containing the processing instruction data.
   * @param writeLength Initial write length of data, useful for splitting data.
   */
  public void storePI(int markupIndex, CharArrayReference target, CharArrayReference data, int writeLength, CharArrayReference reservedData, boolean isComplete) throws TLException {
    super.storePI(markupIndex, target, data, writeLength, reservedData, isComplete);

    if (m_target != null)
      m_target.storePI(markupIndex, target, data, writeLength, reservedData, isComplete);
    else if (m_currentHandler != null) {
      if (m_currentHandler.isContentStreamingAllowed())
        m_currentHandler.processingInstruction(m_globalContext, m_currentContext, target, data, isComplete);
      else {
        // Only the data is buffered. The target from the final call is the one passed on.
        if (!isComplete)
          m_buffer.append(data);
        else {
          CharArrayReference buffer = (m_buffer.length() > 0) ? m_buffer.append(data) : data;
          m_currentHandler.processingInstruction(m_globalContext, m_currentContext, target, buffer, true);

          m_buffer.clear();
        }
      }
    }
  }


  /**
   * Process AttributeMarkup for a text node.
   *
   * @param markupIndex  Sequential markup index.
   * @param text         <code>CharArrayReference</code> containing the text data.
   * @param writeLength Write length of the text, useful with splitting.
   * @param isComplete    Flag indicating whether a write operation is at the end of streaming data.
   */
  public void storeText(int markupIndex, CharArrayReference text, int writeLength, boolean isComplete) throws TLException {
    super.storeText(markupIndex, text, writeLength, isComplete);

    if (m_target != null)
      m_target.storeText(markupIndex, text, writeLength, isComplete);
    else if (m_currentHandler != null) {
      // Text of a simple type is always buffered to completion and handed on as a TypedValue,
      // whatever the streaming setting.
      if (m_textType != 0) {
        if (!isComplete)
          m_buffer.append(text);
        else {
          CharArrayReference buffer = (m_buffer.length() > 0) ? m_buffer.append(text) : text;
          TypedValue value = TypedValueFactory.typedValueFor(m_textType);
          value.attach(buffer);

          m_currentHandler.text(m_globalContext, m_currentContext, value);
          m_buffer.clear();
        }
      }
      else if (m_currentHandler.isContentStreamingAllowed())
        m_currentHandler.text(m_globalContext, m_currentContext, text, isComplete);
      else {
        if (!isComplete)
          m_buffer.append(text);
        else {
          CharArrayReference buffer = (m_buffer.length() > 0) ? m_buffer.append(text) : text;
          m_currentHandler.text(m_globalContext, m_currentContext, buffer, isComplete);

          m_buffer.clear();
        }
      }
    }
  }


  public void setComplete() throws TLException {
    // The superclass closes every open element, post-validates and completes its sink before the
    // buffers are emptied.
    super.setComplete();

    // Clean-up of the buffers.
    m_localAttributes.clear();
    m_buffer.clear();
    m_byteBuffer.clear();
  }


  public Object newGlobalContext() {
    return null;
  }


  /**
   * Redirect subsequent events to the given target until the current element is closed.
   *
   * @param target <code>OutputSequence</code> receiving the events.
   */
  public void retarget(OutputSequence target) throws TLException {
    m_target = target;
    // Events go to the target starting with the children of the current element. m_breakDepth
    // marks the depth at which closeElements completes the target.
    m_targetDepth = m_currentDepth + 1;
    m_breakDepth = m_currentDepth;
  }


  public void reset() {
    super.reset();

    while (!m_elementStack.isEmpty())
      m_elementStack.pop();
    m_target = null;
    m_targetDepth = 0;
    m_breakDepth = 0;
    m_currentDepth = 0;
    m_currentHandler = null;
    m_currentContext = null;
    m_startLastElement = true;
    m_isClosing = false;
  }


  /**
   * @param isStreaming True if the last element may be processed using stream methods, false if not.
   */
  private void flushLastElement(boolean isStreaming) throws TLException {
    // startElement runs at most once per element, because m_startLastElement is cleared below. On
    // a streaming call it waits until the handler accepts streamed attributes. Otherwise
    // attributes pile up in m_localAttributes and the start is fired from closeElements.
    if (m_startLastElement && (!isStreaming || m_currentHandler.isAttributeStreamingAllowed())) {
      ElementNode node = (ElementNode) m_elementStack.peek();
      // The parent's context comes from the entry below the top of the stack, and is null at the
      // root.
      ElementNode parent = (m_elementStack.getSize() > 1) ? (ElementNode) m_elementStack.peek(1) : null;

      // Collected attributes are passed only when the handler does not stream them. A streaming
      // handler has already had them through attribute() and namespace().
      Attributes attributedValue = (!m_currentHandler.isAttributeStreamingAllowed()) ? m_localAttributes : null;
      node.m_context = m_currentHandler.startElement(m_globalContext, (parent != null) ? parent.m_context : null, node.m_prefix, node.m_name, node.m_type, attributedValue, node.m_isEmpty);
      m_currentContext = node.m_context;
      m_startLastElement = false;
    }
  }


  /**
   * Close elements to a specific depth.
   *
   * @param depth int with the depth to close to.
   */
  protected void closeElements(int depth) throws TLException {
    // Validation sees the close before any handler is told of it.
    super.closeElements(depth);

    // Note: preserve semantics for the m_isClosing member.
    final boolean wasClosing = m_isClosing;
    try {
      // m_isClosing makes a nested call that arrives while closing is in progress a no-op. Code
      // below may call out to the target and handlers.
      if (!m_isClosing && m_currentDepth >= 0) {
        m_isClosing = true;

        if (m_target != null) {
          // The target is finished only when closing reaches the depth saved by retarget().
          // Example: retarget at depth 3 gives a break depth of 3. closeElements(4) keeps the
          // target, and closeElements(3) completes it and pops the depth-3 element.
          if (m_breakDepth >= depth) {
            m_target.setComplete();
            m_target = null;

            ElementNode node = (ElementNode) m_elementStack.pop();
            ElementNode parent = (ElementNode) m_elementStack.peek();

            if (m_currentHandler != null)
              m_currentHandler.endElement(m_globalContext, (parent != null) ? parent.m_context : null, node.m_context);

            m_currentHandler = (parent != null) ? parent.m_handler : null;
            m_currentContext = (parent != null) ? parent.m_context : null;
            m_currentDepth--;
          }
        }
        else {
          // A start held back for non-streamed attributes is fired here, so every endElement
          // follows its startElement.
          if (m_currentHandler != null)
            flushLastElement(false);
        }

        // This pops every open element at or below the requested depth. Example: with a current
        // depth of 3, closeElements(2) ends the elements at depths 3 and 2 and leaves the depth at
        // 1. The parent's handler is restored after each pop.
        while (!m_elementStack.isEmpty() && depth <= m_currentDepth) {
          ElementNode node = (ElementNode) m_elementStack.pop();
          ElementNode parent = (ElementNode) m_elementStack.peek();

          if (m_currentHandler != null)
            m_currentHandler.endElement(m_globalContext, (parent != null) ? parent.m_context : null, node.m_context);

          m_currentHandler = (parent != null) ? parent.m_handler : null;
          m_currentContext = (parent != null) ? parent.m_context : null;

          m_currentDepth--;
        }
      }
    }
    catch (TLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new TLException(e);
    }
    finally {
      m_isClosing = wasClosing;
    }
  }


  protected ElementNode getElementNode(int markupIndex, QName name, CharArrayReference prefix, Object context, SchemaComponent component, boolean isEmpty) {
    ElementNode node = null;

    // An ElementNode is taken from the free stack when one is there, and is otherwise allocated.
    if (m_freeElementStack.getSize() == 0)
      node = new ElementNode(name, prefix, context, component, isEmpty);
    else {
      node = (ElementNode) m_freeElementStack.pop();
      node.attach(name, prefix, context, component, isEmpty);
    }

    return node;
  }


  /**
   * Find the annotations of a component or of its nearest annotated base.
   *
   * @param component <code>SchemaComponent</code> for the current element.
   * @return <code>IntObjectMap</code> containing the default annotations for the current element.
   */
  protected IntObjectMap getAnnotations(SchemaComponent component) {
    // Returns the annotations of the component, or of the nearest base that has any. It returns
    // null when the chain has none or the component is null.
    IntObjectMap elementAnnotations = null;
    SchemaComponent currentComponent = component;

    while (currentComponent != null) {
      elementAnnotations = (IntObjectMap) currentComponent.getAnnotation();
      if (elementAnnotations != null)
        break;
      else {
        currentComponent = currentComponent.getBase();
      }
    }

    return elementAnnotations;
  }


  /**
   * Entry on the element stack for an open element.
   */
  private class ElementNode {
    private CharArrayReference m_prefix;

    private QName m_name;

    private Object m_context;

    private boolean m_isEmpty;

    private SchemaComponent m_type;

    private ElementHandler m_handler;


    public ElementNode(QName name, CharArrayReference prefix, Object context, SchemaComponent type, boolean isEmpty) {
      m_prefix = prefix;
      m_name = name;
      m_context = context;
      m_type = type;
      m_isEmpty = isEmpty;
    }


    public void attach(QName name, CharArrayReference prefix, Object context, SchemaComponent type, boolean isEmpty) {
      m_prefix = prefix;
      m_name = name;
      m_context = context;
      m_type = type;
      m_isEmpty = isEmpty;
    }


    public String toString() {
      return "element "+m_name+" --> "+m_context;
    }
  }
}
