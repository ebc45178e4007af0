package com.drabenix.xml.io;

import com.drabenix.util.exception.ChainableException;

/**
 * Thrown when storing fails.  The error {@code key} and {@code args}
 * arguments are used to create a locale specific error message.
 */
public class StoreException extends ChainableException
	{
	/**
	 * Constructs a {@code StoreException} with the specified detail message.
	 */
	public StoreException(String key)
		{
		// Only the key is given; catalog, args and cause are all null.
		this(null, key, null, null);
		}
		
	/**
	 * Constructs a {@code StoreException} with the specified detail message
	 * and cause.
	 */
	public StoreException(String key, Throwable t)
		{
		// As above, but the cause t is chained.
		this(null, key, null, t);
		}

	/**
	 * Constructs a {@code StoreException} with the specified detail message.
	 * The message can be localized using the specified message catalog.
	 */
	public StoreException(String catalog, String key, Object[] args)
		{
		// ChainableException builds the localized message from the catalog, key and args.
		super(catalog, key, args);
		}

	/**
	 * Constructs a {@code StoreException} with the specified detail message
	 * and cause.  The message can be localized using the specified message
	 * catalog.
	 */
	public StoreException(String catalog, String key, Object[] args, Throwable t)
		{
		super(catalog, key, args, t);
		}
	}
