/*
 * Draws a hue, saturation and brightness picker with a gray strip along its left edge and a swatch
 * of the crystal's face color on its right, and turns mouse positions on it back into colors.
 * paint sets the xScale and yScale that every mouse handler divides by, so positions are read
 * against the layout last painted. A left click sets the face color and moves the marker, and a
 * right press or a left-only drag sets the crystal color while the canvas render mode is 0.
 * Pressing outside the hue area opens a color chooser instead.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

class jpColor extends JPanel implements MouseMotionListener, MouseListener
{
    Color selectedColor;
    Graphics graphics;
    JCRYSTAL3 crystal;
    /**
     * Pixels per hue column, taken in paint from the width left after the 10-pixel swatch; a
     * 110-wide panel gives 1.0.
     */
    float xScale;
    float yScale;
    /**
     * Position of the last click, drawn by paint as a small white square only while both values
     * are above zero.
     */
    int markerX = 0;
    int markerY = 0;
    public jpColor(JCRYSTAL3 crystal) {
        this.crystal = crystal;
        this.graphics = getGraphics();
        addMouseListener(this);
        addMouseMotionListener(this);
    }
    int roundToInt(double d) {
	return (int)Math.round(d);
    }
    public void paint(Graphics g) {
	xScale = (getSize().width - 10) / 100.0f;
	// The 21 rows (0 to 20) fill the height, so a 210-high panel gives rows of 10.0.
	yScale = getSize().height / 21f;
        float saturation = 1.f;
        float brightness = 1.f;
	for (int x = 0; x < 100; x++) {
            float hue = x / 100f;
	    for (int y = 0; y <= 20; y++) {
		// The top ten rows raise saturation from 0 to 0.9 at full brightness, and rows 10 to 20
		// keep full saturation while brightness falls from 1.0 to 0.0.
		if (y < 10) {
		    saturation = y * 0.1f;
                    brightness = 1f;
                } else {
                    saturation = 1f;
                    brightness = 1f - (y - 10) * 0.1f;                
                }
		g.setColor(new Color(Color.HSBtoRGB(hue, saturation, brightness)));
		// Cells are 1.3 columns wide and a pixel taller than a row, so rounding gaps between
		// neighbours are covered by overlap.
		g.fillRect((int)(x * xScale), (int)(y * yScale), roundToInt(xScale * 1.3), (int)yScale + 1);
	    }
	}
	// gray scale strip along the left edge
	for (int l = 0; l <= 10; l++) {
	    // Eleven bands run from 255 down to 5 in steps of 25, each two rows tall, painted over the
	    // first 8 columns of hue cells.
	    g.setColor(new Color(255 - l * 25, 255 - l * 25, 255 - l * 25));
	    g.fillRect(0,(int)(l * 2 * yScale), 8, roundToInt(yScale + yScale));
	}
	g.setColor(crystal.faceColor);
	g.fillRect(getSize().width - 10, 0, 10, getSize().height);
	g.setColor(Color.black);
	g.drawRect(getSize().width - 11, 0, 10, getSize().height - 1);
	if (markerX > 0 && markerY > 0) {
	    g.setColor(Color.white);
	    g.drawRect(markerX - 1, markerY - 1, 3, 3);
	}
    }
    public void mouseDragged(MouseEvent e) {
	int x = e.getX();
	int y = e.getY();
	// The handlers split at half the height and divide by 11 rows per half: with height 210
	// (yScale 10, middle 105), y = 50 gives saturation 50/10/11 ≈ 0.45, and y = 150 gives
	// brightness 1 - 45/10/11 ≈ 0.59.
	int middle = getSize().height / 2;
        float hsb[] = new float[3];
        float saturation = 1.f;
        float brightness = 1.f;
	// Only points inside the hue area count, so the swatch column and the zero row and column are
	// skipped.
	if (x > 0 && x <= getSize().width - 10 && y > 0 && y <= getSize().height) {
	    if (y < middle) {
		brightness = 1;
		saturation = y / yScale / 11.0f;
            } else {
		brightness = (1.0f - (y - middle) / yScale / 11);
		saturation = 1f;
            }
            // Hue undoes the column scale: with xScale 1.0, x = 50 gives hue 0.5.
            hsb[0] = x / xScale / 100f;
            hsb[1] = saturation;
            hsb[2] = brightness;
	    selectedColor = new Color(Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]));
	    // Within the first 10 pixels the gray strip wins, with a level of 255 times the share of
	    // height below y, so y = 105 of 210 gives 127.
	    if (x < 10) {
		int l = (int)(255.0f * (1.0f - (float)y/getSize().height));
		selectedColor = new Color(l,l,l);
	    }
	    // Dragging recolors the crystal only with the left button alone and only in render mode 0.
	    if(!javax.swing.SwingUtilities.isRightMouseButton(e) && javax.swing.SwingUtilities.isLeftMouseButton(e))
	      if (crystal.canvas.renderMode == 0) {
	        crystal.crystalColor = selectedColor;
	        crystal.canvas.repaint();
	      }
        }

    }
    public void mouseClicked(MouseEvent e) {
	int x = e.getX();
	markerX = x;
	int y = e.getY();
	markerY = y;
	int middle = getSize().height / 2;
        float hsb[] = new float[3];
        float saturation = 1.f;
        float brightness = 1.f;
	if (x > 0 && x <= getSize().width - 10 && y > 0 && y <= getSize().height) {
	    if (y < middle) {
		brightness = 1;
		saturation = y / yScale / 11.0f;
            } else {
		brightness = (1.0f - (y - middle) / yScale / 11);
		saturation = 1f;
            }
            hsb[0] = x / xScale / 100f;
            hsb[1] = saturation;
            hsb[2] = brightness;
	    selectedColor = new Color(Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]));
	    // Left clicks set the face color and repaint this panel, so the swatch and the marker both
	    // update.
	    if(javax.swing.SwingUtilities.isLeftMouseButton(e))
	    {
		    if (x < 10) {
			int l = (int)(255.0f * (1.0f - (float)y/getSize().height));
			selectedColor = new Color(l,l,l);
		    }
		    crystal.setFaceColor(selectedColor);
		    repaint();
	    }
        }
    }
    public void mousePressed(MouseEvent e) {
	int x = e.getX();
	int y = e.getY();
	int middle = getSize().height / 2;
        float hsb[] = new float[3];
        float saturation = 1.f;
        float brightness = 1.f;
	if (x > 0 && x <= getSize().width - 10 && y > 0 && y <= getSize().height) {
	    if (y < middle) {
		brightness = 1;
		saturation = y / yScale / 11.0f;
            } else {
		brightness = (1.0f - (y - middle) / yScale / 11);
		saturation = 1f;
            }
            hsb[0] = x / xScale / 100f;
            hsb[1] = saturation;
            hsb[2] = brightness;
	    selectedColor = new Color(Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]));
	    if (x < 10) {
		int l = (int)(255.0f * (1.0f - (float)y/getSize().height));
		selectedColor = new Color(l,l,l);
	    }
	    if(javax.swing.SwingUtilities.isRightMouseButton(e))
	      {
	        if (crystal.canvas.renderMode == 0) {
				crystal.crystalColor = selectedColor;
				crystal.canvas.repaint();
		}
	      }
       } else {
       	       // A press outside the hue area, such as one on the swatch, opens a chooser seeded
       	       // with the current face color and applies its result.
       	       Color chosen = crystal.chooseColor(crystal.faceColor);
               crystal.setFaceColor(chosen);
       }
  }
  public void mouseEntered(MouseEvent e) {
  }
  public void mouseExited(MouseEvent e){
  }
  public void mouseMoved(MouseEvent e) {
  }
  public void mouseReleased(MouseEvent e) {
  }
}
