import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;

/**
 * Replaces the panel's file filter whenever another extension is chosen in filterCombo.
 */
class FilterSelectionListener
        implements ActionListener {
    private final JCRYSTALfm owner;

    FilterSelectionListener(JCRYSTALfm owner1) {
        owner = owner1;
    }

    public void actionPerformed(ActionEvent e) {
        owner.filterIndex = owner.filterCombo.getSelectedIndex();
        if (owner.filterIndex >= 0) {
            owner.fileFilter = new FilenameFilter() {

                private final FilterSelectionListener owner;

                public boolean accept(File dir, String name) {
                    File file = new File(dir, name);
                    if (file.isDirectory()) {
                        return false;
                    }
                    String nameLower = file.getName().toLowerCase();
                    // Index 5 is "*.*". Otherwise the lower-cased name must end with
                    // extensions[filterIndex], so "Data.JCR" passes when ".jcr" is chosen.
                    if (owner.getOwner(owner).filterIndex == 5) {
                        return true;
                    } else {
                        return nameLower.endsWith(owner.getOwner(owner).extensions[owner.getOwner(owner).filterIndex]);
                    }
                }

                {
                    owner = FilterSelectionListener.this;
                }
            };
            // The new filter only takes effect once the list is rebuilt.
            owner.refreshFileList(owner.currentDir);
        }
    }

    /**
     * The anonymous filter's own owner field hides the panel reference, so the filter reaches the
     * panel through this accessor.
     */
    static JCRYSTALfm getOwner(FilterSelectionListener filterselectionlistener) {
        return filterselectionlistener.owner;
    }
}
