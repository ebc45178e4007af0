/*
 * Declares the two callbacks of a per-kind schema annotator. onDefinition receives a component
 * with its attributes and a name table, and onAppInfo returns an OutputSequence for a component.
 * SchemaAnnotator holds one for each component kind.
 */
package com.drabenix.validation.compiler.schema;

import com.drabenix.error.TLException;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.common.Attributes;

public interface ComponentAnnotator
{


    public void
    onDefinition(
        QNameTable nameTable,
        ParserContext parserContext,
        SchemaComponent component,
        Attributes attributes)
        throws TLException;


    public OutputSequence
    onAppInfo(
        ParserContext parserContext,
        SchemaComponent component)
        throws TLException;


}
