package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Stack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.exception.InvalidOperationException;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.markup.DocTypeMarkup;
import com.drabenix.xml.types.TypedValue;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * A sequence that provides a bridge to event based SAX parsers. This sequence should be
 * used *ONLY* at the end of the processing chain.
 * <p/>
 * Warning: this class is not multithread safe.
 * 
 */
public class ContentHandlerOutputSequence extends AbstractOutputSequence {
	protected ContentHandler m_contentHandler;

	/**
	 * Each open element takes three entries, pushed as qName, localName, uri. They are therefore
	 * popped as uri first.
	 */
	protected Stack<String> m_elements;

	/**
	 * For each element there is a null marker, followed by prefix/URI pairs for the mappings
	 * declared on that element.
	 */
	protected Stack<String> m_prefixes;

	protected AttributesImpl m_attributes;

	protected CharArrayReference m_lastPrefix;

	/**
	 * Non-null while a start tag is held back. SAX needs every attribute at startElement, so the
	 * call waits until the next event shows that the attributes are complete.
	 */
	protected QName m_lastName;

	/**
	 * -1 means no element is open. The first startElement brings the depth to 0.
	 */
	protected int m_depth;

	protected boolean m_isStarted;

	protected UnsyncStringBuffer m_buffer;

	protected boolean m_isEnded;

	protected static final String CDATA = "CDATA";

	/**
	 * Build a sequence wrapping a SAX content handler.
	 * 
	 * @param contentHandler the SAX content handler to wrap
	 */
	public ContentHandlerOutputSequence(ContentHandler contentHandler) {
		assert contentHandler != null : "ContentHandlerOutputSequence(): contentHandler is null.";

		m_contentHandler = contentHandler;

		m_elements = new Stack<String>();

		m_prefixes = new Stack<String>();

		m_attributes = new AttributesImpl();

		m_depth = -1;

		m_isStarted = false;

		m_buffer = new UnsyncStringBuffer();
	}

	/*
	 * @see com.drabenix.xml.io.AbstractOutputSequence#getNameTable()
	 */
	public final QNameTable getNameTable() {
		// does not use a name table
		return null;
	}

	/*
	 * @see com.drabenix.xml.io.OutputSequence#identify(com.drabenix.util.CharArrayReference, PropertyAccessor)
	 */
	public void identify(CharArrayReference identifier, PropertyAccessor accessor) throws TLException {
		// ignore for now
	}

	/*
	 * @see com.drabenix.xml.io.AbstractOutputSequence#storeDocument(com.drabenix.util.CharArrayReference)
	 */
	public final void storeDocument(CharArrayReference eventName) {
		// ignore for now
	}

	/*
	 * @see com.drabenix.xml.io.AbstractOutputSequence#storeNamespace(int, com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference,
	 *      int, com.drabenix.xml.parser.markup.AttributeMarkup, boolean)
	 */
	public final void storeNamespace(int nodeNumber, CharArrayReference prefix, CharArrayReference namespaceURI, int nodeDepth,
			AttributeMarkup attributeMarkup, boolean isCompleted) throws TLException {
		assert namespaceURI != null : "ContentHandlerOutputSequence::storeNamespace(): namespaceURI is null.";

		checkStarted();

		if(isCompleted) {
			// A default namespace declaration is reported with the empty prefix, as SAX expects.
			String nsPrefix = (prefix != null) ? prefix.toString() : "";
			String nsUri;
			// Fragments are joined, then the buffer is cleared so the next value starts empty.
			if(m_buffer.length() > 0) {
				m_buffer.append(namespaceURI);
				nsUri = m_buffer.toString();
				m_buffer.clear();
			} else {
				nsUri = namespaceURI.toString();
			}

			try {
				// The mapping is reported now, before the held-back startElement, which matches
				// SAX ordering.
				m_contentHandler.startPrefixMapping(nsPrefix, nsUri);

				// Pushed above the element's null marker, so the mapping is ended together with
				// that element.
				m_prefixes.push(nsPrefix);
				m_prefixes.push(nsUri);

			} catch(SAXException e) {
				throw new InvalidOperationException("", e);
			}
		} else {
			
			m_buffer.append(namespaceURI);
		}
	}

