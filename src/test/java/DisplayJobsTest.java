/*
 * Checks that the Display menu's render modes and toggles, the Options tab's switches and the View
 * menu's editor and slider placement change the main window as expected. Each check paints the
 * canvas into an off-screen image and compares the pixel arrays. Every test starts from the
 * example crystal opened before it. picture() renders the canvas at its current size into one
 * packed RGB array, and at() reads a single pixel back from that array.
 */
import static org.junit.Assert.*;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import javax.swing.AbstractButton;
import org.junit.Before;
import org.junit.Test;

/** The Display menu, the Options tab and the View menu's layout jobs. */
public class DisplayJobsTest extends MainWindowJobs {

    /**
     * Runs before each test, so every picture starts from the same loaded crystal, read from
     * hkl/example.hkl relative to the working directory.
     */
    @Before public void openExample() throws Exception {
        edt(() -> m.openFile(new File("hkl", "example.hkl").getPath()));
    }

    /** the canvas as it paints itself */
    int[] picture() throws Exception {
        // The buffer is exactly the canvas size, so getRGB below copies the whole image into one
        // array of w*h packed pixels, row after row.
        int w = m.canvas.getWidth(), h = m.canvas.getHeight();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        edt(() -> m.canvas.paint(img.getGraphics()));
        return img.getRGB(0, 0, w, h, null, 0, w);
    }

    Color at(int[] picture, int x, int y) {
        // The array is row-major with the canvas width as its stride, so pixel (x, y) is at
        // y*width+x. For example, on a 400-wide canvas, (2, 2) is index 802. This Color
        // constructor ignores alpha.
        return new Color(picture[y * m.canvas.getWidth() + x]);
    }

    @Test public void displayModesDrawDifferently() throws Exception {
        // The order matters: after each item is picked, renderMode must equal that item's index in
        // this list.
        String[] modes = {"Shaded", "Custom color", "Wire frame", "Anaglyph", "Vertices", "Line drawing 1", "Line drawing 2"};
        edt(() -> m.canvas.rotateAxis(2, 20f));   // so that hidden edges do not lie under visible ones
        int[][] pictures = new int[modes.length][];
        for (int i = 0; i < modes.length; i++) {
            menu(modes[i]);
            assertEquals(i, m.canvas.renderMode);
            pictures[i] = picture();
            // Each new picture is compared with every earlier one, so two modes that paint alike
            // fail with a message naming both.
            for (int j = 0; j < i; j++)
                assertFalse(modes[i] + " draws as " + modes[j], Arrays.equals(pictures[i], pictures[j]));
        }
        // The point is ten pixels right of and below the centre, where the colour checks below
        // expect a face rather than background.
        int cx = m.canvas.getWidth() / 2 + 10, cy = m.canvas.getHeight() / 2 + 10;
        Color shaded = at(pictures[0], cx, cy);
        // In shaded mode this point must be grey, with red, green and blue all equal.
        assertTrue(shaded.getRed() == shaded.getGreen() && shaded.getGreen() == shaded.getBlue());
        Color custom = at(pictures[1], cx, cy);   // the rows' own colours, not grey
        assertFalse(custom.getRed() == custom.getGreen() && custom.getGreen() == custom.getBlue());
        // Corner pixels show the background: black for Anaglyph (index 3) and white for both line
        // drawings (indices 5 and 6).
        assertEquals(Color.black, at(pictures[3], 2, 2));
        assertEquals(Color.white, at(pictures[5], 2, 2));
        assertEquals(Color.white, at(pictures[6], 2, 2));
    }

