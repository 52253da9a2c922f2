/*
 * Drives the jpt window, with its ElementChart and ImagePanel, as well as TOOLpteprint printing
 * and the JPaperModel window. A pick is made as a user makes it: an ActionEvent on a property
 * button, then a mouse press on the chart. What the ImagePanel shows is read back as the strings
 * it draws. Chart scaling and printing are checked through pixels of offscreen images. Each paper
 * model is checked against the counts in the first line of its .pm file.
 */
import static org.junit.Assert.*;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import javax.swing.DebugGraphics;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class PeriodicTablePaperModelTest {
    /** The strings ImagePanel draws, in order. */
    static List<String> shown(ImagePanel ip) {
        List<String> drawn = new ArrayList<>();
        BufferedImage img = new BufferedImage(ip.getWidth(), ip.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Only drawString(String, int, int) is overridden, so it records each text in paint order
        // and draws nothing; text drawn through another overload would not be collected.
        ip.paint(new DebugGraphics(img.getGraphics()) {
            public void drawString(String s, int x, int y) { drawn.add(s); }
        });
        return drawn;
    }

    /** Presses property button b (old AWT event model) and clicks element Z on the chart. */
    static void pick(jpt pt, int b, int z) {
        pt.button[b].dispatchEvent(new ActionEvent(pt.button[b], ActionEvent.ACTION_PERFORMED, pt.but[b]));
        ElementChart ch = pt.ch;
        // The chart is painted at its current size before xSpacing is read, since the x of the
        // press is worked out from it.
        ch.paint(new BufferedImage(ch.getWidth(), ch.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
        // For example, with an xSpacing of 4.5, element 26 is pressed at x = 10 + round(117.0) =
        // 127, and y stays 20 for every element.
        int x = 10 + Math.round(z * ch.xSpacing);
        ch.dispatchEvent(new MouseEvent(ch, MouseEvent.MOUSE_PRESSED, 0, 0, x, 20, 1, false));
    }

    @Test
    public void periodicTableShowsPickedElementUnderPickedProperty() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            jpt pt = new jpt(new JFrame());
            try {
                pick(pt, 2, 26);                        // melting point, iron
                assertEquals(2, pt.ch.property);
                assertEquals(25, pt.ip.r);
                // The box shows three lines: number and symbol, the two names, then the picked
                // property with four decimals and its unit.
                assertEquals(List.of("26  Fe", "Iron / Eisen", "melting point: 1536.0000 [C]"), shown(pt.ip));
                pick(pt, 1, 26);                        // density is property 3, shown under its own label
                assertEquals("density: 7.8600 [g/cm3]", shown(pt.ip).get(2));
                pick(pt, 2, 103);                       // 9999 marks no data
                assertEquals("melting point: no data", shown(pt.ip).get(2));
                // With 104 no string at all is drawn, unlike element 103 above, which still gets
                // its no-data line.
                pt.ip.r = 104;                          // no element: no data box
                assertEquals(List.of(), shown(pt.ip));
            } finally {
                pt.dispose();
            }
        });
    }

    @Test
    public void chartScalesToItsCurrentHeight() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            jpt pt = new jpt(new JFrame());
            try {
                pt.ch.setSize(500, 300);                // atomic weight, plot 480 x 290
                BufferedImage img = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB);
                pt.ch.paint(img.getGraphics());
                int top = -1;                           // first row with the curve's yellow
                for (int y = 0; y < 290 && top < 0; y++)
                    for (int x = 11; x < 490; x++) {
                        int c = img.getRGB(x, y);
                        // A pixel counts as yellow when both red and green exceed blue by more
                        // than 30, and the outer loop stops after the first row that has one. The
                        // expected row is 290 − 232 × 260 / 258.99 ≈ 57.1, met within 2 px.
                        if (((c >> 16) & 255) - (c & 255) > 30 && ((c >> 8) & 255) - (c & 255) > 30)
                            top = y;
                    }
                // the largest weight, 260 of 1.0079..260, lies at 80 % of the plot's height
                assertEquals(290 - 0.8 * 290 * 260 / (260 - 1.0079), top, 2);
            } finally {
                pt.dispose();
            }
        });
    }

    @Test
    public void periodicTablePrintsOnOneLandscapePageWithAspectKept() throws Exception {
        TOOLpteprint pte = new TOOLpteprint("lib/images/MENDEL.JPG");
        PageFormat pf = new PageFormat();               // letter, 1 inch margins
        // Landscape turns the letter page to 792 x 612 points, the size of the buffer drawn into,
        // with a 648 x 468 imageable area starting at (72, 72).
        pf.setOrientation(PageFormat.LANDSCAPE);
        BufferedImage page = new BufferedImage(792, 612, BufferedImage.TYPE_INT_RGB);
        Graphics g = page.getGraphics();
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, 792, 612);
        // Only page index 0 exists, so the whole table goes on one sheet.
        assertEquals(Printable.PAGE_EXISTS, pte.print(g, pf, 0));
        assertEquals(Printable.NO_SUCH_PAGE, pte.print(g, pf, 1));
        // 600 x 340 fits the 648 x 468 imageable area as 648 x 367, centred: rows 122..488
        int picture = page.getRGB(396, 306) & 0xffffff;   // the placeholder is plain grey
        assertNotEquals(0xffffff, picture);
        // (74, 125) lies 2 px inside the left margin and 3 rows into the picture, so matching the
        // centre shows the picture spans the full imageable width; (70, 306) in the margin and
        // (396, 118) above row 122 stay white.
        assertEquals(picture, page.getRGB(74, 125) & 0xffffff);
        assertEquals(0xffffff, page.getRGB(70, 306) & 0xffffff);
        assertEquals(0xffffff, page.getRGB(396, 118) & 0xffffff);
        assertNull(new TOOLpteprint("lib/images/none.jpg").image);
    }

    @Test
    public void eachPaperModelLoadsWhatItsFirstLineStates() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JPaperModel pm = new JPaperModel(new JFrame());
            try {
                assertArrayEquals(new String[] {"Cube", "Octahedron"}, pm.modelNames);
                for (int i = 0; i < pm.modelNames.length; i++) {
                    StringTokenizer st;
                    try (BufferedReader r = new BufferedReader(new FileReader("lib/PaperModels/" + pm.modelNames[i] + ".pm"))) {
                        // The first line of each .pm file starts with the point count and then the
                        // face count, with filled faces and outlines counted together.
                        st = new StringTokenizer(r.readLine());
                    }
                    // Clearing loaded first shows that the selection itself loads the model.
                    pm.loaded = false;
                    pm.modelChooser.setSelectedIndex(i);
                    assertTrue(pm.loaded);
                    assertEquals(Integer.parseInt(st.nextToken()), pm.points.length);
                    assertEquals(Integer.parseInt(st.nextToken()), pm.filledFaces.size() + pm.outlines.size());
                    pm.canvas.paint(new BufferedImage(400, 540, BufferedImage.TYPE_INT_RGB).getGraphics());
                }
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            } finally {
                pm.dispose();
            }
        });
    }

    @Test
    public void modelFolderListsUppercaseModelsAndAMissingFolderNothing() throws Exception {
        java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("pm");
        // The copy has an uppercase .PM extension, showing that listModels accepts it and strips
        // it from the name.
        java.nio.file.Files.copy(java.nio.file.Paths.get("lib/PaperModels/Cube.pm"), dir.resolve("Cube.PM"));
        SwingUtilities.invokeAndWait(() -> {
            JPaperModel pm = new JPaperModel(new JFrame());
            try {
                assertArrayEquals(new String[] {"Cube"}, pm.listModels(dir + "/"));
                // A folder that does not exist gives an empty array rather than null.
                assertArrayEquals(new String[0], pm.listModels(dir + "/none/"));
            } finally {
                pm.dispose();
            }
        });
    }
}
