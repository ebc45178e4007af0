/*
 * Brackets the contents of a define pattern in the symbol table. start enters a definition named
 * by the pattern's name attribute, and end leaves it, so the two calls must pair as the define
 * element opens and closes.
 */
package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.common.Attributes;

public class DefineHandler
    extends AbstractPatternHandler
{
    private static final DefineHandler INSTANCE = new DefineHandler();


    public Object
    start(
        ParserContext parserContext,
        RelaxNGState state,
        ValidationContext validationContext,
        Attributes attributes,
        Object parameter)
        throws TLException
    {
        state.getSymbolTable().enterDefinition(
            attributes.getValue(state.getAttribute(RelaxNGState.ATTRIBUTE_NAME)));

        // Returns the incoming parameter unchanged, so patterns inside the define see the same
        // parent as the define itself.
        return parameter;
    }


    public void
    end(
        ParserContext parserContext,
        RelaxNGState state,
        ValidationContext validationContext,
        Object parameter,
        Object component)
        throws TLException
    {
        // Undoes the enterDefinition made in start, so nested defines unwind in reverse order.
        state.getSymbolTable().exitDefinition();
    }


    public static final DefineHandler
    getInstance()
    {
        return INSTANCE;
    }


}
