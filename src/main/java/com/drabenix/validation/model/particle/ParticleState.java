package com.drabenix.validation.model.particle;

import com.drabenix.util.BitVector;
import com.drabenix.util.IntStack;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ContentModelState;
import com.drabenix.validation.Element;

import java.util.Stack;

/**
 * The ParticleState class tracks the matching of element names against
 * a tree of particles.
 */

public class ParticleState
    implements ContentModelState {

    /** The content model parts that need to be verified. */
    private final Stack m_stack;
    
    /** The backup for counters. */
    private final IntStack m_count;

    /** The number of currently matched particles. */
    protected int m_occurrences;

    /** The sequence index of currently matched particles. */
    protected int m_sequenceCount;

    /** The root of the particle tree. */
    private final Particle m_root;

    /** The members of an <all> group which are matched so far. */
    protected final BitVector m_all;

    /** Constructor.
        @param root the root of the particle tree.

        Throws: AssertionError If root is null. */
    public ParticleState(Particle root) {

        assert root != null : "ParticleState(): root is null.";

        m_stack = new Stack();
        m_count = new IntStack();
        m_all = new BitVector();

        m_root = root;

        // The root is pushed without counter entries. Each scope() call pushes exactly two
        // counters onto m_count, so the counter stack stays paired with every particle above the
        // root.
        m_stack.push(m_root);

    } // end of ParticleState(Particle)

    // from interface ContentModelState:

    /** Returns the processing that is defined by the innermost scope. */
    public final int getProcessingModel() {

        // 0 is the processing model reported when no particle is left in scope.
        return m_stack.isEmpty() ? 0 :
            ((Particle)m_stack.peek()).getProcessingModel();

    } // end of getProcessingModel()

    // from interface ContentModelState:

    /** Returns the current scope in which matching takes place. */
    public final Element getCurrentScope() {

        return m_stack.isEmpty() ? null : ((Particle)m_stack.peek()).getElement();

    } // end of getCurrentScope()

    // from interface ContentModelState:

    /** Places a content model particle at the top of the stack for immediate
        handling during end tag or content matching.

        @param particle particle to place on the stack.
        @param matches whether the a particle matches.

        @return whether matches is success. */
    public final boolean scope(Particle particle,
                               boolean matches) {

        // The match is counted in the enclosing scope before that scope's counters are saved.
        // unscope(true) subtracts it again.
        if(matches) {
            m_occurrences++;
        }

        // The order is occurrences first, then sequence count; unscope pops them in reverse.
        m_count.push(m_occurrences);
        m_count.push(++m_sequenceCount);
        m_stack.push(particle);

        // The state of an <all> group is reset for each new scope and is not saved. Returning to
        // an outer scope therefore does not restore its matched <all> members.
        m_all.clear();

        // The new innermost particle starts with no occurrences and an empty sequence.
        m_occurrences = 0;
        m_sequenceCount = 0;

        return true;

    } // end of scope(Particle, boolean)

    // from interface ContentModelState:

    /** Undoes the previous <code>scope()</code> and removes the particle from
        the top of the stack.
        @param matched whether the previous particle matched. */
    public final void unscope(boolean matched) {

        m_stack.pop();
        // Restores the counters saved by the matching scope() call, in reverse order of pushing.
        m_sequenceCount = m_count.pop();
        m_occurrences = m_count.pop();

        if(matched) {
            m_occurrences--;
        }

    } // end of unscope(boolean)

    // from interface ContentModelState:

    /** Provides all options for matching a content model for a specific name. */
    public boolean matches(QName name) {

        assert name != null : "ParticleState::matches(): name is null.";

        Particle current = (Particle)m_stack.peek();
        boolean result = current.matches(name, this);

        while(!result) {

            // The search moves outward only when the current particle has met its minimum.
            // Otherwise the name is rejected and the stack is left as it is.
            if(m_occurrences < current.getMinimum())
                return false;

            // Leaves the innermost scope so that the enclosing particle can try the name.
            unscope(false);

            // Once every scope has been left without a match, the result is false.
            if(m_stack.isEmpty()) break;

            current = (Particle)m_stack.peek();
            result = current.matches(name, this);

        } // end of while

        return result;

    } // end of matches(QName)

    // from interface ContentModelState:

    /** Returns whether the processing is complete and the desired state is reached. */
    public final boolean isComplete() {

        boolean result = true;

        while(!m_stack.isEmpty()) {

            // Each particle is checked from the innermost outward, and its two saved counters are
            // discarded along with it. The root has no saved counters.
            if(!((Particle)m_stack.pop()).isComplete(this)) {

                // After a failure both stacks are emptied, so this state cannot be used for
                // further matching.
                result = false;
                m_stack.clear();
                m_count.clear();

                break;
            }
            else if(!m_stack.isEmpty()) m_count.pop(2);
        }

        return result;

    } // end of isComplete()

} // end of class ParticleState
