package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.ConstrainingFacet;
import com.drabenix.validation.facets.constraining.RestrictionFacet;
import com.drabenix.xml.io.OutputSequence;

/**
 * Refers to the base type of a restriction. resolve() checks that this base allows restriction.
 */
public class Restriction extends SchemaComponentRef {
	
	/**
	 * Restriction CLASS constant.
	 * @see com.drabenix.validation.SchemaComponent#getClassId()
	 */
	public final static int CLASS = 10;
	
	/**
	 * Indicates whether the restriction is based on a simple type.
	 */
	private final boolean m_isSimple;
	
	/**
	 * Constructor.
	 */
	public Restriction(boolean isSimple) {
		this(null, null, isSimple);
	}
		
	/**
	 * Constructor
	 * @param base The name of the base type in the restriction
	 * relationship represented by this class.
	 * @see		SimpleType
	 */
	public Restriction(ValidationDocument document, QName base, boolean isSimple) {
	    super(document, base);
	    m_isSimple = isSimple;
	}
	
    /**
     * @see Object#toString()
     */
    public String toString() {
    	StringBuffer buff = new StringBuffer("restriction of ");
        buff.append(getName());
    	return buff.toString();
    }
	
	/**
	 * Merges the given restriction facet into this object's constraining
	 * facet.
	 * @param		context	The context in which the merge occurs.
	 * @param		facet	The restriction facet to merge with this object's 
	 * 						constraints.
	 * @param		reset	Ignored; the merge is always done without reset.
	 * @throws		ValidationException
	 */
	public void merge(final ValidationContext context, final ValidationFacet facet, final boolean reset) throws ValidationException {
		// These checks run only with assertions enabled. The reset flag is ignored and the merge
		// always passes false.
		assert (facet != null) : "Restriction::merge(): facet is null.";
		assert (facet instanceof RestrictionFacet) : "Restriction::merge(): facet is not a restriction.";
		
		m_constrainingFacet.merge(context, facet, false);
	}
	
	/**
	 * @see SchemaComponentRef#getBasicType()
	 */
	public int getBasicType() {
	    SchemaComponent base = getBase();
	    
	    // Without a base, the restriction is treated as simple (2).
	    if (base == null) {
	        return 2;
	    }
	    
	    return base.getBasicType();
	}
	
	/**
	 * @see com.drabenix.validation.SchemaComponent#getClassId()
	 */
	public final int getClassId() {
	    return CLASS;
	}
	
	/**
	 * Resolves the restriction by resolving its base type and checking
	 * that the base type may be restricted.
	 * @param		context	The context in which resolution occurs.
	 * @return		The base type, or null if it is absent.
	 * @throws		ValidationException
	 */
	public SchemaComponent resolve(ValidationContext context) throws ValidationException {
		SchemaComponent base;
		
		// A base already set takes precedence over looking the type up by name.
		if (getBase() != null) {
		    base = getBase();
		}
		else {
		    base = m_validationDocument.getType(getName());
		}
		
		if (base != null) {
			// Resolve the base.
			base.resolve(context);
			
			//
			// The base must be a complex type (3) or a simple type (4)
			// that permits restriction.
			//
            int baseClassId = base.getClassId();
            
            if (baseClassId == ComplexType.CLASS) {
    			if (!((ComplexType)base).isRestrictable()) {
    				context.error(SchemaComponentConstraint.complexTypeRestriction(
    						base.toString(), toString()));
    			}
            }
            else if (baseClassId == SimpleType.CLASS) {
    			if (!((SimpleType)base).isRestrictable()) {
    				context.error(SchemaComponentConstraint.simpleTypeDerivation(
    						toString(), base.toString()));
    			}
            }
            else {
                // Any class id other than 3 or 4 aborts with an unchecked exception rather than a
                // reported error.
                throw new RuntimeException("Unknown type in Restriction.resolve().");
            }
		}
		else {
		    // Unlike Extension.resolve(), no anyType fallback is used, so callers receive null
		    // here.
		    context.error(ValidationConstraint.typeAbsent(getName().toString()));
		}
		
		return base;
	}
	
	/**
	 * @see com.drabenix.validation.SchemaComponent#defaultValue(com.drabenix.validation.ValidationContext)
	 */
	public final CharArrayReference defaultValue(ValidationContext context) throws TLException {
		return null;
	}

	/**
	 * Indicates whether the restriction extended from an anonymous type.
	 * @return						True if based on an anonymous type, false
	 * 								otherwise
	 */
	public final boolean isBasedOnAnynonymous() {
		// A null name means the restriction has no named base type.
		return getName() == null;
	}
	
	/**
	 * Returns the constraining facet of this restriction.
	 */
	public final ConstrainingFacet getConstraints() {
		return m_constrainingFacet;
	}
	
	/**
	 * Returns true if the restriction is based on a simple type, false 
	 * otherwise.
	 */
	public final boolean isSimple() {
		return m_isSimple;
	}
	
	/**
	 * @see com.drabenix.validation.SchemaComponent#toXML(com.drabenix.util.xml.QNameTable, com.drabenix.xml.io.OutputSequence, int, int, int)
	 */
	public int toXML(QNameTable gnames, OutputSequence xml, int indentLevel, int nsContext, int toXMLFlag) throws TLException {
		throw new UnsupportedOperationException();
	}
}
