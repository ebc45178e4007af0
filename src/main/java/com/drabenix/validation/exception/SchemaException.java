/*
 * Schema exceptions whose getMessage treats the superclass message as a MessageFormat pattern and
 * fills its {n} placeholders from getArgs(), so argument n replaces {n}.
 */
package com.drabenix.validation.exception;

import com.drabenix.util.exception.ChainableException;

import java.text.MessageFormat;

/**
 * This is the base class for all schema specific exceptions
 */

public class SchemaException extends ChainableException {

	public SchemaException(String code, String message, Object[] args) {
		super(code, message, args);
	}

	public String getMessage() {

		StringBuffer sb;
		MessageFormat formatter;
		formatter = new MessageFormat(super.getMessage());
		sb = new StringBuffer();
		Object arr[] = getArgs();
		formatter.format(arr, sb, null);
		return (sb.toString());

	}
}
