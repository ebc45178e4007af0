/*
 * Makes a pattern transparent. start hands the parent back unchanged, so nested patterns attach to
 * the enclosing component, and the inherited no-op text and end add nothing.
 */
package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.common.Attributes;

public class IgnoreHandler
    extends AbstractPatternHandler
{
    private static final IgnoreHandler INSTANCE = new IgnoreHandler();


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


    public static final IgnoreHandler
    getInstance()
    {
        return INSTANCE;
    }


}
