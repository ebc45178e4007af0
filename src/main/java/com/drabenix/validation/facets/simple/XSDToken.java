/*
 * Checks that a value is already in collapsed token form: no leading or trailing whitespace, no
 * whitespace character other than U+0020, no two spaces in a row, and every other character
 * accepted by CharacterClasses.isSimpleStringCharacter. validateType scans the value once and
 * returns false at the first failure, reporting an error only when reportError is true. After a
 * scan that succeeds, it may also report a DTD constraint for a whitespace-normalized attribute
 * declared in the external subset of a standalone document.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.DTDConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;

public class XSDToken extends XSDString
                      /*
                       * XSDToken represents the built-in token type.
                       */
  {
    /**
     * Returned by getClassId to identify this facet class.
     */
    public static final int CLASS =      51;

    /**
     * The class constructor.
     */
    public XSDToken(SchemaComponent schemaElement)
      {
        super(schemaElement);
      }

    protected XSDToken(SchemaComponent schemaElement, XSDToken token)
      {
        super(schemaElement, token);
      }

    protected boolean validateType(ValidationContext context, CharArrayReference value, TypeAnnotation attrs, boolean reportError)
        throws ValidationException
      {
        assert (value != null): "XSDToken::validate(): value is null.";
        int i;
        int len = value.length();
        char ch;
        boolean spaceFound = false;

        // An empty value skips this test and the loop, so "" is accepted; the len != 0 guard also
        // keeps charAt(0) and charAt(len - 1) in range.
        if ( len != 0 && (CharacterClasses.isWhitespace(value.charAt(0))       == true ||
                          CharacterClasses.isWhitespace(value.charAt(len - 1)) == true))
          {
            if (reportError == true)
              context.error(ValidationConstraint.simpleTypeValidation(
                  this.getSchemaComponent().toString(),
                  value.toString(),
                  this.getDataTypeName()));

            return false;
          }

        // Index 0 was already checked for whitespace above, but the scan starts at 0 so that it
        // still gets the character-class check.
        for(i = 0; i < len; i++)
          {
            ch = value.charAt(i);

            // spaceFound records whether the previous character was a space; "a  b" fails at the
            // second space, while "a b c" passes because each letter resets the flag.
            if (CharacterClasses.isWhitespace(ch) == true)
              {
                if (ch == '\u0020')
                  {
                    if (spaceFound == true)
                      {
                        if (reportError == true)
                          context.error(ValidationConstraint.simpleTypeValidation(
                              this.getSchemaComponent().toString(),
                              value.toString(),
                              this.getDataTypeName()));

                        return false;
                      }
                    else
                      spaceFound = true;
                  }
                else
                  {
                    // Any whitespace character other than U+0020 fails, even when it appears
                    // alone.
                    if (reportError == true)
                      context.error(ValidationConstraint.simpleTypeValidation(
                          this.getSchemaComponent().toString(),
                          value.toString(),
                          this.getDataTypeName()));

                    return false;
                  }
              }
            else if (CharacterClasses.isSimpleStringCharacter(ch) == false)
              {
                if (reportError == true)
                  context.error(ValidationConstraint.simpleTypeValidation(
                      this.getSchemaComponent().toString(),
                      value.toString(),
                      this.getDataTypeName()));

                return false;
              }
            else
              spaceFound = false;
          }

          // With attrs null there is no schema type, so the DTD check below is skipped.
          SchemaComponent schemaType = (attrs != null) ? attrs.getSchemaType() : null;

          if ( schemaType != null               &&
               schemaType.getClassId() == Attribute.CLASS      &&
               context.isStandalone()   == true &&
               schemaType.isExternalSubset()    == true &&
               attrs.isWhiteSpaceNormalized() == true)
            {
              // This error is raised without regard to reportError, and the method still returns
              // true afterwards.
              context.error(DTDConstraint.attributeNormalizedExternalSubset(
                  schemaType.getName().toString(),
                  schemaType.getBase().toString(),
                  value.toString()));
            }

          return true;
      }

    public int getClassId()
      {
        return CLASS;
      }

    public ValidationFacet copy(SchemaComponent schemaElement)
      {
        return new XSDToken(schemaElement, this);
      }

    /**
     * Gets the data type identifier.
     */
    public int getDataType()
      {
        return 50;
      }
  }
