/*
 * Handles a name pattern by resolving its text through the state and setting the result as the
 * name of the enclosing Relaxed parent.
 */
package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.validation.compiler.relaxng.Relaxed;
import com.drabenix.xml.parser.ParserContext;

public class NameHandler
    extends AbstractPatternHandler
{
    private static final NameHandler INSTANCE = new NameHandler();


    public void
    text(
        ParserContext parserContext,
        RelaxNGState state,
        ValidationContext validationContext,
        Object parameter,
        Object component,
        CharArrayReference text,
        boolean complete)
        throws TLException
    {
        // Holds because isCompleteTextRequired returns true, so the name arrives as one piece
        // rather than split across calls.
        assert(complete) : "NameHandler::text(): text is not complete.";

        ((Relaxed)parameter).name(state.resolve(validationContext, text));
    }


    /**
     * Final, so no subclass can switch back to partial text and break the assertion in text.
     */
    public final boolean
    isCompleteTextRequired()
    {
        return true;
    }


    public static final NameHandler
    getInstance()
    {
        return INSTANCE;
    }


}
