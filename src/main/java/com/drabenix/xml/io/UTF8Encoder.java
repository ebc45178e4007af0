package com.drabenix.xml.io;

import com.drabenix.util.ByteArrayReference;
import com.drabenix.util.UnsyncByteBuffer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Input bytes are written unchanged. Rendering is only copying, split between the primary buffer
 * and the secondary.
 */
public class UTF8Encoder extends AbstractEncoder
	{
	public static boolean canEncode(String str)
		{
      // Names are compared exactly and are case-sensitive. For ASCII too, the output is the
      // input bytes as they are.
      assert str != null : "UTF8Encoder::encode(): encoding is null.";
      // return true if the encoding is written byte for byte
      return str.equals("UTF-8") ||
             str.equals("ASCII") ||
		 	    str.equals("US-ASCII");
		}

   @Override
   public final byte[] encode(int initialCapacity, byte[] string)
      {
      // Returns the same array, not a copy; initialCapacity is ignored.
      return string;
		}

   @Override
   public int render(ByteArrayReference primary, UnsyncByteBuffer secondary, ByteArrayReference reference)
      {
      assert primary != null : "UTF8Encoder::render(): buffer is null.";
      assert reference != null : "UTF8Encoder::render(): string is null.";

      // A null primary array sends all bytes to the secondary and returns 0. A zero-length primary
      // takes the split path instead, copying nothing and appending everything.
      if (primary.getArray() == null)
         {
         secondary.append(reference);
         return 0;
         }

		// The comparison below is strict: input that exactly fills the primary goes through the
		// split path and appends zero bytes.
		int primarySize = primary.getLength();
		int remainingSize = reference.getLength();

		// consume all of the remaining input in first byte array
      if (remainingSize < primarySize)
         {
         System.arraycopy(
            reference.getArray(),
            reference.getOffset(),
            primary.getArray(),
            primary.getOffset(),
            remainingSize);
         return remainingSize;
         }

      // copy as much as possible to the first byte array
		System.arraycopy(reference.getArray(), reference.getOffset(), primary.getArray(), primary.getOffset(),
                       primarySize);

		// append the remainder of the reference to the secondary
		secondary.append(reference, primarySize, remainingSize - primarySize);
		// Returns the number of bytes placed in the primary. For example, a primary of 8 and input
		// of 20 copies 8, appends 12 and returns 8.
		return primarySize;
      }

   @Override
   public int render(ByteArrayReference primary, UnsyncByteBuffer secondary, byte[] reference)
      {
      assert secondary != null : "UTF8Encoder::render(): secondary is null.";
      assert reference != null : "UTF8Encoder::render(): string is null.";

      if (primary.getArray() == null)
         {
         secondary.append(reference);
         return 0;
         }

      int primarySize = primary.getLength();
      int remainingSize = reference.length;

      // consume all of the remaining input in first byte array
      if (remainingSize < primarySize)
         {
         System.arraycopy(reference, 0, primary.getArray(), primary.getOffset(), remainingSize);
         return remainingSize;
         }

      // copy as much as possible to the first byte array
		System.arraycopy(reference, 0, primary.getArray(), primary.getOffset(), primarySize);

		// append the remainder of the reference to the secondary
      secondary.append(reference, primarySize, remainingSize - primarySize);
		return primarySize;
      }

   @Override
   public int render(ByteArrayReference primary, UnsyncByteBuffer secondary, byte[] string, int offset, int length)
         throws IOException
		{
      assert secondary != null : "UTF8Encoder::render(): secondary is null.";
      assert string != null : "UTF8Encoder::render(): string is null.";

      if (primary.getArray() == null)
         {
         secondary.append(string, offset, length);
         return 0;
         }

      int primarySize = primary.getLength();
      int remainingSize = length;

      // consume all of the remaining input in first byte array
      if (remainingSize < primarySize)
         {
         System.arraycopy(string, offset, primary.getArray(), primary.getOffset(), remainingSize);
         return remainingSize;
         }

      // copy as much as possible to the first byte array
		System.arraycopy(string, offset, primary.getArray(), primary.getOffset(), primarySize);

		// append the remainder of the reference to the secondary
      secondary.append(string, offset + primarySize, remainingSize - primarySize);
		return primarySize;
      }

   @Override
   public int render(ByteArrayReference primary, UnsyncByteBuffer secondary, char ch)
      {
      assert primary != null : "UTF8Encoder::render(): primary is null.";
      assert secondary != null : "UTF8Encoder::render(): secondary is null.";

      // a character outside ASCII is written as its multi-byte UTF-8 sequence.
      if (ch >= 0x80)
         {
         return render(primary, secondary, String.valueOf(ch).getBytes(StandardCharsets.UTF_8));
         }

      // no room in the primary: append the character to the secondary.
      if ((primary.getArray() == null) || (primary.getLength() == 0))
         {
         secondary.append((byte) ch);
         return 0;
         }

      // write the character to the primary
      primary.getArray()[primary.getOffset()] = (byte) ch;
      return 1;
      }
	}
