/*
 * Records parse events as a flat run of 16-bit chars in one growable buffer and later replays them
 * into an OutputSequence. The write methods append shorts, two-char ints, length-prefixed strings
 * and packed bytes. store() rewinds m_readOffset to zero and walks the buffer; each header picks a
 * read method that consumes exactly the chars of its record and passes the decoded fields to the
 * matching OutputSequence call. Records must be read back in the same field order they were
 * written. reset() empties the buffer; without it, store() replays every record written since the
 * last reset.
 */
package com.drabenix.xml.parser.nodes;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.AbstractMarshaller;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.TypedValueFactory;

public class CaptureSequence extends AbstractMarshaller
{
  /**
   * Resolves the name ids held in element and attribute records back to QName objects while
   * replaying.
   */
  private final QNameTable m_nameTable;
  /**
   * Holds the whole capture: every value is one or two chars, and each string carries a one-char
   * length prefix, with 0xFFFF standing for null.
   */
  private final UnsyncStringBuffer m_buffer;
  /**
   * Read cursor used only by the read helpers; because store() sets it back to zero, storing the
   * same buffer twice produces the same calls.
   */
  private int m_readOffset;
  /**
   * Added to the parent depth of element, attribute, namespace, text, CDATA,
   * processing-instruction, comment and atomic-value records. Declaration, doctype, document and
   * whitespace records ignore it.
   */
  private int m_depthOffset;

  /**
   * Equals 0x7FFF: the low 15 bits of a header give the node type, and the top bit is the
   * completion flag.
   */
  private static final int HEADER_MASK = Short.MAX_VALUE;    

  public CaptureSequence(ParserContext parserContext)
  {
    m_nameTable = parserContext.getNameTable();
    m_buffer = new UnsyncStringBuffer(256);
  }

  protected final void writeHeader(CharArrayReference localName)
  {
  }

  protected final void doMark()
  {
  }

  protected final void writeShort(int value)
  {
    // Only the low 16 bits survive the cast, and a value of 0xFFFF comes back from readShort as
    // -1.
    m_buffer.append((char)value);
  }

  protected final void writeString(CharArrayReference value)
  {
    // A null string is written as a lone 0xFFFF with no body, which readString turns back into
    // null.
    if (value == null)
      m_buffer.append('\uffff');
    else {
      // The prefix is a single char, so a length must stay below 0xFFFF to be read back as the
      // same string.
      m_buffer.append((char)value.length());
      m_buffer.append(value);
    }
  }

  protected final void writeString(char[] value, int offset, int length)
  {
    // Same layout as the reference variant; only the chars from offset to offset + length are
    // copied.
    m_buffer.append((char)length);
    m_buffer.append(value, offset, length);
  }

  protected final int writeName(QName qName)
  {
    // Appends nothing to the buffer; it only returns the QName's unique id.
    return qName.getUniqueId();
  }

  // packs two bytes into one char, high byte first
  protected final void writeBinary(byte[] data, int offset, int length)
  {
    // Example: bytes {0x12, 0x34, 0x56} give chars 0x1234 then 0x5600. The ++index inside the
    // expression consumes the second byte of each pair, and an odd final byte gets a zero low
    // byte.
    for (int index = offset, end = offset + length; index < end; ++index) {
      m_buffer.append((char)((data[index] & 255) << 8 | (index + 1 < end ? data[++index] & 255 : 0)));
    }
  }

  public final void offsetDepth(int depth)
  {
    // Replaces any earlier offset rather than adding to it; it applies to later store() calls and
    // survives reset().
    m_depthOffset = depth;
  }

  public final boolean store(OutputSequence outputSequence) throws TLException
  {
    // Reading always restarts at the front, whatever an earlier store() left in the cursor.
    m_readOffset = 0;
    
    final int end = m_buffer.length();
    // True only when at least one char was captured; an empty buffer makes store() return false
    // without any output calls.
    final boolean amendDoc = m_readOffset < end;
    
    while (m_readOffset < end) {
      final int headerWithCompleteBit = readShort();
      // the top bit of the header is set for incomplete nodes
      final boolean complete = ((headerWithCompleteBit & ~HEADER_MASK) == 0);
      switch (headerWithCompleteBit & HEADER_MASK) {
        // The declaration always gets depth 0, which is the only depth at which readXMLDeclaration
        // forwards it.
        case 0:  readXMLDeclaration(outputSequence, 0, complete);                   break;
        // element headers set the top bit on the last node instead, so the flag is inverted here
        case 1:  readElement(outputSequence, m_depthOffset, !complete);             break;
        case 2:  readAttribute(outputSequence, m_depthOffset, complete);            break;
        case 3:  readText(outputSequence, m_depthOffset, complete);                 break;
        case 4:  readCData(outputSequence, m_depthOffset, complete);                break;
        case 7:  readProcessingInstruction(outputSequence, m_depthOffset, complete); break;
        case 8:  readComment(outputSequence, m_depthOffset, complete);              break;
        // Document records use depth 0 and carry only a URI string.
        case 9:  readDocument(outputSequence, 0);                                   break;
        case 10: readDocumentType(outputSequence, 0, complete);                     break;
        case 13: readNamespace(outputSequence, m_depthOffset, complete);            break;
        case 16: readAtomicValue(outputSequence, m_depthOffset, complete);          break;
        // Whitespace records use depth 0, so their stored parent depth is passed on unshifted.
        case 0x7FFC: readWhiteSpace(outputSequence, 0, complete);                   break;
        default: assert false : "CaptureSequence::output(): unrecognized node type: " + headerWithCompleteBit;
      }
    }
    // Reports whether anything was replayed; the value is fixed before the loop runs.
    return amendDoc;
  }

