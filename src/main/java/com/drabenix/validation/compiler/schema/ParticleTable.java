/*
 * Hash table from QName to schema particles that resolves named atomic and group particles.
 * Buckets are singly linked Entry chains indexed by the name's hash masked with m_modulus, which
 * stays one less than the power-of-two table length. Lookups compare names by identity and also
 * require the particle's class id to match the id the caller asks for, so an atomic and a group
 * particle may share one name. put pushes onto the chain head after ensureCapacity, which doubles
 * the table once m_count reaches m_density.
 */
package com.drabenix.validation.compiler.schema;

import com.drabenix.util.xml.QName;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.model.particle.AtomicParticle;
import com.drabenix.validation.model.particle.GroupParticle;
import com.drabenix.validation.model.particle.NamedParticleResolver;
import com.drabenix.validation.model.particle.Particle;

public class ParticleTable
    implements NamedParticleResolver
{
    private Entry[] m_entries;
    private int m_count;
    /**
     * Growth threshold: the table length times the load factor, 24 for the initial 32 slots,
     * doubled with the table.
     */
    private int m_density;
    /**
     * Bucket mask, the table length minus one (31 at first), so hash & m_modulus is always a valid
     * index, even for a negative hash.
     */
    private int m_modulus;


    private static final int DEFAULT_INITIAL_SIZE = 32;
    private static final float DEFAULT_LOAD_FACTOR = (float) 0.75;


    public ParticleTable()
    {
        m_entries = new Entry[DEFAULT_INITIAL_SIZE];

        m_count = 0;
        m_density = (int) (DEFAULT_INITIAL_SIZE * DEFAULT_LOAD_FACTOR);

        int length = DEFAULT_INITIAL_SIZE;
        // For length 32 the loop runs six times (32, 16, 8, 4, 2, 1) and leaves bits at 4, so
        // m_modulus = (2 << 4) - 1 = 31; the same steps give length - 1 for any power-of-two
        // length.
        int bits = -2;

        while (length > 0)
        {
            bits++;
            length >>= 1;
        }

        m_modulus = (2 << bits) - 1;
    }


    public final Particle
    resolveAtomic(
        QName name,
        SchemaComponent userAnnotation)
    {
        // Class id 2 picks out atomic entries; resolveGroup asks for 6 instead.
        AtomicParticle result = (AtomicParticle) get(name, 2);
        Object annotation = (userAnnotation != null) ? userAnnotation.getAnnotation() : null;
        // With an annotation present, the caller gets result.copy(annotation) in place of the
        // stored particle; without one it gets the stored particle itself.
        return (annotation != null) ? result.copy(annotation) : result;
    }


    public final Particle
    resolveGroup(
        QName name)
    {
        return get(name, 6);
    }


    public final void
    addAtomic(
        QName name,
        AtomicParticle particle)
    {
        put(name, particle);
    }


    public final void
    addGroup(
        QName name,
        GroupParticle particle)
    {
        put(name, particle);
    }


    private Particle
    get(
        QName name,
        int valid)
    {
        int key =  name.hashCode() & m_modulus;

        for (Entry entry = m_entries[key];
             entry != null;
             entry = entry.m_next)
        {
            // Names match by reference, not equals, so only the same QName instance that was
            // stored is found; among duplicates the newest wins because put adds at the chain
            // head.
            if ((name == entry.m_name) && (valid == entry.m_particle.getClassId()))
            {
                return entry.m_particle;
            }
        }

        return null;
    }


    private void
    put(
        QName name,
        Particle particle)
    {
        ensureCapacity();

        int key = name.hashCode() & m_modulus;

        Entry entry = new Entry(name, particle);

        // Both branches put the new entry at the chain head. A later put with the same name
        // shadows the earlier entry in get but does not remove it.
        if (m_entries[key] == null)
        {
            m_entries[key] = entry;
        }
        else
        {
            entry.m_next = m_entries[key];
            m_entries[key] = entry;
        }
    }


    private void
    ensureCapacity()
    {
        // Growing doubles density, mask range and length together, from 24, 31 and 32 to 48, 63
        // and 64.
        if (m_count >= m_density)
        {
            m_density = m_density << 1;
            m_modulus = ((m_modulus + 1) << 1) - 1;

            Entry[] newTable = new Entry[m_entries.length << 1];

            for (int index = 0; index < m_entries.length; index++)
            {
                Entry entry = m_entries[index];

                while (entry != null)
                {
                    // Each entry is rehashed with the new mask, so it lands at its old index or
                    // that index plus the old length; a hash of 37 moves from index 5 under mask
                    // 31 to index 37 under mask 63.
                    int key = entry.m_name.hashCode() & m_modulus;

                    if (newTable[key] != null)
                    {
                        Entry node;

                        // Entries are appended at the tail, so entries from one old chain keep
                        // their newest-first order, and shadowing of duplicate names survives the
                        // rehash.
                        for (node = newTable[key];
                             node.m_next != null;
                             node = node.m_next)
                        {
                            // walk to the tail of the chain
                        }

                        node.m_next = entry;
                    }
                    else
                    {
                        newTable[key] = entry;
                    }

                    // The next link is saved before it is cleared, because the entry now ends its
                    // new chain and must not carry its old successors along.
                    Entry tmp = entry.m_next;

                    entry.m_next = null;
                    entry = tmp;
                }
            }

            m_entries = newTable;
        }
    }


    /**
     * Chain node: the name and particle are fixed, and only m_next changes, on insert and rehash.
     */
    private static final class Entry
    {
        private final QName m_name;
        private final Particle m_particle;
        private Entry m_next;


        public
        Entry(
            QName name,
            Particle particle)
        {
            m_name = name;
            m_particle = particle;
            m_next = null;
        }


    }


}
