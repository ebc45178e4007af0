package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.buffer.Buffer;
import com.drabenix.util.buffer.BufferAllocator;
import com.drabenix.util.buffer.DefaultBufferAllocator;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.types.TypedValueFactory;

import java.io.IOException;
import java.io.InputStream;

 /**
 * Reads a marshalled output sequence from an input stream and replays it into an output sequence.
 */
public class OutputSequenceUnmarshaller  {
  /** Allocator from where to acquire buffers. */
  private BufferAllocator m_bufferAllocator;

  /** Buffer used as accumulator for string portions. */
  private Buffer m_accumulator;

  /** Direct reference to accumulator's array. */
  private char[] m_characters;

  /** Offset of free space within accumulator. */
  private int m_accOffset;

  /** End of usable free space within accumulator. */
  private int m_accLength;

  /** Buffer from where to read the data streamed. */
  private byte[] m_stream;

  /** Offset of the next value within the streaming buffer. */
  private int m_offset;

  /** Length of the data within the streaming buffer. */
  private int m_length;

  /** Handler to track the building of the output sequence. */
  private OutputSequence m_outputSequence;

  /** Data source. */
  private InputStream m_inputStream;

  /** Optional table to build open tags from name ids. */
  private QNameTable m_qNameTable;

  /** Table for name mapping. */
  private int[] m_nameLUT;

  /** The size of the buffer for input streams. */
  private static final int STREAM_BUFFER_SIZE = 4096;

  /** The number of items in the name translation table. */
  private static final int NAME_LUT_SIZE = 256;

  /**
   * Create a new unmarshaller using a default buffer allocator.
   * @param outputSequence The output sequence to be made available.
   * @param inputStream The source of the marshalled data streamed.
   */
  public OutputSequenceUnmarshaller(final OutputSequence outputSequence, final InputStream inputStream) {
    // The default allocator supplies the accumulator that holds decoded string characters.
    this(new DefaultBufferAllocator(), outputSequence, inputStream);
  }
 /**
   * Create a new unmarshaller based on a specific set of parameters.
   * @param bufferAllocator The allocator used to acquire buffers.
   * @param outputSequence The output sequence to be made available.
   * @param inputStream The source of the marshalled data streamed.
   */
  public OutputSequenceUnmarshaller(final BufferAllocator bufferAllocator, final OutputSequence outputSequence, final InputStream inputStream) {
    assert bufferAllocator != null : "OutputSequenceUnmarshaller(): bufferAllocator is null.";
    assert outputSequence != null : "OutputSequenceUnmarshaller(): outputSequence is null.";
    assert inputStream != null : "OutputSequenceUnmarshaller(): inputStream is null.";

    m_bufferAllocator = bufferAllocator;
    m_outputSequence = outputSequence;
    m_inputStream = inputStream;
    // Without a name table from the output sequence, a private table is used, so element and
    // attribute names are resolved locally.
    m_qNameTable = outputSequence.getNameTable() != null ? outputSequence.getNameTable() : new QNameTable();
    // The name lookup table starts with at least 256 entries, or as many as the name table already
    // holds, so small stream ids need no growth.
    m_nameLUT = new int[m_qNameTable.getSize() > NAME_LUT_SIZE ? m_qNameTable.getSize() : NAME_LUT_SIZE];
    m_stream = new byte[STREAM_BUFFER_SIZE];

    // Decoded characters from readString are written straight into this buffer's array, starting
    // at its offset.
    m_accumulator = m_bufferAllocator.acquire(STREAM_BUFFER_SIZE);
    m_characters = m_accumulator.getArray();
    m_accOffset = m_accumulator.getOffset();
    m_accLength = m_accumulator.getLength();
  }

