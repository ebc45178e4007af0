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
 * Adapter for NodeOutputSequence in which every method does nothing, so subclasses override only
 * the node kinds they handle. Anything not overridden is silently discarded, including errors
 * passed to notify, setComplete and endDocument. getNameTable always returns null here, so a
 * caller relying on a shared name table must use a subclass that supplies one.
 */
public abstract class AbstractNodeOutputSequence implements NodeOutputSequence {
	
	/** Indicate storage activity to a third party. */
	public void identifyNode(UniqueId value) throws TLException {}
	
	/** Handles errors and warnings sent by watched objects. */
	public void notify(Priority priority, TLException exception) throws TLException {}

//--- interface: NodeOutputSequence ---
	
	/** Return the name table. */
	public QNameTable getNameTable() { return null; }
	
	/** Stores a document node. */
	public void storeDocument(final CharArrayReference identifier) throws TLException {}
	
	/** Stores a document node. */
	public void storeDocument(final CharArrayReference identifier, final PropertyAccessor propertyAccessor) throws TLException {}
	
	/** Store a single namespace. */
	public void storeNamespace(AttributeMetaNode markup) throws TLException {}
	
	/** Store the attribute metanode. */
	public void storeAttribute(AttributeMetaNode markup) throws TLException {}
	
	/** Stores a binary metanode. */
	public void storeBinary(BinaryMetaNode markup) throws TLException {}
	
	/** Store a CDATA metanode. */
	public void storeCData(CDataMetaNode markup) throws TLException {}
	
	/** Store a comment metanode. */
	public void storeComment(CommentMetaNode markup) throws TLException {}
	
	/** Stores the element metanode. */
	public void storeElement(ElementMetaNode markup) throws TLException	{}
	
	/** Store a processing-instruction metanode. */
	public void storePI(ProcessingInstructionMetaNode markup) throws TLException {}
	
	/** Store a text metanode. */
	public void storeText(TextMetaNode markup) throws TLException {}
	
	/** Store a whitespace metanode. */
	public void storeWhiteSpace(WhiteSpaceMetaNode markup) throws TLException {}
	
	/** Store the document XML declaration. */
	public void storeXMLDeclaration(XMLDeclarationMetaNode markup) throws TLException {}

	/** Store the document doctype declaration. */
	public void storeDocTypeDeclaration(DocTypeDeclarationMetaNode markup) throws TLException {}
	
	/** Stores a typed value node. */
	public void storeTypedValue(TypedValue typedValue) throws TLException {}
	
	/** Indicate when all activity has finished. */
	public void setComplete() throws TLException {}
	
	/** Signal end of document. */
	public void endDocument() throws TLException {}
	
}
