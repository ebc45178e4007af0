package com.drabenix.util.log;

/**
 * The severity of a message. Priorities are compared by identity; ErrorPriority holds the five
 * levels a ParserContext receives: 1 fatal, 2 error, 4 warning, 8 info and 16 debug.
 */
public class Priority
{
}
