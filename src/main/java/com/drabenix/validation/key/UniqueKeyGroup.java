package com.drabenix.validation.key;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeProperties;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.xml.types.TypedValue;

/**
 * Chained hash table of key values for one identity constraint. An entry is either a key, or a
 * reference placeholder for a key not yet seen. The bucket count is always a power of two, so the
 * index is hashCode & m_modulo.
 */
public class UniqueKeyGroup implements KeyGroup
{

    /**
     * The initial default size of the table.
     */
    private static final int DEFAULT_INITIAL_SIZE = 0x40;

    /**
     * The name.
     */
    private String m_name;

    /**
     * If this key group is for a unique or key constraint.
     */
    private boolean m_isUnique;

    /**
     * The key size.
     */
    private int m_keySize;

    /**
     * The table entries.
     */
    private Entry[] m_entries;

    /**
     * The number of entries transcribed to this key group.
     */
    private int m_count;

    /**
     * The hash table modulus.
     */
    private int m_modulo;

    /**
     * Construct a new UniqueKeyGroup.
     *
     * @param name The name.
     * @param isUnique If this key group is for a unique constraint.
     * @param keySize The key size.
     */
    public UniqueKeyGroup(String name, boolean isUnique, int keySize)
    {
        assert name != null
            : "UniqueKeyGroup(): name is null.";
        assert keySize >= 1
            : "UniqueKeyGroup(): keySize invalid.";

        m_name     = name;
        m_isUnique = isUnique;
        m_keySize  = keySize;

        // 64 buckets with mask 63; a negative hash code still gives an index from 0 to 63.
        m_entries = new Entry[DEFAULT_INITIAL_SIZE];
        m_count   = 0;
        m_modulo  = DEFAULT_INITIAL_SIZE - 0x1;

    } // UniqueKeyGroup(String, boolean, int)

    /**
     * Add a single-valued key to the group.
     *
     * <p>If a matching entry exists only as a reference, it becomes a key.
     * If a matching key already exists, the key is rejected.</p>
     *
     * @param reportErrors Report a duplicate key as an error?
     * @param validationContext The validation context.
     * @param typedValue The typed value.
     *
     * @return Key was accepted?
     *
     * @throws ValidationException if an error occurs.
     */
    public final boolean addKey(
        boolean           reportErrors,        
        ValidationContext validationContext,
        TypedValue        typedValue           )
    throws ValidationException
    {
        assert m_keySize == 1
            : "UniqueKeyGroup::addKey(): key size mismatch.";
        assert validationContext != null
            : "UniqueKeyGroup::addKey(): validationContext is null.";
        assert typedValue != null
            : "UniqueKeyGroup::addKey(): typedValue is null.";

        Entry entry;
        int   hashCode = typedValue.hashCode();
        // Masking with the power-of-two modulo always yields a bucket inside the table.
        int   index    = hashCode & m_modulo;

        for (entry = m_entries[index]; entry != null; entry = entry.m_next) {
            if (compare(validationContext, typedValue, entry.m_values[0])) {
                // A reference seen before its key left a placeholder; the key turns it into a real
                // key instead of counting as a duplicate.
                if (entry.m_isReference) {
                    entry.m_isReference = false;
                    return true;
                }
                if (reportErrors) {
                    validationContext.error(
                        !m_isUnique
                        ? ValidationConstraint.keyConstraintViolated(m_name, typedValue.toString())
                        : ValidationConstraint.uniqueKeyConstraint(m_name, typedValue.toString()));
                }
                // A duplicate key is rejected whether or not it was reported.
                return false;
            }
        }

        // The table grows only once the entry count reaches twice the bucket count.
        ensureCapacity();
        index = hashCode & m_modulo;

        entry = m_entries[index];
        m_entries[index] = new Entry(null, typedValue, hashCode);
        m_entries[index].m_next = entry;
        m_count++;

        return true;

    } // addKey(boolean, ValidationContext, TypedValue)

