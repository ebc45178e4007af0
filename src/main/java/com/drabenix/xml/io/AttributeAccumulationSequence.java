/*
 * Holds back each element event until its attributes and namespaces have arrived, then emits the
 * element and all of them in one call to storeElementImpl. storeElement records the element as
 * pending, and while it is pending storeNamespace and storeAttribute collect into m_attributes
 * instead of passing events on. Every other event first calls check(), which flushes the pending
 * element so the delegate still gets events in document order. Values delivered in several chunks
 * are joined in m_buffer before being stored.
 */
package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.types.TypedValue;

/**
 * This sequence takes attributes and format them into a single object.
 */
public abstract class AttributeAccumulationSequence extends DelegatingOutputSequence {
	/**
	 * Namespaces and attributes gathered for the pending element; cleared when a new element is
	 * recorded and after each flush.
	 */
	private final Attributes m_attributes;

	/**
	 * Reused holder for the pending element's annotation, filled through copy() rather than
	 * keeping the caller's object; it is never null, so m_wasLastElementTyped records whether it
	 * applies.
	 */
	private final ElementAnnotation m_elementAnnotation = new ElementAnnotation();

	/**
	 * Joins a value sent in several chunks: each chunk with isCompleted false is appended here,
	 * and the completing chunk finishes the value.
	 */
	private final UnsyncStringBuffer m_buffer;
	
	private CharArrayReference m_elementPrefix;
	/**
	 * A non-null name marks an element as pending; check(), storeNamespace and storeAttribute all
	 * test it.
	 */
	private QName m_elementName;
	private int m_elementNodeId;
	private int m_elementDepth;
	private boolean m_wasLastElementEmpty;
	private boolean m_wasLastElementTyped;

	/**
	 * Build an accumulation sequence
	 * 
	 * @param delegate the delegate output sequence to delegate the services to
	 */
	public AttributeAccumulationSequence(OutputSequence delegate) {
		super(delegate);
		m_attributes = new Attributes();
		m_buffer = new UnsyncStringBuffer();
	}
	
	/*
	 * @see
	 * com.drabenix.xml.io.DelegatingOutputSequence#storeDocument(com.drabenix.util
	 * .CharArrayReference)
	 */
	public void storeDocument(CharArrayReference eventName) throws TLException {
		// Flushing first keeps order: a pending element reaches the delegate before this document
		// event.
		check();
		super.storeDocument(eventName);
	}

	/*
	 * @see
	 * com.drabenix.xml.io.DelegatingOutputSequence#storeDocument(com.drabenix.util
	 * .CharArrayReference, com.drabenix.xml.io.PropertyAccessor)
	 */
	public void storeDocument(CharArrayReference eventName, PropertyAccessor properties) throws TLException {
		check();
		super.storeDocument(eventName, properties);
	}

	/*
	 * @see com.drabenix.xml.io.DelegatingOutputSequence#endDocument()
	 */
	public void endDocument() throws TLException {
		check();
		super.endDocument();
	}

	/*
	 * @see
	 * com.drabenix.xml.io.DelegatingOutputSequence#storeNamespace(int,
	 * com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference, int,
	 * com.drabenix.xml.parser.markup.AttributeMarkup, boolean)
	 */
	public final void storeNamespace(int nodeNumber, CharArrayReference nsPrefix, CharArrayReference namespaceURI, int nodeDepth, AttributeMarkup markup,
			boolean isCompleted) throws TLException {
		// With no element pending, the namespace is forwarded unchanged rather than collected.
		if(m_elementName != null) {
			if(isCompleted) {
				if(m_buffer.length() > 0) {
					// Example: a URI sent as "ab" with isCompleted false, then "cd" with
					// isCompleted true, is stored as "abcd"; an unsplit value skips the buffer.
					namespaceURI = m_buffer.append(namespaceURI);
				}
				// The stored value comes from copy(true), which lets the buffer be cleared below;
				// a null markup defaults the quote to '"'.
				m_attributes.addNamespace(nsPrefix != null ? nsPrefix.copy(true) : null,
						namespaceURI.copy(true), nodeDepth,
						markup != null ? markup.getQuoteType() : '"');
				// Cleared so the next chunked value starts empty.
				m_buffer.clear();
			} else {
				m_buffer.append(namespaceURI);
			}
		} else {
			super.storeNamespace(nodeNumber, nsPrefix, namespaceURI, nodeDepth, markup, isCompleted);
		}
	}

