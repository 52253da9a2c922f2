/*
 * Writes an AWT image as a JPEG stream to an output stream. The constructor waits for the image to
 * load, then builds a JpegInfo for its components and sampling, a DCT for the quality and a
 * Huffman coder for the size. encode writes the header segments, then every 8x8 block through
 * forward DCT, quantization and Huffman coding, then the end-of-image marker, and flushes. All
 * writes share one buffered stream, and I/O errors surface as UncheckedIOException.
 */
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class JpegEncoder extends Frame {

  Thread thread;
  BufferedOutputStream out;
  Image image;
  JpegInfo info;
  Huffman huffman;
  DCT dct;
  int height;
  int width;
  int quality;
  int spare;

  /**
   * Maps position j of the zigzag scan to a row-major index in an 8x8 block; e.g. entry 2 is 8,
   * which is row 1, column 0.
   */
  public static int[] zigzagOrder = {
     0,  1,  8, 16,  9,  2,  3, 10,
    17, 24, 32, 25, 18, 11,  4,  5,
    12, 19, 26, 33, 40, 48, 41, 34,
    27, 20, 13,  6,  7, 14, 21, 28,
    35, 42, 49, 56, 57, 50, 43, 36,
    29, 22, 15, 23, 30, 37, 44, 51,
    58, 59, 52, 45, 38, 31, 39, 46,
    53, 60, 61, 54, 47, 55, 62, 63};

  public JpegEncoder(Image image, int quality, OutputStream out) {

    MediaTracker mediaTracker = new MediaTracker(this);
    mediaTracker.addImage(image, 0);
    try {
      // Blocks until the image is loaded so JpegInfo sees the complete image; an interruption is
      // ignored and construction continues.
      mediaTracker.waitForID(0);
    } catch (InterruptedException ie) {}

    this.quality = quality;
    this.info = new JpegInfo(image);

    this.height = info.imageHeight;
    this.width = info.imageWidth;

    // Every segment and the block output go through this buffer, so nothing is sure to reach out
    // until encode flushes.
    this.out = new BufferedOutputStream(out);
    this.dct = new DCT(this.quality);
    this.huffman = new Huffman(this.width, this.height);
  }

  /**
   * Replaces the DCT so that both quantization and the tables written by writeHeaders follow the
   * new quality; it must be called before encode.
   */
  public void setQuality(int quality) {
    this.quality = quality;
    this.dct = new DCT(quality);
  }

  public int getQuality() {
    return this.quality;
  }

  /**
   * Order matters: headers first, then the block data, then the end marker; the flush pushes out
   * whatever the buffer still holds.
   */
  public void encode() {
    writeHeaders(out);
    encodeBlocks(out);
    writeEndOfImage(out);
    try {
    out.flush(); }
    catch (IOException e) {throw new UncheckedIOException(e);}
  }

  /**
   * Walks the image in 8x8 block positions and component by component. At each position it takes
   * hSampFactor by vSampFactor blocks of a component, each run through DCT, quantization and
   * Huffman coding.
   */
  public void encodeBlocks(BufferedOutputStream collector) {


    float[][] inputArray = new float[8][8];
    double[][] dctArray1 = new double[8][8];
    int[] dctArray2 = new int[64];

    int i, j, k, x, y;
    int mcuWidth, mcuHeight;
    int minWidth, minHeight;

    float[][] component;

    int[] lastDCvalue = new int[info.numberOfComponents];

    mcuWidth = width;
    mcuHeight = height;
    // Pads to the next multiple of 8, e.g. width 100 gives 13*8 = 104; width / 8 is already
    // integer division, so floor changes nothing.
    if (width % 8 != 0) mcuWidth = (int)(Math.floor(width / 8) + 1) * 8;
    if (height % 8 != 0) mcuHeight = (int)(Math.floor(height / 8) + 1) * 8;

    minWidth = mcuWidth;
    minHeight = mcuHeight;

    // The loop bounds are the smallest of the padded size and every component's blockWidth and
    // blockHeight.
    for (y = 0 ; y < info.numberOfComponents ; y++) {
      minWidth = Math.min(minWidth, info.blockWidth[y]);
      minHeight = Math.min(minHeight, info.blockHeight[y]);
    }

    for (y = 0 ; y < minHeight ; y++) {

      for (x = 0 ; x < minWidth ; x++) {

        for (i = 0 ; i < info.numberOfComponents ; i++) {

          component = (float[][])(info.components[i]);

          for (k = 0 ; k < info.vSampFactor[i] ; k++) {

            for (j = 0 ; j < info.hSampFactor[i] ; j++) {

              // copy the current 8x8 block of this component
              for (int iHeight=0; iHeight<8; iHeight++)
                for (int iWidth=0; iWidth<8; iWidth++)
                  inputArray[iHeight][iWidth]=component[(y*8)+(k*8)+iHeight][(x*8)+(j*8)+iWidth];

              dctArray1 = dct.forwardDCT(inputArray);
              dctArray2 = dct.quantizeBlock(dctArray1, info.qTableNumber[i]);
              // Passes the previous quantized DC value of the same component, which is 0 for its
              // first block, together with that component's DC and AC table numbers.
              this.huffman.encodeBlock(collector, dctArray2, lastDCvalue[i], info.dcTableNumber[i], info.acTableNumber[i]);
              lastDCvalue[i] = dctArray2[0];
            }
          }
        }
      }
    }
    // Called once, after the last block and before encode writes the end marker.
    this.huffman.flushBuffer(collector);
  }

  public void writeEndOfImage(BufferedOutputStream collector) {
    byte[] EOI = {(byte)0xFF, (byte)0xD9};
    writeMarker(EOI, collector);
  }

  public void writeHeaders(BufferedOutputStream collector) {

    // SOI comes first. Each following segment array carries its own length in bytes 2 and 3, which
    // writeSegment uses to decide how many bytes to write.
    byte[] SOI = {(byte)0xFF, (byte)0xD8};
    writeMarker(SOI, collector);

    // 18 bytes: 2 marker bytes plus the 16 given in bytes 2 and 3.
    byte[] JFIF = new byte[18];
    JFIF[0] = (byte)0xff;
    JFIF[1] = (byte)0xe0;
    JFIF[2] = (byte)0x00;
    JFIF[3] = (byte)0x10;

    JFIF[4] = (byte)0x4a;
    JFIF[5] = (byte)0x46;
    JFIF[6] = (byte)0x49;
    JFIF[7] = (byte)0x46;
    JFIF[8] = (byte)0x00;

    JFIF[9] = (byte)0x01;
    JFIF[10] = (byte)0x00;

    JFIF[11] = (byte)0x00;
    JFIF[12] = (byte)0x00;
    JFIF[13] = (byte)0x01;
    JFIF[14] = (byte)0x00;

    JFIF[15] = (byte)0x01;
    JFIF[16] = (byte)0x00;
    JFIF[17] = (byte)0x00;

    writeSegment(JFIF, collector);

    // The length field counts itself, so it is the comment length plus 2. writeSegment writes that
    // plus the 2 marker bytes, so the array's last 2 bytes are never written.
    int length = info.getComment().length() + 2;

    byte[] COMM = new byte[length + 4];
    COMM[0] = (byte)0xff;
    COMM[1] = (byte)0xfe;
    COMM[2] = (byte)((length >> 8) & 0xFF);
    COMM[3] = (byte)(length & 0xFF);
    System.arraycopy(info.comment.getBytes(), 0, COMM, 4, info.comment.length());

    writeSegment(COMM, collector);

    // Two tables of 1 id byte plus 64 entries each make 130 bytes; with the 2-byte length field
    // that is 0x84 = 132, and with the marker 134.
    byte[] DQT = new byte[134];
    int[] qTable;
    DQT[0] = (byte)0xff;
    DQT[1] = (byte)0xdb;
    DQT[2] = (byte)0x00;
    DQT[3] = (byte)0x84; // segment length
    int p = 4;
    for (int i = 0 ; i < 2 ; i++) {
      DQT[p++] = (byte)i;
      qTable = (int[])(dct.quantum[i]);
      for (int j = 0 ; j < 64 ; j++)
        DQT[p++] = (byte)qTable[zigzagOrder[j]];
    }

    writeSegment(DQT, collector);

    // 10 fixed bytes plus 3 per component, so 19 bytes fit exactly three components; the length
    // field 0x11 = 17 excludes the marker.
    byte[] SOF = new byte[19];
    SOF[0] = (byte)0xff;
    SOF[1] = (byte)0xc0;
    SOF[2] = (byte)0x00;
    SOF[3] = (byte)0x11;

    SOF[4] = (byte)info.precision;
    // 16-bit big-endian sizes, e.g. height 300 gives 0x01 then 0x2C.
    SOF[5] = (byte)((info.imageHeight >> 8) & 0xFF);
    SOF[6] = (byte)(info.imageHeight & 0xFF);
    SOF[7] = (byte)((info.imageWidth >> 8) & 0xFF);
    SOF[8] = (byte)(info.imageWidth & 0xFF);
    SOF[9] = (byte)info.numberOfComponents;

    p = 10;
    for (int i = 0 ; i < SOF[9] ; i++) {
      SOF[p++] = (byte)info.componentIds[i];
      // Horizontal factor in the high nibble and vertical in the low, e.g. 2 and 1 give 0x21.
      SOF[p++] = (byte)((info.hSampFactor[i] << 4) + info.vSampFactor[i]);
      SOF[p++] = (byte)info.qTableNumber[i];
    }

    writeSegment(SOF, collector);

    // DHT grows one table at a time: currentMarker is the write position and currentMarkerLength
    // the size so far, both starting after the 4 header bytes.
    int currentMarker = 4, currentMarkerLength = 4 ;
    byte[] counts = new byte[17];

    byte[] DHT = new byte[4];
    DHT[0] = (byte)0xff;
    DHT[1] = (byte)0xc4;

    for (int h = 0 ; h < 4 ; h++) {

      int numSymbols = 0;

      // Element 0 of each bits array goes first as it is, then 16 counts whose sum is the number
      // of symbols that follow.
      counts[currentMarker++ - currentMarkerLength] = (byte)((int[])(huffman.bits.elementAt(h)))[0];
      for (int j = 1 ; j < 17 ; j++) {
        int codeCount = ((int[])(huffman.bits.elementAt(h)))[j];
        counts[currentMarker++ - currentMarkerLength] = (byte)codeCount;
        numSymbols += codeCount;
      }

      int symbolIndex = currentMarker;
      byte[] symbols = new byte[numSymbols];
      for (int j = 0 ; j < numSymbols ; j++)
        symbols[currentMarker++ - symbolIndex] = (byte)((int[])(huffman.values.elementAt(h)))[j];

      // Copies the previous bytes, then this table's 17 count bytes and its symbols, into a new
      // array of the grown size.
      byte[] temp = new byte[currentMarker];
      System.arraycopy(DHT, 0, temp, 0, currentMarkerLength);
      System.arraycopy(counts, 0, temp, currentMarkerLength, 17);
      System.arraycopy(symbols, 0, temp, currentMarkerLength + 17, numSymbols);
      DHT = temp;
      currentMarkerLength = currentMarker;
    }

    // The length covers everything except the 2 marker bytes.
    DHT[2] = (byte)(((currentMarker-2) >> 8) & 0xFF);
    DHT[3] = (byte)((currentMarker-2) & 0xFF);

    writeSegment(DHT, collector);

    // 14 bytes fit three components: 5 header bytes, 2 per component and 3 trailing bytes; the
    // length field 0x0C = 12 excludes the marker.
    byte[] SOS = new byte[14];

    SOS[0] = (byte)0xFF;
    SOS[1] = (byte)0xDA;
    SOS[2] = (byte)0x00;
    SOS[3] = (byte)0x0C;
    SOS[4] = (byte)info.numberOfComponents;

    p = 5;
    for (int i = 0 ; i < SOS[4] ; i++) {
      SOS[p++] = (byte)info.componentIds[i];
      // DC table number in the high nibble, AC table number in the low.
      SOS[p++] = (byte)((info.dcTableNumber[i] << 4) + info.acTableNumber[i]);
    }
    SOS[p++] = (byte)info.spectralStart;
    SOS[p++] = (byte)info.spectralEnd;
    SOS[p++] = (byte)((info.approxHigh << 4) + info.approxLow);

    writeSegment(SOS, collector);
  }

  /**
   * Writes only the first 2 bytes of data.
   */
  void writeMarker(byte[] data, BufferedOutputStream collector) {
    try {
    collector.write(data, 0, 2);}
    catch (IOException e) {throw new UncheckedIOException(e);}
  }

  void writeSegment(byte[] data, BufferedOutputStream collector) {
    // Segment size is its big-endian length field plus the 2 marker bytes, e.g. 0x00 0x10 gives
    // 18.
    int length = ((data[2] & 0xFF) << 8) + (data[3] & 0xFF) + 2;
    try {
    collector.write(data, 0, length);
  }
  catch (IOException e) {throw new UncheckedIOException(e);}
  }
}
