package com.drabenix.xml.parser.common;

import com.drabenix.error.TLException;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.BasicTypes;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.NodeOutputSequence;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.PrefixMapping;
import com.drabenix.xml.parser.nodes.AttributeMetaNode;
import com.drabenix.xml.semtex.ElementHandler;
import com.drabenix.xml.semtex.GlobalContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Attributes is a helper class to hold the attributes for an element.
 * Additionally, it does some basic parsing, namely to break the
 * attributes out of the tag.
 * 
 * Attributes is currently 0-based.
 * 
 */
public class Attributes
{
    /**
     * Number of live slots. Entries at m_count and beyond may still hold released Attribute
     * objects kept for reuse.
     */
    protected int                             m_count         = 0;                    // count of inserted attributes
    /**
     * Slots are filled lazily by get(int) and the array never shrinks; clear() releases the
     * entries but keeps the objects.
     */
    private Attribute[]                       m_attributes;                           // array of attributes
    /**
     * One depth for the whole list; every add or addNamespace overwrites it, so the last call
     * wins.
     */
    private int                       m_depth;                                // depth in document
    /**
     * Bits keyed by QName.getUniqueId(); they are set by setQName and emptied only by clear().
     */
    private final BitVector                   m_unique;                               // unique set
    /**
     * Created on first use and rebound for every attribute by store(NodeOutputSequence, ...).
     */
    private AttributeMetaNode                 m_attributeMetaNode;                    // node for storing attributes
    /**
     * Cleared only by clear(). Adds made after a sort leave it set, so canonicalSort() does not
     * sort again until the list is cleared.
     */
    private boolean                     m_isSorted;                             // set after canonicalSort()
    
    /**
     * Filter allows selective processing of attributes in storage.
     */
    public interface Filter
    {
        /**
         * Return true to keep the attribute at index. The store methods that assign node ids still
         * advance the id for rejected attributes.
         */
        boolean filter(Attributes attributes, int index);
    }

    /**
     * Both the default capacity and the growth step of get(int); for example, a full list of 16
     * grows to 32.
     */
    protected static final int                DEFAULT_INITIAL_SIZE  = 0x10;         // default initial attribute size
    protected static final CharString         XMLNS                 = new CharString("xmlns");      // exposed for iteration
    /**
     * Placeholder returned by the name lookups when nothing matches. Its value is null and its
     * quote '"', and it is shared by every instance.
     */
    private static final Attribute DUMMY = new Attribute();
    /**
     * Canonical order puts namespace declarations first, ordered by their value, then ordinary
     * attributes ordered by QName. For example, xmlns:b="urn:a", xmlns:a="urn:b" and c="1" sort as
     * xmlns:b, xmlns:a, c.
     */
    private static final Comparator<Attribute> CANONICAL_COMPARATOR = new Comparator<Attribute>() {
        public final int compare(Attribute a1, Attribute a2) {
            assert(a1!=a2);
            // Namespace entries carry no m_name, so they must never reach the name comparison
            // below.
            if(a1.m_isNamespace)
            {
                if(a2.m_isNamespace)
                    return a1.m_value.compareTo(a2.m_value);
                else
                    return -1;
            }
            else if(a2.m_isNamespace)
            {
                return 1;
            }
            return a1.m_name.compareTo(a2.m_name);
        }
    };

    /**
     * Constructor: creates Attributes 
     *
     */
    public Attributes()
    {
        this(DEFAULT_INITIAL_SIZE);                       // set initial attribute size
    }
    
    /**
     * Constructor: creates Attributes with a specific size
     * @param initialSize   initial Attribute size 
     */
    public Attributes(int initialSize)
    {
        // An initial size of 0 is allowed; get(int) grows the array on the first add.
        m_attributes = new Attribute[initialSize];         

        m_unique = new BitVector();                                             // create new bit vector
    }