  /**
   * Drive the process of unmarshalling the input stream.
   * @throws TLException If there was an error building the output sequence.
   * @throws IOException If there was an error reading from inputstream.
   */
  public void process() throws TLException, IOException {
    // check the marshalling protocol header
    ensureStream(Marshalling.PROTOCOL_HEADER.length + 4);
    // ensureStream above guarantees the header and the four version bytes are all buffered, so
    // they can be indexed directly.
    for (int i = 0; i < Marshalling.PROTOCOL_HEADER.length; i++, m_offset++) {
      if (m_stream[m_offset] != Marshalling.PROTOCOL_HEADER[i]) {
        throw new IOException("truncated header");
      }
    }
    // Only version bytes 0, 1, 0, 0 are accepted; any other sequence aborts before a packet is
    // read.
    if ((m_stream[m_offset++] != 0) || (m_stream[m_offset++] != 1)
      || (m_stream[m_offset++] != 0) || (m_stream[m_offset++] != 0)) {
      throw new IOException("invalid version");
    }

    // A length-prefixed string follows the version and must be consumed before the first packet
    // header.
    CharArrayReference headerString = readString();
    if (headerString != null) {
      headerString.release();
    }

    while (true) {
      // Refill only when every buffered byte has been consumed, because stream() overwrites the
      // buffer from position zero. A length of -1 signals the end of input and completes the
      // sequence.
      if (m_length <= m_offset) {
        stream();
  
        if (m_length < 0) {
          assert m_outputSequence != null : "OutputSequenceUnmarshaller::process(): m_outputSequence is null.";
          m_outputSequence.setComplete();
          break;
        }
      }

      // Packet headers are signed 16-bit values; bit 0x8000 is a flag and the rest is the packet
      // type.
      int packetHeader = readShort();

      // the high-order bit of the header is a flag; the remaining bits give the packet type
      switch ((char) (packetHeader & ~0x8000)) {
        // The char cast keeps only the low 16 bits and so drops readShort's sign extension. For
        // example, header 0x8001 reads as -32767, masks to 0xFFFF0001 and casts to 0x0001.
        case 0x0000:
          readXMLDeclaration(packetHeader);
          break;

        case 0x000A:
          readDocTypeDeclaration(packetHeader);
          break;

        case 0x0001:
          readElement(packetHeader);
          break;

        case 0x0002:
          readAttribute(packetHeader);
          break;

        case 0x0012:
          readBinary(packetHeader);
          break;

        case 0x000D:
          readNamespace(packetHeader);
          break;

        case 0x0003:
          readText(packetHeader);
          break;

        case 0x0008:
          readComment(packetHeader);
          break;

        case 0x0004:
          readCData(packetHeader);
          break;

        case 0x0007:
          readProcessingInstruction(packetHeader);
          break;

        case 0x7FFC:
          readWhiteSpace(packetHeader);
          break;

        case 0x0010:
          readTypedValue();
          break;

        case 0x0009:
          readDocument();
          break;

        // Name packets fill the id translation table, so a name must be announced before an
        // element or attribute packet refers to its id.
        case 0x7FFD:
          readName();
          break;

        // The -1 mark the marshaller writes before the document, level-0 nodes and typed values.
        case 0x7FFF:
          break;

        // Error and warning records (code, message) are skipped.
        case 0x7FE9:
        case 0x7FEA:
          readString().release();
          readString().release();
          break;

        // An unknown packet type stops processing with an unchecked exception, not an IOException.
        default:
          throw new UnsupportedOperationException("unhandled packet: " + packetHeader);
      }
    }
  }

  /**
   * Read one XML Declaration from the input stream.
   * @param packetHeader The header for the declaration read from the stream.
   * @throws TLException If there was an error reading the XML Declaration.
   * @throws IOException If there was an error reading from inputstream.
   */
  protected void readXMLDeclaration(final int packetHeader) throws TLException, IOException {
    assert m_outputSequence != null : "OutputSequenceUnmarshaller::readXMLDeclaration(): m_outputSequence is null.";

    // Field order on the stream: index count (int), then version, encoding, standalone and raw
    // text as strings, each of which may be null.
    int indexCount = readInt();
    CharArrayReference versionString = readString();
    CharArrayReference encodingString = readString();
    CharArrayReference standaloneString = readString();
    CharArrayReference rawValue = readString();

    assert rawValue != null : "OutputSequenceUnmarshaller::readXMLDeclaration(): original is null.";

    m_outputSequence.storeXMLDeclaration(indexCount, versionString, encodingString, standaloneString, rawValue);

    if (versionString != null) {
      versionString.release();
    }

    if (encodingString != null) {
      encodingString.release();
    }

    if (standaloneString != null) {
      standaloneString.release();
    }

    if (rawValue != null) {
      rawValue.release();
      rawValue = null;
    }
  }

