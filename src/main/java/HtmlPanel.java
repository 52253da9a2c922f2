import javax.swing.JFrame;

/**
 * A small window showing an HTML page.
 */
public class HtmlPanel extends JFrame {
    public HtmlPanel(String path) {
    }
}
