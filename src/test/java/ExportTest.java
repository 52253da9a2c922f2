/*
 * Exercises the main window's exports (PostScript, report, VRML, POV-Ray and HTML) and its
 * printing, on a cube opened fresh before each test and disposed after it. Menu items are found by
 * text through a depth-first walk of the menu bar, and dialog buttons through a recursive search
 * of containers. A modal dialog is opened with invokeLater, so the test thread can use waitFor to
 * poll first for the dialog and then for its output. count() and popped() read the written text
 * back for the checks.
 */
import static org.junit.Assert.*;
import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The exports of File > Export .. and File > Print, with a cube loaded. */
public class ExportTest {
    /**
     * A fresh folder per test holds the cube file and most outputs. The PostScript test writes
     * under ps/ in the working directory instead and deletes its own file.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    JCRYSTAL3 main;

    @Before
    public void loadCube() throws Exception {
        File cube = tmp.newFile("cube.hkl");
        // One {100} FORM line in point group 32 expands to the six cube faces, as the assertion
        // below checks.
        Files.writeString(cube.toPath(), "Cube\n8.08 8.08 8.08 90 90 90 32\n1\n1 0 0 1.0 0 200 255 FORM\n");
        // The window is built and the file opened through invokeAndWait, each finishing before the
        // next step.
        SwingUtilities.invokeAndWait(() -> main = new JCRYSTAL3());
        SwingUtilities.invokeAndWait(() -> main.openFile(cube.getAbsolutePath()));
        assertEquals(6, main.canvas.planeCount);
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(main::dispose);
    }

    /**
     * Searches the top-level menus in order and returns the first match. An unknown text fails the
     * test rather than returning null.
     */
    static JMenuItem item(JCRYSTAL3 main, String text) {
        for (int m = 0; m < main.getJMenuBar().getMenuCount(); m++) {
            JMenuItem found = find(main.getJMenuBar().getMenu(m), text);
            if (found != null) return found;
        }
        throw new AssertionError("no menu item " + text);
    }

    static JMenuItem find(JMenu menu, String text) {
        for (Component c : menu.getMenuComponents()) {
            // A submenu is searched once to test for a hit and again to return it. Since a JMenu
            // is also a JMenuItem, a submenu whose own text matches is returned by the next check.
            if (c instanceof JMenu && find((JMenu) c, text) != null) return find((JMenu) c, text);
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
        }
        return null;
    }

    /**
     * Clicks every JButton with this text anywhere below the container, not just the first. It
     * recurses into any other container, including a button whose text differs.
     */
    static void press(java.awt.Container in, String text) {
        for (Component c : in.getComponents()) {
            if (c instanceof javax.swing.JButton && text.equals(((javax.swing.JButton) c).getText()))
                ((javax.swing.JButton) c).doClick();
            else if (c instanceof java.awt.Container)
                press((java.awt.Container) c, text);
        }
    }

