import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * Photo view of the P tab: the image at imagePath scaled into the panel, nothing when the path is
 * empty. A click on the panel chooses the photo with the owner's file chooser, starting in its
 * photoDir; the chosen path is what the .hkl saves under [photo].
 */
public class photopanel extends JPanel {
    JCRYSTAL3 owner;
    String imagePath = "";
    Image image;

    public photopanel(JCRYSTAL3 owner, String path) {
        this.owner = owner;
        // An empty path gives an empty name, which leaves no tooltip.
        loadImage(path, new File(path).getName());
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                choosePhoto();
            }
        });
    }

    void choosePhoto() {
        JFileChooser chooser = owner.fileChooser;
        chooser.setCurrentDirectory(new File(owner.photoDir));
        chooser.setFileFilter(owner.jpgFilter);
        if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION)
            loadImage(chooser.getSelectedFile().getAbsolutePath(), chooser.getSelectedFile().getName());
    }

    public void loadImage(String path, String name) {
        imagePath = path;
        image = null;
        // An empty path leaves image null, so nothing is painted.
        if (path.length() > 0)
            image = new ImageIcon(path).getImage();
        // A null tooltip removes it.
        setToolTipText(name.length() > 0 ? name : null);
        repaint();
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The width is not positive until the image is known. Passing this as observer repaints
        // the panel when it is.
        if (image == null || image.getWidth(this) <= 0)
            return;
        // scaled to fit the panel, keeping the aspect ratio, and centred
        float f = Math.min((float) getWidth() / image.getWidth(this),
            (float) getHeight() / image.getHeight(this));
        int w = (int) (image.getWidth(this) * f);
        int h = (int) (image.getHeight(this) * f);
        g.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, this);
    }
}
