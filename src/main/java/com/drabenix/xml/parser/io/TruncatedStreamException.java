package com.drabenix.xml.parser.io;

import java.io.IOException;

/**
 * The input ended in the middle of a character.
 */
public class TruncatedStreamException extends IOException {

    private static final long serialVersionUID = 2981554120939816102L;
}
