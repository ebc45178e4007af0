/*
 * Models a list type whose item type is held as the base inherited from SchemaComponent. resolve
 * does its work once per instance: it resolves the item type, replaces the stored base with the
 * result, reports through the context any missing, non-simple, final or list-derived item type,
 * and wraps the item type's validation facet in a ListFacet. Attribute and content models are
 * always null, since their setters ignore the value.
 */
package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.facets.ListFacet;
import com.drabenix.xml.io.OutputSequence;

public class List extends SchemaComponent {
    
	/**
	 * List CLASS constant.
	 * @see com.drabenix.validation.SchemaComponent#getClassId()
	 */
	public final static int CLASS = 80;
	
    /**
     * @see com.drabenix.validation.SchemaComponent#getClassId()
     */
    public final int getClassId() {
        return CLASS;
    }
    
    /**
     * @see Object#toString()
     */
    public String toString() {
    	// Reads the base field directly, so before resolve the text shows the unresolved base and
    	// after it the resolved type; with no base it falls back to the superclass text.
    	StringBuffer buff = new StringBuffer("list of ");
    	if (m_base != null) {
        	buff.append(m_base.toString());
    	}
    	else {
    		buff.append(super.toString());
    	}
    	return buff.toString();
    }

	/**
	 * @see	com.drabenix.validation.SchemaComponent#defaultValue(com.drabenix.validation.ValidationContext)
	 */
	public final CharArrayReference defaultValue(ValidationContext context) {
		return null;
	}

	/**
	 * @see	com.drabenix.validation.SchemaComponent#getAttributeModel()
	 */
	public final AttributeModel getAttributeModel() {
		return null;
	}

	/**
	 * @see	com.drabenix.validation.SchemaComponent#getContentModel()
	 */
	public final ContentModel getContentModel() {
		return null;
	}
	
    /**
     * @see SchemaComponent#isListType()
     */
    public boolean isListType() {
        return true;
    }

	/**
	 * Indicates whether the type provides a simple value.
	 */
	public boolean hasSimpleContent() {
		return true;
	}

    /**
     * @see com.drabenix.validation.SchemaComponent#resolve(com.drabenix.validation.ValidationContext)
     */
    public SchemaComponent resolve(ValidationContext context) throws ValidationException {
        if (!isResolved()) {
            // Marked resolved before the base is resolved, so a base whose resolution leads back
            // here gets this object at once instead of recursing, and a later call reports no
            // error twice.
            setIsResolved(true);
            SchemaComponent base = getBase();
            
            // With no base the error is reported, no facet is set, and this object is still
            // returned.
            if (base == null) {
            	context.error(SchemaComponentConstraint.listMissingBase(toString()));
            }
            else {
	            SchemaComponent baseType = base.resolve(context);
	            // Storing the resolved type means later toString calls and facet setup use it
	            // rather than the reference.
	            setBase(baseType);
	            
	            int baseTypeClassId = baseType.getClassId();
	            
	            // Item type must be a simple type (4) or a union (90).
	            if ((baseTypeClassId != SimpleType.CLASS) && (baseTypeClassId != Union.CLASS)) {
	            	context.error(SchemaComponentConstraint.invalidListType(
            				toString(), baseType.toString()));
	            }
	            
	            // FINAL_LIST: item type is final for list derivation.
	            if (baseType.testOption(FINAL_LIST)) {
	            	context.error(SchemaComponentConstraint.simpleTypeListFinal(
            				toString(), baseType.toString()));
	            }
	            
	            // The cast is made only after the class id shows a SimpleType.
	            if (baseTypeClassId == SimpleType.CLASS) {
	            	if (((SimpleType)baseType).isDerivedFromList()) {
	            		context.error(SchemaComponentConstraint.listItemTypeList(
	            				baseType.toString(), toString()));
	            	}
	            }
	            
	            // Set up facet for list.
	            ListFacet facet = new ListFacet(this);
	            facet.setValidationFacet(context, baseType.getValidationFacet());
	            // The list's own facet wraps the item type's facet, so values are checked as items
	            // of that type.
	            setValidationFacet(facet);
            }
        }
        
        // Returns this list, not the item type, so callers keep the list as the resolved
        // component.
        return this;
    }
    
    /**
	 * @see	com.drabenix.validation.SchemaComponent#setAttributeModel(com.drabenix.validation.AttributeModel)
	 */
	public final void setAttributeModel(AttributeModel model) {
		// Ignoring the model keeps getAttributeModel returning null.
		return;
	}
	
	/**
	 * @see com.drabenix.validation.SchemaComponent#setContentModel(com.drabenix.validation.ContentModel)
	 */
	public final void setContentModel(ContentModel model) {
		return;
	}

	/**
	 * @see com.drabenix.validation.SchemaComponent#toXML(com.drabenix.util.xml.QNameTable, com.drabenix.xml.io.OutputSequence, int, int, int)
	 */
	public int toXML(QNameTable gnames, OutputSequence xml, int indentLevel, int nsContext, int toXMLFlag) throws TLException {
		throw new UnsupportedOperationException();
	}
}
