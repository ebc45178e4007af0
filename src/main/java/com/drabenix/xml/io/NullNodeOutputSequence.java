package com.drabenix.xml.io;

/**
 * A NullNodeOutputSequence, that is a dummy node output sequence whose only function
 * is to absorb everything it receives.
 */
public class NullNodeOutputSequence extends AbstractNodeOutputSequence {
    /** the instance of the NullNodeOutputSequence */
    private static final NullNodeOutputSequence INSTANCE = new NullNodeOutputSequence();

    /**
     * Constructs the NullNodeOutputSequence.
     */
    private NullNodeOutputSequence() {
    }

    /**
     * Returns the only instance of the NullNodeOutputSequence.
     *
     * @return the instance of the NullNodeOutputSequence.
     */
    public static NullNodeOutputSequence getInstance() {
        // Always the same instance; the private constructor allows no other, so comparing by
        // identity with getInstance() is reliable.
        return INSTANCE;
    }
}
