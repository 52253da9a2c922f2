/*
 * Exercises the help menu's jobs on one JCRYSTAL3 window shared by all tests: the homepage item,
 * the web-database list read from a links file, and unpacking a downloaded update. Browser calls
 * are checked through what they print to standard error, as captured by browserOutput, rather than
 * through any browser opening. The download test writes real files under the working directory's
 * lib folder and restores or deletes them afterwards.
 */
import static org.junit.Assert.*;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelpMenuTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Built once in start and disposed in stop, so all tests share its menus and fields.
     */
    static JCRYSTAL3 main;

    @BeforeClass
    public static void start() throws Exception {
        SwingUtilities.invokeAndWait(() -> main = new JCRYSTAL3());
    }

    @AfterClass
    public static void stop() throws Exception {
        SwingUtilities.invokeAndWait(main::dispose);
    }

    /**
     * Runs job on the event thread and returns what BrowserControl printed. With os.name set to
     * Windows, BrowserControl asks rundll32, which is missing here, so no browser starts and it
     * prints "could not open URL". Process start-up reads os.name once, so it is set up first.
     */
    static String browserOutput(Runnable job) throws Exception {
        // Loads the process class before os.name is changed below, so that its single reading sees
        // the real value.
        Class.forName("java.lang.ProcessImpl");
        String os = System.getProperty("os.name");
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setProperty("os.name", "Windows 10");
        // Autoflush makes every printed line reach the buffer before it is read.
        System.setErr(new PrintStream(out, true));
        try {
            SwingUtilities.invokeAndWait(job);
        } finally {
            System.setErr(err);
            System.setProperty("os.name", os);
        }
        // Holds only what was printed before invokeAndWait returned; anything printed afterwards
        // goes to the restored stream.
        return out.toString();
    }

    @Test
    public void homepageItemHandsItsLinkToTheBrowser() throws Exception {
        String printed = browserOutput(() -> {
            for (int i = 0; i < main.helpMenu.getItemCount(); i++) {
                JMenuItem item = main.helpMenu.getItem(i);
                // getItem returns null for separators, hence the null check, and every item with
                // that text is clicked.
                if (item != null && item.getText().equals("JCrystal homepage"))
                    item.doClick();
            }
        });
        assertTrue(printed, printed.contains("could not open http://www.vendor.example:"));
    }

    @Test
    public void webDatabasesListsTheLinksFileAndOpensTheChosenOne() throws Exception {
        File lib = tmp.newFolder("lib");
        // The links file alternates a name line and a link line, so these four lines make two
        // entries.
        Files.write(new File(lib, "databases.links").toPath(),
            "Crystallography Open Database\nhttps://www.crystallography.net/cod/\nMindat\nhttps://www.mindat.org/\n".getBytes());
        DB[] db = new DB[1];
        SwingUtilities.invokeAndWait(() -> db[0] = new DB(main, lib.getPath() + File.separator));
        assertEquals(2, db[0].list.getModel().getSize());
        assertEquals("Crystallography Open Database", db[0].list.getModel().getElementAt(0));
        assertEquals("Mindat", db[0].list.getModel().getElementAt(1));
        String printed = browserOutput(() -> {
            // Selecting index 1 makes open hand the second entry's link to the browser, and the
            // printed message names that link.
            db[0].list.setSelectedIndex(1);
            db[0].open();
        });
        assertTrue(printed, printed.contains("could not open https://www.mindat.org/:"));
        SwingUtilities.invokeAndWait(db[0]::dispose);
    }

    @Test
    public void downloadStreamUnpacksTheZipAndWritesTheVersion() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(zip);
        z.putNextEntry(new ZipEntry("lib/HelpMenuTest/"));   // a folder entry, then a file in a folder below it
        z.putNextEntry(new ZipEntry("lib/HelpMenuTest/sub/unpacked.txt"));
        z.write("unpacked".getBytes());
        z.close();
        File zipFile = new File("JCRYSTAL.zip"), unpacked = new File("lib/HelpMenuTest/sub", "unpacked.txt"),
            version = new File("lib", "version.txt");
        // Keeps the current version file, if any, so that finally can put it back; null means
        // there was none, and the written one is then deleted.
        byte[] oldVersion = version.exists() ? Files.readAllBytes(version.toPath()) : null;
        // The download writes this value into lib/version.txt, where it is checked below.
        main.latestVersion = "1.06";
        // the program downloads on a worker thread, which ends on the modal "Update successful"
        Thread download = new Thread(() -> main.downloadStream(new ByteArrayInputStream(zip.toByteArray()), "JCRYSTAL.zip"));
        download.start();
        try {
            JDialog done = null;
            // Polls every 100 ms, for up to about 10 s, for a showing dialog whose first content
            // component is a JOptionPane, which is the form a message dialog takes.
            for (int i = 0; i < 100 && done == null; i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
                        done = (JDialog) w;
            }
            assertNotNull("no message after the download", done);
            assertEquals("Update successful.\nPlease restart JCrystal.",
                ((JOptionPane) done.getContentPane().getComponent(0)).getMessage());
            assertEquals("unpacked", new String(Files.readAllBytes(unpacked.toPath())));
            assertEquals("1.06", new String(Files.readAllBytes(version.toPath())).trim());
            // Closing the modal message lets the worker thread return. The join is bounded at 5 s
            // so that a stuck worker cannot hang the test.
            SwingUtilities.invokeAndWait(done::dispose);
            download.join(5000);
        } finally {
            main.deleteConfig = false;
            zipFile.delete();
            unpacked.delete();
            // File.delete removes only empty directories, so they are deleted innermost first: the
            // file, then sub, then HelpMenuTest.
            unpacked.getParentFile().delete();
            unpacked.getParentFile().getParentFile().delete();
            if (oldVersion == null)
                version.delete();
            else
                Files.write(version.toPath(), oldVersion);
        }
    }
}