    @Test public void displayTogglesChangeThePicture() throws Exception {
        // Each toggle must change the canvas on its own, and a second click restores it before the
        // next one is tried. This way every comparison is against the same plain picture.
        AbstractButton[] items = {m.indicesItem, m.faceNumbersItem, m.vertexNumbersItem, m.edgesItem,
            m.normalsItem, m.axesItem, m.stereoItem};
        int[] plain = picture();
        for (AbstractButton item : items) {
            edt(item::doClick);
            assertFalse(item.getText(), Arrays.equals(plain, picture()));
            edt(item::doClick);
        }
        // With indices on, turning on face numbers must switch indices off, and the indices item's
        // check state must follow.
        edt(m.indicesItem::doClick);
        edt(m.faceNumbersItem::doClick);   // face numbers replace the indices
        assertTrue(m.showFaceNumbers);
        assertFalse(m.showIndices);
        assertFalse(m.indicesItem.getState());
    }

    @Test public void optionsChangeThePicture() throws Exception {
        edt(() -> m.tabs.setSelectedIndex(3));
        AbstractButton[] switches = {m.antialiasCheck, m.gradientCheck, m.backgroundImageCheck,
            m.transparentCheck, m.shadowCheck, m.shadedCheck};
        int[] plain = picture();
        // Unlike the Display toggles, each switch here must also give back exactly the plain
        // picture after its second click.
        for (AbstractButton b : switches) {
            edt(b::doClick);
            assertFalse(b.getText(), Arrays.equals(plain, picture()));
            edt(b::doClick);
            assertArrayEquals(b.getText(), plain, picture());
        }
        // The stretched picture is taken with the background image on. Choosing tiled and then
        // stretch again must reproduce it pixel for pixel.
        edt(m.backgroundImageCheck::doClick);
        int[] stretched = picture();
        edt(m.tiledRadio::doClick);
        assertTrue(m.canvas.tileImage);
        edt(m.stretchRadio::doClick);
        assertArrayEquals(stretched, picture());
        edt(m.backgroundImageCheck::doClick);
        // Moving the slider to 8 must set the canvas's perspective flag, and that alone must
        // change the picture from the plain one.
        edt(() -> m.perspectiveSlider.setValue(8));
        assertTrue(m.canvas.perspective);
        assertFalse(Arrays.equals(plain, picture()));
    }

    @Test public void editorHidesShowsAndSwapsSides() throws Exception {
        // The first click of the editor item hides the side panel, and the second shows it again.
        edt(m.editorItem::doClick);
        assertFalse(m.sidePanel.isShowing());
        edt(m.editorItem::doClick);
        assertTrue(m.sidePanel.isShowing());
        // The distance slider is shown before the swap, so its panel's new place can be checked as
        // well.
        edt(m.distanceSliderItem::doClick);
        menu("Editor swap side");
        // After one swap, the side panel sits east in the main panel, and the distance panel sits
        // east in the centre panel, still holding the slider.
        BorderLayout main = (BorderLayout) m.mainPanel.getLayout();
        BorderLayout center = (BorderLayout) m.centerPanel.getLayout();
        assertSame(m.sidePanel, main.getLayoutComponent(BorderLayout.EAST));
        assertSame(m.distancePanel, center.getLayoutComponent(BorderLayout.EAST));
        assertSame(m.distancePanel, m.distanceSlider.getParent());
        edt(m.distanceSliderItem::doClick);
        assertFalse(m.distanceSlider.isShowing());
        // A second swap puts the side panel back on the west.
        menu("Editor swap side");
        assertSame(m.sidePanel, main.getLayoutComponent(BorderLayout.WEST));
    }

    @Test public void guiAppearanceSwitchesTheLookAndFeelChoice() throws Exception {
        // Choosing the Windows item clears the Metal flag and deselects the Metal item. Choosing
        // Metal again must make Metal the active look and feel.
        edt(m.windowsItem::doClick);
        assertFalse(m.javaMetal);
        assertFalse(m.javaMetalItem.isSelected());
        edt(m.javaMetalItem::doClick);
        assertTrue(m.javaMetal);
        assertEquals("Metal", javax.swing.UIManager.getLookAndFeel().getID());
    }
}
