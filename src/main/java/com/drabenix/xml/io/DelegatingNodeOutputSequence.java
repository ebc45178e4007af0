package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.parser.nodes.AttributeMetaNode;
import com.drabenix.xml.parser.nodes.BinaryMetaNode;
import com.drabenix.xml.parser.nodes.CDataMetaNode;
import com.drabenix.xml.parser.nodes.CommentMetaNode;
import com.drabenix.xml.parser.nodes.DocTypeDeclarationMetaNode;
import com.drabenix.xml.parser.nodes.ElementMetaNode;
import com.drabenix.xml.parser.nodes.ProcessingInstructionMetaNode;
import com.drabenix.xml.parser.nodes.TextMetaNode;
import com.drabenix.xml.parser.nodes.WhiteSpaceMetaNode;
import com.drabenix.xml.parser.nodes.XMLDeclarationMetaNode;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.UniqueId;

/**
 * A node output sequence that delegates its services to another node output sequence.
 * 
 */
public class DelegatingNodeOutputSequence implements NodeOutputSequence {
	/**
	 * The current delegate. It is not checked for null, so with a null delegate every forwarding
	 * call throws NullPointerException.
	 */
	private NodeOutputSequence m_nodeOutputSequence;

	/**
	 * Build a delegating node output sequence.
	 * 
	 * @param delegate the node output sequence to delegate to
	 */
	protected DelegatingNodeOutputSequence(NodeOutputSequence delegate) {
		// target() can be overridden. An override runs here, before the subclass's own field
		// initializers.
		target(delegate);
	}

	/*
	 * @see com.drabenix.xml.io.NodeOutputSequence#identifyNode(com.drabenix .xml.types.UniqueId)
	 */
	public void identifyNode(UniqueId id) throws TLException {
		// Every method forwards the call unchanged. Subclasses override only the calls they need
		// to intercept.
		m_nodeOutputSequence.identifyNode(id);
	}

	/*
	 * @see com.drabenix.util.log.Notifiable#notify(com.drabenix.util.log.Priority, com.drabenix.error.TLException)
	 */
	public void notify(Priority priority, TLException exception) throws TLException {
		m_nodeOutputSequence.notify(priority, exception);
	}
	
	/*
	 * @see com.drabenix.xml.io.NodeOutputSequence#getNameTable()
	 */
	public QNameTable getNameTable() {
		return m_nodeOutputSequence.getNameTable();
	}
	
	/*
	 * @see com.drabenix.xml.io.NodeOutputSequence#storeDocument(com.drabenix.util .CharArrayReference)
	 */
	public void storeDocument(CharArrayReference eventName) throws TLException {
		m_nodeOutputSequence.storeDocument(eventName);
	}

	/*
	 * @see com.drabenix.xml.io.NodeOutputSequence#storeDocument(com.drabenix .util.CharArrayReference,
	 *      com.drabenix.xml.io.PropertyAccessor)
	 */
	public void storeDocument(CharArrayReference eventName, PropertyAccessor properties) throws TLException {
		m_nodeOutputSequence.storeDocument(eventName, properties);
	}

	/*
	 * @see com.drabenix.xml.io.NodeOutputSequence#setComplete()
	 */
	public void setComplete() throws TLException {
		m_nodeOutputSequence.setComplete();
	}

	/*
	 * @see com.drabenix.xml.io.NodeOutputSequence#storeNamespace(com.drabenix .xml.parser.nodes.AttributeMetaNode)
	 */
	public void storeNamespace(AttributeMetaNode namespace) throws TLException {
		m_nodeOutputSequence.storeNamespace(namespace);
	}

	/*
	 * @see com.drabenix.xml.io.NodeOutputSequence#storeAttribute(com.drabenix .xml.parser.nodes.AttributeMetaNode)
	 */
	public void storeAttribute(AttributeMetaNode attribute) throws TLException {
		m_nodeOutputSequence.storeAttribute(attribute);
	}

