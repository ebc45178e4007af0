package com.drabenix.xml.io;

import com.drabenix.util.ByteArrayReference;
import com.drabenix.util.UnsyncByteBuffer;

import java.io.IOException;

/**
 * <p>Converts a sequence of bytes formatted using the UTF-8 encoding scheme to another sequence of bytes
 * formatted using the UTF-16 encoding format (UCS-2 encoding).</p>
 * <p>The following table illustrates how the characters are encoded in different formats:</p>
 *
 * <table>
 * <caption>Char encoding format</caption>
 * <tr>
 *   <th>Char</th>
 *   <th>          Code Point</th>
 *   <th> UTF-16</th>
 *   <th> UTF-8</th>
 * </tr>
 * <tr>
 *   <td align="center">       $</td>
 *   <td align="center"> U+0024</td>
 *   <td align="center"> 0024</td>
 *   <td align="center"> 24</td>
 * </tr>
 * <tr>
 *   <td align="center"> &euro;</td>
 *   <td align="center"> U+20AC</td>
 *   <td align="center"> 20AC</td>
 *   <td align="center"> E2 82 AC</td>
 * </tr>
 * <tr>
 *   <td align="center"> H</td>
 *   <td align="center"> U+0048</td>
 *   <td align="center"> 0048</td>
 *   <td align="center"> 48</td>
 * </tr>
 * <tr>
 *   <td align="center"> a</td>
 *   <td align="center"> U+0061</td>
 *   <td align="center"> 0061</td>
 *   <td align="center"> 61</td>
 * </tr>
 * <tr>
 *   <td align="center"> 9</td>
 *   <td align="center"> U+0039</td>
 *   <td align="center"> 0039</td>
 *   <td align="center"> 39</td>
 * </tr>
 * <tr>
 *   <td align="center"> &yen;</td>
 *   <td align="center"> U+00A5</td>
 *   <td align="center"> 00A5</td>
 *   <td align="center"> C2 A5</td>
 * </tr>
 * </table>
 *
 * @see Encoder
 */
