/*
 * Serializes parsed document nodes into a tagged binary sequence, leaving the low-level primitives
 * (header, marks, shorts, strings, shared names, raw bytes) to subclasses. Each storeX method
 * first makes sure the header has been written once, may mark the stream position, then writes a
 * 16-bit node tag followed by the node's fields; in most tags the high bit 0x8000 is set on every
 * node except the last. Values longer than MAX_ADDRESSABLE_SIZE are cut into fragments that repeat
 * the node's leading fields and carry that continuation bit. Errors and warnings arrive through
 * notify and notifyChangeEvent and are written inline as tagged records. The three boolean fields
 * are shared state deciding when the header and the marks get written.
 */
package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.error.TLMessageEnabled;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.event.Event;
import com.drabenix.util.event.EventListener;
import com.drabenix.util.event.EventNotifier;
import com.drabenix.util.event.workunit.WorkUnitEvent;
import com.drabenix.util.exception.ApplicationException;
import com.drabenix.util.log.ErrorPriority;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.markup.DocTypeMarkup;
import com.drabenix.xml.types.TypedValue;

import java.io.IOException;

public abstract class AbstractMarshaller extends AbstractOutputSequence implements EventListener {

	/** Boolean states whether the document header has been written. */
	private boolean m_isHeaderWritten;
	
	/** Boolean states whether mark (tell) has been executed. */
	private boolean m_isMarkSet;
	
	/** Boolean states whether the last mark was a definite one. */
	private boolean m_isDefiniteMark;
	
	/** The maximum addressable size of a single node value (32767). */
	protected static final int MAX_ADDRESSABLE_SIZE = 0x7FFF;

	/** Handles errors and warnings sent by watched objects. */
	public void notify(Priority priority, TLException exception) throws TLException {
		checkAndWriteHeader();
	
		// Error and fatal priorities become error records and warnings become warning records,
		// both with the message text for "en_us"; any other priority writes only the header.
		if (priority.equals(ErrorPriority.ERROR) || priority.equals(ErrorPriority.FATAL)) {
			storeError(exception.getCode(), exception.getMessage("en_us", true));
		} else if (priority.equals(ErrorPriority.WARNING)) {
			storeWarning(exception.getCode(), exception.getMessage("en_us", true));
		}
	}

//--- interface: OutputSequence ---

	/** Accessor provides access to the name component of qualified names referenced by Markup objects. */
	public final QNameTable getNameTable() {
		// Always null, and final, so subclasses cannot supply a name table through this accessor.
		return null;
	}
	
	/** Stores the root node by its identifier. */
	public void storeDocument(final CharArrayReference identifier, final PropertyAccessor propertyAccessor) throws TLException {
		try {
			checkAndWriteHeader();
			
			// A definite mark, which holds off the marks of later flags-0 binary, comment, PI and
			// element nodes until a non-definite mark clears it.
			mark(true);
			writeShort(9); // document node
			writeString(identifier);
		} catch (IOException exception) {
			handleIOException(exception);
		}
	}
	
	/** Store the declaration of a single namespace. */
	@Override
	public void storeNamespace(final int parentId, final CharArrayReference qualifier, final CharArrayReference uri, final int flags, final AttributeMarkup markup, final boolean isLastNode) throws TLException {
		try {
			checkAndWriteHeader();
			
			// Only flags-0 nodes mark, and only the first of a run; when this node is not the
			// last, m_isMarkSet stays true so the following siblings reuse that mark.
			if (flags == 0 && m_isMarkSet == false) {
				mark(false);
				m_isMarkSet = (isLastNode == false);
			}
			
			// namespace node, high bit set unless this is the last node
			writeShort(0xd | (isLastNode ? 0 : 0x8000));
			writeInt(parentId);
			writeString(qualifier);
			writeString(uri);
			writeShort(flags);
			writeShort(0);
		} catch (IOException exception) {
			handleIOException(exception);
		}
	}

