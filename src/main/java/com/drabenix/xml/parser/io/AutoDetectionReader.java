package com.drabenix.xml.parser.io;

import com.drabenix.util.ByteArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.io.UCS4BEReader;
import com.drabenix.util.io.UCS4LEReader;
import com.drabenix.util.io.UCS4Unusual2143Reader;
import com.drabenix.util.io.UCS4Unusual3412Reader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * A reader that auto-detects the input xml encoding. If no name can be
 * derived, a default name is given.
 */
public class AutoDetectionReader extends Reader {

    /**
     * The reader picked by autoDetect; every read and close goes to it.
     */
    private Reader m_reader;

    /**
     * Constructs an auto-detecting xml reader.
     */
    public AutoDetectionReader(InputStream in) throws IOException {
        // The stream becomes this Reader's lock object. Detection reads from it here, so
        // construction can throw IOException.
        super(in);
        m_reader = autoDetect(in);
    }
    
    /**
     * defaultEnc applies only when no BOM, byte layout or "<?xm" prefix matches. Short input and a
     * declaration without an encoding still get UTF-8.
     */
    public AutoDetectionReader(InputStream in, String defaultEnc) throws IOException {
      super(in);
      m_reader = autoDetect(in, defaultEnc);
  }

    public int read() throws IOException {
        return m_reader.read();
    }

    public int read(char[] buf) throws IOException {
        return m_reader.read(buf);
    }

    public int read(char[] buf, int offset, int length) throws IOException {
        return m_reader.read(buf, offset, length);
    }

    public void close() throws IOException {
        m_reader.close();
    }

    private static Reader autoDetect(InputStream is) throws IOException {
       return autoDetect(is, "UTF-8");
    }

