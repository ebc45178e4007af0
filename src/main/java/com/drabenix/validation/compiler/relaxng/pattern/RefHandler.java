/*
 * Creates a DefinitionComponent for a ref pattern, bound to the state's symbol table and named by
 * the name attribute when one is given. It attaches the component to the enclosing Relaxed parent
 * at once and returns it as the parent for nested patterns.
 */
package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.DefinitionComponent;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.validation.compiler.relaxng.Relaxed;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.common.Attributes;

public class RefHandler
    extends AbstractPatternHandler
{
    private static final RefHandler INSTANCE = new RefHandler();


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

        DefinitionComponent component;

        if (name != null)
        {
            // The name is looked up in the parser's name table with a null namespace, not resolved
            // through the state as ElementHandler does.
            component = new DefinitionComponent(state.getSymbolTable(), parserContext.getNameTable().get(null, name));
        }
        else
        {
            component = new DefinitionComponent(state.getSymbolTable());
        }

        ((Relaxed)parameter).associate(validationContext, component);

        return component;
    }


    public static final RefHandler
    getInstance()
    {
        return INSTANCE;
    }


}
