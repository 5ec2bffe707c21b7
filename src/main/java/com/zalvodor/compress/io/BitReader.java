package com.zalvodor.compress.io;

class BitReader {
   private int position = 0;
   private int limit = 0;
   private byte[] buffer;

   /**
    * This variable contains a bit buffer for reading variable bits
    * at once. Any bytes are first read here and then choped into
    * the correct bits.
    */
   private int bitBuffer = 0;

   /**
    * This variable tells how many bits are in the bitBuffer.
    */
   private int bitCount = 0;

   /**
    * Peek the next n bits without consuming them.
    */
   public final int peekBits(int n) {
      /* First refill if needed */
      if (bitCount < n) {
	 // A refill needs two bytes, since input is always consumed in 16-bit pairs. setInput moves
	 // any odd leading byte into the bit buffer, so the remaining count stays even.
	 if (position == limit)
	    return -1;

	 /* Read bytes directly in little-endian order */
	 bitBuffer |=
	    (((buffer[position++] & 0xff) |
	      (buffer[position++] & 0xff) << 8) << bitCount);
	 // Loads at most 16 bits per call. A request for more than 16 bits can return fewer valid bits
	 // than asked for.
	 bitCount += 16;
      }
      // Mask keeps the low n bits. For example, with n=3 the mask is 7.
      return bitBuffer & ((1 << n) - 1);
   }

   /**
    * The caller must have peeked at least n bits first. Otherwise bitCount goes negative.
    */
   public final void skipBits(int n) {
      bitBuffer >>>= n;
      bitCount -= n;
   }

   public final int getBitCount() {
      return bitCount;
   }

   /**
    * Counts the whole bytes still held in the bit buffer plus the unread input bytes.
    */
   public final int getRemaining() {
      /* We can use bitCount >> 3 here, since bitCount is positive.
       * Otherwise we would need (bitCount+7) >> 3.
       */
      return limit - position + (bitCount >> 3);
   }

   /**
    * Drops the partial byte so that bitCount becomes a multiple of 8. With bitCount=13, 5 bits are
    * dropped and 8 remain.
    */
   public void alignToByte() {
      bitBuffer >>= (bitCount & 7);
      bitCount &= ~7;
   }

   public final boolean isEmpty() {
      return position == limit;
   }

   /**
    * Returns buffered whole bytes before copying from the input. The result may be smaller than
    * len when the input runs out.
    */
   public int readBytes(byte[] b, int off, int len) {
      if (len < 0)
	 throw new IllegalArgumentException("length negative");

      if ((bitCount & 7) != 0)
	 throw new IllegalStateException("Bit buffer is not aligned!");

      int count = 0;
      while (bitCount > 0 && len > 0) {
	 b[off++] = (byte) bitBuffer;
	 bitBuffer >>>= 8;
	 bitCount -= 8;
	 len--;
	 count++;
      }
      if (len == 0)
	 return count;

      int avail = limit - position;
      if (len > avail)
	 len = avail;
      System.arraycopy(buffer, position, b, off, len);
      position += len;
      // Keeps the even-remaining rule from setInput. If an odd byte count is left, one byte moves
      // into the bit buffer.
      if (((position - limit) & 1) != 0) {
	 bitBuffer = (buffer[position++] & 0xff);
	 bitCount = 8;
      }
      return count + len;
   }

   public BitReader() {
   }

   public void reset() {
      bitCount = bitBuffer = limit = position = 0;
   }

   /**
    * Rejects new input while old input is still unread, because the buffered bits would lose their
    * ordering.
    */
   public void setInput(byte[] b, int off, int len) {
      if (position < limit)
	 throw new IllegalStateException("Old input was not completely"
			                 + " processed");

      int end = off + len;

      /* We want to throw an ArrayIndexOutOfBoundsException early.  */
      if (0 <= off && off <= end && end <= b.length) {
	 // With an odd length, one byte goes into the bit buffer so the rest can be read in 16-bit
	 // pairs.
	 if ((len & 1) != 0) {
	    bitBuffer |= (b[off++] & 0xff) << bitCount;
	    bitCount += 8;
	 }

	 buffer = b;
	 position = off;
	 limit = end;
      } else {
	 throw new ArrayIndexOutOfBoundsException();
      }
   }
}
