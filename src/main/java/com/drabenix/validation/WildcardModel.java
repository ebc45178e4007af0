/*
 * Models a wildcard namespace constraint: a set of namespaces that is either allowed or, when
 * m_isExclusion is set, excluded, together with a processContents mode. One constructor parses
 * namespace and processContents attribute text and reports bad values through the
 * ValidationContext; the other builds the results of merge and copy. containsURI tests a single
 * namespace, intersectsWith and isSubset compare two models, and merge builds their intersection.
 * A null or empty set with no exclusion accepts every namespace, while an empty set flagged as an
 * exclusion accepts none.
 */
package com.drabenix.validation;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.Strings;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.xml.types.XSAnyURI;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WildcardModel {

    public static final QName DEFAULT_PROCESS_CONTENTS = new QName("http://www.w3.org/2001/XMLSchema", "default-processContents");

    private final int m_processingModel;

    private boolean m_isExclusion;

    /**
     * Null means any namespace; the absent namespace is stored as the LOCAL marker rather than as
     * null.
     */
    private final Set<CharArrayReference> m_namespaces;

    private static final String LAX = "lax";
    private static final String SKIP = "skip";
    private static final String STRICT = "strict";
    
    private static final String ANY = "##any";
    private static final String OTHER = "##other";
    private static final String TARGET = "##targetNamespace";
    private static final CharString LOCAL = new CharString("##local");
    
    /**
     * The set is copied, so later changes to the caller's set do not affect this model.
     */
    public WildcardModel(final boolean isExclusion, final int processingModel, final Set<CharArrayReference> namespaces) {
        m_isExclusion = isExclusion;
        m_processingModel = processingModel;
        m_namespaces = namespaces != null ? new HashSet<CharArrayReference>(namespaces) : null;
    }
    
    /**
     * A null or ##any namespaces value leaves the set null, meaning any namespace. processContents
     * is parsed after the namespaces, so an invalid namespace is reported before an invalid mode.
     */
    public WildcardModel(final ValidationContext context, final CharArrayReference processContents, final CharArrayReference namespaces, final CharArrayReference target) throws ValidationException {
        super();
        m_isExclusion = false;
        if (namespaces == null) {
            m_namespaces = null;
        }
        else if (namespaces.equals(ANY)) {
            m_namespaces = null;
        }
        else {
            m_namespaces = new HashSet<CharArrayReference>();
            parseNamespaceURIs(context, namespaces, target);
        }
        m_processingModel = parseProcessingModel(context, processContents);
    }

    /**
     * Examples: an allowed set holding a and b renders as ({a}* | {b}*), excluding only b gives
     * ~{b}*, and an empty exclusion gives *. The order follows HashSet iteration.
     */
    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        if (isEmpty()) {
            if (m_isExclusion) {
                buffer.append('*');
            }
            else {
                buffer.append('{');
                buffer.append('*');
                buffer.append('}');
                buffer.append('*');
            }
        }
        else {
            if (m_isExclusion) {
                buffer.append('~');
            }
            int i = m_namespaces.size();
            final boolean parenthesize = i > 1;
            if (parenthesize) {
                buffer.append('(');
            }
            for (CharArrayReference uri : m_namespaces) {
                buffer.append('{');
                if (uri != null) {
                    buffer.append(uri.getArray(), uri.getOffset(), uri.getLength());
                }
                else {
                    buffer.append(LOCAL);
                }
                buffer.append('}');
                buffer.append('*');
                if (parenthesize && i != 1) {
                    buffer.append(' ');
                    buffer.append('|');
                    buffer.append(' ');
                }
                --i;
            }
            if (parenthesize) {
                buffer.append(')');
            }
        }
        return buffer.toString();
    }
    
    public final boolean intersectsWith(final WildcardModel namespaces) {
        if (m_namespaces == null || namespaces.m_namespaces == null) {
            // When either set is null, only an empty exclusion on either side rules out an
            // overlap.
            return !(m_isExclusion && isEmpty()) && !(namespaces.m_isExclusion && namespaces.isEmpty());
        }
        // With opposite polarities, an exclusion of {a} against an inclusion of {a} shares a and
        // so yields false, while against an inclusion of {b} it yields true.
        if (m_isExclusion ^ namespaces.m_isExclusion) {
            return !intersects(m_namespaces, namespaces.m_namespaces);
        }
        return intersects(m_namespaces, namespaces.m_namespaces);
    }

    public final boolean isEmpty() {
        return m_namespaces == null || m_namespaces.isEmpty();
    }

    public final int getProcessingModel() {
        return m_processingModel;
    }

    /**
     * A null URI is looked up as ##local. Example: for a model excluding {urn:a}, urn:a gives
     * false and urn:b gives true.
     */
    public boolean containsURI(final CharSequence uri) {
        if (!isEmpty()) {
            final boolean contains = m_namespaces.contains(uri != null ? uri : LOCAL);
            return m_isExclusion ? !contains : contains;
        }
        return !m_isExclusion;
    }

    /**
     * Results take the larger processing-model value, so strict merged with lax gives lax. When
     * subtraction or intersection leaves nothing, the new model is built with isExclusion true
     * over an empty set, which containsURI treats as matching no namespace. A null argument
     * returns this model itself, not a copy.
     */
    public WildcardModel merge(final ValidationContext context, final WildcardModel that) throws ValidationException {
        final WildcardModel remainder;
        if (that == null) {
            remainder = this;
        }
        else if (isEmpty()) {
            // An empty inclusion accepts everything, so the other side decides; an empty exclusion
            // accepts nothing and is kept.
            remainder = m_isExclusion ? copy() : that.copy();
        }
        else if (that.isEmpty()) {
            remainder = that.m_isExclusion ? that.copy() : copy();
        }
        else if (m_isExclusion && !that.m_isExclusion) {
            if (that.isEmpty()) {
                remainder = that.copy();
            }
            else {
                // Inclusion minus exclusion: {a, b} merged with ~{b} leaves {a}.
                final Set set = new HashSet<CharArrayReference>(that.m_namespaces);
                final int model = m_processingModel < that.m_processingModel ? that.m_processingModel : m_processingModel;
                set.removeAll(m_namespaces);
                remainder = new WildcardModel(set.isEmpty(), model, set);
            }
        }
        else if (!m_isExclusion && that.m_isExclusion) {
            if (isEmpty()) {
                remainder = copy();
            }
            else {
                final Set set = new HashSet<CharArrayReference>(m_namespaces);
                final int model = m_processingModel < that.m_processingModel ? that.m_processingModel : m_processingModel;
                set.removeAll(that.m_namespaces);
                remainder = new WildcardModel(set.isEmpty(), model, set);
            }
        }
        else if (m_isExclusion && that.m_isExclusion) {
            // Two exclusions of different namespaces are reported as an error; when they are equal,
            // or if error returns, this model is kept.
            if (!m_namespaces.equals(that.m_namespaces)) {
                context.error(SchemaComponentConstraint.wildcardIntersection(toString(), that.toString()));
            }
            remainder = copy();
        }
        else {
            // When both are inclusions, only namespaces present in both sets remain.
            final Set set = new HashSet<CharArrayReference>(m_namespaces);
            set.retainAll(that.m_namespaces);
            final int model = m_processingModel < that.m_processingModel ? that.m_processingModel : m_processingModel;
            remainder = new WildcardModel(set.isEmpty(), model, set);
        }
        return remainder;
    }   

    /**
     * True when this set is empty, or when both exclude the same single namespace. Otherwise, when
     * that set is non-empty, it is true if both share polarity and this set contains every
     * namespace of that one. It is also true if this model excludes exactly one namespace that set
     * lacks and that set does not hold ##local.
     */
    public boolean isSubset(final WildcardModel that) {
        boolean subset = false;
        if (isEmpty()) {
            subset = true;
        }
        else if (that.m_isExclusion && m_isExclusion && m_namespaces.containsAll(that.m_namespaces) && m_namespaces.size() == 1 && that.m_namespaces.size() == 1) {
            subset = true;
        }
        else if (!that.isEmpty()) {
            subset = (m_isExclusion == that.m_isExclusion && m_namespaces.containsAll(that.m_namespaces)) || 
            (m_isExclusion && m_namespaces.size() == 1 && !that.m_namespaces.containsAll(m_namespaces) && !that.m_namespaces.contains(LOCAL));
        }
        return subset;
    }

    private WildcardModel copy() {
        return new WildcardModel(m_isExclusion, m_processingModel, m_namespaces);
    }

    private void parseNamespaceURIs(final ValidationContext context, final CharArrayReference namespaces, final CharArrayReference target) throws ValidationException {
        // ##other excludes the target namespace, or the absent namespace when there is no target.
        if (namespaces.equals(OTHER)) {
            m_namespaces.add(target != null ? target : LOCAL);
            m_isExclusion = true;
        }
        else {
            int start;
            int end;
            final int length = namespaces.length();
            // Tokens are split on whitespace; setting i to end lands on a delimiter or the end,
            // and the loop increment moves past it. Example: "##local urn:a" yields {##local,
            // urn:a}.
            for (int i = 0; i < length; ++i) {
                if (!CharacterClasses.isWhitespace(namespaces.charAt(i))) {
                    start = i;
                    end = i + 1;
                    while (end < length && !CharacterClasses.isWhitespace(namespaces.charAt(end))) {
                        ++end;
                    }
                    if (Strings.equalsSubsequence(namespaces, start, end, TARGET)) {
                        m_namespaces.add(target != null ? target : LOCAL);
                    }
                    else if (Strings.equalsSubsequence(namespaces, start, end, LOCAL)) {
                        m_namespaces.add(LOCAL);
                    }
                    else {
                        final int length3 = end - start;
                        if (length3 > 0) {
                            // The token shares the source character array, using the reference's
                            // offset plus the token start.
                            final CharString uri = new CharString(namespaces.getArray(), namespaces.getOffset() + start, length3);
                            if (!XSAnyURI.validate(uri)) {
                                // An invalid URI is reported and, if error returns, left out of
                                // the set.
                                context.error(SchemaComponentConstraint.wildcardNamespaceInvalid(uri.toString()));
                            }
                            else {
                                m_namespaces.add(uri);
                            }
                        }
                    }
                    i = end;
                }
            }
        }
    }

    /**
     * Defaults to STRICT. With no attribute, the parser option DEFAULT_PROCESS_CONTENTS is parsed
     * the same way, and because that value is non-null the recursion goes only one level deep. An
     * unrecognised value is reported and, if error returns, STRICT stands.
     */
    private static int parseProcessingModel(final ValidationContext context, final CharArrayReference processContents) throws ValidationException {
        int processingModel = ValidationDocument.STRICT;
        if (processContents != null) {
            if (processContents.equals(LAX)) {
                processingModel = ValidationDocument.LAX;
            }
            else if (processContents.equals(SKIP)) {
                processingModel = ValidationDocument.SKIP;
            }
            else if (!processContents.equals(STRICT)) {
                context.error(SchemaComponentConstraint.illegalProcessContents(processContents.toString()));
            }
        }
        else {
            final CharArrayReference defaultProcessContents = context.getParserContext().getOption(DEFAULT_PROCESS_CONTENTS);
            if (defaultProcessContents != null) {
                processingModel = parseProcessingModel(context, defaultProcessContents);
            }
        }
        return processingModel;
    }

    /**
     * Stops at the first element of a that is found in b.
     */
    private static boolean intersects(final Set<CharArrayReference> a, final Set<CharArrayReference> b) {
        boolean intersects = false;
        Iterator iter = a.iterator();
        while (!intersects && iter.hasNext()) {
            intersects = b.contains(iter.next());
        }
        return intersects;
    }

}
