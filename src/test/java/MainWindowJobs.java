import java.awt.Window;
import java.awt.event.ActionEvent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** The main window as the program builds it, new for each test of a job run through it. */
public abstract class MainWindowJobs {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    JCRYSTAL3 m;

    @Before public void startMainWindow() throws Exception {
        // The window is built on the event thread, as Swing requires.
        SwingUtilities.invokeAndWait(() -> m = new JCRYSTAL3());
    }

    @After public void stopMainWindow() throws Exception {
        SwingUtilities.invokeAndWait(m::dispose);
    }

    void edt(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

    /** Waits for the modal dialog that a job started with invokeLater shows. */
    static JDialog shownDialog() throws Exception {
        // Returns the first JDialog that is showing.
        return ExportTest.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
            return null;
        });
    }

    /** The message of the modal message dialog that a job shows, which is then closed. */
    static Object shownMessage() throws Exception {
        JDialog d = shownDialog();
        // Component 0 of the content pane is the JOptionPane itself.
        Object message = ((JOptionPane) d.getContentPane().getComponent(0)).getMessage();
        // Disposing the dialog releases the job that is waiting on it.
        SwingUtilities.invokeAndWait(d::dispose);
        return message;
    }

    void menu(String cmd) throws Exception {
        // Sends the command string straight to actionPerformed, without the menu items.
        edt(() -> m.actionPerformed(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, cmd)));
    }
}
