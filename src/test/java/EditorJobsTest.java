/*
 * Drives the editor's rows, colour palette, file saving and face removal through the main window,
 * and checks the canvas, status line and written files. example() copies the example crystal into
 * the temporary folder and opens that copy, so any save in a test writes the copy and leaves
 * hkl/example.hkl untouched. read() returns a file's whole text for line-by-line checks. Most
 * tests act inside edt or menu and then inspect fields of the window, its canvas or its editor.
 */
import static org.junit.Assert.*;
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** The Editor tab's jobs, run through the main window. */
public class EditorJobsTest extends MainWindowJobs {

    /** a copy of the example crystal: 8 {111} rows at 1, then 6 {100} rows at 1.5 */
    String example() throws Exception {
        File f = new File(dir.getRoot(), "ex.hkl");
        // REPLACE_EXISTING lets the copy be made again when a test calls example() twice, as the
        // New test does.
        Files.copy(new File("hkl", "example.hkl").toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        edt(() -> m.openFile(f.getPath()));
        return f.getPath();
    }

    /**
     * Decodes with the platform default charset, and the hkl text here is plain ASCII.
     */
    static String read(String path) throws Exception { return new String(Files.readAllBytes(new File(path).toPath())); }

    @Test public void rowsTypedSinceTheLastRecalculationAreSaved() throws Exception {
        String path = example();
        edt(() -> {
            // Index 14 is a fifteenth row after the fourteen loaded ones. Only h, k, l and
            // distance are typed, and nothing is recalculated before the save.
            String[] row = {"1", "1", "0", "1.2"};
            for (int j = 0; j < 4; j++)
                m.editor.colorFields[14][j].setText(row[j]);
        });
        menu("Save");
        String[] lines = read(path).split("\n");
        // Line index 2 holds the row count, now 15. Rows start after the three header lines, so
        // the fifteenth row is at index 3 + 14 = 17.
        assertEquals("15", lines[2]);
        assertTrue(lines[17].startsWith("1 1 0 1.2 "));
    }

    @Test public void calcRecalculatesFromTheRows() throws Exception {
        example();
        // Moving that row from 1.5 to 2 puts it outside the solid, so the status line reports 13
        // faces with row 9 absent. Plane 8's fourth value must hold the new distance.
        edt(() -> m.editor.colorFields[8][3].setText("2"));   // the (100) face beyond the octahedron's corner
        edt(() -> m.calcButton.doClick());
        assertEquals(" faces: 13  vertices: 21  absent face: 9 ", m.statusLabel.getText());
        assertEquals(2f, m.canvas.planes[8][3], 1e-6);
    }

    @Test public void removeSelectedFacesByMenuAndDeleteKey() throws Exception {
        example();
        // Removing row 1 (1 1 1) leaves 13 rows in both the canvas and the editor, and the former
        // second row then fills index 0.
        edt(() -> m.editor.colorBoxes[0].setSelected(true));
        menu("Remove selected faces");
        assertEquals(13, m.canvas.planeCount);
        assertEquals(13, m.editor.count);
        assertEquals("-1", m.editor.colorFields[0][2].getText().trim());   // row 2 (1 1 -1) moved up
        edt(() -> m.editor.colorBoxes[0].setSelected(true));
        // The Delete key's action is taken from the root pane's key bindings and run with a null
        // event. It must remove the newly selected first row.
        edt(() -> m.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0)).actionPerformed(null));
        assertEquals(12, m.canvas.planeCount);
    }

    @Test public void unselectAllFaces() throws Exception {
        example();
        edt(() -> {
            // Rows 2 and 10 are selected by click. Unselect all must then clear every box and
            // leave row 2's first field white.
            m.editor.colorBoxes[1].doClick();
            m.editor.colorBoxes[9].doClick();
        });
        menu("Unselect all faces");
        for (int i = 0; i < m.editor.count; i++)
            assertFalse(m.editor.colorBoxes[i].isSelected());
        assertEquals(Color.white, m.editor.colorFields[1][0].getBackground());
    }

    @Test public void enterSelectsTheRowsOfTheFocusedBoxColour() throws Exception {
        example();
        edt(() -> {
            m.editor.colorBoxes[9].setSelected(true);
            m.editor.colorBoxes[9].requestFocusInWindow();
        });
        // Focus arrives asynchronously, so this polls up to 50 times at 100 ms, five seconds in
        // all, before Enter is sent.
        for (int i = 0; i < 50 && !m.editor.colorBoxes[9].hasFocus(); i++)
            Thread.sleep(100);
        // Enter must select every row sharing the focused box's colour: indices 8 to 13, and none
        // of the eight {111} rows before them.
        edt(() -> m.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)).actionPerformed(null));
        for (int i = 0; i < 14; i++)
            assertEquals("row " + (i + 1), i >= 8, m.editor.colorBoxes[i].isSelected());   // the six cyan {100} rows
    }

    @Test public void paletteColourGoesToARowByRightClick() throws Exception {
        String path = example();
        jpColor palette = m.colorPanel;
        // The palette is painted once off screen before the click. A left click a third of the way
        // across and halfway down must then set the window's faceColor.
        edt(() -> palette.paint(new BufferedImage(palette.getWidth(), palette.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics()));
        edt(() -> palette.dispatchEvent(new MouseEvent(palette, MouseEvent.MOUSE_CLICKED, 0, 0,
            palette.getWidth() / 3, palette.getHeight() / 2, 1, false, MouseEvent.BUTTON1)));
        Color picked = m.faceColor;
        // The picked colour must differ from cyan, so the checks below can tell that row 3 really
        // changed.
        assertNotEquals(Color.cyan, picked);
        colorcb box = m.editor.colorBoxes[2];
        // Releasing the right button over row 3's box must give that row the picked colour, both
        // in the editor's colour list and as the box background.
        edt(() -> box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON3)));
        assertEquals(picked, m.editor.colors[2]);
        assertEquals(picked, box.getBackground());
        menu("Save");
        // Row 3 is file line index 5, after the three header lines, and that line must end with
        // the new red, green and blue values.
        assertTrue(read(path).split("\n")[5].endsWith(picked.getRed() + " " + picked.getGreen() + " " + picked.getBlue()));
    }

    @Test public void paletteShowsItsRowsWithoutGapsDownToBlack() throws Exception {
        jpColor palette = m.colorPanel;
        int w = palette.getWidth(), h = palette.getHeight();
        BufferedImage shown = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);   // starts black
        edt(() -> palette.paint(shown.getGraphics()));
        // Along the middle column, every pixel above the last three rows must be non-black, and
        // the bottom row must stay black.
        for (int y = 0; y < h - 3; y++)
            assertNotEquals("y " + y, Color.black, new Color(shown.getRGB(w / 2, y)));
        assertEquals(Color.black, new Color(shown.getRGB(w / 2, h - 1)));
    }

    @Test public void saveToAMissingFolderSaysSo() throws Exception {
        example();
        String path = new File(dir.getRoot(), "missing/x.hkl").getPath();
        // The save is queued with invokeLater, so this thread stays free to read the message text
        // through shownMessage.
        SwingUtilities.invokeLater(() -> m.editor.saveFile(path));
        assertEquals("cannot save " + path, shownMessage());
    }

    @Test public void newByButtonAndMenuEmptiesEditorAndView() throws Exception {
        example();
        // The New button must empty the canvas and the first field. example() then reloads, so the
        // menu route can be checked the same way; that route also names the current file newshape.
        edt(() -> m.newButton.doClick());
        assertEquals(0, m.canvas.planeCount);
        assertEquals("", m.editor.colorFields[0][0].getText());
        example();
        menu("New hkl-file");
        assertEquals(0, m.canvas.planeCount);
        assertEquals(0, m.editor.count);
        assertTrue(m.currentFile.endsWith("newshape"));
    }

    @Test public void aFaceOutsideTheOthersIsShownAbsent() throws Exception {
        File f = dir.newFile("absent.hkl");
        // The cube rows sit at 1 and the {111} rows at 2, outside the cube. So 14 planes give only
        // 6 faces, and rows 7 to 14 are listed as absent.
        Files.write(f.toPath(), ("cube and a far octahedron\n1 1 1 90 90 90 32\n2\n"
            + "1 0 0 1.0 0 255 255 FORM\n1 1 1 2.0 255 0 0 FORM\n").getBytes());
        edt(() -> m.openFile(f.getPath()));
        assertEquals(14, m.canvas.planeCount);
        assertEquals(6, m.canvas.faceCount);
        assertEquals(" faces: 6  vertices: 8  absent face: 7 8 9 10 11 12 13 14 ", m.statusLabel.getText());
        assertFalse(m.foundFaces[6]);
        // An absent row's distance field turns red, while a present row's field stays white.
        assertEquals(Color.red, m.editor.colorFields[6][3].getBackground());
        assertEquals(Color.white, m.editor.colorFields[5][3].getBackground());
    }

    @Test public void formLineIsExpandedByThePointGroupAndPlainLineIsNot() throws Exception {
        File f = dir.newFile("tetragonal.hkl");
        // 4/mmm (20): {101} is a bipyramid of 8 faces; the plain 0 0 1 line stays one face
        Files.write(f.toPath(), ("bipyramid\n1 1 1 90 90 90 20\n2\n"
            + "1 0 1 1.0 255 0 0 FORM\n0 0 1 0.6 0 0 255\n").getBytes());
        // The FORM line gives eight planes and the plain line adds one, nine in all. The point
        // group 20 on the cell line selects list index 19.
        edt(() -> m.openFile(f.getPath()));
        assertEquals(9, m.canvas.planeCount);
        assertEquals(9, m.canvas.faceCount);
        assertEquals("0 0 1 ", m.canvas.labels[8]);
        assertEquals(new Color(0, 0, 255), m.editor.colors[8]);
        assertEquals(19, m.formPanel.pointGroupBox.getSelectedIndex());
    }

    @Test public void savedHklReadsBackUnchanged() throws Exception {
        // The face rows keep their extra spaces before the colours, and the photo, annotations and
        // notes sections follow them. Saving must reproduce this text byte for byte.
        String text = "cube with notes\n1.0 1.0 1.0 90.0 90.0 90.0 32\n6\n"
            + "1 0 0 1          255 0 0\n-1 0 0 1          255 0 0\n0 1 0 1.5          0 255 0\n"
            + "0 -1 0 1.5          0 255 0\n0 0 1 1          0 0 255\n0 0 -1 1          0 0 255\n"
            + "\n[photo]\n\n\n[annotations]\nfirst\n\n[end]\n\n[notes]\nnote one\nnote two\n[end]\n";
        File f = dir.newFile("notes.hkl");
        Files.write(f.toPath(), text.getBytes());
        edt(() -> m.openFile(f.getPath()));
        // The notes section fills the photo panel's notes area without a trailing newline, while
        // the annotations keep theirs in the HTML preferences text.
        assertEquals("note one\nnote two", m.photoPanel.notesArea.getText());
        assertEquals("first\n", m.htmlPrefs.textArea.getText());
        String out = new File(dir.getRoot(), "out.hkl").getPath();
        edt(() -> m.editor.saveFile(out));
        assertEquals(text, read(out));
        edt(() -> m.calcButton.doClick());   // a recalculation saves and reloads
        // Saving again after the recalculation's reload must still give the same text, so the
        // round trip loses nothing.
        edt(() -> m.editor.saveFile(out));
        assertEquals(text, read(out));
    }
}