	/** Stores a character attribute. */
	public void storeAttribute(final int parentId, final CharArrayReference prefix, final QName name, final CharArrayReference value, final int flags, final TypeAnnotation typeAnnotation, final AttributeMarkup markup, final boolean isLastNode) throws TLException {
		assert name != null;
		assert value != null;
	
		try {
			checkAndWriteHeader();
			
			if (flags == 0 && m_isMarkSet == false) {
				mark(false);
				m_isMarkSet = (isLastNode == false);
			}
			
			char[] array = value.getArray();
			int offset = value.getOffset();
			int length = value.getLength();

			// long values are split into fragments, each with the high bit set
			while (length > MAX_ADDRESSABLE_SIZE) {
				// The name is written for each fragment, so every fragment repeats the full
				// header: parent id, flags, name id, schema type id and prefix.
				int nameId = writeName(name);
				
				writeShort(2 | 0x8000);
				writeInt(parentId);
				writeShort(flags);
				writeShort(nameId);
				// A missing type annotation is written as type id 0.
				writeShort(typeAnnotation != null ? typeAnnotation.getSchemaType().getUniqueId() : 0); // schema type
				writeString(prefix);
				writeString(array, offset, MAX_ADDRESSABLE_SIZE);
				writeShort(0);

				offset += MAX_ADDRESSABLE_SIZE;
				length -= MAX_ADDRESSABLE_SIZE;
			}
			
			// After the loop the remaining length is between 1 and 32767 unless the value was
			// empty; 65534 chars give one continuation fragment of 32767 and a last node of 32767.
			int nameId = writeName(name);
	
			writeShort(2 | (isLastNode ? 0 : 0x8000));
			writeInt(parentId);
			writeShort(flags);
			writeShort(nameId);
			writeShort(typeAnnotation != null ? typeAnnotation.getSchemaType().getUniqueId() : 0); // schema type
			writeString(prefix);
			writeString(array, offset, length); // value
			writeShort(0);
		} catch (IOException exception) {
			handleIOException(exception);
		}
	}
	
	/** Stores a binary attribute: a sequence of bytes treated as a single value. */
	public void storeBinary(final int parentId, final CharArrayReference prefix, final byte[] binary, int offset, int length, final int flags, final boolean isLastNode) throws TLException {
		assert binary != null: "OutputSequenceMarshaller::storeBinary(): data is null.";
		assert offset >= 0 && length >= 0 && offset + length <= binary.length: "OutputSequenceMarshaller::storeBinary(): offset and length invalid.";

		try {
			checkAndWriteHeader();
			
			// Unlike attributes, binary nodes also skip marking while the last mark was definite.
			if (flags == 0 && m_isDefiniteMark == false && m_isMarkSet == false) {
				mark(false);
				m_isMarkSet = (isLastNode == false);
			}
			
			// Binary fragments write their byte count explicitly with writeShort before the bytes,
			// at most 32767 per fragment.
			while (length > MAX_ADDRESSABLE_SIZE) {
				writeShort(0x12 | 0x8000);
				writeInt(parentId);
				writeString(prefix);
				writeShort(flags);
				writeShort(MAX_ADDRESSABLE_SIZE);
				writeBinary(binary, offset, MAX_ADDRESSABLE_SIZE);

				offset += MAX_ADDRESSABLE_SIZE;
				length -= MAX_ADDRESSABLE_SIZE;
			}

			writeShort(0x12 | (isLastNode ? 0 : 0x8000));
			writeInt(parentId);
			writeString(prefix);
			writeShort(flags);
			// The final count is whatever is left after the loop, 0 when the input was empty.
			writeShort(length);
			writeBinary(binary, offset, length); // value
		} catch (IOException exception) {
			handleIOException(exception);
		}
	}

	/** Simple CDATA section. */
	public void storeCData(final int parentId, final CharArrayReference value, final int flags, final boolean isLastNode) throws TLException {
		assert value != null: "OutputSequenceMarshaller::storeCData(): data is null.";
		
		try {
			checkAndWriteHeader();
	
			if (flags == 0 && m_isMarkSet == false) {
				mark(false);
				m_isMarkSet = (isLastNode == false);
			}
			
			char[] array = value.getArray();
			int offset = value.getOffset();
			int length = value.getLength();

			// CDATA fragments carry only the parent id and flags ahead of each slice of
			// characters.
			while(length > MAX_ADDRESSABLE_SIZE) {
				writeShort(4 | 0x8000);
				writeInt(parentId);
				writeShort(flags);
				writeString(array, offset, MAX_ADDRESSABLE_SIZE);

				offset += MAX_ADDRESSABLE_SIZE;
				length -= MAX_ADDRESSABLE_SIZE;
			}

			writeShort(4 | (isLastNode ? 0 : 0x8000));
			writeInt(parentId);
			writeShort(flags);
			writeString(array, offset, length);
		} catch (IOException exception) {
			handleIOException(exception);
		}
	}
	
