import static org.junit.Assert.*;
import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** FACES (.FAC) and SHAPE (.SHD) files, converted to untitled.hkl and drawn. */
public class ImportJobsTest extends MainWindowJobs {

    // point group 4 of the FACES list is m-3m; a face's distance is 10 * (1 - first column)
    static final String FACES = "FACES 3.5\nx\nx\nx\nx\n4\nx\nx\nx\n1.0 1.0 1.0\nx\n"
        + "1.5707963 1.5707963 1.5707963\nx\n2\nx\n0.9 1 0 0\n0.85 1 1 1\n";
    // the fifth column of a face row picks its colour, the last one is its distance
    static final String SHAPE = "SHAPE for Windows 5.0\nbox\nA,B,C: 1.0 1.0 2.0\nAngles: 90 90 90\nFaces:\n"
        + " No h k l form x y z dist\n"
        + " 1   1  0  0  0  0 0 0 1.0\n 2  -1  0  0  0  0 0 0 1.0\n 3   0  1  0  1  0 0 0 1.0\n"
        + " 4   0 -1  0  1  0 0 0 1.0\n 5   0  0  1  2  0 0 0 1.5\n 6   0  0 -1  2  0 0 0 1.5\n\n";

    /**
     * Input files go in the per-test temporary folder.
     */
    String write(String name, String text) throws Exception {
        File f = new File(dir.getRoot(), name);
        Files.write(f.toPath(), text.getBytes());
        return f.getPath();
    }

    /**
     * The converted file is written to the working directory.
     */
    static String[] untitled() throws Exception {
        return new String(Files.readAllBytes(new File("untitled.hkl").toPath())).split("\n");
    }

    @Test public void facesFileIsConvertedAndDrawn() throws Exception {
        String fac = write("cube.FAC", FACES);
        // openFile first tells (in a message box) that FACES distances need adjusting; then it loads
        SwingUtilities.invokeAndWait(() -> m.loadFile(fac));
        // Under m-3m, 6 faces of {100} plus 8 of {111}.
        assertEquals(14, m.canvas.planeCount);
        assertEquals(" faces: 14  vertices: 24  ", m.statusLabel.getText());
        assertEquals("imported file: " + fac, m.titleField.getText());
        assertEquals(new Color(0, 255, 0), m.editor.colors[6]);   // the second input face's colour
        String[] lines = untitled();
        assertEquals("1.0 1.0 1.0  90 90 90", lines[1]);
        assertEquals("14", lines[2]);
        assertEquals("1.0 0.0 0.0 1.0000002 255 0 0", lines[3]);           // {100} at 10 * (1 - 0.9)
        // lines[16] is 3 header lines + 14 faces - 1; 10 * (1 - 0.85) in float arithmetic is
        // 1.4999998.
        assertEquals("-1.0 1.0 -1.0 1.4999998 0 255 0", lines[16]);        // last of {111} at 1.5
    }

    @Test public void shapeFileIsConvertedAndDrawn() throws Exception {
        String shd = write("box.SHD", SHAPE);
        SwingUtilities.invokeAndWait(() -> m.openFile(shd));
        assertEquals(shd, m.currentFile);
        assertEquals(" faces: 6  vertices: 8  ", m.statusLabel.getText());
        assertEquals("2.0", m.cellFields[2].getText());
        assertEquals("1.5", m.editor.colorFields[4][3].getText());
        assertEquals(new Color(0, 0, 255), m.editor.colors[5]);
        String[] lines = untitled();
        assertEquals("1.0 1.0 2.0 90.0 90.0 90.0", lines[1]);
        assertEquals("6", lines[2]);
        // The third face row has form 1, which gives green.
        assertEquals("0 1 0  1.0 0 255 0", lines[5]);
    }

    // loadFile runs on the event thread and stops at its modal error message: read it and close it
    String errorOnLoading(String path) throws Exception {
        // invokeLater is used because the modal error dialog would block invokeAndWait.
        // shownMessage closes that dialog.
        SwingUtilities.invokeLater(() -> m.loadFile(path));
        Object message = shownMessage();
        // The empty job returns only once loadFile has finished after the dialog closed.
        edt(() -> { });
        return (String) message;
    }

    @Test public void cutFacesAndShapeFilesAreReportedAndNotDrawn() throws Exception {
        String shd = write("box.SHD", SHAPE);
        // A good file is loaded first, so a plane count of 0 shows that the failed import cleared
        // it.
        edt(() -> m.loadFile(shd));
        // the FACES file ends before its second face, the SHAPE table runs to the end of the file
        assertEquals("error reading FACES file", errorOnLoading(write("cut.FAC", FACES.substring(0, FACES.lastIndexOf("0.85")))));
        assertFalse(new File("untitled.hkl").exists());
        assertEquals(0, m.canvas.planeCount);
        assertEquals("error reading SHAPE file", errorOnLoading(write("cut.SHD", SHAPE.trim())));
        assertFalse(new File("untitled.hkl").exists());
        assertEquals(0, m.canvas.planeCount);
    }
}
