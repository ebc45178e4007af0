package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.xml.io.OutputSequence;

/**
 * Used to refer to an {@link Attribute} of the validation document by its 
 * name. When resolved, it creates a copy of the referred 
 * <code>Attribute</code> with this reference's fixed value, default value 
 * and cardinality.
 * 
 */
public class AttributeRef extends SchemaComponentRef
{   
    /**
     * Class Identifier number constant.
     */
    public static final int CLASS = 5;
    
    /**
     * Creates a new <code>AttributeRef</code>.
     * 
     * @param validationDocument a ValidationDocument object
     * @param attributeName a QName object
     */
    public AttributeRef(final ValidationDocument validationDocument, 
                        final QName attributeName) 
    {
        // No default value is set here, so it stays null. There is no fixed value, and cardinality
        // is OPTIONAL.
        super(validationDocument, attributeName);
        m_fixedValue = null;
        m_cardinality = Attribute.OPTIONAL;
    }// AttributeRef(ValidationDocument,QName)

    /**
     * Creates a new <code>AttributeRef</code> initialized with 
     * the given arguments.
     * 
     * @param validationDocument a <code>ValidationDocument</code> object
     * @param attributeName a <code>QName</code> representing the attribute name
     * @param defaultValue a default <code>CharArrayReference</code> object
     * @param fixedValue a <code>CharArrayReference</code> object representing the 
     *                   fixed attribute value
     * @param cardinality the cardinality of the attribute.
     */
    public AttributeRef(final ValidationDocument validationDocument, 
                        final QName attributeName,
                        final CharArrayReference defaultValue, 
                        final CharArrayReference fixedValue,
                        final int cardinality) 
    {
        super(validationDocument, attributeName);
        // A null default or fixed value stays null.
        m_defaultValue = (defaultValue != null) ? defaultValue.copy(true) : null;
        m_fixedValue   = (fixedValue != null) ? fixedValue.copy(true) : null;
        m_cardinality  = cardinality;
    }//AttributeRef(ValidationDocument, QName, CharArrayReference, CharArrayReference,int)
    
    
    /**
    * @return AttributeRef.CLASS;
     */
    public final int getClassId() {
        return AttributeRef.CLASS;
    }//getClassId()
    
    
    /*
     * (non-Javadoc)
     * @see com.drabenix.validation.SchemaComponent#defaultValue(com.drabenix.validation.ValidationContext)
     */
    public final CharArrayReference defaultValue(final ValidationContext context) throws TLException
    {
        throw new UnsupportedOperationException("AttributeRef::defaultValue");
    }//defaultValue()


    /** 
     * Resolves the reference by generating a new <code>Attribute</code>, 
     * with name {@link #getName()}, copied from the one created in the schema.
     * 
     * @param context a ValidationContext object
     * @return an <code>Attribute</code> object, or null if the attribute is absent
     * @exception ValidationException if attribute was not correctly resolved 
     */
    public final SchemaComponent resolve(final ValidationContext context) throws ValidationException {
        // Each call builds a new Attribute from the document's declaration, carrying this
        // reference's fixed value, default value, cardinality and annotation. AttributeGroup's
        // iterator stores the result in place of the reference.
        final Attribute attributeTarget = m_validationDocument.getAttribute(getName(), null);
        if (attributeTarget != null) {
            return attributeTarget.copy(context, m_fixedValue, m_defaultValue, m_cardinality, getAnnotation());
        }//if
        // An absent declaration is reported and null is returned, so callers must handle null.
        context.error(ValidationConstraint.attributeAbsent(getName().toString()));
        return null;
    }//resolve(ValidationContext)

    
    public String toString() {
        return (new StringBuffer("attribute ")).append(getName()).toString();
    }//toString()

    
    /* (non-Javadoc)
     * @see com.drabenix.validation.SchemaComponent#toXML(com.drabenix.util.xml.QNameTable, com.drabenix.xml.io.OutputSequence, int, int, int)
     */
    public int toXML(QNameTable qname_table, OutputSequence out_sequence,
                     int ns_prefix, int state, int method_flags) throws TLException {
        throw new UnsupportedOperationException();
    }
    
    //
    // Data
    //

    private CharArrayReference m_defaultValue;
    private CharArrayReference m_fixedValue;
    /**
     * 1 when built by the short constructor; otherwise the caller's value, passed through
     * unchecked.
     */
    private int                m_cardinality;
}//AttributeRef
