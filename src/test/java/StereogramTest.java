/*
 * Opens JSTEREOGRAM for a cell given as a, b, c, alpha, beta and gamma, with indices limited to 1.
 * Offscreen paints and mouse presses on its canvas check where poles lie, the angle messages of
 * the measuring menu items, the PostScript export, the pole cap and the check on the cell field.
 */
import static org.junit.Assert.*;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Test;

public class StereogramTest {
    JSTEREOGRAM frame;

    void open(float... cell) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            frame = new JSTEREOGRAM(new JFrame(), cell, 700, 600);
            // A maximum index of 1 keeps h, k and l in -1..1, which gives 3³ − 1 = 26 poles.
            frame.hklMaxField.setText("1");
            frame.refresh();
        });
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    BufferedImage render() throws Exception {
        BufferedImage image = new BufferedImage(frame.canvas.getWidth(), frame.canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> frame.canvas.paint(image.getGraphics()));
        return image;
    }

    void press(int x, int y) {
        frame.canvas.dispatchEvent(new MouseEvent(frame.canvas, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 2, false, MouseEvent.BUTTON1));
    }

    // the second pick of a measurement opens the message; read it and close it
    String angleAfterPicks(String item, int x1, int y1, int x2, int y2) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < frame.getJMenuBar().getMenu(1).getItemCount(); i++) {
                JMenuItem m = frame.getJMenuBar().getMenu(1).getItem(i);
                if (m != null && m.getText().startsWith(item)) m.doClick();
            }
            press(x1, y1);
        });
        // The second pick opens a modal message, so it goes through invokeLater; invokeAndWait
        // would block until that message closed.
        SwingUtilities.invokeLater(() -> press(x2, y2));
        // The loop polls up to 100 times, 100 ms apart (10 s in all), for a showing dialog, and
        // reads its JOptionPane message once the dialog is disposed.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    SwingUtilities.invokeAndWait(w::dispose);
                    String s = (String) pane.getMessage();
                    // The angle is the text between '=' and " deg", so a message such as "angle =
                    // 45.00 deg" gives 45.00.
                    return s.substring(s.indexOf('=') + 1, s.indexOf(" deg")).trim();
                }
            Thread.sleep(100);
        }
        fail("no angle shown");
        return null;
    }

    @Test
    public void projectsPolesAndPicksThemByClickAndByName() throws Exception {
        open(5, 5, 5, 90, 90, 90);
        SwingUtilities.invokeAndWait(() -> {
            // At rotation and tilt 90, the presses below find (-1 0 0) at the centre and (0 0 1)
            // at the top of the circle.
            frame.rotationSlider.setValue(90);
            frame.tiltSlider.setValue(90);
        });
        BufferedImage image = render();
        int cx = frame.canvas.centerX, cy = frame.canvas.centerY, r = frame.canvas.radius;
        assertEquals(frame.frontColor.getRGB(), image.getRGB(cx, cy));
        assertEquals(frame.frontColor.getRGB(), image.getRGB(cx, cy - r));
        SwingUtilities.invokeAndWait(() -> press(cx, cy));
        assertEquals("-1 0 0", frame.nameField.getText());
        SwingUtilities.invokeAndWait(() -> press(cx, cy - r));
        assertEquals("0 0 1", frame.nameField.getText());
        SwingUtilities.invokeAndWait(() -> {
            frame.nameField.setText("1 1 1");
            frame.nameField.postActionEvent();
        });
        assertEquals("1 1 1", frame.names[frame.canvas.selectedIndex]);
    }

    @Test
    public void measuresAnglesBetweenPlanesAndBetweenDirections() throws Exception {
        open(5, 5, 5, 90, 90, 90);
        render();
        int cx = frame.canvas.centerX, cy = frame.canvas.centerY, r = frame.canvas.radius;
        // Both points lie on the circle 45° apart: the right end, and the point 45° above it (cos
        // 45 ≈ 0.7071).
        String planes = angleAfterPicks("Angle between planes", cx + r, cy, (int) Math.round(cx + r * 0.7071), (int) Math.round(cy - r * 0.7071));
        assertEquals(45.0, Double.parseDouble(planes), 0.01);
        // a hexagonal cell typed into the cell field: [100] and [010] are 120 degrees apart
        SwingUtilities.invokeAndWait(() -> {
            frame.cellField.setText("5 5 8 90 90 120");
            frame.cellField.postActionEvent();
            frame.viewBox.setSelectedIndex(1);
        });
        render();
        // The first point lies 30° below the right end (cos 30 ≈ 0.866, sin 30 = 0.5) and the
        // second at the top, 90° above it, so they are 120° apart round the circle.
        String directions = angleAfterPicks("Angle between directions", (int) Math.round(cx + r * 0.866), (int) Math.round(cy + r * 0.5), cx, cy - r);
        assertEquals(120.0, Double.parseDouble(directions), 0.01);
    }

    @Test
    public void exportsThePolesAsPostScript() throws Exception {
        open(5, 5, 5, 90, 90, 90);
        File file = File.createTempFile("stereo", ".ps");
        SwingUtilities.invokeAndWait(() -> frame.exportPostScript(file.getPath()));
        String ps = "";
        // The file is reread every 100 ms, for up to 5 s, until showpage appears, since export may
        // finish after the call returns.
        for (int i = 0; i < 50 && !ps.contains("showpage"); i++) {
            Thread.sleep(100);
            ps = new String(Files.readAllBytes(file.toPath()));
        }
        file.delete();
        assertTrue(ps.contains("300.00 450.00 200.00"));
        assertTrue(ps, ps.contains("300.00 450.00   1.00   0.00 fdisc"));
        assertTrue(ps.contains("(0 0 1) show"));
        // the upper hemisphere of the 26 poles: 9 above the equator and 8 on it
        assertEquals(17, ps.split(" fdisc\n").length - 1);
    }

    @Test
    public void keepsToThePanelCapacityAndRejectsAShortCell() throws Exception {
        open(5, 5, 5, 90, 90, 90);
        SwingUtilities.invokeAndWait(() -> {
            // A maximum of 14 allows 29³ − 1 = 24388 index triples, more than 20000, so the count
            // stops at 20000.
            frame.hklMaxField.setText("14");
            frame.hklMaxField.postActionEvent();
        });
        assertEquals(20000, frame.poleCount);
        SwingUtilities.invokeAndWait(() -> {
            frame.cellField.setText("5 5 5 90 90");
            // With only five numbers the field turns red, and the poles of the last good cell
            // stay.
            frame.cellField.postActionEvent();
        });
        assertEquals(java.awt.Color.red, frame.cellField.getForeground());
        assertEquals(20000, frame.poleCount);
    }
}