  /**
   * Read one DocType Declaration from the input stream.
   * @param packetHeader The header for the declaration read from the stream.
   * @throws TLException If there was an error reading the DocType Declaration.
   * @throws IOException If there was an error reading from inputstream.
   */
  protected void readDocTypeDeclaration(final int packetHeader) throws TLException, IOException {
    assert m_outputSequence != null : "OutputSequenceUnmarshaller::readDocTypeDeclaration(): m_outputSequence is null.";

    // Field order on the stream: index count, name, public id, system id, then one short that is
    // consumed here.
    int indexCount = readInt();
    CharArrayReference name = readString();
    CharArrayReference publicId = readString();
    CharArrayReference systemId = readString();

    assert name != null : "OutputSequenceUnmarshaller::readDocTypeDeclaration(): name is null.";

    // skip a field that is not passed on
    readShort();
    // The final argument is true when bit 0x8000 of the header is clear.
    m_outputSequence.storeDocTypeDeclaration(indexCount, name, publicId, systemId, null, (packetHeader & 0x8000) == 0);
    name.release();
    if (publicId != null) {
      publicId.release();
    }

    if (systemId != null) {
      systemId.release();
    }
  }

  /**
   * Read one XML element from the input stream.
   * @param packetHeader The header for the element read from the stream.
   * @throws TLException If there was an error building the output sequence.
   * @throws IOException If there was an error reading from inputstream.
   */
  protected void readElement(final int packetHeader) throws TLException, IOException {
    assert m_outputSequence != null : "OutputSequenceUnmarshaller::readElement(): m_outputSequence is null.";
    assert m_qNameTable != null : "OutputSequenceUnmarshaller::readElement(): m_qNameTable is null.";

    // Field order on the stream: index count, prefix id, name id, a production short expected to
    // be zero, then the URI string.
    int indexCount = readInt();
    // The prefix id is passed on as read; only the name id goes through the translation table.
    int prefixId = readShort();
    QName elementQName = m_qNameTable.get(mappedNameId(readShort()));

    assert elementQName != null : "OutputSequenceUnmarshaller::readElement(): name is null.";

    int productionType = readShort();
    assert productionType == 0 : "OutputSequenceUnmarshaller::readElement(): annotation is not zero.";
    CharArrayReference uriString = readString();

    // Unlike the other packets, the final argument here is true when bit 0x8000 is set.
    m_outputSequence.storeElement(indexCount, uriString, elementQName, prefixId, null, (packetHeader & 0x8000) != 0);
    if (uriString != null) {
      uriString.release();
    }
  }
  /**
   * Read one attribute from the input stream.
   * @param packetHeader The header for the attribute read from the stream.
   * @throws TLException If there was an error building the output sequence.
   * @throws IOException If there was an error reading from inputstream.
   */
  protected void readAttribute(final int packetHeader) throws TLException, IOException {
    assert m_outputSequence != null : "OutputSequenceUnmarshaller::readAttribute(): m_outputSequence is null.";
    assert m_qNameTable != null : "OutputSequenceUnmarshaller::readElement(): m_qNameTable is null.";

    // Field order on the stream: index count, attribute type, name id, schema type, prefix, raw
    // value, then one more short.
    int indexCount = readInt();
    int attributeType = readShort();
    QName attributeQName = m_qNameTable.get(mappedNameId(readShort()));
    readShort();
    CharArrayReference uriString = readString();
    CharArrayReference rawValue = readString();

    assert rawValue != null : "OutputSequenceUnmarshaller::readAttribute(): value is null.";

    // the entity is not read from the stream; null is passed instead
    readShort();

    m_outputSequence.storeAttribute(indexCount, uriString, attributeQName, rawValue, attributeType, null, null, (packetHeader & 0x8000) == 0);

    rawValue.release();
    if (uriString != null) {
      uriString.release();
    }
  }

