import javax.swing.JPanel;

/**
 * Photo view of the P tab.
 */
public class photopanel extends JPanel {
    JCRYSTAL3 owner;
    String imagePath = "";

    public photopanel(JCRYSTAL3 owner, String path) {
        this.owner = owner;
        imagePath = path;
    }

    public void loadImage(String path, String name) {
        imagePath = path;
        repaint();
    }
}
