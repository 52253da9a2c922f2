import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import javax.swing.JPanel;

/**
 * Picture panel of the periodic table dialog: the periodic-table picture with the data of the
 * element selected in the chart below (r is its index, Z-1).
 */
public class ImagePanel extends JPanel {
    jpt parent;
    Image image;
    int r;
    /**
     * Button of jpt that selects each property index (the inverse of the mapping in
     * jpt.handleEvent), so the property is shown under its button label.
     */
    int buttonOfProperty[] = {0, 3, 2, 1, 6, 4, 8, 5, 7};

    public ImagePanel(jpt parent) {
        this.parent = parent;
    }

    @Override
    public void paint(Graphics g) {
        int w = getSize().width;
        int h = getSize().height;
        g.setColor(getBackground());
        // paint is replaced whole, so the background is cleared here first.
        g.fillRect(0, 0, w, h);
        // The picture is scaled to fit the panel with its aspect kept, and centred. A missing
        // picture has no size yet (-1) and is left out.
        if (image != null) {
            // Passing this as observer repaints the panel once the picture loads and its size is
            // known.
            int iw = image.getWidth(this);
            int ih = image.getHeight(this);
            if (iw > 0 && ih > 0) {
                // Example: a 400x300 panel and an 800x400 picture give s = min(0.5, 0.75) = 0.5,
                // drawn 400x200 at (0, 50).
                double s = Math.min((double) w / iw, (double) h / ih);
                int dw = (int) (iw * s), dh = (int) (ih * s);
                g.drawImage(image, (w - dw) / 2, (h - dh) / 2, dw, dh, this);
            }
        }
        ElementChart ch = parent.ch;
        // Only the index of an element draws the data box.
        if (ch == null || r < 0 || r >= ch.elementInfo.length)
            return;
        // The data box sits in the gap at the top of the table, above the transition metals.
        int bx = w / 2 - 150, by = 8;
        g.setColor(Color.darkGray);
        g.fillRect(bx, by, 300, 70);
        g.setColor(Color.white);
        g.drawRect(bx, by, 300, 70);
        g.setFont(new Font("SansSerif", Font.BOLD, 16));
        // r + 1 is the atomic number.
        g.drawString((r + 1) + "  " + ch.elementInfo[r][0], bx + 8, by + 20);
        g.setFont(new Font("SansSerif", Font.PLAIN, 12));
        g.drawString(ch.elementInfo[r][1] + " / " + ch.elementInfo[r][2], bx + 8, by + 38);
        float v = ch.properties[r][ch.property];
        // 9999 in the property table marks a value with no data.
        String value = (v == 9999.0f) ? "no data"
                : ch.formatNumber(v, 0, 4) + " " + ch.units[ch.property];
        g.setColor(new Color(244, 241, 160));
        g.drawString(parent.but[buttonOfProperty[ch.property]] + ": " + value, bx + 8, by + 58);
    }
}