  /**
   * Read a namespace declaration.
   * @param packetHeader The header for the namespace read from the stream.
   * @throws TLException If there was an error building the output sequence.
   * @throws IOException If there was an error reading from inputstream.
   */
  protected void readNamespace(final int packetHeader) throws TLException, IOException {
    assert m_outputSequence != null : "OutputSequenceUnmarshaller::readAttribute(): m_outputSequence is null.";
    assert m_qNameTable != null : "OutputSequenceUnmarshaller::readElement(): m_qNameTable is null.";

    // Field order on the stream: index count, prefix, URI, attribute type, value index.
    int indexCount = readInt();
    CharArrayReference prefixString = readString();
    CharArrayReference uriString = readString();

    int attributeType = readShort();
    int valueIndex = readShort();

    m_outputSequence.storeNamespace(indexCount, prefixString, uriString, attributeType, null, (packetHeader & 0x8000) == 0);

    if (prefixString != null) {
      prefixString.release();
    }

    if (uriString != null) {
      uriString.release();
    }
  }

  /**
   * Read one text production from the input stream.
   * @param packetHeader The header for the text production read from the stream.
   * @throws TLException If there was an error building the output sequence.
   * @throws IOException If there was an error reading from inputstream.
   */
  protected void readText(final int packetHeader) throws TLException, IOException {
    assert m_outputSequence != null : "OutputSequenceUnmarshaller::readText(): m_outputSequence is null.";

    // Text, whitespace, comment and CDATA packets share this layout: index count, production type,
    // then the content string.
    int indexCount = readInt();
    int productionType = readShort();

    CharArrayReference textString = readString();

    assert textString != null : "OutputSequenceUnmarshaller::readText(): text is null.";

    m_outputSequence.storeText(indexCount, textString, productionType, (packetHeader & 0x8000) == 0);
    textString.release();
  }
  /**
   * Read one whitespace production from the input stream.
   * @param packetHeader The header for the whitespace production read from the stream.
   * @throws TLException If there was an error building the output sequence.
   * @throws IOException If there was an error reading from inputstream.
   */
  protected void readWhiteSpace(final int packetHeader) throws TLException, IOException {
    assert m_outputSequence != null : "OutputSequenceUnmarshaller::readWhiteSpace(): m_outputSequence is null.";

    int indexCount = readInt();
    int productionType = readShort();

    CharArrayReference whitespaceString = readString();

    assert whitespaceString != null : "OutputSequenceUnmarshaller::readWhiteSpace(): whitespace is null.";

    m_outputSequence.storeWhiteSpace(indexCount, whitespaceString, productionType, (packetHeader & 0x8000) == 0);
    whitespaceString.release();
  }

  /**
   * Read one comment production from the input stream.
   * @param packetHeader The header for the comment production read from the stream.
   * @throws TLException If there was an error building the output sequence.
   * @throws IOException If there was an error reading from inputstream.
   */
  protected void readComment(final int packetHeader) throws TLException, IOException {
    assert m_outputSequence != null : "OutputSequenceUnmarshaller::readComment(): m_outputSequence is null.";

    int indexCount = readInt();
    int productionType = readShort();

    CharArrayReference contentString = readString();

    assert contentString != null : "OutputSequenceUnmarshaller::readComment(): data is null.";

    m_outputSequence.storeComment(indexCount, contentString, productionType, (packetHeader & 0x8000) == 0);
    contentString.release();
  }

  /**
   * Read one cdata section production from the input stream.
   * @param packetHeader The header for the cdata section production read from the stream.
   * @throws TLException If there was an error building the output sequence.
   * @throws IOException If there was an error reading from inputstream.
   */
  protected void readCData(final int packetHeader) throws TLException, IOException {
    assert m_outputSequence != null : "OutputSequenceUnmarshaller::readCData(): m_outputSequence is null.";

    int indexCount = readInt();
    int productionType = readShort();

    CharArrayReference contentString = readString();

    assert contentString != null : "OutputSequenceUnmarshaller::readCData(): data is null.";

    m_outputSequence.storeCData(indexCount, contentString, productionType, (packetHeader & 0x8000) == 0);
    contentString.release();
  }

