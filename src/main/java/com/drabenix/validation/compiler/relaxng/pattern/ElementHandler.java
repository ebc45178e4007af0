/*
 * Builds an Element component for an element pattern. start creates it and returns it so nested
 * patterns can fill it in. It is named by the resolved name attribute, or created unnamed when
 * that attribute is absent. end attaches the finished element to its Relaxed parent and, unless
 * that parent is the symbol table itself, also adds it to the table.
 */
package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.Element;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.validation.compiler.relaxng.Relaxed;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.common.Attributes;

public class ElementHandler
    extends AbstractPatternHandler
{
    private static final ElementHandler INSTANCE = new ElementHandler();


    public Object
    start(
        ParserContext parserContext,
        RelaxNGState state,
        ValidationContext validationContext,
        Attributes attributes,
        Object parameter)
        throws TLException
    {
        CharArrayReference name = attributes.getValue(state.getAttribute(RelaxNGState.ATTRIBUTE_NAME));

        Element element;

        // The name attribute is optional here; only when present is it resolved through the state
        // before the element is built.
        if (name != null)
        {
            element = new Element(state.resolve(validationContext, name));
        }
        else
        {
            element = new Element();
        }

        return element;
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
        // The cast below needs a Relaxed parent. associate runs before the table check, so the
        // element is linked to its parent in both cases.
        assert(parameter instanceof Relaxed) : "ElementHandler::start(): parent is not relaxed.";

        ((Relaxed)parameter).associate(validationContext, (Element)component);

        // Only the table's entries are compiled: an element below another pattern is entered as
        // a local one, its own context, so its content model is built too.
        if (parameter != state.getSymbolTable())
        {
            // The element serves as both key and value of the new table entry.
            state.getSymbolTable().add((Element)component, (Element)component);
        }
    }


    public static final ElementHandler
    getInstance()
    {
        return INSTANCE;
    }


}
