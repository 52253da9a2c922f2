/*
 * Opens hkl/example.hkl in a new main window and checks the face and vertex counts of the crystal
 * built from it, and the status line that reports them.
 */
import static org.junit.Assert.*;
import java.io.File;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class MainWindowTest {
    @Test
    public void opensTheExampleAndBuildsItsShape() throws Exception {
        JCRYSTAL3[] main = new JCRYSTAL3[1];
        // The window is built on the event thread, and the one-slot array carries it out of the
        // lambda.
        SwingUtilities.invokeAndWait(() -> main[0] = new JCRYSTAL3());
        String path = new File("hkl", "example.hkl").getAbsolutePath();
        SwingUtilities.invokeAndWait(() -> main[0].openFile(path));
        // {111} and {100} of m-3m, expanded from the two FORM lines: a truncated octahedron
        assertEquals(14, main[0].canvas.planeCount);
        assertEquals(24, main[0].canvas.vertexCount);
        assertEquals(" faces: 14  vertices: 24  ", main[0].statusLabel.getText());
        SwingUtilities.invokeAndWait(main[0]::dispose);
    }
}
