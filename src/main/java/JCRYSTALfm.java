/*
 * Shows one directory at a time as a file browser: a favorites row, a file tree above a file list,
 * a read-only text preview, and a bar with the file count, extension filter and Open button.
 * setDirectory adds a trailing separator, stores currentDir and calls refreshFileList, which lists
 * entries through the current fileFilter into fileNames; list row i is fileNames[i], so handlers
 * build a path as currentDir plus that name. Selecting a row previews the file through loadText,
 * while a double click, Enter or Open passes the path to the owning JCRYSTAL3's openFile after
 * repaintViews and after storing currentDir as its hklDir. Favorites live in the owner's folders
 * vector, and refreshFavorites copies them into the combo.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JCRYSTALfm extends JPanel {
    JList fileList;
    JCRYSTAL3 owner;
    JButton openButton;
    JButton addFavoriteButton;
    JButton removeFavoriteButton;
    JButton refreshButton;
    /**
     * Holds the names shown in fileList in the same order, so a selected row index indexes this
     * array; it stays null until the first refreshFileList.
     */
    String[] fileNames;
    /**
     * listFiles sets this to the number of listed names; the double-click handler does nothing
     * while it is below 1.
     */
    int fileCount = 0;
    /**
     * Index of the favorite last picked from favoriteCombo, or -1 before any pick.
     */
    int favoriteIndex = -1;
    /**
     * Starts at 4, the index filterCombo is set to, and FilterSelectionListener replaces it on
     * each combo change.
     */
    int filterIndex = 4;
    JLabel pathLabel;
    JCRYSTALFileTree fileTree;
    JLabel countLabel;
    FilenameFilter fileFilter;
    JSplitPane leftSplit;
    JSplitPane mainSplit;
    /**
     * After setDirectory runs this ends with the separator, so appending a bare file name yields a
     * full path.
     */
    String currentDir = "";
    String separator = File.separator;
    JComboBox filterCombo;
    JComboBox favoriteCombo;
    JTextArea textArea;

    /**
     * Lower-case suffixes matched by FilterSelectionListener; entry i belongs to filterCombo entry
     * i, and the sixth combo entry, "*.*", has no suffix here.
     */
    String[] extensions = {
            ".hkl", ".jcr", ".txt", ".fac", ".asc"
    };
    Font dialogFont = new Font("Dialog", Font.PLAIN, 12);
    Font courierFont = new Font("Courier", Font.PLAIN, 11);

    String blank = "";
    /**
     * Path of the file whose text last loaded fully into the preview, or null if the last loadText
     * failed.
     */
    String loadedFile = null;

    /**
     * currentDir briefly takes the owner's hklDir and is replaced when setDirectory(startDir, 1)
     * runs near the end of the constructor.
     */
    public JCRYSTALfm(JCRYSTAL3 owner, String startDir) {
        this.owner = owner;
        this.currentDir = this.owner.hklDir;

        countLabel = new JLabel();
        textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setFont(courierFont);
        textArea.setBackground(new Color(230, 230, 230));

        JScrollPane textScrollPane = new JScrollPane(textArea);
        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BorderLayout());
        textPanel.add("Center", textScrollPane);

        fileTree = new JCRYSTALFileTree(this);

        fileList = new JList();
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fileList.setFont(dialogFont);

        fileList.addMouseListener(new MouseAdapter() {

            // Each anonymous listener keeps the enclosing panel in its own owner field, set by its
            // instance initializer, so owner.owner inside a listener is the JCRYSTAL3.
            private final JCRYSTALfm owner;

            public void mousePressed(MouseEvent mouseEvent) {
                // Nothing to open when the directory listed no files.
                if (owner.fileCount < 1) {
                    return;
                }
                // Only a click count of exactly 2 opens; single clicks just select, and the
                // selection listener turns that into a preview.
                if (mouseEvent.getClickCount() == 2) {
                    int[] selectedItems = owner.fileList.getSelectedIndices();
                    if (selectedItems.length < 1) {
                        return;
                    }
                    owner.owner.repaintViews();
                    // Records the browsed directory in the main window before opening; the Enter
                    // key and Open button handlers do the same.
                    owner.owner.hklDir = owner.currentDir;
                    String filePath = owner.currentDir + owner.fileNames[selectedItems[0]];
                    owner.owner.openFile(filePath);
                }
            }

            {
                owner = JCRYSTALfm.this;
            }
        }
        );
        fileList.addKeyListener(new KeyAdapter() {

            private final JCRYSTALfm owner;

            public void keyPressed(KeyEvent keyEvent) {
                // Enter opens the selected file the same way a double click does.
                if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                    int[] selectedItems = owner.fileList.getSelectedIndices();
                    if (selectedItems.length < 1) {
                        return;
                    }
                    owner.owner.repaintViews();
                    owner.owner.hklDir = owner.currentDir;
                    String filePath = owner.currentDir + owner.fileNames[selectedItems[0]];
                    owner.owner.openFile(filePath);
                }
            }

            {
                owner = JCRYSTALfm.this;
            }
        }
        );
        fileList.addListSelectionListener(new ListSelectionListener() {

            private final JCRYSTALfm owner;

            public void valueChanged(ListSelectionEvent e) {
                int selectedIndex = owner.fileList.getSelectedIndex();
                // The guard covers a cleared selection (-1) and any index past the current
                // fileNames array.
                if (selectedIndex < 0 || selectedIndex >= owner.fileNames.length) {
                    return;
                } else {
                    String filePath = owner.currentDir + owner.fileNames[selectedIndex];
                    // Every selection change reloads the preview, including the row-0 selection
                    // that refreshFileList makes.
                    owner.loadText(filePath);
                    return;
                }
            }

            {
                owner = JCRYSTALfm.this;
            }
        }
        );

        // The filter must exist before setDirectory below lists files; until the extension combo
        // changes, it accepts every entry that is not a directory.
        initFileFilter();

        favoriteCombo = new JComboBox();
        favoriteCombo.setBackground(new Color(242, 235, 211));
        favoriteCombo.setFont(dialogFont);
        favoriteCombo.setMaximumRowCount(10);

        // The combo is filled before its action listener is attached, so selecting the last
        // favorite here does not change directory.
        refreshFavorites();

        favoriteCombo.addActionListener(new ActionListener() {

            private final JCRYSTALfm owner;

            public void actionPerformed(ActionEvent e) {
                int selectedIndex = owner.favoriteCombo.getSelectedIndex();
                // Rejects an empty selection (-1) and indices past the end of the owner's folders
                // list.
                if (selectedIndex < 0 || selectedIndex > owner.owner.folders.size() - 1) {
                    return;
                }
                String dir = (String) owner.owner.folders.elementAt(selectedIndex);
                // Mode 0 marks the directory as a favorite: the add button is disabled and the
                // remove button enabled.
                owner.setDirectory(dir, 0);
                owner.favoriteIndex = selectedIndex;
            }

            {
                owner = JCRYSTALfm.this;
            }
        }
        );

        openButton = new JButton("Open");
        openButton.setMargin(new Insets(0, 10, 0, 10));
        openButton.setFont(dialogFont);
        openButton.addActionListener(new ActionListener() {

            private final JCRYSTALfm owner;

            public void actionPerformed(ActionEvent actionEvent) {
                int[] selectedItems = owner.fileList.getSelectedIndices();
                int selectedCount = selectedItems.length;
                if (selectedCount < 1) {
                    return;
                }
                String filePath = owner.currentDir + owner.fileNames[selectedItems[0]];
                owner.owner.repaintViews();
                owner.owner.hklDir = owner.currentDir;
                // The list allows single selection only, so this is the one case reached whenever
                // something is selected.
                if (selectedCount == 1) {
                    owner.owner.openFile(filePath);
                }
            }

            {
                owner = JCRYSTALfm.this;
            }
        }
        );

        addFavoriteButton = new JButton("+");
        addFavoriteButton.setToolTipText("Add selected directory to Favorite's list");
        addFavoriteButton.setMargin(new Insets(0, 2, 0, 2));
        addFavoriteButton.setFont(dialogFont);
        addFavoriteButton.addActionListener(new ActionListener() {

            private final JCRYSTALfm owner;

            public void actionPerformed(ActionEvent e) {
                // The same directory can be added more than once; nothing checks for duplicates.
                owner.owner.folders.addElement(owner.currentDir);
                owner.refreshFavorites();
                // Selects the entry just appended, which is the last one in the rebuilt combo.
                owner.favoriteCombo.setSelectedIndex(owner.owner.folders.size() - 1);
            }

            {
                owner = JCRYSTALfm.this;
            }
        }
        );

        removeFavoriteButton = new JButton("-");
        removeFavoriteButton.setToolTipText("Remove selected directory from Favorite's list");
        removeFavoriteButton.setMargin(new Insets(0, 2, 0, 2));
        removeFavoriteButton.setFont(dialogFont);
        removeFavoriteButton.addActionListener(new ActionListener() {

            private final JCRYSTALfm owner;

            public void actionPerformed(ActionEvent actionEvent) {
                int selectedIndex = owner.favoriteCombo.getSelectedIndex();
                if (selectedIndex < 0 || selectedIndex > owner.owner.folders.size() - 1) {
                    return;
                }
                // Removes by combo index, which matches the folders index because refreshFavorites
                // adds the entries in the same order.
                owner.owner.folders.removeElementAt(selectedIndex);
                owner.refreshFavorites();
            }

            {
                owner = JCRYSTALfm.this;
            }
        }
        );

        refreshButton = new JButton("r");
        refreshButton.setToolTipText("Refresh file list");
        refreshButton.setMargin(new Insets(0, 2, 0, 2));
        refreshButton.setFont(dialogFont);
        refreshButton.addActionListener(new ActionListener() {

            private final JCRYSTALfm owner;

            public void actionPerformed(ActionEvent actionEvent) {
                owner.refreshFileList(owner.currentDir);
            }

            {
                owner = JCRYSTALfm.this;
            }
        }
        );

        String filterNames[] = {
                "*.hkl", "*.jcr", "*.txt", "*.fac", "*.asc", "*.*"
        };
        filterCombo = new JComboBox(filterNames);
        // Index 4 is "*.asc", matching filterIndex's starting value; the combo listener is
        // attached after this call, so the initial filter is not rebuilt here.
        filterCombo.setSelectedIndex(4);
        filterCombo.setPreferredSize(new Dimension(60, 23));
        filterCombo.setFont(dialogFont);
        filterCombo.setToolTipText("file extension filter");
        filterCombo.addActionListener(new FilterSelectionListener(this));

        // Starts with JCRYSTALFileTree's static pathText until setDirectory replaces it.
        pathLabel = new JLabel(JCRYSTALFileTree.pathText);
        pathLabel.setForeground(Color.black);

        JPanel textFrame = new JPanel();
        textFrame.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        textFrame.add(pathLabel);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        buttonPanel.add(addFavoriteButton);
        buttonPanel.add(removeFavoriteButton);
        buttonPanel.add(refreshButton);

        JPanel filePathPanel = new JPanel();
        filePathPanel.setLayout(new BorderLayout(3, 2));
        filePathPanel.add("Center", textFrame);
        filePathPanel.add("East", buttonPanel);

        JPanel favoritePanel = new JPanel();
        favoritePanel.setLayout(new GridLayout(2, 1));
        favoritePanel.add(filePathPanel);
        favoritePanel.add(favoriteCombo);

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        bottomPanel.add(countLabel);
        bottomPanel.add(filterCombo);
        bottomPanel.add(openButton);

        JScrollPane fileScrollPane = new JScrollPane(fileList);
        // The tree sits above the list, and below them the preview.
        leftSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false, fileTree, fileScrollPane);
        leftSplit.setDividerLocation(100);
        leftSplit.setOneTouchExpandable(true);
        mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false, leftSplit, textPanel);
        mainSplit.setOneTouchExpandable(true);
        // Mode 1 enables the add-favorite button; this call also lists the start directory and,
        // through the selection listener, previews its first file.
        setDirectory(startDir, 1);

        setLayout(new BorderLayout());
        add("North", favoritePanel);
        add("Center", mainSplit);
        add("South", bottomPanel);
    }

    /**
     * Rebuilds the combo from the owner's folders list in order, then selects the last entry; with
     * an empty list the index is -1, which leaves nothing selected.
     */
    void refreshFavorites() {
        favoriteCombo.removeAllItems();
        for (int i = 0; i < owner.folders.size(); i++) {
            String dir = (String) owner.folders.elementAt(i);
            favoriteCombo.addItem(dir);
        }

        favoriteCombo.setSelectedIndex(owner.folders.size() - 1);
    }

    // i == 0: directory chosen from the favorites, i == 1: any other directory
    public void setDirectory(String dir, int i) {
        // Any exception, such as a null dir failing at endsWith, is caught and dropped, and the
        // remaining steps are skipped.
        try {
            // With separator "/", "/data" becomes "/data/", while "/data/" is left as it is.
            if (!dir.endsWith(separator)) {
                dir = dir + separator;
            }
            currentDir = dir;
            pathLabel.setText(currentDir);
            if (i == 0) {
                addFavoriteButton.setEnabled(false);
                removeFavoriteButton.setEnabled(true);
            }
            if (i == 1) {
                addFavoriteButton.setEnabled(true);
                removeFavoriteButton.setEnabled(false);
            }
            refreshFileList(currentDir);
        } catch (Exception _ex) {
        }
    }

    void initFileFilter() {
        fileFilter = new FilenameFilter() {

            private final JCRYSTALfm owner;

            public boolean accept(File dir, String name) {
                File file = new File(dir, name);
                if (file.isDirectory()) {
                    return false;
                }
                return true;
            }

            {
                owner = JCRYSTALfm.this;
            }
        };
    }

    /**
     * Replaces the list contents, then selects and scrolls to row 0; a null dir gives an empty
     * list without calling listFiles, so fileCount and countLabel keep their old values.
     */
    public void refreshFileList(String dir) {
        if (dir != null) {
            fileNames = listFiles(dir);
        } else {
            fileNames = new String[0];
        }
        fileList.setListData(fileNames);
        fileList.setSelectedIndex(0);
        scrollToIndex(0);
    }

    /**
     * Lists dir through fileFilter and sorts the names with an ABC comparator; it also updates
     * fileCount and countLabel, so three matches show "3 Files".
     */
    String[] listFiles(String dir) {
        String names[] = new String[0];

        File file = new File(dir);
        String[] listed = file.list(fileFilter);
        // A missing folder lists nothing: names keeps its empty start.
        if (listed != null) names = listed;

        fileCount = names.length;
        if (fileCount > 0) {
            Arrays.sort(names, new ABC());
        }
        countLabel.setText(Integer.toString(fileCount) + " Files");
        return names;
    }

    /**
     * getCellBounds covers rows index through index+1 and can return null on an empty list; any
     * exception from the scroll is caught and ignored.
     */
    void scrollToIndex(int index) {
        try {
            Rectangle bounds = fileList.getCellBounds(index, index + 1);
            fileList.scrollRectToVisible(bounds);
        } catch (Exception _ex) {
        }

    }

    /**
     * loadedFile is cleared first, so it names a file only after both the read and the close
     * succeed; if opening fails, the preview keeps its old text.
     */
    void loadText(String filePath) {
        loadedFile = null;
        try {
            File file = new File(filePath);
            FileReader reader = new FileReader(file);
            textArea.read(reader, null);
            reader.close();
            loadedFile = filePath;
        } catch (IOException e) {
        }
        // Scrolls the preview back to its top-left corner whether or not the read succeeded.
        textArea.scrollRectToVisible(new Rectangle(0, 0, 10, 10));
    }

}
