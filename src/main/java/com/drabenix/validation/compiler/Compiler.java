package com.drabenix.validation.compiler;

import com.drabenix.validation.ValidationDocument;

/**
 * A compiler that turns a grammar into a {@link ValidationDocument}.
 */
public interface Compiler {

	/**
	 * Compiles the grammar.
	 *
	 * @return the compiled document.
	 * @throws Exception if the grammar cannot be read or compiled.
	 */
	public ValidationDocument compile() throws Exception;
}