    /**
     * Uses the same lead-byte rules as AutoDetect but builds the Reader itself. UCS-4 layouts get
     * the matching UCS-4 reader; everything else gets an InputStreamReader for the chosen name.
     */
    private static Reader autoDetect(InputStream is, String defaultEnc)
      throws IOException {
      Reader reader = null;
      String encoding = null;
      byte[] leadBytes = new byte[4];

      int b0, b1, b2, b3;
      // Reads until four bytes arrive or the stream ends; -1 stands for each byte not read.
      int cnt = is.read(leadBytes);
      while (cnt > 0 && cnt < 4) {
        int tmp = is.read(leadBytes, cnt, 4 - cnt);
        if (tmp <= 0)
          break;
        cnt += tmp;
      }
      b0 = (cnt > 0) ? 0xFF & leadBytes[0] : -1;
      b1 = (cnt > 1) ? 0xFF & leadBytes[1] : -1;
      b2 = (cnt > 2) ? 0xFF & leadBytes[2] : -1;
      b3 = (cnt > 3) ? 0xFF & leadBytes[3] : -1;

      // This test must come first, because -1 passes the masked tests below. Only the bytes
      // actually read are kept.
      if (cnt < 4) {
        is = new ByteArrayInputStream(leadBytes, 0, cnt);
        encoding = "UTF-8";
      }
      else if ((b0 & 0xFF) == 0xFF && (b1 & 0xFE) == 0xFE && (b2 != 0 || b3 != 0)) {
        // The BOM is consumed, and the two following bytes are unread in reverse so b2 is read
        // first. A nonzero b2 or b3 keeps this apart from the UCS-4 BOM test below.
        encoding = "UTF-16LE";
        is = new PushbackInputStream(is, 2);
        ((PushbackInputStream) is).unread(b3);
        ((PushbackInputStream) is).unread(b2);
      }
      else if ((b0 & 0xFE) == 0xFE && (b1 & 0xFF) == 0xFF && (b2 != 0 || b3 != 0)) {
        encoding = "UTF-16BE";
        is = new PushbackInputStream(is, 2);
        ((PushbackInputStream) is).unread(b3);
        ((PushbackInputStream) is).unread(b2);
      }
      else if ((b0 & 0xFF) == 0xFF && (b1 & 0xFE) == 0xFE && b2 == 0x00 && b3 == 0x00) {
        encoding = "UCS4-LE";
        // All four BOM bytes stay consumed before the UCS-4 reader starts.
        reader = new UCS4LEReader(is);
      }
      else if ((b2 & 0xFE) == 0xFE && (b3 & 0xFF) == 0xFF && b0 == 0x00 && b1 == 0x00) {
        encoding = "UCS4-BE";
        reader = new UCS4BEReader(is);
      }
      else if ((b2 & 0xFF) == 0xFF && (b3 & 0xFE) == 0xFE && b0 == 0x00 && b1 == 0x00) {
        encoding = "UCS4-2143";
        reader = new UCS4Unusual2143Reader(is);
      }
      else if ((b0 & 0xFE) == 0xFE && (b1 & 0xFF) == 0xFF && b2 == 0x00 && b3 == 0x00) {
        encoding = "UCS4-3412";
        reader = new UCS4Unusual3412Reader(is);
      }
      // No BOM
      else if (b0 == 0x00 && b1 == 0x00 && b2 == 0x00 && (b3 & 0x3C) == 0x3C) {
        // 0x3C is '<' and 0x3F is '?', but these masks also accept other bytes with the same bits
        // set. encoding stays null on these paths and goes unused, since reader is set.
        reader = new UCS4BEReader(pushBack(is, leadBytes));
      }
      else if ((b0 & 0x3C) == 0x3C && b1 == 0x00 && b2 == 0x00 && b3 == 0x00) {
        reader = new UCS4LEReader(pushBack(is, leadBytes));
      }
      else if (b0 == 0x00 && b1 == 0x00 && (b2 & 0x3C) == 0x3C && b3 == 0x00) {
        reader = new UCS4Unusual2143Reader(pushBack(is, leadBytes));
      }
      else if (b0 == 0x00 && (b1 & 0x3C) == 0x3C && b2 == 0x00 && b3 == 0x00) {
        reader = new UCS4Unusual3412Reader(pushBack(is, leadBytes));
      }
      else if (b0 == 0x00 && (b1 & 0x3C) == 0x3C && b2 == 0x00 && (b3 & 0x3F) == 0x3F) {
        reader = new InputStreamReader(pushBack(is, leadBytes), Charset.forName("UTF-16BE"));
      }
      else if ((b0 & 0x3C) == 0x3C && b1 == 0x00 && (b2 & 0x3F) == 0x3F && b3 == 0x00) {
        reader = new InputStreamReader(pushBack(is, leadBytes), Charset.forName("UTF-16LE"));
      }
      else if (b0 == 0x3C && b1 == 0x3F && b2 == 0x78 && b3 == 0x6D) {
        // Starts with "<?xm": read the encoding declaration from the raw
        // bytes, then push them back onto the stream.
        PushbackInputStream pb = new PushbackInputStream(is, 64);

        // Returns the declared name or UTF-8, never defaultEnc.
        encoding = scanAheadForEncodingInASCII(pb);
        is = pb;
      }
      else if ((b0 & 0xFF) == 0xEF && (b1 & 0xFF) == 0xBB && (b2 & 0xFF) == 0xBF) {
        is = new PushbackInputStream(is, 1);
        ((PushbackInputStream) is).unread(b3);
        encoding = "UTF-8";
      }
      else {
        is = new PushbackInputStream(is, 4);
        ((PushbackInputStream) is).unread(b3);
        ((PushbackInputStream) is).unread(b2);
        ((PushbackInputStream) is).unread(b1);
        ((PushbackInputStream) is).unread(b0);

        // No recognizable prefix: fall back to the default encoding.
        encoding = defaultEnc;
      }

      // encoding is set on every path that leaves reader null, defaultEnc included. An unknown
      // name makes InputStreamReader throw UnsupportedEncodingException.
      if (reader == null) reader = new InputStreamReader(is, encoding);

      return reader;
  }

    /**
     * Puts the four lead bytes back in front of the stream, for the layouts without a byte order
     * mark, whose first bytes are already text.
     */
    private static InputStream pushBack(InputStream is, byte[] leadBytes) throws IOException {
        PushbackInputStream pb = new PushbackInputStream(is, 4);
        pb.unread(leadBytes, 0, 4);
        return pb;
    }

