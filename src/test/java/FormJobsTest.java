/*
 * Drives the crystal-form tools of the main window through their own buttons and fields, then
 * checks what they list, draw and add to the face editor. Each test gets a fresh window from
 * MainWindowJobs with hkl/example.hkl opened by openExample, and close disposes every window
 * afterwards, including any form explorer or angle tool a test opened. Swing state is changed
 * inside invokeAndWait, so each click has finished on the event thread before the assertions read
 * its results.
 */
import static org.junit.Assert.*;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FormJobsTest extends MainWindowJobs {
    @Before
    public void openExample() throws Exception {
        // The path is resolved against the working directory, so the tests must run from the
        // folder that holds hkl.
        edt(() -> m.openFile(new File("hkl", "example.hkl").getAbsolutePath()));
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    /**
     * Searches the component tree depth-first for the first button whose text equals text exactly.
     * It returns null when none matches, so a renamed button shows up as a NullPointerException at
     * the click.
     */
    static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    @Test
    public void formTabListsTheFormAndAddsItsRowsWithTheDistance() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Empties the editor first so that its count reflects only the rows this test adds.
            m.editor.clearRows();
            m.formPanel.pointGroupBox.setSelectedIndex(31);          // m-3m
            m.formPanel.hklField.setText("1 1 1");
            button(m.formPanel, "Get HKL List").doClick();
            m.formPanel.distanceField.setText("2.5");
            button(m.formPanel, "Add To List").doClick();
        });
        // {111} in m-3m has eight faces, the sign combinations of (1 1 1), so the output holds
        // eight lines and the editor eight rows.
        assertEquals(8, m.formPanel.output.getText().trim().split("\n").length);
        assertEquals(8, m.editor.count);
        // Column 3 of a row holds its distance, and row 7 is the last of the eight added, so it
        // carries the 2.5 typed before Add To List.
        assertEquals(2.5f, Float.parseFloat(m.editor.colorFields[7][3].getText()), 1e-4);
    }

    @Test
    public void formExplorerDrawsTheListedPolesAndAddsTheRowsWithItsDistanceField() throws Exception {
        RotationJobsTest.click(m, "Form explorer");
        FORM1 explorer = m.formExplorer;
        SwingUtilities.invokeAndWait(() -> {
            m.editor.clearRows();
            explorer.pointGroupBox.setSelectedIndex(23);   // 432: no mirror
            explorer.initialHklField.setText("3 2 1");
            button(explorer.getContentPane(), "Get HKL").doClick();
            explorer.distanceField.setText("1.75");
            button(explorer.getContentPane(), "Add To List").doClick();
        });
        String[] rows = explorer.outputArea.getText().trim().split("\n");
        assertEquals("24", explorer.multiplicityLabel.getText());
        assertEquals(24, explorer.wulffCanvas.nopoints);
        for (String row : rows) {   // each listed face is one of the poles drawn
            String[] hkl = row.trim().split("\\s+");
            boolean drawn = false;
            for (int i = 0; i < 24; i++) {
                double d = 0;
                for (int k = 0; k < 3; k++)
                    d += Math.abs(Integer.parseInt(hkl[k]) / Math.sqrt(14) - explorer.wulffCanvas.vector[i][k]);
                drawn |= d < 1e-3;
            }
            assertTrue(row, drawn);
        }
        assertEquals(24, m.editor.count);
        // Row 0 is the first added face and carries the 1.75 from the explorer's own distance
        // field, not the form tab's.
        assertEquals(1.75f, Float.parseFloat(m.editor.colorFields[0][3].getText()), 1e-4);
    }

    @Test
    public void formExplorerBuildsItsCellMatricesFromTheAnglesInDegrees() throws Exception {
        RotationJobsTest.click(m, "Form explorer");
        // directMatrix is static and follows the explorer's current point group, so it can be read
        // right after the window opens; right angles give unit rows.
        assertArrayEquals(new float[] {0, 1, 0}, FORM1.directMatrix[1], 1e-6f);      // 23: 90 degrees
        edt(() -> m.formExplorer.pointGroupBox.setSelectedIndex(21));                  // 6/mmm: gamma 120
        // With gamma at 120 degrees, row 1 becomes (cos 120, sin 120, 0) = (-0.5, 0.8660254, 0),
        // which holds only if the angle was turned into radians first.
        assertArrayEquals(new float[] {-0.5f, 0.8660254f, 0}, FORM1.directMatrix[1], 1e-6f);
        assertArrayEquals(new float[] {0, 0, 1}, FORM1.directMatrix[2], 1e-6f);
    }

    @Test
    public void formExplorerListsThePickedPoleReducedAndDrawsItsForm() throws Exception {
        RotationJobsTest.click(m, "Form explorer");
        wulffCanvas net = m.formExplorer.wulffCanvas;
        edt(() -> {
            // 52 and 26 pixels off the centre, radius 130, project (2 1 2)/3
            net.dispatchEvent(new MouseEvent(net, MouseEvent.MOUSE_PRESSED, 0, 0, 192, 114, 1, false));
            // The release completes the pick. Through x/(1+z), the pole (2 1 2)/3 lands at 0.4 and
            // 0.2 of the radius, that is 52 and 26 pixels, and screen y grows downward, so 114 =
            // 140 - 26.
            net.dispatchEvent(new MouseEvent(net, MouseEvent.MOUSE_RELEASED, 0, 0, 192, 114, 1, false));
        });
        assertArrayEquals(new String[] {"2.000", "1.000", "2.000"},
                          m.formExplorer.outputArea.getText().split("\n")[0].trim().split(" +"));
        // No assertions follow: the -3m pick and the 120-face pick pass as long as neither throws
        // on the event thread.
        edt(() -> {
            m.formExplorer.pointGroupBox.setSelectedIndex(7);                         // -3m
            // near a mirror, where rounding fails the edge test of a face's vertices
            net.dispatchEvent(new MouseEvent(net, MouseEvent.MOUSE_PRESSED, 0, 0, 158, 130, 1, false));
            net.dispatchEvent(new MouseEvent(net, MouseEvent.MOUSE_RELEASED, 0, 0, 158, 130, 1, false));
            m.formExplorer.pointGroupBox.setSelectedIndex(28);                        // m-3-5: 120 faces
            net.dispatchEvent(new MouseEvent(net, MouseEvent.MOUSE_PRESSED, 0, 0, 36, 112, 1, false));
            net.dispatchEvent(new MouseEvent(net, MouseEvent.MOUSE_RELEASED, 0, 0, 36, 112, 1, false));
        });
        // Paints the diagram into an off-screen image to check that drawing the last picked form
        // completes.
        edt(() -> m.formExplorer.diagramPanel.paint(new BufferedImage(300, 280, BufferedImage.TYPE_INT_RGB).getGraphics()));
    }

    @Test
    public void wTabProjectsEveryFaceAndMeasuresTheAngleOfTwoPlanes() throws Exception {
        // Every projected point of the opened file must be a unit vector within 1e-4, whatever the
        // length of its hkl.
        assertEquals(14, m.stereoPanel.pointCount);
        for (int i = 0; i < 14; i++) {
            float[] p = m.stereoPanel.points[i];
            assertEquals(1.0, Math.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]), 1e-4);
        }
        TOOLangle[] tool = new TOOLangle[1];
        SwingUtilities.invokeAndWait(() -> {
            m.tabs.setSelectedIndex(6);
            button(m.tabs, "Calculate Angle").doClick();
            // The button opens a TOOLangle window but does not hand it back, so the showing one is
            // found among all windows.
            for (Window w : Window.getWindows())
                if (w instanceof TOOLangle && w.isShowing())
                    tool[0] = (TOOLangle) w;
            tool[0].hkl1Field.setText("1 0 0");
            tool[0].hkl2Field.setText("1 1 1");
            tool[0].calcButton.doClick();
        });
        // In the cubic cell the angle between (1 0 0) and (1 1 1) is arccos(1/sqrt 3) = 54.7356
        // degrees.
        assertEquals(54.7356, Double.parseDouble(tool[0].angleField.getText().trim()), 1e-3);
    }
}
