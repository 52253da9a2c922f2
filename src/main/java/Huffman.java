import java.io.BufferedOutputStream;
import java.util.Vector;

/**
 * Huffman entropy coder of the JPEG encoder.
 */
class Huffman {
    Vector bits = new Vector();
    Vector values = new Vector();

    public Huffman(int width, int height) {
    }

    void encodeBlock(BufferedOutputStream out, int[] block, int prevDC, int dcTable, int acTable) {
    }

    void flushBuffer(BufferedOutputStream out) {
    }
}
