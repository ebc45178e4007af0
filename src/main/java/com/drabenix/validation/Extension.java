package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.model.ParticleModel;
import com.drabenix.xml.io.OutputSequence;

/**
 * Stands in for the base type named in a type extension. extend() merges the resolved type's
 * content, attribute models and facets into the deriving complex type.
 */
public class Extension extends SchemaComponentRef {

    /**
     * Extension CLASS constant.
     * @see com.drabenix.validation.SchemaComponent#getClassId()
     */
    public static final int CLASS = 9;
    
    /**
     * Constructor.
     * @param  document The ValidationDocument within which the
     * 				    extension occurs.
     * @param  base     The QName of the type being extended.
     */
    public Extension(ValidationDocument document, QName base) {
        super(document, base);
    }

    /**
     * @see Object#toString()
     */
    public String toString() {
    	StringBuffer buff = new StringBuffer("extension of ");
        buff.append(getName());
    	return buff.toString();
    }

    /**
     * Performs type extension.  The type referred to by this extension
     * may be a complex type or a simple type; its models and facets are
     * carried over to the given complex type.
     * @param	context	The (validation) context specific to the current 
     * 					build.
     * @param	base	The complex type that receives the extended
	 * 					content.
	 * @throws	ValidationException
     */
    public void extend(ValidationContext context, ComplexType base) throws ValidationException {
        SchemaComponent extension = resolve(context);

        if (extension != null) {
            // Class ids other than 3 and 4 leave the complex type unchanged and report no error.
            int type = extension.getClassId();

            // 3: complex type
            if (type == ComplexType.CLASS) {
                ComplexType extensionCt = (ComplexType)extension;
                ParticleModel extensionParticleModel = extensionCt.getParticleModel();
                AttributeModel extensionAttributeModel = extensionCt.getAttributeModel();
                ParticleModel baseParticleModel = base.getParticleModel();
                AttributeModel baseAttributeModel = base.getAttributeModel();

                // If only the base has a particle model, it is kept unchanged. If the base has
                // none, it takes the extension's model, which may itself be null.
                if (baseParticleModel != null) {
                    if (extensionParticleModel != null) {
                        baseParticleModel.extend(context, extensionParticleModel, extension);
                    }
                }
                // -----------------------------------------------------------
                // Copy the parent content model to the extended complex type.
                // -----------------------------------------------------------
                else {
                    base.setParticleModel(extensionParticleModel);
                }

                // Merge when both attribute models exist and adopt the extension's when only it
                // exists. When the extension has none, the base's model, null or not, is left
                // unchanged.
                if (baseAttributeModel != null && extensionAttributeModel != null) {
                    baseAttributeModel.extend(context, extensionAttributeModel);
                }
                else if (extensionAttributeModel != null) {
                    base.setAttributeModel(extensionAttributeModel);
                }

                // The base link is set only after both models have been combined.
                base.setBase(extension);
            }
            // 4: simple type
            else if (type == SimpleType.CLASS) {
                SimpleType extensionSt = (SimpleType)extension;

                AttributeModel extensionAttributeModel = extensionSt.getAttributeModel();
                AttributeModel baseAttributeModel = base.getAttributeModel();

                if (baseAttributeModel != null && extensionAttributeModel != null) {
                    baseAttributeModel.extend(context, extensionAttributeModel);
                }
                else if (extensionAttributeModel != null) {
                    base.setAttributeModel(extensionAttributeModel);
                }

                ValidationFacet extensionVldFacet = extensionSt.getValidationFacet();
                ValidationFacet baseVldFacet = base.getValidationFacet();

                // A base without a facet takes the extension's facet, even a null one. Otherwise
                // the two are merged without reset.
                if (baseVldFacet == null) {
                    base.setValidationFacet(extensionVldFacet);
                }
                else if (extensionVldFacet != null) {
                    baseVldFacet.merge(context, extensionVldFacet, false);
                }

                base.setBase(extension);
            }
        }
    }

	/**
	 * @see	com.drabenix.validation.SchemaComponent#getClassId()
	 */
    public final int getClassId() {
        return CLASS;
    }

	/**
	 * @see	com.drabenix.validation.SchemaComponent#defaultValue(com.drabenix.validation.ValidationContext)
	 */
	public final CharArrayReference defaultValue(ValidationContext context) {
		return null;
	}

    /**
     * Resolves the extension. Extension objects stand in for the type
     * to be extended. This method looks up the type referred to by
     * the QName associated with this Extension, falling back to
     * xs:anyType if it is absent.
     * @param 	context	The validation context specific to the current 
     * 					build.
     * @return  The resolved schema component.
     * @throws  ValidationException
     */
    public SchemaComponent resolve(ValidationContext context) throws ValidationException {
        // A missing type is reported and then replaced by anyType, so callers always get a
        // component to work with instead of a null from this step.
        SchemaComponent baseType = m_validationDocument.getType(getName());

        if (baseType == null) {
        	context.error(ValidationConstraint.typeAbsent(getName().toString()));
        	baseType = BasicTypes.XS_ANY_TYPE;
        }

        return baseType.resolve(context);
    }

	/**
	 * @see com.drabenix.validation.SchemaComponent#toXML(com.drabenix.util.xml.QNameTable, com.drabenix.xml.io.OutputSequence, int, int, int)
	 */
	public int toXML(QNameTable gnames, OutputSequence xml, int indentLevel, int nsContext, int toXMLFlag) throws TLException {
		throw new UnsupportedOperationException();
	}
}
