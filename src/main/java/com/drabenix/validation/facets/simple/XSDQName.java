package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.Strings;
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
import com.drabenix.xml.parser.PrefixMapping;
import com.drabenix.xml.types.XSQName;

/**
 * This class is not part of the APIs and may change in the future.
 * It implements the <code>xs:QName</code> datatype.
 */
public final class XSDQName extends XDTAnyAtomicType {

  /**
   * Class id.
   */
  public static final int CLASS = 47;

  /**
   * Constructor.
   *
   * @param component schema component (required).
   */
  public XSDQName(SchemaComponent component) {
    super(component);
  }

  /**
   * Copy constructor.
   */
  private XSDQName(SchemaComponent component, XSDQName original) {
    super(component, original);
  }

  /**
   * Validate the string representation of the simple type.
   *
   * @param value <code>CharArrayReference</code>.
   * @param typeAnnotation <code>TypeAnnotation</code>.
   * @return true if the string is valid, false otherwise.
   *
   * @throws ValidationException if an exceptional error occurs.
   */
  protected boolean validateType(ValidationContext context, CharArrayReference value, TypeAnnotation typeAnnotation, boolean create) throws ValidationException {
    // Same grammar as XSDNotation: a bare name or prefix:localName. prefixRef is a subsequence
    // owned here and released in finally, so the namespace lookup for the typed value must stay
    // inside the try.
    assert value != null : "XSDQName::validate(): value is null.";
    int len;
    CharArrayReference prefixRef = null;
    try {
      len = value.length();
      if (len == 0) {
        if (create) {
          context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
        }
        return false;
      }
      int colon = value.indexOf(':');
      // A leading colon leaves an empty prefix and is rejected.
      if (colon == 0) {
        if (create) {
          context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
        }
        return false;
      }
      else if (colon <= 0) {
        if (colon+1 == len) {
          if (create) {
            context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
          }
          return false;
        }
        if (!CharacterClasses.isLegalNameStart(value.charAt(0))) {
          if (create) {
            context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
          }
          return false;
        }
        for (int i = 1; i < len; i++) {
          if (!CharacterClasses.isNameCharacter(value.charAt(i))) {
            if (create) {
              context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
            }
            return false;
          }
        }
      }
      else {
        // prefix
        if (!CharacterClasses.isLegalNameStart(value.charAt(0))) {
          if (create) {
            context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
          }
          return false;
        }
        for (int i = 1; i < colon; i++) {
          if (!CharacterClasses.isNameCharacter(value.charAt(i))) {
            if (create) {
              context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
            }
            return false;
          }
        }
        if (colon+1 == len) {
          if (create) {
            context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
          }
          return false;
        }
        if (value.charAt(colon+1) == ':' || !CharacterClasses.isLegalNameStart(value.charAt(colon+1))) {
          if (create) {
            context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
          }
          return false;
        }
        // A second colon in the local part is reported like any other invalid character.
        for (int i = colon+2; i < len; i++) {
          char c = value.charAt(i);
          if (c == ':' || !CharacterClasses.isNameCharacter(c)) {
            if (create) {
              context.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
            }
            return false;
          }
        }

        // An unbound prefix is reported through context.error even when create is false.
        if (context.isIDValidationEnabled()) {
          PrefixMapping prefixMapping  = context.getInScopePrefixes();
          prefixRef = value.getSubSequence(0, colon);
          if (prefixMapping.get(prefixRef, Integer.MAX_VALUE) == null) {
            context.error(ValidationConstraint.invalidQnamePrefix(prefixRef.toString(), value.toString()));
          }
        }
      }
      // prefixRef is set whenever a colon is present. Without a colon the namespace lookup is made
      // with null.
      if (typeAnnotation != null) {
        if (prefixRef == null && colon > 0) {
          prefixRef = value.getSubSequence(0, colon);
        }
        PrefixMapping prefixMapping  = context.getInScopePrefixes();
        XSQName qName = (XSQName)typeAnnotation.getTypedValue();
        qName.setNamespaceURI(prefixMapping.get(prefixRef));
      }
    }
    finally {
      if (prefixRef != null) {
        prefixRef.release();
        prefixRef = null;
      }
    }
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public final int getClassId() {
    return CLASS;
  }

    /**
     * {@inheritDoc}
     */
  public boolean merge(ValidationContext context, final ValidationFacet facet, boolean create) throws ValidationException {
    // This is the same facet list as XSDString, except that WhiteSpaceFacet is refused here.
    switch (facet.getClassId()) {
      case Enumeration.CLASS:
      case LengthFacet.CLASS:
      case MaxLength.CLASS:
      case MinLength.CLASS:
      case PatternFacet.CLASS:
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
    return new XSDQName(component, this);
  }

  /**
   * {@inheritDoc}
   */
  public int getDataType() {
    return 46;
  }

  /**
   * Determines if a char-sequence is a legal QName.
   *
   * @param possibleQName a QName to test for legality.
   * @return <code>true</code> if the QName is legal; <code>false</code>, otherwise.
   */
  public static boolean isLegalQName(CharSequence possibleQName) {
    // Checks the whole sequence. When there is no colon, or the colon is at index 0, the value
    // takes the unprefixed path, and every character must be a name character. Prefix and local
    // part must each start with a name-start character.
    assert possibleQName != null : "XSDQName::isLegalQName(): name is null.";

    int qlen = possibleQName.length();
    int colon = Strings.indexOf(possibleQName, ':');

    if (colon > 0) {
      if (qlen == 0 || !CharacterClasses.isLegalNameStart(possibleQName.charAt(0))) return false;

      for (int i = 0; i < colon; i++) {
        if (!CharacterClasses.isNameCharacter(possibleQName.charAt(i))){
          return false;
        }
      }

      // A value ending in a colon has an empty local part and fails.
      if (colon+1 >= qlen || possibleQName.charAt(colon+1) == ':' || !CharacterClasses.isLegalNameStart(possibleQName.charAt(colon+1))) return false;

      for (int j = colon+2; j < qlen; j++) {
        if (possibleQName.charAt(j) == ':' || !CharacterClasses.isNameCharacter(possibleQName.charAt(j))) return false;
      }
    }
    else {
      if (qlen == 0 || !CharacterClasses.isLegalNameStart(possibleQName.charAt(0))) return false;
      for (int i = 0; i < qlen; i++) {
        if (!CharacterClasses.isNameCharacter(possibleQName.charAt(i))) return false;
      }
    }
    return true;
  }

  /**
   * Determines if a region of a char-sequence is a legal QName.
   *
   * @param charSequence sequence containing the QName to test for legality.
   * @param offset start of the region.
   * @param length length of the region.
   * @return <code>true</code> if the QName is legal; <code>false</code>, otherwise.
   */
  public static boolean isLegalQName(CharSequence charSequence, int offset, int length) {
    assert charSequence != null : "XSDQName::isLegalQName(): name is null.";
    assert offset >= 0 && offset+length <= charSequence.length() && length >= 0 :
           "XSDQName::isLegalQName(): offset and length inconsistent.";

    // The colon search starts at offset, so colon is an absolute index and is compared against
    // offset rather than 0.
    int colon = Strings.indexOf(charSequence, ':', offset);
    // from here on length holds the end index of the region
    length += offset;
    if (colon > offset && colon < length) {
      if (length == offset || !CharacterClasses.isLegalNameStart(charSequence.charAt(offset))) return false;

      for (int i = offset; i < colon; i++) {
        if (!CharacterClasses.isNameCharacter(charSequence.charAt(i))){
          return false;
        }
      }

      // The same rule applies as in the whole-sequence form, with length now the end index of the
      // region.
      if (colon+1 >= length || charSequence.charAt(colon+1) == ':' || !CharacterClasses.isLegalNameStart(charSequence.charAt(colon+1))) return false;

      for (int j = colon+2; j < length; j++) {
        if (charSequence.charAt(j) == ':' || !CharacterClasses.isNameCharacter(charSequence.charAt(j))) return false;
      }
    }
    else {
      if (length == offset || !CharacterClasses.isLegalNameStart(charSequence.charAt(offset))) return false;
      for (int i = offset; i < length; i++) {
        if (!CharacterClasses.isNameCharacter(charSequence.charAt(i))) return false;
      }
    }
    return true;
  }

}
