/*
 * Rebuilds the file panel's filename filter whenever the extension combo changes, then lists the
 * current directory again with the new filter.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;

class FilterSelectionListener
        implements ActionListener {
    private final JCRYSTALfm owner;

    FilterSelectionListener(JCRYSTALfm owner1) {
        owner = owner1;
    }

    public void actionPerformed(ActionEvent e) {
        owner.filterIndex = owner.filterCombo.getSelectedIndex();
        if (owner.filterIndex >= 0) {
            // The new filter reads owner.filterIndex on every call, so it follows later index
            // changes; it always rejects directories.
            owner.fileFilter = new FilenameFilter() {

                public boolean accept(File dir, String name) {
                    File file = new File(dir, name);
                    if (file.isDirectory()) {
                        return false;
                    }
                    String nameLower = file.getName().toLowerCase();
                    // Index 5 is "*.*", so any file passes; otherwise the name is lower-cased
                    // first, so with index 0 "DATA.HKL" matches ".hkl".
                    if (owner.filterIndex == 5) {
                        return true;
                    } else {
                        return nameLower.endsWith(owner.extensions[owner.filterIndex]);
                    }
                }
            };
            owner.refreshFileList(owner.currentDir);
        }
    }
}
