package com.drabenix.xml.io;

import com.drabenix.util.ByteArrayReference;
import com.drabenix.util.ByteArraySequence;
import com.drabenix.util.Stack;
import com.drabenix.util.UnsyncByteBuffer;

import java.io.IOException;
import java.io.InputStream;

import static java.lang.System.arraycopy;

/**
 * A marshalled packet fragment deserializer.
 * <p>
 * The unmarshalling serializer converts a packet-fragment sequence
 * to its textual form.
 * </p>
 * 
 * @see AbstractEncoder
 * @see GeneralEncoder
 * @see UTF8Encoder
 * @see UTF16Encoder
 * @see Marshalling#PROTOCOL_HEADER
 */
public class UnmarshallingSerializer
	extends InputStream
{

 	//-----------------------------------
	// Protected
	//-----------------------------------

 	/**
 	 * The encoder.
 	 */
 	protected AbstractEncoder m_encoder;

	/**
	 * The input stream.
	 */
	protected InputStream m_inputStream;

	/**
	 * The binary data stream.
	 */
	protected byte[] m_stream;

	/**
	 * The current offset.
	 */
	protected int m_offset;

	/** The current length. */
	protected int m_length;
	
	/**
	 * The text buffer.
	 */
	protected UnsyncByteBuffer m_buffer;

 	/** The text buffer for multi-buffer strings. */
 	protected UnsyncByteBuffer m_stringBuffer;
	
 	/**
 	 * The current text offset.
 	 */
 	protected int m_bufferOffset;
 	
 	/**
 	 * Whether the underyling stream has been exhausted.
 	 */
 	protected boolean m_done;
 	
 	/** The current depth. */
 	protected int m_depth;

 	/** Whether elements are being streamed. */
 	protected boolean m_streaming;
 	
 	/**
 	 * The stack of open elements.
 	 */
 	protected Stack<Object> m_elements;

	/** Whether a '>' is needed. */
	protected Boolean m_needGT;

 	/**
 	 * The names indexed by their qname identifier.
 	 */
 	protected byte[][] m_names;

	/** The match state. */
	protected int m_match ;

 	/** The encoding. */
 	protected String m_encoding;

 	/** The number of references to the current stream. */
 	protected int m_referenceCount; 

	/** Name table size. */
	protected static final int NAME_TABLE_SIZE = 32;

	//-----------------------------------
	// Private
	//-----------------------------------

	/** Header size. */
	private static final int HEADER_SIZE = 14;

	/** Stream buffer size. */
	private static final int STREAM_BUFFER_SIZE = 4096;

	/** Backup buffer size. */
	private static final int BACKUP_BUFFER_SIZE = 1024;

	/** Zero-sized buffer. */
	private static final byte[] NULL_BUFFER = new byte[0];

	/** The doctype opener in ASCII. */
	private static final byte[] DOCTYPE_OPENER = {
		'<', '!', 'D', 'O', 'C', 'T', 'Y', 'P', 'E',
	}; // <!DOCTYPE

	/** The comment opener in ASCII. */
	private static final byte[] COMMENT_OPENER = {'<', '!', '-', '-',}; // <!--

	/** The comment closer in ASCII. */
	private static final byte[] COMMENT_CLOSER = {'-', '-', '>',}; // -->

	/** The CDATA opener in ASCII. */
	private static final byte[] CDATA_OPENER = {
		'<', '!', '[', 'C', 'D', 'A', 'T', 'A', '[',
	}; // <![CDATA[

	/** The CDATA closer in ASCII. */
	private static final byte[] CDATA_CLOSER = {']', ']', '>',}; // ]]>

	/** The PI opener in ASCII. */
	private static final byte[] PI_OPENER = {'<', '?',}; // <?

	/** The XML opener in ASCII. */
	private static final byte[] XML_OPENER = {'<', '?', 'x', 'm', 'l',}; // <?xml

	/** The PI closer in ASCII. */
	private static final byte[] PI_CLOSER = {'?', '>',}; // ?>

	/** The xmlns name in ASCII. */
	private static final byte[] XMLNS = {'x', 'm', 'l', 'n', 's',}; // xmlns

	/** The &lt; entity in ASCII. */
	private static final byte[] LT = {'&', 'l', 't', ';',}; // &lt;

	/** The &gt; entity in ASCII. */
	private static final byte[] GT = {'&', 'g', 't', ';',}; // &gt;

	/** The &amp; entity in ASCII. */
	private static final byte[] AMP = {'&', 'a', 'm', 'p', ';',}; // &amp;

	/** The &quot; entity in ASCII. */
	private static final byte[] QUOT = {'&', 'q', 'u', 'o', 't', ';',}; // &quot;

 	/** The ]]&gt; entity in ASCII. */
 	private static final byte[] ENC_CDATA_TERM = {
 		']', ']', '&', 'g', 't', ';',
 	}; // ]]&gt;

 	/** The --&gt; entity in ASCII. */
 	private static final byte[] ENC_COMMENT_TERM = {
 		'-', '-', '&', 'g', 't', ';',
 	}; // --&gt;

	/** The XML encoding attribute in ASCII. */
	private static final byte[] ENCODING = {
		'e', 'n', 'c', 'o', 'd', 'i', 'n', 'g',
	};

	/** The XML version attribute in ASCII. */
	private static final byte[] VERSION = {'v', 'e', 'r', 's', 'i', 'o', 'n',};

	/** The XML stand-alone attribute in ASCII. */
	private static final byte[] STANDALONE = {
		's', 't', 'a', 'n', 'd', 'a', 'l', 'o', 'n', 'e',
	};

 	// 
 	// Public methods
 	//

 	/**
 	 * Conversion constructor.
 	 * 
 	 * @param inputStream The input marshalled data stream. This cannot
 	 *            be null.
 	 * @exception IOException Thrown on IO error.
 	 */
 	public UnmarshallingSerializer(InputStream inputStream)
 		throws IOException
 	{
		this(inputStream, null);
 	}

 	/**
 	 * Conversion constructor.
 	 *
 	 * @param inputStream The input marshalled data stream. This cannot
 	 *            be null.
 	 * @param encoding The output XML document encoding.
 	 *            If null then write out the original encoding if
 	 *                  encoding is preserve.
 	 * @exception IOException Thrown on IO error.
 	 */
 	public UnmarshallingSerializer(InputStream inputStream,
 	                               String encoding)
 		throws IOException
 	{
		
 		// check parameters
		assert(inputStream != null)
			: "UnmarshallingSerializer(): inputStream is null.";
		
		// set variables
 		m_inputStream = inputStream;
		m_buffer = new UnsyncByteBuffer(BACKUP_BUFFER_SIZE);
 		m_stringBuffer = new UnsyncByteBuffer();
		m_elements = new Stack<Object>();
 		m_names = new byte[NAME_TABLE_SIZE][];
 		m_bufferOffset = 0;
 		m_done = false;
 		m_stream = new byte[STREAM_BUFFER_SIZE];
 		m_offset = 0;
 		m_length = 0;
		m_depth = -1;
		m_streaming = false;

		// save encoding
		m_encoding = encoding;

 		// validate header
 		validateHeader();

 	}

 	//-----------------------------------
 	// InputStream methods
 	//-----------------------------------

	// read<int>(): int
 	/**
	 * Reads the next byte of data from the input stream. The value
 	 * byte is returned as an <code>int</code> in the range 0 to 255.
	 * If no byte is available because the end of the stream has been
 	 * reached, the value -1 is returned. This method blocks until input
 	 * data is available, the end of the stream is detected, or an
 	 * exception is thrown.
	 *
 	 * @return The next byte of data, or -1 if the end of the stream
 	 *         is reached.
 	 * @exception IOException Thrown on I/O error.
 	 */
 	public int read() throws IOException
 	{

 		assert(m_buffer != null)
 			: "UnmarshallingSerializer::read(): m_buffer is null.";

 		if (m_bufferOffset < m_buffer.getLength()) {
 			return m_buffer.byteAt(m_bufferOffset++) & 0xFF;
 		}

 		if (!m_done) {
 			m_buffer.clear();
			m_bufferOffset = 0;
 			process(null, 0, 0);
 		}

		if (m_done && m_bufferOffset >= m_buffer.getLength()) {
 			return -1;
 		}

 		return m_buffer.byteAt(m_bufferOffset++) & 0xFF;

 	}

 	// read<byte[],int,int>(byte[],int,int): int
 	/**
 	 * Reads up to <code>len</code> bytes of data from the input stream
 	 * into an array of bytes.  An attempt is made to read as many as
 	 * <code>len</code> bytes, but a smaller number may be read.
 	 * The number of bytes actually read is returned as an integer.
 	 * <p>
 	 * This method blocks until input data is available, end of file is
 	 * detected, or an exception is thrown.
 	 *
 	 * @param bytes The buffer into which the data is read.
 	 * @param off The start offset in array <code>bytes</code> at which the
 	 *            data is written.
 	 * @param len The maximum number of bytes to read.
 	 * @return The total number of bytes read into the buffer, or
 	 *         <code>-1</code> if there is no more data because the end
 	 *         of the stream has been reached.
 	 * @exception IOException Thrown on I/O error.
 	 */
 	public int read(byte[] bytes, int off, int len) throws IOException
 	{

 		assert(bytes != null)
 			: "UnmarshallingSerializer::read(): buffer is null.";
 		assert(off >= 0 && off+len <= bytes.length)
 			: "UnmarshallingSerializer::read(): offset and " +
 			"length out of bounds.";
 		assert(m_buffer != null)
 			: "UnmarshallingSerializer::read(): m_buffer is null.";
 		
 		int rlen = 0; // actual length read
 		int bspace = m_buffer.getLength()-m_bufferOffset;
 		if (bspace > 0) {
 			if (len < bspace) {
 				arraycopy(m_buffer.getArray(), m_bufferOffset,
 				          bytes, off, len);
 				m_bufferOffset += len;
				rlen = len;
 			}
 			else {
 				arraycopy(m_buffer.getArray(), m_bufferOffset,
 				          bytes, off, bspace);
				m_bufferOffset = 0;
 				m_buffer.clear();
 				rlen = bspace;
 			}
 		}

 		// fill whatever isn't there
 		if (rlen != len) {
 			rlen += process(bytes, off+rlen, len-rlen);
 		}

 		if (rlen == 0 && m_buffer.getLength() == 0 && m_done) {
 			return -1;
 		}

 		return rlen;

 	}

 	// close<>(): void
 	/**
 	 * Closes this input stream and the underlying marshalled
 	 * data stream.
 	 *
 	 * @exception IOException  Thrown on I/O error.
 	 */
 	public void close() throws IOException
 	{
		
 		// check if it was already closed
 		assert(m_inputStream != null)
 			: "UnmarshallingSerializer::close(): m_inputStream is null.";
 		
 		m_inputStream.close();
 		m_inputStream = null;
		
 	}

 	//
 	// Protected methods
 	//

 	// stream<>()
 	/**
 	 * Stream.
 	 */
 	protected void stream() throws IOException
 	{

 		m_offset = 0;
 		m_length = m_inputStream.read(m_stream);

 	}

 	// ensureStream(int): void
 	/**
 	 * Ensures the stream has a minimum number of bytes available for
 	 * continuous consumption.
 	 */
 	protected final void ensureStream(int minimum)
 		throws IOException
 	{
		if (m_length >= 0) {
			int size = m_length-m_offset;
			if (size < minimum) {
				if (m_referenceCount > 0) {
					byte[] octets = new byte[STREAM_BUFFER_SIZE];
					arraycopy(m_stream, m_offset, octets, 0, size);
					m_offset = 0;
					m_stream = octets;
					m_referenceCount = 0;
				}
				else {
					arraycopy(m_stream, m_offset, m_stream, 0, size);
				}
				m_offset = 0;
				m_length = size;
				while (m_length < minimum) {
					int count = m_inputStream.read(m_stream,
						m_length, m_stream.length-m_length);
					if (count < 0) {
						break;
					}
					m_length += count;
				}
			}
		}
		if (m_length < minimum) {
			throw new IOException("Truncated stream.");
		}
 	}

 	//
 	// Process methods
 	//

 	// process([B,int,int): int
 	/**
 	 * Process the binary stream.
 	 */
 	protected int process(byte octets[], int off, int len)
 		throws IOException
 	{

 		// create text buffer
 		ByteBuffer text = new ByteBuffer();
 		text.attach(octets != null ? octets : NULL_BUFFER, off, len);
 		
 		// process binary stream
		boolean more = !text.isFull() || octets == null;
 		while (more) {

 			// check for end of stream
 			if (m_length <= m_offset) {
 				stream();
 				if (m_length < 0) {

 					// flush open elements
 					closeElements(text, 0, null);

 					// finish up
 					m_done = true;
 					break;

 				}
 			}

 			// read command
 			int command = readShort();
 			switch ((char)(command & 0x7fff)) {

 				case 0x0000 : // XML declaration
 					readXMLDeclaration(text, command);
 					break;

 				case 0x000a : // doctype declaration
 					readDocTypeDeclaration(text, command);
 					break;

 				case 0x0001 : // element
 					readElement(text, command);
 					break;

 				case 0x0002 : // attribute
 					readAttribute(text, command);
 					break;

 				case 0x000d : // namespace
 					readNamespace(text, command);
 					break;

 				case 0x0003 : // characters
 					readText(text, command);
 					break;

 				case 0x7ffc : // ignorable white space
 					readWhiteSpace(text, command);
 					break;

 				case 0x0004 : // CDATA
 					readCData(text, command);
 					break;

 				case 0x0008 : // comment
 					readComment(text, command);
 					break;

 				case 0x0007 : // processing instruction
 					readProcessingInstruction(text, command);
 					break;

 				case 0x0009 : // document
 					readDocument();
 					break;

 				case 0x0012 : // binary
 					readBinary(text, command);
 					break;

 				case 0x0010 : // atomic value
  					throw new UnsupportedOperationException("atomic-value");

 				case 0x7ffd : // name
 					readName();
 					break;

				case 0x7fff : // mark
					break;

				case 0x7fe9 : // error
				case 0x7fea : // warning
					release(readString(false));
					release(readString(false));
					break;

 				default :
 					throw new UnsupportedOperationException(
 						"unhandled packet: "+command);

 			}

 			more = !text.isFull();
 			more = more || (octets == null && m_buffer.getLength() == 0);

 		}
		
 		// return actual size of block read
 		return len-text.getLength();

 	}

 	// readName<>()
 	/**
 	 * Reads a name packet.
 	 */
 	protected void readName()
 		throws IOException
 	{

 		// read name
 		int qNameIdentifier = readShort();
 		if (qNameIdentifier < 0) {
 			throw new IOException("invalid name identifier: "
 				+ qNameIdentifier);
 		}
 		release(readString(false));
 		int nameLength = readShort();
		assert(nameLength >= 0)
			: "UnmarshallingSerializer::readName(): name is null.";
		
		// See if the string crosses boundaries.
		if (m_offset >= m_length) {
			stream();
		}
		m_stringBuffer.clear();
		int offset = m_offset;
 		int count = 0;
 		int skip = 0;
		while (count < nameLength) {
			if (m_length < 0) {
				throw new IOException("Truncated stream.");
			}
			byte octet = m_stream[m_offset++];
			if ((octet&0x80) == 0) {
				++count;
			}
			else if ((octet&0xE0) == 0xE0){
				m_offset += 2;
				++count;
				if (m_offset > m_length) {
					skip = m_offset - m_length;
				}
			}
			else {
				m_offset += 1;
				++count;
				if (m_offset > m_length) {
					skip = m_offset - m_length;
				}
			}
			// a character split by the end of the buffer continues in the next one
			if (m_offset >= m_length
				&& (count < nameLength || skip > 0)) {
				m_stringBuffer.append(m_stream, offset,
					m_length-offset);
				// one read may bring fewer bytes than the rest of the character and the next one
				m_offset = m_length;
				ensureStream(count < nameLength ? skip+1 : skip);
				m_offset = skip;
				offset = skip = 0;
			}
		}
		if (m_offset < offset) {
			throw new IOException("Truncated stream.");
		}
		m_stringBuffer.append(m_stream, offset, m_offset-offset);
		byte[] octets = new byte[m_stringBuffer.getLength()];
		arraycopy(m_stringBuffer.getArray(), 0, octets, 0, octets.length);
		addName(qNameIdentifier, nameLength, octets);

 	}
	
	// readXMLDeclaration<>()
	/**
 	 * Reads an XML declaration packet.
	 */
	protected void readXMLDeclaration(ByteBuffer text,
		int command)
		throws IOException {
		readShort(); readShort(); // node id
		if (m_encoding != null) {
 			ByteArrayReference version = readString(true);
 			release(readString(false));
			ByteArrayReference standalone = readString(true);
 			release(readString(false));
 			text.advance(m_encoder.render(text, m_buffer, XML_OPENER));
 			if (version != null) {
				text.advance(m_encoder.render(text, m_buffer, ' '));
				text.advance(m_encoder.render(text, m_buffer, VERSION));
				text.advance(m_encoder.render(text, m_buffer, '='));
				text.advance(m_encoder.render(text, m_buffer, '"'));
				text.advance(m_encoder.render(text, m_buffer, version));
				text.advance(m_encoder.render(text, m_buffer, '"'));
			}
			text.advance(m_encoder.render(text, m_buffer, ' '));
			text.advance(m_encoder.render(text, m_buffer, ENCODING));
			text.advance(m_encoder.render(text, m_buffer, '='));
			text.advance(m_encoder.render(text, m_buffer, '"'));
			text.advance(m_encoder.render(text, m_buffer, m_encoding.getBytes("UTF-8")));
			text.advance(m_encoder.render(text, m_buffer, '"'));
			if (standalone != null) {
				text.advance(m_encoder.render(text, m_buffer, ' '));
				text.advance(m_encoder.render(text, m_buffer, STANDALONE));
				text.advance(m_encoder.render(text, m_buffer, '='));
				text.advance(m_encoder.render(text, m_buffer, '"'));
				text.advance(m_encoder.render(text, m_buffer, standalone));
				text.advance(m_encoder.render(text, m_buffer, '"'));
			}
			text.advance(m_encoder.render(text, m_buffer, PI_CLOSER));
		}
		else {
			ByteArrayReference version = readString(true);
			ByteArrayReference encoding = readString(true);
			ByteArrayReference standalone = readString(true);
 			ByteArrayReference literal = readString(false);
 			if (literal != null) {
 				text.advance(m_encoder.render(text, m_buffer, literal));
 			}
 			else {
				text.advance(m_encoder.render(text, m_buffer, XML_OPENER));
				if (version != null) {
					text.advance(m_encoder.render(text, m_buffer, ' '));
					text.advance(m_encoder.render(text, m_buffer, VERSION));
					text.advance(m_encoder.render(text, m_buffer, '='));
					text.advance(m_encoder.render(text, m_buffer, '"'));
					text.advance(m_encoder.render(text, m_buffer, version));
					text.advance(m_encoder.render(text, m_buffer, '"'));
				}
				if (encoding != null) {
					text.advance(m_encoder.render(text, m_buffer, ' '));
					text.advance(m_encoder.render(text, m_buffer, ENCODING));
					text.advance(m_encoder.render(text, m_buffer, '='));
					text.advance(m_encoder.render(text, m_buffer, '"'));
					text.advance(m_encoder.render(text, m_buffer, encoding));
					text.advance(m_encoder.render(text, m_buffer, '"'));
				}
				if (standalone != null) {
					text.advance(m_encoder.render(text, m_buffer, ' '));
					text.advance(m_encoder.render(text, m_buffer, STANDALONE));
					text.advance(m_encoder.render(text, m_buffer, '='));
					text.advance(m_encoder.render(text, m_buffer, '"'));
					text.advance(m_encoder.render(text, m_buffer, standalone));
					text.advance(m_encoder.render(text, m_buffer, '"'));
				}
				text.advance(m_encoder.render(text, m_buffer, PI_CLOSER));
 			}
			release(literal);
		}
	}

	// readDocTypeDeclaration<>()
	/**
 	 * Reads a doctype declaration packet.
	 */
	protected void readDocTypeDeclaration(ByteBuffer text,
		int command)
		throws IOException {
		boolean end = (command&0x8000) == 0;
		readShort(); readShort(); // node id
 		ByteArrayReference rootName = readString(true);
 		ByteArrayReference publicId = readString(true);
 		ByteArrayReference systemId = readString(true);
		readShort();
		if (!m_streaming) {
			text.advance(m_encoder.render(text, m_buffer, DOCTYPE_OPENER));
 			text.advance(m_encoder.render(text, m_buffer, ' '));
 			text.advance(m_encoder.render(text, m_buffer, rootName));
 			text.advance(m_encoder.render(text, m_buffer, ' '));
 			if (publicId != null) {
 				text.advance(m_encoder.render(text, m_buffer, publicId));
 			}
 			if (systemId != null) {
 				text.advance(m_encoder.render(text, m_buffer, '['));
				text.advance(m_encoder.render(text, m_buffer, systemId));
 			}
		}
		else {
 			text.advance(m_encoder.render(text, m_buffer, systemId));
		}
		if (end) {
			if (systemId != null) {
				text.advance(m_encoder.render(text, m_buffer, ']'));
			}
 			text.advance(m_encoder.render(text, m_buffer, '>'));
		}
		m_streaming = !end;
	}

	// readElement(ByteBuffer,int): void
	/**
 	 * Reads an element packet.
	 */
	protected void readElement(ByteBuffer text, int command)
 		throws IOException
 	{
 		// read element
		boolean empty = (command&0x8000) != 0;
		readShort(); readShort(); // node id
 		int depth = readShort();
		closeElements(text, depth, empty ? Boolean.FALSE : Boolean.TRUE);
		m_depth = depth;
 		int elementIdentifier = readShort();
 		int namespaceIdentifier = readShort();
 		assert(namespaceIdentifier == 0)
 			: "OutputSequenceUnmarshaller::readElement(): "
			+ "annotation is not zero.";
 		ByteArrayReference prefix = readString(true);
 		byte[] elementName = nameAt(elementIdentifier);

		// render
 		if (empty) {
			m_elements.push(null);
			m_elements.push(null);
		}
		else {
			m_elements.push(elementName);
			m_elements.push(prefix);
		}
 		text.advance(m_encoder.render(text, m_buffer, '<'));
 		if (prefix != null) {
 			text.advance(m_encoder.render(text, m_buffer, prefix));
 			text.advance(m_encoder.render(text, m_buffer, ':'));
 		}
 		text.advance(m_encoder.write(text,
 			m_buffer, elementName));

 	}

 	// readNamespace(ByteBuffer,int): void
 	/**
 	 * Reads a namespace binding packet.
	 */
	protected void readNamespace(ByteBuffer text,
		int command)
		throws IOException
	{
		boolean end = (command&0x8000) == 0;
		readShort(); readShort(); // node id
		ByteArrayReference prefix = readString(true);
		ByteArrayReference uri = readString(false);
		if (!m_streaming) {
			text.advance(m_encoder.render(text, m_buffer, ' '));
 			text.advance(m_encoder.render(text, m_buffer, XMLNS));
			if (prefix != null) {
				text.advance(m_encoder.render(text, m_buffer, ':'));
				text.advance(m_encoder.render(text, m_buffer, prefix));
			}
			text.advance(m_encoder.render(text, m_buffer, '='));
 			text.advance(m_encoder.render(text, m_buffer, '"'));
		}
 		text.advance(m_encoder.render(text, m_buffer, uri));
 		if (end) {
 			text.advance(m_encoder.render(text, m_buffer, '"'));
		}
		// depth and qname
		readShort();
		readShort();
		release(uri);
		m_streaming = !end;
	}

 	// readAttribute(ByteBuffer,int): void
 	/**
 	 * Reads an attribute packet.
	 */
	protected void readAttribute(ByteBuffer text,
		int command)
		throws IOException
	{
 		boolean end = (command&0x8000) == 0;
		readShort(); readShort(); // node id
		// depth
		readShort();
		int qNameIdentifier = readShort();
		// annotation
		readShort();
		ByteArrayReference prefix = readString(false);
		if (!m_streaming) {
			text.advance(m_encoder.render(text, m_buffer, ' '));
			if (prefix != null) {
				text.advance(m_encoder.render(text, m_buffer, prefix));
				text.advance(m_encoder.render(text, m_buffer, ':'));
			}
			text.advance(m_encoder.write(text,
 				m_buffer, nameAt(qNameIdentifier)));
			text.advance(m_encoder.render(text, m_buffer, '='));
 			text.advance(m_encoder.render(text, m_buffer, '"'));
		}
 		ByteArrayReference value = readString(false);
 		renderEscaped(text, value, true);
 		release(value);
 		if (end) {
 			text.advance(m_encoder.render(text, m_buffer, '"'));
		}
		readShort();
		release(prefix);
		m_streaming = !end;
	}
	
 	// readText(ByteBuffer,int): void
 	/**
 	 * Reads a characters packet.
 	 */
 	protected void readText(ByteBuffer text, int command)
 		throws IOException
 	{
		readShort(); readShort(); // node id
 		closeElements(text, readShort(), null);
 		ByteArrayReference data = readString(false);
 		assert(data != null)
 			: "UnmarshallingSerializer::readText(): text is null.";
 		renderEscaped(text, data, false);
 		release(data);
 	}

 	/**
 	 * Renders text or an attribute value with its markup characters escaped; the double quote
 	 * too in an attribute value.
 	 */
 	private void renderEscaped(ByteBuffer text, ByteArrayReference data, boolean isAttribute)
 		throws IOException
 	{
		int offset = data.getOffset();
		byte[] array = data.getArray();
		int length = offset+data.getLength();
 		int beg = offset;
 		int end = offset;
 		while (end < length) {
 			byte ch = array[end];
 			if (ch == '<') {
 				text.advance(m_encoder.render(text, m_buffer, array, beg, end-beg));
 				text.advance(m_encoder.render(text, m_buffer, LT));
 				beg = end+1;
 			}
 			else if (ch == '>') {
 				text.advance(m_encoder.render(text, m_buffer, array, beg, end-beg));
 				text.advance(m_encoder.render(text, m_buffer, GT));
 				beg = end+1;
 			}
			else if (ch == '&') {
 				text.advance(m_encoder.render(text, m_buffer, array, beg, end-beg));
 				text.advance(m_encoder.render(text, m_buffer, AMP));
 				beg = end+1;
 			}
			else if (ch == '"' && isAttribute) {
 				text.advance(m_encoder.render(text, m_buffer, array, beg, end-beg));
 				text.advance(m_encoder.render(text, m_buffer, QUOT));
 				beg = end+1;
 			}
 			++end;
 		}
 		text.advance(m_encoder.render(text, m_buffer, array, beg, end-beg));
 	}

 	// readWhiteSpace(ByteBuffer,int): int
 	/**
 	 * Reads a white space packet.
 	 */
 	protected int readWhiteSpace(ByteBuffer text, int command)
 		throws IOException
 	{
		readShort(); readShort(); // node id
 		closeElements(text, readShort(), null);
 		ByteArrayReference data = readString(false);
 		int length = text.advance(m_encoder.render(text, m_buffer, data));
 		release(data);
		return length;
 	}

 	// readComment(ByteBuffer,int): void
 	/**
 	 * Reads a comment packet.
 	 */
 	protected void readComment(ByteBuffer text, int command)
 		throws IOException
 	{

 		boolean last = (command&0x8000) == 0;
		readShort(); readShort(); // node id
 		closeElements(text, readShort(), null);
		if (!m_streaming) {
 			text.advance(m_encoder.render(text, m_buffer, COMMENT_OPENER));
		}
 		ByteArrayReference data = readString(false);
 		assert(data != null)
 			: "UnmarshallingSerializer::comment(): comment is null.";
		byte[] array = data.getArray();
		int offset = data.getOffset();
		int length = offset+data.getLength();
 		int beg = offset;
 		int end = offset;
		while (end < length) {
 			byte ch = array[end];
			if (ch == '-') {
				if (m_match < 2) {
					++m_match;
				}
				else {
 					m_match = 2;
				}
			}
			else if (ch == '>' && m_match == 2) {
 				text.advance(m_encoder.render(text, m_buffer, array, beg, end-beg));
 				text.advance(m_encoder.render(text, m_buffer, GT));
 				beg = end+1;
			}
			else {
 				m_match = 0;
			}
			++end;
		}
 		text.advance(m_encoder.render(text, m_buffer, array, beg, end-beg));
		if (last) {
			m_match = 0;
 			text.advance(m_encoder.render(text, m_buffer, COMMENT_CLOSER));
		}
 		release(data);
		m_streaming = !last;
	}

 	// readCData(ByteBuffer,int): void
 	/**
 	 * Reads a CDATA packet.
 	 */
 	protected void readCData(ByteBuffer text, int command)
 		throws IOException
 	{

 		boolean last = (command&0x8000) == 0;
		readShort(); readShort(); // node id
 		closeElements(text, readShort(), null);
		if (!m_streaming) {
 			text.advance(m_encoder.render(text, m_buffer, CDATA_OPENER));
		}
 		ByteArrayReference data = readString(false);
 		assert(data != null)
 			: "UnmarshallingSerializer::readCData(): comment is null.";
		byte[] array = data.getArray();
		int offset = data.getOffset();
		int length = offset+data.getLength();
 		int beg = offset;
 		int end = offset;
		while (end < length) {
 			byte ch = array[end];
			if (ch == ']') {
				if (m_match < 2) {
					++m_match;
				}
				else {
 					m_match = 2;
				}
			}
			else if (ch == '>' && m_match == 2) {
 				text.advance(m_encoder.render(text, m_buffer, array, beg, end-beg));
 				text.advance(m_encoder.render(text, m_buffer, GT));
 				beg = end+1;
			}
			else {
 				m_match = 0;
			}
			++end;
		}
 		text.advance(m_encoder.render(text, m_buffer, array, beg, end-beg));
		if (last) {
			m_match = 0;
 			text.advance(m_encoder.render(text, m_buffer, CDATA_CLOSER));
		}
 		release(data);
		m_streaming = !last;
	}

 	// readProcessingInstruction(ByteBuffer,int): void
 	/**
 	 * Reads a processing instruction packet.
 	 */
 	protected void readProcessingInstruction(ByteBuffer text,
 		int command)
 		throws IOException
 	{

 		boolean end = (command&0x8000) == 0;
		readShort(); readShort(); // node id
 		closeElements(text, readShort(), null);
 		ByteArrayReference target = readString(true);
 		ByteArrayReference value = readString(true);
		if (!m_streaming) {
 			text.advance(m_encoder.render(text, m_buffer, PI_OPENER));
			text.advance(m_encoder.render(text, m_buffer, target));
			text.advance(m_encoder.render(text, m_buffer, value));
		}
 		ByteArrayReference data = readString(false);
 		text.advance(m_encoder.render(text, m_buffer, data));
 		if (end) {
 			text.advance(m_encoder.render(text, m_buffer, PI_CLOSER));
		}
 		release(data);
		m_streaming = !end;
	}

 	// readDocument<>()
 	/**
 	 * Reads a document packet.
 	 */
 	protected void readDocument()
 		throws IOException
 	{
 		release(readString(false));
 	}

 	// readBinary(ByteBuffer,int): void
 	/**
 	 * Reads a binary packet.
 	 */
 	protected void readBinary(ByteBuffer text, int command)
 		throws IOException
 	{
		readShort(); readShort(); // node id
 		release(readString(false));
 		closeElements(text, readShort(), null);
 		int length = readShort();
 		byte[] array = text.getArray();
 		while (length > 0) {
 			int offset = text.getOffset();
			int capacity = text.getLength();
 			if (m_offset+length > m_length) {
 				if (capacity < m_length-m_offset) {
 					arraycopy(m_stream, m_offset,
 					          array, offset, capacity);
 					m_buffer.append(m_stream,
 					                m_offset+capacity,
 					                m_length-capacity-m_offset);
 					text.advance(capacity);
 				}
 				else {
 					arraycopy(m_stream, m_offset,
					          array, offset, m_length-m_offset);
					text.advance(m_length-m_offset);
 				}
 				length -= (m_length-m_offset);
 				stream();
 			}
 			else {
 				if (capacity < length) {
 					arraycopy(m_stream, m_offset,
					          array, offset, capacity);
					m_buffer.append(m_stream, m_offset+capacity,
					                length-capacity);
 					text.advance(capacity);
 				}
 				else {
 					arraycopy(m_stream, m_offset, array, offset, length);
					text.advance(length);
 				}
				m_offset += length;
 				length = 0;
 			}
 		}
 	}

	// readTypedValue<>(): void
	/**
	 * Reads a typed value (atomic type) packet.
	 */
	protected void readTypedValue()
		throws IOException
	{
		throw new UnsupportedOperationException("atomic-value");
	}

 	// readShort(): int
 	/**
 	 * Reads one signed short.
 	 */
 	protected int readShort()
 		throws IOException
 	{
 		int shortValue = 0;
 		ensureStream(2);
 		shortValue = m_stream[m_offset++]&0xff;
 		shortValue = (short)(shortValue << 8);
 		shortValue |= m_stream[m_offset++]&0xff;
 		return shortValue;
 	}

 	// validateHeader<>()
 	/**
 	 * Validates the protocol header.
 	 */
 	protected void validateHeader()
 		throws IOException
 	{

 		// read header
 		assert(m_stream != null)
 			: "UnmarshallingSerializer::validateHeader(): m_stream is null.";
 		int count = m_inputStream.read(m_stream, 0, HEADER_SIZE);
 		int offset = count;
 		while (offset < HEADER_SIZE) {
 			if (count == -1) {
 				throw new IOException("truncated stream");
 			}
 			count = m_inputStream.read(m_stream,
 				offset, HEADER_SIZE-offset);
 			offset += count;
 		}

 		// validate header
 		for (int i = 0; i < Marshalling.PROTOCOL_HEADER.length ; ++i) {
 			if (m_stream[i] != Marshalling.PROTOCOL_HEADER[i]) {
 				throw new IOException("truncated header");
 			}
 		}
 		if (m_stream[Marshalling.PROTOCOL_HEADER.length+0] != 0
 		 || m_stream[Marshalling.PROTOCOL_HEADER.length+1] != 1
 		 || m_stream[Marshalling.PROTOCOL_HEADER.length+2] != 0
 		 || m_stream[Marshalling.PROTOCOL_HEADER.length+3] != 0) {
 			throw new IOException("invalid version");
 		}
		
 		// read encoding
 		ByteArrayReference encoding = readString(false);
 		if (encoding == null && m_encoding == null) {
			m_encoder = new UTF8Encoder();
 		}
 		else {
			String enc = m_encoding != null
				? m_encoding
				: new String(encoding.getArray(),
				             encoding.getOffset(),
				             encoding.getLength(), "UTF-8");
			if (UTF8Encoder.canEncode(enc)) {
				m_encoder = new UTF8Encoder();
			}
			else if (UTF16Encoder.canEncode(enc)) {
				m_encoder = new UTF16Encoder();
			}
			else {
				m_encoder = new GeneralEncoder(enc);
			}
 		}
 		release(encoding);
		
 	}

 	// readString(boolean): ByteArrayReference
 	/**
 	 * Reads a string.
 	 * 
 	 * @param deep Whether to return a private copy instead of a
 	 *            reference into the stream buffer.
 	 * @return Returns the ByteArrayReference representing the string,
 	 *         or null for a null string.
 	 */
 	protected ByteArrayReference readString(boolean deep)
 		throws IOException
 	{

 		int length = readShort();
 		if (length >= 0) {

 			// See if the string crosses boundaries.
			if (m_offset >= m_length) {
				stream();
			}
			boolean crosses = false;
			m_stringBuffer.clear();
			int offset = m_offset;
 			int count = 0;
 			int skip = 0;
			while (count < length && m_length >= 0) {
				byte octet = m_stream[m_offset++];
				if ((octet&0x80) == 0) {
					++count;
				}
				else if ((octet&0xE0) == 0xE0){
					m_offset += 2;
 					++count;
					if (m_offset > m_length) {
						skip = m_offset - m_length;
					}
				}
				else {
					m_offset += 1;
 					++count;
					if (m_offset > m_length) {
						skip = m_offset - m_length;
					}
				}
				// a character split by the end of the buffer continues in the next one
				if (m_offset >= m_length
					&& (count < length || skip > 0)) {
					m_stringBuffer.append(m_stream, offset,
						m_length-offset);
					// one read may bring fewer bytes than the rest of the character and the next one
					m_offset = m_length;
					ensureStream(count < length ? skip+1 : skip);
					m_offset = skip;
					offset = skip = 0;
					crosses = true;
				}
			}

 			// Return a reference if the string does not
			// cross the boundary
			if (crosses) {
				m_stringBuffer.append(m_stream, offset,
					m_offset-offset);
				return m_stringBuffer.copy(deep);
			}
			if (deep) {
				byte[] array = new byte[m_offset-offset];
				arraycopy(m_stream, offset, array, 0, array.length);
				return new ByteArraySequence(array);
			}
 			m_referenceCount += 1;

			return new ByteArraySequence(m_stream, offset,
				m_offset-offset);
 		}
		
 		return null;

 	}

	// nameAt(int): byte[]
	/**
	 * Returns the name registered for a qname identifier.
	 */
	private byte[] nameAt(int identifier)
		throws IOException
	{
		if (identifier < 0 || identifier >= m_names.length) {
			throw new IOException("invalid name identifier: "
				+ identifier);
		}
		return m_names[identifier];
	}

	// release(ByteArrayReference): void
	/**
	 * Releases a reference.
	 */
	private void release(ByteArrayReference reference) {
		if (reference != null && reference.getArray() == m_stream) {
			--m_referenceCount;
		}
	}

	// closeElements(ByteBuffer,int,Boolean): void
	/**
	 * Unwinds to the specified element depth.
	 */
	private void closeElements(ByteBuffer text, int depth, Boolean needGT)
		throws IOException
	{
		if (m_needGT != null) {
			if (m_needGT) {
				text.advance(m_encoder.render(text, m_buffer, '>'));
			}
			else {
				text.advance(m_encoder.render(text, m_buffer, '/'));
				text.advance(m_encoder.render(text, m_buffer, '>'));
			}
		}
		m_needGT = needGT;
		while (!m_elements.isEmpty() && depth <= m_depth) {
			ByteArrayReference prefix = (ByteArrayReference)m_elements.pop();
			byte[] name = (byte[])m_elements.pop();
			if (name != null) {
	 			text.advance(m_encoder.render(text, m_buffer, '<'));
	 			text.advance(m_encoder.render(text, m_buffer, '/'));
		 		if (prefix != null) {
					text.advance(m_encoder.render(text, m_buffer, prefix));
					text.advance(m_encoder.render(text, m_buffer, ':'));
		 		}
		 		text.advance(m_encoder.write(text, m_buffer, name));
	 			text.advance(m_encoder.render(text, m_buffer, '>'));
			}
			--m_depth;
		}
	}

	/**
 	 * add qname
 	 * 
 	 * @param index The identifier index.
 	 * @param length The general string length.
 	 * @param octets The bytes representing the qname.
 	 */
 	protected void addName(int index, int length, byte[] octets)
 	{

 		assert(index >= 0)
 			: "AbstractEncoder::addName(): index is negative.";
 		assert(octets != null)
 			: "AbstractEncoder::addName(): name is null.";
 		
 		ensureCapacity(index);
 		assert(m_names[index] == null)
 			: "AbstractEncoder::addName(): duplicate name.";
		m_names[index] = m_encoder.encode(length, octets);
 		
 	}
 	
 	/**
 	 * Ensure name capacity.
 	 */
 	protected void ensureCapacity(int index)
 	{
 		if (index >= m_names.length) {
 			int length = m_names.length+NAME_TABLE_SIZE+1;
 			byte names[][] = new byte[length <= index
 				? index+NAME_TABLE_SIZE : length][];
 			arraycopy(m_names, 0, names, 0, m_names.length);
 			m_names = names;
 		}
 	}

}