	/*
	 * @see com.drabenix.xml.io.AbstractOutputSequence#storeAttribute(int, com.drabenix.util.CharArrayReference,
	 *      com.drabenix.util.xml.QName, com.drabenix.util.CharArrayReference, int, com.drabenix.validation.TypeAnnotation,
	 *      com.drabenix.xml.parser.markup.AttributeMarkup, boolean)
	 */
	public final void storeAttribute(int nodeNumber, CharArrayReference prefix, QName localPart, CharArrayReference value, int nodeDepth,
			TypeAnnotation annotation, AttributeMarkup attributeMarkup, boolean isCompleted) throws TLException {
		assert localPart != null && localPart.getLocalName() != null : "ContentHandlerOutputSequence::storeAttribute(): name is null.";
		assert value != null : "ContentHandlerOutputSequence::storeAttribute(): value is null.";

		checkStarted();

		if(isCompleted) {
			
			CharArrayReference namespaceURI = localPart.getNamespaceURI();
			CharArrayReference localName = localPart.getLocalName();
			
			StringBuffer qNameBuffer = new StringBuffer();
			if(prefix != null) {
				qNameBuffer.append(prefix.getArray(), prefix.getOffset(), prefix.getLength());
				qNameBuffer.append(':');
			}
			qNameBuffer.append(localName.getArray(), localName.getOffset(), localName.getLength());

			String attributeValue;
			if(m_buffer.length() > 0) {
				m_buffer.append(value);
				attributeValue = m_buffer.toString();
				m_buffer.clear();
			} else {
				attributeValue = value.toString();
			}
		
			// No type information is passed on: every attribute is reported as CDATA.
			m_attributes.addAttribute((namespaceURI != null) ? namespaceURI.toString() : "", localName.toString(), qNameBuffer.toString(),
					CDATA, attributeValue);
			
		} else {
			
			m_buffer.append(value);
		}
	}

	/*
	 * @see com.drabenix.xml.io.AbstractOutputSequence#storeBinary(int, com.drabenix.util.CharArrayReference, byte[], int, int, int,
	 *      boolean)
	 */
	public final void storeBinary(int nodeNumber, CharArrayReference prefix, byte[] buffer, int nodeDepth, int cursor, int size,
			boolean isCompleted) {
		// ignore binary
	}

	/*
	 * @see com.drabenix.xml.io.AbstractOutputSequence#storeCData(int, com.drabenix.util.CharArrayReference, int, boolean)
	 */
	public final void storeCData(int nodeNumber, CharArrayReference chars, int nodeDepth, boolean isCompleted) throws TLException {
		assert chars != null : "ContentHandlerOutputSequence::storeCData(): data is null.";

		checkStarted();

		// close the elements as if a new element was written
		closeElements(nodeDepth);

		try {
			m_contentHandler.characters(chars.getArray(), chars.getOffset(), chars.getLength());
		} catch(SAXException e) {
			throw new InvalidOperationException("", e);
		}
	}

	/*
	 * @see com.drabenix.xml.io.AbstractOutputSequence#storeComment(int, com.drabenix.util.CharArrayReference, int, boolean)
	 */
	public final void storeComment(int nodeNumber, CharArrayReference comment, int nodeDepth, boolean isCompleted) throws TLException {
		checkStarted();

		// close the elements as if a new element was written
		closeElements(nodeDepth);
	}

	/*
	 * @see com.drabenix.xml.io.AbstractOutputSequence#storeElement(int,
	 *      com.drabenix.util.CharArrayReference, com.drabenix.util.xml.QName, int, com.drabenix.validation.ElementAnnotation, boolean)
	 */
	public final void storeElement(int nodeNumber, CharArrayReference prefix, QName localPart, int nodeDepth, ElementAnnotation annotation,
			boolean isEmpty) throws TLException {
		checkStarted();

		// close the elements as if a new element was written
		closeElements(nodeDepth);

		m_lastPrefix = (prefix != null) ? prefix.copy(false) : null;
		m_lastName = localPart;

		// Marks where this element's prefix mappings begin in m_prefixes.
		m_prefixes.push(null);
	}

	/*
	 * @see com.drabenix.xml.io.AbstractOutputSequence#storePI(int, com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference,
	 *      int, com.drabenix.util.CharArrayReference, boolean)
	 */
	public final void storePI(int nodeNumber, CharArrayReference target, CharArrayReference data, int nodeDepth, CharArrayReference markup,
			boolean isCompleted) throws TLException {
		assert target != null : "ContentHandlerOutputSequence::storePI(): target is null.";
		assert data != null : "ContentHandlerOutputSequence::storePI(): data is null.";

		checkStarted();

		// close the elements as if a new element was written
		closeElements(nodeDepth);

		try {
			m_contentHandler.processingInstruction(target.toString(), data.toString());
		} catch(SAXException e) {
			throw new InvalidOperationException("", e);
		}
	}

	/*
	 * @see com.drabenix.xml.io.AbstractOutputSequence#storeText(int, com.drabenix.util.CharArrayReference, int, boolean)
	 */
	public final void storeText(int nodeNumber, CharArrayReference chars, int nodeDepth, boolean isCompleted) throws TLException {
		assert chars != null : "ContentHandlerOutputSequence::storeText(): data is null.";

		checkStarted();

		// close the elements as if a new element was written
		closeElements(nodeDepth);

		try {
			m_contentHandler.characters(chars.getArray(), chars.getOffset(), chars.getLength());
		} catch(SAXException e) {
			throw new InvalidOperationException("", e);
		}
	}

