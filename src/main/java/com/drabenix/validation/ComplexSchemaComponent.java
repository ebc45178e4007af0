package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.model.ParticleModel;

/**
 * <code>ComplexSchemaComponent</code> is the generic class behind any 
 * complex type.
 * 
 */
public abstract class ComplexSchemaComponent extends SchemaComponent
{   
    /**
     * Creates a new <code>ComplexSchemaComponent</code>; 
     */
    public ComplexSchemaComponent() {
        // setParticleModel(null) also adds ALLOWS_ELEMENTS, so every instance built by these
        // constructors has that bit set even without a particle model.
        setContentModel(null);
        setParticleModel(null);
    }//ComplexSchemaComponent()
    

    /**
     * Creates a new <code>ComplexSchemaComponent</code> with a given name; 
     * @param name name of this type 
     */
    public ComplexSchemaComponent(final QName name) {
        super(name);
        setContentModel(null);
        setParticleModel(null);
    }//ComplexSchemaComponent(QName)
    
    
    /**
     * Creates a new <code>ComplexSchemaComponent</code>.
     * @param name name of this type 
     * @param isAbstract if true, the ABSTRACT option bit is added
     * @param isMixed if true, the MIXED option bits are added
     * @param options initial option bits
     * @param extraOptions further option bits combined with <code>options</code>
     */
    public ComplexSchemaComponent(final QName name,
                                  final boolean isAbstract,
                                  final boolean isMixed,
                                  final int options,
                                  final int extraOptions)
    {
        super(name);
        // Both option sets are combined first. The flag bits below are added on top and never
        // cleared here.
        setOptions(options | extraOptions);
        if (isAbstract) addOption(ABSTRACT);
        // MIXED is ALLOWS_TEXT | ALLOWS_ELEMENTS. ALLOWS_ELEMENTS is set again by setParticleModel
        // below in any case.
        if (isMixed) addOption(MIXED);
        setContentModel(null);
        setParticleModel(null);
    }//ComplexSchemaComponent(QName,boolean,boolean,int,int)
    
    
    /**
     * Copy constructor used to create restrictions and extensions with 
     * different names. The attribute, content and particle models are 
     * shared with the given type.
     * @param type a {@link ComplexSchemaComponent} object
     */
    protected ComplexSchemaComponent(final ComplexSchemaComponent type)
    {
        // The models are shared, not copied, so compiling or changing one type's models affects
        // the other.
        super(type);
        m_attributeModel = type.m_attributeModel;
        m_contentModel   = type.m_contentModel;
        m_particleModel  = type.m_particleModel;
    }//ComplexSchemaComponent(ComplexSchemaComponent)


    /**
     * Tests whether the element in a particle model can be omitted without violating the constraints.
     * @return true if all the particles are emptiable.
     */
    public boolean isEmptiable() {
        // True when there is no particle model or when the root particle's effective total minimum
        // is 0.
        return m_particleModel == null || m_particleModel.getRoot().getEffectiveTotalMinimum() == 0;
    }//isEmptiable()
    
    
    /*
     * (non-Javadoc)
     * @see com.drabenix.validation.SchemaComponent#getContentModel()
     */
    public ContentModel getContentModel() {
        return m_contentModel;
    }//getContentModel()
    
    
    /*
     * (non-Javadoc)
     * @see com.drabenix.validation.SchemaComponent#setContentModel(com.drabenix.validation.ContentModel)
     */
    public void setContentModel(final ContentModel model) {
        m_contentModel = model;
    }//setContentModel(ContentModel)
    


