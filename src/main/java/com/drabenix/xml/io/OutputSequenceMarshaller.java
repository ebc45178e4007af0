/*
 * Encodes a marshalled result sequence as a compact binary stream on an OutputStream, driven by
 * AbstractMarshaller's store callbacks. Big-endian 16-bit shorts are the basic unit. Strings are a
 * char-count short followed by one to three bytes per char, each name is defined once per
 * marshaller by its unique id, and each result item is closed by a 0xFFFF mark that may also
 * trigger a periodic flush. Every store method is gated by m_doNotWriteResults. Once results are
 * ignored, by request or after a recoverable IOException, each store call only runs
 * checkAndWriteHeader, which also fires any CancellationRequest registered through cancel().
 */
package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.BitVector;
import com.drabenix.util.CancellationRequest;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.ExecutionUnit;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.markup.DocTypeMarkup;
import com.drabenix.xml.types.TypedValue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class OutputSequenceMarshaller extends AbstractMarshaller
                                      implements ExecutionUnit {
    private OutputStream m_outputStream;
    /**
     * Holds one bit per QName unique id already defined on the stream. It is only ever set, so
     * each name definition is sent once for the marshaller's lifetime.
     */
    private BitVector m_sentNames;
    /**
     * When true, store calls write nothing. It is set by the constructor, by ignoreResults(), or
     * by handleIOException in recover mode, and nothing after construction sets it back to false.
     */
    private boolean m_doNotWriteResults;
    private CancellationRequest m_cancellationRequest;
    private boolean m_haltOnIOException;
    /**
     * Number of result items allowed between flushes; doMark compares m_resultItemCount against
     * it.
     */
    private int m_flushInterval;
    private int m_resultItemCount;
    /**
     * Upper bound on a string's char count; keeping it at 0x7FFF leaves the short 0xFFFF free to
     * mark a null string.
     */
    protected static final int MAX_ADDRESSABLE_SIZE = Short.MAX_VALUE;

    public OutputSequenceMarshaller(OutputStream p_out) {
        // Defaults are: results written, IOExceptions halt, and an interval of Integer.MAX_VALUE,
        // which leaves doMark's interval flush effectively off.
        this(p_out, false, true, Integer.MAX_VALUE);
    }

    public OutputSequenceMarshaller(OutputStream p_out,
                                    boolean p_doNotWriteResults) {
        this(p_out, p_doNotWriteResults, true, Integer.MAX_VALUE);
    }

    public OutputSequenceMarshaller(OutputStream p_out,
                                    boolean p_doNotWriteResults,
                                    boolean p_haltOnIOException) {
        this(p_out, p_doNotWriteResults, p_haltOnIOException, Integer.MAX_VALUE);
    }

    public OutputSequenceMarshaller(OutputStream p_out, boolean p_doNotWriteResults,
                                    boolean p_haltOnIOException, int p_flushLimit) {
        m_outputStream = p_out;
        m_sentNames = new BitVector();
        m_haltOnIOException = p_haltOnIOException;
        m_flushInterval = p_flushLimit;
        m_doNotWriteResults = p_doNotWriteResults;
    }

    /**
     * Ends one result item. With a flush interval of 3, items 1 to 3 only raise the count. Item 4
     * raises it to 4, flushes before its own mark, and restarts the count at 1 for itself, so the
     * next flush comes at item 7.
     */
    protected final void doMark() throws IOException {
        m_resultItemCount++;
        if (m_resultItemCount > m_flushInterval) {
            m_outputStream.flush();
            m_resultItemCount = 1;
        }
        // writeShort turns -1 into the two bytes 0xFF 0xFF.
        writeShort(-1);
    }

    /**
     * Returns 0 for a null name, otherwise its unique id. The first time an id is seen, a
     * definition record goes out before the id is marked: tag 0x7FFD, the id, the namespace URI
     * and the local name. Later calls for the same id write nothing.
     */
    protected int writeName(QName p_name) throws IOException {
        int returnValue = 0;
        if (p_name != null) {
            int id = p_name.getUniqueId();
            if (!m_sentNames.test(id)) {
                writeShort(0x7FFD);
                writeShort(id);
                writeString(p_name.getNamespaceURI());
                writeString(p_name.getLocalName());
                m_sentNames.set(id);
            }
            returnValue = p_name.getUniqueId();
        }
        return returnValue;
    }

    /**
     * Writes the low 16 bits big-endian and drops higher bits: 0x1234 becomes 0x12 then 0x34, and
     * -1 becomes 0xFF 0xFF.
     */
    protected final void writeShort(int p_value) throws IOException{
        m_outputStream.write((p_value & 0xFFFF) >> 8);
        m_outputStream.write(p_value & 0xFF);
    }

    /**
     * A null reference is written as the length 0xFFFF, which the asserted MAX_ADDRESSABLE_SIZE
     * limit keeps apart from real lengths.
     */
    protected final void writeString(CharArrayReference p_string) throws IOException {
        if (p_string != null) {
            writeString(p_string.getArray(), p_string.getOffset(), p_string.getLength());
        } else {
            m_outputStream.write(0xFF);
            m_outputStream.write(0xFF);
        }
    }

    /**
     * The length prefix counts chars, not bytes, so a reader must decode char by char; the
     * assertion is checked only when assertions are enabled.
     */
    protected final void writeString(char[] p_buffer, int p_offset, int p_length) throws IOException {
        int c;
        int length = p_length;
        assert (length <= MAX_ADDRESSABLE_SIZE) :
               "OutputSequenceMarshaller::writeString(): length too large.";
        writeShort(length);
        for (int i = 0; i < length; i++) {
            c = p_buffer[i + p_offset];
            // Chars below 0x80 take one byte, and chars below 0x800 take two, e.g. 0xE9 becomes
            // 0xC3 0xA9. Everything else takes three bytes, e.g. 0x20AC becomes 0xE2 0x82 0xAC.
            // That includes each half of a surrogate pair, encoded separately.
            if ((c & 0xFF80) == 0) {
                m_outputStream.write(c);
            } else if ((c & 0xF800) == 0) {
                m_outputStream.write(0xC0 | (c >> 6));
                m_outputStream.write(0x80 | (c & 0x3F));
            } else {
                m_outputStream.write(0xE0 | (c >> 12));
                m_outputStream.write(0x80 | ((c >> 6) & 0x3F));
                m_outputStream.write(0x80 | (c & 0x3F));
            }
        }
    }

    /**
     * Writes, in this order, the protocol header bytes, the shorts 1 and 0, and the base URI
     * string.
     */
    protected void writeHeader(CharArrayReference p_baseURI) throws IOException {
        m_outputStream.write(Marshalling.PROTOCOL_HEADER);
        writeShort(1);
        writeShort(0);
        writeString(p_baseURI);
    }

    protected final void writeBinary(byte[] p_bytes, int p_offset,
                                     int p_byteLength) throws IOException {
        m_outputStream.write(p_bytes, p_offset, p_byteLength);
    }

    /**
     * In halt mode the exception goes to AbstractMarshaller's handling. Otherwise it is swallowed
     * and results become ignored, so no later store call writes anything.
     */
    protected void handleIOException(IOException p_IOException)
                               throws TLException {
        if (m_haltOnIOException) {
            super.handleIOException(p_IOException);
        } else {
            m_doNotWriteResults = true;
        }
    }

    /**
     * When results are ignored, AbstractMarshaller's setComplete is skipped and only
     * checkAndWriteHeader runs.
     */
    public void setComplete() throws TLException {
        if (!m_doNotWriteResults) {
            super.setComplete();
        } else {
            checkAndWriteHeader();
        }
    }

    /**
     * Like each store override below, this writes through AbstractMarshaller unless results are
     * ignored. In that case only checkAndWriteHeader runs, so the cancellation check still happens
     * on every call.
     */
    public void storeAttribute(int p_parentId,
                               CharArrayReference p_namespaceURI,
                               QName p_name,
                               CharArrayReference p_value,
                               int p_modelClass,
                               TypeAnnotation p_typeAnnotation,
                               AttributeMarkup p_markup,
                               boolean p_setComplete)
                        throws TLException {
        if (!m_doNotWriteResults) {
            super.storeAttribute(p_parentId, p_namespaceURI,
                                 p_name, p_value, p_modelClass,
                                 p_typeAnnotation, p_markup,
                                 p_setComplete);
        } else {
            checkAndWriteHeader();
        }
    }

    public void storeBinary(int p_parentId,
                            CharArrayReference p_mimeType,
                            byte[] p_data,
                            int p_length,
                            int p_location,
                            int p_chunkLength,
                            boolean p_setComplete)
                     throws TLException {
        if (!m_doNotWriteResults) {
            super.storeBinary(p_parentId, p_mimeType, p_data,
                              p_length, p_location, p_chunkLength,
                              p_setComplete);
        } else {
            checkAndWriteHeader();
        }
    }

    public void storeCData(int p_parentId, CharArrayReference p_data,
                           int p_length, boolean p_setComplete)
                    throws TLException {
        if (!m_doNotWriteResults) {
            super.storeCData(p_parentId, p_data, p_length,
                             p_setComplete);
        } else {
            checkAndWriteHeader();
        }
    }

    public void storeComment(int p_parentId, CharArrayReference p_data,
                             int p_length, boolean p_setComplete)
                      throws TLException {
        if (!m_doNotWriteResults) {
            super.storeComment(p_parentId, p_data, p_length,
                               p_setComplete);
        } else {
            checkAndWriteHeader();
        }
    }

    public void storeDocTypeDeclaration(int p_id,
                                        CharArrayReference p_name,
                                        CharArrayReference p_publicId,
                                        CharArrayReference p_systemId,
                                        DocTypeMarkup p_markup,
                                        boolean p_setComplete)
                                 throws TLException {
        if (!m_doNotWriteResults) {
            super.storeDocTypeDeclaration(p_id, p_name, p_publicId,
                                          p_systemId, p_markup,
                                          p_setComplete);
        } else {
            checkAndWriteHeader();
        }
    }

    public void storeDocument(CharArrayReference p_baseUri,
                              PropertyAccessor p_helper)
                       throws TLException {
        if (!m_doNotWriteResults) {
            super.storeDocument(p_baseUri, p_helper);
        } else {
            checkAndWriteHeader();
        }
    }

    public void storeElement(int p_parentId,
                             CharArrayReference p_namespaceURI, QName p_name,
                             int p_depth, ElementAnnotation p_typeAnnotation,
                             boolean p_setComplete)
                      throws TLException {
        if (!m_doNotWriteResults) {
            super.storeElement(p_parentId, p_namespaceURI, p_name,
                               p_depth, p_typeAnnotation,
                               p_setComplete);
        } else {
            checkAndWriteHeader();
        }
    }

    public void storeNamespace(int p_parentId,
                               CharArrayReference p_namespaceURI,
                               CharArrayReference p_prefix,
                               int p_location, AttributeMarkup p_markup,
                               boolean p_setComplete)
                        throws TLException {
        if (!m_doNotWriteResults) {
            super.storeNamespace(p_parentId, p_namespaceURI, p_prefix,
                                 p_location, p_markup,
                                 p_setComplete);
        } else {
            checkAndWriteHeader();
        }
    }

    public void storePI(int p_parentId, CharArrayReference p_target,
                        CharArrayReference p_data, int p_location,
                        CharArrayReference p_hint, boolean p_setComplete)
                 throws TLException {
        if (!m_doNotWriteResults) {
            super.storePI(p_parentId, p_target, p_data, p_location,
                          p_hint, p_setComplete);
        } else {
            checkAndWriteHeader();
        }
    }

    public void storeText(int p_parentId, CharArrayReference p_data,
                          int p_length, boolean p_setComplete)
                   throws TLException {
        if (!m_doNotWriteResults) {
            super.storeText(p_parentId, p_data, p_length,
                            p_setComplete);
        } else {
            checkAndWriteHeader();
        }
    }

    public void storeTypedValue(TypedValue p_value)
                         throws TLException {
        if (!m_doNotWriteResults) {
            super.storeTypedValue(p_value);
        } else {
            checkAndWriteHeader();
        }
    }

    public void storeWhiteSpace(int p_parentId,
                                CharArrayReference p_whiteSpace,
                                int p_length, boolean p_setComplete)
                         throws TLException {
        if (!m_doNotWriteResults) {
            super.storeWhiteSpace(p_parentId, p_whiteSpace, p_length,
                                  p_setComplete);
        } else {
            checkAndWriteHeader();
        }
    }

    public void storeXMLDeclaration(int p_id,
                                    CharArrayReference p_version,
                                    CharArrayReference p_encoding,
                                    CharArrayReference p_standalone,
                                    CharArrayReference p_baseUri)
                             throws TLException {
        if (!m_doNotWriteResults) {
            super.storeXMLDeclaration(p_id, p_version, p_encoding,
                                      p_standalone, p_baseUri);
        } else {
            checkAndWriteHeader();
        }
    }

    /**
     * After AbstractMarshaller's header check, any CancellationRequest registered through cancel()
     * is invoked; in this class that happens from the ignored-results branches of the store
     * methods and setComplete.
     */
    protected void checkAndWriteHeader() throws TLException {
        super.checkAndWriteHeader();
        if (m_cancellationRequest != null) {
            m_cancellationRequest.doCancelRequest();
        }
    }

    //ExecutionUnit API
    public com.drabenix.util.StackTraceElement getStackTraceElement() {
        // No stack trace element is offered for this unit.
        return null;
    }

    public void describe(Writer p_out) throws IOException {
        ;
    }

    /**
     * Only records the request. It takes effect on the next checkAndWriteHeader call, and a later
     * call to cancel replaces it.
     */
    public void cancel(CancellationRequest p_request) {
        m_cancellationRequest = p_request;
    }

    /**
     * The marshaller always reports itself as not interactive.
     */
    public boolean isInteractive() {
        return false;
    }
    //end ExecutionUnit API

    //Control API
    public final void ignoreResults() {
        // Takes effect from the next store call, and nothing in this class resumes writing
        // afterwards.
        m_doNotWriteResults = true;
    }

    /**
     * Makes later IOExceptions switch to ignored results instead of going to AbstractMarshaller's
     * handling.
     */
    public final void recoverOnIOException() {
        m_haltOnIOException = false;
    }

    /**
     * The new limit is compared against the running item count at the next doMark, so a limit
     * below the current count flushes at that next mark.
     */
    public final void setFlushLimit(int p_flushInterval) {
        m_flushInterval = p_flushInterval;
    }

    //end control API

}