    /**
     * Add a reference to the group.
     *
     * <p>If the key has not yet been added, this method  creates an entry
     * for it and flags the entry as a reference. When the key is added the
     * reference flag is turned off.</p>
     *
     * @param identityConstraint The keyref constraint which references this key.
     * @param validationContext The validation context.
     * @param typedValue The typed value.
     *
     * @throws ValidationException if an error occurs.
     */
    public void addReference(
        IdentityConstraint identityConstraint,
        ValidationContext  validationContext,
        TypedValue         typedValue         )
    throws ValidationException
    {
        assert m_keySize == 1
            : "UniqueKeyGroup::addReference(): key size mismatch.";
        assert validationContext != null
            : "UniqueKeyGroup::addReference(): validationContext is null.";
        assert typedValue != null
            : "UniqueKeyGroup::addReference(): typedValue is null.";

        Entry entry;
        int   hashCode = typedValue.hashCode();
        int   index    = hashCode & m_modulo;

        // Any existing entry, key or placeholder, already satisfies the lookup, so only the first
        // referencing constraint is recorded for a value.
        for (entry = m_entries[index]; entry != null; entry = entry.m_next) {
            if (compare(validationContext, typedValue, entry.m_values[0])) {
                return;
            }
        }

        ensureCapacity();
        index = hashCode & m_modulo;

        entry = m_entries[index];
        m_entries[index] = new Entry(identityConstraint, typedValue, hashCode);
        m_entries[index].m_next = entry;
        // Stays flagged until a matching addKey clears it; verify reports every entry still
        // flagged.
        m_entries[index].m_isReference = true;
        m_count++;

    } // addReference(IdentityConstraint, ValidationContext, TypedValue)

    /**
     * Add a multi-valued key to the group.
     *
     * <p>If a matching entry exists only as a reference, it becomes a key.
     * If a matching key already exists, an error is reported.</p>
     *
     * @param validationContext The validation context.
     * @param typedValues The typed values.
     *
     * @throws ValidationException if an error occurs.
     */
    public final void addKey(
        ValidationContext validationContext,
        TypedValue[]      typedValues       )
    throws ValidationException
    {
        assert validationContext != null
            : "UniqueKeyGroup::addKey(): validationContext is null.";
        assert typedValues != null
            : "UniqueKeyGroup::addKey(): typedValues is null.";

        int   hashCode = hashCode(typedValues);
        int   index    = hashCode & m_modulo;

        // A match needs every component to compare equal, in order.
        for (Entry entry = m_entries[index]; entry != null; entry = entry.m_next) {
            boolean success = true;
            for (int i = 0; i < typedValues.length; i++) {
                if (!compare(validationContext, typedValues[i], entry.m_values[i])) {
                    success = false;
                    break;
                }
            }
            if (success) {
                if (entry.m_isReference) {
                    entry.m_isReference = false;
                }
                else {
                    // The multi-value form always reports a duplicate and has no return value to
                    // signal rejection.
                    validationContext.error(
                        !m_isUnique
                        ? ValidationConstraint.keyConstraintViolated(m_name, lexical(typedValues))
                        : ValidationConstraint.uniqueKeyConstraint(m_name, lexical(typedValues)));
                }
                return;
            }
        }

        ensureCapacity();
        index = hashCode & m_modulo;

        Entry entry = m_entries[index];
        m_entries[index] = new Entry(null, typedValues, hashCode);
        m_entries[index].m_next = entry;
        m_count++;

    } // addKey(ValidationContext, TypedValue[])

    /**
     * Add a reference to the group.
     *
     * <p>If the key has not yet been added, this method  creates an entry
     * for it and flags the entry as a reference. When the key is added the
     * reference flag is turned off.</p>
     *
     * @param identityConstraint The keyref constraint which references this key.
     * @param validationContext The validation context.
     * @param typedValues The typed values.
     *
     * @throws ValidationException if an error occurs.
     */
    public final void addReference(
        IdentityConstraint identityConstraint,
        ValidationContext  validationContext,
        TypedValue[]       typedValues       )
    throws ValidationException
    {
        assert m_keySize == typedValues.length
            : "UniqueKeyGroup::addReference(): key size mismatch.";
        assert validationContext != null
            : "UniqueKeyGroup::addReference(): validationContext is null.";
        assert typedValues != null
            : "UniqueKeyGroup::addReference(): typedValue is null.";

        Entry entry;
        int   hashCode = hashCode(typedValues);
        int   index    = hashCode & m_modulo;

        // After the loop, entry is null only when no matching entry exists.
        for (entry = m_entries[index]; entry != null; entry = entry.m_next) {
            boolean success = true;
            for (int i = 0; i < typedValues.length; i++) {
                if (!compare(validationContext, typedValues[i], entry.m_values[i])) {
                    success = false;
                    break;
                }
            }
            if (success) {
                break;
            }
        }

        if (entry == null) {
            ensureCapacity();
            index = hashCode & m_modulo;
            entry = m_entries[index];
            m_entries[index] = new Entry(identityConstraint, typedValues, hashCode);
            m_entries[index].m_next = entry;
            m_entries[index].m_isReference = true;
            m_count++;
        }

    } // addReference(IdentityConstraint, ValidationContext, TypedValue[])

