/*
 * Renders the producer's image into a PixelGrabber and copies the pixels into an RGB
 * BufferedImage. It then writes that image with the GIF writer of ImageIO to out, which is flushed
 * but left open for the caller.
 */
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

/**
 * Writes an image as GIF, through the GIF writer of javax.imageio, which reduces
 * the colours to a palette of at most 256.
 */
public class GifEncoder {
    ImageProducer producer;
    OutputStream out;

    public GifEncoder(ImageProducer producer, OutputStream out) {
        this.producer = producer;
        this.out = out;
    }

    public void encode() throws IOException {
        // The sizes -1, -1 grab the whole image, and true asks for default RGB pixels, so
        // getPixels returns the int array cast below.
        PixelGrabber grabber = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(producer), 0, 0, -1, -1, true);
        try {
            grabber.grabPixels();
        } catch (InterruptedException e) {
            throw new IOException(e.toString());
        }
        int width = grabber.getWidth(), height = grabber.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, (int[]) grabber.getPixels(), 0, width);
        ImageIO.write(image, "gif", out);
        out.flush();
    }
}
