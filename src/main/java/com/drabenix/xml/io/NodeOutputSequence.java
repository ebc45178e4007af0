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
 * The interface of a class that receives parser events.
 * It describes essential functions like logging and parser event delivering.
 */
public interface NodeOutputSequence {
	/**
	 * Sends an exception to the NodeOutputSequence.
	 * The exception was found outside the normal parser event work flow.
	 * Depending on the handling of the parser, further work may be required.
	 * @param priority priority level of the exception
	 * @param exception exception on which all further handling (if required)
	 * depends on.
	 * @throws TLException if the exception could not be handled
	 */
	void notify(Priority priority, TLException exception) throws TLException;
	
	/**
	 * Each event below arrives as one meta node object rather than as the separate arguments
	 * OutputSequence takes.
	 */
	QNameTable getNameTable();
	
	/**
	 * Two forms, as in OutputSequence: one with and one without a PropertyAccessor for the
	 * document's properties.
	 */
	void storeDocument(CharArrayReference uri) throws TLException;
	void storeDocument(CharArrayReference uri, PropertyAccessor propertySetSource) throws TLException;
	void endDocument() throws TLException;
	
	void setComplete() throws TLException;
	
	/**
	 * Namespace declarations use AttributeMetaNode, the same node type as attributes.
	 */
	void storeNamespace(AttributeMetaNode namespace) throws TLException;
	void storeAttribute(AttributeMetaNode attributeNode) throws TLException;
	void storeBinary(BinaryMetaNode binaryNode) throws TLException;
	void storeCData(CDataMetaNode cdataNode) throws TLException;
	void storeComment(CommentMetaNode commentNode) throws TLException;
	void storeElement(ElementMetaNode elementMetaNode) throws TLException;
	void storePI(ProcessingInstructionMetaNode piNode) throws TLException;
	void storeText(TextMetaNode textNode) throws TLException;
	void storeWhiteSpace(WhiteSpaceMetaNode whiteSpaceNode) throws TLException;
	void storeXMLDeclaration(XMLDeclarationMetaNode xmlDeclarationMetaNode) throws TLException;
	void storeDocTypeDeclaration(DocTypeDeclarationMetaNode docTypeDeclarationMetaNode) throws TLException;
	void storeTypedValue(TypedValue docTypedValue) throws TLException;
	
	/**
	 * Allows the NodeOutputSequence to store the UniqueId for later use by its
	 * dependants.
	 * @param uniqueId the UniqueId under which this Node will be known.
	 * @throws TLException if anything has gone wrong.
	 */
	void identifyNode(UniqueId uniqueId) throws TLException;
}
