import javax.swing.JDialog;

/**
 * Help > Web databases: a list of crystallographic web databases.
 */
public class DB extends JDialog {
    public DB(JCRYSTAL3 owner, String libDir) {
        super(owner, "Web databases", false);
    }
}
