package com.drabenix.xml.parser.semtex;

import com.drabenix.xml.io.AbstractOutputSequence;

/**
 * NullOutputSequence
 *
 * A convenient OutputSequence implementation which does nothing.
 *
 */
public class NullOutputSequence extends AbstractOutputSequence {

    // We only ever need an instance of this
    private static final NullOutputSequence INSTANCE = new NullOutputSequence();

	/**
	 * Protected constructor; use getInstance() to obtain the shared instance.
	 */
	protected NullOutputSequence() {
		super();
	}

	/**
	 * Accessor for the single instance of this class.
	 */
	public static NullOutputSequence getInstance() {
		// Always returns the one object created when the class loads; the constructor is protected
		// so subclasses can still extend it.
		return INSTANCE;
	}

}