	/*
	 * @see com.drabenix.xml.io.DelegatingOutputSequence#storeAttribute(int,
	 * com.drabenix.util.CharArrayReference, com.drabenix.util.xml.QName,
	 * com.drabenix.util.CharArrayReference, int,
	 * com.drabenix.validation.TypeAnnotation,
	 * com.drabenix.xml.parser.markup.AttributeMarkup, boolean)
	 */
	public void storeAttribute(int nodeNumber, CharArrayReference nsPrefix, QName attributeName, CharArrayReference value, int nodeDepth,
			TypeAnnotation annotation, AttributeMarkup markup, boolean isCompleted) throws TLException {
		// Same accumulation as storeNamespace, but the entry also carries the name and type
		// annotation.
		if(m_elementName != null) {
			if(isCompleted) {
				if(m_buffer.length() > 0) {
					value = m_buffer.append(value);
				}
				m_attributes.add(nsPrefix != null ? nsPrefix.copy(true) : null, 
						attributeName, value.copy(true), nodeDepth, annotation,
						markup != null ? markup.getQuoteType() : '"');
				m_buffer.clear();
			} else {
				m_buffer.append(value);
			}
		} else {
			super.storeAttribute(nodeNumber, nsPrefix, attributeName, value, nodeDepth, annotation, markup, isCompleted);
		}
	}

	/*
	 * @see com.drabenix.xml.io.DelegatingOutputSequence#storeBinary(int,
	 * com.drabenix.util.CharArrayReference, byte[], int, int, int, boolean)
	 */
	public void storeBinary(int nodeNumber, CharArrayReference eventName, byte[] bytes, int nodeDepth, int cursor, int size, boolean isCompleted)
			throws TLException {
		check();
		super
				.storeBinary(nodeNumber, eventName, bytes, nodeDepth, cursor, size, isCompleted);
	}

	/*
	 * @see com.drabenix.xml.io.DelegatingOutputSequence#storeCData(int,
	 * com.drabenix.util.CharArrayReference, int, boolean)
	 */
	public void storeCData(int nodeNumber, CharArrayReference chars, int nodeDepth, boolean isCompleted) throws TLException {
		check();
		super.storeCData(nodeNumber, chars, nodeDepth, isCompleted);
	}

	/*
	 * @see com.drabenix.xml.io.DelegatingOutputSequence#storeComment(int,
	 * com.drabenix.util.CharArrayReference, int, boolean)
	 */
	public void storeComment(int nodeNumber, CharArrayReference comment, int nodeDepth, boolean isCompleted) throws TLException {
		check();
		super.storeComment(nodeNumber, comment, nodeDepth, isCompleted);
	}

	/*
	 * @see
	 * com.drabenix.xml.io.DelegatingOutputSequence#storeElement(int,
	 * com.drabenix.util.CharArrayReference, com.drabenix.util.xml.QName, int,
	 * com.drabenix.validation.ElementAnnotation, boolean)
	 */
	public final void storeElement(int nodeNumber, CharArrayReference nsPrefix, QName elementName, int nodeDepth, ElementAnnotation annotation,
			boolean isEmpty) throws TLException {
		// Flushes any element still pending, so two consecutive elements are both emitted, in
		// order, before this one becomes pending.
		check();
		m_elementNodeId = nodeNumber;
		// Kept through copy(true) because the prefix is only used later, when check() flushes the
		// element.
		m_elementPrefix = (nsPrefix != null) ? nsPrefix.copy(true) : null;
		m_elementName = elementName;
		m_elementDepth = nodeDepth;
		m_wasLastElementEmpty = isEmpty;
		m_wasLastElementTyped = (annotation != null);
		if(m_wasLastElementTyped) {
			m_elementAnnotation.copy(annotation); 
		}
		
		// Starts the new element with an empty attribute list.
		m_attributes.clear();
	}
	