	/** Simple textual comment markup. */
	public void storeComment(final int parentId, final CharArrayReference value, final int flags, final boolean isLastNode) throws TLException {
		try {
			checkAndWriteHeader();
			
			// Comments, like binary nodes and processing instructions, do not mark while the last
			// mark was definite.
			if (flags == 0 && m_isDefiniteMark == false && m_isMarkSet == false) {
				mark(false);
				m_isMarkSet = (isLastNode == false);
			}
			
			char[] array = value.getArray();
			int offset = value.getOffset();
			int length = value.getLength();

			while(length > MAX_ADDRESSABLE_SIZE) {
				writeShort(8 | 0x8000);
				writeInt(parentId);
				writeShort(flags);
				writeString(array, offset, MAX_ADDRESSABLE_SIZE);
				
				offset += MAX_ADDRESSABLE_SIZE;
				length -= MAX_ADDRESSABLE_SIZE;
			}
			
			writeShort(8 | (isLastNode ? 0 : 0x8000));
			writeInt(parentId);
			writeShort(flags);
			writeString(array, offset, length);
		} catch (IOException exception) {
			handleIOException(exception);
		}
	}
	
	/** Stores an element name. */
	public void storeElement(final int id, final CharArrayReference prefix, final QName name, final int flags, final ElementAnnotation annotation, final boolean isLastNode) throws TLException {
		try {
			checkAndWriteHeader();
			
			// Element marking ignores m_isMarkSet, so every flags-0 element marks unless the last
			// mark was definite, and it never changes m_isMarkSet.
			if (flags == 0 && m_isDefiniteMark == false) {
				mark(false);
			}
			
			// The name id is fetched before the tag because the element record carries it after
			// the flags.
			int nameId = writeName(name);
		
			// element node, high bit set on the last node
			writeShort(1 | (isLastNode ? 0x8000 : 0));
			writeInt(id);
			writeShort(flags);
			writeShort(nameId);
			writeShort(annotation != null ? annotation.getSchemaType().getUniqueId() : 0); // schema type
			writeString(prefix);
		} catch (IOException exception) {
			handleIOException(exception);
		}
	}

	/** Stores a processing instruction. */
	public void storePI(final int parentId, final CharArrayReference target, final CharArrayReference script, final int flags, final CharArrayReference directive, final boolean isLastNode) throws TLException {
		assert target != null: "OutputSequenceMarshaller::storePI(): target is null.";
		assert script != null: "OutputSequenceMarshaller::storePI(): data is null.";

		try {
			checkAndWriteHeader();
			
			// Same marking rule as comments: flags 0, no definite mark and no mark already set for
			// the run.
			if (flags == 0 && m_isDefiniteMark == false && m_isMarkSet == false) {
				mark(false);
				m_isMarkSet = (isLastNode == false);
			}
			
			char[] array = script.getArray();
			int offset = script.getOffset();
			int length = script.getLength();

			// Each fragment repeats the target and directive ahead of its slice of the script.
			while (length > MAX_ADDRESSABLE_SIZE) {
				writeShort(7 | 0x8000);
				writeInt(parentId);
				writeShort(flags);
				writeString(target);
				writeString(directive);
				writeString(array, offset, MAX_ADDRESSABLE_SIZE);

				offset += MAX_ADDRESSABLE_SIZE;
				length -= MAX_ADDRESSABLE_SIZE;
			}

			// Same layout as the other tags: the continuation bit is present unless this is the
			// last node.
			writeShort(isLastNode ? 7 : 7 | 0x8000);
			writeInt(parentId);
			writeShort(flags);
			writeString(target);
			writeString(directive);
			writeString(array, offset, length);
		} catch (IOException exception) {
			handleIOException(exception);
		}
	}
	
	/** Element text markup. */
	public void storeText(final int parentId, final CharArrayReference value, final int flags, final boolean isLastNode) throws TLException {
		try {
			checkAndWriteHeader();

			if (flags == 0 && m_isMarkSet == false) {
				mark(false);
				m_isMarkSet = (isLastNode == false);
			}
			
			char[] array = value.getArray();
			int offset = value.getOffset();
			int length = value.getLength();

			while (length > MAX_ADDRESSABLE_SIZE) {
				writeShort(3 | 0x8000);
				writeInt(parentId);
				writeShort(flags);
				writeString(array, offset, MAX_ADDRESSABLE_SIZE);

				offset += MAX_ADDRESSABLE_SIZE;
				length -= MAX_ADDRESSABLE_SIZE;
			}
			
			writeShort(3 | (isLastNode ? 0 : 0x8000));
			writeInt(parentId);
			writeShort(flags);
			writeString(array, offset, length);
		} catch (IOException exception) {
			handleIOException(exception);
		}
	}
	