    /**
    * parse a chars
    * @param nodeOutputSequence
    * @param parserContext
    * @param chars
    * @throws TLException
    */
    public static void parse(OutputSequence nodeOutputSequence, 
                                          ParserContext parserContext, 
                                          CharArrayReference chars) 
                                          throws TLException
    {
        // Scans the attribute text of one tag with a five-state machine (0 between attributes, 1
        // in a name, 2 after a name, 3 after '=', 4 in a quoted value). Each name/value pair is
        // streamed to nodeOutputSequence as soon as its closing quote is read, so a="1" b='2'
        // yields two stored attributes with ids 1 and 2.
        PrefixMapping prefixMapping = parserContext.getPrefixMapping();                      // Get prefix mapping
        QNameTable  nameTable = parserContext.getNameTable();                           // Get name table
        int length = chars.length();                                        // Get length
        CharArrayReference prefix = CharArrayReference.NULL_REFERENCE;      // reference to prefix
        CharArrayReference localName = CharArrayReference.NULL_REFERENCE;   // reference to localName
        CharArrayReference savedValue = CharArrayReference.NULL_REFERENCE;  // reference to value
        QName qName = null;                                                 // full qName for attribute
        int i;                                                              // location offset
        int j = 0;                                                          // index offset
        // The scan must end back in state 0; any other final state means the text stopped
        // mid-attribute, and it is rejected after the loop.
        int state = 0;                                                      // parsing state           
        int start = 0;                                                      // starting location
        // Position of the ':' inside the current name, or -1 while the name has none.
        int namespaceIndex = 0;                                             // namespace index
        char quoteType = 0;                                                 // quote type
        boolean valid = true;                                               // result status
        // Holds the last character read, which is the character reported by the exception after
        // the loop.
        char ch = 0;            

        // Used as the node id of each stored attribute, so ids start at 1 and follow document
        // order.
        int attrCount = 0;

        try
        {
            for (i = j; i < length; i++)                    // parse symbols
            {
                ch = chars.charAt(i);                                       // get char at location
                switch (state)
                {
                    default:
                    case 0:                                                 // outside of symbol
                        // Whitespace between attributes is skipped; any other character that
                        // cannot start a name ends the scan as invalid.
                        if (CharacterClasses.isLegalNameStart(ch))                   // if valid name character
                        {
                            start = i;                                      // set start location
                            state = 1;                                      // set state to inside the name, namespace, equals
                            namespaceIndex = -1;                            // set namespace index to -1
                            break;                                          // return from parse state machine case
                        }
                        if (!CharacterClasses.isWhitespace(ch))  valid = false;               // set invalid whenever character is not whitespace
                        break;                                              // break from state machine
 
                    case 1:                                                 // inside the token, namespace, or '=' token
                        // The name ends at the first non-name character, and its QName is resolved
                        // at once, before the '=' or the value has been seen.
                        if (!CharacterClasses.isNameCharacter(ch))                              // if not name character?
                        {
                            if (ch == '=')                                  // if '=' character
                            {
                                state = 3;                                  // set state to outside the '=' and inside the quote
                            }
                            else if (CharacterClasses.isWhitespace(ch))                   // determine if we are whitespace
                            {
                                state = 2;                                  // set state to after symbol, inside whitespace
                            }
                            else
                            {
                                valid = false;
                            }
                            CharArrayReference prepend;
                            // A ':' seen in this name splits it into prefix and local name; a name
                            // without one takes the mapping for no prefix.
                            if (namespaceIndex > 0)                               // if there's a namespace index
                            {                                           // mark namespace index
                                prefix = chars.getSubSequence(start, namespaceIndex);         // get substring from start ... namespaceIndex
                                prepend = prefixMapping.get(prefix);    // get prefix via mapping
                                if (prepend == null)                             // if prepend is problems
                                {                                       // if returned null
                                    // An undeclared prefix aborts the whole parse; the finally
                                    // block still releases the references held so far.
                                    throw WellFormedException.illegalNamespacePrefix(prefix.toString()); // illegalNamespacePrefix
                                    
                                }
                                localName = chars.getSubSequence(namespaceIndex+1, i);              // get local name         
                            }
                            else
                            {
                                prefix = CharArrayReference.NULL_REFERENCE; // set to no prefix
                                prepend = prefixMapping.get(null);      // get prefix via mapping
                                localName = chars.getSubSequence(start, i);             // get local name
                            }
                            // Names come from the shared table so that later lookups can compare
                            // QNames by reference.
                            qName = nameTable.get(prepend, localName); // get full qName
                            // Only the QName is kept; the local name reference is released as soon
                            // as the QName is resolved.
                            localName.release();
                            localName = CharArrayReference.NULL_REFERENCE;
                            namespaceIndex = -1;                            // reset the namespace tracker.
                        }
                        else if (ch == ':')                                 // if namespace symbol
                        {
                            // This branch is reached only when isNameCharacter accepts ':'. A
                            // second ':' in one name marks the text invalid.
                            if (namespaceIndex > 0)                     // if there's already a namespace index
                            {
                                valid = false;
                            }
                            namespaceIndex = i;                             // set namespace index
                        }
                        break;

                    case 2:                                                 // inside whitespace, inside the '=' token
                        if (ch == '=')                                      // if '='
                        {
                            state = 3;                                      // then the state becomes not inside an '='
                        }
                        else if (!CharacterClasses.isWhitespace(ch))            // determine if we are whitespace
                        {
                            valid = false;
                        }   
                        break;

                    case 3:                                                 // not inside the equals, inside quote
                        // Either quote may open the value, and only the same quote closes it, so a
                        // value may contain the other kind.
                        if (ch == '\"' || ch == '\'')                       // handle values
                        {
                            quoteType = ch;                                 // save quote type for special character parsing
                            // The value excludes both quotes: for a='xy' starting at offset 0,
                            // start is 3 and the closing quote at 5 gives "xy".
                            start = i + 1;                                  // set start location
                            state = 4;                                      // set state to inside attribute value        
                        }
                        else if (!CharacterClasses.isWhitespace(ch))            // looking for quote, so if none detected
                        {
                            valid = false;
                        }    
                        break;

                    case 4:                                                 // state = inside attribute value
                        if (ch == quoteType)                                // if quote around value detected
                        {
                            savedValue = chars.getSubSequence(start, i);    // get value substring
                            
                            attrCount++;
                            // Each attribute is stored with depth 0, no type annotation and
                            // resolveSelf true.
                            nodeOutputSequence.storeAttribute(attrCount, prefix, qName, savedValue, 0, null, null, true);
                            
                            // The locals are reset to NULL_REFERENCE after release, so the finally
                            // block does not release the same references again.
                            prefix.release();
                            savedValue.release();
                            
                            // Reset local state for this attribute token
                            prefix = CharArrayReference.NULL_REFERENCE;
                            savedValue = CharArrayReference.NULL_REFERENCE;
                            state = 0;                                      // set state back to outside symbol
                        }
                        break;

                }                   
                // Stops at the first bad character, so ch still holds it for the exception.
                if (!valid)
                {
                    break;
                }
            }
            // Empty text, or text of whitespace only, ends in state 0 and yields no attributes
            // without error.
            if ((state != 0) ||                                        // should be in this state to be correct
                (!valid))                                               // if there was an invalid condition detected   
            {
                throw WellFormedException.illegalCharacter(ch);         // throw illegal character exception
            }
        }
        finally
        {
            prefix.release();
            localName.release();
            savedValue.release();
            // Runs even when parsing throws, so the output sequence is always marked complete.
            nodeOutputSequence.setComplete();
        }
    }
        
