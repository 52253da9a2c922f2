/*
 * Drives the Laue pattern window as its main builds it, with start setting one fixed cubic cell,
 * orientation and film. The tests check the computed reflections, spot selection, drawing on the
 * canvas, the info line and the cell matrices. After changing inputs, each test recomputes through
 * refresh or a field's action event. It then reads the window's arrays or paints the canvas into
 * an image and inspects its pixels. Spot indices change whenever the pattern is recomputed, so
 * tests look spots up again by label with find.
 */
import static org.junit.Assert.*;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LaueTest {
    /**
     * The frame under test, found in start and disposed after each test.
     */
    JLauegram2 f;

    // The frame as its main builds it, set to a 5 A cubic cell, orientation 001, 30 kV, transmission.
    @Before
    public void start() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JLauegram2.main(new String[0]);
            for (Frame frame : Frame.getFrames())
                if (frame instanceof JLauegram2 && frame.isVisible()) f = (JLauegram2) frame;
            f.cellField.setText("5 5 5 90 90 90");
            f.orientationField.setText("0 0 1");
            f.voltageField.setText("30");
            f.filmDistanceField.setText("40");
            f.filmDiameterField.setText("120");
            f.autoLimitItem.setSelected(true);
            f.latticeBox.setSelectedIndex(0);
            f.geometryBox.setSelectedIndex(0);
            f.spotRadiusBox.setSelectedIndex(0);
            f.spotPositionBox.setSelectedIndex(0);
            f.zoomSlider.setValue(100);
            f.spacingSlider.setValue(0);
            // Recomputes the pattern from every field set above; without this call the tests would
            // read the pattern main computed.
            f.refresh();
        });
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(f::dispose);
    }

    /**
     * Searches labels linearly up to spotCount inclusive and returns -1 when the label is absent.
     */
    int find(String label) {
        for (int i = 0; i <= f.spotCount; i++) if (f.labels[i].equals(label)) return i;
        return -1;
    }

    @Test
    public void patternHoldsKnownReflectionsAndCanvasSelectsThem() throws Exception {
        int i = find("-4 -3 2");
        // 0.928 is 5/sqrt(16 + 9 + 4), the plane spacing of (-4 -3 2) in the 5 A cube.
        assertEquals(0.928, f.spotRecip[i], 0.001);
        assertEquals(21.8, f.spotCoords[i][2], 0.05);
        // along 0 0 1 the a axis lies on the film's axis: 2 0 1 is not turned about the beam
        assertEquals(0, f.spotCoords[find("2 0 1")][0] * f.spotCoords[find("2 0 1")][1], 1e-4);
        int n = 0;
        while (f.labels[n] != null) n++;
        assertEquals(n + " hkl generated", f.infoMenu.getItem(0).getText());

        SwingUtilities.invokeAndWait(() -> f.showHkl("-4 -3 2"));
        assertEquals(i, f.canvas.selectedIndex);

        // -2 1 1 shares its place with its harmonics -4 2 2 ... -8 4 4: a click there picks -2 1 1.
        int j = find("-2 1 1");
        assertTrue(find("-8 4 4") >= 0);
        SwingUtilities.invokeAndWait(() -> {
            // The click lands 2 pixels right of the spot's screen centre, so picking must allow a
            // small miss.
            int x = (int) Math.round(f.canvas.screenX(j)), y = (int) Math.round(f.canvas.screenY(j));
            f.canvas.dispatchEvent(new MouseEvent(f.canvas, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x + 2, y, 1, false, MouseEvent.BUTTON1));
        });
        assertEquals(j, f.canvas.selectedIndex);
        // The new voltage recomputes the pattern, but the selection follows the label and not the
        // old index.
        SwingUtilities.invokeAndWait(() -> { f.voltageField.setText("40"); f.voltageField.postActionEvent(); });
        assertEquals("-2 1 1", f.labels[f.canvas.selectedIndex]);
        SwingUtilities.invokeAndWait(() -> { f.orientationField.setText("1 1 0"); f.orientationField.postActionEvent(); });
        // A new orientation clears the selection, leaving -1.
        assertEquals(-1, f.canvas.selectedIndex);
    }

    BufferedImage paint() throws Exception {
        // The image is the same size as the canvas, so screenX and screenY index it directly.
        BufferedImage image = new BufferedImage(f.canvas.getWidth(), f.canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> f.canvas.paint(image.getGraphics()));
        return image;
    }

    // true when the spot colour (green) fills the spot's expected centre (film mm from the
    // centre: coordinate x film distance; at zoom 100 the film diameter spans the smaller side).
    boolean spotAt(BufferedImage image, int i, boolean flip) {
        // Gives pixels per coordinate unit, since a coordinate times the film distance is in mm.
        // For example, a 600 px side with a 120 mm film at 40 mm gives 200 px per unit.
        double scale = Math.min(image.getWidth(), image.getHeight()) / f.filmDiameter * f.filmDistance;
        int x = (int) (image.getWidth() / 2 + (flip ? -1 : 1) * f.spotCoords[i][0] * scale);
        // Screen y grows downward, so film y is subtracted.
        int y = (int) (image.getHeight() / 2 - f.spotCoords[i][1] * scale);
        Color c = new Color(image.getRGB(x, y));
        return c.getGreen() > 200 && c.getRed() < 50 && c.getBlue() < 50;
    }

    int redPixelsRightOf(BufferedImage image, int i) {
        int n = 0, x = (int) f.canvas.screenX(i), y = (int) f.canvas.screenY(i);
        // Scans a box from 3 to 39 pixels right of the spot and up to 15 rows above it, where its
        // label is drawn. It counts pure red pixels with the alpha byte masked off.
        for (int u = x + 3; u < x + 40; u++) for (int v = y - 15; v < y; v++) if ((image.getRGB(u, v) & 0xffffff) == 0xff0000) n++;
        return n;
    }

    @Test
    public void drawingFollowsThresholdsFilmDistanceAndFlip() throws Exception {
        int i = find("-2 1 1");
        SwingUtilities.invokeAndWait(() -> {
            // A black background with pure green spots and pure red indices lets spotAt and
            // redPixelsRightOf tell them apart.
            f.backgroundColor = Color.black;
            f.spotColor = Color.green;
            f.indexColor = Color.red;
            f.filmOutlineItem.setSelected(false);
            f.indicesItem.setSelected(true);
            // A label threshold of 0 labels every spot.
            f.labelSlider.setValue(0);
        });
        BufferedImage image = paint();
        assertTrue(spotAt(image, i, false));
        assertTrue(redPixelsRightOf(image, i) > 0);

        // d = 2.04 A lies below 75 % of the largest d (2.89 A): its label, then the spot, goes.
        SwingUtilities.invokeAndWait(() -> f.labelSlider.setValue(75));
        // -2 1 1 has d = 5/sqrt 6 = 2.04 A, and 2.89 A is 5/sqrt 3. 75 % of 2.89 is 2.17 A, which
        // is above 2.04, so the label is dropped while the spot stays.
        image = paint();
        assertTrue(spotAt(image, i, false));
        assertEquals(0, redPixelsRightOf(image, i));
        // The same threshold on the spacing slider removes the spot itself.
        SwingUtilities.invokeAndWait(() -> f.spacingSlider.setValue(75));
        assertFalse(spotAt(paint(), i, false));

        SwingUtilities.invokeAndWait(() -> {
            f.spacingSlider.setValue(0);
            f.filmDistanceField.setText("20");
            f.filmDistanceField.postActionEvent();
        });
        // Film distance 20 halves the scale in spotAt as well, so the spot is still found at its
        // predicted place.
        assertEquals(20, f.filmDistance, 0);
        assertTrue(spotAt(paint(), i, false));
        // 001 patterns of a cubic cell are mirror-symmetric: flip one that is not.
        SwingUtilities.invokeAndWait(() -> { f.orientationField.setText("1 2 5"); f.refresh(); });
        // Looked up again because the recomputed pattern reorders the spots.
        int k = find("-2 1 1");
        assertTrue(spotAt(paint(), k, false));
        // Position choice 1 mirrors x, so the spot appears only at its flipped place.
        SwingUtilities.invokeAndWait(() -> f.spotPositionBox.setSelectedIndex(1));
        image = paint();
        assertTrue(spotAt(image, k, true));
        assertFalse(spotAt(image, k, false));
    }

    // (4 0 1) lies on the film's axis: its info's last line, drawn as the canvas draws it, reads x = 0.0.
    @Test
    public void infoShowsSpotOnFilmAxisAtZero() throws Exception {
        // showHkl selects (4 0 1), so its info is drawn in the index colour.
        SwingUtilities.invokeAndWait(() -> { f.indexColor = Color.red; f.canvas.showInfo = true; f.showHkl("4 0 1"); });
        BufferedImage drawn = paint();
        SwingUtilities.invokeAndWait(() -> f.canvas.showInfo = false);
        // The same canvas without the info text. The expected line is then drawn on it with the
        // canvas's font, colour and antialiasing at (10, h - 10).
        BufferedImage expected = paint();
        Graphics2D g = expected.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setFont(f.canvas.infoFont);
        g.setColor(Color.red);
        int h = expected.getHeight();
        g.drawString("x = 0.0 mm, y = -21.3 mm", 10, h - 10);
        // The bottom 22 rows must match pixel for pixel, so other x or y text, or a change of font
        // or position, fails.
        for (int x = 0; x < expected.getWidth(); x++)
            for (int y = h - 22; y < h; y++) assertEquals(expected.getRGB(x, y), drawn.getRGB(x, y));
    }

    // The plane normals come from the inverse of the cell matrix: for non-orthogonal cells it must
    // be the true inverse, and the normal of hkl must be 1/d long.
    @Test
    public void cellMatrixOfHexagonalAndRhombohedralCells() throws Exception {
        // One hexagonal and one rhombohedral cell, both with angles other than 90 degrees, which
        // give the cell matrix off-diagonal terms.
        for (String cell : new String[] {"3 3 5 90 90 120", "5 5 5 70 70 70"}) {
            SwingUtilities.invokeAndWait(() -> { f.cellField.setText(cell); f.refresh(); });
            for (int r = 0; r < 3; r++) for (int c = 0; c < 3; c++) {
                double sum = 0;
                // Entry (r, c) of inverseMatrix times cellMatrix must be the identity entry within
                // 1e-5.
                for (int k = 0; k < 3; k++) sum += f.inverseMatrix[r][k] * f.cellMatrix[k][c];
                assertEquals(cell, r == c ? 1 : 0, sum, 1e-5);
            }
            // (1 -2 3) mixes all three axes with mixed signs, not just the first two.
            int[][] hkls = {{1, 0, 0}, {0, 1, 0}, {1, 1, 0}, {1, -2, 3}};
            for (int[] hkl : hkls) {
                float[] normal = new float[3];
                // transformHkl writes the plane normal into the array it is given.
                f.transformHkl(hkl, normal);
                assertEquals(cell, 1 / f.hklReciprocal(hkl), f.vectorLength(normal), 1e-4);
            }
        }
    }
}
