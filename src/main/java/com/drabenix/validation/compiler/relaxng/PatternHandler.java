/*
 * Callbacks that turn one RELAX NG schema element into a pattern object: start receives the
 * collected attributes and the parent's pattern and returns the element's own pattern, which text
 * and end then get back as newPattern, with the parent's pattern as currentPattern.
 */
package com.drabenix.validation.compiler.relaxng;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.ValidationContext;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.common.Attributes;

public interface PatternHandler {
  public Object start(
    ParserContext parserContext,
    RelaxNGState relaxNGState,
    ValidationContext validationContext,
    Attributes attributes,
    Object currentPattern)
    throws TLException;

  public void text(
    ParserContext parserContext,
    RelaxNGState relaxNGState,
    ValidationContext validationContext,
    Object currentPattern,
    Object newPattern,
    CharArrayReference text,
    boolean isLast)
    throws TLException;

  public void end(
    ParserContext parserContext,
    RelaxNGState relaxNGState,
    ValidationContext validationContext,
    Object currentPattern,
    Object newPattern)
    throws TLException;

  /**
   * True asks the caller to join split text into a single text call with isLast set.
   */
  public boolean isCompleteTextRequired();
}
