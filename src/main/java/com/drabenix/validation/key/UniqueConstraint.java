package com.drabenix.validation.key;

import com.drabenix.util.Stack;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Element;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Table-based unique constraint. Each verifier it hands out is built with the flag true, and its
 * key groups are built with isUnique true.
 */
public class UniqueConstraint extends AbstractConstraint
{

    /**
     * The class of this identity constraint.
     */
    public static final int CLASS = -411;

    /**
     * The name.
     */
    public static final String NAME = "Unique";

    /**
     * The residing key verifiers.
     */
    protected final Stack<KeyVerifier> m_keyVerifiers = new Stack<KeyVerifier>();

    /**
     * The constraints that reference this constraint.
     */
    protected List<IdentityConstraint> m_references;


    /**
     * Construct a new UniqueConstraint.
     *
     * @param name The constraint name.
     * @param contextNode The context node.
     */
    public UniqueConstraint(QName name, Element contextNode)
    {
        super(name, contextNode);

    } // UniqueConstraint(QName, Element)

    /**
     * Returns whether this is a key constraint.
     *
     * @return Always <code>true</code>.
     */
    public final boolean isKeyConstraint()
    {
        return true;
    }

    /**
     * Get the name of this object.
     *
     * @return String "Unique".
     */
    public String getType()
    {
        return NAME;
    }

    /**
     * Get a new or resuable key verifier.
     *
     * @return new or reusable key verifier.
     */
    public ComponentVerifier getVerifier()
    {
        // A verifier pushed back onto m_keyVerifiers is reused before a new one is built; the
        // stack is only popped here.
        if (m_keyVerifiers.isEmpty()) {
            // More than one field needs the multi-value verifier; one field uses the single-value
            // verifier.
            if (m_fieldCount > 1) {
                return new MultiKeyVerifier(this, m_fieldCount, true);
            }
            return new SingleKeyVerifier(this, true);
        }
        return m_keyVerifiers.pop();
    }

    /**
     * Resolve keyref/key relationships.
     *
     * @param validationContext The validation context.
     * @param validationDocument The validation document.
     */
    public final void resolve(
        ValidationContext validationContext,
        ValidationDocument validationDocument)
    {
    }

    /**
     * Get the constraints that reference this constraint.
     *
     * @return The constraints that reference this constraint.
     */
    public Iterator<IdentityConstraint> getReferences()
    {
        // The list is created on the first addReference, so until then the superclass result is
        // returned.
        return
            (m_references != null ? m_references.iterator() : super.getReferences());
    }

    /**
     * Obtain a new key group.
     *
     * @return A new key group.
     */
    protected KeyGroup newKeyGroup()
    {
        // Key size equals the field count, so the group's single-value methods work only when
        // m_fieldCount is 1.
        return new UniqueKeyGroup(m_name.toString(), true, m_fieldCount);
    }

    /**
     * Add a referential constraint to the unique constraint.
     *
     * @param identityConstraint The identity constraint.
     */
    public final void addReference(IdentityConstraint identityConstraint)
    {
        assert identityConstraint != null
            : "KeyConstraint::addReference(): identityConstraint is null.";

        // Created lazily; duplicates are kept and insertion order is preserved.
        if (m_references == null) {
            m_references = new ArrayList<IdentityConstraint>();
        }
        m_references.add(identityConstraint);

    } // addReference(IdentityConstraint)

} // class UniqueConstraint