  /**
   * Read one processing instruction production from the input stream.
   * @param packetHeader The header for the processing instruction production read from the stream.
   * @throws TLException If there was an error building the output sequence.
   * @throws IOException If there was an error reading from inputstream.
   */
  protected void readProcessingInstruction(final int packetHeader) throws TLException, IOException {
    assert m_outputSequence != null : "OutputSequenceUnmarshaller::readProcessingInstruction(): m_outputSequence is null.";

    // Field order on the stream: index count, production type, target, whitespace, then data; all
    // three strings must be non-null.
    int indexCount = readInt();
    int productionType = readShort();

    CharArrayReference piTargetString = readString();
    assert piTargetString != null : "OutputSequenceUnmarshaller::readProcessingInstruction(): target is null.";

    CharArrayReference piWhitespaceString = readString();
    assert piWhitespaceString != null : "OutputSequenceUnmarshaller::readProcessingInstruction(): whiteSpace is null.";

    CharArrayReference contentString = readString();
    assert contentString != null : "OutputSequenceUnmarshaller::readProcessingInstruction(): data is null.";

    m_outputSequence.storePI(indexCount, piTargetString, contentString, productionType, piWhitespaceString, (packetHeader & 0x8000) == 0);

    piTargetString.release();
    piWhitespaceString.release();
    contentString.release();
  }
  /**
   * Read a document.
   * @throws TLException If there was an error building the output sequence.
   * @throws IOException If there was an error reading from inputstream.
   */
  protected void readDocument() throws TLException, IOException {
    assert m_outputSequence != null : "OutputSequenceUnmarshaller::readDocument(): m_outputSequence is null.";

    CharArrayReference uriString = readString();
    m_outputSequence.storeDocument(uriString);

    if (uriString != null) {
      uriString.release();
    }
  }
  /**
   * Read one binary production from the input stream. If the streamed value is too long it will be streamed in multiple packets.
   * @param packetHeader The header for the binary production read from the stream.
   * @throws TLException If there was an error building the output sequence.
   * @throws IOException If there was an error reading from inputstream.
   */
  protected void readBinary(final int packetHeader) throws TLException, IOException {
    assert m_outputSequence != null : "OutputSequenceUnmarshaller::readBinary(): m_outputSequence is null.";

    // Field order on the stream: index count, MIME type string, production type, then a byte count
    // followed by the raw bytes.
    int indexCount = readInt();
    CharArrayReference mimeType = readString();
    int productionType = readShort();
    int dataLength = readShort();

    // Because readShort sign-extends, byte counts above 32767 arrive negative and are rejected
    // here.
    if (dataLength < 0) {
      throw new IOException("invalid binary length: " + dataLength);
    }

    // the data may be streamed in multiple parts; therefore the next part
    // may be larger than the current buffer.
    int dataAvailable = 0;

    // If more bytes are still owed than the buffer holds, all buffered bytes are passed as a
    // non-final part and the buffer is refilled. For example, 5000 bytes with 1000 buffered gives
    // a 1000-byte part, then a final 4000-byte part after the refill.
    while (dataLength - dataAvailable > m_length - m_offset) {
      dataAvailable += m_length - m_offset;

      // m_stream is overwritten by the next read, so the passed range only holds this data during
      // the call.
      m_outputSequence.storeBinary(indexCount, mimeType, m_stream, m_offset, m_length - m_offset, productionType, false);
      stream();

      if (m_length < 0) {
        throw new IOException("truncated stream");
      }
    }

    // A zero-length value produces no store call at all.
    if (dataLength != dataAvailable) {
      m_outputSequence.storeBinary(indexCount, mimeType, m_stream, m_offset, dataLength - dataAvailable, productionType, (packetHeader & 0x8000) == 0);
      m_offset += (dataLength - dataAvailable);
    }

    if (mimeType != null) {
      mimeType.release();
    }
  }
  /**
   * Read one typed value production from the input stream.
   * @throws TLException If there was an error building the output sequence.
   * @throws IOException If there was an error reading from inputstream.
   */
  protected void readTypedValue() throws TLException, IOException {
    assert m_outputSequence != null : "OutputSequenceUnmarshaller::readTypedValue(): m_outputSequence is null.";

    // The type code and raw string are turned into a typed value by TypedValueFactory; the raw
    // string may be null.
    int javaType = readShort();
    CharArrayReference rawValue = readString();

    m_outputSequence.storeTypedValue(TypedValueFactory.typedValueFor(javaType, rawValue));

    if (rawValue != null) {
      rawValue.release();
    }
  }
  /**
   * Read one name mapping from the input stream.
   * @throws IOException If there was an error reading from inputstream.
   */
  protected void readName() throws IOException {
    // Negative ids are rejected, because addNameMapping requires non-negative ids.
    int id = readShort();

    if (id < 0) {
      throw new IOException("invalid name id: " + id);
    }
    CharArrayReference uriString = readString();
    CharArrayReference localName = readString();

    assert localName != null : "OutputSequenceUnmarshaller::readName(): localName is null.";

    // Maps the stream's id to the unique id of the local QName for this URI and local name.
    addNameMapping(id, m_qNameTable.get(uriString, localName).getUniqueId());

    if (uriString != null) {
      uriString.release();
    }

    localName.release();
  }

