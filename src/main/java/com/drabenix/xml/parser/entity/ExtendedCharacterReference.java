/*
 * Holds a supplementary code point as its UTF-16 surrogate pair of two chars and presents it as a
 * parsed, resolved, unnamed, non-external entity. The constructor splits the code point into high
 * and low surrogates, and calculateExtendedCharacter reverses that split. Both getValue methods
 * expose the two chars, either as a bounded subsequence or as a forward iterator that can step
 * back by one.
 */
package com.drabenix.xml.parser.entity;

import com.drabenix.error.TLException;
import com.drabenix.util.CancellationRequest;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.xml.parser.Entity;
import com.drabenix.xml.parser.ErrorListener;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.io.CharacterIterator;

import java.io.IOException;
import java.io.Writer;

/**
 * Character reference whose code point is stored as a surrogate pair of 2 characters.
 *
 */
public class ExtendedCharacterReference extends CharArraySequence implements Entity {
  public ExtendedCharacterReference(int point) {
	// High surrogate is 0xD800 plus the top ten bits of point minus 0x10000, and the low surrogate
	// is 0xDC00 plus the bottom ten; 0x1F600 gives 0xF600, so the pair is 0xD800+0x3D = 0xD83D and
	// 0xDC00+0x200 = 0xDE00, for point in 0x10000..0x10FFFF.
	super(new char[] { (char) ((((point - 0x10000) / 0x400) + 0xd800)),
			  (char) ((((point - 0x10000) % 0x400) + 0xdc00)) });
  }
  
  public static int calculateExtendedCharacter(int ch1, int ch2) {
    // Inverse of the constructor's split: 0xD83D and 0xDE00 give 0x3D*0x400 + 0x200 + 0x10000 =
    // 0x1F600.
    return ((ch1 - 0xd800) * 0x0400) + (ch2 - 0xdc00) + 0x10000;
  }

  // from Entity
  public final boolean isFromExternalSubset() {
    return false;
  }

  public final boolean isGeneral() {
    return false;
  }

  public final boolean isParameter() {
    return false;
  }

  public final boolean isFinal() {
    return false;
  }

  public final boolean isExternal() {
    return false;
  }

  public final boolean isParsed() {
    return true;
  }

  public final CharArrayReference getName() {
    return null;
  }

  public CharArrayReference getValue(ErrorListener listener,
                                     ParserContext context, int offset, int length,
                                     boolean includeSpace)
          throws TLException {
    assert !includeSpace : "ExtendedCharacterReference::getValue(): whitespace should not be included around character references.";
    // The whole pair is returned as itself when the range covers both chars; otherwise the end is
    // clipped to 2, so offset 1 with length 5 yields only the low surrogate and offset 0 with
    // length 1 only the high one.
    return (offset <= 0 && length >= 2) ? this : getSubSequence(offset, offset + Math.min(length, 2 - offset));
  }

  public final CharacterIterator getValue(ParserContext context,
                                                            ErrorListener listener,
                                                            boolean isPEReference) {
    return new CharacterIterator() {
        int m_offset = 0;

        public boolean hasNext() {
          // Position runs from 0 to 2; peek answers -1 for any index past the pair, and backup
          // steps back one so the next call to next rereads that char.
          return m_offset < 2;
        }

        public char next() {
          return charAt(m_offset++);
        }

        public int peek(int n) {
          n += m_offset;
          return (n < 2) ? charAt(n) : -1;
        }

        public void backup() {
          --m_offset;
        }
      };
  }

  public final boolean isBuiltIn() {
    return false;
  }

  public final boolean isResolved() {
    return true;
  }

  public final boolean isIncludedAsMarkup() {
    return false;
  }

  public com.drabenix.util.StackTraceElement getStackTraceElement() {
    return new com.drabenix.util.StackTraceElement(
        "Character Reference [" + this + "]", -1, -1);
  }

  public void describe(Writer sink) throws IOException {
    sink.write("Character Reference [" + this + "]");
  }

  public void cancel(CancellationRequest details) {
  }

  public boolean isInteractive() {
    return true;
  }

  // Maps hexadecimal digit characters to their values.
  private static final byte[] HEX_LOOKUP;

  static {
    HEX_LOOKUP = new byte[Math.max('0', Math.max('f', 'F')) + 1];

    HEX_LOOKUP['0'] = 0;
    HEX_LOOKUP['1'] = 1;
    HEX_LOOKUP['2'] = 2;
    HEX_LOOKUP['3'] = 3;
    HEX_LOOKUP['4'] = 4;
    HEX_LOOKUP['5'] = 5;
    HEX_LOOKUP['6'] = 6;
    HEX_LOOKUP['7'] = 7;
    HEX_LOOKUP['8'] = 8;
    HEX_LOOKUP['9'] = 9;
    HEX_LOOKUP['a'] = 10;
    HEX_LOOKUP['b'] = 11;
    HEX_LOOKUP['c'] = 12;
    HEX_LOOKUP['d'] = 13;
    HEX_LOOKUP['e'] = 14;
    HEX_LOOKUP['f'] = 15;
    HEX_LOOKUP['A'] = 10;
    HEX_LOOKUP['B'] = 11;
    HEX_LOOKUP['C'] = 12;
    HEX_LOOKUP['D'] = 13;
    HEX_LOOKUP['E'] = 14;
    HEX_LOOKUP['F'] = 15;
  }
}
