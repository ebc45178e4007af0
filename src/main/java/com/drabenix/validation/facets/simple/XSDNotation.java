/*
 * Checks the lexical form of an xs:NOTATION value and, when the context has ID validation enabled,
 * whether a matching notation is declared. validateType first checks the name's form: it must not
 * be empty, must not start with a colon, and takes an optional prefix and a local part made of
 * name characters, with at most one colon. Only with ID validation on does it resolve the prefix,
 * build the qualified name and look up the notation. It then writes the resolved namespace URI
 * into the typed value of the annotation. merge passes only a fixed list of facet kinds to the
 * superclass.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.LengthFacet;
import com.drabenix.validation.facets.constraining.MaxLength;
import com.drabenix.validation.facets.constraining.MinLength;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.validation.facets.constraining.WhiteSpaceFacet;
import com.drabenix.xml.parser.PrefixMapping;
import com.drabenix.xml.types.XSNotation;

/**
 * This class is not part of the APIs and may change in the future.
 * It implements the <code>xs:NOTATION</code> datatype.
 */
public final class XSDNotation extends XDTAnyAtomicType {

  /**
   * Class id.
   */
  public static final int CLASS = 45;

  /**
   * Constructor.
   *
   * @param component schema component (required).
   */
  public XSDNotation(SchemaComponent component) {
    super(component);
  }

  /**
   * Copy constructor.
   *
   * @param component schema component (required).
   * @param original cloned object.
   */
  protected XSDNotation(SchemaComponent component, XSDNotation original) {
    // Called by copy, so the new object is bound to the given component.
    super(component, original);
  }

