/*
 * Turns a group pattern into a SequenceParticle. start creates an empty sequence and returns it as
 * the parent of the group's children. end runs after those children are handled and attaches the
 * filled sequence to the enclosing Relaxed parent.
 */
package com.drabenix.validation.compiler.relaxng.pattern;

import com.drabenix.error.TLException;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.compiler.relaxng.RelaxNGState;
import com.drabenix.validation.compiler.relaxng.Relaxed;
import com.drabenix.validation.model.particle.SequenceParticle;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.common.Attributes;

public class GroupHandler
    extends AbstractPatternHandler
{
    private static final GroupHandler INSTANCE = new GroupHandler();


    public Object
    start(
        ParserContext parserContext,
        RelaxNGState state,
        ValidationContext validationContext,
        Attributes attributes,
        Object parameter)
        throws TLException
    {
        // A new particle is made for each group because the handler is a shared singleton and
        // keeps no state between calls.
        return new SequenceParticle();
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
        ((Relaxed)parameter).associate(validationContext, (SequenceParticle)component);
    }


    public static final GroupHandler
    getInstance()
    {
        return INSTANCE;
    }


}
