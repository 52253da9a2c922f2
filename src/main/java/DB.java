/*
 * Reads databases.links from libDir as pairs of lines, a name and then its URL, into two vectors
 * that grow in step. It lists the names and passes the URL at the selected index to
 * BrowserControl.displayURL. libDir is joined to the file name as it is, so it has to end with a
 * path separator.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Help > Web databases: a list of crystallographic web databases, read from databases.links in
 * libDir (a name line, then its URL line, as in jcrystal.links). Open or a double-click shows the
 * chosen one in the browser.
 */
public class DB extends JDialog {
    /**
     * names and urls share their indices, so entry i of the list opens urls[i].
     */
    Vector<String> names = new Vector<String>();
    Vector<String> urls = new Vector<String>();
    JList<String> list;

    public DB(JCRYSTAL3 owner, String libDir) {
        super(owner, "Web databases", false);
        try {
            BufferedReader d = new BufferedReader(new FileReader(libDir + "databases.links"));
            String name, url;
            // Reading stops at end of file, at a blank or whitespace-only name line, or at a name
            // with no URL line after it; so for the lines A, its URL, a blank line, B, its URL, B
            // is never read.
            while ((name = d.readLine()) != null && name.trim().length() > 0 && (url = d.readLine()) != null) {
                names.addElement(name.trim());
                urls.addElement(url.trim());
            }
            d.close();
        } catch (IOException e) {
            System.out.println(e.toString());
        }
        list = new JList<String>(names);
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2)
                    open();
            }
        });
        JButton openButton = new JButton("Open");
        openButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                open();
            }
        });
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(openButton, BorderLayout.SOUTH);
        setSize(420, 260);
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    void open() {
        int i = list.getSelectedIndex();
        // -1 means nothing is selected, so Open then does nothing.
        if (i >= 0)
            BrowserControl.displayURL(urls.elementAt(i));
    }
}