  /**
   * Validates the string representation of the simple type.
   *
   * @param charArrayReference <code>CharArrayReference</code>.
   * @param typeAnnotation <code>TypeAnnotation</code>.
   * @return true if the string is valid, false otherwise.
   *
   * @throws ValidationException if an exceptional error occurs.
   */
  protected boolean validateType(ValidationContext context, CharArrayReference charArrayReference, TypeAnnotation typeAnnotation, boolean create) throws ValidationException {
    assert charArrayReference != null;
    int length;
    // These references may come from the input buffer; the finally block releases prefixRef and
    // localName once they are set. uri is not released.
    CharArrayReference prefixRef = null;
    CharArrayReference uri = null;
    CharArrayReference localName = null;
    try {
      length = charArrayReference.length();
      if (length == 0) {
        if (create) {
          context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), charArrayReference.toString(), this.getDataTypeName()));
        }
        return false;
      }
      // The first colon splits the value: -1 means an unprefixed name, 0 means a leading colon,
      // and a positive index marks the end of the prefix.
      int colon = charArrayReference.indexOf(':');
      if (colon == 0) {
        if (create) {
          context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), charArrayReference.toString(), this.getDataTypeName()));
        }
        return false;
      } else if (colon <= 0) {
        // Without a colon the whole value is the local name, and the notation lookup below uses it
        // with a null URI.
        localName = charArrayReference.copy(false);
        if (colon+1 == length) {
          if (create) {
            context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), charArrayReference.toString(), this.getDataTypeName()));
          }
          return false;
        }
        // An unprefixed name needs a legal name-start character first, then name characters up to
        // the end.
        if (!CharacterClasses.isLegalNameStart(charArrayReference.charAt(0))) {
          if (create) {
            context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), charArrayReference.toString(), this.getDataTypeName()));
          }
          return false;
        }
        for (int i = 1; i < length; i++) {
          if (!CharacterClasses.isNameCharacter(charArrayReference.charAt(i))) {
            if (create) {
              context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), charArrayReference.toString(), this.getDataTypeName()));
            }
            return false;
          }
        }
      }
      else {
        // prefix
        if (!CharacterClasses.isLegalNameStart(charArrayReference.charAt(0))) {
          if (create) {
            context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), charArrayReference.toString(), this.getDataTypeName()));
          }
          return false;
        }
        // The prefix runs over positions 1 to colon-1; position 0 was checked just above.
        for (int i = 1; i < colon; i++) {
          if (!CharacterClasses.isNameCharacter(charArrayReference.charAt(i))) {
            if (create) {
              context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), charArrayReference.toString(), this.getDataTypeName()));
            }
            return false;
          }
        }
        // Rejects a trailing colon: for "ns:" colon is 2 and length is 3, so colon+1 equals
        // length.
        if (colon+1 == length) {
          if (create) {
            context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), charArrayReference.toString(), this.getDataTypeName()));
          }
          return false;
        }

        // The local part must start with a name-start character other than a colon. A trailing
        // colon was already rejected just above.
        if (charArrayReference.charAt(colon+1) == ':' || !CharacterClasses.isLegalNameStart(charArrayReference.charAt(colon+1))) {
          if (create) {
            context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), charArrayReference.toString(), this.getDataTypeName()));
          }
          return false;
        }
        // Checking starts at colon+2 because colon+1 was checked above. Any further colon fails,
        // so "a:b:c" is rejected at index 3.
        for (int i = colon+2; i < length; i++) {
          char c = charArrayReference.charAt(i);
          if (c == ':' || !CharacterClasses.isNameCharacter(c)) {
            if (create) {
              context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), charArrayReference.toString(), this.getDataTypeName()));
            }
            return false;
          }
        }

        // check prefix existence
        if (context.isIDValidationEnabled()) {
          PrefixMapping prefixMapping = context.getInScopePrefixes();
          // For "ns:fmt" with colon at 2, the prefix is "ns" and the local name is "fmt".
          prefixRef = charArrayReference.getSubSequence(0, colon);
          localName = charArrayReference.getSubSequence(colon+1, charArrayReference.length());
          uri = prefixMapping.get(prefixRef, Integer.MAX_VALUE);
          // An unbound prefix is reported without returning false, so the notation lookup below
          // still runs with a null uri.
          if (uri == null) {
            context.error(ValidationConstraint.invalidQnamePrefix(prefixRef.toString(), charArrayReference.toString()));
          }
        }
      }
      // check notation existence
      if (context.isIDValidationEnabled()) {
        // The URI and local name are combined through the name table, and the result is looked up
        // among the declared notations. If none is found, validation fails.
        if (context.getNotation(context.getNameTable().get(uri, localName)) == null) {
          if (create) {
            context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), charArrayReference.toString(), this.getDataTypeName()));
          }
          return false;
        }
      }
    }
    finally {
      // Releasing in finally covers every early return inside the try block as well as the normal
      // path.
      if (prefixRef != null) {
        prefixRef.release();
        prefixRef = null;
      }
      if (localName != null) {
        localName.release();
        localName = null;
      }
    }
    // set namespace uri
    if (typeAnnotation != null) {
      // This runs after the finally block. uri stays null when there is no prefix or ID validation
      // is off, and it is stored as the notation's namespace.
      XSNotation notation = (XSNotation)typeAnnotation.getTypedValue();
      if (notation != null) {
        notation.setNamespaceURI(uri);
      }
    }
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public int getClassId() {
    return CLASS;
  }

  /**
   * {@inheritDoc}
   */
  public boolean merge(ValidationContext context, final ValidationFacet facet, boolean create) throws ValidationException {
    // Only the listed facet class ids reach the superclass. Any other facet is refused with false,
    // and no error is reported.
    switch (facet.getClassId()) {
      case Enumeration.CLASS:
      case LengthFacet.CLASS:
      case MaxLength.CLASS:
      case MinLength.CLASS:
      case PatternFacet.CLASS:
      case WhiteSpaceFacet.CLASS:
        return super.merge(context, facet, create);
      default:
        break;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public ValidationFacet copy(SchemaComponent component) {
    // The copy keeps the facets merged into this one.
    return new XSDNotation(component, this);
  }

  /**
   * {@inheritDoc}
   */
  public int getDataType() {
    return 44;
  }

  /**
   * {@inheritDoc}
   */
  protected int getWhiteSpace(boolean normalized) {
    // Returns a fixed code whatever the value of normalized, where XSDString returns 0.
    return 1;
  }

}
