/*
 * Picks a character encoding for an XML byte stream by reading up to four lead bytes and matching
 * them against byte order marks, zero-padded '<' layouts and the "<?xm" prefix. autoDetect
 * repositions the stream so that reading starts after any byte order mark, or at the first byte
 * otherwise. It then hands the stream, encoding name and flags to CharXMLReaderFactory, or to
 * UCS4Factory for UCS-4 marks. For "<?xm", scanAheadForEncodingInASCII reads the declared encoding
 * from the raw bytes and pushes them back.
 */
package com.drabenix.xml.parser.io;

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

@SuppressWarnings("deprecation")
public final class AutoDetect {

  public static XMLReader autoDetect(InputStream in, int flags) throws IOException {
    XMLReaderFactory factory = CharXMLReaderFactory.getInstance();

    Reader reader = null;
    String encoding = null;
    byte[] leadBytes = new byte[4];

    int b0, b1, b2, b3;
    // Reads until four bytes arrive or the stream ends, so only a truly short input takes the
    // short-input path.
    int cnt = in.read(leadBytes);
    while (cnt > 0 && cnt < 4) {
      int tmp = in.read(leadBytes, cnt, 4 - cnt);
      if (tmp <= 0)
        break;
      cnt += tmp;
    }
    // Masking turns each signed byte into 0 to 255. The -1 entries occur only when cnt < 4, and
    // the first branch takes that case before any mark test.
    b0 = (cnt > 0) ? 0xFF & leadBytes[0] : -1;
    b1 = (cnt > 1) ? 0xFF & leadBytes[1] : -1;
    b2 = (cnt > 2) ? 0xFF & leadBytes[2] : -1;
    b3 = (cnt > 3) ? 0xFF & leadBytes[3] : -1;

    // Fewer than four bytes means the stream has ended, so the bytes already read become the whole
    // input, decoded as UTF-8.
    if (cnt < 4) {
      in = new ByteArrayInputStream(leadBytes, 0, cnt);
      encoding = "UTF-8";
    }
    else if ((b0 & 0xFF) == 0xFF && (b1 & 0xFE) == 0xFE &&
             (b2 != 0 || b3 != 0))
    {
      // FF FE followed by, say, 3C 00 is a UTF-16LE mark; a nonzero third or fourth byte separates
      // it from the UCS-4 mark FF FE 00 00. PushbackInputStream returns the last unread byte
      // first, so unreading b3 before b2 restores their order.
      encoding = "UTF-16LE";
      in = new PushbackInputStream(in, 2);
      ((PushbackInputStream) in).unread(b3);
      ((PushbackInputStream) in).unread(b2);
    }
    else if ((b0 & 0xFE) == 0xFE && (b1 & 0xFF) == 0xFF &&
             (b2 != 0 || b3 != 0))
    {
      encoding = "UTF-16BE";
      in = new PushbackInputStream(in, 2);
      ((PushbackInputStream) in).unread(b3);
      ((PushbackInputStream) in).unread(b2);
    }
    else if ((b0 & 0xFF) == 0xFF && (b1 & 0xFE) == 0xFE &&
             b2 == 0x00 && b3 == 0x00)
    {
      // All four mark bytes stay consumed, and UCS4Factory decodes what follows them.
      encoding = "UCS4-LE";
      factory = UCS4Factory.getInstance();
    }
    else if ((b2 & 0xFE) == 0xFE && (b3 & 0xFF) == 0xFF &&
             b0 == 0x00 && b1 == 0x00)
    {
      encoding = "UCS4-BE";
      factory = UCS4Factory.getInstance();
    }
    else if ((b2 & 0xFF) == 0xFF && (b3 & 0xFE) == 0xFE &&
             b0 == 0x00 && b1 == 0x00)
    {
      encoding = "UCS4-2143";
      factory = UCS4Factory.getInstance();
    }
    else if ((b0 & 0xFE) == 0xFE && (b1 & 0xFF) == 0xFF &&
             b2 == 0x00 && b3 == 0x00)
    {
      encoding = "UCS4-3412";
      factory = UCS4Factory.getInstance();
    }
// No BOM
    else if (b0 == 0x00 && b1 == 0x00 && b2 == 0x00 && (b3 & 0x3C) == 0x3C) {
      // 0x3C is '<'. Each of these branches looks for it padded with zero bytes in one byte order,
      // e.g. 00 00 00 3C for big-endian UCS-4.
      reader = new UCS4BEReader(in);
    }
    else if ((b0 & 0x3C) == 0x3C && b1 == 0x00 && b2 == 0x00 && b3 == 0x00) {
      reader = new UCS4LEReader(in);
    }
    else if (b0 == 0x00 && b1 == 0x00 && (b2 & 0x3C) == 0x3C && b3 == 0x00) {
      reader = new UCS4Unusual2143Reader(in);
    }
    else if (b0 == 0x00 && (b1 & 0x3C) == 0x3C && b2 == 0x00 && b3 == 0x00) {
      reader = new UCS4Unusual3412Reader(in);
    }
    else if (b0 == 0x00 && (b1 & 0x3C) == 0x3C && b2 == 0x00 &&
             (b3 & 0x3F) == 0x3F)
    {
      // 00 3C 00 3F is "<?" in UTF-16BE. Because the tests use masks, any byte with those bits set
      // also matches.
      reader = new InputStreamReader(in, Charset.forName("UTF-16BE"));
    }
    else if ((b0 & 0x3C) == 0x3C && b1 == 0x00 && (b2 & 0x3F) ==  0x3F &&
             b3 == 0x00)
    {
      reader = new InputStreamReader(in, Charset.forName("UTF-16LE"));
    }
    else if (b0 == 0x3C && b1 == 0x3F && b2 == 0x78 && b3 == 0x6D) {
      // Starts with "<?xm": read the encoding declaration from the raw
      // bytes, then push them back onto the stream.
      PushbackInputStream pb =
        new PushbackInputStream(in, 64);

      // The helper returns UTF-8 unless it finds a quoted encoding value, and it leaves pb
      // positioned back at '<'.
      encoding = scanAheadForEncodingInASCII(pb);

      in = pb;
    }
    else if ((b0 & 0xFF) == 0xEF && (b1 & 0xFF) == 0xBB &&
             (b2 & 0xFF) == 0xBF)
    {
      in = new PushbackInputStream(in, 1);
      ((PushbackInputStream) in).unread(b3);
      // EF BB BF is the UTF-8 mark; only the fourth byte, which is already text, is pushed back.
      encoding = "UTF-8";
    }
    else {
      in = new PushbackInputStream(in, 4);
      ((PushbackInputStream) in).unread(b3);
      ((PushbackInputStream) in).unread(b2);
      ((PushbackInputStream) in).unread(b1);
      ((PushbackInputStream) in).unread(b0);

      // No recognizable prefix: fall back to UTF-8.
      encoding = "UTF-8";
    }

    // Only the six branches without a mark set reader, so those layouts end here with
    // UnsupportedOperationException.
    if (reader != null)
      throw new UnsupportedOperationException();
    assert encoding != null :
      "AutoDetect::autoDetect(): should never make it here w/o an encoding.";

    return factory.newInstance(in, encoding, flags);
  }

