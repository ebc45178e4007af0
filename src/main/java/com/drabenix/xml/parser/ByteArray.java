package com.drabenix.xml.parser;

/**
 * Accumulates bytes in a chain of fixed-size blocks.
 */
class ByteArray
{
    static final int MAX = 64;
    
    ByteArray previous = null;
    
    ByteArray next = null;
            
    byte[] bytes;
    
    int current = 0;
    
    public ByteArray()
    {
        bytes = new byte[MAX];
    }
    
    /**
     * Appends a byte, starting a new linked block when this one is full.
     *
     * @param b the byte to append
     * @return the block that received the byte
     */
    public ByteArray setByte(byte b)
    {
        if (current < MAX) 
        {
            bytes[current++] = b;
            return this;
        }         
        next = new ByteArray();
        next.previous = this;
        return next.setByte(b);
    }
    
    /**
     * @return the bytes held in this block
     */
    public byte[] getByteArray()
    {
        // A partly filled block yields a trimmed copy, for example 10 bytes gives a 10-byte array.
        // A full block returns its own array.
        if (current < MAX)
        {
            byte[] value = new byte[current];
            System.arraycopy(bytes, 0, value, 0, current);
            return value;
        }
        return bytes;
        
    }

}
