/*
 * Draws a stereographic projection of plane poles and direction poles on a Swing panel, prints it,
 * and lets the user pan it and pick poles with the mouse. Each vector in planeNormals or
 * directionVectors is rotated by the model's static angleZ and angleX. It is then projected from
 * its hemisphere onto a primitive circle of radius pixels, centred on the panel middle plus a pan
 * offset. update() runs drawScene and then drawDirections; when exportPending is set, the same
 * pass also writes PostScript through psWriter. print() reuses update() with the printing flag
 * set. Mouse presses call pickNearest, which uses centerX/centerY from the last paint, sets
 * selectedIndex for the next paint, and after two picks in picking mode shows the angle between
 * them.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Serves as its own mouse, motion, key and focus listener and as the Printable for its print job.
 * On every paint it reads pole data, flags and colours from the model.
 */
class JSTEREOGRAM2 extends JPanel implements Printable, MouseListener, MouseMotionListener, KeyListener, FocusListener {
    Graphics graphics;
    /**
     * π/180, used to turn degrees into radians for the net and radians back into degrees for the
     * angle dialogs.
     */
    double degToRad = 0.017453292519943295;
    /**
     * Position of the last press in panel pixels; pickNearest measures every distance from it.
     */
    int pressX;
    int pressY;
    /**
     * Press point of the current right-drag; the pan is measured from it.
     */
    int dragStartX;
    int dragStartY;
    /**
     * Projection centre, recomputed at the start of drawScene and drawDirections from the pan
     * offset and panel size. For example, a 600x500 panel with offset (20,-10) gives (320,240).
     * pickNearest reuses the values from the last paint.
     */
    int centerX;
    int centerY;
    /**
     * Pan offset in pixels, changed by right-drags and arrow keys.
     */
    int offsetX;
    int offsetY;
    /**
     * Offset at the start of the current right-drag; mouseDragged adds the drag distance to it.
     */
    int savedOffsetX;
    int savedOffsetY;
    /**
     * Radius in pixels of the primitive circle; every projected x and y is scaled by it.
     */
    int radius;
    /**
     * No pole has this index while it exceeds the 20000-slot arrays, so nothing is highlighted
     * before the first pick or search.
     */
    int selectedIndex = 99999;
    /**
     * Caption text for the highlighted pole. After a click it holds the full pole name; after
     * selectByName it holds the trimmed search text.
     */
    String selectedName;
    /**
     * Used only for the header and footer lines on a printed page.
     */
    Font printFont = new Font("Arial", Font.PLAIN, 9);
    Font labelFont = new Font("Dialog", Font.PLAIN, 8);
    /**
     * Used for the selection caption, the d= line and the pole count.
     */
    Font highlightFont = new Font("Dialog", Font.BOLD, 12);
    /**
     * True only while print() runs update. During that time the draw methods switch to fixed
     * black, white and grey, and skip the frame and the pole count.
     */
    boolean printing = false;
    /**
     * When true, the next update() also writes every drawn pole and label to psWriter, then
     * finishes the writer and clears this flag.
     */
    boolean exportPending = false;
    PSoutput psWriter;
    /**
     * Picks made so far in the current angle measurement; it goes back to 0 as soon as it reaches
     * 2.
     */
    int pickCount;
    /**
     * Indices of the two picked poles. model.betweenPlanes decides, only when the angle is shown,
     * which vector array they index.
     */
    int[] pickedIndices = new int[2];
    /**
     * Fixed capacity, so poleCount must stay at or below 20000. The model's names and dSpacings are
     * indexed by the same pole number.
     */
    float[][] planeNormals = new float[20000][3];
    /**
     * Direction vectors, with the same capacity and pole indexing as planeNormals; drawDirections
     * and the second loop of pickNearest read them.
     */
    float[][] directionVectors = new float[20000][3];
    /**
     * Scratch vector replaced by each rotation; after any draw or pick loop it holds the last
     * rotated pole.
     */
    float[] tempVector = new float[3];
    JSTEREOGRAM model;
    /**
     * Labels appear only for poles whose d-spacing is strictly greater than this value.
     */
    float labelThreshold;

    /**
     * Converts centre and radius into the bounding box drawOval takes, truncating each value to
     * int. For example, centre (100.7, 50) with radius 3 gives a 6x6 oval at (97, 47).
     */
    public void drawCircle(Graphics g, double x, double y, double r) {
        g.drawOval((int) (x - r), (int) (y - r), (int) (2.0D * r), (int) (2.0D * r));
    }

    /**
     * Same bounding box as drawCircle, but filled.
     */
    public void fillCircle(Graphics g, double x, double y, double r) {
        g.fillOval((int) (x - r), (int) (y - r), (int) (2.0D * r), (int) (2.0D * r));
    }

