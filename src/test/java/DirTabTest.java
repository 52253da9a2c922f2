/*
 * Each test starts from a folder holding two .hkl files, a text file and a subfolder, written by
 * writeFolder before every test. The tests drive the main window m and its Dir panel through their
 * Swing components and then read fields to check names, counts, the opened file and the face count
 * of the drawn crystal. The face counts 6 and 8 tell the cube file from the octahedron file, so
 * they show which file was really loaded. Component actions run through edt.
 */
import static org.junit.Assert.*;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import javax.swing.SwingUtilities;
import org.junit.Before;
import org.junit.Test;

/** The Dir tab, the History menu, File > Reload and the a.tmp start file. */
public class DirTabTest extends MainWindowJobs {
    JCRYSTALfm fm;
    /**
     * The form 1 0 0 yields the 6 faces and 1 1 1 the 8 faces asserted below.
     */
    static final String CUBE = "cube\n1 1 1 90 90 90 32\n1\n1 0 0 1.0 0 255 255 FORM\n";
    static final String OCTAHEDRON = "octahedron\n1 1 1 90 90 90 32\n1\n1 1 1 1.0 255 0 0 FORM\n";

    @Before public void writeFolder() throws Exception {
        Files.write(dir.newFile("b.hkl").toPath(), CUBE.getBytes());
        // a.hkl is written after b.hkl yet is listed first, so the listing is sorted by name.
        Files.write(dir.newFile("a.hkl").toPath(), OCTAHEDRON.getBytes());
        Files.write(dir.newFile("notes.txt").toPath(), "x\n".getBytes());
        dir.newFolder("sub");
        fm = m.dirPanel;
    }

    void showFolder() throws Exception {
        edt(() -> fm.setDirectory(dir.getRoot().getPath(), 1));   // as a folder picked in the tree
    }

    @Test public void listsTheFolderFilesButNotItsSubfoldersAndFilters() throws Exception {
        showFolder();
        // The subfolder sub is left out, giving three entries.
        assertArrayEquals(new String[] {"a.hkl", "b.hkl", "notes.txt"}, fm.fileNames);
        assertEquals("3 Files", fm.countLabel.getText());
        edt(() -> fm.filterCombo.setSelectedIndex(0));   // *.hkl
        assertArrayEquals(new String[] {"a.hkl", "b.hkl"}, fm.fileNames);
        edt(() -> fm.filterCombo.setSelectedIndex(5));   // *.*
        assertArrayEquals(new String[] {"a.hkl", "b.hkl", "notes.txt"}, fm.fileNames);
        // A folder that is not there gives an empty list rather than an exception.
        edt(() -> fm.setDirectory(new File(dir.getRoot(), "missing").getPath(), 0));   // a favourite not there
        assertArrayEquals(new String[0], fm.fileNames);
    }

    @Test public void theTreeListsTheFolderItSelects() throws Exception {
        edt(() -> {
            javax.swing.JTree tree = fm.fileTree.tree;
            javax.swing.tree.DefaultMutableTreeNode node = (javax.swing.tree.DefaultMutableTreeNode) tree.getModel().getRoot();
            javax.swing.tree.TreePath path = new javax.swing.tree.TreePath(node);
            // The walk goes down the tree one path part at a time. Splitting on "/" fits
            // Unix-style paths, and the empty first part matches the "/" node.
            for (String part : dir.getRoot().getPath().split("/")) {
                tree.expandPath(path);
                for (int i = 0; i < node.getChildCount(); i++) {
                    javax.swing.tree.DefaultMutableTreeNode c = (javax.swing.tree.DefaultMutableTreeNode) node.getChildAt(i);
                    String name = ((IconData) c.getUserObject()).getData().toString();
                    if (name.equals(part.isEmpty() ? "/" : part)) {
                        node = c;
                        break;
                    }
                }
                path = path.pathByAddingChild(node);
            }
            tree.setSelectionPath(path);
        });
        // Selecting the folder in the tree sets currentDir with a trailing separator and counts
        // its three files.
        assertEquals(dir.getRoot().getPath() + File.separator, fm.currentDir);
        assertEquals(3, fm.fileCount);
    }

    @Test public void selectingAFileShowsItsText() throws Exception {
        showFolder();
        // Index 1 is b.hkl because of the name order, and its exact text appears.
        edt(() -> fm.fileList.setSelectedIndex(1));
        assertEquals(CUBE, fm.textArea.getText());
    }

