package com.drabenix.xml.semtex;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.parser.ParserContext;

/**
This interface defines per processing state for handlers. Its primary responsibility is to set up and clean up
 state between processing instances for handlers.
<p>
    To implement this interface and be compliant with the processing system, each processed thread must create its
    own global context during the call to the initialize() method. This object can then be passed as a part of the
    handler processing and used as a place to store state. Critically, the destroy() method of the globalContext
    must be call upon completion of the processing to clean up any state.
</p>
 */
public interface GlobalContext
    {
    /**
    Initializes the context for a particular handler at the beginning of processing.

    @param buffer The open buffer to process
    @param parserContext The context to use during the parsing
    @exception TLException If an exception occurs during initializations, a TLException is thrown.
     */
    public void initialize(CharArrayReference buffer, ParserContext parserContext)
        throws TLException;

    /**
    Cleans up any state or resources associated with the processing of a particular document by a particular handler.
     */
    public void destroy();

    /**
    Sets the value of a named global value on the globalContext.

    @param name The name to use for the value
    @param value The object to use as the value
     */
    public void set(String name, Object value);

    /**
    Retrieves the value of a named global value from the globalContext.

    @param name The name to use for the value
    @return The object stored as the value or null if no such value
     */
        public Object get(String name);
    }