  // *****************************************************************
  // The helper routines that compose the unmarshalling algorithms.
  // *****************************************************************

  /**
   * Translate a name id from the source into the local name id.
   * @param id the id from the source
   * @return the local translation
   * @throws IOException If the id is outside the translation table.
   */
  private int mappedNameId(final int id) throws IOException {
    // Ids inside the table but never announced map to 0, the default int value.
    if ((id < 0) || (id >= m_nameLUT.length)) {
      throw new IOException("invalid name id: " + id);
    }

    return m_nameLUT[id];
  }

  /**
   * Add a new value to translate to the index translation table.
   * @param fromId the id from the source
   * @param toId the local translation  
   */
  protected void addNameMapping(final int fromId, final int toId) {
    assert (fromId >= 0) && (toId >= 0) : "OutputSequenceUnmarshaller::addNameMapping(): fromId or toId negative.";

    // The table grows to fromId plus 256 entries. For example, id 300 with a table of 256 gives a
    // new length of 556.
    if (fromId >= m_nameLUT.length) {
      // the LUT is too small - make it larger and copy the old LUT
      int[] temp = new int[fromId + NAME_LUT_SIZE];
      System.arraycopy(m_nameLUT, 0, temp, 0, m_nameLUT.length);

      m_nameLUT = temp;
    }

    m_nameLUT[fromId] = toId;
  }

  /**
   * Read a short integer from the inputstream and advance the offset in the buffer.
   * @return the read short integer.
   * @throws IOException If there was an error reading from inputstream.
   */
  protected int readShort() throws IOException {
    ensureStream(2);

    // The cast sign-extends the high byte, so bytes 0xFF 0xFF give -1 and bytes 0x80 0x00 give
    // -32768.
    return  (short) ((m_stream[m_offset++] & 0xFF) << 8) | (m_stream[m_offset++] & 0xFF);
  }

  /**
   * Read an integer from the inputstream and advance the offset in the buffer.
   * @return the read integer.
   * @throws IOException If there was an error reading from inputstream.
   */
  protected final int readInt() throws IOException {
    int value = readShort();

    // The mask undoes the sign extension of the low half. For example, shorts 0x0001 and 0xFFFF
    // combine to 0x0001FFFF (131071).
    return (value << 16) | readShort() & 0x0000FFFF;
  }