    /**
     * Inspects the lead bytes without consuming anything. Returns null for fewer than four bytes
     * or no match, such as a plain "<?xm" start. bomSize is the number of leading BOM bytes: 2 for
     * UTF-16, 4 for UCS-4, 3 for UTF-8 and 0 for BOM-less layouts. For example, EF BB BF 3C gives
     * UTF-8 with bomSize 3.
     */
    public static ByteOrderMark getEncodingForByteOrderMark(ByteArrayReference leadBytesArrayRef) {

        String encoding = null;
        int bomSize = 0;

        int b0, b1, b2, b3;
        int cnt = leadBytesArrayRef.getLength();
        b0 = (cnt > 0) ? 0xFF & leadBytesArrayRef.byteAt(0) : -1;
        b1 = (cnt > 1) ? 0xFF & leadBytesArrayRef.byteAt(1) : -1;
        b2 = (cnt > 2) ? 0xFF & leadBytesArrayRef.byteAt(2) : -1;
        b3 = (cnt > 3) ? 0xFF & leadBytesArrayRef.byteAt(3) : -1;

        // The guard matters because -1 satisfies the masked tests (-1 & 0x3C == 0x3C).
        if (cnt >= 4) {
        // Order matters: FF FE 00 00 counts as UCS-4 only because the UTF-16 test requires a
        // nonzero b2 or b3.
        if ((b0 & 0xFF) == 0xFF && (b1 & 0xFE) == 0xFE &&
            (b2 != 0 || b3 != 0)) {
            // Little-endian UTF-16 unicode, with BOM.
            encoding = "UTF-16LE";
            bomSize = 2;
        } else if ((b0 & 0xFE) == 0xFE && (b1 & 0xFF) == 0xFF &&
            (b2 != 0 || b3 != 0)) {
            // BigEndian UTF-16 unicode, with BOM.
            encoding = "UTF-16BE";
            bomSize = 2;
        } else if ((b0 & 0xFF) == 0xFF && (b1 & 0xFE) == 0xFE &&
            b2 == 0x00 && b3 == 0x00) {
            // Little-endian UCS-4 unicode (4321 order), with BOM.
            encoding = "UCS4-LE";
            bomSize = 4;
        } else if ((b2 & 0xFE) == 0xFE && (b3 & 0xFF) == 0xFF &&
            b0 == 0x00 && b1 == 0x00) {
            // BigEndian UCS-4 unicode (1234 order), with BOM.
            encoding = "UCS4-BE";
            bomSize = 4;
        } else if ((b2 & 0xFF) == 0xFF && (b3 & 0xFE) == 0xFE &&
            b0 == 0x00 && b1 == 0x00) {
            // UCS-4 unicode (2143 order), with BOM.
            encoding = "UCS4-2143";
            bomSize = 4;
        } else if ((b0 & 0xFE) == 0xFE && (b1 & 0xFF) == 0xFF &&
            b2 == 0x00 && b3 == 0x00) {
            // UCS-4 unicode (3412 order), with BOM.
            encoding = "UCS4-3412";
            bomSize = 4;
        }
        // No BOM
        else if (b0 == 0x00 &&
            b1 == 0x00 &&
            b2 == 0x00 &&
            (b3 & 0x3C) == 0x3C) {
            // BigEndian UCS-4 unicode (1234 order), without BOM.
            encoding = "UCS4-BE";
        } else if ((b0 & 0x3C) == 0x3C &&
            b1 == 0x00 &&
            b2 == 0x00 &&
            b3 == 0x00) {
            // Little-endian UCS-4 unicode (4321 order), without BOM.
            encoding = "UCS4-LE";
        } else if (b0 == 0x00 &&
            b1 == 0x00 &&
            (b2 & 0x3C) == 0x3C &&
            b3 == 0x00) {
            // UCS-4 unicode (2143 order), without BOM.
            encoding = "UCS4-2143";
        } else if (b0 == 0x00 &&
            (b1 & 0x3C) == 0x3C &&
            b2 == 0x00 &&
            b3 == 0x00) {
            // UCS-4 unicode (3412 order), without BOM.
            encoding = "UCS4-3412";
        } else if (b0 == 0x00 && (b1 & 0x3C) == 0x3C &&
            b2 == 0x00 && (b3 & 0x3F) == 0x3F) {
            // 00 3C 00 3F is '<' '?' in big-endian UTF-16 without a BOM.
            encoding = "UTF-16BE";
        } else if ((b0 & 0x3C) == 0x3C &&
            b1 == 0x00 &&
            (b2 & 0x3F) == 0x3F &&
            b3 == 0x00) {
            encoding = "UTF-16LE";
        } else if (b0 == 0xEF &&
            b1 == 0xBB &&
            b2 == 0xBF) {
            // b3 is not checked here.
            bomSize = 3;
            encoding = "UTF-8";
        }
        }
        
        return (encoding != null) ? new ByteOrderMark(encoding,bomSize) : null;
    }

    
    /**
     * Unlike AutoDetect, this reads only once, so a short read leaves part of the declaration
     * unseen and the result falls back to UTF-8.
     */
    private static String scanAheadForEncodingInASCII(PushbackInputStream in) throws IOException {

        byte bytes[] = new byte[64];

        int cnt;

        // Bytes land at 4-63, behind the four lead bytes restored below; cnt counts all of them.
        cnt = 4 + in.read(bytes, 4, 60);

        String encoding = "UTF-8";

        int encodingStart = 0;
        int encodingEnd = 0;

        // Restore the four lead bytes already consumed by the caller.
        bytes[0] = '<';
        bytes[1] = '?';
        bytes[2] = 'x';
        bytes[3] = 'm';

        if (bytes[4] != 'l') {
            // Not an XML declaration; keep the default encoding.
        }
        else {
            // Skip past the <?xml prefix
            int pos = 5;

            // Skip whitespace, then expect version=
            while (pos < cnt && CharacterClasses.isWhitespace(
                    (char) bytes[pos])) {
                pos++;
            }

            for (int i = 0; i < "version=".length(); i++) {
                if (pos >= cnt || bytes[pos] != "version=".charAt(i)) {
                    // MAX_VALUE fails every later pos < cnt test, so a missing version= or
                    // encoding= yields UTF-8.
                    pos = Integer.MAX_VALUE;
                    break;
                }
                pos += 1;
            }
            // Only go on if version= was found inside the buffer.
            if (pos < cnt) {
                // Any byte after version= serves as the delimiter, and the scan skips to its next
                // occurrence.
                byte delim = bytes[pos];

                // Skip the version string.
                pos++;
                while (pos < cnt) {
                    if (bytes[pos] == delim) break;
                    else pos += 1;
                }

                // And then find encoding after the whitespace
                pos++;
                while (pos < cnt && CharacterClasses.isWhitespace(
                        (char) bytes[pos])) {
                    pos++;
                }

                for (int i = 0; i < "encoding=".length(); i++) {
                    if (pos >= cnt || bytes[pos] != "encoding=".charAt(i)) {
                        pos = Integer.MAX_VALUE;
                        break;
                    }
                    pos += 1;
                }

                if (pos < cnt) {
                    delim = bytes[pos];
                    if (delim == '"' || delim == '\'') {
                        // For <?xml version="1.0" encoding="UTF-8"?> this gives encodingStart 30.
                        // The loop stops at the closing quote with encodingEnd 35, and "UTF-8" is
                        // decoded as ASCII.
                        encodingEnd = encodingStart = ++pos;

                        while (encodingEnd < cnt && bytes[encodingEnd] != delim) {
                            encodingEnd++;
                        }
                    } else {
                        // MIN_VALUE keeps encodingEnd below encodingStart, so an unquoted value
                        // leaves UTF-8.
                        encodingEnd = Integer.MIN_VALUE;
                    }
                }
            }

            if (encodingEnd > encodingStart) {
                encoding = new String(bytes, encodingStart,
                                      encodingEnd - encodingStart,
                                      "ASCII");
            }
        }
        // The lead bytes are pushed back too, so reading restarts at "<?xm". The cnt bytes fit
        // the 64-byte pushback.
        in.unread(bytes, 0, cnt);
        return encoding;
    }
}
