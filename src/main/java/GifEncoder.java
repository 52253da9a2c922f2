import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an image as GIF.
 */
public class GifEncoder {
    public GifEncoder(ImageProducer producer, OutputStream out) {
    }

    public void encode() throws IOException {
    }
}
