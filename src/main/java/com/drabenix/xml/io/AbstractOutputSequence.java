package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.markup.DocTypeMarkup;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.UniqueId;

/**
 * Adapter for OutputSequence in which most store methods do nothing and getNameTable returns null.
 * Subclasses override the records they write. The one-argument storeDocument and the storeElement
 * that takes attributes have real behaviour that overrides inherit.
 */
public abstract class AbstractOutputSequence implements OutputSequence {

	/**
	 * One shared accessor used whenever no property accessor is supplied.
	 */
	private static final NullPropertyAccessor NULL_PROPERTY_ACCESSOR = NullPropertyAccessor.getInstance();
	
	/** Accessor provides access to the name component of qualified names referenced by Markup objects. */
	public QNameTable getNameTable() {
		// Always null unless a subclass supplies a table.
		return null;
	}
	
	/** Set the identifier of the output sequence. */
	public void identify(final CharArrayReference identifier, final PropertyAccessor propertyAccessor) throws TLException {}
	
	/** Indicate storage activity to a third party. */
	public void identifyNode(UniqueId value) throws TLException {}
	
	/** Stores a document node. */
	public void storeDocument(final CharArrayReference identifier) throws TLException {
		// Passes the shared null accessor, so overrides of the two-argument form never receive a
		// null accessor from this path.
		storeDocument(identifier, NULL_PROPERTY_ACCESSOR);
	}
	
	/** Stores a document node. */
	public void storeDocument(final CharArrayReference identifier, final PropertyAccessor propertyAccessor) throws TLException {}
	
	/** Signal end of document. */
	public void endDocument() throws TLException	{}

	/** Store a single namespace. */
	public void storeNamespace(final int idReference, final CharArrayReference qualifier, final CharArrayReference uri, final int isFirstChild, final AttributeMarkup metaNode, final boolean isLastNode) throws TLException {}

	/** Store the attribute metanode. */
	public void storeAttribute(final int idReference, final CharArrayReference qualifier, final QName value, final CharArrayReference attributeValue, final int isFirstChild, final TypeAnnotation typeAnnotation, final AttributeMarkup metaNode, final boolean isLastNode) throws TLException {}

	/** Stores a binary metanode. */
	public void storeBinary(final int idReference, final CharArrayReference qualifier, final byte[] buffer, final int xPos, final int length, final int isFirstChild, final boolean isLastNode) throws TLException {}
	
	/** Store a CDATA metanode. */
	public void storeCData(final int idReference, final CharArrayReference value, final int isFirstChild, final boolean isLastNode) throws TLException {}
	
	/** Store a comment metanode. */
	public void storeComment(final int idReference, final CharArrayReference value, final int isFirstChild, final boolean isLastNode) throws TLException {}
	
	/** Stores the element metanode. */
	public void storeElement(final int idReference, final CharArrayReference qualifier, final QName value, final int isFirstChild, final ElementAnnotation typeAnnotation, final boolean isLastNode) throws TLException	{}
	
	/** Stores the element metanode followed by its attributes. */
	public void storeElement(final int idReference, final CharArrayReference qualifier, final QName value, final int isFirstChild, final ElementAnnotation typeAnnotation, final Attributes attributes, final boolean isLastNode) throws TLException {
		// The element record goes first, and its attributes follow it in the stream.
		storeElement(idReference, qualifier, value, isFirstChild, typeAnnotation, isLastNode);
		// Attributes are stored against this sequence with the element's own id as their parent,
		// so overridden storeAttribute and storeNamespace methods receive them. A null attributes
		// argument throws here.
		attributes.store(this, idReference);
	}
	
	/** Store a processing-instruction metanode. */
	public void storePI(final int idReference, final CharArrayReference qualifier, final CharArrayReference value, final int isFirstChild, final CharArrayReference attributeValue, final boolean isLastNode) throws TLException {}
	
	/** Store a text metanode. */
	public void storeText(final int idReference, final CharArrayReference value, final int isFirstChild, final boolean isLastNode) throws TLException {}
	
	/** Store a whitespace metanode. */
	public void storeWhiteSpace(final int idReference, final CharArrayReference value, final int isFirstChild, final boolean isLastNode) throws TLException {}
	
	/** Store the document XML declaration. */
	public void storeXMLDeclaration(final int idReference, final  CharArrayReference version, final CharArrayReference encoding, final CharArrayReference standalone, final CharArrayReference value) throws TLException {}

	/** Store the document doctype declaration. */
	public void storeDocTypeDeclaration(final int idReference, final  CharArrayReference name, final CharArrayReference publicId, final CharArrayReference systemId, final DocTypeMarkup markup, final boolean isLastNode) throws TLException {}
	
	/** Writes the character data as a typed value. */
	public void storeTypedValue(TypedValue typedValue) throws TLException {}
	
	/** Indicate when all activity has finished. */
	public void setComplete() throws TLException {}
	
	/** Handles errors and warnings sent by watched objects. */
	public void notify(Priority priority, TLException exception) throws TLException {}
	
}