    /**
     * Verify that all keyrefs point to valid keys.
     *
     * @param validationContext The validation context.
     */
    public final void verify(ValidationContext validationContext)
    throws ValidationException
    {
        // Runs over every bucket. Any entry still flagged is a reference whose key never arrived.
        for (int i = 0; i < m_entries.length; i++) {
            for (Entry entry = m_entries[i]; entry != null; entry = entry.m_next) {
                if (entry.m_isReference) {
                    assert entry.m_identityConstraint != null
                        : "UniqueKeyGroup::verify(): no constraint associated with entry.";
                    validationContext.error(
                        ValidationConstraint.keyrefConstraintViolated(
                            entry.m_identityConstraint.getName().toString(),
                            lexical(entry.m_values)));
                }
            }
        }

    } // verify(ValidationContext)

    /**
     * Remove all data from this key group.
     */
    public final void flush()
    {
        // Buckets are cleared but the table keeps its size and mask, so a grown table stays grown.
        m_count = 0;
        for (int i = 0; i < m_entries.length; i++) {
            m_entries[i] = null;
        }

    } // flush()

    /**
     * Returns the lexical representation of typedValues as a string.
     *
     * @param typedValues The typed values.
     *
     * @return The lexical value.
     */
    protected String lexical(TypedValue[] typedValues)
    {
        assert typedValues != null
            : "UniqueKeyGroup::lexical(): typedValues is null.";

        // Values are joined as "a,b,c"; the messages put the brackets around them.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < typedValues.length;) {
            buffer.append(typedValues[i]);
            if (++i < typedValues.length) {
                buffer.append(',');
            }
        }
        return buffer.toString();

    } // lexical(TypedValue[])

    /**
     * Returns the hash code for this data.
     *
     * @param values The typed values.
     *
     * @return The hash code.
     */
    protected static int hashCode(TypedValue[] values)
    {
        assert values != null
            : "UniqueKeyGroup::hashCode(): values is null.";

        int shift    = 0;
        int hashCode = 0;
        for (int i = 0; i < values.length; i++) {
            assert values[i] != null
                : "UniqueKeyGroup::hashCode(): values " + i + " is null.";
            // Each value is shifted 4 bits more than the previous one, and the shift wraps at 32.
            // With three values the result is h0 ^ (h1<<4) ^ (h2<<8). The ninth value is shifted
            // by 0 again.
            hashCode ^= (values[i].hashCode() << shift);
            shift += 4;
            shift &= 0x1F;
        }
        return hashCode;

    } // hashCode(TypedValue[])

    /**
     * Ensure capacity.
     */
    protected void ensureCapacity()
    {
        // Doubling the size keeps it a power of two. With 64 buckets the table grows to 128 once
        // 128 entries exist, so chains average at most two entries.
        int capacity = m_entries.length << 1;

        if (m_count >= capacity) {
            Entry oldEntries[] = m_entries;
            Entry newEntries[] = new Entry[capacity];
            m_modulo = capacity-1;
            for (int i = 0; i < oldEntries.length; i++) {
                for (Entry old = oldEntries[i]; old != null;) {
                    // The stored m_hashCode is reused, so values are not rehashed. Relinking at
                    // the head reverses each chain's order.
                    int      newIndex = old.m_hashCode & m_modulo;
                    Entry     e       = newEntries[newIndex];
                    newEntries[newIndex] = old;
                    old = old.m_next;
                    newEntries[newIndex].m_next = e;
                }
            }
            m_entries = newEntries;
        }

    } // ensureCapacity()

    /**
     * Compare two typed values for uniqueness. This method is used to verify
     * that two keys are unique. When this method returns <code>true</code> we
     * have violated uniqueness, and when <code>false</code> the key is unique.
     *
     * @param validationContext The validation context.
     * @param left The left side.
     * @param right The right side.
     *
     * @return True if left and right represent the same data.
     */
    protected boolean compare(
        ValidationContext validationContext,
        TypedValue        left,
        TypedValue        right)
    {
        // Despite the method description, true means the two values are equal, so the key is a
        // duplicate.
        assert validationContext != null
            : "UniqueKeyGroup::compare(): validationContext is null.";
        assert left != null
            : "UniqueKeyGroup::compare(): left is null.";
        assert right != null
            : "UniqueKeyGroup::compare(): right is null.";

        boolean compares = false;
        int leftId = left.getTypeId();
        int rightId = right.getTypeId();

        // Values of non-comparable types are never equal.
        if (TypeProperties.areComparable(leftId, rightId)) {

            //
            // if the types are different, find the lowest common ancestor and
            // promote the types
            //
            if (leftId != rightId) {
                ValidationDocument validationDocument = validationContext.getValidationDocument();
                SchemaComponent leftBasicType = validationDocument.get(leftId);
                SchemaComponent rightBasicType = validationDocument.get(rightId);
                // When neither type derives from the other, left is wrapped in a value of their
                // lowest common ancestor type, and the two are compared at that type.
                if (rightId == 2 ||
                    (!leftBasicType.isDerivedFrom(rightBasicType) &&
                     !rightBasicType.isDerivedFrom(leftBasicType))) {
                    TypedValue promoteValue =
                        validationContext.getTypedValue(
                            TypeProperties.lowestCommonAncestor(
                                leftBasicType, rightBasicType).getBasicType());
                    promoteValue.attach(left);
                    left = promoteValue;
                }
            }

            // Compare the values
            try {
                compares = left.compare(right) == 0;
            }
            catch (TLException exception) {
                // A failed comparison counts as not equal, so the key is treated as distinct.
                compares = false;
            }
        }

        return compares;

    } // compare(ValidationContext, TypedValue, TypedValue)

    /**
     * An entry in the key group table.
     */
    private static class Entry
    {

        /** The referencing identity constraint, if any. */
        protected IdentityConstraint m_identityConstraint;

        /** If this is a reference. */
        protected boolean m_isReference;

        /** The value. */
        protected TypedValue[] m_values;

        /** The hashCode. */
        protected int m_hashCode;

        /** The next entry. */
        protected Entry m_next;

        /**
         * Construct a new entry.
         *
         * @param identityConstraint The identity constraint.
         * @param typedValue The typed value.
         * @param hashCode The hash code.
         */
        protected Entry(
            IdentityConstraint identityConstraint,
            TypedValue         typedValue,
            int                hashCode      )
        {
            assert typedValue != null
                : "Entry(): value is null.";

            m_identityConstraint = identityConstraint;
            m_values    = new TypedValue[1];
            // Entries keep what copyValue(true) returns rather than the caller's object.
            m_values[0] = typedValue.copyValue(true);
            m_hashCode  = hashCode;

        } // Entry(IdentityConstraint, TypedValue, int)

        /**
         * Construct a new entry.
         *
         * @param identityConstraint The identity constraint.
         * @param typedValues The typed values.
         * @param hashCode The hash code.
         */
        protected Entry(
            IdentityConstraint identityConstraint,
            TypedValue[]       typedValues,
            int                hashCode          )
        {
            assert typedValues != null
                : "Entry(): values is null.";

            m_identityConstraint = identityConstraint;
            m_hashCode           = hashCode;
            m_values             = new TypedValue[typedValues.length];
            for (int i = 0; i < m_values.length; i++) {
                assert typedValues[i] != null
                    : "Entry(): values " + i + " is null.";
                m_values[i]      = typedValues[i].copyValue(true);
            }

        } // Entry(IdentityConstraint, TypedValue[], int)

    } // class Entry

} // class UniqueKeyGroup
