import java.awt.Image;
import javax.swing.JPanel;

/**
 * Picture panel of the periodic table dialog.
 */
public class ImagePanel extends JPanel {
    jpt parent;
    Image image;
    int r;

    public ImagePanel(jpt parent) {
        this.parent = parent;
    }
}
