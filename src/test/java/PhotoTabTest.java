/*
 * Checks the photo tab of the main window through the inherited m, dir and edt. A photo loaded
 * into the photopanel is drawn scaled to the panel. Its path and the notes are written into the
 * saved .hkl and come back when that file is reopened, while opening another file clears them. The
 * notes buttons are shown, and Clear empties the notes without touching the system clipboard.
 */
import static org.junit.Assert.*;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import org.junit.Before;
import org.junit.Test;

/** The P tab: the crystal's photo and notes, kept in the .hkl. */
public class PhotoTabTest extends MainWindowJobs {
    photopanel view;

    /**
     * Tab 5 is selected and the window validated so the panel has a real size before shown() makes
     * an image of it; a BufferedImage of width or height 0 would throw.
     */
    @Before public void showPhotoTab() throws Exception {
        edt(() -> {
            m.tabs.setSelectedIndex(5);
            m.validate();
        });
        view = m.photoPanel.photoPanel;
    }

    BufferedImage shown() throws Exception {
        BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
        edt(() -> {
            Graphics g = img.getGraphics();
            view.paint(g);
            g.dispose();
        });
        return img;
    }

    @Test public void thePhotoIsShownScaledIntoThePanelAndSavedWithTheCrystal() throws Exception {
        File photo = new File(dir.getRoot(), "red.jpg");
        BufferedImage red = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        Graphics g = red.getGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 4, 2);
        ImageIO.write(red, "jpg", photo);
        File hkl = new File(dir.getRoot(), "c.hkl");
        // The example is copied so that Save writes into the temporary folder, never into
        // hkl/example.hkl.
        Files.copy(new File("hkl", "example.hkl").toPath(), hkl.toPath());
        edt(() -> m.openFile(hkl.getPath()));
        assertEquals("", m.photoPanel.getPhotoPath());
        BufferedImage empty = shown();
        Color back = new Color(empty.getRGB(0, 0));
        // With no photo the panel is one plain colour, so its centre matches its corner.
        assertEquals(back, new Color(empty.getRGB(empty.getWidth() / 2, empty.getHeight() / 2)));

        edt(() -> view.loadImage(photo.getPath(), photo.getName()));   // as the chooser does
        BufferedImage img = shown();
        Color middle = new Color(img.getRGB(img.getWidth() / 2, img.getHeight() / 2));
        // JPEG coding shifts the red a little, so thresholds are used instead of exact colours.
        assertTrue(middle.toString(), middle.getRed() > 200 && middle.getGreen() < 60);
        Color right = new Color(img.getRGB(img.getWidth() - 3, img.getHeight() / 2));
        assertTrue("scaled to the panel's width", right.getRed() > 200 && right.getGreen() < 60);

        edt(() -> m.photoPanel.notesArea.setText("found 1998"));
        // Save goes to the file last opened, c.hkl, which then holds the photo path on the line
        // after [photo].
        edt(() -> m.actionPerformed(new java.awt.event.ActionEvent(m, 0, "Save")));
        assertTrue(new String(Files.readAllBytes(hkl.toPath())).contains("[photo]\n" + photo.getPath() + "\n"));
        // Opening a file without a photo clears both the path and the notes.
        edt(() -> m.openFile(new File("hkl", "example.hkl").getPath()));
        assertEquals("", m.photoPanel.getPhotoPath());
        assertEquals("", m.photoPanel.notesArea.getText());
        edt(() -> m.openFile(hkl.getPath()));
        assertEquals(photo.getPath(), m.photoPanel.getPhotoPath());
        assertEquals("found 1998", m.photoPanel.notesArea.getText());
        middle = new Color(shown().getRGB(img.getWidth() / 2, img.getHeight() / 2));
        assertTrue(middle.getRed() > 200 && middle.getGreen() < 60);
    }

    @Test public void notesAndHtmlButtonsAreShownAndClearOnlyClearsTheNotes() throws Exception {
        for (String text : new String[] {"Clear", "Paste", "Create", "Browse"}) {
            AbstractButton b = FormJobsTest.button(m.photoPanel, text);
            assertTrue(text, b != null && b.isShowing());
        }
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        edt(() -> {
            clipboard.setContents(new StringSelection("kept"), null);
            m.photoPanel.notesArea.setText("found 1998");
            // The clipboard holds "kept" before Clear, so finding it unchanged afterwards shows
            // that Clear does not copy the notes out.
            FormJobsTest.button(m.photoPanel, "Clear").doClick();
        });
        assertEquals("", m.photoPanel.notesArea.getText());
        assertEquals("kept", clipboard.getData(DataFlavor.stringFlavor));
    }
}
