import java.io.File;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * A small window showing the HTML page at path in a read-only editor pane.
 */
public class HtmlPanel extends JFrame {
    public HtmlPanel(String path) {
        super(path);
        JEditorPane page = new JEditorPane();
        page.setEditable(false);
        try {
            page.setPage(new File(path).toURI().toURL());
        } catch (IOException e) {
            System.out.println(e.toString());
        }
        getContentPane().add(new JScrollPane(page));
        setSize(600, 500);
        setVisible(true);
    }
}
