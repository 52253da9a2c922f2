/*
 * Saves two crystals as VRML through the main window, the example and a cube of one {100} form,
 * then opens the last saved file in Vrml97Viewer with the View VRML file command. The tests count
 * the Shape3D nodes of the loaded world and wait for rendered frames. They switch worlds through
 * the URL field and ask for the frame report with the slash key. A last test checks the
 * newest-first copy of TimingCanvas3D's frame times.
 */
import static org.junit.Assert.*;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.function.BooleanSupplier;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.swing.SwingUtilities;
import com.sun.j3d.utils.universe.SimpleUniverse;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Vrml97ViewerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    JCRYSTAL3 main;
    Vrml97Viewer viewer;
    String cube, example;

    @Before
    public void saveTwoCrystals() throws Exception {
        SwingUtilities.invokeAndWait(() -> main = new JCRYSTAL3());
        example = save(new File("hkl", "example.hkl"), "example.wrl");
        File hkl = folder.newFile("cube.hkl");
        Files.writeString(hkl.toPath(), "Cube\n1 1 1 90 90 90 32\n1\n1 0 0 1.0 255 0 0 FORM\n");
        // The cube is saved last, so it is the vrmlFile that the View VRML file command opens.
        cube = save(hkl, "cube.wrl");
    }

    @After
    public void close() throws Exception {
        if (viewer != null)
            SwingUtilities.invokeAndWait(() -> viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_CLOSING)));
        SwingUtilities.invokeAndWait(main::dispose);
    }

    // opens the crystal and writes it as File > Export > Save as VRML does after its dialog
    String save(File hkl, String name) throws Exception {
        String path = new File(folder.getRoot(), name).getPath();
        SwingUtilities.invokeAndWait(() -> {
            main.openFile(hkl.getAbsolutePath());
            main.vrmlFile = path;
            try { main.saveVrml(path, 0); } catch (Exception e) { throw new RuntimeException(e); }
            main.vrmlCreated = true;
        });
        return path;
    }

    void viewVrmlFile() throws Exception {
        SwingUtilities.invokeAndWait(() -> main.actionPerformed(
            new ActionEvent(main, ActionEvent.ACTION_PERFORMED, "View VRML file")));
        for (Frame f : Frame.getFrames())
            if (f instanceof Vrml97Viewer && f.isVisible())
                viewer = (Vrml97Viewer) f;
        assertNotNull(viewer);
    }

    static int shapes(Node node) {
        if (node instanceof Shape3D)
            return 1;
        int n = 0;
        // getAllChildren works on a live group only with ALLOW_CHILDREN_READ, which the loader
        // sets on each group it makes; without it Java 3D throws CapabilityNotSetException.
        if (node instanceof Group)
            for (Enumeration<?> e = ((Group) node).getAllChildren(); e.hasMoreElements(); )
                n += shapes((Node) e.nextElement());
        return n;
    }

    boolean within(int seconds, BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms, at most seconds × 10 times, then checks the condition once more for
        // the answer.
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        return condition.getAsBoolean();
    }

    @Test
    public void showsTheSavedCubeRendersItAndGoesToAnotherWorld() throws Exception {
        viewVrmlFile();
        NullNode first = viewer.world;
        // The single {100} form of the cube gives 6 faces, counted here as 6 shapes.
        assertEquals(6, shapes(first));
        assertEquals("file:" + cube, viewer.urlField.getText());
        assertTrue("frames rendered", within(20, () -> { synchronized (viewer) { return viewer.frames > 0; } }));

        // a URL typed in the field, then Enter
        SwingUtilities.invokeAndWait(() -> {
            viewer.urlField.setText("file:" + example);
            viewer.urlField.dispatchEvent(new ActionEvent(viewer.urlField, ActionEvent.ACTION_PERFORMED, ""));
        });
        assertNotSame(first, viewer.world);
        assertNull(first.getParent());
        // The old world is detached from root, and the example's 14 faces replace it.
        assertEquals(-1, viewer.root.indexOfChild(first));
        assertEquals(14, shapes(viewer.world));
        assertTrue(viewer.finishPending);
    }

    @Test
    public void slashReportsTheFramesOnceAndAWorldThatCannotBeReadLeavesTheShownOne() throws Exception {
        viewVrmlFile();
        assertTrue(within(20, () -> { synchronized (viewer) { return viewer.frames > 0; } }));
        SwingUtilities.invokeAndWait(() -> viewer.canvas.dispatchEvent(new KeyEvent(viewer.canvas,
            KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_SLASH, '/')));
        assertTrue("report given", within(10, () -> !viewer.finishPending));
        // The report gives the frame count and a mean render time with two decimals, whose decimal
        // sign may be a point or a comma, depending on the locale.
        assertTrue(viewer.reportLabel.getText(),
            viewer.reportLabel.getText().matches("[1-9]\\d* frames, mean render time \\d+[.,]\\d\\d ms"));

        NullNode shown = viewer.world;
        SwingUtilities.invokeAndWait(() -> viewer.gotoWorld("file:" + cube + ".missing"));
        // A file that cannot be read leaves the shown world in place, and the label names the URL.
        assertSame(shown, viewer.world);
        assertTrue(viewer.reportLabel.getText().startsWith("cannot load file:" + cube + ".missing"));
    }

    @Test
    public void frameTimesAreCopiedNewestFirstBeforeTheRingIsFull() throws Exception {
        TimingCanvas3D canvas = new TimingCanvas3D(SimpleUniverse.getPreferredConfiguration(), null);
        // Every slot of both rings gets 100 + i, then frameCount is set to 12, below RING_SIZE.
        for (int i = 0; i < TimingCanvas3D.RING_SIZE; i++)
            canvas.renderDurations[i] = canvas.preRenderTimes[i] = 100 + i;
        canvas.frameCount = 12;
        long[] durations = new long[15], starts = new long[15];
        canvas.copyRenderDurations(durations);
        canvas.copyPreRenderTimes(starts);
        // With 12 frames counted, slots 12 down to 1 are copied newest first (112 to 101), and the
        // three places beyond stay 0.
        assertArrayEquals(new long[] {112, 111, 110, 109, 108, 107, 106, 105, 104, 103, 102, 101, 0, 0, 0}, durations);
        assertArrayEquals(durations, starts);
    }
}
