package com.drabenix.xml.parser;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Stack;
import com.drabenix.util.xml.NamespaceResolver;
import com.drabenix.util.xml.ReverseNamespaceResolver;

import java.util.Iterator;

/**
  * Provides a mapping between prefixes and namespaces.<P>
  *
  * There are 2 recognized types of prefixes.  System prefixes are those prefixes
  * which are assumed in both the writing paradigm and the reading paradigm.
  * An example of a system prefix is "xml".  A prefix is a global prefix
  * if it exists at the global (document) level.<P>
  *
  * Mappings for system prefixes are set through the
  * {@link #addSystemMapping(CharArrayReference, CharArrayReference)} method.
  * Mappings for global prefixes are set through:
  * <UL>
  * <LI>
  * the {@link #addGlobalMapping(CharArrayReference, CharArrayReference)} method.</LI>
  * <LI>
  * the {@link #put(String,String,int)} method where "depth" equals -1</LI>
  * <LI>
  * the {@link #put(Object,String,String,int)} method where "depth" equals -1.</LI>
  * </UL>
  *
  * A mapping for an element prefix, however, is put in effect when an
  * element is started, and is only valid through the element's scope.<P>
  *
  * The element start and end methods assign a level, the element
  * level, to the prefix to namespace URI mappings on the start of each element.
  * When the element ends, all mappings at that level are removed.<P>
  *
  * Calling the {@link #getMapping(CharArrayReference,int)}
  * method with the depth parameter of that method equal
  * to the current depth - 1, has a similar effect of rolling back the prefix
  * map to the stack of an element.  In other words, the mappings at the
  * specified level are not available.<P>
  *
  * One can also use the {@link #unwind(Object,int)} or {@link #clear(Object)}
  * method to remove prefix mappings.
  *
  * @see         Parser
  */
