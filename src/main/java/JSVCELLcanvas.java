/*
 * Draws an AWT view of a point set inside a wireframe cube, and mouse drags turn, scale and move
 * it. Rotations from mouseDragged go through rotatePoints, which turns the points and the cube
 * corners in c in place and records the largest depth in biggest. sortRows then reorders rows by
 * that depth. update projects the current state on every repaint, optionally with perspective and
 * as a side-by-side pair, and draws the edges through drawShadedLines and drawLines. Before the
 * first paint, points, labels and c must hold vectorCount rows and eight corners, each with an
 * identifier in its fourth column.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

class JSVCELLcanvas extends Canvas implements MouseListener, MouseMotionListener {

  /**
   * π/180, which rotatePoints uses to turn degree angles into radians.
   */
  double degToRad = 0.017453292519943295;

  /**
   * One row per point: column 0 is depth, columns 1 and 2 are the screen-plane coordinates, and
   * column 3 is an id whose parity picks the colour. Only the first applet.vectorCount rows are
   * used.
   */
  double[][] points;
  /**
   * Parallel to points: sortRows swaps labels together with the point rows, so each label stays
   * with its point.
   */
  String[] labels;
  /**
   * Pointer position at the previous drag event; drag rotations use the step since then, so angles
   * add up event by event.
   */
  int lastx = 0;
  int lasty = 0;
  /**
   * Set on press: 1 if the press is in the left half of the canvas, 2 otherwise. A right-button
   * drag then rotates for 1 and scales for 2.
   */
  int rotor;
  double zoom = 1.0;
  /**
   * Viewer distance for perspective: coordinates are multiplied by farAway/(farAway+bd), where bd
   * is the depth distance from biggest; e.g. 500 and 100 give 0.833.
   */
  int farAway;
  double camA, camB;
  /**
   * Drawing scale in percent (update uses scale*0.01). Drags set it relative to oldscale, the
   * value saved at the last release, so one drag never compounds on itself.
   */
  int scale = 100;
  int oldscale = 100;
  // projected cube corners: x, y, z and the corner index
  double[][] c = new double[8][4];
  double[][] corners = {
      {-0.5,-0.5,-0.5},
      {0.5,-0.5,-0.5},
      {0.5,0.5,-0.5},
      {-0.5,0.5,-0.5},
      {-0.5,-0.5,0.5},
      {0.5,-0.5,0.5},
      {0.5,0.5,0.5},
      {-0.5,0.5,0.5}
    };
  // cube edges: two corner indices and a "still to draw" flag
  int[][] lines = new int[12][3];
  /**
   * Largest column-0 value over points and corners after the latest rotatePoints call. Depth
   * distances are measured from it, and it stays 0 until the first rotation.
   */
  double biggest;
  /**
   * Horizontal offset of each view in stereo mode: the first pass draws at +shift and the second
   * at -shift. paint resets it to a quarter of the width.
   */
  int shift;
  int oldshift;

  Font label = new Font("Dialog",Font.PLAIN,9);

  boolean paId;
  /**
   * True from the first drag event until release; update requests antialiasing only while it is
   * false.
   */
  boolean dragging;

  JSVCELL applet;

  public JSVCELLcanvas(JSVCELL applet) {
    this.applet = applet;

    graphics = getGraphics();
    addMouseListener(this);
    addMouseMotionListener(this);

    // Label storage is sized by applet.capacity, while the loops run to applet.vectorCount, so
    // vectorCount must not exceed capacity.
    labels = new String[applet.capacity];

    // Edge list: corners 0, 2, 5 and 7 each name their three neighbours, which covers all twelve
    // cube edges exactly once. Column 2 is set on every pass in update.
    lines[ 0][ 0] = 0; lines[ 0][ 1] = 1;
    lines[ 1][ 0] = 0; lines[ 1][ 1] = 3;
    lines[ 2][ 0] = 0; lines[ 2][ 1] = 4;
    lines[ 3][ 0] = 2; lines[ 3][ 1] = 1;
    lines[ 4][ 0] = 2; lines[ 4][ 1] = 3;
    lines[ 5][ 0] = 2; lines[ 5][ 1] = 6;
    lines[ 6][ 0] = 5; lines[ 6][ 1] = 1;
    lines[ 7][ 0] = 5; lines[ 7][ 1] = 4;
    lines[ 8][ 0] = 5; lines[ 8][ 1] = 6;
    lines[ 9][ 0] = 7; lines[ 9][ 1] = 3;
    lines[10][ 0] = 7; lines[10][ 1] = 4;
    lines[11][ 0] = 7; lines[11][ 1] = 6;
  }

  // tool functions
  double square(double a) {return a*a;}
  double sqrt(double a) {return Math.sqrt(a);}
  double cos(double a) { return Math.cos(a);}
  double sin(double a) { return Math.sin(a);}
  /**
   * Truncates the natural log to a whole number but returns it as a double, e.g. 10 gives 2.0;
   * dividing by log(e) = 1 leaves the value unchanged.
   */
  double naturalLogInt(int a) { return (int)(Math.log(a)/Math.log(Math.E));}
  int roundToInt(double a) { return (int)Math.round(a);}
  double abs(double a) { return Math.abs(a);}
  double acos(double a) { return Math.acos(a);}

  /**
   * In-place quicksort of rows l..r by column 0 ascending, moving all four columns of a row
   * together. With z == 0 the string array y is swapped in step; with z == 1, as for the cube
   * corners, y is left alone. Needs r >= l: with vectorCount 0 the first scan reads row -1 and
   * throws.
   */
  double[][] sortRows(double[][] x, String[] y, int l, int r, int z) {
    double p;
    double[] v;
    String s="";
    int ll = l;
    int rr = r;
    // The pivot is copied as a value, so swaps that later move the middle row do not change it.
    p=x[(l+r)/2][0];
    do {
      while (x[l][0]<p) l++;
      while (p<x[r][0]) r--;
      // Hoare partition: when the loop ends, rows ll..r are <= p and rows l..rr are >= p, and each
      // side is then sorted recursively.
      if (l<=r) {
        v = new double[]{x[l][0], x[l][1], x[l][2], x[l][3]};
        if (z==0) s = y[l];
        x[l][0]=x[r][0];
        x[l][1]=x[r][1];
        x[l][2]=x[r][2];
        x[l][3]=x[r][3];
        if (z==0) y[l] = y[r];
        x[r][0]=v[0];
        x[r][1]=v[1];
        x[r][2]=v[2];
        x[r][3]=v[3];
        if (z==0) y[r] = s;
        l++;
        r--;
      }
    } while (l<=r);
    if (ll<r) x = sortRows(x,y,ll,r,z);
    if (l<rr) x = sortRows(x,y,l,rr,z);
    return x;
  }

  /**
   * Rotates the first applet.vectorCount rows of y and all eight rows of c in place by degrees
   * about one axis. xyz 1 keeps column 0 fixed, 2 keeps column 1 and 3 keeps column 2; column 3 is
   * never touched and i is not read. For example, xyz 3 at 90° sends (1,0,0) to (0,-1,0). The
   * largest new column 0 over both sets is stored in biggest.
   */
  double[][] rotatePoints(double[][] y, int xyz, double degrees, int i) {

    double dmax;

    double rad = degrees * degToRad;
    double cosrad = cos(rad);
    double sinrad = sin(rad);
    double[][] m = new double[3][3];
    double[] v = new double[3];

    // matrix
    dmax=-9999;
    if (xyz==1) {
      m[0][0] =  1;
      m[1][0] =  0;
      m[2][0] =  0;
      m[0][1] =  0;
      m[1][1] =  cosrad;
      m[2][1] =  sinrad;
      m[0][2] =  0;
      m[1][2] =  -sinrad;
      m[2][2] =  cosrad;
    }
    if (xyz==2) {
      m[0][0] =  cosrad;
      m[1][0] =  0;
      m[2][0] =  sinrad;
      m[0][1] =  0;
      m[1][1] =  1;
      m[2][1] =  0;
      m[0][2] =  -sinrad;
      m[1][2] =  0;
      m[2][2] =  cosrad;
    }
    if (xyz==3) {
      m[0][0] =  cosrad;
      m[1][0] =  -sinrad;
      m[2][0] =  0;
      m[0][1] =  sinrad;
      m[1][1] =  cosrad;
      m[2][1] =  0;
      m[0][2] =  0;
      m[1][2] =  0;
      m[2][2] =  1;
    }

    // points
    for (int ii=0; ii < applet.vectorCount; ii++) {

      for (int j = 0; j < 3; j++) {
        v[j] = 0;
      }

      // v is computed in full from the old row before any column is overwritten, so every new
      // coordinate uses only old ones.
      for (int j = 0; j < 3; j++) {
        for (int k = 0; k < 3; k++) {
          v[j] += m[j][k] * y[ii][k];
        }
      }
      for (int j = 0; j < 3; j++) {
        y[ii][j] = v[j];
      }
      if (v[0] > dmax)
        dmax = v[0];
    }

    for (int ii=0; ii < 8; ii++) {

      for (int j = 0; j < 3; j++) {
        v[j] = 0;
      }

      for (int j = 0; j < 3; j++) {
        for (int k = 0; k < 3; k++) {
          v[j] += m[j][k] * c[ii][k];
        }
      }
      for (int j = 0; j < 3; j++) {
        c[ii][j] = v[j];
      }
      if (v[0] > dmax)
        dmax = v[0];
    }

    biggest = dmax;
    return y;
  }

  String intToString(int a) {
    return Integer.toString(a);
  }

  /**
   * Left-pads with spaces to width b, e.g. padInt(42, 5) gives "   42"; longer numbers are
   * returned unchanged.
   */
  String padInt(int a,int b) {
    String s = Integer.toString(a);
    int l = s.length();
    for (int i=0; i<b-l; i++) s = " " + s;
    return s;
  }

  /**
   * Cuts, not rounds, the Double.toString text to c decimals or appends zeros to reach c, then
   * left-pads to width b; e.g. padDouble(3.14159, 7, 2) gives "   3.14".
   */
  String padDouble(double a,int b,int c) {
    String s = Double.toString(a);
    int i = s.lastIndexOf(".")+1;
    int e = s.length()-i-c;
    if (e>0) s = s.substring(0, i+c) ;
    else if (e<0) for (i=0; i<Math.abs(e); i++) s = s + "0";
    int l = s.length();
    if (l<b) {
      for (i=0; i<b-l; i++)  s = " " + s;
      return s;
    } else {
      return s;
    }
  }

  // draws the cube edges at corners up to depth bd, shaded by distance
  void drawShadedLines(Graphics g, double bd, int[][] t) {

    int i = 0, iv;
    int aa=0;
    int bb=0;
    double dist;

    for (i = 0; i < 8; i++) {

      if (c[i][0] <= bd) {
        iv = (int)c[i][3];

        dist = abs(c[i][0]-biggest);

        for (int i1 = 0; i1 < 12; i1++) {
          if ((iv==lines[i1][0] | iv==lines[i1][1]) & lines[i1][2]==1) {

            for (int i2 = 0; i2 < 8; i2++) {
              if (c[i2][3] == lines[i1][0])
                aa = i2;
              if (c[i2][3] == lines[i1][1])
                bb = i2;
            }

            int rcvec = applet.boundary.getRed();
            int gcvec = applet.boundary.getGreen();
            int bcvec = applet.boundary.getBlue();
            // Colour fades with depth distance by the factor 1 - 0.6*dist/(2*biggest), then 25 is
            // added and the result is capped at 255; e.g. red 200 with dist 50 and biggest 50
            // gives 200*0.7+25 = 165.
            rcvec = (int)Math.min(255, 25+(abs((rcvec*(1-(0.6*dist)/(biggest+biggest)))) ));
            gcvec = (int)Math.min(255, 25+(abs((gcvec*(1-(0.6*dist)/(biggest+biggest)))) ));
            bcvec = (int)Math.min(255, 25+(abs((bcvec*(1-(0.6*dist)/(biggest+biggest)))) ));

            g.setColor(new Color(rcvec,gcvec,bcvec));
            g.drawLine(t[aa][0], t[aa][1], t[bb][0], t[bb][1]);

            // Cleared so the edge is not drawn again this pass, either from its other corner or by
            // drawLines.
            lines[i1][2] = 0;

          }
        }
      }
    }
  }

  // draws the cube edges not drawn yet
  void drawLines(Graphics g, int[][] t) {

    int i1, i2;
    int aa=0;
    int bb=0;

    for (i1 = 0; i1 < 12; i1++) {
      if (lines[i1][2]==1) {

        for (i2 = 0; i2 < 8; i2++) {
          if (c[i2][3] == lines[i1][0])
            aa = i2;
          if (c[i2][3] == lines[i1][1])
            bb = i2;
        }

        // Flat boundary colour with no depth shading. Flags are not cleared here; update resets
        // them at the start of each pass.
        g.setColor(applet.boundary);
        g.drawLine(t[aa][0], t[aa][1], t[bb][0], t[bb][1]);

      }
    }
  }

  /**
   * Reached only for system-triggered paints, because repaint() calls the overridden update
   * directly. So shift is reset to a quarter width only then, and drag changes to shift survive
   * ordinary repaints.
   */
  public void paint(Graphics g) {
    shift = getSize().width/4;
    update(g);
  }

  Graphics graphics;
  int offsetx;
  int offsety;
  int oldoffsetx;
  int oldoffsety;
  int pressx;
  int pressy;
  Dimension d;
  int cx;
  int cy;

  /**
   * Redraws the whole frame: it fills the background, then runs one pass, or two in stereo mode.
   * Each pass projects the cube corners and points and draws the edges, the point marks, the
   * labels and a line from corner 0 to every point.
   */
  public void update(Graphics g) {

    int border = 40;

    int ii=1;
    int d3=0;

    double d4 = farAway;

    int i;
    int uu;

    int pp[][] = new int[8][2];
    int aa = 1;

    Color stringcolour = Color.black;
    int mx = getSize().width;
    int my = getSize().height;
    int rsx=0;
    int rsy=0;
    double bd;

    cx = getSize().width/2;
    cy = getSize().height/2;

    Graphics2D g2D = (Graphics2D) g;
    if (!dragging) {
      g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }
    g2D.setFont(label);

    g2D.setColor(applet.bg);

    g2D.fillRect(0, 0, mx, my);

    // Scale 100 gives 1:1, so a point with column 1 at 50 lands 50 pixels right of centre; stereo
    // mode shrinks this by 0.6 to fit two views.
    double scl=0.01*scale;

    if (applet.flags[3]) {
      ii=2;
      scl=scl*0.6;
    }

    for(int i1 = 1; i1<=ii; i1++) {

      // Stereo: the first pass rotates +2.5° about axis 3 and moves the view right by shift, the
      // second rotates -2.5° and moves it left. The two rotations cancel, so points and corners
      // end the frame as they started, apart from rounding.
      if ((applet.flags[3]) & (i1==1)) {
        points = rotatePoints(points, 3, 2.5, 1);
        d3 = shift;
      }

      if ((applet.flags[3]) & (i1==2)) {
        points = rotatePoints(points, 3, -2.5, 1);
        d3 = -d3;
      }

      for (i = 0; i < 12; i++)    // mark every edge as not yet drawn
        lines[i][2] = 1;

      // Orthographic: column 1 maps to screen x and column 2 to screen y, subtracted because
      // screen y grows downward; column 0 gives depth only. The else branch shrinks both by
      // d4/(d4+bd), so farther corners move toward the centre.
      if (applet.flags[2] == false) {

        for (uu = 0; uu < 8; uu++) {
          pp[uu][0] = (int)(cx+(c[uu][1])*scl+offsetx+d3);
          pp[uu][1] = (int)(cy-c[uu][2]*scl+offsety);
        }
      } else

        for (uu = 0; uu < 8; uu++) {
          bd = abs(c[uu][0]-biggest);
          pp[uu][0] = (int)(cx+(c[uu][1])*d4/(d4+bd)*scl+offsetx+d3);
          pp[uu][1] = (int)(cy-c[uu][2]*d4/(d4+bd)*scl+offsety);
        }

      g2D.setColor(Color.lightGray);
      for (uu = 0; uu < 8; uu++) {
        // Corner index 0 anchors the line drawn to every point. Its screen position is kept in
        // rsx, rsy, which stay (0,0) if no row has index 0.
        if (c[uu][3] == 0)  {
          g2D.drawString("", pp[uu][0], pp[uu][1]);
          rsx=pp[uu][0];
          rsy=pp[uu][1];
        }

        if (c[uu][3] == 1)  g2D.drawString("", pp[uu][0]-10, pp[uu][1]-5);
        if (c[uu][3] == 3)  g2D.drawString("", pp[uu][0]-10, pp[uu][1]-5);
        if (c[uu][3] == 4)  g2D.drawString("", pp[uu][0]-10, pp[uu][1]-5);
      }

      for (i = 0; i < applet.vectorCount; i++)
      {

        int id = (int)points[i][3];

        double x0,y0;
        double r=6*0.5;
        bd = abs(points[i][0]-biggest);
        if (applet.flags[2] == false) {
          x0 = (cx+(points[i][1])*scl+offsetx+d3);
          y0 = (cy-points[i][2]*scl+offsety);
        } else
        {
          x0 = (cx+(points[i][1])*d4/(d4+bd)*scl+offsetx+d3);
          y0 = (cy-points[i][2]*d4/(d4+bd)*scl+offsety);
        }

        // Called for every point, but only the first call draws: with bd 999 it covers every
        // corner up to that depth and clears their edge flags, so later calls find none. With
        // vectorCount 0 it never runs, and drawLines draws every edge unshaded.
        drawShadedLines(g2D, 999, pp);

        // Even ids use applet.click, odd ids applet.alert.
        if ((id % 2)==0) {
          g2D.setColor(applet.click);
        } else {
          g2D.setColor(applet.alert);
        }

        g2D.drawRect((int) (x0-1), (int) (y0-1), 2, 2);
        g2D.drawLine(rsx,rsy,(int) x0,(int) y0);
        // The label sits r = 3 pixels right of the point and 7 pixels below it.
        g2D.drawString(labels[i], (int)(x0+r), (int)(y0+r+4));

        }

      drawLines(g2D,pp);
    }
  }

  /**
   * Records the press point, which is the base for offset and scale drags and the start of
   * incremental rotation.
   */
  public void mousePressed(MouseEvent e) {
    lastx=e.getX();
    lasty=e.getY();
    pressx=lastx;
    pressy=lasty;
    if (lastx<getSize().width/2) {
      rotor=1;
    } else {
      rotor=2;
    }
  }

  /**
   * Saves the current scale and shift as the base for the next drag, so later drags continue from
   * here instead of jumping back. Offsets are saved only for the right button, the one that pans.
   */
  public void mouseReleased(MouseEvent e) {

    dragging = false;

    if (SwingUtilities.isRightMouseButton(e)) {
      oldoffsetx = offsetx;
      oldoffsety = offsety;
      oldscale=scale;
      oldshift=shift;
      repaint();

    }

    if (SwingUtilities.isLeftMouseButton(e)) {

      oldscale=scale;
      oldshift=shift;
      repaint();

    }

  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseDragged(MouseEvent e) {
    dragging = true;
    double s1;
    int x = e.getX();
    int y = e.getY();

    // RMB
    if (SwingUtilities.isRightMouseButton(e)) {
      if (applet.flags[0]) {
        if (rotor == 1) {
          // Averages vertical and horizontal movement at 360° per canvas width, then halves it;
          // e.g. a 10-pixel move right on a 400-pixel-wide canvas gives 4.5°.
          s1=((y-lasty)*360f/getSize().width+(x-lastx)*360f/getSize().width)*0.5;
          // Steps under 0.1° are not applied, yet lastx and lasty still advance, so very slow
          // drags are dropped rather than summed.
          if (abs(s1) > 0.1) {
            points = rotatePoints(points, 1, s1, 0);
          }

        } else {
          // Scale grows by half the sum of downward and leftward movement since the press,
          // starting from oldscale, and never drops below 5.
          scale=Math.max(oldscale+(((y-pressy)+(pressx-x))/2),5);
        }
        lastx=x;
        lasty=y;
      }

      // Panning is measured from the press point. In stereo mode, vertical movement instead
      // changes the separation shift.
      if (applet.flags[1] && !applet.flags[3]) {

        offsetx = oldoffsetx + (x-pressx);
        offsety = oldoffsety + (y-pressy);

      }
      if ((applet.flags[1]) & (applet.flags[3])) {

        shift = oldshift + (y-pressy);

      }

    }

    // LMB
    if (SwingUtilities.isLeftMouseButton(e)) {
      if (applet.flags[0]) {
        double s0,s3;
        // Moving up or left gives positive angles; on a 400-pixel-wide canvas each pixel is 0.45°.
        s0=(-y+lasty)*360f/getSize().width*0.5;
        s3=(-x+lastx)*360f/getSize().width*0.5;
        if (abs(s3) > 0.1) {
          points = rotatePoints(points, 3, s3, 0);
        }
        if (abs(s0) > 0.1) {
          points = rotatePoints(points, 2, s0, 0);
        }
        // Points are re-sorted by depth only after a step over 0.25°, but the corners are
        // re-sorted on every event. Their stored index in column 3 keeps edge lookup correct after
        // reordering.
        if (abs(s0) > 0.25 || abs(s3) > 0.25)
          points = sortRows(points, labels, 0, applet.vectorCount-1, 0);
        c = sortRows(c, labels, 0, 8-1, 1);
        lastx=x;
        lasty=y;

    } else {
        // zoom
        if (applet.flags[1]) {
          // The else above pairs with the flags[0] test, not the button test. A left drag
          // therefore zooms only when rotation is off and flags[1] is set, using integer division;
          // e.g. 12 pixels down adds 2.
          scale=Math.abs(oldscale + ((y-pressy)/5));
        }

      }
    }
    // Repaints on every drag event, whichever branch ran.
    repaint();


  }

  public void mouseMoved(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }
}
