import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.DateFormat;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Drawing canvas of the Laue pattern frame JLauegram2. It reads the pattern from the frame's
 * fields: spots 0..spotCount with their labels, d-spacings and film coordinates (in units of the
 * film distance, +y up, the third slot theta in degrees).
 */
public class laueCanvas2 extends JPanel implements Printable {
    JLauegram2 frame;
    boolean showRings, showGrid, showLabels, showInfo;
    /**
     * This is true only while print paints, to force black on white.
     */
    boolean printing = false;
    /**
     * -1 means no spot is selected. selectedLabel keeps the hkl so that the selection can be
     * found again after a refresh rebuilds the arrays.
     */
    int selectedIndex = -1;
    String selectedLabel;
    /**
     * The offset pans the pattern in pixels. The saved offset holds its value at the end of the
     * last right-button drag.
     */
    int offsetX, offsetY, savedOffsetX, savedOffsetY, dragStartX, dragStartY;
    Font printFont = new Font("Arial", Font.PLAIN, 9);
    Font infoFont = new Font("Dialog", Font.BOLD, 12);

    public laueCanvas2(JLauegram2 frame) {
        this.frame = frame;
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    setCursor(new Cursor(Cursor.MOVE_CURSOR));
                    dragStartX = e.getX();
                    dragStartY = e.getY();
                }
                // Before computing, the spot arrays cannot be searched.
                if (SwingUtilities.isLeftMouseButton(e) && frame.computed) {
                    pickNearest(e.getX(), e.getY());
                    repaint();
                }
            }

            public void mouseDragged(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    // The drag adds to the saved offset. For example, saved 20, pressed at 100 and
                    // dragged to 130 gives 50.
                    offsetX = savedOffsetX + e.getX() - dragStartX;
                    offsetY = savedOffsetY + e.getY() - dragStartY;
                    repaint();
                }
            }

            public void mouseReleased(MouseEvent e) {
                // The cursor is reset on any release, but only a right-button release commits the
                // pan.
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                if (SwingUtilities.isRightMouseButton(e)) {
                    savedOffsetX = offsetX;
                    savedOffsetY = offsetY;
                }
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    /**
     * Pixels per film-distance unit: at zoom 100 the film diameter spans the smaller side of
     * the panel.
     */
    double scale() {
        // For example, a 400 x 300 panel, film diameter 100, film distance 30 and zoom 100 give
        // 300 / 100 * 30 = 90 px. The film edge, at 50 / 30 units, then lands 150 px out.
        return Math.min(getSize().width, getSize().height) / frame.filmDiameter * frame.filmDistance * frame.zoom / 100;
    }

    double screenX(int i) {
        double x = frame.spotCoords[i][0] * scale();
        // flipX mirrors the pattern left to right.
        if (frame.flipX) x = -x;
        return offsetX + getSize().width / 2 + x;
    }

    double screenY(int i) {
        // Screen y grows downward, so +y up is subtracted.
        return offsetY + getSize().height / 2 - frame.spotCoords[i][1] * scale();
    }

    // The sliders give a percentage of the largest d: spots, or labels, with a smaller d are hidden.
    boolean spotShown(int i) {
        // For example, spotThreshold 25 with maxRecip 4.0 shows only spots with spotRecip of at
        // least 1.0.
        return frame.spotRecip[i] >= frame.spotThreshold / 100f * frame.maxRecip;
    }

    boolean labelShown(int i) {
        return showLabels && frame.spotRecip[i] >= frame.labelThreshold / 100f * frame.maxRecip;
    }

    double spotRadius(int i) {
        // Mode 4 grows from 1 px up to 4 px for the largest spotRecip. Any other mode is a fixed
        // radius of that many pixels.
        if (frame.spotRadiusMode == 4) return 1 + 3 * frame.spotRecip[i] / frame.maxRecip;
        return frame.spotRadiusMode;
    }

    void fillCircle(Graphics g, double x, double y, double r) {
        // The oval is given by its bounding box, truncated to whole pixels.
        g.fillOval((int) (x - r), (int) (y - r), (int) (2 * r), (int) (2 * r));
    }

    void drawCircle(Graphics g, double x, double y, double r) {
        g.drawOval((int) (x - r), (int) (y - r), (int) (2 * r), (int) (2 * r));
    }

    public void paintComponent(Graphics g) {
        Graphics2D g2D = (Graphics2D) g;
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Without lib/jlaue2.cfg the colours stay null: use the defaults the frame writes there.
        Color background = frame.backgroundColor == null ? Color.black : frame.backgroundColor;
        Color spot = frame.spotColor == null ? Color.white : frame.spotColor;
        Color index = frame.indexColor == null ? Color.red : frame.indexColor;
        if (printing) {
            background = Color.white;
            spot = Color.black;
            index = Color.black;
        }
        int w = getSize().width, h = getSize().height;
        double centerX = offsetX + w / 2, centerY = offsetY + h / 2;
        double unit = scale();
        g.setColor(background);
        g.fillRect(0, 0, w, h);
        // Until computed, only the background is painted, since the spot arrays are not to be
        // read.
        if (!frame.computed) return;
        g.setFont(getFont());

        g.setColor(Color.gray);
        if (showGrid) {
            // The film edge lies at half the film diameter, in film-distance units.
            drawCircle(g, centerX, centerY, frame.filmDiameter / 2 / frame.filmDistance * unit);
            g.drawLine((int) centerX - 3, (int) centerY, (int) centerX + 3, (int) centerY);
            g.drawLine((int) centerX, (int) centerY - 3, (int) centerX, (int) centerY + 3);
        }
        if (showRings) {
            // Rings of constant theta every 5 degrees, over the range each geometry keeps:
            // transmission up to 38, back reflection from 52 degrees (the diffracted beam
            // leaves at 2 theta, or returns at 180 - 2 theta).
            for (int theta = 5; theta < 90; theta += 5) {
                // Theta 45 falls in neither range, which also keeps tan(90) from being drawn.
                if (frame.transmission && theta > 38 || !frame.transmission && theta < 52) continue;
                // The ring radius is |tan 2 theta| film distances, the same for both geometries.
                // For example, theta 30 and theta 60 both give 1.732.
                double r = Math.abs(Math.tan(2 * theta * Math.PI / 180)) * unit;
                drawCircle(g, centerX, centerY, r);
                // 0.7071 = cos 45 places the label at the ring's upper right.
                g.drawString(theta + "\u00b0", (int) (centerX + r * 0.7071) + 2, (int) (centerY - r * 0.7071) - 2);
            }
        }

        // The loop runs up to spotCount inclusive.
        for (int i = 0; i <= frame.spotCount; i++) {
            if (!spotShown(i)) continue;
            double x = screenX(i), y = screenY(i), r = spotRadius(i);
            g.setColor(spot);
            fillCircle(g, x, y, r);
            if (labelShown(i)) {
                g.setColor(index);
                g.drawString(frame.labels[i], (int) (x + r) + 1, (int) (y - r) - 1);
            }
        }

        if (selectedIndex >= 0) {
            int i = selectedIndex;
            double x = screenX(i), y = screenY(i);
            g.setColor(printing ? Color.black : Color.yellow);
            // Two rings 1 px apart give a 2 px wide highlight.
            drawCircle(g, x, y, spotRadius(i) + 3);
            drawCircle(g, x, y, spotRadius(i) + 4);
            if (showInfo) {
                float theta = frame.spotCoords[i][2];
                String[] info = {
                    "(" + frame.labels[i] + ")",
                    "d = " + formatNumber(frame.spotRecip[i], 8, 4).trim() + " A",
                    "theta = " + formatNumber(theta, 8, 2).trim() + " deg",
                    "2 theta = " + formatNumber(2 * theta, 8, 2).trim() + " deg",
                    "lambda = " + formatNumber(2 * frame.spotRecip[i] * Math.sin(theta * Math.PI / 180), 8, 4).trim() + " A",
                    "x = " + formatNumber(Math.round((frame.flipX ? -10 : 10) * frame.spotCoords[i][0] * frame.filmDistance) / 10.0, 8, 1).trim() + " mm, y = "
                        + formatNumber(Math.round(10 * frame.spotCoords[i][1] * frame.filmDistance) / 10.0, 8, 1).trim() + " mm"};
                g.setFont(infoFont);
                g.setColor(printing ? Color.black : index);
                // Lines stack upward 15 px apart, with the last one at h - 10.
                for (int k = 0; k < info.length; k++) g.drawString(info[k], 10, h - 10 - 15 * (info.length - 1 - k));
            }
        }
    }

    /**
     * Among the shown spots within 5 px of the click, the one with the largest d wins, since the
     * harmonics nh nk nl of a reflection fall on the same place. No spot there clears the
     * selection.
     */
    void pickNearest(int px, int py) {
        int nearest = -1;
        for (int i = 0; i <= frame.spotCount; i++) {
            if (!spotShown(i)) continue;
            double dist = Math.hypot(screenX(i) - px, screenY(i) - py);
            // The test is strictly under 5 px. An equal d keeps the earlier spot.
            if (dist < 5 && (nearest < 0 || frame.spotRecip[i] > frame.spotRecip[nearest])) nearest = i;
        }
        selectedIndex = nearest;
        selectedLabel = nearest < 0 ? null : frame.labels[nearest];
    }

    /**
     * The frame rebuilds its arrays on every refresh: clear drops the selection, otherwise the
     * selected hkl is looked up again (and is unselected if the new pattern lacks it).
     */
    public void resetSelection(boolean clear) {
        if (clear) selectedLabel = null;
        // A null label yields -1, so a cleared selection stays cleared.
        selectedIndex = indexOf(selectedLabel);
    }

    int indexOf(String label) {
        if (label == null) return -1;
        // The first spot with the label is taken.
        for (int i = 0; i <= frame.spotCount; i++) if (frame.labels[i].equals(label)) return i;
        return -1;
    }

    public void findReflection(String label) {
        // An uncomputed pattern is reported as not containing the label.
        int i = frame.computed ? indexOf(label) : -1;
        if (i < 0) {
            JOptionPane.showMessageDialog(this, "(" + label + ") is not in the pattern");
            return;
        }
        selectedIndex = i;
        selectedLabel = label;
        repaint();
    }

    /**
     * Formats as the stereogram panel does.
     */
    public String formatNumber(double value, int width, int decimalPlaces) {
        return JSTEREOGRAM2.formatNumber(value, width, decimalPlaces);
    }

    /**
     * Page 0 holds the pattern scaled to fit the imageable area, on white, with the comment above
     * and the cell, orientation, voltage, geometry and date below; later pages do not exist.
     */
    public int print(Graphics g, PageFormat pf, int pageNo) throws PrinterException {
        if (pageNo >= 1) return NO_SUCH_PAGE;
        int w = getSize().width;
        int h = getSize().height;
        // 60 points are kept for the text lines. For example, a 400 x 300 panel on a 468 x 648
        // area gives ratio = min(1.17, 1.96) = 1.17.
        double ratio = Math.min(pf.getImageableWidth() / w, (pf.getImageableHeight() - 60) / h);
        // This centres the picture vertically; in the example, (648 - 351) / 2 = 148.
        int headheight = (int) ((pf.getImageableHeight() - h * ratio) / 2);
        Graphics2D g2D = (Graphics2D) g;
        // After the translation the picture's top left is the origin. The comment at 15 -
        // headheight sits 15 below the area's top.
        g2D.translate((int) pf.getImageableX(), (int) (pf.getImageableY() + headheight));
        g2D.setColor(Color.black);
        g2D.setFont(printFont);
        // This is the bottom of the imageable area in translated coordinates; the three lines sit
        // just above it.
        int bottom = (int) pf.getImageableHeight() - headheight;
        g2D.drawString("[Laue pattern] " + frame.commentField.getText(), 0, 15 - headheight);
        g2D.drawString("Unit Cell: " + frame.cellField.getText() + "   Orientation: " + frame.orientationField.getText()
            + "   Voltage: " + frame.voltage + " kV", 0, bottom - 25);
        g2D.drawString((frame.transmission ? "Transmission" : "Back-reflection") + "   Film distance: " + frame.filmDistance
            + " mm   Film diameter: " + frame.filmDiameter + " mm", 0, bottom - 15);
        g2D.drawString(JSTEREOGRAM2.formatCurrentDate(DateFormat.SHORT, DateFormat.SHORT), 0, bottom - 5);
        // The scale is applied after the text so the text keeps its size.
        g2D.scale(ratio, ratio);
        // The clip is in panel pixels, so nothing outside the panel's area prints.
        g2D.clipRect(0, 0, w, h);
        printing = true;
        paintComponent(g2D);
        printing = false;
        return PAGE_EXISTS;
    }

    public void printDocument() {
        JSTEREOGRAM2.printOnePage(this, this);
    }
}
