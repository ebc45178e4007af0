/*
 * Resolves relative URIs against a base directory before passing read requests on to a wrapped
 * parser context. The base starts as the wrapped context's base URI. It can be replaced through
 * setBaseURI or derived from a document URI by extractBaseURI. Each read overload rewrites its
 * main URI at once, wraps any alternative URIs so they are rewritten one by one as they are
 * iterated, and then delegates to the superclass.
 */
package com.drabenix.validation.compiler;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Strings;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.DelegatingParserContext;
import com.drabenix.xml.parser.ParserContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public class BaseURIParserContextWrapper
        extends DelegatingParserContext {

    /**
     * Holds the directory part of a URI without its trailing slash. Starts as the wrapped context's
     * base URI, and while null every URI passes through unchanged.
     */
    private CharArrayReference m_baseURI;

    /**
     * If the wrapped context throws TLException, m_baseURI stays null, so
     * buildFullUriFromRelativeUri leaves every URI as given until a base is set or extracted.
     */
    public BaseURIParserContextWrapper(ParserContext context) {
        super(context);
        try {
            m_baseURI = context.getBaseURI();
        } catch (TLException exception) {
            // the wrapped context has no base URI to give
        }
    }

    @Override
    public CharArrayReference getBaseURI() {
        // Returns this wrapper's own base rather than asking the wrapped context, so callers see
        // any value set or extracted here.
        return m_baseURI;
    }

    /**
     * A null reference leaves the base untouched; otherwise its text goes through the String
     * overload.
     */
    public void extractBaseURI(CharArrayReference uri) {
        if (uri != null) {
            this.extractBaseURI(uri.toString());
        }
    }

    public void extractBaseURI(String uri) {
        if (uri != null) {
            // The base becomes everything before the last slash. For example,
            // "schemas/main/doc.dtd" gives "schemas/main", and "/doc.dtd" gives an empty, non-null
            // base. A URI with no slash keeps the previous base.
            int lastSlashIndex = uri.lastIndexOf('/');
            if (lastSlashIndex != -1 && !uri.startsWith("user://")) { // 'user://..' URIs yield no base URI
                m_baseURI = new CharString(uri, 0, lastSlashIndex);
            }
        }
    }

    public void setBaseURI(CharArrayReference baseURI) {
        m_baseURI = baseURI;
    }

    /**
     * @see com.drabenix.xml.parser.DelegatingParserContext#read(CharArrayReference)
     */
    @Override
    public InputStream read(CharArrayReference uri) throws IOException, TLException {
        // Only the URI is rewritten; the wrapped context does the actual reading.
        return super.read(buildFullUriFromRelativeUri(uri));
    }

    /**
     * @see com.drabenix.xml.parser.DelegatingParserContext#read(CharArrayReference, Iterator)
     */
    @Override
    public InputStream read(CharArrayReference uri, Iterator<CharArrayReference> otherUris) throws IOException, TLException {
        // The main URI is resolved now, while the alternatives are resolved only as the callee
        // pulls them from the iterator.
        return super.read(buildFullUriFromRelativeUri(uri), buildFullUriListFromRelativeUriList(otherUris));
    }

    /**
     * @see com.drabenix.xml.parser.DelegatingParserContext#read(CharArrayReference, OutputSequence)
     */
    @Override
    public void read(CharArrayReference uri, OutputSequence stream) throws IOException, TLException {
        super.read(buildFullUriFromRelativeUri(uri), stream);
    }

    /**
     * @see com.drabenix.xml.parser.DelegatingParserContext#read(CharArrayReference, Iterator, OutputSequence)
     */
    @Override
    public void read(CharArrayReference uri, Iterator<CharArrayReference> otherUris, OutputSequence stream) throws IOException, TLException {
        super.read(buildFullUriFromRelativeUri(uri), buildFullUriListFromRelativeUriList(otherUris), stream);
    }

    /**
     * The list must be non-null because hasNext is called on it. An exhausted iterator is returned
     * as it is. Otherwise each next() resolves against m_baseURI as it stands at that moment, and
     * remove() acts on the original iterator.
     */
    private Iterator<CharArrayReference> buildFullUriListFromRelativeUriList(final Iterator<CharArrayReference> list) {
        Iterator<CharArrayReference> resultList = list;

        if (list.hasNext()) {
            resultList = new Iterator<CharArrayReference>() {

                private final Iterator<CharArrayReference> m_iterator = list;

                /**
                 * @see java.util.Iterator#hasNext()
                 */
                public boolean hasNext() {
                    return m_iterator.hasNext();
                }

                /**
                 * @see java.util.Iterator#next()
                 */
                public CharArrayReference next() {
                    return buildFullUriFromRelativeUri(m_iterator.next());
                }

                /**
                 * @see java.util.Iterator#remove()
                 */
                public void remove() {
                    m_iterator.remove();
                }
            };
        }

        return resultList;
    }

    /**
     * A URI is resolved only when it is non-null, has no ':' after its first character, and a base
     * exists. So "file:a.dtd" passes through, while ":x" and "a.dtd" get the base prefixed.
     */
    private CharArrayReference buildFullUriFromRelativeUri(CharArrayReference uri) {
        CharArrayReference result = uri;

        if (uri != null && uri.indexOf(':') <= 0 && m_baseURI != null) {
            // No separator is added when the URI is empty or already starts with '/'. With base
            // "dir/sub", "a.dtd" gives "dir/sub/a.dtd", "/a.dtd" gives "dir/sub/a.dtd", and ""
            // gives "dir/sub".
            String slash = (uri.length() < 1) ? "" : (Strings.equalsSubsequence(uri, 0, 1, "/") ? "" : "/");

            // The extra one in the capacity leaves room for the optional slash.
            result = new UnsyncStringBuffer(m_baseURI.length() + uri.length() + 1) //
                    .append(m_baseURI) //
                    .append(slash).append(uri);
        }

        return result;
    }
}