    /**
    * parse a chars
    * @param parserContext
    * @param chars
    * @throws TLException
    */
    public static Iterator<Attribute> parse(ParserContext parserContext, CharArrayReference chars) 
        throws TLException
    {
        // Same state machine as the streaming parse, but collects Attribute objects into a list.
        // The entries keep the default '"' quote and get no type annotation.
        ArrayList<Attribute> list = new ArrayList<Attribute>();
        
        PrefixMapping prefixMapping = parserContext.getPrefixMapping();                      // Get prefix mapping
        QNameTable  nameTable = parserContext.getNameTable();                           // Get name table
        int length = chars.length();                                        // Get length
        CharArrayReference prefix = CharArrayReference.NULL_REFERENCE;      // reference to prefix
        CharArrayReference localName = CharArrayReference.NULL_REFERENCE;   // reference to localName
        CharArrayReference savedValue = CharArrayReference.NULL_REFERENCE;  // reference to value
        QName qName = null;                                                 // full qName for attribute
        int i;                                                              // location offset
        int j = 0;                                                          // index offset
        int state = 0;                                                      // parsing state           
        int start = 0;                                                      // starting location
        int namespaceIndex = 0;                                             // namespace index
        char quoteType = 0;                                                 // quote type
        boolean valid = true;                                               // result status
        char ch = 0;            

        try
        {
            for (i = j; i < length; i++)                    // parse symbols
            {
                ch = chars.charAt(i);                                       // get char at location
                switch (state)
                {
                    default:
                    case 0:                                                 // outside of symbol
                        if (CharacterClasses.isLegalNameStart(ch))                   // if valid name character
                        {
                            start = i;                                      // set start location
                            state = 1;                                      // set state to inside the name, namespace, equals
                            namespaceIndex = -1;                            // set namespace index to -1
                            break;                                          // return from parse state machine case
                        }
                        if (!CharacterClasses.isWhitespace(ch))  valid = false;               // set invalid whenever character is not whitespace
                        break;                                              // break from state machine
 
                    case 1:                                                 // inside the token, namespace, or '=' token
                        if (!CharacterClasses.isNameCharacter(ch))                              // if not name character?
                        {
                            if (ch == '=')                                  // if '=' character
                            {
                                state = 3;                                  // set state to outside the '=' and inside the quote
                            }
                            else if (CharacterClasses.isWhitespace(ch))                   // determine if we are whitespace
                            {
                                state = 2;                                  // set state to after symbol, inside whitespace
                            }
                            else
                            {
                                valid = false;
                            }
                            CharArrayReference prepend;
                            if (namespaceIndex > 0)                               // if there's a namespace index
                            {                                           // mark namespace index
                                prefix = chars.getSubSequence(start, namespaceIndex);         // get substring from start ... namespaceIndex
                                prepend = prefixMapping.get(prefix);    // get prefix via mapping
                                if (prepend == null)                             // if prepend is problems
                                {                                       // if returned null
                                    throw WellFormedException.illegalNamespacePrefix(prefix.toString()); // illegalNamespacePrefix
                                    
                                }
                                localName = chars.getSubSequence(namespaceIndex+1, i);              // get local name         
                            }
                            else
                            {
                                prefix = CharArrayReference.NULL_REFERENCE; // set to no prefix
                                prepend = prefixMapping.get(null);      // get prefix via mapping
                                localName = chars.getSubSequence(start, i);             // get local name
                            }
                            qName = nameTable.get(prepend, localName); // get full qName
                            localName.release();
                            localName = CharArrayReference.NULL_REFERENCE;
                            namespaceIndex = -1;                            // reset the namespace tracker.
                        }
                        else if (ch == ':')                                 // if namespace symbol
                        {
                            if (namespaceIndex > 0)                     // if there's already a namespace index
                            {
                                valid = false;
                            }
                            namespaceIndex = i;                             // set namespace index
                        }
                        break;
    
                    case 2:                                                 // inside whitespace, inside the '=' token
                        if (ch == '=')                                      // if '='
                        {
                            state = 3;                                      // then the state becomes not inside an '='
                        }
                        else if (!CharacterClasses.isWhitespace(ch))            // determine if we are whitespace
                        {
                            valid = false;
                        }   
                        break;
    
                    case 3:                                                 // not inside the equals, inside quote
                        if (ch == '\"' || ch == '\'')                       // handle values
                        {
                            quoteType = ch;                                 // save quote type for special character parsing
                            start = i + 1;                                  // set start location
                            state = 4;                                      // set state to inside attribute value        
                        }
                        else if (!CharacterClasses.isWhitespace(ch))            // looking for quote, so if none detected
                        {
                            valid = false;
                        }    
                        break;
    
                    case 4:                                                 // state = inside attribute value
                        if (ch == quoteType)                                // if quote around value detected
                        {
                            savedValue = chars.getSubSequence(start, i);    // get value substring
                            list.add(new Attribute(prefix, qName, savedValue));

                            
                            // Reset local state for this attribute token
                            prefix = CharArrayReference.NULL_REFERENCE;
                            savedValue = CharArrayReference.NULL_REFERENCE;
                            state = 0;                                      // set state back to outside symbol
                        }
                        break;
 
                }                   
                if (!valid)
                {
                    break;
                }
            }
            if ((state != 0) ||                                        // should be in this state to be correct
                (!valid))                                               // if there was an invalid condition detected   
            {
                throw WellFormedException.illegalCharacter(ch);         // throw illegal character exception
            }
        }
        finally
        {
            prefix.release();
            localName.release();
            savedValue.release();
        }
        // An empty input gives an empty iterator.
        return list.iterator();
    }

    /**
     * Re-interns each attribute name in another table so that reference lookups such as getIndex
     * work against that table. Namespace entries have no name and are skipped.
     */
    public void remapTo(QNameTable other)
    {
        if(m_count > 0)
        {
            for (int x = 0; x < m_count; x++)
            {
                Attribute a = m_attributes[x];
                if(!a.m_isNamespace)
                    a.m_name = other.add(a.m_name);
            }
            
        }
    }
    
    /**
     * get the length of the attributes.
     * @return  Length of attributes
     */
    public final int getLength()
    {
        return m_count;
    }

