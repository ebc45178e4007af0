package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.common.Attributes;

public class TextHandler
    extends AbstractPatternHandler
{
    private static final TextHandler INSTANCE = new TextHandler();


    /**
     * The parent must be an Element. This only sets its options to ALLOWS_TEXT and returns null, as text has
     * no component of its own.
     */
    public Object
    start(
        ParserContext parserContext,
        RelaxNGState state,
        ValidationContext validationContext,
        Attributes attributes,
        Object parameter)
        throws TLException
    {
        ((Element)parameter).setOptions(SchemaComponent.ALLOWS_TEXT);

        return null;
    }


    public static final TextHandler
    getInstance()
    {
        return INSTANCE;
    }


}
