import javax.swing.Icon;
import javax.swing.JScrollPane;

/**
 * The folder tree of the Dir tab.
 */
public class JCRYSTALFileTree extends JScrollPane {
    static Icon folderIcon, openFolderIcon;
    static String pathText = "";
    JCRYSTALfm owner;

    public JCRYSTALFileTree(JCRYSTALfm owner) {
        this.owner = owner;
    }
}