    /**
     * get the prefix for the specified attribute.
     * 
     * @param attribute global index of an attribute.
     * @return  Prefix for an attribute
     */
    public final CharArrayReference getPrefix(int attribute)
    {
        assert(attribute >= 0 && attribute < m_count) : "Attributes::getPrefix(): index is out of bounds.";
        
        return get(attribute).m_prefix;
    }

    /**
     * get the local name for the specified attribute.
     * 
     * @param attribute
     * @return a reference to the Local Name
     * @see CharArrayReference
     */
    public final CharArrayReference getLocalName(int attribute)
    {
        assert(attribute >= 0 && attribute < m_count) : "Attributes::getLocalName(): index is out of bounds.";

        return get(attribute).m_localName;
    }
    
    /**
     * Get qName for the specified attribute
     * 
     * @param attribute index of attribute
     * @return Qualified name - may be null
     */
    public final QName getQName(int attribute)
    {
        assert(attribute >= 0 && attribute < m_count) : "Attributes::getQName(): index is out of bounds.";
        return get(attribute).m_name;
    }

    /**
     * get the depth for the specified attribute.
     * 
     * @param attribute
     * @return depth shared by all attributes of this list.
     */
    public final int getDepth(int attribute)
    {
        assert(attribute >= 0 && attribute < m_count) : "Attributes::getDepth(): index is out of bounds.";
        
        // The index is checked only by the assert; the value returned is the list-wide depth.
        return m_depth;
    }
    
    /**
     * get the value for the specified attribute.
     * 
     * @param attribute
     * @return  Value reference for the specified attribute
     */
    public final CharArrayReference getValue(int attribute)
    {
        assert(attribute >= 0 && attribute < m_count) : "Attributes::getValue(): index is out of bounds.";
        
        return get(attribute).m_value;
    }
    
    /**
     * get the quote character used when parsing the 
     * specified attribute.
     * 
     * @param attribute
     * @return  single or double quote character depending on which occurred the first in
     *          the attribute definition.
     */
    public final char getQuoteValue(int attribute)
    {
        assert(attribute >= 0 && attribute < m_count) : "Attributes::getQuoteValue(): index is out of bounds.";
        
        return get(attribute).m_quote;
    }

    /**
     * get the line number of the specified attribute.
     * 
     * @param attribute
     * @return  value of the line number in the file where this attribute is located.
     */
    public final int getLineNumber(int attribute)
    {
        assert(attribute >= 0 && attribute < m_count) : "Attributes::getQuoteValue(): index is out of bounds.";
        
        return get(attribute).m_line;
    }
    
    /**
     * get the line offset of the specified attribute.
     * 
     * @param attribute
     * @return  value of the line offset in the file where this attribute is located.
     */
    public final int getLineOffset(int attribute)
    {
        assert(attribute >= 0 && attribute < m_count) : "Attributes::getQuoteValue(): index is out of bounds.";
        
        return get(attribute).m_offset;
    }
    
    /**
     * Get the quote type for the specified attribute.
     * 
     * @param attribute - qualified name for lookup of attribute
     * @return quote type for '"'
     */
    public char getQuoteValue(QName attribute)
    {
        // Falls back to the placeholder's '"' when no attribute has this name.
        return get(attribute).m_quote;
    }

    /**
     * Get the index for the specified attribute.
     * 
     * @param attribute - qualified name for lookup of attribute
     * @return - the offset used for accessing the specified attribute
     */
    public int getIndex(QName attribute)
    {
        // Names are compared by reference, so the argument must come from the same QNameTable the
        // stored names came from. The result is -1 when the name is absent.
        int found = -1;
        for (int x = 0; x < m_count; x++)
        {

            if (m_attributes[x].m_name == attribute)
            {
                found = x;
                break;
            }
        }
        return found;
    }
    
    /**
     * Get attribute value for the specified qualified name.
     * 
     * @param attribute - qualified name for lookup of attribute
     * @return CharArrayReference for specified attribute.
     */
    public CharArrayReference getValue(QName attribute)
    {
        // Returns null when no attribute has this name, since the placeholder holds no value.
        return get(attribute).m_value;
    }

    /**
     * getValue - by local name.
     * 
     * @param attribute
     * @return CharArrayReference
     */
    public final CharArrayReference getValue(CharSequence attribute)
    {
        // Matches the local name only, so the first attribute with that local name in any
        // namespace wins. Entries without a QName are skipped.
        return get(attribute).m_value;
    }

    /**
     * Get attribute value for the specified attribute, comparing names
     * by equality and skipping attributes without a name.
     * 
     * @param attribute
     * @return CharArrayReference for specified attribute.
     */
    public CharArrayReference getValueSafe(QName attribute)
    {
        // Uses equals instead of reference identity, so it also matches QNames not taken from the
        // same table.
        return getSafe(attribute).m_value;
    }

    /**
     * Retrieve the TypeAnnotation for the given index.
     * @param attributeIndex  the index of the interesting attribute
     * @return the TypeAnnotation for the given attribute
     * 
     */
    public final TypeAnnotation getTypeAnnotation(int attributeIndex)
    {
        assert(attributeIndex >= 0 && attributeIndex < m_count) : "Attributes::getTypeAnnotation(): index is out of bounds.";

        return get(attributeIndex).getTypeAnnotation();
    }

    /**
     * Retrieve the TypeAnnotation for the given name.
     * <p>
     * If no attribute has the given name, the annotation of a shared
     * placeholder attribute is returned.
     * <p>
     * @param name  the name of the interesting attribute
     * @return the TypeAnnotation for the given attribute
     * 
     */
    public final TypeAnnotation getTypeAnnotation(QName name)
    {
        // For an unknown name, this creates and returns the annotation of the shared placeholder,
        // which is common to all instances.
        return get(name).getTypeAnnotation();
    }