public class PrefixMapping implements NamespaceResolver,
                                      ReverseNamespaceResolver
{

  /**
    * Used for the level to signify prefixes that are
    * valid throughout the entire parse.
    */
  public static final int GLOBAL = -1;

  /**
    * The global "xml" prefix.
    */
  public static final CharString XML_PREFIX =
    new CharString("xml");

  /**
    * The global "xml" URI.
    */
  public static final CharString XML_URI =
    new CharString("http://www.w3.org/XML/1998/namespace");

  /**
    * The global "xmlns" prefix.
    */
  public static final CharString XMLNS =
    new CharString("xmlns");
  
  /**
   * Every lookup scans from index 0 and returns the first match, so the index order decides which
   * of two mappings for one prefix wins. DEFAULT_INITIAL_SIZE is a compile-time constant, so
   * referring to it before its declaration is legal.
   */
  private Stack<Entry> m_stack =
    new Stack<Entry>(DEFAULT_INITIAL_SIZE);
    
  /**
    * The default buffer size.
    */
  private static final int DEFAULT_INITIAL_SIZE = 16;
  
  /**
   * A new mapping is never empty; it starts with the global "xml" entry.
   */
  public PrefixMapping()
  {
    // clear(null) removes this entry too, so after that call "xml" no longer resolves.
    addDefaultNamespaces();
  }
  
  /**
    * Equivalent to {@link #get(CharArrayReference)}.
    *
    * @param       prefix the prefix to resolve
    * @return      the namespace URI for the specified prefix
    */
  public final CharArrayReference resolve(CharArrayReference prefix)
  {
    // Integer.MAX_VALUE admits every depth and a null origin matches every entry, so this searches
    // the whole stack.
    return get(null, prefix, Integer.MAX_VALUE);    
  }

  /**
    * Equivalent to {@link #get(CharArrayReference)}, except that the
    * search returns the prefix corresponding to the namespace URI,
    * and in the case that more than one prefix for a namespace URI
    * has been defined, the prefix defined in the current element
    * scope will take precedence over ancestor element scopes.
    */
  public CharArrayReference resolveReverse(CharArrayReference uri, boolean prefixRequired)
  {
    // Searches every depth; the origin plays no part in reverse lookups.
    return getReverse(null, uri, prefixRequired, Integer.MAX_VALUE);
  }
  
  /**
    * Copies the current namespace mappings, excluding the
    * "xml" prefix mapping, into a new map.  New mappings can be
    * added through global mapping methods (for system or global
    * prefix mappings), and existing mappings can be removed by
    * clearing or unwinding the table. Changes made to the copy
    * will not be reflected in this mapping.
    *
    * @return    A copy of this prefix mapping.
    */
  public final PrefixMapping copy()
  {
    // The new map already holds "xml", which is why that prefix is skipped below.
    PrefixMapping map = new PrefixMapping();
    // Walks from the last index to the first so that pushing onto the new stack keeps the entries'
    // relative order.
    for (int I = m_stack.getSize() - 1; I >= 0; I--)
    {
      Entry entry = m_stack.peek(I);
      if (!(XML_PREFIX.equals(entry.getPrefix())))
      {
        // Only system and global entries are copied; element-level entries (depth 0 or more) are
        // dropped.
        if (entry.isSystemMapped())
        {
          map.addSystemMapping(entry.getPrefix(), entry.getNamespaceURI());
        }
        else if (entry.isGlobal())
        {
          // Keeps the origin of global entries, so origin-scoped lookups on the copy still find
          // them.
          map.put(entry.m_origin, entry.getPrefix(), entry.getNamespaceURI(), -1);
        }
      }
    }
    return map;
  }
  
  /**
    * Gets the namespace URI corresponding to the input prefix.
    *
    * @param       prefix the input prefix to resolve
    * @return      the corresponding namespace URI, or null if none was found
    */
  public final CharArrayReference get(CharArrayReference prefix)
  {
    return get(null, prefix, Integer.MAX_VALUE);    
  }
  
  /**
    * Gets the namespace corresponding to the input prefix.
    *
    * @param       prefix the input prefix to resolve
    * @return      the corresponding namespace URI, or null if none was found
    */
  public final String getNamespace(String prefix)
  {
    return getNamespace(null, prefix, Integer.MAX_VALUE);
  }
  
  /**
    * Gets the mapping entry corresponding to the input prefix.
    *
    * @param       prefix the input prefix to resolve
    * @return      the corresponding mapping, or null if none was found
    */
  public final MappedNamespace getMapping(CharArrayReference prefix)
  {
    return getMapping(null, prefix, Integer.MAX_VALUE);
  }
  
  /**
    * Gets the namespace corresponding to the input prefix, but only looking
    * at mappings up to and including mappings at the specified level.
    *
    * @param       prefix the input prefix to resolve
    * @param       depth how far down the stack to search in depth
    * @return      the corresponding namespace URI, or null if none was found
    */
  public final CharArrayReference get(CharArrayReference prefix, int depth)
  {
    return get(null, prefix, depth);
  }
  
  /**
    * Gets the mapping corresponding to the input prefix, but only looking
    * at mappings up to and including mappings at the specified level.
    *
    * @param       prefix the input prefix to resolve
    * @param       depth how far down the stack to search in depth
    * @return      the corresponding mapping, or null if none was found
    */
  public final MappedNamespace getMapping(CharArrayReference prefix, int depth)
  {
    return getMapping(null, prefix, depth);
  }
  
  /**
    * Gets the namespace corresponding to the input prefix, but only looking
    * at mappings up to and including mappings at the specified level.
    * This method also takes an object reference which scopes the retrieval
    * to a particular stack identifier, or the global stack if null is specified.
    *
    * @param       origin a stack identifier
    * @param       prefix the input prefix to resolve
    * @param       depth how far down the stack to search in depth
    * @return      the corresponding namespace URI, or null if none was found
    */
  public CharArrayReference get(Object origin, CharArrayReference prefix, int depth)
  {
    MappedNamespace entry = getMapping(origin, prefix, depth);
    return (entry != null) ?
       entry.getNamespaceURI() :
       null;
  }
  
  /**
    * Gets the namespace corresponding to the input prefix, but only looking
    * at mappings up to and including mappings at the specified level.
    * This method also takes an object reference which scopes the retrieval
    * to a particular stack identifier, or the global stack if null is specified.
    *
    * @param       origin a stack identifier
    * @param       prefix the input prefix to resolve
    * @param       depth how far down the stack to search in depth
    * @return      the corresponding namespace URI, or null if none was found
    */
  public String getNamespace(Object origin, String prefix, int depth)
  {
    // Returns null both when no entry matches and when the matching entry has no namespace URI.
    MappedNamespace me = getMappingString(origin, prefix, depth);
    if (me != null)
    {
      CharArrayReference uri = me.getNamespaceURI();
      if (uri != null)
      {
        return uri.toString();
      }
      return null;
    }
    return null;
  }
  
  /**
    * Gets the mapping entry corresponding to the input prefix, but only looking
    * at mappings up to and including mappings at the specified level.
    * This method also takes an object reference which scopes the retrieval
    * to a particular stack identifier, or the global stack if null is specified.
    *
    * @param       origin a stack identifier
    * @param       prefix the input prefix to resolve
    * @param       depth how far down the stack to search in depth
    * @return      the corresponding mapping, or null if none was found
    */
  public MappedNamespace getMapping(Object origin, CharArrayReference prefix, int depth)
  {
    // Global entries have depth -1, so they are visible for every depth of -1 or more.
    int size = m_stack.getSize();
    for (int I = 0; I < size; I++)
    {
      Entry entry = m_stack.peek(I);
      if (entry.m_depth <= depth)
      {
        // A null origin argument matches every entry, and an entry with a null origin matches
        // every origin.
        if (origin == null || entry.m_origin == null || origin == entry.m_origin)
        {
          // A null prefix stands for the default namespace and matches only entries whose prefix
          // is also null.
          if (prefix == null)
          {
            if (entry.m_prefix == null)
            {
              return entry;
            }
          }
          else
          {
            if (entry.m_prefix != null)
            {
              if (prefix.equals(entry.m_prefix))
              {
                return entry;
              }
            }
          }
        }
      }
    }
    return null;
  }
  
  /**
    * Gets the mapping entry corresponding to the input prefix, but only looking
    * at mappings up to and including mappings at the specified level.
    * This method also takes an object reference which scopes the retrieval
    * to a particular stack identifier, or the global stack if null is specified.
    *
    * @param       origin a stack identifier
    * @param       prefix the input prefix to resolve
    * @param       depth how far down the stack to search in depth
    * @return      the corresponding mapping, or null if none was found
    */
  public MappedNamespace getMappingString(Object origin, String prefix, int depth)
  {
    // The same search as getMapping, taking the prefix as a String.
    int size = m_stack.getSize();
    for (int I = 0; I < size; I++)
    {
      Entry entry = m_stack.peek(I);
      if (entry.m_depth <= depth)
      {
        if (origin == null || entry.m_origin == null ||
            origin == entry.m_origin)
        {
          if (prefix == null)
          {
            if (entry.m_prefix == null)
            {
              return entry;
            }            
          }
          else
          {
            if (entry.m_prefix != null)
            {
              if (entry.m_prefix.equals(prefix))
              {
                return entry;
              }
            }
          }
        }
      }
    }
    return null;

  }
  
  /**
    * Gets the prefix corresponding to the input namespace URI, but only looking
    * at mappings up to and including mappings at the specified level.
    * The origin is not used to scope the search.
    *
    * @param       origin a stack identifier
    * @param       uri the input namespace URI to resolve
    * @param       prefixRequired whether a non-empty prefix is required
    * @param       depth how far down the stack to search in depth
    * @return      the corresponding prefix, or null if none was found
    */
  public CharArrayReference getReverse(Object origin, CharArrayReference uri, boolean prefixRequired, int depth)
  {
    // Unlike the forward lookups, this ignores the origin argument and filters only by depth.
    int size = m_stack.getSize();
    for (int I = 0; I < size; I++)
    {
      Entry entry = m_stack.peek(I);
      if (entry.m_depth <= depth)
      {
          // An entry with no namespace URI matches a null or empty uri argument.
          if (entry.m_namespaceURI == null)
          {
            if (uri == null || uri.length() == 0)
            {
              // With prefixRequired set, default-namespace entries (null prefix) are skipped.
              if (!prefixRequired || entry.m_prefix != null)
              {
                // NULL_REFERENCE means a default-namespace entry was found; null is kept for "no
                // entry".
                return (entry.m_prefix != null) ? entry.m_prefix : CharArrayReference.NULL_REFERENCE;
              }
            }
          }
          else
          {
            if (uri != null)
            {
              if (entry.m_namespaceURI.equals(uri))
              {
                if (!prefixRequired || entry.m_prefix != null)
                {
                  return (entry.m_prefix != null) ? entry.m_prefix : CharArrayReference.NULL_REFERENCE;
                }
              }
            }
          }
      }
    }
    return null;
  }

  /**
    * Determines whether the input prefix or is contained in the
    * prefix mapping.
    *
    * @param       origin a stack identifier
    * @param       prefix the input prefix to resolve
    * @param       depth how far down the stack to search in level
    * @return      true if the prefix exists in the mapping
    */
  public boolean contains(Object origin, CharArrayReference prefix, int depth)
  {
    // Ignores the origin argument; only depth and prefix are compared.
    int size = m_stack.getSize();
    for (int I = 0; I < size; I++)
    {
      Entry entry = m_stack.peek(I);
      if (entry.m_depth <= depth)
      {
        if (prefix == null)
        {
          if (entry.m_prefix == null)
          {
            return true;
          }
        }
        else
        {
          if (entry.m_prefix != null)
          {
            if (prefix.equals(entry.m_prefix))
            {
              return true;
            }
          }
        }
      }
    }
    return false;
  }  
  
  /**
    * Maps a system prefix to a namespace URI.
    *
    * @param       prefix a prefix that should exist at the global level
    * @param       namespaceURI the namespace URI to map to
    */
  public final void addSystemMapping(CharArrayReference prefix, CharArrayReference namespaceURI)
  {
    // System entries are global, flagged as system, and have a null origin, so every origin sees
    // them.
    m_stack.push(new Entry(null, prefix, namespaceURI, GLOBAL, true));
  }

  /**
    * Maps a global prefix to a namespace URI.
    *
    * @param       prefix a prefix that should exist at the global level
    * @param       namespaceURI the namespace URI to map to
    */
  public final void addGlobalMapping(CharArrayReference prefix, CharArrayReference namespaceURI)
  {
    put(null, prefix, namespaceURI, GLOBAL);
  }


  /**
    * Generates a namespace mapping.
    *
    * @return    The prefix generated for the namespace mapping.
    */
  public final CharArrayReference addGenerated(Object origin, CharArrayReference namespaceURI, int depth)
  {
    // Tries ns0, ns1, ns2 and so on until a prefix does not resolve for this origin and depth. For
    // example, with ns0 and ns1 already mapped, ns2 is returned.
    CharString prefix = new CharString("ns0");
		int x = 0;
		boolean retry = (get(origin, prefix, depth) != null);
		while (retry)
		{
			x++;
			prefix = new CharString("ns" + Integer.toString(x));
      retry = (get(origin, prefix, depth) != null);
    }
    // The new entry is pushed at the requested depth, so unwind removes it along with that
    // element's other mappings.
    put(origin, prefix, namespaceURI, depth);
    return prefix;
  }

  public final void put(final String prefix, final String namespaceURI, final int depth)
  {
    put(null, prefix, namespaceURI, depth);
  }
  
  public final void put(final CharArrayReference prefix, final CharArrayReference namespaceURI, final int depth)
  {
    put(null, prefix, namespaceURI, depth);
  }
  
  public void put(Object origin, CharArrayReference prefix, CharArrayReference namespaceURI, int depth)
  {
    m_stack.push(new Entry(origin, prefix, namespaceURI, depth, false));
  }
  
  public void put(Object origin, final String prefix, final String namespaceURI, final int depth)
  {
    m_stack.push(new Entry(origin, prefix, namespaceURI, depth, false));
  }
  
  /**
    * Removes a prefix mapping.
    *
    * @param       origin a stack identifier
    * @param       prefix the prefix to remove from the mapping
    * @return      true if the prefix existed and was removed
    */
  public boolean remove(Object origin, CharArrayReference prefix)
  {
    // Removes only the first matching entry. Entries with a null origin match any origin passed
    // in.
    boolean flag = false;
    int size = m_stack.size();
    for (int I = 0; I < size; I++)
    {
      Entry entry = m_stack.peek(I);
      if (entry.equals(origin, prefix))
      {
        flag = m_stack.remove(entry);
        break;
      }
    }
    return flag;
  }
  
  /**
    * Clears the prefix mapping for the specified stack identifier.
    *
    * @param       origin a stack identifier
    */
  public void clear(Object origin)
	{
    // A null origin removes every entry; otherwise the origin must be the same object, so
    // null-origin entries stay.
    int size = m_stack.getSize();
	  for (int I = 0; I < size; I++)
	  {
	    Entry entry = m_stack.peek(I);
      if (origin == null || entry.m_origin == origin)
      {
        m_stack.delete(I);
        I--;
        size--;
      }
    }
  }
  
  /**
    * Removes mappings of the specified origin that have the same depth as
    * or deeper than the specified depth, up until the first such mapping
    * that is shallower.
    *
    * @param       origin a stack identifier
    * @param       depth the depth to unwind to
    */
  public final void unwind(Object origin, int depth)
  {
    // Only entries whose origin is the same object are examined; entries of other origins neither
    // stop the scan nor get removed.
    int size = m_stack.getSize();
    for (int I = 0; I < size; I++)
    {
      Entry entry = m_stack.peek(I);
      if (entry != null)
      {
        if (entry.m_origin == origin)
        {
          // The first entry of this origin that is shallower ends the unwind. A global entry
          // (depth -1) therefore stops any unwind to depth 0 or more.
          if (entry.m_depth < depth)
          {
            break;
          }
          m_stack.delete(I);
          I--;
          size--;
        }
      }
    }
  }
  
  public final Iterator<? extends MappedNamespace> iterator()
  {
    // Exposes the live entries, including the "xml" entry and system entries.
    return m_stack.iterator();
  }

  private void addDefaultNamespaces()
  {
    addGlobalMapping(XML_PREFIX, XML_URI);
  }
  
  /**
   * Ignores depth and origin; any entry anywhere in the stack counts.
   */
  public final boolean containsMatchingPrefix(CharArrayReference prefix)
  {
    boolean result = false;
    int size = m_stack.getSize();
	  for (int I = 0; I < size; I++)
	  {
      // default namespace entries have a null prefix
      if (m_stack.peek(I).prefixMatches(prefix))
      {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
    * A single prefix to namespace URI mapping.
    */
  public static final class Entry
    implements MappedNamespace
  { 
    /**
      * The stack identifier.
      */
    private Object m_origin;
    
    /**
      * The prefix.
      */
    private CharArrayReference m_prefix;
    
    /**
      * The namespace URI.
      */
    private CharArrayReference m_namespaceURI;

    /**
      * The depth the mapping appeared.
      */
    private int m_depth;

    /**
     * Set only through addSystemMapping; copy() uses it to recreate the entry as a system mapping.
     */
    private boolean m_isSystemMapped;
    
    public Entry(Object origin, CharArrayReference prefix, CharArrayReference namespaceURI, int depth,
      boolean isSystemMapped)
    {
      m_origin = origin;
      m_prefix = prefix;
      m_namespaceURI = namespaceURI;
      m_depth = depth;
      m_isSystemMapped = isSystemMapped;
    }
    
    /**
     * A null prefix is kept as null, which marks a default-namespace mapping.
     */
    public Entry(Object origin, String prefix, String namespaceURI, int depth, boolean isSystemMapped)
    {
      m_origin = origin;
      m_prefix = (prefix != null) ?
        new CharString(prefix) :
        null;
      m_namespaceURI = (namespaceURI != null) ?
        new CharString(namespaceURI) :
        null;
      m_depth = depth;
      m_isSystemMapped = isSystemMapped;
    }
    
    /**
      * Gets the prefix mapped.
      *
      * @return      the prefix mapped
      */
    public final CharArrayReference getPrefix()
    {
      return m_prefix;
    }
    
    /**
      * Gets the namespace URI mapped.
      *
      * @return      the namespace URI mapped
      */
    public final CharArrayReference getNamespaceURI()
    {
      return m_namespaceURI;
    }
    
    /**
      * Determines whether the mapping is global.
      *
      * @return     true for global
      */
    public final boolean isGlobal()
    {
      return (m_depth == GLOBAL);
    }

    /**
      * Determines whether or not the assignment was a system-provided assignment.
      *
      * @return true iff a system respresentative provided this mapping.
      **/
    public final boolean isSystemMapped()
    {
      return m_isSystemMapped;
    }
    
    /**
      * Determines whether the origin identity exists in the stack.
      *
      * @param       origin an object context root
      * @return      true iff the local stack is empty or the origin exists in the stack
      */
    public final boolean isIdentity(Object origin)
    {
      // An entry with a null origin belongs to every origin.
      return (m_origin == origin || m_origin == null);
    }

    @Override
    public String toString()
    {
      // A default-namespace entry prints its prefix as "null".
      return "" + m_prefix + " = " + m_namespaceURI +
        ((m_isSystemMapped) ? "[system]" : "");
    }
    
    /**
      * Determines whether the prefix and origin match these fields.
      *
      * @param       origin an object context root
      * @param       prefix a prefix to match
      * @return      true iff this Prefix is equal to the specified prefix
    */
    public final boolean equals(Object origin, CharArrayReference prefix)
    {
      return (isIdentity(origin) && prefixMatches(prefix));
    }
    
    public final boolean prefixMatches(CharArrayReference prefix)
    {
      // Two null prefixes match; a null and a non-null prefix never do.
      return ((m_prefix != null) ?
        (prefix != null ?  m_prefix.equals(prefix) : false) :
        (prefix == null));
    }
  } 
}
