/*
 * Identifies a schema source by namespace, location and document type, with a default prefix that
 * may be set once later. Equality and the lazily cached hash code both depend on just the three
 * constructor fields. A location therefore keeps the same hash and equality whether or not its
 * prefix has been set.
 */
package com.drabenix.validation;

import com.drabenix.util.CharArrayReference;

public final class SchemaLocation
{
   /**
    * Set at most once through setDefaultPrefix and ignored by both equals and hashCode.
    */
   private CharArrayReference m_defaultPrefix;

   private CharArrayReference m_namespace;

   private CharArrayReference m_location;

   private SchemaDocumentType m_schemaDocumentType;

   /**
    * -1 marks the hash as not yet computed; the fields it covers are set only in the constructor,
    * so the cached value stays valid once computed.
    */
   private int                m_hashCode;

   public SchemaLocation(
                         CharArrayReference namespace,
                         CharArrayReference location,
                         SchemaDocumentType schemaDocumentType)
   {
      super();

      m_namespace = namespace;
      m_location = location;
      m_schemaDocumentType = schemaDocumentType;
      m_hashCode = -1;
   }

   public final CharArrayReference getDefaultPrefix()
   {
      return m_defaultPrefix;
   }

   public final void setDefaultPrefix(CharArrayReference defaultPrefix)
   {

      // We don't allow setting of the default prefix when the default prefix is already set.
      assert (m_defaultPrefix == null);

      m_defaultPrefix = defaultPrefix;
   }

   public final CharArrayReference getNamespace()
   {
      return m_namespace;
   }

   public final CharArrayReference getLocation()
   {
      return m_location;
   }

   public final SchemaDocumentType getSchemaDocumentType()
   {
      return m_schemaDocumentType;
   }

   public boolean equals(Object obj)
   {
      if (!(obj instanceof SchemaLocation))
         return false;
      SchemaLocation loc = (SchemaLocation)obj;
      // Each field pair counts as equal when both are null or when equals holds; the document type
      // has no equals of its own, so it compares by identity.
      if (!(m_schemaDocumentType != null ? m_schemaDocumentType.equals(loc.getSchemaDocumentType())
            : loc.getSchemaDocumentType() == null))
         return false;
      if (!(m_location != null ? m_location.equals(loc.getLocation()) : loc.getLocation() == null))
         return false;
      if (!(m_namespace != null ? m_namespace.equals(loc.getNamespace())
            : loc.getNamespace() == null))
         return false;
      return true;
   }

   public int hashCode()
   {
      // Computed on the first call and reused afterwards.
      if (m_hashCode == -1)
      {
         m_hashCode = 1;
         // Standard 31-multiplier combination of the fields that equals compares, with null fields
         // contributing 0. The default prefix, which may be set later, is left out.
         m_hashCode = 31 * m_hashCode + (m_namespace == null ? 0 : m_namespace.hashCode());
         m_hashCode = 31 * m_hashCode + (m_location == null ? 0 : m_location.hashCode());
         m_hashCode = 31
            * m_hashCode
            + (m_schemaDocumentType == null ? 0 : m_schemaDocumentType.hashCode());
      }
      return m_hashCode;
   }

}