	/** Textual white-space markup. */
	public void storeWhiteSpace(final int parentId, final CharArrayReference value, final int flags, final boolean isLastNode) throws TLException {
		// White-space nodes never mark, whatever their flags.
		try {
			checkAndWriteHeader();
			
			char[] array = value.getArray();
			int offset = value.getOffset();
			int length = value.getLength();

			while (length > MAX_ADDRESSABLE_SIZE) {
				writeShort(0x7ffc | 0x8000);
				writeInt(parentId);
				writeShort(flags);
				writeString(array, offset, MAX_ADDRESSABLE_SIZE);
				
				offset += MAX_ADDRESSABLE_SIZE;
				length -= MAX_ADDRESSABLE_SIZE;
			}
			
			writeShort(0x7ffc | (isLastNode ? 0 : 0x8000));
			writeInt(parentId);
			writeShort(flags);
			writeString(array, offset, length);
		} catch (IOException exception) {
			handleIOException(exception);
		}
	}
	
	/** Processing instruction targeted at the document. */
	public void storeXMLDeclaration(final int id, final CharArrayReference version, final CharArrayReference encoding, final CharArrayReference standalone, final CharArrayReference comment) throws TLException {
		try {
			checkAndWriteHeader();
			
			// The declaration is written with tag 0, no continuation bit and no mark.
			writeShort(0);
			writeInt(id);
			writeString(version);
			writeString(encoding);
			writeString(standalone);
			writeString(comment);
		} catch (IOException exception) {
			handleIOException(exception);
		}
	}
	
	/** Key document metadata bound to an identifier. */
	public void storeDocTypeDeclaration(final int id, final CharArrayReference name, final CharArrayReference publicId, final CharArrayReference systemId, final DocTypeMarkup markup, final boolean isLastNode) throws TLException {
		try {
			checkAndWriteHeader();
			
			// Doctype declarations write no mark and no fragments; their fields go out as whole
			// strings.
			writeShort(0xa | (isLastNode ? 0 : 0x8000));
			writeInt(id);
			writeString(name);
			writeString(publicId);
			writeString(systemId);
			writeShort(0);
		} catch (IOException exception) {
			handleIOException(exception);
		}
	}
	
	/** Stores a parser warning in the output sequence. */
	public void storeWarning(final String code, final String message) throws TLException {
		try {
			// The header is checked inline rather than through checkAndWriteHeader, so an
			// IOException from writeHeader is caught by this method's own handler.
			if (m_isHeaderWritten == false) {
				writeHeader(null);
				m_isHeaderWritten = true;
			}
			
			// write out warning tag
			writeShort(32746);

			// write out error code
			char[] array = code.toCharArray();
			writeString(array, 0, array.length);

			// message is marshalled across multiple nodes, as required
			array = message.toCharArray();
			int offset = 0, length = array.length;

			// The do-while writes a first slice even for an empty message, calling writeString
			// once with length 0; each slice is at most MAX_ADDRESSABLE_SIZE characters.
			do {
				int size = (length > MAX_ADDRESSABLE_SIZE) ? MAX_ADDRESSABLE_SIZE : length;

				writeString(array, offset, size);
				offset += size;
				length -= size;
			} while(length > MAX_ADDRESSABLE_SIZE);
		} catch (IOException exception) {
			handleIOException(exception);
		}
	}
	
	/** Stores a parser error in the output sequence. */
	public void storeError(final String code, final String message) throws TLException {
		try {
			if (m_isHeaderWritten == false) {
				writeHeader(null);
				m_isHeaderWritten = true;
			}
			
			// write out error tag
			writeShort(32745);

			// write out error code
			char[] c = code.toCharArray();
			writeString(c, 0, c.length);

			// write out the message
			c = message.toCharArray();
			// The message goes out as a single string, without fragmenting.
			writeString(c, 0, c.length);
		} catch (IOException exception) {
			handleIOException(exception);
		}
	}

