/*
 * Fixed set of two schema document kinds, each with a content type and a documentation URL held as
 * CharString values. The constructor is private, so the two constants are the only instances.
 * Because equals is not overridden, comparisons such as those in SchemaLocation.equals come down
 * to identity.
 */
package com.drabenix.validation;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

public final class SchemaDocumentType
{
   public static final SchemaDocumentType DTD        = new SchemaDocumentType(
                                                                               "text/plain",
                                                                               "http://www.w3.org/TR/REC-xml");

   public static final SchemaDocumentType XML_SCHEMA = new SchemaDocumentType(
                                                                               "text/xml",
                                                                               "http://www.w3.org/TR/xmlschema-1");

   private final boolean                  m_isXML;

   private final CharArrayReference       m_contentType;

   private final CharArrayReference       m_documentationURL;

   private SchemaDocumentType(String contentType, String documentationURL)
   {
      super();

      // Only the text/xml content type counts as XML, so XML_SCHEMA reports true and DTD reports
      // false.
      m_isXML = contentType.equals("text/xml");
      m_contentType = new CharString(contentType);

      // A null URL stays null rather than being wrapped.
      m_documentationURL = documentationURL != null ? new CharString(documentationURL) : null;
   }

   public final boolean isXML()
   {
      return m_isXML;
   }

   public final CharArrayReference getContentType()
   {
      return m_contentType;
   }

   public final CharArrayReference getDocumentationURL()
   {
      return m_documentationURL;
   }

}
