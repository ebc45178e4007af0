package com.drabenix.tools;

import com.drabenix.error.TLMessageEnabled;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.ParserOptions;
import com.drabenix.xml.types.XSBoolean;

/**
 * The purpose of this class is to provide a simple parser environment
 * which has only one common use for examples:
 * - log to console (stderr)
 *
 */
public class CommandLineParserContext extends DefaultParserContext
{
    public CommandLineParserContext()
    {
        // Each default context gets its own fresh name table.
        this(new QNameTable());
    }

    public CommandLineParserContext(QNameTable table)
    {
        super(table);
    }

    /**
     * Receive a fatal, error, warning, info or debug event and print it to
     * stderr, prefixed with its priority.
     * @param priority Priority in question: 1 fatal, 2 error, 4 warning,
     * 8 info, 16 debug.
     * @param message the message to log
     * @return false for fatal messages, true otherwise
     * @see com.drabenix.util.log.Priority
    */
    public final boolean addMessage(
        int priority, 
        TLMessageEnabled message
    )
    {
        // The prefix is printed first. An unknown priority throws from preamble before the message
        // is printed.
        preamble(priority);
        System.err.println(message.getMessage());

        /* Fatal messages causes parser to exit, all others
        doesn't */
        return (priority == 1 ? false: true);
    }

    /** 
     * Retrieve a named parser option
     * @param name name of the option
     * @return CharArrayReference or null if non-existant
     */
    public CharArrayReference getOption(QName name)
    {
        // This only runs with assertions enabled. Without them a null name fails on equals
        // instead.
        assert (name != null) :
            "DefaultParserContext::getOption(): option is null.";

        // Set the non standard feature of keeping track of the line numbers
        if (name.equals(ParserOptions.TRACK_LINE_NUMBERS))
        {
            // Line tracking is the only option this context reports. Every other name yields null.
            return (XSBoolean.TRUE);
        }

        return (null);
    }

    /* private helpers */
    private static void preamble(int priority)
    {
        // Only the exact values 1, 2, 4, 8 and 16 are accepted. Any other value, including combined
        // ones such as 3, throws a RuntimeException.
        switch (priority)
        {
            case 1  : System.err.print("[fatal]: ");  break;
            case 2  : System.err.print("[error]: ");  break;
            case 4  : System.err.print("[warning]: ");  break;
            case 8  : System.err.print("[info]: ");  break;
            case 16 : System.err.print("[debug]: ");  break;
            default : throw new RuntimeException("unknown priority");
        }
    }


}
