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
 * Implements an {@link OutputSequence} delegating all calls to another {@link OutputSequence}.
 * The target can be exchanged with {@link #target(OutputSequence)}.
 */
public abstract class DelegatingOutputSequence implements OutputSequence {
    /**
     * The target every call is forwarded to. It is read anew on each call, so a change made
     * through target() applies from the next call on.
     */
    private OutputSequence m_outputSequence;

    /**
     * Initializes the {@link DelegatingOutputSequence} with the given target.
     * @param outputSequence The target, must not be <code>null</code>.
     */
    protected DelegatingOutputSequence(OutputSequence outputSequence) {
        // Not checked for null here; a null target only shows up as a NullPointerException on the
        // first forwarded call.
        m_outputSequence = outputSequence;
    }

    /**
     * @see OutputSequence#getNameTable()
     */
    public QNameTable getNameTable() {
        // This and every following method passes its arguments through unchanged and in the same
        // order, so a subclass overrides only the calls it needs to alter.
        return m_outputSequence.getNameTable();
    }

    /**
     * @see OutputSequence#identify(CharArrayReference, PropertyAccessor)
     */
    public void identify(CharArrayReference value, PropertyAccessor idAccessor) throws TLException {
        m_outputSequence.identify(value, idAccessor);
    }

    /**
     * @see OutputSequence#identifyNode(UniqueId)
     */
    public void identifyNode(UniqueId id) throws TLException {
        m_outputSequence.identifyNode(id);
    }

    /**
     * @see OutputSequence#storeDocument(CharArrayReference)
     */
    public void storeDocument(CharArrayReference name) throws TLException {
        m_outputSequence.storeDocument(name);
    }

    /**
     * @see OutputSequence#storeDocument(CharArrayReference, PropertyAccessor)
     */
    public void storeDocument(CharArrayReference name, PropertyAccessor propertySetSource) throws TLException {
        m_outputSequence.storeDocument(name, propertySetSource);
    }

    /**
     * @see OutputSequence#endDocument()
     */
    public void endDocument() throws TLException {
        m_outputSequence.endDocument();
    }

    /**
     * @see OutputSequence#storeNamespace(int, CharArrayReference, CharArrayReference, int, AttributeMarkup, boolean)
     */
    public void storeNamespace(int index, CharArrayReference prefix, CharArrayReference value, int length, AttributeMarkup markup, boolean last) throws TLException {
        m_outputSequence.storeNamespace(index, prefix, value, length, markup, last);
    }

    /**
     * @see OutputSequence#storeAttribute(int, CharArrayReference, QName, CharArrayReference, int, TypeAnnotation, AttributeMarkup, boolean)
     */
    public void storeAttribute(int index, CharArrayReference prefix, QName name, CharArrayReference value, int length, TypeAnnotation annotation, AttributeMarkup markup, boolean last) throws TLException {
        m_outputSequence.storeAttribute(index, prefix, name, value, length, annotation, markup, last);
    }

    /**
     * @see OutputSequence#storeBinary(int, CharArrayReference, byte[], int, int, int, boolean)
     */
    public void storeBinary(int index, CharArrayReference name, byte[] array, int offset, int length, int encoding, boolean composite) throws TLException {
        m_outputSequence.storeBinary(index, name, array, offset, length, encoding, composite);
    }

    /**
     * @see OutputSequence#storeCData(int, CharArrayReference, int, boolean)
     */
    public void storeCData(int index, CharArrayReference data, int flags, boolean last) throws TLException {
        m_outputSequence.storeCData(index, data, flags, last);
    }

    /**
     * @see OutputSequence#storeComment(int, CharArrayReference, int, boolean)
     */
    public void storeComment(int index, CharArrayReference data, int flags, boolean last) throws TLException {
        m_outputSequence.storeComment(index, data, flags, last);
    }

    /**
     * @see OutputSequence#storeElement(int, CharArrayReference, QName, int, ElementAnnotation, boolean)
     */
    public void storeElement(int index, CharArrayReference name, QName prefix, int length, ElementAnnotation annotation, boolean last) throws TLException {
        m_outputSequence.storeElement(index, name, prefix, length, annotation, last);
    }

    /**
     * @see OutputSequence#storeElement(int, CharArrayReference, QName, int, ElementAnnotation, Attributes, boolean)
     */
    public void storeElement(int index, CharArrayReference prefix, QName name, int length, ElementAnnotation annotation, Attributes attributes, boolean last) throws TLException {
        m_outputSequence.storeElement(index, prefix, name, length, annotation, attributes, last);
    }

    /**
     * @see OutputSequence#storePI(int, CharArrayReference, CharArrayReference, int, CharArrayReference, boolean)
     */
    public void storePI(int index, CharArrayReference name, CharArrayReference target, int length, CharArrayReference value, boolean last) throws TLException {
        m_outputSequence.storePI(index, name, target, length, value, last);
    }

    /**
     * @see OutputSequence#storeText(int, CharArrayReference, int, boolean)
     */
    public void storeText(int index, CharArrayReference data, int flags, boolean last) throws TLException {
        m_outputSequence.storeText(index, data, flags, last);
    }

    /**
     * @see OutputSequence#storeWhiteSpace(int, CharArrayReference, int, boolean)
     */
    public void storeWhiteSpace(int index, CharArrayReference data, int flags, boolean last) throws TLException {
        m_outputSequence.storeWhiteSpace(index, data, flags, last);
    }

    /**
     * @see OutputSequence#storeXMLDeclaration(int, CharArrayReference, CharArrayReference, CharArrayReference, CharArrayReference)
     */
    public void storeXMLDeclaration(int version, CharArrayReference versionString, CharArrayReference encoding, CharArrayReference encodingName, CharArrayReference standalone) throws TLException {
        m_outputSequence.storeXMLDeclaration(version, versionString, encoding, encodingName, standalone);
    }

    /**
     * @see OutputSequence#storeDocTypeDeclaration(int, CharArrayReference, CharArrayReference, CharArrayReference, DocTypeMarkup, boolean)
     */
    public void storeDocTypeDeclaration(int index, CharArrayReference publicId, CharArrayReference systemId, CharArrayReference internalSubset, DocTypeMarkup markup, boolean last) throws TLException {
        m_outputSequence.storeDocTypeDeclaration(index, publicId, systemId, internalSubset, markup, last);
    }

    /**
     * @see OutputSequence#storeTypedValue(TypedValue)
     */
    public void storeTypedValue(TypedValue typedValue) throws TLException {
        m_outputSequence.storeTypedValue(typedValue);
    }

    /**
     * @see OutputSequence#setComplete()
     */
    public void setComplete() throws TLException {
        m_outputSequence.setComplete();
    }

    /**
     * @see OutputSequence#notify(com.drabenix.util.log.Priority, com.drabenix.error.TLException)
     */
    public void notify(Priority priority, TLException exception) throws TLException {
        m_outputSequence.notify(priority, exception);
    }

    /**
     * Gets the current target for this {@link OutputSequence}.
     * The target may be changed with {@link #target(OutputSequence)}.
     * @return The current target.
     */
    public final OutputSequence getOutputSequence() {
        // Final, so a subclass cannot report a target other than the one the calls are really
        // forwarded to.
        return m_outputSequence;
    }

    /**
     * Sets the current target for this {@link OutputSequence}.
	 * Subclasses can override {@link #onTarget(OutputSequence)} to do any initialization that is necessary.
     */
    public final void target(OutputSequence outputSequence) {
        // onTarget runs first, while getOutputSequence() still returns the old target, so a
        // subclass can finish work on the old target and inspect the new one. onTarget declares no
        // checked exception; if it throws an unchecked one, the target stays unchanged.
        onTarget(outputSequence);
        // Stored without a null check; a null target is accepted here and only fails on the next
        // forwarded call.
        m_outputSequence = outputSequence;
    }

    /**
     * Hook that is overridden by subclasses when the target is changed.
     * It is called before the new target is set.
     * @param outputSequence The new target, if any.
     */
    protected void onTarget(OutputSequence outputSequence) {
    }
}
