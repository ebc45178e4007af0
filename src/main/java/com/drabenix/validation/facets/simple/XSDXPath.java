/*
 * Checks an XPath value with the same collapsed-token rules used for tokens: no leading or
 * trailing whitespace, only single U+0020 spaces between other characters, and every other
 * character accepted by CharacterClasses.isSimpleStringCharacter. Unlike the token check, it also
 * rejects an empty value and makes no DTD attribute check. Each failure returns false and reports
 * an error only when reportError is true.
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

public class XSDXPath extends XSDString
                      /*
                       * XSDXPath represents an XPath expression value, checked with token rules.
                       */
  {
    /**
     * Returned by getClassId to identify this facet class.
     */
    public static final int CLASS =      701;

    /**
     * The class constructor.
     */
    public XSDXPath(SchemaComponent schemaElement)
      {
        super(schemaElement);
      }

    protected XSDXPath(SchemaComponent schemaElement, XSDXPath path)
      {
        super(schemaElement, path);
      }

    protected boolean validateType(ValidationContext context, CharArrayReference value, TypeAnnotation attrs, boolean reportError)
        throws ValidationException
      {
        assert (value != null) : "XSDToken::validate(): value is null.";
        int i;
        int len = value.length();
        char ch;
        boolean spaceFound = false;

        // len == 0 is tested first, so charAt(0) and charAt(len - 1) are never called on an empty
        // value; "" fails here instead of being accepted.
        if (    len == 0
            || CharacterClasses.isWhitespace(value.charAt(0)        ) == true
            || CharacterClasses.isWhitespace(value.charAt(len - 1)  ) == true
           )
          {
            if (reportError == true)
              context.error(ValidationConstraint.simpleTypeValidation(
                  this.getSchemaComponent().toString(), value.toString(), this
                      .getDataTypeName()));

            return false;
          }

        // Index 0 was already checked for whitespace, but the scan starts at 0 so its character is still checked.
        for (i = 0; i < len; i++)
          {
            ch = value.charAt(i);

            // spaceFound is true only right after a space, so "a  b" fails at its second space,
            // while "a b" passes.
            if (CharacterClasses.isWhitespace(ch) == true)
              {
                if (ch == '\u0020')
                  {
                    if (spaceFound == true)
                      {
                        if (reportError == true)
                          context.error(ValidationConstraint
                              .simpleTypeValidation(this.getSchemaComponent()
                                  .toString(), value.toString(), this
                                  .getDataTypeName()));

                        return false;
                      }
                    else
                      spaceFound = true;
                  }
                else
                  {
                    // Whitespace other than U+0020 fails even when it appears alone.
                    if (reportError == true)
                      context.error(ValidationConstraint.simpleTypeValidation(
                          this.getSchemaComponent().toString(), value
                              .toString(), this.getDataTypeName()));

                    return false;
                  }
              }
            else if (CharacterClasses.isSimpleStringCharacter(ch) == false)
              {
                if (reportError == true)
                  context.error(ValidationConstraint.simpleTypeValidation(this
                      .getSchemaComponent().toString(), value.toString(), this
                      .getDataTypeName()));

                return false;
              }
            else
              spaceFound = false;
          }

        // Reached only when every character passed, which with the earlier test means the value is
        // non-empty and has no leading or trailing whitespace.
        return true;
      }

    public int getClassId()
      {
        return CLASS;
      }

    public ValidationFacet copy(SchemaComponent schemaElement)
      {
        return new XSDXPath(schemaElement, this);
      }

    /**
     * Gets the data type identifier.
     */
    public int getDataType()
      {
        return 50;
      }
  }
