/*
 * Validates the IDREFS type as a ListFacet whose item facet is an XSDIdRef. The single-argument
 * constructor installs that item facet. validateType runs the inherited list check and, only when
 * it passes, applies the standalone external-subset normalization check to the whole list value.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.DTDConstraint;
import com.drabenix.validation.facets.ListFacet;

/**
 * The <code>IDREFS</code> simple type. 
 *
 */
public final class XSDIdRefs extends ListFacet {

	/**
	 * Class id returned by getClassId.
	 */
	public static final int CLASS = 32;

public XSDIdRefs(final SchemaComponent schemaComponent) {
	super(schemaComponent);
	// A ValidationException thrown while installing the item facet is swallowed, so construction
	// never throws it.
	try {
		setValidationFacet(null, new XSDIdRef(schemaComponent));
	} catch (ValidationException ignored) {
		/* ignored */
	}
}

/**
 * This constructor installs no item facet itself; anything it carries comes from ListFacet's copy
 * constructor.
 */
public XSDIdRefs(final SchemaComponent schemaComponent, final XSDIdRefs toCopy) {
	super(schemaComponent, toCopy);
}

public final int getClassId() {
	return XSDIdRefs.CLASS;
}                                          	

/**
 * Declares XSDIdRefs as the return type rather than the wider facet type.
 */
public XSDIdRefs copy(final SchemaComponent schemaComponent) {
	return new XSDIdRefs(schemaComponent, this);
}

public int getDataType() {
	return 31;
}

protected boolean validateType(final ValidationContext context, final CharArrayReference value, final TypeAnnotation typeAnnotation, final boolean failValidation) throws ValidationException {
	// A failed list check returns false immediately and skips the standalone check.
	if (super.validateType(context, value, typeAnnotation, failValidation)) {
		// Each item was added as a reference by its XSDIdRef check.
		final SchemaComponent attributeDecl = typeAnnotation != null ? typeAnnotation.getSchemaType() : null;
		// The error names the complete list value, not the single item that was normalized.
		if (attributeDecl != null && attributeDecl.getClassId() == Attribute.CLASS && context.isStandalone()) {
			if (attributeDecl.isExternalSubset() && typeAnnotation.isWhiteSpaceNormalized()) 
				context.error(DTDConstraint.attributeNormalizedExternalSubset(attributeDecl.getName().toString(), attributeDecl.getBase().toString(), value.toString()));
		}
		// True is returned whenever the list check passes.
		return true;
	}
	return false;
}
                                            
}