  /**
   * Read the next utf/8 encoded string into memory and update the offset.
   * @return A reference to the string read from the stream.
   * @throws IOException If there was an error reading from inputstream. 
   */
  protected CharArrayReference readString() throws IOException {
    // the length of the string in the stream
    int length = readShort();

    // Any negative length means a null string. The length counts characters, not bytes, because
    // each character takes one to three bytes.
    if (length >= 0) {
      if (m_accLength - m_accOffset < length) {
        // When isInUse reports the accumulator busy, a new buffer is acquired rather than
        // overwriting characters that earlier references still point at.
        if (m_accumulator.isInUse() || m_accumulator.getLength() < length) {
          // The buffer is in use or too small, create a new one
          m_accumulator = m_bufferAllocator.acquire(Math.max(STREAM_BUFFER_SIZE, length));
          m_characters = m_accumulator.getArray();
          m_accOffset = m_accumulator.getOffset();
          m_accLength = m_accumulator.getLength() + m_accOffset;
        } else {
          // Reuse the old one
          m_accOffset = m_accumulator.getOffset();
        }
      }

      // The string must fit between the current write position and the end of the accumulator.
      if (m_accumulator.getOffset() + m_accumulator.getLength() - m_accOffset < length) {
        throw new IOException("string too long: " + length);
      }

      // Start of this string within the shared character array.
      int start = m_accOffset;

      for (int i = 0; i < length; ++i) {
        // The buffer is refilled only when fully consumed, so no unread bytes are lost.
        if (m_offset >= m_length) {
          stream();

          if (m_offset >= m_length) {
            throw new IOException("truncated stream");
          }
        }

        int byteRead = m_stream[m_offset++];

        // Decoding is chosen by the lead byte: high bit clear means one byte, top three bits set
        // means three bytes, anything else means two bytes.
        if ((byteRead & 0x80) == 0) {
          // this is the basic 7 bit ASCII character
          m_characters[m_accOffset] = (char) (byteRead);
          m_accOffset++;
        } else if ((byteRead & 0xe0) == 0xe0) {
          // this is the 16 bit Unicode character
          ensureStream(2);
          m_characters[m_accOffset] = (char) ((byteRead & 0x1f) << 12 | (m_stream[m_offset++] & 0x3f) << 6 | (m_stream[m_offset++] & 0x3f));
          m_accOffset++;
        } else {
          // this is the intermediate 11 bit Unicode character
          ensureStream(1);
          // For example, bytes 0xC3 0xA9 decode to (0x03 << 6) | 0x29 = 0xE9.
          m_characters[m_accOffset] = (char) ((byteRead & 0x1f) << 6 | (m_stream[m_offset++] & 0x3f));
          m_accOffset++;
        }
      }

      // The returned reference shares the accumulator's array; the store methods above release it
      // after use.
      return m_accumulator.getSubSequence(start, m_accOffset);
    } else {
      return null;
    }
  }

  /**
   * Read data from the starting position.
   * @throws IOException If there was an error reading from inputstream.
   */
  protected void stream() throws IOException {
    // Call this only once all buffered bytes are consumed, since unread bytes are discarded.
    m_offset = 0;
    m_length = m_inputStream.read(m_stream);
  }

  /**
   * Make sure that there's at least the minimum amount of data available from the current point onwards.
   * @param minLength The amount of data to be available.
   * @throws IOException If the minimum length of data is not available.
   */
  protected final void ensureStream(final int minLength) throws IOException {
    int bufferedLength = m_length - m_offset;

    if (bufferedLength < minLength) {
      // Unread bytes are moved to the front, and the free space after them is filled by reading
      // until enough data is buffered or the input ends.
      System.arraycopy(m_stream, m_offset, m_stream, 0, bufferedLength);
      m_offset = 0;
      m_length = bufferedLength;
      int read = 0;
      while ((m_length < minLength) && (read >= 0)) {
        read = m_inputStream.read(m_stream, m_length, m_stream.length - m_length);
        m_length += Math.max(read, 0);
      }
    }

    // At end of input, read returns -1, which leaves m_length below minLength and raises this
    // exception.
    if (m_length < minLength) {
      throw new IOException("Truncated stream.");
    }
  }

}
