package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.xml.io.OutputSequence;

/**
 * Used to refer to an attribute group by its name.
 * 
 */
public class AttributeGroupRef extends SchemaComponentRef
{   
    /**
     * Class Identifier constant.
     */
    public static final int CLASS = 6;
    
    /**
     * Creates a new AttributeGroupRef.
     * 
     * @param validationDocument a ValidationDocument object
     * @param attributeGroupName a QName object representing the attribute group name
     */
    public AttributeGroupRef(final ValidationDocument validationDocument, 
                             final QName attributeGroupName) 
    {
        super(validationDocument, attributeGroupName);
    }//AttributeGroupRef(ValidationDocument, QName)
    

    /**
     * @return AttributeGroupRef.CLASS
     */
    public final int getClassId() {
        // AttributeGroup compares member ids with this value to tell unresolved references from
        // resolved groups.
        return AttributeGroupRef.CLASS;
    }//getClassId()
    
    
    /*
     * (non-Javadoc)
     * @see com.drabenix.validation.SchemaComponent#resolve(ValidationContext)
     */
    public final SchemaComponent resolve(final ValidationContext context) throws ValidationException {
        // Looks the group up by name on every call; nothing is cached. An absent group is reported
        // and replaced by a new, empty, unnamed AttributeGroup, so callers never receive null. A
        // null name yields the empty group without an error.
        QName attributeGroupName = getName();
        AttributeGroup attributeGroup = (attributeGroupName != null)
            ? m_validationDocument.getAttributeGroup(getName()) : null;
        if (attributeGroup != null) {
            return attributeGroup;
        }//if
        else if (attributeGroupName != null) {
            context.error(ValidationConstraint.attributeGroupAbsent(attributeGroupName.toString()));
        }//else
        return new AttributeGroup();
    }//resolve()
    
    
    /*
     * (non-Javadoc)
     * @see com.drabenix.validation.SchemaComponent#defaultValue(com.drabenix.validation.ValidationContext)
     */
    public final CharArrayReference defaultValue(final ValidationContext context) throws TLException
    {
        throw new UnsupportedOperationException("AttributeGroupRef::defaultValue");
    }//defaultValue()
    
    
    /* (non-Javadoc)
     * @see com.drabenix.validation.SchemaComponent#toXML(com.drabenix.util.xml.QNameTable, com.drabenix.xml.io.OutputSequence, int, int, int)
     */
    public int toXML(QNameTable qname_table, OutputSequence out_sequence,
                     int ns_prefix, int state, int method_flags) throws TLException {
        throw new UnsupportedOperationException();
    }
    

}//AttributeGroupRef