    /**
     * set the name of the specified attribute. If successful, 
     * then qName is considered to be registered.
     * 
     * @param attribute zero based index
     * @param qName
     * @return TRUE - qName successfully set, FALSE - qName collided with a previous, and is a duplicate
     */
    public boolean setQName(int attribute, QName qName)
    {
       assert(attribute >= 0 && attribute < m_count) : "Attributes::setQName(): index is out of bounds.";

       // Uniqueness is tracked by the QName's unique id, not by the attribute's text.
       int hash = qName.getUniqueId();            
       boolean result;                             // unique result
       
       // On a duplicate the slot keeps its previous name, which is null after the
       // CharArrayReference add, so every store method skips it.
       if (m_unique.test(hash))                     // if looks like not unique
       {
          result = false;                           // mark as not unique
       }
       else
       {                                            // otherwise, does appear to be unique
          m_unique.set(hash);                       // set bit
          result = true;                            // set status
          get(attribute).m_name = qName;            // set qName
       } 

        return result;                              // return result of set
    }    

    /**
     * add an attribute to the attributes class.
     * 
     * @param prefix prefix for the attribute
     * @param localName local name of the attribute
     * @param value value of the attribute
     * @param depth depth
     * @param quote quote character
     */
    public void add(
        CharArrayReference prefix, 
        CharArrayReference localName, 
        CharArrayReference value, 
        int depth, 
        char quote)
    {
        assert(value != null);

        // Appending through get(m_count) reuses a released slot or grows the array.
        Attribute attr = get(m_count);
        m_count++;
        attr.m_prefix = prefix;                
        attr.m_localName = localName;
        // The name stays null until setQName succeeds; until then every store method skips this
        // attribute.
        attr.m_name = null;
        attr.m_value = value;
        m_depth = depth;   // depth is shared by all attributes
        attr.m_quote = quote;
        attr.m_isNamespace = false;
        attr.m_line = -1;
        attr.m_offset = -1;
        // Resets an existing annotation but does not create one, unlike the overload that takes a
        // line and an offset.
        attr.resetType();
    }

    /**
     * add an attribute to the attributes class.
     * 
     * @param prefix prefix for the attribute
     * @param name qualified local name of the attribute
     * @param value value of the attribute
     * @param depth depth
     */
    public void add(
        CharArrayReference prefix, 
        QName name, 
        CharArrayReference value, 
        int depth, 
        TypeAnnotation annotation)
    {
        // Delegates with the default '"' quote.
        add(prefix, name, value, depth, annotation, '"');
    }
            
    /**
     * add an attribute to the attributes class.
     * 
     * @param prefix prefix for the attribute
     * @param name qualified local name of the attribute
     * @param value value of the attribute
     * @param depth depth
     */
    public void add(
        CharArrayReference prefix, 
        QName name, 
        CharArrayReference value, 
        int depth, 
        TypeAnnotation annotation,
        char quoteType)
    {
        assert(value != null);
        assert(name != null);

        Attribute attr = get(m_count);
        m_count++;
        attr.m_prefix = prefix;                
        // The local name is taken from the QName, so this slot needs no setQName call to be
        // stored.
        attr.m_localName = name.getLocalName();      

        attr.m_name = name;
        attr.m_value = value;
        m_depth = depth;   // depth is shared by all attributes
        attr.m_quote = quoteType;
        attr.m_isNamespace = false;
        attr.m_line = -1;
        attr.m_offset = -1;
        // The annotation is copied into the slot's own annotation, so the caller's object is not
        // retained.
        if(annotation != null)
        {
            attr.getTypeAnnotation().copy(annotation);
        }
        else
        {
            attr.resetType();
        }
    }

    /**
     * Add a namespace to the attribute list with default quote = "\"" line = -1 offset = -1
     * 
     * @param localName local name of the attribute (this is the prefix, null == default namespace)
     * @param value value of the attribute (namespace URI)
     * @param depth depth
     */
    public void addNamespace(
        CharArrayReference localName, 
        CharArrayReference value, 
        int depth)
    {
        // Delegates with quote '"' and line and offset -1, meaning unknown.
        addNamespace(localName, value, depth, '"', -1, -1);
    }

    /**
     * Add a namespace to the attribute list with default line = -1 offset = -1
     * 
     * @param localName local name of the attribute (this is the prefix, null == default namespace)
     * @param value value of the attribute (namespace URI)
     * @param depth depth
     * @param quote
     */
    public void addNamespace(
        CharArrayReference localName, 
        CharArrayReference value, 
        int depth,
        char quote)
    {
        addNamespace(localName, value, depth, quote, -1, -1);
    }

    /**
     * add an attribute to the attributes class.
     * 
     * @param prefix prefix for the attribute
     * @param localName local name of the attribute
     * @param value value of the attribute
     * @param depth depth
     * @param quote quote character
     * @param line line number
     * @param offset line offset
     */
    public void add(
        CharArrayReference prefix, 
        CharArrayReference localName, 
        CharArrayReference value, 
        int depth, 
        char quote,
        int line,
        int offset)
    {
        assert(value != null);

        Attribute attr = get(m_count);
        m_count++;
        attr.m_prefix = prefix;                
        attr.m_localName = localName;
        attr.m_name = null;
        attr.m_value = value;
        m_depth = depth;   // depth is shared by all attributes
        attr.m_quote = quote;
        attr.m_isNamespace = false;
        attr.m_line = line;
        attr.m_offset = offset;
        // Always leaves an xs:anySimpleType annotation on the slot, creating one if needed.
        attr.getTypeAnnotation().reset(BasicTypes.XS_ANY_SIMPLE_TYPE);
    }

    /**
     * Add a namespace to the attribute list.
     * 
     * @param localName local name of the attribute (this is the prefix, null == default namespace)
     * @param value value of the attribute (namespace URI)
     * @param depth depth
     * @param quote quote character
     * @param line line number
     * @param offset line offset
     */
    public void addNamespace(
        CharArrayReference localName, 
        CharArrayReference value, 
        int depth,
        char quote,
        int line,
        int offset)
    {
        assert(value != null);

        Attribute attr = get(m_count);
        m_count++;
        // Namespace entries keep the declared prefix in m_localName (null for the default
        // namespace) and leave m_prefix and m_name null.
        attr.m_prefix = null;
        attr.m_localName = localName;
        attr.m_name = null;
        attr.m_value = value;
        m_depth = depth;   // depth is shared by all attributes
        attr.m_quote = quote;           // how was the namespace quoted in the document
        attr.m_isNamespace = true;
        attr.m_line = line;
        attr.m_offset = offset;
        attr.getTypeAnnotation().reset(BasicTypes.XS_ANY_SIMPLE_TYPE);
        attr.getTypeAnnotation().makeNamespaceAttribute();
    }

