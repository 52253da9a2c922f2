import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.imageio.plugins.jpeg.JPEGHuffmanTable;

/**
 * Huffman entropy coder of the JPEG encoder, with the standard tables of ITU T.81
 * Annex K: DC and AC tables for luminance (table 0) and chrominance (table 1).
 */
class Huffman {
    /**
     * The DHT data is kept in order DC luminance, AC luminance, DC chrominance, AC chrominance.
     * bits holds the class/id byte and 16 code counts; values holds the symbols.
     */
    Vector bits = new Vector();
    Vector values = new Vector();
    /** code and length of each symbol: [table][symbol][0 = code, 1 = length] */
    int[][][] dcCodes = new int[2][][], acCodes = new int[2][][];
    int bufferPutBuffer, bufferPutBits;

    public Huffman(int width, int height) {
        JPEGHuffmanTable[] tables = {JPEGHuffmanTable.StdDCLuminance, JPEGHuffmanTable.StdACLuminance,
                JPEGHuffmanTable.StdDCChrominance, JPEGHuffmanTable.StdACChrominance};
        // The high nibble is the class (0 DC, 1 AC) and the low nibble the table id.
        int[] classAndId = {0x00, 0x10, 0x01, 0x11};
        for (int t = 0; t < 4; t++) {
            short[] lengths = tables[t].getLengths();
            short[] symbols = tables[t].getValues();
            int[] count = new int[17];
            count[0] = classAndId[t];
            for (int i = 0; i < 16; i++)
                count[i + 1] = lengths[i];
            int[] value = new int[symbols.length];
            for (int i = 0; i < symbols.length; i++)
                value[i] = symbols[i];
            bits.addElement(count);
            values.addElement(value);

            // codes of each length follow on from the previous length (T.81 Annex C)
            int[][] codes = new int[256][2];
            // Example: two codes of length 2 and one of length 3 give 00, 01, then 100.
            int code = 0, k = 0;
            for (int length = 1; length <= 16; length++) {
                for (int i = 0; i < count[length]; i++, k++) {
                    codes[value[k]][0] = code++;
                    codes[value[k]][1] = length;
                }
                code <<= 1;
            }
            if (t % 2 == 0)
                dcCodes[t / 2] = codes;
            else
                acCodes[t / 2] = codes;
        }
    }

    /** Codes one quantised block (natural order): the DC difference, then the AC coefficients in zig-zag order. */
    void encodeBlock(BufferedOutputStream out, int[] block, int prevDC, int dcTable, int acTable) {
        int diff = block[0] - prevDC;
        int size = category(diff);
        bufferIt(out, dcCodes[dcTable][size][0], dcCodes[dcTable][size][1]);
        // Negative values are sent as value - 1 in size bits: -3 (size 2) becomes 00, while 3
        // becomes 11.
        if (size > 0)
            bufferIt(out, diff < 0 ? diff - 1 : diff, size);

        int[][] ac = acCodes[acTable];
        int run = 0;
        for (int k = 1; k < 64; k++) {
            int value = block[JpegEncoder.zigzagOrder[k]];
            if (value == 0) {
                run++;
                continue;
            }
            // Each full run of 16 zeros before a non-zero value costs one ZRL symbol.
            while (run > 15) {
                bufferIt(out, ac[0xF0][0], ac[0xF0][1]); // ZRL
                run -= 16;
            }
            size = category(value);
            int symbol = (run << 4) + size;
            bufferIt(out, ac[symbol][0], ac[symbol][1]);
            bufferIt(out, value < 0 ? value - 1 : value, size);
            run = 0;
        }
        // No EOB is written when coefficient 63 is non-zero.
        if (run > 0)
            bufferIt(out, ac[0x00][0], ac[0x00][1]); // EOB
    }

    /** Number of bits of the magnitude of value. */
    static int category(int value) {
        // 0 gives 0; 5 and -5 both give 3.
        return 32 - Integer.numberOfLeadingZeros(Math.abs(value));
    }

    /** Appends the low size bits of code to the stream, writing whole bytes with 0xFF stuffed by 0x00. */
    void bufferIt(BufferedOutputStream out, int code, int size) {
        // At most 7 bits are pending plus 16 new, so pending bits stay inside the int. Older bits
        // above them are masked off when read.
        bufferPutBuffer = (bufferPutBuffer << size) | (code & ((1 << size) - 1));
        bufferPutBits += size;
        try {
            while (bufferPutBits >= 8) {
                int c = (bufferPutBuffer >> (bufferPutBits - 8)) & 0xFF;
                out.write(c);
                // A 0xFF data byte is followed by 0x00 so a decoder does not read it as a marker.
                if (c == 0xFF)
                    out.write(0);
                bufferPutBits -= 8;
            }
        } catch (IOException e) {throw new java.io.UncheckedIOException(e);}
    }

    /** Writes the bits left over, padded with 1 bits to a whole byte. */
    void flushBuffer(BufferedOutputStream out) {
        // 0x7F supplies up to seven 1 bits, so three pending bits get five 1s.
        if (bufferPutBits > 0)
            bufferIt(out, 0x7F, 8 - bufferPutBits);
        bufferPutBuffer = 0;
        bufferPutBits = 0;
    }
}
