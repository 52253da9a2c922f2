import static org.junit.Assert.*;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RotationJobsTest {
    JCRYSTAL3 main;

    @Before
    public void openExample() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            main = new JCRYSTAL3();
            main.openFile(new File("hkl", "example.hkl").getAbsolutePath());
        });
    }

    @After
    public void close() throws Exception {
        main.animThread = null;
        SwingUtilities.invokeAndWait(main::dispose);
    }

    static void click(JCRYSTAL3 main, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> ExportTest.item(main, text).doClick());
    }

    static JTextField field(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField) return (JTextField) child;
            if (child instanceof Container && field((Container) child) != null) return field((Container) child);
        }
        return null;
    }

    void type(char key) throws Exception {
        SwingUtilities.invokeAndWait(() -> main.canvas.keyTyped(
            new KeyEvent(main.canvas, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key)));
    }

    @Test
    public void fitToScreenRestoresTheOpenedZoomAndTheRotationMenuTurnsTheCrystal() throws Exception {
        int openedZoom = main.canvas.zoom;
        main.canvas.zoom = main.canvas.savedZoom = openedZoom * 3;
        click(main, "Fit to screen");
        assertEquals(openedZoom, main.canvas.zoom);
        float[] before = main.canvas.vertices[0].clone();
        click(main, "Around X:  90 deg");
        assertNotEquals(before[1], main.canvas.vertices[0][1], 1e-3);
        for (int i = 0; i < 3; i++)
            click(main, "Around X:  90 deg");
        for (int k = 0; k < 3; k++)
            assertEquals(before[k], main.canvas.vertices[0][k], 1e-3);

        // a custom turn of 90 about Z is undone by the -90 item
        SwingUtilities.invokeLater(() -> ExportTest.item(main, "Around Z:  custom").doClick());
        JDialog ask = ExportTest.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
            return null;
        });
        SwingUtilities.invokeAndWait(() -> {
            field(ask).setText("90");
            ExportTest.press(ask, "OK");
        });
        ExportTest.waitFor(() -> Math.abs(before[0] - main.canvas.vertices[0][0])
                + Math.abs(before[1] - main.canvas.vertices[0][1]) > 1e-3);
        click(main, "Around Z: -90 deg");
        for (int k = 0; k < 3; k++)
            assertEquals(before[k], main.canvas.vertices[0][k], 1e-3);
    }

    @Test
    public void plusAndMinusSizeTheStepInEitherDirection() throws Exception {
        type('X');                        // reverse: a step of -3
        type('+');
        assertEquals(-4, main.animAngle);
        for (int i = 0; i < 3; i++) type('-');
        assertEquals(-2, main.animAngle); // no smaller than 2
        type('x');
        type('+');
        assertEquals(4, main.animAngle);
    }

    @Test
    public void autoRotationRunsOneThreadAndStoppingEndsDragging() throws Exception {
        type('x');
        Thread first = main.animThread;
        type('y');
        Thread second = main.animThread;
        first.join(2000);
        assertFalse("the replaced rotation still turns the crystal", first.isAlive());
        assertTrue(second.isAlive());
        type(' ');
        second.join(2000);
        assertNull(main.animThread);
        assertFalse(main.canvas.dragging);
    }
}