    /**
     * clear the attributes.
     *
     */
    public void clear()
    {
        int i,j;

        // Only the first m_count slots are released; the objects stay in the array for reuse.
        for (j = 0, i = m_count; j < i; j++)
        {
            m_attributes[j].release(); 
        }

        // Frees every registered name, so setQName accepts it again.
        m_unique.clear();                           // clear the unique set
        m_count = 0;
        m_isSorted = false;
    }
    
    /**
     * Test to determine if a particular attribute represents a namespace.  Valid range 0 - length-1.
     * @param attributeIndex
     * @return TRUE - the specified attribute represents a namespace, FALSE - the specified attribute does
     * not represent a namespace
     */
    public boolean isNamespace(int attributeIndex)
    {
        // Unlike the index getters above, this asserts no index range.
        return get(attributeIndex).m_isNamespace;
    }

    /**
     * Is a particular attribute a special attribute. 
     * @param attributeIndex
     * @return TRUE - the attribute's type annotation marks it as special
     */
    public final boolean isSpecial(int attributeIndex)
    {
        return get(attributeIndex).getTypeAnnotation().isSpecialAttribute();
    }
    
    /**
     * Test the entire set of attributes for special attributes.
     * 
     * @return TRUE - all attributes are special, FALSE - at least
     * one attribute is not special or has no type annotation.
     */
    public final boolean isSpecial()
    {
        // An empty list counts as all special.
        boolean result = true;
        for (int x = 0; x < m_count; x++)
        {
            // Reads the field directly so that no annotation is created; a missing annotation
            // counts as not special.
            TypeAnnotation typeAnnotation = m_attributes[x].m_typeAnnotation;
            if(null == typeAnnotation || !typeAnnotation.isSpecialAttribute())
            {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * store the attributes within the AttributeList.
     * 
     * @param outputSequence
     * @param nextNodeId
     * @return Returns next node id.
     * @throws TLException
     */
    public final int store(OutputSequence outputSequence, int nextNodeId) 
         throws TLException
    {
        assert(outputSequence != null):"Attributes::store(): outputSequence is null.";

        boolean resolveSelf = true;
        
        // Each attribute takes one node id, including unnamed ones that are not written, so ids
        // stay aligned with indices. Starting at 10 with three attributes, the method returns 13.
        for (int i = 0; i < m_count; i++)
        {
          Attribute attribute = m_attributes[i];

          int nodeId = nextNodeId++;           

          if (attribute.m_isNamespace)
          {
              // Namespaces are stored under their declared prefix, with no type annotation.
              outputSequence.storeNamespace(nodeId,
                                              attribute.m_localName,
                                              attribute.m_value,
                                              m_depth,
                                              null,
                                              resolveSelf);
          }
          else
          {                 
              // Attributes whose QName was never set, such as duplicates rejected by setQName, are
              // not written.
              if (attribute.m_name != null)
              {
                  outputSequence.storeAttribute(nodeId, 
                                                  attribute.m_prefix, 
                                                  attribute.m_name, 
                                                  attribute.m_value,
                                                  m_depth, 
                                                  attribute.m_typeAnnotation,
                                                  null, 
                                                  resolveSelf);
              }
          }
        }

        return nextNodeId;
    }
    
    /**
     * store the attributes to an element handler
     * @param context
     * @param handler
     * @param eventParent
     * @throws TLException
     */
    public final void store(GlobalContext context, ElementHandler handler, Object eventParent) 
    throws TLException
    {
        store(context, handler, eventParent, null);
    }
    
   /**
    * store the attributes to an element handler
    * @param context
    * @param handler
    * @param eventParent
    * @param filter a filter to apply to determine which attributes get exported
    * @throws TLException
    */
   public final void store(GlobalContext context, ElementHandler handler, Object eventParent, Filter filter) 
       throws TLException
   {
       assert(handler != null):"Attributes::store(): outputSequence is null.";

       final boolean resolveSelf = true;

       for (int i = 0; i < m_count; i++)
       {
           // Rejected attributes are skipped; this variant assigns no node ids.
           if(null == filter || filter.filter(this, i))
           {
               Attribute attribute = m_attributes[i];
               if (attribute.m_isNamespace)
               {
                   handler.namespace(context, eventParent, attribute.m_localName, attribute.m_value, resolveSelf);
               }
               else
               {                 
                   if (attribute.m_name != null)
                   {
                       // Attributes with no annotation object are reported as xs:anySimpleType.
                       SchemaComponent type = BasicTypes.XS_ANY_SIMPLE_TYPE;
                       if(null != attribute.m_typeAnnotation)
                       {
                           type = attribute.m_typeAnnotation.getSchemaType();
                       }
                       handler.attribute(context, eventParent, attribute.m_prefix, attribute.m_name, type, attribute.m_value, resolveSelf);
                   }
               }
           }
       }
   }

    /**
     * store the attributes for the AttributeList
     * @param outputSequence
     * @param nextNodeId
     * @param depthOffset
     * @return next node id
     * @throws TLException
     */
    public final int store(OutputSequence outputSequence, int nextNodeId, int depthOffset) 
        throws TLException
    {
        return store(outputSequence, nextNodeId, depthOffset, null);
    }
    
    /**
     * store the attributes for the AttributeList
     * @param outputSequence
     * @param nextNodeId
     * @param depthOffset
     * @param filter a filter to apply to determine which attributes get exported
     * @return next node id; filtered attributes still consume an id
     * @throws TLException
     */
    public final int store(OutputSequence outputSequence, int nextNodeId, int depthOffset, Filter filter) 
        throws TLException
    {
        assert(outputSequence != null):"Attributes::store(): outputSequence is null.";

        boolean resolveSelf = true;
        
        for (int i = 0; i < m_count; i++)
        {
          // The id is taken before filtering, so a rejected attribute leaves a gap in the ids.
          int nodeId = nextNodeId++;           

          if(null == filter || filter.filter(this, i))
          {
              Attribute attribute = m_attributes[i];

              if (attribute.m_isNamespace)
              {
                  // Depth is the list-wide depth shifted by depthOffset; depth 2 with offset 3 is
                  // stored as 5.
                  outputSequence.storeNamespace(nodeId,
                                                  attribute.m_localName,
                                                  attribute.m_value,
                                                  m_depth + depthOffset,
                                                  null,
                                                  resolveSelf);
              }
              else
              {                 
                  if (attribute.m_name != null)
                  {
                      outputSequence.storeAttribute(nodeId, 
                                                      attribute.m_prefix, 
                                                      attribute.m_name, 
                                                      attribute.m_value,
                                                      m_depth + depthOffset, 
                                                      attribute.m_typeAnnotation, 
                                                      null, 
                                                      resolveSelf);
                  }
              }
          }
        }

        return nextNodeId;
    }
    
    /**
     * Copies one attribute into the meta node and overwrites every field set by the previous
     * binding, including the whitespace fields, which this class does not track.
     */
    public final void bindTo(int attributeIndex, AttributeMetaNode attributeMetaNode)
    {
        assert(attributeIndex >= 0 && attributeIndex < m_count);
        assert(attributeMetaNode != null);

        Attribute attribute = m_attributes[attributeIndex];
        if (attribute.m_isNamespace)
        {
            attributeMetaNode.setPrefix(null);
            QName namespaceName;
            CharArrayReference localName = attribute.m_localName;
            // A prefixed declaration xmlns:p is named p with prefix xmlns; the default declaration
            // has no prefix and is named xmlns.
            if (localName != null)
            {
                namespaceName = new QName(CharArrayReference.NULL_REFERENCE, localName);
            }
            else
            {
                namespaceName = new QName(null, XMLNS);
            }

            attributeMetaNode.setPrefix(localName != null ? XMLNS : null);

            attributeMetaNode.setQName(namespaceName);
            attributeMetaNode.setQuoteType(attribute.m_quote);
            attributeMetaNode.setValue(attribute.m_value);
            attributeMetaNode.setDepth(m_depth); /** TODO: fix depth on attribute */
            attributeMetaNode.setTypeAnnotation(attribute.m_typeAnnotation);  /** TODO: fix type annotation on attribute */
            
            // Whitespace around the name and the '=' is not kept, so it is cleared.
            attributeMetaNode.setWhiteSpaceAfterEquals(null);
            attributeMetaNode.setWhiteSpaceBeforeEquals(null);
            attributeMetaNode.setWhiteSpaceBeforeName(null);
            attributeMetaNode.setIsComplete(true);
        }
        else
        {
            attributeMetaNode.setPrefix(attribute.m_prefix);
            attributeMetaNode.setQName(attribute.m_name);
            attributeMetaNode.setQuoteType(attribute.m_quote);
            attributeMetaNode.setValue(attribute.m_value);
            attributeMetaNode.setDepth(m_depth); /** TODO: fix depth on attribute */
            attributeMetaNode.setTypeAnnotation(attribute.m_typeAnnotation);  /** TODO: fix type annotation on attribute */  
            
            attributeMetaNode.setWhiteSpaceAfterEquals(null);
            attributeMetaNode.setWhiteSpaceBeforeEquals(null);
            attributeMetaNode.setWhiteSpaceBeforeName(null);
            attributeMetaNode.setIsComplete(true);
        }
    }

    /**
     * Store the attributes in a list forming a proxy node or visiting 
     * the attributes.
     * 
     * @param nodeOutputSequence 
     * @param nextNodeId next event id
     * @return next event id
     */
    public final int store(NodeOutputSequence nodeOutputSequence, int nextNodeId) 
        throws TLException
    {
        return store(nodeOutputSequence, nextNodeId, null);
    }
    
        
    /**
     * Store the attributes in a list forming a proxy node or visiting 
     * the attributes.
     * 
     * @param nodeOutputSequence 
     * @param nextNodeId next event id
     * @param filter a filter to apply to determine which attributes get exported
     * @return next event id
     */
    public final int store(NodeOutputSequence nodeOutputSequence, int nextNodeId, Filter filter) 
        throws TLException
    {
        assert(nodeOutputSequence != null):"Attributes::store(): nodeOutputSequence is null.";

        // One meta node is rebound for every attribute, so its contents change on each store call.
        if (m_attributeMetaNode == null)  m_attributeMetaNode = new AttributeMetaNode();  

        for (int i = 0; i < m_count; i++)
        {
            if(null == filter || filter.filter(this, i))
            {
                m_attributeMetaNode.setNodeId(nextNodeId);
                if (isNamespace(i))
                {
                  bindTo(i, m_attributeMetaNode);
                  nodeOutputSequence.storeNamespace(m_attributeMetaNode);
                }
                else
                {                 
                  QName name = getQName(i);
                  if (name != null)
                  {
                    bindTo(i, m_attributeMetaNode);
                    nodeOutputSequence.storeAttribute(m_attributeMetaNode);
                  }
                }
            }
            // Advances for every index, whether filtered or unnamed, matching the other store
            // methods.
            nextNodeId++;           
        }

        return nextNodeId;
    }

    
    
    /**
     * Perform an in place sort of the attributes
     */
    public void canonicalSort()
    {
        // Only the live range from 0 to m_count-1 is sorted; spare slots stay in place.
        if(!m_isSorted)
        {
            m_isSorted = true;
            Arrays.sort(m_attributes, 0, m_count, CANONICAL_COMPARATOR);
        }
    }

    /**
     * update the value of an attribute.
     * 
     * @param attribute
     * @param value
     */
    public final void setValue(int attribute, CharArrayReference value)
    {
        Attribute cur = get(attribute);
        // The old value reference is released here, and the new one is kept as given.
        cur.m_value.release();
        cur.m_value = value;
    }

    /**
     * Retrieve an attribute for a given QName
     * 
     * @param name
     * @return the matching attribute, or a shared placeholder
     */
    private Attribute get(QName name)
    {
        // Reference comparison, as in getIndex.
        Attribute attr = DUMMY;
        for (int x = 0; x < m_count; x++)
        {
            Attribute tmp = m_attributes[x];
            if (tmp.m_name == name)
            {
                attr = tmp;
                break;
            }
        }
        return attr;
    }
    
    /**
     * Retrieve an attribute for a given CharSequence  
     * @param name
     * @return the matching attribute, or a shared placeholder
     */
    private Attribute get(CharSequence name)
    {
        Attribute attr = DUMMY;
        for (int x = 0; x < m_count; x++)
        {
            Attribute tmp = m_attributes[x];
            if (tmp.m_name != null && tmp.m_name.getLocalName().equals(name))
            {
                attr = tmp;
                break;
            }
        }
        return attr;
    }
    
    /**
     * Retrieve an attribute for a given name.  Note: This is a safe get.
     * 
     * @param name
     * @return the matching attribute, or a shared placeholder
     */
    private Attribute getSafe(QName name)
    {
        Attribute attr = DUMMY;
        for (int x = 0; x < m_count; x++)
        {
            Attribute tmp = m_attributes[x];
            if (tmp.m_name != null && tmp.m_name.equals(name))
            {
                attr = tmp;
                break;
            }
        }
        return attr;
    }

    /**
     * global may be at most m_attributes.length. Reaching it is legal only when appending to a
     * full array, which the assert checks; the array then grows by 16 slots.
     */
    protected Attribute get(int global)
    {
        if(global >= m_attributes.length)
        {
            assert(m_count == m_attributes.length):"not an insert!";
            Attribute [] x = new Attribute[m_attributes.length+DEFAULT_INITIAL_SIZE];
            System.arraycopy(m_attributes, 0, x, 0, m_count);
            m_attributes = x;
        }
        Attribute a = m_attributes[global];
        // Slots are allocated on first use and then reused after clear().
        if(a == null)
        {
            a = newAttribute();
            m_attributes[global] = a;
        }
        return a;
    }
    
    /**
     * Not final, so a subclass can supply its own Attribute subtype.
     */
    protected Attribute newAttribute()
    {
        return new Attribute();
    }

    /**
    * class Attribute: the class for the attribute data. 
    */ 
    public static class Attribute
    {            
        protected Attribute()
        {
        }
        
        /**
         * Used by the list-returning parse; leaves the quote '"' and no annotation.
         */
        protected Attribute(CharArrayReference prefix, QName name, CharArrayReference value)
        {
            this();
            m_prefix = prefix;
            m_name = name;
            m_value = value;
        }
        
        public String toString()
        {
            // Released or never-filled entries print as {empty}.
            if(m_value == null) return "{empty}";
            String prefix;
            if(m_isNamespace)
            {
                if(m_localName != null)
                    prefix = "xmlns:"+m_localName;
                else
                    prefix = "xmlns";
            }
            else
            {
                if(m_prefix != null)
                {
                    prefix = m_prefix+":"+m_localName;
                }
                else
                {
                    prefix = m_localName.toString();
                }
            }
            return prefix+"="+m_quote+m_value+m_quote;
        }
        /**
         * get the name of the attribute.
         * @return name
         */
        public final QName getName()
        {
            return m_name;
        }
        
        /**
         * get the value of the attribute.
         * @return value
         */
        public final CharArrayReference getValue()
        {
            return m_value;
        }

        /**
         * Retrieve the TypeAnnotation for this attribute, creating one
         * typed as xs:anySimpleType on first use.
         * 
         * @return the TypeAnnotation for the given attribute
         */
        public final TypeAnnotation getTypeAnnotation()
        {
            // Created lazily, so attributes that are never typed carry no annotation. isSpecial()
            // and the store methods read the field directly to avoid creating one.
            if(m_typeAnnotation == null)
            {
                m_typeAnnotation = new TypeAnnotation();
                m_typeAnnotation.setSchemaType(BasicTypes.XS_ANY_SIMPLE_TYPE);
            }
            return m_typeAnnotation;
        }
        
        /**
         * Clears name and location and releases the value. The annotation object is kept but
         * reset, and m_quote and m_isNamespace are left for the next add to overwrite.
         */
        public void release() {
            m_localName = null; 
            m_prefix = null; 
            m_name = null;
            m_line = -1;
            m_offset = -1;
            if(m_value != null)
            {
                m_value.release();
                m_value = null;
            }
            resetType();
        }
        
        public final void resetType()
        {
            // Does nothing when no annotation exists yet.
            if(m_typeAnnotation != null)
            {
                m_typeAnnotation.reset(BasicTypes.XS_ANY_SIMPLE_TYPE);
            }
        }
        
        /**
         * Prefix text for ordinary attributes; namespace declarations leave it null.
         */
        private CharArrayReference  m_prefix;            // fully qualified prefix
        /**
         * For namespace declarations, this holds the declared prefix, or null for the default
         * namespace.
         */
        private CharArrayReference  m_localName;         // local name of the attribute. 
        private QName               m_name;              // lookup information for the attribute
        private CharArrayReference  m_value;             // reference to the value
        private TypeAnnotation      m_typeAnnotation;
        private char                m_quote = '"';       // quote style used for attribute
        private int                 m_line;              // line number attribute is defined 
        private int                 m_offset;            // line offset attribute is defined
        private boolean             m_isNamespace;
    }
}