	/*
	 * @see com.drabenix.xml.io.AbstractOutputSequence#storeWhiteSpace(int, com.drabenix.util.CharArrayReference, int, boolean)
	 */
	public final void storeWhiteSpace(int nodeNumber, CharArrayReference chars, int nodeDepth, boolean isCompleted) throws TLException {
		assert chars != null : "ContentHandlerOutputSequence::storeWhiteSpace(): data is null.";

		checkStarted();

		// close the elements as if a new element was written
		closeElements(nodeDepth);

		try {
			m_contentHandler.ignorableWhitespace(chars.getArray(), chars.getOffset(), chars.getLength());
		} catch(SAXException e) {
			throw new InvalidOperationException("", e);
		}
	}

	/*
	 * @see com.drabenix.xml.io.AbstractOutputSequence#storeXMLDeclaration(int, com.drabenix.util.CharArrayReference,
	 *      com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference)
	 */
	public final void storeXMLDeclaration(int id, CharArrayReference version, CharArrayReference encoding,
			CharArrayReference standalone, CharArrayReference markup) {
		// ignore this event
	}

	/*
	 * @see com.drabenix.xml.io.AbstractOutputSequence#storeDocTypeDeclaration(int, com.drabenix.util.CharArrayReference,
	 *      com.drabenix.util.CharArrayReference, com.drabenix.util.CharArrayReference,
	 *      com.drabenix.xml.parser.markup.DocTypeMarkup, boolean)
	 */
	public final void storeDocTypeDeclaration(int id, CharArrayReference name, CharArrayReference publicLiteral,
			CharArrayReference systemLiteral, DocTypeMarkup markup, boolean rootProcessed) {
		// ignore this event
	}

	/*
	 * @see com.drabenix.xml.io.AbstractOutputSequence#storeTypedValue(com.drabenix.xml.types.TypedValue)
	 */
	public final void storeTypedValue(TypedValue typedValue) {
		// ignore this event
	}

	/*
	 * @see com.drabenix.xml.io.AbstractOutputSequence#setComplete()
	 */
	public final void setComplete() throws TLException {
		// Calling this again does nothing. closeElements(0) ends every open element, because the
		// depth of every open element is at least 0.
		if(m_isEnded == false) {
			try {
				// close the elements as if a new element was written
				closeElements(0);

				m_contentHandler.endDocument();
				m_isEnded = true;
			} catch(SAXException e) {
				throw new InvalidOperationException("", e);
			}
		}
	}

	/*
	 * @see com.drabenix.util.log.Notifiable#notify(com.drabenix.util.log.Priority, com.drabenix.error.TLException)
	 */
	public final void notify(Priority priority, TLException exception) {
		// ignore this event
	}

	/*
	 * check the sequence always start gracefully
	 */
	protected void checkStarted() throws TLException {
		// startDocument is sent on the first event only. If it throws, the flag stays false and
		// the next event tries again.
		if(m_isStarted == false) {
			try {
				m_contentHandler.startDocument();
			} catch(SAXException e) {
				throw new InvalidOperationException("", e);
			}
			m_isStarted = true;
		}
	}

	/*
	 * check and close the elements if needed
	 */
	protected void closeElements(int nodeDepth) throws TLException {
		try {
			// A held-back start tag is sent before anything is closed, so an empty element still
			// gets its start and end.
			if(m_lastName != null) {
				CharArrayReference namespaceURI = m_lastName.getNamespaceURI();
				CharArrayReference localName = m_lastName.getLocalName();
				String uri, localName2, qName;

				uri = namespaceURI != null ? namespaceURI.toString() : "";
				localName2 = localName.toString();

				StringBuffer qNameBuffer = new StringBuffer();
				if(m_lastPrefix != null) {
					qNameBuffer.append(m_lastPrefix.getArray(), m_lastPrefix.getOffset(), m_lastPrefix.getLength());
					qNameBuffer.append(':');
				}
				qNameBuffer.append(localName.getArray(), localName.getOffset(), localName.getLength());
				qName = qNameBuffer.toString();

				m_contentHandler.startElement(uri, localName2, qName, m_attributes);

				// save for the corresponding endElement()
				m_elements.push(qName);
				m_elements.push(localName2);
				m_elements.push(uri);
				// m_depth is now the depth of the element just started.
				m_depth++;

				m_attributes.clear();
				m_lastName = null;
				if(m_lastPrefix != null) {
					m_lastPrefix.release();
					m_lastPrefix = null;
				}
			}

			// Ends every open element at nodeDepth or deeper. With elements open at depths 0, 1
			// and 2, a node at depth 1 ends depths 2 and 1 and leaves 0 open.
			while(m_depth >= nodeDepth) {
				m_depth--;

				String uri, localName, qName;
				// Popped in the reverse of the order they were pushed.
				uri = m_elements.pop();
				localName = m_elements.pop();
				qName = m_elements.pop();

				m_contentHandler.endElement(uri, localName, qName);

				// mappings were pushed as prefix then URI, above a null marker for the element;
				// SAX ends them after the element
				for(String uri2 = m_prefixes.pop(); uri2 != null; uri2 = m_prefixes.pop()) {
					String prefix = m_prefixes.pop();
					m_contentHandler.endPrefixMapping(prefix);
				}
			}
		} catch(SAXException e) {
			throw new InvalidOperationException("", e);
		}
	}

}
