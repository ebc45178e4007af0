/*
 * Passes a start pattern through: start returns the parent unchanged, so the pattern inside
 * attaches directly to the enclosing component.
 */
package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.common.Attributes;

public class StartHandler
    extends AbstractPatternHandler
{
    private static final StartHandler INSTANCE = new StartHandler();


    public Object
    start(
        ParserContext parserContext,
        RelaxNGState state,
        ValidationContext validationContext,
        Attributes attributes,
        Object parameter)
        throws TLException
    {
        return parameter;
    }


    public static final StartHandler
    getInstance()
    {
        return INSTANCE;
    }


}
