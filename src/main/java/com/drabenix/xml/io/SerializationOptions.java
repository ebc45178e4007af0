/*
 * Holds the settings a serializer reads: the output encoding, whether empty elements are expanded,
 * whether root text is escaped, and whether processing instructions and comments are kept. The
 * root-text flag can also be read and set by name through getProperty and setProperty. The omit
 * methods clear their flags and return this so calls can be chained.
 */
package com.drabenix.xml.io;

/**
 * Instances of this class control serialization.
 */
public class SerializationOptions
   {
   /**
    * Property that indicates whether or not root text data is to be encoded with entity and character references.  If {@code true}, then root text is
    * escaped.  If {@code false}, root text data is written unchecked.
    */
   public static final String ENCODE_ROOT_TEXT = "encode-root-text";

   /**
    * Shared instance from the no-argument constructor (UTF-8, empty elements not expanded, root
    * text encoded); the setters change it for every caller that uses it.
    */
   public static final SerializationOptions DEFAULT = new SerializationOptions();

   private String m_encoding;

   private boolean m_isEmptyExpanded;

   private boolean m_encodeRootText;

   boolean m_includeProcessingInstructions;

   boolean m_includeComments;

   public SerializationOptions()
      {
      this(null, false, true);
      }

   public SerializationOptions(String encoding, boolean emptyElementExpanded)
      {
      this(encoding, emptyElementExpanded, true);
      }

   public SerializationOptions(String encoding, boolean emptyElementExpanded, boolean encodeRootText)
      {
      // A null encoding becomes "UTF-8" here, but setEncoding stores null as given.
      m_encoding = encoding != null ? encoding : "UTF-8";
      m_isEmptyExpanded = emptyElementExpanded;
      m_encodeRootText = encodeRootText;
      m_includeProcessingInstructions = true;
      m_includeComments = true;
      }

   public final Object getProperty(CharSequence name)
      {
      // The argument's own equals decides the match, so a String matches but a StringBuilder with
      // the same characters does not; unknown names give null.
      if (name.equals(ENCODE_ROOT_TEXT))
         return isRootTextEncoded();
      else
         return null;
      }

   public final boolean setProperty(CharSequence name, Object value)
      {
      if (name.equals(ENCODE_ROOT_TEXT))
         {
         // Only a value whose text is "true", in any case, sets the flag; any other text clears
         // it, and a null value throws NullPointerException.
         m_encodeRootText = Boolean.valueOf(value.toString()).booleanValue();
         return true;
         }
      else
         return false;
      }

   public final String getEncoding()
      {
      return m_encoding;
      }

   public final void setEncoding(String encoding)
      {
      m_encoding = encoding;
      }

   public final boolean isEmptyExpanded()
      {
      return m_isEmptyExpanded;
      }

   public final void setIsEmptyExpanded(boolean isEmptyExpanded)
      {
      m_isEmptyExpanded = isEmptyExpanded;
      }

   public final boolean isRootTextEncoded()
      {
      return m_encodeRootText;
      }

   public final SerializationOptions omitProcessingInstructions()
      {
      m_includeProcessingInstructions = false;
      return this;
      }

   public final SerializationOptions omitComments()
      {
      m_includeComments = false;
      return this;
      }
   }