    public JSTEREOGRAM2(JSTEREOGRAM parent, int w, int h) {
        this.model = parent;
        this.graphics = getGraphics();
        // The panel handles its own input events, so nothing outside it needs to register
        // listeners.
        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);
        addFocusListener(this);
    }

    /**
     * Truncates the float text of value to decimalPlaces digits after the point, without rounding,
     * and pads it with zeros when it has fewer digits. It then left-pads the text with spaces to
     * width. For 2.34567 with width 8 and 3 places, diff is 5 - 3 = 2, so the text is cut to
     * "2.345" and padded to "   2.345". 45.0 with 3 places becomes "45.000".
     */
    static String formatNumber(double value, int width, int decimalPlaces) {
        String s = Float.toString((float) value);
        // pos is the index just after the last decimal point, so s.length() - pos counts the
        // fraction digits.
        int pos = 1 + s.lastIndexOf(".");
        int diff = s.length() - pos - decimalPlaces;
        if (diff > 0) {
            s = s.substring(0, pos + decimalPlaces);
        } else if (diff < 0) {
            for (int i = 0; i < Math.abs(diff); i++) {
                s = new StringBuffer().append(s).append("0").toString();
            }
        }
        // Text already at or beyond width is returned unpadded.
        int n = s.length();
        if (n < width) {
            for (int i = 0; i < width - n; i++) {
                s = new StringBuffer().append(" ").append(s).toString();
            }
            return s;
        } else {
            return s;
        }
    }

    // Rotates v about axis 1 (x), 2 (y) or 3 (z) by angleDeg degrees.
    float[] rotateVector(float[] v, int axis, float angleDeg) {
        // Same degree-to-radian factor as degToRad, in float.
        float angleRad = angleDeg * 0.017453292F;
        float cosA = (float) Math.cos(angleRad);
        float sinA = (float) Math.sin(angleRad);
        // An axis value other than 1, 2 or 3 leaves m all zero, so the result is (0,0,0).
        float[][] m = new float[3][3];
        float[] result = new float[3];
        if (axis == 1) {
            m[0][0] = 1.0F;
            m[1][0] = 0.0F;
            m[2][0] = 0.0F;
            m[0][1] = 0.0F;
            m[1][1] = cosA;
            m[2][1] = sinA;
            m[0][2] = 0.0F;
            m[1][2] = -sinA;
            m[2][2] = cosA;
        } else if (axis == 2) {
            m[0][0] = cosA;
            m[1][0] = 0.0F;
            m[2][0] = sinA;
            m[0][1] = 0.0F;
            m[1][1] = 1.0F;
            m[2][1] = 0.0F;
            m[0][2] = -sinA;
            m[1][2] = 0.0F;
            m[2][2] = cosA;
        } else if (axis == 3) {
            // With this matrix, axis 3 at 90 degrees takes (1,0,0) to about (0,-1,0), because
            // result[0] = cosA and result[1] = -sinA.
            m[0][0] = cosA;
            m[1][0] = -sinA;
            m[2][0] = 0.0F;
            m[0][1] = sinA;
            m[1][1] = cosA;
            m[2][1] = 0.0F;
            m[0][2] = 0.0F;
            m[1][2] = 0.0F;
            m[2][2] = 1.0F;
        }

        // result starts at zero, so each component becomes the dot product of row i of m with v; v
        // itself is left unchanged.
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                result[i] += m[i][j] * v[j];
            }
        }

        return result;
    }

    /**
     * Draws each direction vector as a 5-px square: filled when it projects from the front
     * hemisphere, outlined when it projects from the back. It can add a bracketed label and the
     * selection marker. Each vector is turned by -angleZ about z and then by -angleX about x.
     * drawScene and pickNearest use the same order, so their positions agree.
     */
    public void drawDirections(Graphics2D g) {
        double screenX = 0.0D;
        double screenY = 0.0D;
        double psX = 0.0D;
        double psY = 0.0D;
        this.centerX = this.offsetX + this.getSize().width / 2;
        this.centerY = this.offsetY + this.getSize().height / 2;
        g.setFont(this.labelFont);
        // With no poles loaded nothing is drawn here, not even the selection caption.
        if (this.model.hasPoles) {
            for (int i = 0; i < this.model.poleCount; ++i) {
                this.tempVector = this.rotateVector(this.directionVectors[i], 3, -JSTEREOGRAM.angleZ);
                this.tempVector = this.rotateVector(this.tempVector, 1, -JSTEREOGRAM.angleX);
                // The front test is z > -0.01 rather than 0, so vectors just below the equator
                // still project with 1+z and land near the circle's edge. For example, with radius
                // 200, the rotated vector (0.6, 0, 0.8) lands 0.6/1.8*200 = 66.7 px right of
                // centre. Screen y is negated because panel y grows downward.
                if (this.tempVector[2] > -0.01 & this.model.showFront) {
                    screenX = this.centerX + this.tempVector[0] / (1.0F + this.tempVector[2]) * this.radius;
                    screenY = this.centerY - this.tempVector[1] / (1.0F + this.tempVector[2]) * this.radius;
                    g.setColor(Color.black);
                    if (this.printing) {
                        g.setColor(Color.black);
                    }

                    g.fillRect((int) (screenX - 2.0D), (int) (screenY - 2.0D), 5, 5);
                    if (this.exportPending) {
                        // The PostScript copy uses a fixed radius of 200 units around (300, 450).
                        // It ignores the pan and the panel radius, and it does not negate y.
                        psX = 300.0F + this.tempVector[0] / (1.0F + this.tempVector[2]) * 200.0F;
                        psY = 450.0F + this.tempVector[1] / (1.0F + this.tempVector[2]) * 200.0F;
                        this.psWriter.writeFdisc((float) psX, (float) psY, 2.0F, 0.0F);
                    }

                    if (this.model.showLabels && this.model.dSpacings[i] > this.labelThreshold) {
                        g.setColor(Color.black);
                        // Direction poles carry bracketed labels and plane poles in drawScene
                        // do not. The two angle dialogs split the same way, brackets against
                        // parentheses.
                        g.drawString(new StringBuffer().append("[").append(this.model.names[i]).append("]").toString(), (int) screenX + 2, (int) screenY - 2);
                        if (this.exportPending) {
                            // Each label is written to PostScript twice. The first copy is shifted
                            // 0.3 units down and left and passes 1.0 as the third argument; the
                            // second sits in place and passes 0.0.
                            this.psWriter.writeTextAt((float) (psX + 1.0D - 0.3D), (float) (psY + 1.0D - 0.3D), 1.0F, new StringBuffer().append("[").append(this.model.names[i]).append("]").toString());
                            this.psWriter.writeTextAt((float) (psX + 1.0D), (float) (psY + 1.0D), 0.0F, new StringBuffer().append("[").append(this.model.names[i]).append("]").toString());
                        }
                    }
                } else if (this.tempVector[2] <= -0.01 & this.model.showBack) {
                    screenX = this.centerX + this.tempVector[0] / (1.0F - this.tempVector[2]) * this.radius;
                    screenY = this.centerY - this.tempVector[1] / (1.0F - this.tempVector[2]) * this.radius;
                    g.setColor(Color.black);
                    if (this.printing) {
                        g.setColor(Color.darkGray);
                    }

                    g.drawRect((int) (screenX - 2.0D), (int) (screenY - 2.0D), 5, 5);
                    if (this.exportPending) {
                        psX = 300.0F + this.tempVector[0] / (1.0F - this.tempVector[2]) * 200.0F;
                        psY = 450.0F + this.tempVector[1] / (1.0F - this.tempVector[2]) * 200.0F;
                        this.psWriter.writeCircle((float) psX, (float) psY, 3.0F, 0.0F, 0.3F);
                    }

                    if (this.model.showLabels && this.model.dSpacings[i] > this.labelThreshold) {
                        g.setColor(Color.black);
                        g.drawString(new StringBuffer().append("[").append(this.model.names[i]).append("]").toString(), (int) screenX + 2, (int) screenY - 2);
                        if (this.exportPending) {
                            this.psWriter.writeTextAt((float) (psX + 1.0D - 0.3D), (float) (psY + 1.0D - 0.3D), 1.0F, new StringBuffer().append("[").append(this.model.names[i]).append("]").toString());
                            this.psWriter.writeTextAt((float) (psX + 1.0D), (float) (psY + 1.0D), 0.0F, new StringBuffer().append("[").append(this.model.names[i]).append("]").toString());
                        }
                    }
                }

                // Black copies of the selected name at four 1-px diagonal offsets, under a yellow
                // copy (white when printing), form an outline. The "d=" line shows the pole's
                // d-spacing to four decimals. A pole on a hidden side is not marked.
                if (i == this.selectedIndex && (this.tempVector[2] > -0.01 ? this.model.showFront : this.model.showBack)) {
                    g.setFont(this.highlightFont);
                    g.setColor(Color.black);
                    g.drawString(this.selectedName, 9, this.getSize().height - 39);
                    g.drawString(this.selectedName, 11, this.getSize().height - 41);
                    g.drawString(this.selectedName, 9, this.getSize().height - 41);
                    g.drawString(this.selectedName, 11, this.getSize().height - 39);
                    g.setColor(Color.yellow);
                    if (this.printing) {
                        g.setColor(Color.white);
                    }

                    g.drawString(this.selectedName, 10, this.getSize().height - 40);
                    // The marker dot takes the caption's yellow (or white) and is then ringed in
                    // black at the same radius.
                    this.fillCircle(g, screenX, screenY, 3.0D);
                    g.setColor(this.model.accentColor);
                    if (this.printing) {
                        g.setColor(Color.black);
                    }

                    // formatNumber truncates, so a d-spacing of 2.03456 shows as d=2.0345 A.
                    // trim() removes the padding to width 8.
                    g.drawString(new StringBuffer().append("d=").append(this.formatNumber(this.model.dSpacings[this.selectedIndex], 8, 4).trim()).append(" A").toString(), 10, this.getSize().height - 25);
                    g.setColor(Color.black);
                    this.drawCircle(g, screenX, screenY, 3.0D);
                    // Restores the small font, which the later labels in this loop rely on.
                    g.setFont(this.labelFont);
                }
            }

        }
    }

    /**
     * Paints the background, the primitive circle with an optional net, the circle's outline and,
     * in view modes 1 and 3, the plane poles. Each plane pole can carry a label and the selection
     * marker. Pole dots shrink from radius 3 to 2 when there are more than 2000 poles.
     */
    public void drawScene(Graphics2D g) {
        double screenX = 0.0D;
        double screenY = 0.0D;
        double psX = 0.0D;
        double psY = 0.0D;
        int pointSize = 3;
        if (this.model.poleCount > 2000) {
            pointSize = 2;
        }

        this.centerX = this.offsetX + this.getSize().width / 2;
        this.centerY = this.offsetY + this.getSize().height / 2;
        g.setColor(this.model.backgroundColor);
        if (this.printing) {
            g.setColor(Color.white);
        }

        Rectangle2D.Float clip = new Rectangle2D.Float(0.0F, 0.0F, this.getSize().width, this.getSize().height);
        // Covers the whole panel first, so every paint starts from a blank background.
        g.fill(clip);
        g.setColor(this.model.circleColor);
        if (this.printing) {
            g.setColor(Color.white);
        }

        // The filled primitive circle also becomes the clip, so net arcs whose centres lie outside
        // it show only inside the circle.
        Ellipse2D.Float primitiveCircle = new Ellipse2D.Float(this.centerX - this.radius, this.centerY - this.radius, this.radius + this.radius, this.radius + this.radius);
        g.fill(primitiveCircle);
        g.clip(primitiveCircle);
        g.setFont(this.highlightFont);
        int i;
        int j;
        if (this.model.showGrid) {
            // Draws a net in 10-degree steps, from alp = 10 to 80 degrees, plus the two diameters.
            for (i = 1; i <= 8; ++i) {
                j = i * 10;
                double alp = j * this.degToRad;
                double secant = 1.0D / Math.cos(alp);
                double cotangent = Math.cos(alp) / Math.sin(alp);
                g.setColor(this.model.gridColor);
                if (this.printing) {
                    g.setColor(Color.gray);
                }

                // These circles are centred R·tan(alp) left and right of centre with radius
                // R·sec(alp), so each passes through the top and bottom points of the primitive.
                // For example, alp 45 and R 200 give centres 200 px away and radius 282.8.
                this.drawCircle(g, this.centerX + this.radius * Math.sin(alp) / Math.cos(alp), this.centerY, this.radius * secant);
                this.drawCircle(g, this.centerX - this.radius * Math.sin(alp) / Math.cos(alp), this.centerY, this.radius * secant);
                // These circles are centred R/sin(alp) above and below centre with radius
                // R·cot(alp): small circles around the top and bottom points. For example, alp 45
                // and R 200 give centres 282.8 px away and radius 200.
                this.drawCircle(g, this.centerX, this.centerY + this.radius / Math.sin(alp), this.radius * cotangent);
                this.drawCircle(g, this.centerX, this.centerY - this.radius / Math.sin(alp), this.radius * cotangent);
            }

            g.drawLine(this.centerX, this.centerY + this.radius, this.centerX, this.centerY - this.radius);
            g.drawLine(this.centerX - this.radius, this.centerY, this.centerX + this.radius, this.centerY);
        }

        // Replaces the circular clip with the whole panel, so the outline, frame, count and labels
        // are not cut at the circle.
        g.setClip(clip);
        g.setColor(this.model.accentColor);
        if (this.printing) {
            g.setColor(Color.black);
        }

        this.drawCircle(g, this.centerX, this.centerY, this.radius);
        // The frame and the pole count are drawn only on screen.
        if (!this.printing) {
            g.drawRect(0, 0, this.getSize().width - 2, this.getSize().height - 2);
            g.drawString(new StringBuffer().append(this.model.poleCount).append(" poles").toString(), 10, this.getSize().height - 10);
        }

        g.setFont(this.labelFont);
        // viewMode 1 or 3 draws the plane poles here. update() adds the direction poles for
        // modes above 1, so mode 3 shows both. pickNearest follows the same mode rules.
        if (this.model.hasPoles & (this.model.viewMode == 1 | this.model.viewMode == 3)) {
            for (i = 0; i < this.model.poleCount; ++i) {
                // Same rotation order as drawDirections, so plane and direction poles share one
                // view.
                this.tempVector = this.rotateVector(this.planeNormals[i], 3, -JSTEREOGRAM.angleZ);
                this.tempVector = this.rotateVector(this.tempVector, 1, -JSTEREOGRAM.angleX);
                if (this.tempVector[2] > -0.01 & this.model.showFront) {
                    screenX = this.centerX + this.tempVector[0] / (1.0F + this.tempVector[2]) * this.radius;
                    screenY = this.centerY - this.tempVector[1] / (1.0F + this.tempVector[2]) * this.radius;
                    g.setColor(this.model.frontColor);
                    if (this.printing) {
                        g.setColor(Color.black);
                    }

                    // Front plane poles are filled dots in frontColor; back ones are rings in
                    // backColor.
                    this.fillCircle(g, screenX, screenY, (double) pointSize);
                    if (this.exportPending) {
                        psX = 300.0F + this.tempVector[0] / (1.0F + this.tempVector[2]) * 200.0F;
                        psY = 450.0F + this.tempVector[1] / (1.0F + this.tempVector[2]) * 200.0F;
                        this.psWriter.writeFdisc((float) psX, (float) psY, 1.0F, 0.0F);
                    }

                    if (this.model.showLabels && this.model.dSpacings[i] > this.labelThreshold) {
                        // Front labels use backColor and back labels use frontColor, the colour of
                        // the other side's dots.
                        g.setColor(this.model.backColor);
                        g.drawString(this.model.names[i], (int) screenX + 2, (int) screenY - 2);
                        if (this.exportPending) {
                            this.psWriter.writeTextAt((float) (psX + 1.0D - 0.3D), (float) (psY + 1.0D - 0.3D), 1.0F, this.model.names[i]);
                            this.psWriter.writeTextAt((float) (psX + 1.0D), (float) (psY + 1.0D), 0.0F, this.model.names[i]);
                        }
                    }

                    // No side check is needed, because this sits inside the branch that just drew
                    // the pole; a selected pole on a hidden side gets no caption.
                    if (i == this.selectedIndex) {
                        g.setFont(this.highlightFont);
                        g.setColor(Color.black);
                        g.drawString(this.selectedName, 9, this.getSize().height - 39);
                        g.drawString(this.selectedName, 11, this.getSize().height - 41);
                        g.drawString(this.selectedName, 9, this.getSize().height - 41);
                        g.drawString(this.selectedName, 11, this.getSize().height - 39);
                        g.setColor(Color.yellow);
                        if (this.printing) {
                            g.setColor(Color.white);
                        }

                        g.drawString(this.selectedName, 10, this.getSize().height - 40);
                        this.fillCircle(g, screenX, screenY, (double) pointSize);
                        g.setColor(this.model.accentColor);
                        if (this.printing) {
                            g.setColor(Color.black);
                        }

                        g.drawString(new StringBuffer().append("d=").append(this.formatNumber(this.model.dSpacings[this.selectedIndex], 8, 4).trim()).append(" A").toString(), 10, this.getSize().height - 25);
                        g.setColor(Color.black);
                        this.drawCircle(g, screenX, screenY, (double) pointSize);
                        g.setFont(this.labelFont);
                    }
                } else if (this.tempVector[2] <= -0.01 & this.model.showBack) {
                    screenX = this.centerX + this.tempVector[0] / (1.0F - this.tempVector[2]) * this.radius;
                    screenY = this.centerY - this.tempVector[1] / (1.0F - this.tempVector[2]) * this.radius;
                    g.setColor(this.model.backColor);
                    if (this.printing) {
                        g.setColor(Color.darkGray);
                    }

                    this.drawCircle(g, screenX, screenY, (double) pointSize);
                    if (this.exportPending) {
                        psX = 300.0F + this.tempVector[0] / (1.0F - this.tempVector[2]) * 200.0F;
                        psY = 450.0F + this.tempVector[1] / (1.0F - this.tempVector[2]) * 200.0F;
                        // Back plane poles become PostScript rings of radius 2, against radius 3
                        // for back direction poles.
                        this.psWriter.writeCircle((float) psX, (float) psY, 2.0F, 0.0F, 0.3F);
                    }

                    if (this.model.showLabels && this.model.dSpacings[i] > this.labelThreshold) {
                        g.setColor(this.model.frontColor);
                        g.drawString(this.model.names[i], (int) screenX + 2, (int) screenY - 2);
                        if (this.exportPending) {
                            this.psWriter.writeTextAt((float) (psX + 1.0D - 0.3D), (float) (psY + 1.0D - 0.3D), 1.0F, this.model.names[i]);
                            this.psWriter.writeTextAt((float) (psX + 1.0D), (float) (psY + 1.0D), 0.0F, this.model.names[i]);
                        }
                    }

                    if (i == this.selectedIndex) {
                        g.setFont(this.highlightFont);
                        g.setColor(Color.black);
                        g.drawString(this.selectedName, 9, this.getSize().height - 39);
                        g.drawString(this.selectedName, 11, this.getSize().height - 41);
                        g.drawString(this.selectedName, 9, this.getSize().height - 41);
                        g.drawString(this.selectedName, 11, this.getSize().height - 39);
                        g.setColor(Color.yellow);
                        if (this.printing) {
                            g.setColor(Color.white);
                        }

                        g.drawString(this.selectedName, 10, this.getSize().height - 40);
                        this.fillCircle(g, screenX, screenY, (double) pointSize);
                        g.setColor(this.model.accentColor);
                        if (this.printing) {
                            g.setColor(Color.black);
                        }

                        g.drawString(new StringBuffer().append("d=").append(this.formatNumber(this.model.dSpacings[this.selectedIndex], 8, 4).trim()).append(" A").toString(), 10, this.getSize().height - 25);
                        g.setColor(Color.black);
                        this.drawCircle(g, screenX, screenY, (double) pointSize);
                        g.setFont(this.labelFont);
                    }
                }
            }

        }
    }

    public void paint(Graphics g) {
        // Delegates to update, which redraws the entire panel each time.
        this.update(g);
    }

    public void update(Graphics g) {
        Graphics2D g2D = (Graphics2D) g;
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // drawScene fills the background, so drawDirections must run after it for the direction
        // poles to stay visible.
        this.drawScene(g2D);
        if (this.model.viewMode > 1) {
            this.drawDirections(g2D);
        }

        // Export is tied to a paint pass. The writer is finished only after both draw methods have
        // written to it, and clearing the flag stops later repaints from writing again. A print
        // pass that runs while the flag is set does the export too.
        if (this.exportPending) {
            this.psWriter.finish();
            this.exportPending = false;
        }

    }

    public int print(Graphics g, PageFormat pf, int pageNo) throws PrinterException {
        // Only page 0 exists; any later index ends the job.
        if (pageNo >= 1) {
            return NO_SUCH_PAGE;
        } else {
            int w = this.getSize().width;
            int h = this.getSize().height;
            // The panel is scaled by the smaller of the two ratios, so the whole scene fits and
            // keeps its aspect.
            double hRatio = pf.getImageableWidth() / w;
            double vRatio = pf.getImageableHeight() / h;
            double ratio = Math.min(hRatio, vRatio);
            // headheight centres the scaled image vertically. For example, a 468 x 648 pt
            // imageable area and a 600 x 600 panel give ratio 0.78 and headheight (648 - 468) / 2
            // = 90.
            int headheight = (int) ((pf.getImageableHeight() - h * ratio) / 2.0D);
            Graphics2D g2D = (Graphics2D) g;
            g.translate((int) pf.getImageableX(), (int) (pf.getImageableY() + headheight));
            g2D.setFont(this.printFont);
            g2D.drawString("[Stereogram]", 0, 15 - headheight);
            g2D.drawString(new StringBuffer().append("Unit Cell: ").append(this.model.unitCellName).toString(), 0, (int) pf.getImageableHeight() - 15 - headheight);
            g2D.drawString(this.formatCurrentDate(DateFormat.SHORT, DateFormat.SHORT), 0, (int) pf.getImageableHeight() - 5 - headheight);
            // Scaling happens after the text, so the header and footer keep their printFont size
            // while the scene shrinks to fit.
            g2D.scale(Math.min(hRatio, vRatio), Math.min(hRatio, vRatio));
            // printing is true only around this call, which switches the draw methods to print
            // colours.
            this.printing = true;
            this.update(g2D);
            this.printing = false;
            g2D.dispose();
            return PAGE_EXISTS;
        }
    }

    /**
     * These three methods describe one page, with a default PageFormat, whose printable is this
     * panel.
     */
    public int getNumberOfPages() {
        return 1;
    }

    public PageFormat getPageFormat(int pageNo) throws IndexOutOfBoundsException {
        return new PageFormat();
    }

    public Printable getPrintable(int pageNo) throws IndexOutOfBoundsException {
        return this;
    }

    public void printStereogram() {
        // The panel is both the component that shows the wait cursor and the page to print.
        printOnePage(this, this);
    }

    /** Prints page on one page of the default format; panel shows the wait cursor meanwhile. */
    static void printOnePage(JPanel panel, Printable page) {
        // An exception from job.print() is shown in a message, and the cursor reset below still runs.
        panel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        PrinterJob job = PrinterJob.getPrinterJob();
        Book pages = new Book();
        // The Book holds this single page at the job's default format, and no print dialog is
        // shown before printing.
        pages.append(page, job.defaultPage(), 1);
        job.setPageable(pages);

        try {
            job.print();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(panel, "Printing failed: " + e.getMessage());
        }

        panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Formats the current date and time in the default locale with the given DateFormat styles;
     * print() uses SHORT for both.
     */
    public static String formatCurrentDate(int dateFormat, int timeFormat) {
        Date now = new Date();
        return DateFormat.getDateTimeInstance(dateFormat, timeFormat).format(now);
    }

    /**
     * Selects the pole whose name contains the trimmed text. The loop never stops early, so the
     * last match wins; with no match, the previous selection stays. An empty search text is
     * contained in every name, so it selects the last pole. No pick is counted here.
     */
    void selectByName(String name) {
        String searchName = name.trim();

        for (int i = 0; i < this.model.poleCount; ++i) {
            if (this.model.names[i].indexOf(searchName) != -1) {
                this.selectedName = searchName;
                this.selectedIndex = i;
            }
        }

        this.repaint();
    }

    /**
     * A pole qualifies if its projection lies within 5 px of the press point. Among those, the one
     * with the largest d-spacing wins, not the closest. Ties keep the lower index, and values
     * at or below 0 never win. If nothing qualifies, pole 0 is selected. The front projection is
     * tested whenever front poles are shown, and the back one whenever back poles are shown.
     * Positions use centerX/centerY from the last paint.
     */
    void pickNearest(int copyName) {
        // Index 0 is the fallback when no pole is in range. With maxD starting at 0, only positive
        // d-spacings can win.
        int nearestIndex = 0;
        double minDist = 1000.0D;
        double maxD = 0.0D;
        double frontX = 0.0D;
        double frontY = 0.0D;
        double backX = 0.0D;
        double backY = 0.0D;
        double xdist = 0.0D;
        double ydist = 0.0D;
        double dist = 0.0D;
        int i;
        double curD;
        if (this.model.viewMode == 1 | this.model.viewMode == 3) {
            for (i = 0; i < this.model.poleCount; ++i) {
                this.tempVector = this.rotateVector(this.planeNormals[i], 3, -JSTEREOGRAM.angleZ);
                this.tempVector = this.rotateVector(this.tempVector, 1, -JSTEREOGRAM.angleX);
                frontX = this.centerX + this.tempVector[0] / (1.0F + this.tempVector[2]) * this.radius;
                frontY = this.centerY - this.tempVector[1] / (1.0F + this.tempVector[2]) * this.radius;
                backX = this.centerX + this.tempVector[0] / (1.0F - this.tempVector[2]) * this.radius;
                backY = this.centerY - this.tempVector[1] / (1.0F - this.tempVector[2]) * this.radius;
                // visible needs only the pole's own side to be shown. Which projections are then
                // tested depends on the shown sides alone, so with both sides shown a pole can
                // also be hit at its projection from the other side.
                boolean visible = false;
                if (this.tempVector[2] <= -0.01 & this.model.showBack) {
                    visible = true;
                }

                if (this.tempVector[2] > -0.01 & this.model.showFront) {
                    visible = true;
                }

                curD = this.model.dSpacings[i];
                if (visible) {
                    if (this.model.showFront) {
                        xdist = Math.abs(frontX - (double) this.pressX);
                        ydist = Math.abs(frontY - (double) this.pressY);
                        dist = xdist * xdist + ydist * ydist;
                        if (dist > 0.0D) {
                            dist = Math.sqrt(dist);
                        }

                        // For example, if poles with d 2.0 and 3.1 are both within 5 px, the 3.1
                        // pole wins even when it is farther away.
                        if (dist < 5.0D && curD > maxD) {
                            maxD = curD;
                            minDist = dist;
                            nearestIndex = i;
                        }
                    }

                    if (this.model.showBack) {
                        xdist = Math.abs(backX - (double) this.pressX);
                        ydist = Math.abs(backY - (double) this.pressY);
                        dist = xdist * xdist + ydist * ydist;
                        if (dist > 0.0D) {
                            dist = Math.sqrt(dist);
                        }

                        if (dist < 5.0D && curD > maxD) {
                            maxD = curD;
                            minDist = dist;
                            nearestIndex = i;
                        }
                    }
                }
            }
        }

        // This loop shares maxD with the plane loop. In view mode 3 a direction pole therefore
        // wins only if its d-spacing is strictly larger than that of the best plane pole.
        // selectedIndex does not record which set the winner came from.
        if (this.model.viewMode > 1) {
            for (i = 0; i < this.model.poleCount; ++i) {
                this.tempVector = this.rotateVector(this.directionVectors[i], 3, -JSTEREOGRAM.angleZ);
                this.tempVector = this.rotateVector(this.tempVector, 1, -JSTEREOGRAM.angleX);
                frontX = this.centerX + this.tempVector[0] / (1.0F + this.tempVector[2]) * this.radius;
                frontY = this.centerY - this.tempVector[1] / (1.0F + this.tempVector[2]) * this.radius;
                backX = this.centerX + this.tempVector[0] / (1.0F - this.tempVector[2]) * this.radius;
                backY = this.centerY - this.tempVector[1] / (1.0F - this.tempVector[2]) * this.radius;
                boolean visible = false;
                if (this.tempVector[2] <= -0.01 & this.model.showBack) {
                    visible = true;
                }

                if (this.tempVector[2] > -0.01 & this.model.showFront) {
                    visible = true;
                }

                curD = this.model.dSpacings[i];
                if (visible) {
                    if (this.model.showFront) {
                        xdist = Math.abs(frontX - (double) this.pressX);
                        ydist = Math.abs(frontY - (double) this.pressY);
                        dist = xdist * xdist + ydist * ydist;
                        if (dist > 0.0D) {
                            dist = Math.sqrt(dist);
                        }

                        if (dist < 5.0D && curD > maxD) {
                            maxD = curD;
                            minDist = dist;
                            nearestIndex = i;
                        }
                    }

                    if (this.model.showBack) {
                        xdist = Math.abs(backX - (double) this.pressX);
                        ydist = Math.abs(backY - (double) this.pressY);
                        dist = xdist * xdist + ydist * ydist;
                        if (dist > 0.0D) {
                            dist = Math.sqrt(dist);
                        }

                        if (dist < 5.0D && curD > maxD) {
                            maxD = curD;
                            minDist = dist;
                            nearestIndex = i;
                        }
                    }
                }
            }
        }

        // copyName is 1 only for a double-click (see mousePressed), and only then is the name
        // copied into nameField.
        this.selectedName = this.model.names[nearestIndex];
        if (copyName == 1) {
            this.model.nameField.setText(this.selectedName);
        }

        this.selectedIndex = nearestIndex;
        // In picking mode every press counts, even one that matched nothing and fell back to pole
        // 0.
        if (this.model.pickingActive) {
            ++this.pickCount;
            this.pickedIndices[this.pickCount - 1] = nearestIndex;
        }

        // After the second pick the count resets and picking mode ends, so the model has to enable
        // picking again for the next angle. betweenPlanes picks the vector array read for both
        // stored indices, whichever set was clicked.
        if (this.pickCount == 2) {
            this.pickCount = 0;
            this.model.pickingActive = false;
            if (this.model.betweenPlanes) {
                this.showPlaneAngle();
            } else {
                this.showDirectionAngle();
            }
        }

    }

    /**
     * Shows the angle between the plane normals at the two picked indices in a message dialog,
     * with the names in parentheses and three truncated decimals.
     */
    void showPlaneAngle() {
        float[] v1 = this.normalize(this.planeNormals[this.pickedIndices[0]]);
        float[] v2 = this.normalize(this.planeNormals[this.pickedIndices[1]]);
        // The angle comes from the dot product of unit vectors; for example, (1,0,0) and (1,1,0)
        // give acos(0.7071) = 45.000 deg. A zero vector normalizes to (0,0,0), so its dot product
        // is 0 and the result is 90. The dot product is clamped to [-1, 1], since rounding can
        // take it past 1 for the same pole picked twice.
        double angle = Math.acos(Math.max(-1, Math.min(1, v1[0] * v2[0] + v1[1] * v2[1] + v1[2] * v2[2]))) / this.degToRad;
        JOptionPane.showMessageDialog(this, new StringBuffer().append("angle (").append(this.model.names[this.pickedIndices[0]]).append(") & (").append(this.model.names[this.pickedIndices[1]]).append(")=").append(this.formatNumber(angle, 8, 3)).append(" deg").toString());
    }

    /**
     * Same computation as showPlaneAngle, on directionVectors and with the names in brackets. For
     * example, (1,0,0) and (0,0,1) give 90.000 deg.
     */
    void showDirectionAngle() {
        float[] v1 = this.normalize(this.directionVectors[this.pickedIndices[0]]);
        float[] v2 = this.normalize(this.directionVectors[this.pickedIndices[1]]);
        double angle = Math.acos(Math.max(-1, Math.min(1, v1[0] * v2[0] + v1[1] * v2[1] + v1[2] * v2[2]))) / this.degToRad;
        JOptionPane.showMessageDialog(this, new StringBuffer().append("angle [").append(this.model.names[this.pickedIndices[0]]).append("] & [").append(this.model.names[this.pickedIndices[1]]).append("]=").append(this.formatNumber(angle, 8, 3)).append(" deg").toString());
    }

    /**
     * Returns a new unit vector and leaves v unchanged. For example, (3,4,0) has norm 5 and gives
     * (0.6,0.8,0).
     */
    float[] normalize(float[] v) {
        float norm = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        float[] result = new float[3];
        // A zero-length vector yields (0,0,0) instead of dividing by zero.
        if (norm != 0.0F) {
            result[0] = v[0] / norm;
            result[1] = v[1] / norm;
            result[2] = v[2] / norm;
        }

        return result;
    }

    public void mousePressed(MouseEvent e) {
        // Takes keyboard focus on any press, so the arrow keys reach keyPressed.
        this.requestFocus();
        this.pressX = e.getX();
        this.pressY = e.getY();
        // A right-drag pans from this start point.
        if (SwingUtilities.isRightMouseButton(e)) {
            this.setCursor(new Cursor(Cursor.MOVE_CURSOR));
            this.dragStartX = e.getX();
            this.dragStartY = e.getY();
            this.savedOffsetX = this.offsetX;
            this.savedOffsetY = this.offsetY;
        }

        if (SwingUtilities.isLeftMouseButton(e)) {
            if (this.model.hasPoles) {
                // A double-click first delivers a press with click count 1 and then one with count
                // 2, so pickNearest runs twice. In picking mode both presses count, usually on the
                // same pole.
                if (e.getClickCount() == 2) {
                    this.pickNearest(1);
                } else {
                    this.pickNearest(0);
                }
            }

            // Repaints even when no poles are loaded, so the view stays current.
            this.repaint();
        }

    }

    public void mouseDragged(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        if (SwingUtilities.isRightMouseButton(e)) {
            // The pan is relative to the offset saved at the press, so successive drags and arrow
            // key shifts accumulate.
            this.offsetX = this.savedOffsetX + (x - this.dragStartX);
            this.offsetY = this.savedOffsetY + (y - this.dragStartY);
            this.repaint();
        }

    }

    public void mouseReleased(MouseEvent e) {
        // Any button release restores the cursor. A right release stores the final pan as the base
        // for the next drag.
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        if (SwingUtilities.isRightMouseButton(e)) {
            this.savedOffsetX = this.offsetX;
            this.savedOffsetY = this.offsetY;
            this.repaint();
        }

    }

    /**
     * These mouse events need no handling; the methods exist to complete the listener interfaces.
     */
    public void mouseMoved(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Left and up lower the offset, moving the drawing left or up. Every key, arrow or not,
     * triggers a repaint.
     */
    public void keyPressed(KeyEvent e) {
        // Each arrow key press shifts the view 10 px.
        if (e.getKeyCode() == KeyEvent.VK_LEFT) {
            this.offsetX -= 10;
        } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
            this.offsetX += 10;
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
            this.offsetY -= 10;
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            this.offsetY += 10;
        }

        this.repaint();
    }

    /**
     * Typed keys, key releases and focus changes need no handling.
     */
    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
    }
}