	/** Writes the object as a typed value. */
	public void storeTypedValue(final TypedValue typedValue) throws TLException {
		try {
			checkAndWriteHeader();

			// Typed values always take a non-definite mark, clearing m_isDefiniteMark regardless
			// of m_isMarkSet.
			mark(false);
			
			char[] array = typedValue.getArray();
			int offset = typedValue.getOffset();
			int length = typedValue.getLength();

			while (length > MAX_ADDRESSABLE_SIZE) {
				// Typed-value fragments carry only the type id ahead of each slice, with no parent
				// id.
				writeShort(16 | 0x8000);
				writeShort(typedValue.getTypeId());
				writeString(array, offset, MAX_ADDRESSABLE_SIZE);

				offset += MAX_ADDRESSABLE_SIZE;
				length -= MAX_ADDRESSABLE_SIZE;
			}
			
			// The last fragment's tag carries no continuation bit.
			writeShort(16);
			writeShort(typedValue.getTypeId());
			writeString(array, offset, length);
		} catch (IOException exception) {
			handleIOException(exception);
		}
	}
	
	/** Indicates that all data has been written to the output sequence. */
	public void setComplete() throws TLException {
		// Guarantees a header in the output even when no node was ever stored.
		checkAndWriteHeader();
	}

//--- interface: EventListener ---
	
	/** Receives events intended for the supported types. */
	public final void notifyChangeEvent(final EventNotifier eventNotfier, final Event event) {
		try {
			// Events that are not WorkUnitEvent throw ClassCastException here and end in the first
			// handler, so nothing is written for them.
			WorkUnitEvent workEvent = (WorkUnitEvent)event;
			TLMessageEnabled message = workEvent.getMessage();

			switch (workEvent.getEventCode()) {
				case 1: // warning
					storeWarning(message.getCode(), message.getMessage());
					break;

				case 2: // error
					// Error events are cast to TLException to obtain the "en_us" text; a message
					// of another type also ends in the ClassCastException handler and nothing is
					// written.
					storeError(message.getCode(), ((TLException)message).getMessage("en_us", true));
					break;

				default:
					// With assertions disabled, unknown event codes are skipped silently.
					assert false: "Event handler not found. Unknown event: " + event.toString();
			}
		} catch(ClassCastException exception) {
			// events of other types are ignored
		} catch (TLException exception) {
			// failures to store the message are ignored
		}
	}

	/**
	 * Shared by the node store methods; writes the header at most once with a null encoding, and
	 * turns an IOException from it into the exception thrown by handleIOException.
	 */
	protected void checkAndWriteHeader() throws TLException {
		if (m_isHeaderWritten == false) {
			try {
				writeHeader(null);
				m_isHeaderWritten = true;
			} catch (IOException exception) {
				handleIOException(exception);
			}
		}
	}

	/** Writes the document header. */
	protected abstract void writeHeader(CharArrayReference encoding) throws IOException;

	/** Mark the location of the output stream. */
	protected final void mark(boolean isDefiniteMark) throws IOException {
		// The flag is updated before doMark runs, so it already holds the new value if doMark
		// throws.
		m_isDefiniteMark = isDefiniteMark;
		doMark();
	}

	/** Mark the location of the output stream. */
	protected abstract void doMark() throws IOException;

	/** Writes a short value. */
	protected abstract void writeShort(int value) throws IOException;
	
	/** Writes an integer value as two shorts, high half first. */
	protected void writeInt(int value) throws IOException {
		// For example 0x00012345 becomes 0x0001 then 0x2345; the shift is arithmetic, so -2
		// becomes -1 then 0xFFFE.
		writeShort(value >> 16);
		writeShort(value & 0xFFFF);
	}

	/** Writes a string value. */
	protected abstract void writeString(CharArrayReference value) throws IOException;
	
	/** Writes a string value. */
	protected abstract void writeString(char[] array, int offset, int length) throws IOException;
	
	/** Writes qualified name in as a shared value. */
	protected abstract int writeName(QName qName) throws IOException;
	
	/** Writes binary data. */
	protected abstract void writeBinary(byte[] binary, int offset, int length) throws IOException;

	/** Wraps an <code>IOException</code> as a <code>TLException</code>. */
	protected void handleIOException(IOException exception) throws TLException {
		// The store methods' IOException handlers all funnel here, so an IOException leaves them
		// as an ApplicationException carrying the original message and cause.
		throw new ApplicationException(exception.getMessage(), exception);
	}

}
