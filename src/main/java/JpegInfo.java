import java.awt.Image;

/**
 * The image data of the JPEG encoder: the picture as Y, Cb and Cr components.
 */
class JpegInfo {
    String comment;
    int imageWidth, imageHeight;
    int[] blockWidth, blockHeight;
    int precision = 8;
    int numberOfComponents = 3;
    Object[] components;
    int[] componentIds = {1, 2, 3};
    int[] hSampFactor = {1, 1, 1};
    int[] vSampFactor = {1, 1, 1};
    int[] qTableNumber = {0, 1, 1};
    int[] dcTableNumber = {0, 1, 1};
    int[] acTableNumber = {0, 1, 1};
    int spectralStart = 0, spectralEnd = 63, approxHigh = 0, approxLow = 0;

    public JpegInfo(Image image) {
    }

    String getComment() {
        return comment;
    }
}
