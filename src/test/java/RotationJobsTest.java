import static org.junit.Assert.*;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.File;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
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
        SwingUtilities.invokeAndWait(() -> {
            for (int m = 0; m < main.menuBar.getMenuCount(); m++)
                for (Component c : main.menuBar.getMenu(m).getMenuComponents())
                    if (c instanceof JMenuItem && !(c instanceof JMenu) && text.equals(((JMenuItem) c).getText())) {
                        ((JMenuItem) c).doClick();
                        return;
                    }
            fail("no menu item " + text);
        });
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
