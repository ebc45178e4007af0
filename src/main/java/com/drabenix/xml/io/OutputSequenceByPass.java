/*
 * Output sequence whose only own behavior is reporting no name table; every other method comes
 * from AbstractOutputSequence.
 */
package com.drabenix.xml.io;

import com.drabenix.util.xml.QNameTable;

public class OutputSequenceByPass
        extends AbstractOutputSequence
{

    /**
     * @see com.drabenix.xml.io.OutputSequence#getNameTable()
     */
    public QNameTable getNameTable()
    {
        return null;
    }

}
