/*
 * Encodes bytes as standard Base64 text with = padding, and adds a CRLF after every 60 output
 * characters.
 */
package unnamed;

public class Base64Encoder
{
    /**
     * Index i gives the character for the 6-bit value i.
     */
    static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] buf)
    {
        return encode(buf, 0, buf.length, null).toString();
    }

    /**
     * Appends to line when one is given, so several chunks can share one buffer; a null line gets
     * a new buffer sized at one and a half times the whole array.
     */
    public static StringBuffer encode(byte[] buf, int offset, int length, StringBuffer line)
    {
        if(line == null)
            line = new StringBuffer(buf.length * 3 / 2);

        int end = offset + length;
        int groups = 0;
        // Each full 3-byte group is packed into 24 bits and written as four 6-bit characters.
        for(; offset <= end - 3; offset += 3)
        {
            int bit24 = buf[offset + 0] & 0xFF;
            bit24 = (bit24 << 8) | (buf[offset + 1] & 0x00FF);
            bit24 = (bit24 << 8) | (buf[offset + 2] & 0x0000FF);
            line.append(ALPHABET[(bit24 >> 18) & 0x3F]);
            line.append(ALPHABET[(bit24 >> 12) & 0x3F]);
            line.append(ALPHABET[(bit24 >>  6) & 0x3F]);
            line.append(ALPHABET[(bit24      ) & 0x3F]);
            // line break after every 15 groups (60 characters)
            if(groups++ >= 14)
            {
                line.append("\r\n");
                groups = 0;
            }
        }

        // Leftover bytes are padded: 5 input bytes leave 2, which gives three characters and one
        // =, while 4 bytes leave 1, which gives two characters and ==.
        if(offset == end - 2)
        {
            int bit24 = (buf[offset + 0] & 0xFF) << 16;
            bit24 |= (buf[offset + 1] & 0xFF) << 8;
            line.append(ALPHABET[(bit24 >> 18) & 0x3F]);
            line.append(ALPHABET[(bit24 >> 12) & 0x3F]);
            line.append(ALPHABET[(bit24 >>  6) & 0x3F]);
            line.append("=");
        }
        else
            if(offset == end - 1)
            {
                int bit24 = (buf[offset + 0] & 0xFF) << 16;
                line.append(ALPHABET[(bit24 >> 18) & 0x3F]);
                line.append(ALPHABET[(bit24 >> 12) & 0x3F]);
                line.append("==");
            }

        return line;
    }
}