  /**
   * Consumes one short and two strings and discards them, releasing each string reference.
   */
  protected void readName()
  {
    readShort();
    release(readString());
    release(readString());
  }

  protected void readXMLDeclaration(OutputSequence outputSequence, int d, boolean complete) throws TLException
  {
    assert outputSequence != null: "OutputUnmarshaller::readXMLDeclaration(): outputSequence is null.";
    // Two-char offset read ahead of four strings, any of which may come back null.
    final int offset = readInt();

    CharArrayReference namespace = null;
    CharArrayReference docType = null;
    CharArrayReference prefix = null;
    CharArrayReference sdn = null;
    
    try {
      namespace = readString();
      docType = readString();
      prefix = readString();
      sdn = readString();
      // Only depth 0 forwards the declaration; store() always passes 0 here.
      if (d == 0) {
        outputSequence.storeXMLDeclaration(offset, namespace, docType, prefix, sdn);
      }
    }
    finally {
      if (namespace != null) {
        release(namespace);
      }
      if (docType != null) {
        release(docType);
      }
      if (prefix != null) {
        release(prefix);
      }
      if (sdn != null) {
        release(sdn);
      }
    }
  }

  protected void readElement(OutputSequence outputSequence, int d, boolean complete) throws TLException
  {    
    // Element record layout: two-char node id, parent depth short, name id short, one ignored
    // short, then the prefix string.
    final int nodeId = readInt();
    final int parent = readShort();
    final int name = readShort();
    readShort();
    CharArrayReference prefix = null;
    try {
      prefix = readString();
      // The depth passed on is the stored parent value plus d; for example, parent 2 with
      // m_depthOffset 3 gives 5.
      outputSequence.storeElement(
          nodeId, 
          prefix,
          m_nameTable.get(name), 
          d + parent,
          null,
          complete);
    }
    finally {
      if (prefix != null) {
        release(prefix);
      }
    }
  }

  protected void readNamespace(OutputSequence outputSequence, int d, boolean complete) throws TLException
  {
    // Namespace records put their two strings before the parent depth, unlike element and
    // attribute records, so this read order must match that layout exactly.
    final int nodeId = readInt();
    CharArrayReference uri = null;
    CharArrayReference prefix = null;
    
    try {
      uri = readString();
      prefix = readString();
      final int parent = readShort();
      readShort();
      
      outputSequence.storeNamespace(
          nodeId, 
          uri, 
          prefix, 
          d + parent,
          null, 
          complete);
    }
    finally {
      if (uri != null) {
        release(uri);
      }
      if (prefix != null) {
        release(prefix);
      }
    }
  }

  protected void readAttribute(OutputSequence outputSequence, int d, boolean complete) throws TLException
  {
    // Attribute layout: node id, parent, name id, one ignored short, prefix, value, then one more
    // ignored short.
    final int nodeId = readInt();
    final int parent = readShort();
    final int name = readShort();
    readShort();
    CharArrayReference prefix = null;
    CharArrayReference value = null;
    
    try {
      prefix = readString();
      value = readString();
      // Consumed only so the cursor lands on the next record's header.
      readShort();
      outputSequence.storeAttribute(
          nodeId,
          prefix,
          m_nameTable.get(name), 
          value,
          d + parent,
          null,
          null,
          complete);
    }
    finally {
      if (prefix != null) {
        release(prefix);
      }
      if (value != null) {
        release(value);
      }
    }
  }

  protected void readText(OutputSequence outputSequence, int d, boolean complete) throws TLException
  {
    // Text, whitespace, comment and CDATA records share one layout: two-char node id, parent depth
    // short, then the value string.
    final int nodeId = readInt();
    final int parent = readShort();
    CharArrayReference value = null;
    
    try {
      value = readString();
      outputSequence.storeText(nodeId, value, d + parent, complete);
    }
    finally {
      if (value != null) {
        release(value);
      }
    }
  }

  protected void readWhiteSpace(OutputSequence outputSequence, int d, boolean complete) throws TLException
  {
    final int nodeId = readInt();
    final int parent = readShort();
    CharArrayReference value = null;
    
    try {
      value = readString();
      outputSequence.storeWhiteSpace(nodeId, value, d + parent, complete);
    }
    finally {
      if (value != null) {
        release(value);
      }
    }
  }

  protected void readComment(OutputSequence outputSequence, int d, boolean complete) throws TLException
  {
    final int nodeId = readInt();
    final int parent = readShort();
    CharArrayReference value = null;
    
    try {
      value = readString();
      outputSequence.storeComment(nodeId, value, d + parent, complete);
    }
    finally {
      if (value != null) {
        release(value);
      }
    }
  }
  
