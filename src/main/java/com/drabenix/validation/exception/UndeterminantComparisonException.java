/*
 * Signals that two values could not be ordered. Both operands are kept as the exception's
 * arguments under code "000".
 */
package com.drabenix.validation.exception;

import com.drabenix.util.exception.ChainableException;

public class UndeterminantComparisonException extends ChainableException{
	
	public UndeterminantComparisonException(Object arg, Object other){
		
		super("000", "Unable to compare the date objects as the result is undeterminant", new Object[] {arg,other});
	}

}