  private static String
  scanAheadForEncodingInASCII (PushbackInputStream in) throws IOException
  {
    byte[] bytes = new byte[64];

    int cnt;
    // Bytes land after the four-byte slot that later holds the restored prefix, so 4 + cnt marks
    // the end of valid data throughout.
    cnt = in.read(bytes, 4, 60);

    if (cnt > 0) {
      // A single read may return fewer bytes, so reading continues until 60 bytes arrive or the
      // stream ends.
      while (cnt < 60) {
        int tmp = in.read(bytes, 4 + cnt, 60 - cnt);
          if (tmp <= 0)
            break;
        cnt += tmp;
      }
    }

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
      while (pos < 4 + cnt && CharacterClasses.isWhitespace((char) bytes[pos])) {
        pos++;
      }

      // For <?xml version="1.0" encoding="ISO-8859-1"?> the whitespace skip stops at 6 and this
      // match ends at 14 on the quote. The version scan stops at 18, encoding= ends at 29, and the
      // value spans 30 to 39.
      for (int i = 0; i < "version=".length(); i++) {
        if (pos >= 4 + cnt || bytes[pos] != "version=".charAt(i)) {
          // MAX_VALUE fails every later bound test on pos, which ends the scan with UTF-8.
          pos = Integer.MAX_VALUE;
          break;
        }
        pos += 1;
      }
      // Only go on if version= was found inside the buffer.
      if (pos < 4 + cnt) {
        // Whatever byte follows version= serves as the delimiter, and the loop below stops at its
        // next occurrence.
        byte delim = bytes[pos];

        // Skip the version string.
        pos++;
        while (pos < 4 + cnt) {
          if (bytes[pos] == delim)
            break;
          else pos += 1;
        }

        // And then find encoding after the whitespace
        pos++;
        while (pos < 4 + cnt && CharacterClasses.isWhitespace((char) bytes[pos])) {
          pos++;
        }

        for (int i = 0; i < "encoding=".length(); i++) {
          if (pos >= 4 + cnt || bytes[pos] != "encoding=".charAt(i)) {
            pos = Integer.MAX_VALUE;
            break;
          }
          pos += 1;
        }

        if (pos < 4 + cnt) {
          delim = bytes[pos];
          if (delim == '"' || delim == '\'') {
            encodingEnd = encodingStart = ++pos;

            while (encodingEnd < 4 + cnt && bytes[encodingEnd] != delim) {
              encodingEnd++;
            }
          }
          else {
            // MIN_VALUE keeps encodingEnd below encodingStart, so an unquoted value leaves the
            // result at UTF-8.
            encodingEnd = Integer.MIN_VALUE;
          }
        }
      }

      // An empty quoted value gives equal bounds and also keeps UTF-8.
      if (encodingEnd > encodingStart) {
        encoding = new String(bytes, encodingStart,
                              encodingEnd - encodingStart, "ASCII");
      }
    }
    // At most 64 bytes go back, which the 64-byte pushback holds, so the caller's reader restarts
    // at '<'.
    in.unread(bytes, 0, 4 + cnt);
    return encoding;
  }
}