    /*
     * (non-Javadoc)
     * @see com.drabenix.validation.SchemaComponent#getAttributeModel()
     */
    public AttributeModel getAttributeModel() {
        return m_attributeModel;
    }//getAttributeModel()
    
    
    /*
     * (non-Javadoc)
     * @see com.drabenix.validation.SchemaComponent#setAttributeModel(com.drabenix.validation.AttributeModel)
     */
    public void setAttributeModel(final AttributeModel model) {
        m_attributeModel = model;
    }//setAttributeModel(AttributeModel)
    
    
    /*
     * (non-Javadoc)
     * @see com.drabenix.validation.SchemaComponent#compile(com.drabenix.validation.ValidationContext, com.drabenix.validation.ValidationDocument, com.drabenix.util.xml.QNameTable)
     */
    public void compile(final ValidationContext context,
                        final ValidationDocument document,
                        final QNameTable stringPool) throws ValidationException {
        // Only an anonymous base is compiled from here; named bases are not.
        if (m_base != null && m_base.isAnonymous()) {
            m_base.compile(context, document, stringPool);
        }//if
        if (m_attributeModel != null) {
            m_attributeModel.compile(context);
        }//if
        // The content model is built from the particle model only once; a content model already
        // set is kept as it is.
        if (m_contentModel == null && m_particleModel != null) {
            setContentModel(m_particleModel.compile(context, stringPool));
        }//if
    }//compile(ValidationContext,ValidationDocument,QNameTable)


    /* (non-Javadoc)
     * @see com.drabenix.validation.SchemaComponent#defaultValue(com.drabenix.validation.ValidationContext)
     */
    public CharArrayReference defaultValue(final ValidationContext context) throws TLException
    {
        // Completes the content model in a new context. The method always returns null.
        ContentModel model = getContentModel();
        if (model != null) {
            model.complete(context, this, model.newContext());
        }//if
        return null;
    }//defaultValue()

    
    /*
     * (non-Javadoc)
     * @see com.drabenix.validation.SchemaComponent#mayHaveComplexContent()
     */
    public boolean mayHaveComplexContent() {
        // Always true for complex types, unlike BasicSimpleType, which limits it to two type
        // numbers.
        return true;
    }//mayHaveComplexContent()


    /**
     * Returns the particleModel of the current type.
     * @see ParticleModel
     * @return ParticleModel  object of this complex type
     */
    public final ParticleModel getParticleModel() {
        return m_particleModel;
    }//getParticleModel()
    

    /**
     * Sets the particleModel of this type.
     * @param particleModel either a <code>ParticleModel</code> or a <code>ParticleModel.Group</code> object.
     */
    public final void setParticleModel(final ParticleModel particleModel) {
        m_particleModel = particleModel;
        // Every call adds ALLOWS_ELEMENTS, also for a null model; nothing here removes it.
        addOption(ALLOWS_ELEMENTS);
    }//setParticleModel(ParticleModel)
    
    
    /**
     * Tests whether this complex type may be extended.
     * @return true if the FINAL_EXTENSION option bit is not set
     */
    public final boolean isExtendable() {
        return !testOption(FINAL_EXTENSION);
    }//isExtendable()
    
    
    /**
     * Tests whether this complex type may be restricted.
     * @return true if the FINAL_RESTRICTION option bit is not set
     */
    public final boolean isRestrictable() {
        return !testOption(FINAL_RESTRICTION);
    }//isRestrictable()


	/**
     * Returns the extension block flag.
     * @return true if extension is blocked
     */
    public final boolean isExtensionBlocked() {
        return testOption(BLOCK_EXTENSION);
    }//isExtensionBlocked()
    
    
	/**
     * Returns the restriction block flag.
     * @return true if restriction is blocked
     */
    public final boolean isRestrictionBlocked() {
        return testOption(BLOCK_RESTRICTION);
    }//isRestrictionBlocked()
    

    /**
     * Returns the substitution block flag.
     * @return true if substitution is blocked
     */
    public final boolean isSubstitutionBlocked() {
        return testOption(BLOCK_SUBSTITUTION);
    }//isSubstitutionBlocked()
    
    
    //
    // Data
    //
    private AttributeModel  m_attributeModel; 
    private ParticleModel m_particleModel;
    private ContentModel  m_contentModel;
        

}//ComplexSchemaComponent
