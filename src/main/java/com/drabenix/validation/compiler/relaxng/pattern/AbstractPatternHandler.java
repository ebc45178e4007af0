/*
 * Supplies do-nothing defaults for every pattern handler callback, so a subclass overrides only
 * the ones it needs. start returns null, text and end do nothing, and isCompleteTextRequired
 * returns false, so text may come in pieces unless a subclass asks for it whole.
 */
package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.PatternHandler;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.common.Attributes;

public class AbstractPatternHandler
    implements PatternHandler
{


    public Object
    start(
        ParserContext parserContext,
        RelaxNGState state,
        ValidationContext validationContext,
        Attributes attributes,
        Object parameter)
        throws TLException
    {
        return null;
    }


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
    }


    /**
     * A subclass that must see its whole text in one text call returns true here; NameHandler does
     * this and asserts the complete flag.
     */
    public boolean
    isCompleteTextRequired()
    {
        return false;
    }


}
