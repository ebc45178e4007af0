/*
 * Output sequence for the command-line tools that keeps no name table and ignores every
 * notification, so notify never prints anything or throws.
 */
package com.drabenix.tools;

import com.drabenix.error.TLException;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.AbstractOutputSequence;

public class CommandLineOutputSequence extends AbstractOutputSequence
{
    public CommandLineOutputSequence()
    {
        super();
    }

    public final QNameTable getNameTable()
    {
        /* no name table is maintained */
        return null;
    }

    public void notify(final Priority priority, final TLException e)
    throws TLException
    {
        /* notifications are ignored */
    }
}