public class UTF16Encoder extends AbstractEncoder
	{
	/**
	 * <p>Determines whether the encoder can be used for the specified encoding scheme.</p>
	 * @param encoding   the specified encoding scheme.
	 * @return           <code>true</code> if the encoder can be used for the specified encoding format.
	 */
	public static boolean canEncode(String encoding)
		{
      // Only the exact string "UTF-16" matches; other spellings or cases are not accepted.
      assert encoding != null : "UTF8Encoder::encode(): encoding is null.";
      // return true if this is a UTF-16 encoding
      return encoding.equals("UTF-16");
		}

   /**
    * <p>Writes a sequence of bytes encoded in UTF-8 to another sequence of bytes encoded in UTF-16.
    * Bytes are written to the ByteArrayReference object while it has room and appended to
    * the UnSynByteBuffer object otherwise.</p>
    * @param primary    the array of bytes to which UTF-16 encoded chars are written.
    * @param secondary  the buffer to which UTF-16 encoded chars are appended.
    * @param string     the array of UTF-8 encoded characters to be encoded, rendered and written.
    * @param offset     the index of the first character to be encoded, rendered and written.
    * @param length     the number UTF-8 encoded characters to be encoded rendered and written.
    * @return           the number of bytes written to the primary.
    */
   @Override
   public int render(ByteArrayReference primary, UnsyncByteBuffer secondary, byte[] string, int offset, int length)
         throws IOException
		{
      assert primary != null : "UTF16Encoder::render(): byteArrayReference is null.";
      assert secondary != null : "UTF16Encoder::render(): secondary is null.";
      assert string != null : "UTF16Encoder::render(): string is null.";

      // Every input character becomes exactly two output bytes, most significant first, with no
      // byte order mark.
      byte[] array = primary.getArray();
      int offset1 = primary.getOffset();
      int primarySize = primary.getLength(); // initial primary capacity of available space
      // A null array or zero length means the primary has no room. Everything then goes to the
      // secondary, and 0 is returned.
      boolean primaryNotFull = (array != null) && (primarySize != 0);
      byte temp1;
      int span = offset + length;
      int temp;

      if (primaryNotFull)
         {
         // At least two free bytes are required, so both bytes of a character land in the primary
         // together.
         while (primarySize > 1 && offset < span)
            {
            // The lead byte decides the sequence length: 0xxxxxxx takes one byte, 1110xxxx takes
            // three, and any other takes two. For example, C2 A5 gives 00 A5. offset+length must
            // end on a character boundary, because trailing bytes are read without checking span.
            temp = string[offset++];

            // UTF8 single common characters
            if ((temp & 0x80) == 0)
               {
               // Most significant byte
               array[offset1++] = 0;

               // Least significant byte
               array[offset1++] = (byte) temp;
               primarySize -= 2;
               }
            // UTF8_encoded o.m.b. 1110xxxx for 3 byte encoded chars
            else if ((temp & 0xE0) == 0xE0)
               {
               // For example, E2 82 AC gives 0x20 (0x02<<4 | 0x00) and then 0xAC (0x2<<6 | 0x2C).
               temp1 = string[offset++];

               // Most significant byte
               array[offset1++] = (byte) (((temp & 0x0F) << 4) | ((temp1 & 0x3D) >> 2));

               // Least significant byte
               array[offset1++] = (byte) (((temp1 & 0x003) << 6) | (string[offset++] & 0x3F));
               primarySize -= 2;
               }

               // 2 byte encoded character.
            else
               {
               // Most significant byte
               array[offset1++] = (byte) ((temp & 0x1F) >> 2);

               // Least significant byte.
               array[offset1++] = (byte) (((temp & 0x003) << 6) | (string[offset++] & 0x3F));
               primarySize -= 2;
               }
            }

         // Only one byte left in the primary: the most significant byte goes to the primary,
         // the least significant byte to the secondary.
         if (primarySize == 1 && offset < span)
            {
            // The one character here is split: its high byte fills the last primary slot and its
            // low byte begins the secondary, which keeps the byte order across both buffers.
            temp = string[offset++];

            // UTF8 single common characters
            if ((temp & 0x80) == 0)
               {
               // Most significant byte
               array[offset1++] = 0;

               // Least significant byte
               secondary.append((byte) temp);
               }
            else if ((temp & 0xE0) == 0xE0)
               {
               temp1 = string[offset++];

               // Most significant byte
               array[offset1++] = (byte) (((temp & 0x0F) << 4) | ((temp1 & 0x3D) >> 2));

               // Least significant byte
               secondary.append((byte) (((temp1 & 0x003) << 6) | (string[offset++] & 0x3F)));
               }
            else
               {
               // Most significant byte
               array[offset1++] = (byte) ((temp & 0x1F) >> 2);

               // Least significant byte.
               secondary.append((byte) (((temp & 0x003) << 6) | (string[offset++] & 0x3F)));
               }
            }

         // No room left in the primary - the remaining characters are appended to the secondary.
         while (offset < span)
            {
            // From here on the primary is full, so both bytes of every remaining character are
            // appended.
            temp = string[offset++];

            // UTF8 single common characters
            if ((temp & 0x80) == 0)
               {
               // Most significant byte
               secondary.append((byte) 0);

               // Least significant byte
               secondary.append((byte) temp);
               }
            else if ((temp & 0xE0) == 0xE0)
               {
               temp1 = string[offset++];

               // Most significant byte
               secondary.append((byte) (((temp & 0x0F) << 4) | ((temp1 & 0x3D) >> 2)));

               // Least significant byte
               secondary.append((byte) (((temp1 & 0x003) << 6) | (string[offset++] & 0x3F)));
               }
            else
               {
               // Most significant byte
               secondary.append((byte) ((temp & 0x1F) >> 2));

               // Least significant byte.
               secondary.append((byte) (((temp & 0x003) << 6) | (string[offset++] & 0x3F)));
               }
            }

         // Return the number of bytes written to the primary
         return offset1 - primary.getOffset();
         }

      // No room in the primary - everything goes to the secondary.
      render(secondary, string, offset, length);
      // No byte reached the primary on this path.
      return 0;
		}

   @Override
   public int render(ByteArrayReference primary, UnsyncByteBuffer secondary, char ch) throws IOException
      {
      assert primary != null : "UTF16Encoder::render(): byteArrayReference is null.";
      assert secondary != null : "UTF16Encoder::render(): secondary is null.";

      byte[] array = primary.getArray();
      int offset = primary.getOffset();
      int primarySize = primary.getLength();

      // The return value counts bytes placed in the primary: 2 when both fit, 1 when only the high
      // byte fits (the low byte starts the secondary), otherwise 0.
      if (array != null && primarySize != 0)
         {
         if (primarySize == 1)
            {
            // most significant byte
            array[offset] = (byte) (ch >> 8);

            // least significant byte.
            secondary.append((byte) (ch & 255));
            return 1;
            }

         // most significant byte
         array[offset] = (byte) (ch >> 8);

         // least significant byte
         array[offset + 1] = (byte) (ch & 255);
         return 2;
         }

      // append the most significant byte
      secondary.append((byte) (ch >> 8));

      // append the least significant byte.
      secondary.append((byte) (ch & 255));
      return 0;
      }

   @Override
   public byte[] encode(int initialCapacity, byte[] string)
      {
      byte temp1, temp;
      // The output length is always 2 * initialCapacity, whatever j reaches. initialCapacity must
      // be at least the number of characters in string.
      byte[] output = new byte[initialCapacity << 1];
      int j = 0;
      for (int i = 0; i < string.length; i++)
         {
         temp = string[i];

         // UTF8 single common characters
         if ((temp & 0x80) == 0)
            {
            output[j++] = 0;
            output[j++] = temp;
            }
         else if ((temp & 0xE0) == 0xE0)
            {
            // The pre-increments consume the continuation bytes inside the loop, so i then points
            // at the last byte of the sequence.
            temp1 = string[++i];

            // most significant byte
            output[j++] = (byte) (((temp & 0x0F) << 4) | ((temp1 & 0x3D) >> 2));

            // least significant byte.
            output[j++] = (byte) (((temp1 & 0x003) << 6) | (string[++i] & 0x3F));
            }
         else
            {
            // most significant byte
            output[j++] = (byte) ((temp & 0x1F) >> 2);

            // least significant byte.
            output[j++] = (byte) (((temp & 0x003) << 6) | (string[++i] & 0x3F));
            }
         }
      return output;
		}

   /**
    * Secondary-only form, with the same two bytes per character.
    */
   protected void render(UnsyncByteBuffer output, byte[] str, int offset, int length) throws IOException
      {
      assert output != null : "UTF16Encoder::render(): secondary is null.";
      assert str != null : "UTF16Encoder::render(): string is null.";
      byte temp;
      byte temp1;
      int span = offset+length;

      while (offset < span)
         {
         temp = str[offset++];

         // UTF8 single common characters
         if ((temp & 0x80) == 0)
            {
            output.append((byte) 0);
            output.append(temp);
            }
         else if ((temp & 0xE0) == 0xE0)
            {
            temp1 = str[offset++];

				// most significant byte
            output.append((byte) (((temp & 0x0F) << 4) | ((temp1 & 0x3D) >> 2)));

				// least significant byte.
            output.append((byte) (((temp1 & 0x003) << 6) | (str[offset++] & 0x3F)));
            }
         else
            {
				// most significant byte
            output.append((byte) ((temp & 0x1F) >> 2));

				// least significant byte.
            output.append((byte) (((temp & 0x003) << 6) | (str[offset++] & 0x3F)));
            }
         }
		}
	}
