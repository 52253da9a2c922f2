/*
 * Turns an AWT image into three float planes ready for 8 x 8 block coding. The pixels are grabbed
 * into one packed-RGB array, each padded position reads the nearest edge pixel, and the planes are
 * stored in components with their block counts. All three components share sampling 1, with table
 * 0 for Y and table 1 for Cb and Cr.
 */
import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * The image data of the JPEG encoder: the picture as Y, Cb and Cr components
 * (ITU-R BT.601, Cb and Cr centred on 128), each padded up to whole 8 x 8 blocks
 * by repeating the last column and row.
 */
class JpegInfo {
    String comment = "Written by JpegEncoder";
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
        // The image must already be loaded, since getWidth(null) and getHeight(null) return -1
        // until its size is known.
        imageWidth = image.getWidth(null);
        imageHeight = image.getHeight(null);
        int[] pixels = new int[imageWidth * imageHeight];
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, imageWidth, imageHeight, pixels, 0, imageWidth);
        try {
            // An interrupted grab is ignored, so any pixels not yet delivered stay 0 and convert
            // as black.
            grabber.grabPixels();
        } catch (InterruptedException e) {}

        // Rounds up to a multiple of 8: a width of 13 gives 20 / 8 * 8 = 16, while a width of 16
        // stays 16.
        int cols = (imageWidth + 7) / 8 * 8;
        int rows = (imageHeight + 7) / 8 * 8;
        float[][] Y = new float[rows][cols];
        float[][] Cb = new float[rows][cols];
        float[][] Cr = new float[rows][cols];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                // Clamping repeats the edge: with a width of 13, x = 13..15 all read column 12.
                // Rows are imageWidth apart because that was the grab's scan size.
                int p = pixels[Math.min(y, imageHeight - 1) * imageWidth + Math.min(x, imageWidth - 1)];
                // The alpha byte is dropped.
                float r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
                Y[y][x] = 0.299f * r + 0.587f * g + 0.114f * b;
                Cb[y][x] = -0.168736f * r - 0.331264f * g + 0.5f * b + 128;
                Cr[y][x] = 0.5f * r - 0.418688f * g - 0.081312f * b + 128;
            }
        }
        components = new Object[] {Y, Cb, Cr};
        // There is one entry per component, so a 16-pixel padded width gives 2 blocks across for
        // each.
        blockWidth = new int[] {cols / 8, cols / 8, cols / 8};
        blockHeight = new int[] {rows / 8, rows / 8, rows / 8};
    }

    String getComment() {
        return comment;
    }
}