  private void readCData(OutputSequence outputSequence, int d, boolean complete) throws TLException
  {
    final int nodeId = readInt();
    final int parent = readShort();
    CharArrayReference value = null;
    
    try {
      value = readString();
      outputSequence.storeCData(nodeId, value, d + parent, complete);
    }
    finally {
      if (value != null) {
        release(value);
      }
    }
  }
  

  protected void readProcessingInstruction(OutputSequence outputSequence, int d, boolean complete) throws TLException
  {
    final int nodeId = readInt();
    final int parent = readShort();
    CharArrayReference target = null;
    CharArrayReference value = null;
    CharArrayReference whiteSpace = null;

    try {
      // Strings are read as target, value, whitespace, but storePI takes whitespace before the
      // depth and value after it.
      target = readString();
      value = readString();
      whiteSpace = readString();
      outputSequence.storePI(nodeId, target, whiteSpace, d + parent, value, complete);        
    }
    finally {
      if (target != null) {
        release(target);
      }
      if (value != null) {
        release(value);
      }
      if (whiteSpace != null) {
        release(whiteSpace);
      }
    }
  }

  protected void readDocument(OutputSequence outputSequence, int d) throws TLException
  {
    CharArrayReference uri = null;

    try {
      // A document record holds only a URI string, with no node id or parent.
      uri = readString();
      outputSequence.storeDocument(uri);
    }
    finally {
      if (uri != null) {
        release(uri);
      }
    }    
  }

  protected void readAtomicValue(OutputSequence outputSequence, int d, boolean complete) throws TLException
  {
    assert outputSequence != null: "OutputUnmarshaller::readAtomicValue(): outputSequence is null.";
    
    CharArrayReference value = null;
    
    try {
      // An atomic value is a type id short followed by its lexical string, which TypedValueFactory
      // turns into a TypedValue.
      int typeId = readShort();
      value = readString();
      TypedValue typedValue = TypedValueFactory.typedValueFor(typeId, value);
      // At a positive depth the value becomes a complete text node with node id 0 at that depth;
      // at depth 0 it is handed over as a bare typed value.
      if (d > 0) {
        outputSequence.storeText(0, typedValue, d, true);        
      } else {
        outputSequence.storeTypedValue(TypedValueFactory.typedValueFor(typeId, value));
      }
    }
    finally {
      if (value != null) {
        release(value);        
      }
    }
  }

  protected void readDocumentType(OutputSequence outputSequence, int d, boolean complete) throws TLException
  {
    // Doctype layout: two-char id, then name, public id and system id strings, then one short that
    // is read and not used.
    final int documentId = readInt();
    CharArrayReference doctypeName = null;
    CharArrayReference doctypePublicId = null;
    CharArrayReference doctypeSystemId = null;
    
    try {
      doctypeName = readString();
      doctypePublicId = readString();
      doctypeSystemId = readString();
      readShort(); // skipped
      // store() passes depth 0, so each doctype record is forwarded.
      if (d == 0) {
        outputSequence.storeDocTypeDeclaration(documentId, doctypeName, doctypePublicId, doctypeSystemId, null, complete);
      }
    }
    finally {
      if (doctypeName != null) {
        release(doctypeName);
      }
      if (doctypePublicId != null) {
        release(doctypePublicId);
      }
      if (doctypeSystemId != null) {
        release(doctypeSystemId);
      }
    }
  }

  /**
   * Reads a one-char length and returns a view over the next length chars. A 0xFFFF length becomes
   * -1 and yields null with no body consumed, while a length of 0 yields an empty reference rather
   * than null.
   */
  private CharArrayReference readString()
  {
    CharArrayReference returnValue = null;
    final int length = readShort();
    if (length >= 0) {
      returnValue = m_buffer.getSubSequence(m_readOffset, m_readOffset + length);
      m_readOffset += length;
    }
    return returnValue;
  }

  private int readShort()
  {
    // Masking keeps the char in 0..0xFFFF. Only 0xFFFF becomes -1, and every other value,
    // including 0x8000 and up, comes back unsigned.
    int returnValue = ((int)m_buffer.charAt(m_readOffset++)) & 0xffff;
    if (returnValue == 0xffff) {
      returnValue = -1;
    }
    return returnValue;
  }

  private int readInt()
  {
    // High char first: chars 0x0001 and 0x0002 give 65538. Unlike readShort, a 0xFFFF char here is
    // not turned into -1.
    return (((int)m_buffer.charAt(m_readOffset++)) & 0xffff) << 16 | (((int)m_buffer.charAt(m_readOffset++)) & 0xffff);
  }

  public final void reset()
  {
    // The depth offset is left as it was.
    m_buffer.clear();

    m_readOffset = 0;
  }
  
  /**
   * Accepts null, so callers can pass any string readString returned.
   */
  private void release(CharArrayReference hanger)
  {
    if (hanger != null) {
      hanger.release();
    }    
  }
}
