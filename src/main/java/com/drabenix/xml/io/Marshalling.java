package com.drabenix.xml.io;

/**
 * Constants shared by the marshallers and unmarshallers of event streams.
 */
public final class Marshalling {

    /** The ten bytes that open every marshalled stream, ahead of the version. */
    public static final byte[] PROTOCOL_HEADER = {
        'D', 'X', 'M', 'L', '-', 'E', 'V', 'E', 'N', 'T'
    };

    private Marshalling() {
    }
}
