package com.drabenix.util;

import com.drabenix.error.TLException;

/**
 * A request to cancel a unit of work, handed to ExecutionUnit.cancel. The unit records it and calls
 * doCancelRequest at a point where stopping is safe.
 */
public class CancellationRequest
{
	/** The error code of the exception that doCancelRequest throws. */
	private static final String CANCELLED = "cancelled";

	/**
	 * Makes the cancellation take effect by throwing. Every call throws in the same way, so it may
	 * be called repeatedly for the same request.
	 * @throws TLException always, with code CANCELLED
	 */
	public void doCancelRequest() throws TLException
	{
		throw new TLException(CANCELLED, "Processing was cancelled.");
	}
}
