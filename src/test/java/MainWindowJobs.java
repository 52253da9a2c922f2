import java.awt.event.ActionEvent;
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
        SwingUtilities.invokeAndWait(() -> m = new JCRYSTAL3());
    }

    @After public void stopMainWindow() throws Exception {
        SwingUtilities.invokeAndWait(m::dispose);
    }

    void edt(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

    void menu(String cmd) throws Exception {
        edt(() -> m.actionPerformed(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, cmd)));
    }
}