	/*
	 * @see
	 * com.drabenix.xml.io.DelegatingOutputSequence#storeElement(int,
	 * com.drabenix.util.CharArrayReference, com.drabenix.util.xml.QName, int,
	 * com.drabenix.validation.ElementAnnotation,
	 * com.drabenix.xml.parser.common.Attributes, boolean)
	 */
	public final void storeElement(int nodeNumber, CharArrayReference prefix,
			QName name, int nodeDepth, ElementAnnotation annotation,
			Attributes attributes, boolean isEmpty) throws TLException {
		// Attributes are already supplied here, so after flushing any pending element this one
		// goes straight to storeElementImpl and never becomes pending.
		check();
		storeElementImpl(nodeNumber, prefix, name, nodeDepth, annotation, attributes, isEmpty);
	}
	
	/*
	 * @see com.drabenix.xml.io.DelegatingOutputSequence#storePI(int,
	 * com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference,
	 * int, com.drabenix.util.CharArrayReference, boolean)
	 */
	public void storePI(int nodeNumber, CharArrayReference target, CharArrayReference data, int nodeDepth, CharArrayReference markup,
			boolean isCompleted) throws TLException {
		check();
		super.storePI(nodeNumber, target, data, nodeDepth, markup, isCompleted);
	}

	/*
	 * @see com.drabenix.xml.io.DelegatingOutputSequence#storeText(int,
	 * com.drabenix.util.CharArrayReference, int, boolean)
	 */
	public void storeText(int nodeNumber, CharArrayReference data, int nodeDepth, boolean isCompleted) throws TLException {
		check();
		super.storeText(nodeNumber, data, nodeDepth, isCompleted);
	}

	/*
	 * @see com.drabenix.xml.io.DelegatingOutputSequence#storeWhiteSpace(int,
	 * com.drabenix.util.CharArrayReference, int, boolean)
	 */
	public void storeWhiteSpace(int nodeNumber, CharArrayReference data, int nodeDepth, boolean isCompleted) throws TLException {
		check();
		super.storeWhiteSpace(nodeNumber, data, nodeDepth, isCompleted);
	}

	/*
	 * @see
	 * com.drabenix.xml.io.DelegatingOutputSequence#storeTypedValue(com.drabenix.xml
	 * .types.TypedValue)
	 */
	public void storeTypedValue(TypedValue value) throws TLException {
		check();
		super.storeTypedValue(value);
	}

	/*
	 * @see com.drabenix.xml.io.DelegatingOutputSequence#setComplete()
	 */
	public void setComplete() throws TLException {
		check();
		super.setComplete();
	}



	/**
	 * Emits the pending element, if any, with its collected attributes; does nothing when none is
	 * pending.
	 */
	private void check() throws TLException {
		if(m_elementName != null) {
			storeElementImpl(m_elementNodeId, m_elementPrefix, m_elementName, m_elementDepth, (m_wasLastElementTyped) ? m_elementAnnotation : null, m_attributes, m_wasLastElementEmpty);
			m_attributes.clear();
			// Ends the pending state, so later namespace and attribute events pass through to the
			// delegate.
			m_elementName = null;
		}
	}
	
	/**
	 * Receives each element exactly once with its full attribute list; when called from check(),
	 * the same Attributes object is cleared right after this returns.
	 */
	protected abstract void storeElementImpl(int nodeNumber, CharArrayReference prefix, QName name, int nodeDepth, ElementAnnotation annotation,
			Attributes attribs, boolean isEmpty) throws TLException ;
}
