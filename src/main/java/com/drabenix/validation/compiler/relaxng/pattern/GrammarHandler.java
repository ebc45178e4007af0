/*
 * Makes the state's symbol table the parent of the patterns inside a grammar by returning it from
 * start. ElementHandler.end compares its parent with this table to tell direct children from
 * nested elements.
 */
package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.common.Attributes;

public class GrammarHandler
    extends AbstractPatternHandler
{
    private static final GrammarHandler INSTANCE = new GrammarHandler();


    public Object
    start(
        ParserContext parserContext,
        RelaxNGState state,
        ValidationContext validationContext,
        Attributes attributes,
        Object parameter)
        throws TLException
    {
        return state.getSymbolTable();
    }


    public static final GrammarHandler
    getInstance()
    {
        return INSTANCE;
    }


}
