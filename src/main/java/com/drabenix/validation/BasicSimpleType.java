package com.drabenix.validation;

import com.drabenix.util.xml.QName;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * <p>
 * A <code>BasicSimpleType</code> represents a built-in simple type, 
 * identified by its basic type number.
 * </p>
 * <p>
 * <code>BasicSimpleType</code> is an internal class and it should not 
 * be handled directly.
 * </p>
 * 
 */
class BasicSimpleType extends SimpleType
{   
    /**
     * Creates a new {@link BasicSimpleType}.
     * @param name name 
     * @param basicType the basic type identifier 
     * @param anyType the base type
     */
    protected BasicSimpleType(final QName name, 
                              final int basicType,
                              final SchemaComponent anyType) 
    {
        super(name);
        m_basicType = basicType;
        m_base = anyType;
    } //BasicSimpleType(QName,int,SchemaComponent)


    /**
     * Creates a new {@link BasicSimpleType} with the given data members.
     * @param name name 
     * @param basicType the basic type identifier 
     * @param anyType the base type
     * @param facet a {@link ValidationFacet}
     */
    protected BasicSimpleType(final QName name, 
                              final int basicType,
                              final SchemaComponent anyType,
                              final ValidationFacet facet) 
    {
        super(name);
        m_basicType = basicType;
        m_base = anyType;
        // The facet is copied with this type as its owner; a null facet leaves m_facet unset.
        m_facet = (facet != null) ? facet.copy(this) : null;
    } //BasicSimpleType(QName,int,SchemaComponent,ValidationFacet)

    
    /**
     * @return false
     */
    public boolean isUserDefined() {
        return false;
    }//isUserDefined

    
    /*
     * (non-Javadoc)
     * @see com.drabenix.validation.SimpleType#isFullyPermissive(boolean)
     */
    public final boolean isFullyPermissive(final boolean triState) {
        // Only the two built-in instances are fully permissive, and only when triState is false.
        // The test is by identity, so types made by copy(QName) never qualify.
        return !triState && (this == BasicTypes.XS_ANY_TYPE || this == BasicTypes.XDT_UNTYPED);
    } //isFullyPermissive()

    /**
     * Returns the basic type number.
     * @return UniqueId which is the basic type number
     */
    public final int getUniqueId() {
        // The unique id is the basic type number, so every copy of a built-in type shares the id
        // of its source.
        return m_basicType;
    }//getUniqueId()


    /**
     * Unique identifiers of built-in types cannot be overridden; an assertion 
     * error is generated instead.
     * 
     * @param instanceNumber basic integer identifier of this <code>SchemaComponent</code>
     */
    public final void setUniqueId(final int instanceNumber) {
        // With assertions disabled this does nothing, so the id stays tied to m_basicType.
        assert(false) : "BasicSimpleType::setInstanceNumber(): unique id of built-in types cannot be overridden.";
    }//setUniqueId()


    /*
     * (non-Javadoc)
     * @see com.drabenix.validation.SimpleType#getBasicType()
     */
    public final int getBasicType() {
        return m_basicType;
    }//getBasicType()

    
    /*
     * (non-Javadoc)
     * @see com.drabenix.validation.SchemaComponent#resolve(com.drabenix.validation.ValidationContext)
     */
    public final SchemaComponent resolve(final ValidationContext context) {
        return this;
    }//resolve(ValidationContext)


    /**
     * Only the basic types with numbers 1 and 5 may contain complex content.
     * 
     * @return true if the basic type number is 1 or 5
     */
    public boolean mayHaveComplexContent() {
        return m_basicType == 1 ||
               m_basicType == 5;
    }//mayHaveComplexContent()

    
    /*
     * (non-Javadoc)
     * @see com.drabenix.validation.SimpleType#copy(com.drabenix.util.xml.QName)
     */
    public BasicSimpleType copy(final QName name) {
        // Keeps the type number, base and facet; only the name changes. The facet is copied again
        // through the constructor.
        return new BasicSimpleType(name, m_basicType, m_base, m_facet);
    }//copy(QName)


    //
    // Data
    //
    
    private int m_basicType;

    
}//BasicSimpleType