    @Test public void opensTheSelectedFileByDoubleClickEnterAndOpen() throws Exception {
        showFolder();
        edt(() -> {
            fm.fileList.setSelectedIndex(1);
            // A button-1 press with click count 2 is what opens the file.
            fm.fileList.dispatchEvent(new MouseEvent(fm.fileList, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
        });
        assertEquals(new File(dir.getRoot(), "b.hkl").getPath(), m.currentFile);
        assertEquals(6, m.canvas.faceCount);
        edt(() -> {
            fm.fileList.setSelectedIndex(0);
            KeyEvent enter = new KeyEvent(fm.fileList, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            // Only listeners whose class name begins with JCRYSTALfm get the Enter, so the list's
            // own Swing key handling is bypassed.
            for (java.awt.event.KeyListener l : fm.fileList.getKeyListeners())
                if (l.getClass().getName().startsWith("JCRYSTALfm"))   // the panel's own key listener
                    l.keyPressed(enter);
        });
        assertEquals(new File(dir.getRoot(), "a.hkl").getPath(), m.currentFile);
        assertEquals(8, m.canvas.faceCount);
        edt(() -> {
            fm.fileList.setSelectedIndex(1);
            fm.openButton.doClick();
        });
        // Opening b again gives 6 faces and records its folder, with a trailing separator, as
        // hklDir.
        assertEquals(6, m.canvas.faceCount);
        assertEquals(dir.getRoot().getPath() + File.separator, m.hklDir);
    }

    @Test public void favouritesAddAndRemove() throws Exception {
        showFolder();
        String here = fm.currentDir;
        // After removal, both the folder list and the combo are back to n entries.
        int n = m.folders.size();
        edt(() -> fm.addFavoriteButton.doClick());
        assertEquals(here, m.folders.lastElement());
        assertEquals(here, fm.favoriteCombo.getSelectedItem());
        assertTrue(fm.removeFavoriteButton.isEnabled());
        edt(() -> fm.removeFavoriteButton.doClick());
        assertEquals(n, m.folders.size());
        assertFalse(m.folders.contains(here));
        assertEquals(n, fm.favoriteCombo.getItemCount());
    }

    @Test public void historyMenuReopensAnEarlierFile() throws Exception {
        String a = new File(dir.getRoot(), "a.hkl").getPath();
        String b = new File(dir.getRoot(), "b.hkl").getPath();
        edt(() -> m.openFile(a));
        edt(() -> m.openFile(b));
        int k = 0;
        // The order of the history rows is not fixed, so the row holding a's path is searched for.
        // If that path is missing, k runs past the array and the test fails.
        while (!a.equals(m.historyEntries[k][1]))
            k++;
        String cmd = "history " + k;
        assertEquals("a.hkl", m.historyEntries[k][0]);
        edt(() -> m.actionPerformed(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, cmd)));
        assertEquals(a, m.currentFile);
        assertEquals(8, m.canvas.faceCount);
    }

    @Test public void reloadReadsTheFileAgain() throws Exception {
        File b = new File(dir.getRoot(), "b.hkl");
        edt(() -> m.openFile(b.getPath()));
        assertEquals(6, m.canvas.faceCount);
        // The file changes on disk after it was opened, and Reload must read the new content,
        // giving 8 faces.
        Files.write(b.toPath(), OCTAHEDRON.getBytes());
        edt(() -> m.actionPerformed(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, "Reload")));
        assertEquals(8, m.canvas.faceCount);
    }

    @Test public void theStartFileATmpIsOpened() throws Exception {
        // The window built for the test is replaced by a new one, which reads a.tmp from the
        // working directory. a.tmp holds one path per line. It is deleted even if construction
        // fails.
        SwingUtilities.invokeAndWait(m::dispose);
        File start = new File("a.tmp");
        String b = new File(dir.getRoot(), "b.hkl").getPath();
        Files.write(start.toPath(), (b + "\n").getBytes());
        try {
            SwingUtilities.invokeAndWait(() -> m = new JCRYSTAL3());
        } finally {
            start.delete();
        }
        assertEquals(b, m.currentFile);
        assertEquals(6, m.canvas.faceCount);
    }
}
