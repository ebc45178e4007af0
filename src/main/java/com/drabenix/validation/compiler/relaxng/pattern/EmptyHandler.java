/*
 * Handles an empty pattern by giving the parent component the shared empty content model. The
 * parent must be a SchemaComponent, or the cast fails.
 */
package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.validation.model.EmptyContentModel;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.common.Attributes;

public class EmptyHandler
    extends AbstractPatternHandler
{
    private static final EmptyHandler INSTANCE = new EmptyHandler();


    public Object
    start(
        ParserContext parserContext,
        RelaxNGState state,
        ValidationContext validationContext,
        Attributes attributes,
        Object parameter)
        throws TLException
    {
        ((SchemaComponent)parameter).setContentModel(EmptyContentModel.getInstance());

        // Returns null because empty creates no component of its own for any nested pattern to
        // attach to.
        return null;
    }


    public static final EmptyHandler
    getInstance()
    {
        return INSTANCE;
    }


}
