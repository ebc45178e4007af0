package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Pair;
import com.drabenix.util.Stack;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.types.TypedValue;

/**
 * Keeps open elements on a stack. Every store call first ends the elements nested deeper than its
 * depth, calling endElement for each. E is an optional per-element object supplied by
 * getUserObject.
 */
public abstract class StackOutputSequence<E> extends AbstractOutputSequence
   {
   private final Stack<Pair<QName, E>> m_stack = new Stack<Pair<QName, E>>();

   /**
    * Pool of popped pairs that pair() reuses, so a new Pair is not allocated for every element.
    */
   private final Stack<Pair<QName, E>> m_free = new Stack<Pair<QName, E>>();

   protected StackOutputSequence()
      {
      }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void storeDocument(CharArrayReference name) throws TLException
      {
      // Depth -1 ends every open element before a new document starts.
      close(-1);
      storeDocumentImpl(name, NullPropertyAccessor.getInstance());
      }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void storeDocument(CharArrayReference name, PropertyAccessor props) throws TLException
      {
      close(-1);
      storeDocumentImpl(name, props);
      }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void endDocument() throws TLException
      {
      close(-1);
      endDocumentImpl();
      }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void storeBinary(int numChunks, CharArrayReference str, byte[] base64Bytes, int length, int radix, int depth, boolean bound)
         throws TLException
      {
      // Elements are ended while the stack holds more entries than depth. For example, with three
      // open elements and depth 1, the two innermost are ended, and the new node follows the one
      // that remains.
      close(depth);
      storeBinaryImpl(numChunks, str, base64Bytes, length, radix, depth, bound);
      }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void storeCData(int numChunks, CharArrayReference str, int depth, boolean bound) throws TLException
      {
      close(depth);
      storeCDataImpl(numChunks, str, depth, bound);
      }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void storeComment(int numChunks, CharArrayReference str, int depth, boolean bound) throws TLException
      {
      close(depth);
      storeCommentImpl(numChunks, str, depth, bound);
      }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void storeElement(int numChunks, CharArrayReference scope, QName name, int depth, ElementAnnotation annotation, boolean setNil)
         throws TLException
      {
      // After close(depth) the top of the stack is the parent, so the parent name must be read
      // before the push.
      close(depth);
      storeElementImpl(numChunks, scope, getParentName(), name, depth, annotation, setNil);
      // The element is tracked only after storeElementImpl returns; if it throws, nothing is
      // pushed.
      m_stack.push(pair(name));
      }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void storeElement(int numChunks, CharArrayReference scope, QName name, int depth, ElementAnnotation annotation,
                                  Attributes attributes, boolean setNil) throws TLException
      {
      close(depth);
      storeElementImpl(numChunks, scope, getParentName(), name, depth, annotation, attributes, setNil);
      m_stack.push(pair(name));
      }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void storePI(int numChunks, CharArrayReference str, CharArrayReference target, int depth, CharArrayReference content, boolean bound)
         throws TLException
      {
      close(depth);
      storePIImpl(numChunks, str, target, depth, content, bound);
      }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void storeText(int numChunks, CharArrayReference str, int depth, boolean bound) throws TLException
      {
      close(depth);
      storeTextImpl(numChunks, str, depth, bound);
      }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void storeWhiteSpace(int numChunks, CharArrayReference str, int depth, boolean bound) throws TLException
      {
      close(depth);
      storeWhiteSpaceImpl(numChunks, str, depth, bound);
      }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void storeTypedValue(TypedValue value) throws TLException
      {
      // A typed value ends all open elements first, as do setComplete and the document calls.
      close(-1);
      storeTypedValueImpl(value);
      }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void setComplete() throws TLException
      {
      close(-1);
      setCompleteImpl();
      }

   /**
    * If an element is currently in store, then the qualified name of the parent element is returned.  {@code null} is returned if no element is current.
    * @return the qualified name of the parent element or {@code null} if no element is current.
    */
   protected final QName getParentName()
      {
      // While storeElementImpl runs this is the parent of the element being stored; at other times
      // it is the innermost open element.
      return m_stack.isEmpty() ? null : m_stack.peek().getA();
      }

   private Pair<QName, E> pair(QName qn)
      {
      // A pooled pair still holds its previous user object, which is offered to getUserObject as
      // reuse.
      Pair<QName, E> pair = m_free.isEmpty() ? new Pair<QName, E>() : m_free.pop();
      pair.setKey(qn);
      pair.setValue(getUserObject(qn, pair.getValue()));
      return pair;
      }

   /**
    * By default no user object is attached. Override to create one per element, optionally
    * recycling reuse.
    */
   protected E getUserObject(QName qn, E reuse)
      {
      return null;
      }

   /**
    * Each overload forwards to the next one, dropping an argument, so a subclass overrides only
    * the form it needs.
    */
   protected void endElement(QName qn, E parentUO, E uo) throws TLException
      {
      endElement(qn, parentUO);
      }

   protected void endElement(QName qn, E uo) throws TLException
      {
      endElement(qn);
      }

   protected void endElement(QName qn) throws TLException
      {
      }

   private void close(int depth) throws TLException
      {
      // Depth -1 empties the stack, because any size is greater than -1.
      while (!m_stack.isEmpty() && (depth < m_stack.getSize()))
         {
         Pair<QName, E> cur = m_stack.pop();
         // The outermost element has no parent, and the null check passes a null parent object for
         // it.
         Pair<QName, E> par = m_stack.peek();
         // The pair goes back to the pool before endElement runs. Its key and value are still
         // intact during that call, because pair() is not invoked in between.
         m_free.push(cur);
         endElement(cur.getA(), par != null ? par.getB() : null, cur.getB());
         }
      }

   /**
    * Unlike getParentName, this does not check for an empty stack, so an element must be open.
    */
   protected final QName getElementInScope()
      {
      return m_stack.peek().getA();
      }

   /**
    * The default ignores parentName and forwards to the overload without it.
    */
   protected void storeElementImpl(int numChunks, CharArrayReference scope, QName parentName, QName name, int depth, ElementAnnotation annotation,
                                   boolean setNil) throws TLException
      {
      storeElementImpl(numChunks, scope, name, depth, annotation, setNil);
      }

   protected void storeElementImpl(int numChunks, CharArrayReference scope, QName parentName, QName name, int depth, ElementAnnotation annotation,
                                   Attributes attributes, boolean setNil) throws TLException
      {
      storeElementImpl(numChunks, scope, name, depth, annotation, attributes, setNil);
      }

   /**
    * This is a NULL implementation.  Subclasses that wish to handle this method must implement and override in a concrete subclass.
    * @see OutputSequence#storeDocument(com.drabenix.util.CharArrayReference,PropertyAccessor)
    */
   protected void storeDocumentImpl(CharArrayReference name, PropertyAccessor props) throws TLException
      {
      }

   /**
    * This is a NULL implementation.  Subclasses that wish to handle this method must implement and override in a concrete subclass.
    * @see OutputSequence#endDocument()
    */
   protected void endDocumentImpl() throws TLException
      {
      }

   /**
    * This is a NULL implementation.  Subclasses that wish to handle this method must implement and override in a concrete subclass.
    * @see OutputSequence#storeBinary(int, CharArrayReference, byte[], int, int, int, boolean)
    */
   protected void storeBinaryImpl(int numChunks, CharArrayReference str, byte[] base64Bytes, int length, int radix, int depth, boolean bound)
         throws TLException
      {
      }

   /**
    * This is a NULL implementation.  Subclasses that wish to handle this method must implement and override in a concrete subclass.
    * @see OutputSequence#storeCData(int, CharArrayReference, int, boolean)
    */
   protected void storeCDataImpl(int numChunks, CharArrayReference str, int depth, boolean bound) throws TLException
      {
      }

   /**
    * This is a NULL implementation.  Subclasses that wish to handle this method must implement and override in a concrete subclass.
    * @see OutputSequence#storeComment(int, CharArrayReference, int, boolean)
    */
   protected void storeCommentImpl(int numChunks, CharArrayReference str, int depth, boolean bound) throws TLException
      {
      }

   /**
    * This is a NULL implementation.  Subclasses that wish to handle this method must implement and override in a concrete subclass.
    * @see OutputSequence#storeElement(int, CharArrayReference, QName, int, ElementAnnotation, boolean)
    */
   protected void storeElementImpl(int numChunks, CharArrayReference scope, QName name, int depth, ElementAnnotation annotation, boolean setNil)
         throws TLException
      {
      }

   /**
    * This implementation stores the element and then lets the supplied attributes store themselves to this sequence.
    * @see OutputSequence#storeElement(int, CharArrayReference, QName, int, ElementAnnotation, Attributes, boolean)
    */
   protected void storeElementImpl(int numChunks, CharArrayReference scope, QName name, int depth, ElementAnnotation annotation, Attributes attributes,
                                   boolean setNil) throws TLException
      {
      // The element is stored before its attributes, so the attribute stores reach this sequence
      // after the element. attributes must not be null.
      storeElementImpl(numChunks, scope, name, depth, annotation, setNil);
      attributes.store(this, numChunks);
      }

   /**
    * This is a NULL implementation.  Subclasses that wish to handle this method must implement and override in a concrete subclass.
    * @see OutputSequence#storePI(int, CharArrayReference, CharArrayReference, int, CharArrayReference, boolean)
    */
   protected void storePIImpl(int numChunks, CharArrayReference str, CharArrayReference target, int depth, CharArrayReference content, boolean bound)
         throws TLException
      {
      }

   /**
    * This is a NULL implementation.  Subclasses that wish to handle this method must implement and override in a concrete subclass.
    * @see OutputSequence#storeText(int, CharArrayReference, int, boolean)
    */
   protected void storeTextImpl(int numChunks, CharArrayReference str, int depth, boolean bound) throws TLException
      {
      }

   /**
    * This is a NULL implementation.  Subclasses that wish to handle this method must implement and override in a concrete subclass.
    * @see OutputSequence#storeWhiteSpace(int, CharArrayReference, int, boolean)
    */
   protected void storeWhiteSpaceImpl(int numChunks, CharArrayReference str, int depth, boolean bound) throws TLException
      {
      }

   /**
    * This is a NULL implementation.  Subclasses that wish to handle this method must implement and override in a concrete subclass.
    * @see OutputSequence#storeTypedValue(TypedValue)
    */
   protected void storeTypedValueImpl(TypedValue value) throws TLException
      {
      }

   /**
    * This is a NULL implementation.  Subclasses that wish to handle this method must implement and override in a concrete subclass.
    * @see OutputSequence#setComplete()
    */
   protected void setCompleteImpl() throws TLException
      {
      }
   }