	/*
	 * @see com.drabenix.xml.io.NodeOutputSequence#storeBinary(com.drabenix.xml .parser.nodes.BinaryMetaNode)
	 */
	public void storeBinary(BinaryMetaNode binary) throws TLException {
		m_nodeOutputSequence.storeBinary(binary);
	}

	/*
	 * @see com.drabenix.xml.io.NodeOutputSequence#storeCData(com.drabenix.xml .parser.nodes.CDataMetaNode)
	 */
	public void storeCData(CDataMetaNode cData) throws TLException {
		m_nodeOutputSequence.storeCData(cData);
	}

	/*
	 * @see com.drabenix.xml.io.NodeOutputSequence#storeComment(com.drabenix.xml .parser.nodes.CommentMetaNode)
	 */
	public void storeComment(CommentMetaNode comment) throws TLException {
		m_nodeOutputSequence.storeComment(comment);
	}

	/*
	 * @see com.drabenix.xml.io.NodeOutputSequence#storeElement(com.drabenix.xml .parser.nodes.ElementMetaNode)
	 */
	public void storeElement(ElementMetaNode element) throws TLException {
		m_nodeOutputSequence.storeElement(element);
	}

	/*
	 * @see com.drabenix.xml.io.NodeOutputSequence#storePI(com.drabenix.xml.parser .nodes.ProcessingInstructionMetaNode)
	 */
	public void storePI(ProcessingInstructionMetaNode pi) throws TLException {
		m_nodeOutputSequence.storePI(pi);
	}

	/*
	 * @see com.drabenix.xml.io.NodeOutputSequence#storeText(com.drabenix.xml.parser .nodes.TextMetaNode)
	 */
	public void storeText(TextMetaNode text) throws TLException {
		m_nodeOutputSequence.storeText(text);
	}

	/*
	 * @see com.drabenix.xml.io.NodeOutputSequence#storeWhiteSpace(com.drabenix .xml.parser.nodes.WhiteSpaceMetaNode)
	 */
	public void storeWhiteSpace(WhiteSpaceMetaNode whiteSpace) throws TLException {
		m_nodeOutputSequence.storeWhiteSpace(whiteSpace);
	}

	/*
	 * @see com.drabenix.xml.io.NodeOutputSequence#storeXMLDeclaration(com .rdta.xml.parser.nodes.XMLDeclarationMetaNode)
	 */
	public void storeXMLDeclaration(XMLDeclarationMetaNode xmlDeclaration) throws TLException {
		m_nodeOutputSequence.storeXMLDeclaration(xmlDeclaration);
	}

	/*
	 * @see com.drabenix.xml.io.NodeOutputSequence#storeDocTypeDeclaration( com.drabenix.xml.parser.nodes.DocTypeDeclarationMetaNode)
	 */
	public void storeDocTypeDeclaration(DocTypeDeclarationMetaNode docType) throws TLException {
		m_nodeOutputSequence.storeDocTypeDeclaration(docType);
	}

	/*
	 * @see com.drabenix.xml.io.NodeOutputSequence#storeTypedValue(com.drabenix .xml.types.TypedValue)
	 */
	public void storeTypedValue(TypedValue typedValue) throws TLException {
		m_nodeOutputSequence.storeTypedValue(typedValue);
	}

	/*
	 * @see com.drabenix.xml.io.NodeOutputSequence#endDocument()
	 */
	public void endDocument() throws TLException {
		m_nodeOutputSequence.endDocument();
	}

	/**
	 * Retrieve the node output sequence this delegating sequence delegates its services to.
	 * 
	 * @return a node output sequence
	 */
	public final NodeOutputSequence getNodeOutputSequence() {
		// Returns whichever delegate is current, which can change after target() is called.
		return m_nodeOutputSequence;
	}

	/**
	 * Change the node output sequence this delegating sequence delegates its services to.
	 * 
	 * @param delegate a node output sequence
	 */
	public void target(NodeOutputSequence delegate) {
		// Takes effect from the next call on. No state is carried over, so switching in the middle
		// of a document sends only the remaining events to the new delegate.
		m_nodeOutputSequence = delegate;
	}
}
