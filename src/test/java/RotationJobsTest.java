/*
 * Checks the main window's rotation controls on hkl/example.hkl. Fit to screen, the Rotation menu
 * items and the custom-angle dialog are judged by where the first vertex moves. Keys typed on the
 * canvas start, reverse, resize and stop the rotation thread.
 */
import static org.junit.Assert.*;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RotationJobsTest extends MainWindowJobs {
    @Before
    public void openExample() throws Exception {
        edt(() -> m.openFile(new File("hkl", "example.hkl").getAbsolutePath()));
    }

    @After
    public void close() throws Exception {
        // The last test shows that a rotation thread ends once animThread no longer refers to it,
        // so clearing the field here stops any rotation a test left running.
        m.animThread = null;
    }

    static void click(JCRYSTAL3 m, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> ExportTest.item(m, text).doClick());
    }

    static JTextField field(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField) return (JTextField) child;
            // The search is depth first: the first JTextField found in any nested container is
            // returned, or null if there is none.
            if (child instanceof Container && field((Container) child) != null) return field((Container) child);
        }
        return null;
    }

    void type(char key) throws Exception {
        // keyTyped is called on the canvas directly, on the event thread, without going through
        // focus.
        SwingUtilities.invokeAndWait(() -> m.canvas.keyTyped(
            new KeyEvent(m.canvas, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key)));
    }

    @Test
    public void fitToScreenRestoresTheOpenedZoomAndTheRotationMenuTurnsTheCrystal() throws Exception {
        int openedZoom = m.canvas.zoom;
        // Both zoom and savedZoom are tripled, so Fit to screen cannot take the opened zoom back
        // from savedZoom.
        m.canvas.zoom = m.canvas.savedZoom = openedZoom * 3;
        click(m, "Fit to screen");
        assertEquals(openedZoom, m.canvas.zoom);
        float[] before = m.canvas.vertices[0].clone();
        click(m, "Around X:  90 deg");
        assertNotEquals(before[1], m.canvas.vertices[0][1], 1e-3);
        // Four quarter turns make a whole turn, which brings vertex 0 back to within 1e-3.
        for (int i = 0; i < 3; i++)
            click(m, "Around X:  90 deg");
        for (int k = 0; k < 3; k++)
            assertEquals(before[k], m.canvas.vertices[0][k], 1e-3);

        // a custom turn of 90 about Z is undone by the -90 item
        SwingUtilities.invokeLater(() -> ExportTest.item(m, "Around Z:  custom").doClick());
        // The custom item opens a modal dialog, so it is clicked with invokeLater; invokeAndWait
        // would block until the dialog closed.
        JDialog ask = shownDialog();
        SwingUtilities.invokeAndWait(() -> {
            field(ask).setText("90");
            ExportTest.press(ask, "OK");
        });
        // The turn is applied only after OK, so the test waits for vertex 0 to move in x or y.
        ExportTest.waitFor(() -> Math.abs(before[0] - m.canvas.vertices[0][0])
                + Math.abs(before[1] - m.canvas.vertices[0][1]) > 1e-3);
        click(m, "Around Z: -90 deg");
        for (int k = 0; k < 3; k++)
            assertEquals(before[k], m.canvas.vertices[0][k], 1e-3);
    }

    @Test
    public void plusAndMinusSizeTheStepInEitherDirection() throws Exception {
        type('X');                        // reverse: a step of -3
        type('+');
        assertEquals(-4, m.animAngle);
        for (int i = 0; i < 3; i++) type('-');
        assertEquals(-2, m.animAngle); // no smaller than 2
        type('x');
        type('+');
        // 'x' followed by '+' gives 4, so x starts a forward step of 3 again rather than keeping
        // the size 2.
        assertEquals(4, m.animAngle);
    }

    @Test
    public void autoRotationRunsOneThreadAndStoppingEndsDragging() throws Exception {
        type('x');
        Thread first = m.animThread;
        type('y');
        Thread second = m.animThread;
        first.join(2000);
        assertFalse("the replaced rotation still turns the crystal", first.isAlive());
        assertTrue(second.isAlive());
        // Space stops the rotation: animThread is cleared and the canvas stops dragging.
        type(' ');
        second.join(2000);
        assertNull(m.animThread);
        assertFalse(m.canvas.dragging);
    }
}