    void click(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> item(main, text).doClick());
    }

    static <T> T waitFor(Callable<T> found) throws Exception {
        // Polls up to 200 times at 50 ms, about ten seconds, until the callable gives something
        // other than null or Boolean.FALSE. This lets it both fetch objects and wait on
        // conditions.
        for (int i = 0; i < 200; i++) {
            T t = found.call();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Opens Save as PS from the menu; the modal dialog runs on the event thread while this thread fills it in. */
    GET_PSFAC openPsDialog() throws Exception {
        // invokeAndWait here would not return until the dialog closed, and only this thread closes
        // it.
        SwingUtilities.invokeLater(() -> item(main, "Save as PS").doClick());
        return waitFor(() -> {
            // Window.getWindows also lists hidden windows, hence the isShowing check.
            for (Window w : Window.getWindows())
                if (w instanceof GET_PSFAC && w.isShowing()) return (GET_PSFAC) w;
            return null;
        });
    }

    static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so the piece count is always the occurrence count
        // plus one. For example, "a,b," split on "," gives three pieces, meaning two occurrences.
        // quote makes the part literal.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void postScriptHasOnePolygonPerFaceAndDefinesTheNormalLines() throws Exception {
        // Wire frame and normals are turned on, so the output holds both face outlines and normal
        // lines.
        click("Wire frame");
        click("Show normals");
        File ps = new File("ps", "exporttest.ps");
        // Any file left by an earlier run is removed first, so exists() below means this run wrote
        // it.
        ps.delete();
        GET_PSFAC dialog = openPsDialog();
        SwingUtilities.invokeAndWait(() -> {
            dialog.fileField.setText("exporttest");
            dialog.titleField.setText("Cube");
        });
        SwingUtilities.invokeAndWait(() -> press(dialog, "OK"));
        // Waits until the file exists and the canvas no longer reports exporting, so the text is
        // read only once the export is complete.
        waitFor(() -> ps.exists() && !main.canvas.exporting);
        String text = Files.readString(ps.toPath());
        ps.delete();
        assertTrue(text.startsWith("%!"));
        // A cube gives six closed face polygons and six normal-line calls, and /colorline must be
        // defined before its first use.
        assertEquals(6, count(text, "closepath"));
        assertEquals(6, count(text, " colorline"));
        assertTrue(text.indexOf("/colorline") < text.indexOf(" colorline"));
        assertTrue(text.contains("(Cube) show"));
        assertTrue(text.trim().endsWith("showpage"));
    }

    @Test
    public void postScriptCallsPushWhatTheirProceduresPopAsPlainNumbers() throws Exception {
        File file = tmp.newFile("procs.ps");
        // Writes both procedure definitions and one call of each directly through PSoutput, with
        // no window involved.
        PSoutput ps = new PSoutput(file.getPath());
        ps.writeCircleProc();
        ps.writeRectangleProc();
        // The extreme coordinates check that numbers come out as plain two-decimal text, 0.00 and
        // 12000000.00, not in exponent form.
        ps.writeCircle(0.0001f, 12000000f, 3f, 0.5f, 0.25f); // width 0.5, gray 0.25
        ps.writeRectangle(1f, 2f, 3f, 4f, 0.5f, 0.25f);
        ps.finish();
        String text = Files.readString(file.toPath());
        // Each map binds a procedure's parameter names to the argument text its call pushed.
        Map<String, String> circle = popped(text, "circle"), rectangle = popped(text, "rectangle");
        assertEquals("0.00", circle.get("x"));
        assertEquals("12000000.00", circle.get("y"));
        assertEquals("0.50", circle.get("width"));
        assertEquals("0.25", circle.get("c"));
        assertEquals("0.50", rectangle.get("width"));
        assertEquals("0.25", rectangle.get("col"));
    }

    /** Binds the procedure's "/name exch def" lines, first to last, to its call's arguments, last to first. */
    static Map<String, String> popped(String text, String proc) {
        // Looks only between the procedure's definition and its closing "} def" for names bound
        // with exch def.
        int at = text.indexOf("/" + proc + "\n");
        Matcher def = Pattern.compile("/(\\w+)\\s+exch def")
            .matcher(text.substring(at, text.indexOf("} def", at)));
        // The first line ending in the procedure name is taken as its call, and its arguments are
        // split on whitespace.
        Matcher call = Pattern.compile("\n(.*) " + proc + "\n").matcher(text);
        assertTrue(call.find());
        String[] args = call.group(1).trim().split("\\s+");
        Map<String, String> bound = new HashMap<>();
        // The stack pops the last-pushed value first, so the first def takes the last argument.
        // For the call 1 2 3 4 0.5 0.25 rectangle, the first def gets 0.25 and the next gets 0.5.
        for (int i = args.length - 1; def.find(); i--)
            bound.put(def.group(1), args[i]);
        return bound;
    }

    @Test
    public void cancellingThePostScriptDialogWritesNothing() throws Exception {
        String[] before = new File("ps").list();
        GET_PSFAC dialog = openPsDialog();
        SwingUtilities.invokeAndWait(() -> press(dialog, "Cancel"));
        waitFor(() -> !dialog.isShowing());
        // An empty invokeAndWait lets any events already queued on the event thread run before the
        // checks.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(dialog.isConfirmed());
        assertFalse(main.canvas.exporting);
        assertArrayEquals(before, new File("ps").list());
    }

    @Test
    public void reportListsFacesVerticesAndEdges() throws Exception {
        File txt = new File(tmp.getRoot(), "cube.txt");
        // The report must state 6 faces, 8 vertices and 12 edges. The text from EDGES on must hold
        // the heading line plus one line per edge, hence the minus one.
        SwingUtilities.invokeAndWait(() -> main.saveReport(txt.getPath()));
        String text = Files.readString(txt.toPath());
        assertTrue(text.contains("  6 faces, 8 vertices, 12 edges"));
        assertEquals(12, text.substring(text.indexOf("EDGES")).trim().split("\n").length - 1);

        // a {111} face too far out to be drawn adds no edges, after a crystal of more faces
        File far = tmp.newFile("far.hkl");
        Files.writeString(far.toPath(), "Cube\n8.08 8.08 8.08 90 90 90 32\n2\n1 0 0 1.0 0 200 255 FORM\n1 1 1 5 255 0 0\n");
        // Both opens and the save run in one event-thread call, so the report reflects the far
        // file immediately after the larger example crystal.
        SwingUtilities.invokeAndWait(() -> {
            main.openFile(new File("hkl", "example.hkl").getAbsolutePath());
            main.openFile(far.getAbsolutePath());
            main.saveReport(txt.getPath());
        });
        assertTrue(Files.readString(txt.toPath()).contains("  7 faces, 8 vertices, 12 edges"));
    }

    @Test
    public void vrmlHasOneFaceSetPerFaceAndAddAppendsTheCrystal() throws Exception {
        File wrl = new File(tmp.getRoot(), "cube.wrl");
        SwingUtilities.invokeAndWait(() -> {
            // The lambda wraps saveVrml's checked exception, because Runnable cannot throw it.
            try { main.saveVrml(wrl.getPath(), 0); } catch (Exception e) { throw new RuntimeException(e); }
        });
        String text = Files.readString(wrl.toPath());
        assertTrue(text.startsWith("#VRML V2.0 utf8"));
        assertEquals(6, count(text, "IndexedFaceSet"));
        // Add to VRML appends to the file named in vrmlFile, so the face sets double to 12 while
        // the header stays single.
        main.vrmlFile = wrl.getPath();
        click("Add to VRML");
        text = Files.readString(wrl.toPath());
        assertEquals(1, count(text, "#VRML"));
        assertEquals(12, count(text, "IndexedFaceSet"));

        // with no file to add to, the crystal on screen stays as it was
        float[] before = main.canvas.planes[0].clone();
        main.vrmlFile = new File(tmp.getRoot(), "missing.wrl").getPath();
        click("Add to VRML");
        assertArrayEquals(before, main.canvas.planes[0], 1e-4f);
    }

    @Test
    public void povrayOptionsOkWritesPlanesAndEdgeCylinders() throws Exception {
        File pov = new File(tmp.getRoot(), "cube.pov");
        main.povFile = pov.getPath();
        main.povRender = false;
        // A one-element array lets the event-thread lambda hand the dialog it builds back to this
        // method.
        POVRAY[] dialog = new POVRAY[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new POVRAY(main, main.canvas.maxX);
            dialog[0].crystalFacesCheck.setSelected(true);
            dialog[0].edgeBarsCheck.setSelected(true);
        });
        SwingUtilities.invokeAndWait(() -> {
            // Pressing Ok must write the file, and the dialog is disposed in the same event-thread
            // call.
            press(dialog[0], "Ok");
            dialog[0].dispose();
        });
        String text = Files.readString(pov.toPath());
        // The file must hold six plane objects, one per face, and twelve cylinders, one per cube
        // edge.
        assertEquals(6, count(text, "object{plane{"));
        assertEquals(12, count(text, "object{cylinder{"));
        assertTrue(text.contains("camera {"));
        // the camera at <0,0,-d> sees what the screen shows: screen right is +x, up +y, and the
        // faces turned to the viewer (normal x >= 0 on screen) face -z
        String[] planes = text.split("object\\{plane\\{<");
        // Piece i+1 of the split holds plane i's normal up to the first '>'. A canvas normal (a,
        // b, c) must appear as <b, c, -a>; for example, (1, 0, 0) becomes <0, 0, -1>.
        for (int i = 0; i < 6; i++) {
            String[] n = planes[i + 1].substring(0, planes[i + 1].indexOf('>')).split(",");
            float[] screen = main.canvas.planes[i];
            assertEquals(screen[1], Float.parseFloat(n[0]), 1e-4);
            assertEquals(screen[2], Float.parseFloat(n[1]), 1e-4);
            assertEquals(-screen[0], Float.parseFloat(n[2]), 1e-4);
        }
    }

    @Test
    public void htmlPageListsEveryFaceDrawn() throws Exception {
        File html = new File(tmp.getRoot(), "cube.html");
        SwingUtilities.invokeAndWait(() -> main.saveHtmlFile(html.getPath()));
        String text = Files.readString(html.toPath());
        assertTrue(text.contains("<PARAM name=\"nface\" value=\" 6 \" >"));
        // The nface parameter must say 6, and exactly six face parameters must follow. The count
        // does not match nface, because its name has an extra letter.
        assertEquals(6, count(text, "<PARAM name=\"face"));
        assertTrue(text.contains("APPLET code=\"JCapplet.class\""));
    }

    @Test
    public void aSecondBackgroundImageReplacesThePreview() throws Exception {
        File first = tmp.newFile("a.png"), second = tmp.newFile("b.png");
        // After two same-size images are set in turn, the preview panel must hold one component,
        // and that component must have a nonzero width.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", first);
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", second);
        SwingUtilities.invokeAndWait(() -> {
            main.htmlPrefs.setImage(first.getPath());
            main.htmlPrefs.setImage(second.getPath());
        });
        assertEquals(1, main.htmlPrefs.imagePanel.getComponentCount());
        assertTrue(main.htmlPrefs.imagePanel.getComponent(0).getWidth() > 0);
    }

    @Test
    public void browsingAFolderWithoutPagesShowsABlankPage() throws Exception {
        File folder = tmp.newFolder("pages");
        // Built on a folder with no pages, the lister must write an index.html whose SRC is
        // about:blank.
        new JCRYSTALlistHTML(folder.getPath());
        assertTrue(Files.readString(new File(folder, "index.html").toPath()).contains("SRC=\"about:blank\""));
    }

    @Test
    public void printedPageShowsTheCrystal() throws Exception {
        // A 600 by 800 page image; the default PageFormat supplies the imageable area used below.
        BufferedImage page = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        PageFormat format = new PageFormat();
        int[] result = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = main.canvas.print(page.createGraphics(), format, 0);
                result[1] = main.canvas.print(page.createGraphics(), format, 1);
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        // Page 0 must exist and page 1 must not, so the crystal prints on a single page.
        assertEquals(Printable.PAGE_EXISTS, result[0]);
        assertEquals(Printable.NO_SUCH_PAGE, result[1]);
        // One sample point sits five units below the top of the imageable area. The other is
        // lower, at top plus half the imageable width, and the two must differ.
        int x = (int) (format.getImageableX() + format.getImageableWidth() / 2);
        int y = (int) format.getImageableY() + 5;
        // the cube, seen face on, fills the middle of the drawing; its background is around it
        assertNotEquals(page.getRGB(x, y), page.getRGB(x, (int) (format.getImageableY() + format.getImageableWidth() / 2)));
    }
}
