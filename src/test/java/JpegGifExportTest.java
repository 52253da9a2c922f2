/*
 * Checks image export: the drawn crystal saved as JPEG and GIF must match the canvas in size and
 * in colour at its centre. A flat grey image must survive JpegEncoder within a small tolerance,
 * and a failed write must stop the encoder. The results are decoded with ImageIO, so a standard
 * decoder reads every file the program wrote.
 */
import static org.junit.Assert.*;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JpegGifExportTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16) one at a time within the
     * tolerance and ignores the alpha byte; at tolerance 2, for example, 0x646464 against 0x666262
     * passes.
     */
    static void assertClose(int expected, int actual, int tolerance) {
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                    (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, tolerance);
    }

    @Test
    public void savesTheDrawnCrystalAsJpgAndGif() throws Exception {
        JCRYSTAL3[] main = new JCRYSTAL3[1];
        SwingUtilities.invokeAndWait(() -> main[0] = new JCRYSTAL3());
        String hkl = new File("hkl", "example.hkl").getAbsolutePath();
        String path = new File(folder.getRoot(), "crystal").getAbsolutePath();
        // what the menu actions do once the file chooser has given the path
        SwingUtilities.invokeAndWait(() -> {
            main[0].openFile(hkl);
            // Repaints first so that the canvas's offscreen image, compared below, holds the
            // opened crystal.
            main[0].repaintViews();
            // Both calls get the path without an extension; the files read below are found at
            // path.jpg and path.gif.
            main[0].saveJpg(path);
            main[0].saveGif(path);
        });
        BufferedImage canvas = main[0].canvas.offscreenImage;
        int x = canvas.getWidth() / 2, y = canvas.getHeight() / 2; // the small {100} face in the middle
        BufferedImage jpg = ImageIO.read(new File(path + ".jpg"));
        BufferedImage gif = ImageIO.read(new File(path + ".gif"));
        for (BufferedImage image : new BufferedImage[] {jpg, gif}) {
            assertEquals(canvas.getWidth(), image.getWidth());
            assertEquals(canvas.getHeight(), image.getHeight());
            // A tolerance of 8 per channel allows for JPEG's lossy coding and for GIF's palette.
            assertClose(canvas.getRGB(x, y), image.getRGB(x, y), 8);
        }
        SwingUtilities.invokeAndWait(main[0]::dispose);
    }

    @Test
    public void flatGreyRoundTripsThroughTheJpegEncoder() throws Exception {
        BufferedImage grey = new BufferedImage(13, 10, BufferedImage.TYPE_INT_RGB); // not whole blocks
        Graphics g = grey.getGraphics();
        g.setColor(new Color(100, 100, 100));
        g.fillRect(0, 0, 13, 10);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // At quality 75, a flat colour leaves only the DC term in each 8 by 8 block, so decoded
        // pixels stay within 2, the partial edge blocks included.
        new JpegEncoder(grey, 75, out).encode();
        BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(13, back.getWidth());
        assertEquals(10, back.getHeight());
        for (int y = 0; y < 10; y++)
            for (int x = 0; x < 13; x++)
                assertClose(grey.getRGB(x, y), back.getRGB(x, y), 2);
    }

    @Test(expected = UncheckedIOException.class)
    public void aFailedWriteStopsTheJpegEncoder() throws Exception {
        OutputStream full = new OutputStream() { // a disk that is full after 100 bytes
            int written;
            public void write(int b) throws IOException {
                if (++written > 100) throw new IOException("No space left on device");
            }
        };
        // The encoded 64 by 64 image needs more than 100 bytes, so the stream fails partway; the
        // test expects that IOException to come out wrapped as UncheckedIOException.
        new JpegEncoder(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), 75, full).encode();
    }
}
