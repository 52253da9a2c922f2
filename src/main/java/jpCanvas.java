/*
 * Builds and draws a convex solid given as planes {nx,ny,nz,d} whose inside is n·X ≤ d.
 * buildVertices keeps the inside intersections of plane triples. buildFaces groups vertices by the
 * plane numbers in their labels into outline-ordered records of the flat faceData array.
 * buildEdges joins vertices lying on two non-parallel planes. Rotations turn vertices, planes and
 * axisVectors in place; update then projects vertices into screenPoints, culls back faces in the
 * shaded modes and fills the rest into an offscreen image. Vertices must be built before faces,
 * and both before painting, because readers walk faceData in plane order in step with
 * ct.foundFaces.
 */
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

//======================================================================

class jpCanvas extends JPanel 
   implements MouseMotionListener, MouseListener, KeyListener, 
              FocusListener, Printable {

    Graphics screenGraphics;
    /**
     * Set at the top of update: the offscreen image's graphics in normal painting, or the Graphics
     * passed in while dragging or printing, so those frames draw straight to the target without a
     * copy. drawShadow and drawAxes also draw through it.
     */
    Graphics2D drawGraphics;
    /**
     * Recreated at the panel's size by every update that is not dragging or printing, then copied
     * to the screen at the end of that update.
     */
    BufferedImage offscreenImage;
    /**
     * Gradient background cached by updateBackBuffer; it is redrawn only when the panel size
     * differs from the cached image.
     */
    BufferedImage backBuffer=null;
    /**
     * Background picture set by loadImage; update draws it only while useImage is set, the back
     * buffer is not in use and the render mode is neither 3 nor 5 or above.
     */
    Image loadedImage=null;
    
    /**
     * printing is true only inside print(), and dragging from the first mouseDragged until
     * mouseReleased; either one makes update draw directly into the given Graphics, and dragging
     * also turns antialiasing off. transforming is true while rotateAroundAxisIndex runs.
     */
    boolean printing, dragging, transforming, 
            shaded=true;
    /**
     * Degrees-to-radians factor, the same value the rotation methods write as the literal
     * 0.017453292f.
     */
    double DEG_TO_RAD = 0.017453292519943295;
    /**
     * centerX and centerY are half the panel size, set at the start of update and drawShadow;
     * buildVertices, makeTwinVertices and the rotation methods compute the fit scale from whatever
     * values the last paint left.
     */
    int pendingCount, pendingIndex, centerX, centerY;
    int previousZoom;
    
    //--- viewing parameters
    int canvasWidth=600;
    /**
     * canvasWidth and canvasHeight are refreshed from getSize() in update; the z-buffer methods
     * also use them as the pixel buffer's row length and row count.
     */
    int canvasHeight=600;
    /**
     * Capacity: planes has 500 rows, vertices and vertexLabels 2500, labels 500 and faceData 5000
     * entries; loadShape may replace planes and vertices with larger arrays.
     */
    int maxPlanes = 500;
    /**
     * Axis convention for planes and vertices: x points toward the viewer (depth), y to the right
     * and z up. computeScreenPoints maps y to screen x and z to inverted screen y, and under
     * perspective it divides by eyeDistance minus x.
     */
    float[][] planes = new float[maxPlanes][4];
    //--- planes stored as {nx,ny,nz,d} with (nx,ny,nz)*X = d
    float[][] vertices = new float[maxPlanes*5][4];
    /**
     * A vertex label lists the triples of plane indices meeting there, as ".i.j.k." followed by
     * further "i.j.k." groups, and buildFaces finds the vertices of plane p by searching for
     * ".p.". Example: planes 0,2,5 give ".0.2.5."; a later match from 0,2,7 makes ".0.2.5.0.2.7.".
     * A search for ".2." finds it, while ".1." cannot match inside ".11." because of the
     * surrounding dots.
     */
    String[]  vertexLabels = new String[maxPlanes*5];
    /**
     * Text per plane: written before the colon in .cart lines and drawn as the hkl label by
     * drawLabel.
     */
    String[]  labels = new String[maxPlanes];
    /**
     * faceDataIndex is the last written slot of faceData and starts at -1, so the first
     * pre-increment writes slot 0; duplicateRotated continues appending from it.
     */
    int vertexCount, faceDataIndex, polygonCount;
    int planeCount=0, faceCount=0;
    /**
     * Set by invert3x3 with the opposite sense to its name: 0 after a successful inversion, 1 when
     * the determinant is below 1e-6. Callers use the inverse only when invertible==0.
     */
    int invertible=1;
    int[] faceData = new int[maxPlanes*10];
    /**
     * scale is screen pixels per model unit, recomputed in update as zoom/100. Example: zoom 12000
     * means 120 pixels per unit. savedZoom holds the zoom at the start of a drag, fitZoom the
     * value that fits the current view, and dragMode records which half of the panel a press
     * landed in (1 left, 2 right). eyeDistance is recomputed each update from eyeScale and the
     * depth extent.
     */
    float scale, alpha=0.5f, eyeScale=5.0f, eyeDistance=1f;
    
    //--- mouse parameters
    int lastMouseX=0, lastMouseY=0, dragMode, pressX, pressY, 
        zoom=100, savedZoom=100, defaultZoom, fitZoom=100;
    
    /**
     * Light direction, normalised in the constructor; shading takes its dot product with each face
     * normal.
     */
    float[] lightDirection = { 1f, -2f, 1f };
    
    /**
     * Export writer, used only while exporting is true; update calls its finish() after one frame
     * and clears exporting.
     */
    PSoutput psOutput;
    
    /**
     * rotateMode true makes left drags zoom instead of rotate; stereo draws two side-by-side
     * views; perspective switches projection in computeScreenPoints and update.
     */
    boolean exporting=false, spareFlagAs, rotateMode, 
            stereo=false, perspective;
    /**
     * The initial value is taken from getSize() before the constructor sets a size; update
     * recomputes it as a quarter of the width, the horizontal shift of each stereo view.
     */
    int extraPass=0, quarterWidth = (int)(this.getSize().width*0.25);
    /**
     * Largest and smallest vertex depth (x); update derives eyeDistance from them, and drawShadow
     * places its plane from minX.
     */
    float maxX, minX;
    /**
     * update also has branches for values 5 and 6, which draw black outlines on a white
     * background; the toolbar strip sets 0 to 3 and a right click cycles 0 to 4.
     */
    int renderMode=0;
    //       0: mono-colored shading  1: user colors  2: wire frame  3: anaglyph  4: vertex points
    int[][] screenPoints;
    /**
     * Colours for normals, face numbers, hkl labels and vertex numbers; a right click on the
     * matching toolbar button replaces them through ct.chooseColor.
     */
    Color normalColor=Color.yellow, faceColor=Color.yellow, 
          hklColor=Color.yellow, vertexColor=Color.red;
    JLabel resetLabel, rotateXLabel, rotateYLabel, rotateZLabel, 
           zoomModeLabel, zoomLabel, rotateModeLabel, stereoLabel, hklLabel, 
           faceNumbersLabel, vertexNumbersLabel, printLabel, editorLabel,
           perspectiveLabel, renderModeLabel, normalsLabel;
    /**
     * Holds the toolbar buttons; the constructor fills it but does not add it to this panel.
     */
    JPanel toolbar;
    byte pressedButton;
    
    /**
     * dragTarget is set to 0 by the rotate-mode button and to 1 by the zoom-mode button.
     */
    int rotationStep=1, iVertex, dragTarget=0; 
    /**
     * duplicateRotated sets rows 0 and 1 to the index ranges of the original planes and of their
     * rotated copies.
     */
    int[][] sliceRanges = new int[6][2];
    
    ImageIcon rotateXDimIcon, rotateXIcon, rotateXAltIcon,
              rotateYDimIcon, rotateYIcon, rotateYAltIcon,
              rotateZDimIcon, rotateZIcon, rotateZAltIcon,
              zoomDimIcon, zoomIcon, zoomAltIcon,
              zoomOutDimIcon, zoomOutIcon,
              rotateModeDimIcon, rotateModeIcon,
              stereoDimIcon, stereoIcon,
              perspectiveDimIcon, perspectiveIcon,
              printDimIcon, printIcon,
              editorDimIcon, editorIcon,
              resetDimIcon, resetIcon,
              faceDimIcon, faceIcon,
              vertexDimIcon, vertexIcon,
              hklDimIcon, hklIcon, 
              normalDimIcon, normalIcon;
    
    /**
     * Rows 0-2 are the cartesian x, y, z directions and rows 3-5 the a, b, c axes drawn by
     * drawAxes. The rotation methods turn rows 0-5 together with the model; rows 6 and 7 are not
     * rotated.
     */
    float[][] axisVectors = new float[8][4];
    /**
     * Index 0 is the neutral strip; 1 to 4 highlight the segment under the mouse for modes 0 to 3.
     */
    ImageIcon[] renderModeIcons = new ImageIcon[5];
    
    volatile Thread workerThread;
    JCRYSTAL3 ct;
    
    /**
     * Each edge is an int[4] {vertex1, vertex2, plane i, plane j} built by buildEdges. The list is
     * null until then, which drawEdges and drawColoredEdges check.
     */
    Vector edges=null, extraEdges=null;
    
    /**
     * Sized for planeCount at construction, when it is still 0. update reallocates it on every
     * frame and sets true for the faces it draws; drawColoredEdges reads those values afterwards.
     */
    boolean[] planeVisible = new boolean[planeCount];
    
    //--- planeBoundaries set in duplicateRotated
    int[] planeBoundaries = new int[20];
    
    /**
     * End colours of the diagonal gradient that updateBackBuffer paints from the top-left to the
     * bottom-right corner.
     */
    Color gradientStart = Color.white,
          gradientEnd = new Color(0, 51, 51);
    
    /**
     * showAxes enables drawShadow in update, while the axis gizmo itself follows ct.showAxes.
     * tileImage repeats the loaded image instead of stretching it.
     */
    boolean antialias=true, useBackBuffer=true, useAlpha, 
            useImage, showAxes, tileImage;
    
    /**
     * Size of loadedImage, read after it has loaded; tiling in update divides the panel size by
     * these values.
     */
    int imageWidth=0, imageHeight=0;
    
    Image spareImage = null;
    
    /**
     * Depth per pixel for fillPolygonScanlines, row-major with index x + y*canvasWidth. Smaller
     * values are nearer, and clearBuffers resets every entry to 15000.
     */
    double[] zBuffer;
    
    /**
     * Packed 0xRRGGBB colours in the same layout as zBuffer.
     */
    int[] pixelBuffer;
    
    /**
     * Upper index bound that setDepthPixel and getDepth compare against.
     */
    int bufferSize;
    
    /**
     * Mirrored drawing negates the shading sign and the back-face test, copies projected points
     * into polyX and polyY, and skips the polygon fill and outline calls.
     */
    boolean mirrored=false;
    
    public int frameCounter;
    public Point[] points;
    public String message;
    public int spareIntG, spareIntH, spareIntI;
    public Color auxColor1, auxColor2;
    public int spareIntL, spareIntM;
    
    double spareDoubleN, spareDoubleO, spareDoubleP,
           spareDoubleQ, spareDoubleR, spareDoubleS,
           spareDoubleT, spareDoubleU;

    static int[] colorTable;
    boolean spareFlagDw, spareFlagDx;
    boolean spareFlagDy=false, spareFlagDz=false,
            spareFlagD0=true, spareFlagD1=true,
            spareFlagD2=true, spareFlagD3=false,
            spareFlagD4=false;

    /**
     * Work arrays for fillPolygonScanlines: integer screen points in polyX/polyY, precise
     * coordinates in polyXs/Ys/Zs, and per-edge scratch. They must hold at least as many entries
     * as the polygon has vertices before that method runs.
     */
    int[] polyX, polyY;
    double[] polyXs, polyYs, polyZs;
    double[] edgeSlopes;
    boolean[] edgeActive;
    double[] edgeOffsets;
    int[] spanX;

    float[][] transformTemp;

//.........................................................................

 public jpCanvas(JCRYSTAL3 ct, int w, int h) {
     this.ct = ct;
          
     screenGraphics = getGraphics();
     addMouseListener(this);
     addMouseMotionListener(this);
     addKeyListener(this);
     addFocusListener(this);
     
     //--- normalize initial light direction (x,y,z)
     lightDirection = normalize(lightDirection);
     
     setSize(w,h);
     
     Color buttonColor = new Color(70,70,70);
     
     //--- load icons
     rotateXDimIcon = new ImageIcon("lib/images/ICx_.gif");
     // Each button has a dim icon shown at rest and a bright one shown while the mouse is over it;
     // the paths are relative to the process working directory.
     rotateXIcon = new ImageIcon("lib/images/ICx.gif");
     rotateXAltIcon = new ImageIcon("lib/images/ICx2.gif");
     rotateYDimIcon = new ImageIcon("lib/images/ICy_.gif");
     rotateYIcon = new ImageIcon("lib/images/ICy.gif");
     rotateYAltIcon = new ImageIcon("lib/images/ICy2.gif");
     rotateZDimIcon = new ImageIcon("lib/images/ICz_.gif");
     rotateZIcon = new ImageIcon("lib/images/ICz.gif");
     rotateZAltIcon = new ImageIcon("lib/images/ICz2.gif");
     zoomDimIcon = new ImageIcon("lib/images/ICzoom_.gif");
     zoomIcon = new ImageIcon("lib/images/ICzoom.gif");
     zoomAltIcon = new ImageIcon("lib/images/ICzoom2.gif");
     zoomOutDimIcon = new ImageIcon("lib/images/ICmzoom_.gif");
     zoomOutIcon = new ImageIcon("lib/images/ICmzoom.gif");
     rotateModeDimIcon = new ImageIcon("lib/images/ICmrot_.gif");
     rotateModeIcon = new ImageIcon("lib/images/ICmrot.gif");
     stereoDimIcon = new ImageIcon("lib/images/ICstereo_.gif");
     stereoIcon = new ImageIcon("lib/images/ICstereo.gif");
     perspectiveDimIcon = new ImageIcon("lib/images/ICpers_.gif");
     perspectiveIcon = new ImageIcon("lib/images/ICpers.gif");
     printDimIcon = new ImageIcon("lib/images/ICprint_.gif");
     printIcon = new ImageIcon("lib/images/ICprint.gif");
     editorDimIcon = new ImageIcon("lib/images/ICedit_.gif");
     editorIcon = new ImageIcon("lib/images/ICedit.gif");
     faceDimIcon = new ImageIcon("lib/images/ICf_.gif");
     faceIcon = new ImageIcon("lib/images/ICf.gif");
     vertexDimIcon = new ImageIcon("lib/images/ICv_.gif");
     vertexIcon = new ImageIcon("lib/images/ICv.gif");
     hklDimIcon = new ImageIcon("lib/images/ICh_.gif");
     hklIcon = new ImageIcon("lib/images/ICh.gif");
     resetDimIcon = new ImageIcon("lib/images/ICreset_.gif");
     resetIcon = new ImageIcon("lib/images/ICreset.gif");
     normalDimIcon = new ImageIcon("lib/images/ICnormal_.gif");
     normalIcon = new ImageIcon("lib/images/ICnormal.gif");

     renderModeIcons[0] = new ImageIcon("lib/images/SvModes_.gif");
     renderModeIcons[1] = new ImageIcon("lib/images/SvModes1.gif");
     renderModeIcons[2] = new ImageIcon("lib/images/SvModes2.gif");
     renderModeIcons[3] = new ImageIcon("lib/images/SvModes3.gif");
     renderModeIcons[4] = new ImageIcon("lib/images/SvModes4.gif");

     //--- create buttons
     renderModeLabel = new JLabel(renderModeIcons[0]);
     renderModeLabel.setToolTipText(" render modes");
     renderModeLabel.setBackground(buttonColor);
     // The strip is split by x position: below 11 selects mode 0, 12 to 21 mode 1, 23 to 31 mode
     // 2, and above 32 mode 3. Pixels 11, 22 and 32 fall in no range and leave the mode as it was.
     // Only a left press acts.
     renderModeLabel.addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
             int this_x = e.getX();
             if (SwingUtilities.isLeftMouseButton(e)) {
                 if (this_x<11) {
                     setRenderMode(0);
                 }
                 if (this_x>11 && this_x<22) {
                     setRenderMode(1);
                 }
                 if (this_x>22 && this_x<32) {
                     setRenderMode(2);
                 }
                 if (this_x>32) {
                     setRenderMode(3);
                 }
             }
         }
         // Restores the neutral strip when the mouse leaves, undoing the highlight set by
         // mouseMoved.
         public void mouseExited(MouseEvent e) {
             renderModeLabel.setIcon(renderModeIcons[0]);
         }
     });
     renderModeLabel.addMouseMotionListener(new MouseMotionAdapter() {
         // Uses the same x ranges as the press handler to pick the highlighted strip (icon index
         // one above the mode) and the tooltip naming that mode.
         public void mouseMoved(MouseEvent e) {
             int this_x = e.getX();
             if (this_x<11) {
                 renderModeLabel.setIcon(renderModeIcons[1]);
                 renderModeLabel.setToolTipText(" mono-colored shading");
             }
             if (this_x>11 && this_x<22) {
                 renderModeLabel.setIcon(renderModeIcons[2]);
                 renderModeLabel.setToolTipText(" user defined colors");
             }
             if (this_x>22 && this_x<32) {
                 renderModeLabel.setIcon(renderModeIcons[3]);
                 renderModeLabel.setToolTipText(" wire frame mode");
             }
             if (this_x>32) {
                 renderModeLabel.setIcon(renderModeIcons[4]);
                 renderModeLabel.setToolTipText(" anaglyph");
             }
         }
     });
     
     resetLabel = new JLabel(resetDimIcon);
     resetLabel.setToolTipText(" L-reset, R-fit to screen [f]");
     resetLabel.setBackground(buttonColor);
     resetLabel.addMouseListener(new MouseAdapter() {
         // Either mouse button sets both zoom and savedZoom to fitZoom, so the next drag starts
         // from the fitted size.
         public void mousePressed(MouseEvent e) {
             zoom = savedZoom = fitZoom;
             repaint();
         }
         public void mouseEntered(MouseEvent e) {
             resetLabel.setIcon(resetIcon);
         }
         public void mouseExited(MouseEvent e) {
             resetLabel.setIcon(resetDimIcon);
         }
     });
     
     zoomLabel = new JLabel(zoomDimIcon);
     zoomLabel.setToolTipText(" L-increase zoom, R-decrease zoom");
     zoomLabel.setBackground(buttonColor);
     zoomLabel.addMouseListener(new ZoomButtonListener(this));
     
     rotateXLabel = new JLabel(rotateXDimIcon);
     rotateXLabel.setToolTipText(" L/R-rotate around x-axis");
     rotateXLabel.setBackground(buttonColor);
     rotateXLabel.addMouseListener( new PanButtonListener(this));
     
     rotateYLabel = new JLabel(rotateYDimIcon);
     rotateYLabel.setToolTipText(" L/R-rotate around y-axis");
     rotateYLabel.setBackground(buttonColor);
     rotateYLabel.addMouseListener(new TiltButtonListener(this));

     rotateZLabel = new JLabel(rotateZDimIcon);
     rotateZLabel.setToolTipText(" L/R-rotate around z-axis");
     rotateZLabel.setBackground(buttonColor);
     rotateZLabel.addMouseListener(new RotateButtonListener(this));
     
     stereoLabel = new JLabel(stereoDimIcon);
     stereoLabel.setToolTipText(" stereo pair [s]");
     stereoLabel.setBackground(buttonColor);
     stereoLabel.addMouseListener(new MouseAdapter() {
         // Keeps the menu item's check state in step with the flag this canvas reads.
         public void mousePressed(MouseEvent e) {
             stereo = !stereo;
             ct.stereoItem.setState(stereo);
             repaint();
         }
         public void mouseEntered(MouseEvent e) {
             stereoLabel.setIcon(stereoIcon);
         }
         public void mouseExited(MouseEvent e) {
             stereoLabel.setIcon(stereoDimIcon);
         }
     });
     
     hklLabel = new JLabel(hklDimIcon);
     hklLabel.setToolTipText(" L-show hkl, R-hkl color");
     hklLabel.setBackground(buttonColor);
     hklLabel.addMouseListener(new MouseAdapter() {
         // A left press toggles ct.indicesItem's selection rather than ct.showIndices itself; a
         // right press replaces hklColor and repaints. The face-number and vertex-number buttons
         // below follow the same pattern.
         public void mousePressed(MouseEvent e) {
             if (SwingUtilities.isLeftMouseButton(e)) {
                 ct.indicesItem.setSelected(!(ct.indicesItem.isSelected()));
             }
             if (SwingUtilities.isRightMouseButton(e)) {
                 hklColor = ct.chooseColor(hklColor);
                 repaint();
             }
         }
         public void mouseEntered(MouseEvent e) {
             hklLabel.setIcon(hklIcon);
         }
         public void mouseExited(MouseEvent e) {
             hklLabel.setIcon(hklDimIcon);
         }
     });
     
     faceNumbersLabel = new JLabel(faceDimIcon);
     faceNumbersLabel.setToolTipText(" L-show face numbers, R-face number color");
     faceNumbersLabel.setBackground(buttonColor);
     faceNumbersLabel.addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
             if (SwingUtilities.isLeftMouseButton(e)) {
                 ct.faceNumbersItem.setSelected(!(ct.faceNumbersItem.isSelected()));
             }
             if (SwingUtilities.isRightMouseButton(e)) {
                 faceColor = ct.chooseColor(faceColor);
                 repaint();
             }
         }
         public void mouseEntered(MouseEvent e) {
             faceNumbersLabel.setIcon(faceIcon);
         }
         public void mouseExited(MouseEvent e) {
             faceNumbersLabel.setIcon(faceDimIcon);
         }
     });

     vertexNumbersLabel = new JLabel(vertexDimIcon);
     vertexNumbersLabel.setToolTipText(" L-show vertex numbers, R-vertex number color");
     vertexNumbersLabel.setBackground(buttonColor);
     vertexNumbersLabel.addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
             if (SwingUtilities.isLeftMouseButton(e)) {
                 ct.vertexNumbersItem.setSelected(!(ct.vertexNumbersItem.isSelected()));
             }
             if (SwingUtilities.isRightMouseButton(e)) {
                 vertexColor = ct.chooseColor(vertexColor);
                 repaint();
             }
         }
         public void mouseEntered(MouseEvent e) {
             vertexNumbersLabel.setIcon(vertexIcon);
         }
         public void mouseExited(MouseEvent e) {
             vertexNumbersLabel.setIcon(vertexDimIcon);
         }
     });

     normalsLabel = new JLabel(normalDimIcon);
     normalsLabel.setToolTipText(" L-show normals, R-normal color");
     normalsLabel.setBackground(buttonColor);
     normalsLabel.addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
             if (SwingUtilities.isLeftMouseButton(e)) {
                 ct.normalsItem.setSelected(!(ct.normalsItem.isSelected()));
             }
             if (SwingUtilities.isRightMouseButton(e)) {
                 normalColor = ct.chooseColor(normalColor);
                 repaint();
             }
         }
         public void mouseEntered(MouseEvent e) {
             normalsLabel.setIcon(normalIcon);
         }
         public void mouseExited(MouseEvent e) {
             normalsLabel.setIcon(normalDimIcon);
         }
     });

     rotateModeLabel = new JLabel(rotateModeIcon);
     rotateModeLabel.setToolTipText("  mouse for rotation");
     rotateModeLabel.setBackground(buttonColor);
     rotateModeLabel.addMouseListener(new MouseAdapter() {
         // Mouse drags rotate the model: rotateMode false makes mouseDragged take its rotation
         // branch.
         public void mousePressed(MouseEvent e) {
             dragTarget = 0;
             setRotateMode(false);
         }
     });

     zoomModeLabel = new JLabel(zoomOutDimIcon);
     zoomModeLabel.setToolTipText("  mouse for zoom [Ctrl+mouse drag]");
     zoomModeLabel.setBackground(buttonColor);
     zoomModeLabel.addMouseListener(new MouseAdapter() {
         // Left drags now change zoom, handled by the rotateMode branch of mouseDragged.
         public void mousePressed(MouseEvent e) {
             dragTarget = 1;
             setRotateMode(true);
         }
     });

     perspectiveLabel = new JLabel(perspectiveDimIcon);
     perspectiveLabel.setToolTipText("  toggle orthonormal/perspective projection");
     perspectiveLabel.setBackground(buttonColor);
     perspectiveLabel.addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
             // Switches computeScreenPoints and the face-normal and label calculations in update
             // between orthographic and eye-distance projection.
             perspective = !perspective;
             repaint();
         }
         public void mouseEntered(MouseEvent e) {
             perspectiveLabel.setIcon(perspectiveIcon);
         }
         public void mouseExited(MouseEvent e) {
             perspectiveLabel.setIcon(perspectiveDimIcon);
         }
     });

     editorLabel = new JLabel(editorDimIcon);
     editorLabel.setToolTipText("  toggle editor");
     editorLabel.setBackground(buttonColor);
     editorLabel.addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
             ct.editorItem.setSelected(!(ct.editorItem.isSelected()));
         }
         public void mouseEntered(MouseEvent e) {
             editorLabel.setIcon(editorIcon);
         }
         public void mouseExited(MouseEvent e) {
             editorLabel.setIcon(editorDimIcon);
         }
     });

     printLabel = new JLabel(printDimIcon);
     printLabel.setToolTipText(" print");
     printLabel.setBackground(buttonColor);
     printLabel.addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
             // Opens the print dialog through printDocument, which prints this canvas as a
             // one-page Book.
             printDocument();
         }
         public void mouseEntered(MouseEvent e) {
             printLabel.setIcon(printIcon);
         }
         public void mouseExited(MouseEvent e) {
             printLabel.setIcon(printDimIcon);
         }
     });

     //--- create toolbar panel
     toolbar = new JPanel();
     toolbar.setBorder(new BevelBorder(BevelBorder.RAISED));
     toolbar.setPreferredSize(new Dimension(100,28));
     toolbar.setBackground(buttonColor); 
     // Buttons are centred with 12 px between them and 3 px above and below, inside a bar 28 px
     // high.
     toolbar.setLayout(new FlowLayout(FlowLayout.CENTER,12,3));
     
     // The add order sets the left-to-right order of the buttons.
     toolbar.add(rotateModeLabel);
     toolbar.add(zoomModeLabel);
     toolbar.add(editorLabel);
     toolbar.add(resetLabel); 
     toolbar.add(rotateZLabel);
     toolbar.add(rotateYLabel);
     toolbar.add(rotateXLabel);
     toolbar.add(zoomLabel);
     toolbar.add(stereoLabel);
     toolbar.add(perspectiveLabel);
     toolbar.add(normalsLabel);
     toolbar.add(hklLabel);
     toolbar.add(faceNumbersLabel);
     toolbar.add(vertexNumbersLabel);
     toolbar.add(printLabel);
     toolbar.add(renderModeLabel);     
 }

 //======================================================================

float square(float x) {
    return x * x;
}

float squareRoot(float x) {
    return (float)Math.sqrt(x);
}

float cosine(double x) {
    return (float)Math.cos(x);
}

float sine(double x) {
    return (float)Math.sin(x);
}

float naturalLog(int x) {
    // Computes ln x (log x over log e) and drops the fraction before returning it as a float.
    // Example: x = 10 gives 2.302, returned as 2.0.
    return (int)(Math.log(x)/Math.log(Math.E));
}

 int roundToInt(float x) {
   return Math.round(x);
 }

 float absolute(float x) {
   return Math.abs(x);
 }

 float arcCosine(double x) {
   return (float)Math.acos(x);
 }

 int sign(double x) {
   // Zero counts as positive and returns 1.
   if (x<0) return -1;
   else return 1;
 }
 
 /**
  * true makes left drags zoom and false makes them rotate; the two mode icons swap between bright
  * and dim to show which is active. keyPressed sets true while Ctrl is down, and keyReleased sets
  * false.
  */
 void setRotateMode(boolean mode) {
     rotateMode = mode;
     if (!rotateMode) {
         rotateModeLabel.setIcon(rotateModeIcon);
         zoomModeLabel.setIcon(zoomOutDimIcon);
     } else {
         rotateModeLabel.setIcon(rotateModeDimIcon);
         zoomModeLabel.setIcon(zoomOutIcon);
     }
     repaint();
 }
 
 /**
  * No range check is made; update and its helpers branch on the value directly.
  */
 void setRenderMode(int mode) {
     renderMode = mode;
     repaint();
 }
 
 //----------------------------------------------------------------------

 void saveCartFile() { // write planes to a .cart file
    // Writes one line per plane, "label: nx ny nz d", to the current file name plus ".cart". If
    // the file cannot be opened, it returns without writing or reporting.
    int j;
    OutputStream fsOut = null;
    PrintStream psOut  = null;
    
    try {
        fsOut = new BufferedOutputStream( 
                new FileOutputStream(ct.currentFile+".cart") );
    }
    catch ( Exception ex ) {
        return;
    }
    psOut = new PrintStream( fsOut );
    for (j=0; j<planeCount; j++)
      psOut.println( labels[j]+": "+Float.toString(planes[j][0])+" "
                                   +Float.toString(planes[j][1])+" "
                                   +Float.toString(planes[j][2])+" "
                                   +Float.toString(planes[j][3]));
        try {
            // Closing the underlying buffered stream flushes the text the PrintStream passed down
            // to it.
            fsOut.close();
        }
        catch(IOException e) {
        }
        System.out.println("wrote "+ct.currentFile+".cart");
 }

 //----------------------------------------------------------------------

 void saveShape(String fileName) { 
    /** Write a .shape File **/
    int j, i1;

    // Writes the .shape text: the vertex count, the face count, one "x y z" line per vertex, then
    // for each found face its vertex count, its vertex indices and its editor colour as "r g b". A
    // file that cannot be opened makes it return silently.
    System.out.println("write shape");
      
    OutputStream fsOut = null;
    PrintStream  psOut = null;
    try {
        fsOut = new BufferedOutputStream(new FileOutputStream(fileName));
    }
    catch( Exception ex ) {
      return;
    }
    psOut = new PrintStream(fsOut);
    
    psOut.println( Integer.toString(vertexCount) );
    psOut.println( Integer.toString(faceCount) );
    for (j=0; j<vertexCount; j++) {
      psOut.println(Float.toString(vertices[j][0])+" "
                   +Float.toString(vertices[j][1])+" "
                   +Float.toString(vertices[j][2]));
    }
    // i1 walks faceData in plane order and advances only for planes with ct.foundFaces set, in
    // step with how buildFaces wrote the records.
    i1 = -1;
    for (j=0; j<planeCount; j++) {
       if (ct.foundFaces[j]) {
          i1++;
          int nVertices = faceData[i1];
          psOut.print( Integer.toString(nVertices)+" " );
          // The colour comes from the plane index j, while the vertex record comes from the
          // running faceData position.
          int red2 = ((ct.editor.colors[j]).getRed());
          int grn2 = ((ct.editor.colors[j]).getGreen());
          int blu2 = ((ct.editor.colors[j]).getBlue());
          String colorText = "   "+Integer.toString(red2)+" "
                             +Integer.toString(grn2)+" "
                             +Integer.toString(blu2);
          for (int k=0; k<nVertices; k++) {
             i1++;
             int iIndex = faceData[i1];
             psOut.print(Integer.toString(iIndex)+" ");
          }
          psOut.println(colorText);
       }
    }
    try {
        fsOut.close();
    }
    catch(IOException e) {
    }    
 }
 
 //----------------------------------------------------------------------

 float shadeIntensity(float[] normal) {
     // Intensity is 120 plus 135 times the cosine between the unit light and the unit normal, so
     // it ranges from -15 facing away to 255 facing the light. Example: a perpendicular normal
     // gives 120. Without shading it returns 255, and mirrored drawing negates the dot product.
     // The result is not clamped here.
     float intensity;
     int sign=1;
     if (mirrored) sign=-1;
     if (!shaded) return 255;
     else intensity = 120f 
                   + 135f * (sign*lightDirection[0]*normal[0]
                            +sign*lightDirection[1]*normal[1] 
                            +sign*lightDirection[2]*normal[2]);
     return intensity;
 }
 

 Color shadeColor(float[] normal, Color clr) {
     int r, g, b, sign=1;
     if (!shaded) return clr;
     if (mirrored) sign=-1;
     // Uses the same intensity as shadeIntensity, divided by 255 and applied per channel, then
     // clamped to 0..255. Example: red 200 with a dot product of 0.5 gives (120+67.5)/255 = 0.735
     // and red 147; a face turned away can reach -15/255 and clamps to 0.
     float intensity = (120f 
                       + 135f * (sign*lightDirection[0]*normal[0]
                                +sign*lightDirection[1]*normal[1] 
                                +sign*lightDirection[2]*normal[2]))/255;
     r=(int)(Math.min(255, clr.getRed() * intensity));
     g=(int)(Math.min(255, clr.getGreen() * intensity));
     b=(int)(Math.min(255, clr.getBlue() * intensity));
     r=Math.max(0,r); g=Math.max(0,g); b=Math.max(0,b);
     return new Color(r,g,b);
 }

 //--------------------------------- math methods -----------------------

 float[] normalize(float[] V) {
     // Uses only the first three components, so plane rows lose their distance. A zero vector
     // returns zeros instead of dividing by zero. A new array is returned and V is left unchanged.
     float[] Vn = new float[3];
     float mag = squareRoot( (square(V[0])
                             +square(V[1])
                             +square(V[2])) );
     if (mag==0.f) {
         Vn[0] = 0.f; Vn[1] = 0.f; Vn[2] = 0.f;
     } else {
         Vn[0] = V[0]/mag; 
         Vn[1] = V[1]/mag; 
         Vn[2] = V[2]/mag;
     }
     return Vn;
 }

 //----------------------------------------------------------------------

 boolean isOutsideLower(float[] X) {
     // Returns true as soon as any plane has n·X below d by more than 1e-4; returns false when X
     // passes every plane or planeCount is 0.
     for (int j=0; j<planeCount; j++) {
         float newDist = 0f;
         float oldDist = planes[j][3] - 0.0001f;
         for (int i=0; i<3; i++) {
             newDist += X[i] * planes[j][i];
         }
         if (newDist<oldDist) {
             return true;
         }
     }
     return false;
 }

 //----------------------------------------------------------------------
 
 boolean isInsideUpper(float[] X) {
     // X is inside or on the solid when n·X ≤ d + 1e-4 for every plane; the margin keeps vertices
     // computed with float rounding on the boundary. Example: with plane (1,0,0,1), X =
     // (1.00005,0,0) passes and (1.0002,0,0) fails. With no planes it returns true.
     boolean flag=true;
     int j=0;
     while (j<planeCount) {
         float newDist = 0f;
         float oldDist = planes[j][3] + 0.0001f;
         for (int i=0; i<3; i++) {
             newDist += X[i] * planes[j][i];
         }
         if (newDist>oldDist) {
             return false;
         }
         j++;
     }
     return flag;
 }
 
 //----------------------------------------------------------------------
 
 float[][] invert3x3(float[][] mat) {
     float[][] A = new float[3][3];
     float Det;
     int i, j, iNext, iNext2, jNext, jNext2;
     
     // Determinant by cofactor expansion along the first row.
     Det = mat[0][0]*(  mat[1][1] * mat[2][2] - mat[1][2] * mat[2][1])
          +mat[0][1]*(  mat[1][2] * mat[2][0] - mat[1][0] * mat[2][2])
          +mat[0][2]*(  mat[1][0] * mat[2][1] - mat[1][1] * mat[2][0] );
     
     // A near-singular matrix, from three planes sharing a line or having parallel normals, sets
     // invertible to 1 and returns the all-zero A, which callers must not use.
     if (Math.abs(Det) < 0.000001) {
         invertible = 1;
     } else {
         invertible = 0;
         //--- adjugate (transposed cofactors) divided by the determinant
         for (i=1; i<=3; i++) {
             // iNext and iNext2 are the other two rows in cyclic order (1→2,3; 2→3,1; 3→1,2), and
             // likewise for columns. Taking them cyclically gives each cofactor its correct sign
             // without a (-1)^(i+j) factor. Storing at A[j-1][i-1] transposes the result, giving
             // the adjugate over the determinant. Example: for the identity, A[0][0] = m11*m22 -
             // m12*m21 = 1.
             iNext = i % 3 + 1;
             iNext2 = iNext % 3 + 1;
             for (j=1; j<=3; j++) {
                 jNext = j % 3 + 1;
                 jNext2 = jNext % 3 + 1;
                 A[j-1][i-1] = (mat[iNext-1][jNext-1] * mat[iNext2-1][jNext2-1] 
                               -mat[iNext-1][jNext2-1] * mat[iNext2-1][jNext-1])/Det;
             }
         }
         return A;
     }
     return A;
 }

 float dot(float[] A, float[] B) {
     // Uses the first three components only, so a plane row {nx,ny,nz,d} can be passed as a
     // normal.
     return (A[0]*B[0]+A[1]*B[1]+A[2]*B[2]);
 }

 //----------------------------------------------------------------------
 
 float[] intersectLinePlane(float[] Xa, float[] Va, float[] N, float D) {
     //-------------------------------------------------------
     //  Xa: point through which the line passes
     //  Va: vector describing the line direction
     //  N:  plane normal
     //  D:  plane to origin distance
     //-------------------------------------------------------
     float[] X = new float[3];
     float s;
     // Solves N·(Xa + s·Va) = D for s. A direction nearly parallel to the plane (|Va·N| < 1e-6)
     // returns null. Example: Xa at the origin, Va = (1,0,0), N = (1,0,0) and D = 2 give s = 2 and
     // X = (2,0,0).
     float denominator = dot(Va,N);
     if (absolute(denominator)<0.000001) {
         return null;
     }
     float dist = D - dot(Xa,N);
     s = dist/denominator;
     X[0] = Xa[0] + s*Va[0];
     X[1] = Xa[1] + s*Va[1];
     X[2] = Xa[2] + s*Va[2];
     return X;
 }

 //----------------------------------------------------------------------

 void drawEdges(Graphics g) {
   int i1, i3, i4;
   float[] V = new float[3];
   float[] W = new float[3];
   float[] X = new float[3];
   // Nothing is drawn before buildEdges has created the list.
   if (edges==null) return;
   Vector Pair = new Vector();
   float[][] S = new float[planeCount][3];
   i1 = -1; i3 = 0; i4 = 0;
   for (int i=0; i<planeCount; i++) {
     i1 = i1 + 1;
     int iFaceIndices = faceData[i1];
     for (int j=0; j<iFaceIndices; j++) {
        i1 = i1 + 1;
        int iA = faceData[i1];
        X[0] = X[0] + vertices[iA][0]/iFaceIndices;
        X[1] = X[1] + vertices[iA][1]/iFaceIndices;
        X[2] = X[2] + vertices[iA][2]/iFaceIndices;
        if (j == 0) {
           i3 = iA;
        } else if (j == 1) {
           i4 = iA;
        }
     }
     if (!perspective) {
        V[0] = vertices[i3][0]-X[0]; V[1] = vertices[i3][1]-X[1]; V[2] = vertices[i3][2]-X[2];
        W[0] = vertices[i4][0]-X[0]; W[1] = vertices[i4][1]-X[1]; W[2] = vertices[i4][2]-X[2];
     } else {
        V[0] = vertices[i3][0]-X[0]; 
        V[1] = vertices[i3][1]*eyeDistance/(eyeDistance-vertices[i3][0]) - X[1]*eyeDistance/(eyeDistance-X[0]); 
        V[2] = vertices[i3][2]*eyeDistance/(eyeDistance-vertices[i3][0]) - X[2]*eyeDistance/(eyeDistance-X[0]); 
        W[0] = vertices[i4][0]-X[0]; 
        W[1] = vertices[i4][1]*eyeDistance/(eyeDistance-vertices[i4][0]) - X[1]*eyeDistance/(eyeDistance-X[0]); 
        W[2] = vertices[i4][2]*eyeDistance/(eyeDistance-vertices[i4][0]) - X[2]*eyeDistance/(eyeDistance-X[0]); 
     }
     S[i] = crossNormalized(V,W);
   }
   i1 = -1;
   for (int i=0; i<planeCount-1; i++) {
      for (int j=i+1; j<planeCount; j++) {
         if ( i!=j ) { 
            i1++;
            int iFaceIndices = faceData[i1];
            if (S[i][0]>0 && S[j][0]>0) {
            }
         }
      }
   }
   // Every stored edge is drawn in blue between its two endpoints' screenPoints, so
   // computeScreenPoints must have run for the current vertices.
   g.setColor(Color.blue);
   for (int i=0; i<edges.size(); i++) {
      int[] edge = (int[]) edges.elementAt(i);
      g.drawLine(screenPoints[edge[0]][0], screenPoints[edge[0]][1], 
         screenPoints[edge[1]][0],screenPoints[edge[1]][1]);
   }
 }
 
 //----------------------------------------------------------------------
 
 void makeTwinVertices() {
    // Adds intersection points of plane triples that are inside the solid and not within 1e-4 of
    // an existing vertex. They are appended after the current vertices in a 3000-row scratch
    // array, and the whole list is then copied back. The added points get no new vertexLabels
    // entries.
    int i, j, k, l;
    float[][] A = new float[3][3];
    float[] X = new float[3];
    double corEps = 0.001, eps2 =  0.0001;
    float maxR;
    float[][] tmpVertices = new float[3000][4];
    
    System.out.println("<MAKE_TWIN_VERTICES>  nHKL="+planeCount+"  nVTX="+vertexCount);
    // maxR starts at 0 and grows only from added points, so the new scale fits those points alone.
    maxR = 0;
    for (k=0; k<vertexCount; k++) {
       for (i = 0; i<3; i++) {
          tmpVertices[k][i] = vertices[k][i];
       }
    }
    // Visits each unordered triple i<j<k once; for 20 planes that is 1140 solves.
    for (i=0; i<planeCount-2; i++) {
       for (j=i+1; j<planeCount-1; j++) {
          for (k=j+1; k<planeCount; k++) {
             A[0][0] = planes[i][0];
             A[0][1] = planes[i][1];
             A[0][2] = planes[i][2];
             A[1][0] = planes[j][0];
             A[1][1] = planes[j][1];
             A[1][2] = planes[j][2];
             A[2][0] = planes[k][0];
             A[2][1] = planes[k][1];
             A[2][2] = planes[k][2];
             A = invert3x3(A); 
             if (invertible==0) {
                // X = A⁻¹·(d_i, d_j, d_k), the point lying on all three planes.
                X[0] = A[0][0]*planes[i][3] + A[0][1]*planes[j][3] + A[0][2]*planes[k][3];
                X[1] = A[1][0]*planes[i][3] + A[1][1]*planes[j][3] + A[1][2]*planes[k][3];
                X[2] = A[2][0]*planes[i][3] + A[2][1]*planes[j][3] + A[2][2]*planes[k][3];
                boolean Ok = isInsideUpper( X );
                if (Ok) {
                   for (l=0; l<vertexCount; l++) {
                      if (absolute(tmpVertices[l][0] - X[0]) < eps2
                      && absolute(tmpVertices[l][1] - X[1]) < eps2
                      && absolute(tmpVertices[l][2] - X[2]) < eps2) {
                         Ok = false;
                         break;
                      }
                   }
                }
                if (Ok) {
                   // Points within 0.001 of the origin on all three axes are not added.
                   if (Math.abs(X[0])>corEps
                   || Math.abs(X[1])>corEps
                   || Math.abs(X[2])>corEps) {
                      tmpVertices[vertexCount][0] = X[0];
                      tmpVertices[vertexCount][1] = X[1];
                      tmpVertices[vertexCount][2] = X[2];
                      vertexCount++;
                      if (absolute(X[0])>maxR) { maxR = absolute(X[0]); }
                      if (absolute(X[1])>maxR) { maxR = absolute(X[1]); }
                      if (absolute(X[2])>maxR) { maxR = absolute(X[2]); }
                   }
                }
             }
          }
       }
    }
    int jVertex=0;
    for (i=0; i<vertexCount; i++) {
        vertices[jVertex][0] = tmpVertices[i][0];
        vertices[jVertex][1] = tmpVertices[i][1];
        vertices[jVertex][2] = tmpVertices[i][2];
        jVertex++;
    }
    vertexCount=jVertex;
    // Fits the farthest coordinate to 80% of half the smaller panel side. Example: a centre of
    // 300×300 and maxR 2 give scale 120 and zoom 12000.
    scale = (float)(Math.min(centerX,centerY)/maxR*0.8);
    // While ct.updatingDistances is set, the current zoom is kept, so edits do not reset the view.
    if (!ct.updatingDistances) {
       int newZoom = (int)(scale*100f);
       savedZoom = newZoom; zoom = newZoom; defaultZoom = newZoom;
    }
    maxX = maxR;
    screenPoints = new int[vertexCount][2];
    System.out.println("nVTX="+vertexCount);
 }

 //----------------------------------------------------------------------

 void buildVertices() {
   /*** Vertices = Intersections of 3 Planes ***/
   int i, j, k, i2;
   float maxR;
   float[][] A = new float[3][3];
   float[] X = new float[3];
   double corEps = 0.001;
   double eps2 =  0.001;
   maxR = 0;
   // vertexCount restarts at 0, and vertices and vertexLabels are overwritten in place from index
   // 0.
   vertexCount = 0;
   for (i=0; i<planeCount-2; i++) { 
      for (j=i+1; j<planeCount-1; j++) {
         for (k=j+1; k<planeCount; k++) {
            // Escape stops the search at once and clears the flag. vertexCount keeps the points
            // found so far, while scale, zoom and screenPoints are left from the previous build.
            if (ct.escapePressed) {
               ct.escapePressed = false;
               return;
            }
            // Intersection of 3 Planes
            A[0][0] = planes[i][0];
            A[0][1] = planes[i][1];
            A[0][2] = planes[i][2];
            A[1][0] = planes[j][0];
            A[1][1] = planes[j][1];
            A[1][2] = planes[j][2];
            A[2][0] = planes[k][0];
            A[2][1] = planes[k][1];
            A[2][2] = planes[k][2];
            A = invert3x3(A);
            if (invertible==0) {
               X[0] = A[0][0]*planes[i][3] + A[0][1]*planes[j][3] + A[0][2]*planes[k][3];
               X[1] = A[1][0]*planes[i][3] + A[1][1]*planes[j][3] + A[1][2]*planes[k][3];
               X[2] = A[2][0]*planes[i][3] + A[2][1]*planes[j][3] + A[2][2]*planes[k][3];
               // isNew first means the point is inside the solid; it is cleared if the point
               // matches an existing vertex.
               boolean isNew = isInsideUpper(X);
               if (isNew) {
                  //--- an existing vertex at this point also belongs to these planes
                  for (i2=0; i2<vertexCount; i2++) {
                      // The scan does not stop at the first match, so every existing vertex within
                      // 0.001 gets the triple appended to its label.
                      if (absolute(vertices[i2][0] - X[0]) < eps2
                      && absolute(vertices[i2][1] - X[1]) < eps2
                      && absolute(vertices[i2][2] - X[2]) < eps2) {
                         vertexLabels[i2] = vertexLabels[i2] 
                                           +Integer.toString(i)+"."
                                           +Integer.toString(j)+"."
                                           +Integer.toString(k)+".";
                         isNew = false;
                     }
                  }
               }
               // Points within 0.001 of the origin on all three axes are excluded even when they
               // are inside.
               if (isNew
               && ((Math.abs(X[0])>corEps)
               ||  (Math.abs(X[1])>corEps)
               ||  (Math.abs(X[2])>corEps))) {
                  vertices[vertexCount][0] = X[0];
                  vertices[vertexCount][1] = X[1];
                  vertices[vertexCount][2] = X[2];
                  vertexLabels[vertexCount] = "."
                                    +Integer.toString(i)+"."
                                    +Integer.toString(j)+"."
                                    +Integer.toString(k)+".";
                  vertexCount++;
                  if (absolute(X[0])>maxR) { maxR = absolute(X[0]); }
                  if (absolute(X[1])>maxR) { maxR = absolute(X[1]); }
                  if (absolute(X[2])>maxR) { maxR = absolute(X[2]); }
               }
            }
         }
      }
   }
   // Uses the same fit rule as makeTwinVertices: 80% of half the smaller panel side over the
   // largest coordinate. fitZoom is updated even while ct.updatingDistances keeps the current
   // zoom.
   scale = (float)(Math.min(centerX,centerY)/maxR*0.8);
   fitZoom = (int)(scale*100f);
   if (!ct.updatingDistances) {
      int newZoom = (int)(scale*100f);
      savedZoom = newZoom; zoom = newZoom; defaultZoom = newZoom;
   }
   maxX = maxR;
   minX = -maxR; // the shadow and the perspective read the depth range before any rotation
   // Sized to exactly vertexCount rows, and computeScreenPoints writes one row per vertex. Any
   // later growth of vertexCount therefore needs a new array, as duplicateRotated makes.
   screenPoints = new int[vertexCount][2];
 }

 //----------------------------------------------------------------------

 void buildFaces() {
   /*** Flächen = Vertices mit demselben HKL ***/
   int i, j, k;
   // Up to 100 vertices per face are collected (nVertices < 100); tmpData, the result of
   // sortFaceVertices, and update's tP and tQ all have 101 slots.
   int maxFaceVertices = 101;
   int[] tmpData = new int[maxFaceVertices];
   float stepSize = ct.tolerance;
   int unfoundFaceCount=0;
   String notFoundPlanes="";
   float[] v1 = new float[3];
   float[] v2 = new float[3];
   // faceData is rebuilt as a flat list: for each found face, its vertex count and then that many
   // vertex indices. Faces without a record are skipped, so every reader must walk it in plane
   // order and check ct.foundFaces with the same step.
   faceDataIndex=-1;
   polygonCount=0;
   faceCount=0;
   for (i=0; i<planeCount; i++) {
      int nVertices = 0;
      // Reset before the scan, so a plane that no longer has three vertices drops out of the
      // records.
      ct.foundFaces[i]=false;
      // Escape ends the rebuild and clears the flag; faceData then holds records only for the
      // planes handled so far.
      if (ct.escapePressed) {
         ct.escapePressed = false;
         return;
      }
      float[] cVertices = new float[3];
      try {
         for (k=0; k<vertexCount; k++) {
            // A vertex belongs to plane i when its label contains ".i."; the dots on both sides
            // stop plane 1 from matching a label written for plane 11.
            if (vertexLabels[k].indexOf("."+Integer.toString(i)+".")!=-1
            && nVertices<maxFaceVertices-1) {
                tmpData[nVertices] = k;
                nVertices++;
                for (j=0; j<3; j++) {
                   cVertices[j] += vertices[k][j];
                }
            }
         }
      }
      catch(Throwable e) {
         // Any error while scanning is printed, and the face continues with the vertices counted
         // so far.
         System.out.println("MAKE_FACES: "+e);
      }
      for (j=0; j<3; j++) { cVertices[j] /= nVertices; }
      // Three or more vertices make a face and turn the editor's distance cell white; fewer turn
      // it red and leave no record.
      if (nVertices>=3) { 
         ct.editor.colorFields[i][3].setBackground(Color.white);
         if (nVertices>3) {
            // A triangle is already an outline in any order, so only larger faces are sorted.
            tmpData = sortFaceVertices(tmpData,nVertices,planes[i]);
         }
         v1[0] = vertices[tmpData[0]][0] - cVertices[0];
         v1[1] = vertices[tmpData[0]][1] - cVertices[1];
         v1[2] = vertices[tmpData[0]][2] - cVertices[2];
         v2[0] = vertices[tmpData[1]][0] - cVertices[0];
         v2[1] = vertices[tmpData[1]][1] - cVertices[1];
         v2[2] = vertices[tmpData[1]][2] - cVertices[2];
         // The sign of v1·(v2×n) shows whether the first two vertices run counter-clockwise around
         // the plane normal; negative records are reversed so all records share one winding.
         // Example: v1 = (0,1,0), v2 = (0,0,1) and n = (1,0,0) give v2×n = (0,1,0) and a product
         // of 1, so the order is kept.
         float tstVal = tripleProduct(v1,v2,planes[i]);
         if (tstVal<0f) { // reverse direction
             // reverseFace returns a new 101-slot array with the first nVertices entries reversed.
             tmpData = reverseFace(tmpData,nVertices,maxFaceVertices);
         }
         ct.foundFaces[i]=true;
         faceCount++;
         polygonCount++;
         faceDataIndex++; 
         faceData[faceDataIndex] = nVertices;
         for (j = 0; j<nVertices; j++) {
            faceDataIndex++; 
            faceData[faceDataIndex] = tmpData[j];
         }
      } else {
         unfoundFaceCount++;
         notFoundPlanes = notFoundPlanes+Integer.toString(i+1)+" ";
         ct.editor.colorFields[i][3].setBackground(Color.red);
      }
   }
   
   // The status texts are set here and shown by ct.updateStatus().
   ct.hklText = " faces: " + Integer.toString(faceCount) + "  ";
   ct.messageText = "vertices: " + Integer.toString(vertexCount) + "  ";
   if (unfoundFaceCount>0) {
       ct.unitText = "absent face: "+notFoundPlanes;
   } else ct.unitText = "";
   ct.updateStatus();
   
   //--- pull missing planes inward and rebuild
   if (unfoundFaceCount>0 && ct.autoSearching && ct.searchMode<ct.autoCount) {
       // With automatic search on and fewer than ct.autoCount rounds used, each plane without a
       // face is pulled toward the origin by ct.autoDistance and everything is rebuilt. This
       // recurses until all faces appear or the rounds run out. Example: d = 1.0 and autoDistance
       // 0.2 give 0.8.
       ct.searchMode++;
       int pn=0;
       for (int i1=0; i1<planeCount; i1++) {
          if (!ct.foundFaces[i1]) {
              planes[i1][3] -= ct.autoDistance;
              // A distance that reaches 0.001 or less is reset to 0.1, and the rebuild is skipped
              // for this round, leaving the present vertices and faces.
              if (planes[i1][3]<=0.001f) {
                 pn++;
                 planes[i1][3] = 0.1f;
              }
          }
       }
       if (pn==0) {
          // Vertices come first, then faces, because buildFaces reads the labels that
          // buildVertices writes; edges are not rebuilt here.
          buildVertices();
          buildFaces();
       }
       repaint();
       // Copies the adjusted distances back into column 3 of the editor.
       for (i=0; i<planeCount; i++) {
          ct.editor.setCell(i,3,planes[i][3]);
       }
       return;
   }
 }
 
 //----------------------------------------------------------------------
 
 void buildEdges() {
   /*------  Kanten = zwei auf einer Linie liegende Vertices    */
   float tstVal;
   Vector Pair = new Vector();
   edges = new Vector();
   extraEdges = new Vector();
   boolean duplicateEdge;
   int j, i, k;
   // Pairs are listed with i < j, so each unordered vertex pair appears once.
   for (i=0; i<vertexCount-1; i++) {
      for (j=i+1; j<vertexCount; j++) {
         if (i!=j) { 
            duplicateEdge = false;
            if (i!=j) { 
               duplicateEdge = true;
            }
            for (k=0; k<Pair.size(); k++) {
               int[] p = (int[]) Pair.elementAt(k);
               if ((p[0]==i && p[1]==j) 
               ||  (p[0]==j && p[1]==i)) {
                  duplicateEdge = false;
                  break;
               }
            }
            if (duplicateEdge) {
               Pair.addElement(new int[] {i, j});
            }
         }
      }
   }
   //--- there are now vertexCount(vertexCount-1)/2 entries in Pair vector ---
   for (i=0; i<planeCount; i++) {
      // Both orders (i,j) and (j,i) of every plane pair are visited; the duplicate scan below
      // keeps only the first edge found for a vertex pair.
      for (j=0; j<planeCount; j++) {
          if (i!=j) {
              tstVal = absolute(dot(planes[i],planes[j]));
              // The angle in degrees between the unit normals, from their dot product. Pairs whose
              // angle is below 2 or within 3 of 180 are skipped.
              tstVal = (float) Math.toDegrees(Math.acos(Math.min(1f, tstVal)));
              //--- if parallel or antiparallel, skip
              if ( !(tstVal<2) && !(absolute(tstVal-180)<3) ) {
                  for (int i3=0; i3<Pair.size(); i3++) {
                      int[] Vi = (int[])Pair.elementAt(i3);
                      int j1 = Vi[0];   //--- first vertex index
                      int j2 = Vi[1];   //--- second vertex index
                      // Signed distances of both endpoints from both planes. The pair becomes an
                      // edge when all four are below 1e-4, meaning both endpoints lie on the line
                      // where the two planes meet. Three vertices on one such line would give
                      // three segments.
                      float dist1 =  planes[i][0]*vertices[j1][0]
                                    +planes[i][1]*vertices[j1][1]
                                    +planes[i][2]*vertices[j1][2]
                                    -planes[i][3];
                      float dist2 =  planes[j][0]*vertices[j1][0]
                                    +planes[j][1]*vertices[j1][1]
                                    +planes[j][2]*vertices[j1][2]
                                    -planes[j][3];
                      float dist3 =  planes[i][0]*vertices[j2][0]
                                    +planes[i][1]*vertices[j2][1]
                                    +planes[i][2]*vertices[j2][2]
                                    -planes[i][3];
                      float dist4 =  planes[j][0]*vertices[j2][0]
                                    +planes[j][1]*vertices[j2][1]
                                    +planes[j][2]*vertices[j2][2]
                                    -planes[j][3];
                      boolean edgesLineUp = (Math.abs(dist1)<0.0001
                                          && (Math.abs(dist2)<0.0001)
                                          && (Math.abs(dist3)<0.0001)
                                          && (Math.abs(dist4)<0.0001));
                      if (edgesLineUp) {
                          duplicateEdge = false;
                          if (i!=j) { duplicateEdge = true; }
                          for (k=0; k<edges.size(); k++) {
                              int[] e = (int[]) edges.elementAt(k);
                              if ((e[0]==j1 && e[1]==j2)
                              ||  (e[0]==j2 && e[1]==j1)) {
                                  duplicateEdge = false;
                                  break;
                              }
                          }
                          if (duplicateEdge) {
                              // Slots 2 and 3 keep the two planes, which drawColoredEdges uses to
                              // pick the colour.
                              edges.addElement( new int[] {j1,j2,i,j} );
                       }
                    }
                 }
              }
          }
      }
   }
   System.out.println( "nEDGE = "+edges.size()
                     +"    nPOLY="+polygonCount );
 }
 
 //----------------------------------------------------------------------
 
 int[] reverseFace(int[] oldFace, int nVertices, int maxFaceVertices) {
     // Example: nVertices 3 and oldFace {4,7,9,...} give {9,7,4,0,...}; entries past nVertices
     // stay 0.
     int j;
     int[] newFace = new int[maxFaceVertices];
     for (j=0; j<nVertices; j++) {
         newFace[j] = oldFace[nVertices-j-1];
     }
     return newFace;
 }

 //----------------------------------------------------------------------

 float[] rotateAroundAxis(float[] vertex, float[] axisVector, float degrees) {
   // quaternion rotation matrix about the given axis
   float[] newVertex = new float[3];
   // The matrix is built from the half-angle quaternion (cos θ/2, sin θ/2·axis) and expects a unit
   // axis. Its off-diagonal signs make it the transpose of the usual right-handed rotation, so
   // applied as A·v it turns by -degrees. Example: about z by 90°, (1,0,0) becomes (0,-1,0).
   float angle = degrees*0.017453292f;
   float c=0; float[][] A = new float[3][3];
   float co2 = cosine(angle/2)*cosine(angle/2);
   float so2 = sine(angle/2)*sine(angle/2);
   float ax2 = axisVector[0]*axisVector[0];
   float ay2 = axisVector[1]*axisVector[1];
   float az2 = axisVector[2]*axisVector[2];
   A[0][0] = 1 - 2*ay2*so2 - 2*az2*so2;
   A[0][1] = 2*axisVector[0]*axisVector[1]*so2 + 2*axisVector[2]*sine(angle/2)*cosine(angle/2);
   A[0][2] = 2*axisVector[0]*axisVector[2]*so2 - 2*axisVector[1]*sine(angle/2)*cosine(angle/2);
   A[1][0] = 2*axisVector[0]*axisVector[1]*so2 - 2*axisVector[2]*sine(angle/2)*cosine(angle/2);
   A[1][1] = 1 - 2*ax2*so2 - 2*az2*so2;
   A[1][2] = 2*axisVector[1]*axisVector[2]*so2 + 2*axisVector[0]*sine(angle/2)*cosine(angle/2);
   A[2][0] = 2*axisVector[0]*axisVector[2]*so2 + 2*axisVector[1]*sine(angle/2)*cosine(angle/2);
   A[2][1] = 2*axisVector[1]*axisVector[2]*so2 - 2*axisVector[0]*sine(angle/2)*cosine(angle/2);
   A[2][2] = 1 - 2*ax2*so2 - 2*ay2*so2;
   for (int i=0; i<3; i++) {
      for (int j=0; j<3; j++) {
         newVertex[i] = newVertex[i] + A[i][j]*vertex[j];
      }
   }
   return newVertex;
 }

 //----------------------------------------------------------------------
 
 void applyTransform(float[] axis, float degrees) {
   // Chooses the action by ct.twinType: 1 appends a rotated copy of the solid, 3 reloads planes
   // from the file "tmp", and 2 and 4 call applyNoOp and applyIdentity; other values do nothing.
   if (ct.twinType==1) {
       duplicateRotated(axis,degrees);
   }
   if (ct.twinType==2) {
       applyNoOp(axis);
   }
   if (ct.twinType==3) {
       loadShape(axis);
   }
   if (ct.twinType==4) {
       applyIdentity(axis);
   }
 }
 
 //----------------------------------------------------------------------
 
 void duplicateRotated(float[] axis, float degrees) {
     // Appends a rotated copy of the solid. Each found face record is copied into faceData with
     // vertex indices shifted by the old vertexCount, and each vertex it lists at iVertex is
     // rotated into slot iVertex + n2. Each plane is rotated into slot i + n1 with the same
     // distance, label and colour. The original vertices, planes and records stay unchanged.
     int n1 = planeCount;
     int n2 = vertexCount;
     int nVertices=0, iVertex, iPlane=-1;
     for ( int i=0; i<planeCount; i++ ) {
       if (ct.foundFaces[i]) {   // faceData holds records of found faces only
         iPlane++;
         nVertices = faceData[iPlane];
         polygonCount++;
         faceDataIndex++;
         faceData[faceDataIndex] = nVertices;
         for ( int j=0; j<nVertices; j++ ) {
             iPlane++;
             iVertex = faceData[iPlane];
             faceDataIndex++;
             faceData[faceDataIndex] = iVertex+n2;
             vertices[n2+iVertex] = rotateAroundAxis( vertices[iVertex], axis, degrees );
         }
       }
         // Plane copies are made for every plane, found or not, so the copy of plane i is always
         // at i + n1.
         float[] newNormal = rotateAroundAxis( planes[i], axis, degrees );
         planes[i+n1][0] = newNormal[0];
         planes[i+n1][1] = newNormal[1];
         planes[i+n1][2] = newNormal[2];
         planes[i+n1][3] = planes[i][3];
         labels[i+n1] = labels[i];
         ct.editor.colors[i+n1] = ct.editor.colors[i];
     }
     //--- double planeCount and vertexCount ---
     planeCount = n1+n1;
     vertexCount = n2+n2;
     // planeBoundaries becomes {n1, 2·n1, 0, ...}, which findPlaneBucket reads to tell originals
     // (bucket 0) from copies (bucket 1).
     planeBoundaries[0] = n1;
     planeBoundaries[1] = planeCount;
     //--- reset screenPoint and planeVisibility arrays ---
     screenPoints = new int[vertexCount][2];
     boolean[] found = ct.foundFaces;
     // foundFaces is replaced by an array twice as long, all set true by markAllFacesVisible, then
     // cleared for copies of planes that had no face, so the records still line up.
     ct.foundFaces = new boolean[planeCount];
     markAllFacesVisible();
     //--- a copy of a face that was not found has no record either ---
     for (int i=0; i<planeCount; i++) if (!found[i%n1]) ct.foundFaces[i] = false;
     // These per-plane arrays are reallocated to the new plane count, and their earlier contents
     // are not kept.
     ct.faceDistances = new float[planeCount][4];
     ct.selection = new boolean[planeCount];
     sliceRanges[0][0]=0;
     sliceRanges[0][1]=n1-1;
     sliceRanges[1][0]=n1;
     sliceRanges[1][1]=planeCount-1;
     repaint();
     return;
 }
 
 //----------------------------------------------------------------------
 
 void markAllFacesVisible() {
    // Sets every entry of ct.foundFaces, which update and the record walkers treat as meaning the
    // plane has a faceData record.
    for (int i = 0; i<ct.foundFaces.length; i++) {
       ct.foundFaces[i] = true;
    }
 }
 
 //----------------------------------------------------------------------
 
 //--- no operation for this mode ---
 void applyNoOp(float[] axis) {
 }

 //----------------------------------------------------------------------
 
 void loadShape(float[] axis) {
     String line;
     StringTokenizer star;
     int i, i1, j;
     int nV;
     String s0;
     int r=0, g=255, b=255;
     InputStream fsIn;
     // A missing file or read error is ignored; the conversion below still runs over planeCount
     // rows.
     try {
         // Reads the text file "tmp": a vertex count line, a line whose value times three gives
         // the plane count, then one line per plane with four numbers and up to three optional
         // colour values. The four numbers go to ct.faceDistances. The colour starts as
         // (0,255,255), and a missing value keeps the previous line's.
         fsIn = new BufferedInputStream(new FileInputStream("tmp"));
         DataInputStream dataIn = new DataInputStream(fsIn);
         line = dataIn.readLine();
         nV = Integer.parseInt(line);
         line = dataIn.readLine();
         i1 = planeCount;
         // Example: a second line of 8 gives 24 planes.
         planeCount = 3 * Integer.parseInt(line);
         // as loadFile, no more planes than the editor has rows for their labels and colours
         if (planeCount > ct.maxFaces) {
             planeCount = ct.maxFaces;
             ct.showInfo("cannot read more than " + Integer.toString(ct.maxFaces) + " faces");
         }
         ct.foundFaces = new boolean[planeCount];
         
         ct.faceDistances = new float[planeCount][4];
         ct.selection = new boolean[planeCount];
         
         float[][] newPlanes = new float[planeCount][4];
         // The arrays grow only when the count exceeds the current capacity, and vertices then
         // gets six rows per plane.
         if (planeCount>planes.length) {
             planes = new float[planeCount][4];
             vertices = new float[planeCount*6][4];
         }
         
         for ( i=0; i<planeCount; i++ ) {
           line = dataIn.readLine();
           star = new StringTokenizer(line);
           for (j=0; j<4; j++) {
              s0 = star.nextToken();
              ct.faceDistances[i][j] = Float.parseFloat(s0);
           }
           if (star.hasMoreTokens()) {
              s0 = star.nextToken();
              r = (int)Float.parseFloat(s0);
           }
           if (star.hasMoreTokens()) {
              s0 = star.nextToken();
              g = (int)Float.parseFloat(s0);
           }
           if (star.hasMoreTokens()) {
              s0 = star.nextToken();
              b = (int)Float.parseFloat(s0);
           }
           ct.editor.colors[i] = new Color(r,g,b);
           // The label is the first three numbers truncated to integers; for example, "1.0 -1.0
           // 0.0" gives "1 -1 0".
           labels[i] = Integer.toString((int)ct.faceDistances[i][0])+" "
                    +Integer.toString((int)ct.faceDistances[i][1])+" "
                    +Integer.toString((int)ct.faceDistances[i][2]);
       } 
       fsIn.close();
     }
     catch(FileNotFoundException ex) {}
     catch(IOException e) {}
     
     // Twin type 2 adds one extra plane through the origin along ct.twinAxis, at index planeCount.
     if (ct.twinType==2) {
       ct.faceDistances[planeCount][0] = ct.twinAxis[0];
       ct.faceDistances[planeCount][1] = ct.twinAxis[1];
       ct.faceDistances[planeCount][2] = ct.twinAxis[2];
       ct.faceDistances[planeCount][3] = 0;
       planeCount += 1;
     }
     
     // Each row's normal is passed through ct.rotateVector and ct.normalize before the rebuild,
     // and its distance is copied as read.
     for ( i=0; i<planeCount; i++ ) {
         float X[] = new float[3];
         X[0] = ct.faceDistances[i][0];
         X[1] = ct.faceDistances[i][1];
         X[2] = ct.faceDistances[i][2];
         float[] X2=ct.rotateVector(X);
         float[] X3=ct.normalize(X2);
         planes[i][0] = X3[0];
         planes[i][1] = X3[1];
         planes[i][2] = X3[2];
         planes[i][3] = ct.faceDistances[i][3];
     }
     // Rebuilds vertices and faces for the new planes; edges are not rebuilt here.
     buildVertices();    
     buildFaces();
     repaint();    
     return;
 }
 
 //----------------------------------------------------------------------
 
 //--- no operation for this mode ---
 void applyIdentity(float[] axis) {
 }
 
 //----------------------------------------------------------------------
 
 float tripleProduct(float[] a, float[] b, float[] c) {
     //--- return triple product a . (b x c)
     float cross1 = a[0]*(b[1]*c[2]-b[2]*c[1]);
     // The middle term is written with its factors swapped (c0·b2 - c2·b0), which equals b2·c0 -
     // b0·c2.
     float cross2 = a[1]*(c[0]*b[2]-c[2]*b[0]);
     float cross3 = a[2]*(b[0]*c[1]-b[1]*c[0]);
     return (cross1+cross2+cross3);
 }

 //----------------------------------------------------------------------

 //--- orders the vertices of a face so that they walk around its outline
 int[] sortFaceVertices(
       int[] tmpVertices, 
       int nVertices, 
       float[] normalVEC) {
     // Walks the outline like gift wrapping. Starting from the first vertex, it repeatedly picks
     // the first unselected vertex for which every other vertex lies on one side of the plane
     // through the origin, the current vertex and the candidate. That vertex becomes the next
     // outline point. The side test uses the cross product of the two position vectors, so it
     // needs a face that does not pass through the origin.
     int[] goodVTX = new int[101];
     int nGoodVertices=0, refVTX, iVTX, jVTX;
     boolean flag, lineFound;
     boolean[] alreadySelected = new boolean[nVertices];
     boolean[] tested = new boolean[nVertices];
     float crossProdX, crossProdY, crossProdZ, tstVal;
     refVTX = 0;
     // Start time for the 300 ms limit checked below.
     long msecs = System.currentTimeMillis();
     goodVTX[0] = tmpVertices[0];
     alreadySelected[0] = true;
     while (nGoodVertices<nVertices-1) {
         lineFound = false;
         for (int i1=0; i1<nVertices; i1++) {
             tested[i1] = false;
         }
         tested[0] = true;
         while (!lineFound) {
             int toTest = 0;
             // Finds the next index after 0 that is neither selected nor tested in this step;
             // reaching the last index marks this as the final candidate.
             do {
                 toTest++;
             } while ((alreadySelected[toTest] || tested[toTest]) && toTest<nVertices-1);
             if (toTest==nVertices-1) {
                 lineFound=true;
             }
             tested[toTest] = true;
             crossProdX = vertices[tmpVertices[refVTX]][1] * vertices[tmpVertices[toTest]][2] 
                       - vertices[tmpVertices[toTest]][1] * vertices[tmpVertices[refVTX]][2];
             crossProdY = vertices[tmpVertices[toTest]][0] * vertices[tmpVertices[refVTX]][2] 
                       - vertices[tmpVertices[refVTX]][0] * vertices[tmpVertices[toTest]][2];
             crossProdZ = vertices[tmpVertices[refVTX]][0] * vertices[tmpVertices[toTest]][1] 
                       - vertices[tmpVertices[toTest]][0] * vertices[tmpVertices[refVTX]][1];
             //--- accept the edge if all other vertices lie on one side of it
             flag = true; iVTX = 0; jVTX = 0;
             for (int k=0; k<nVertices; k++) {
                if (k!=refVTX && k!=toTest){
                   tstVal = crossProdX*vertices[tmpVertices[k]][0] 
                           +crossProdY*vertices[tmpVertices[k]][1]
                           +crossProdZ*vertices[tmpVertices[k]][2];
                   // iVTX counts vertices on the negative side and jVTX the rest; the edge is
                   // accepted when one of the two counts is 0.
                   if (tstVal<0) iVTX++; else jVTX++;
                }
             }
             if (iVTX!=0 && jVTX!=0) flag = false;
             if (flag) {
                nGoodVertices++;
                goodVTX[nGoodVertices] = tmpVertices[toTest];
                alreadySelected[toTest]=true;
                refVTX = toTest;
                lineFound = true;
             }
             // If the search has run longer than 300 ms, the count is advanced without storing a
             // vertex, so the loop ends; the unfilled slots stay 0.
             if ((System.currentTimeMillis() - msecs) > 300) {
                 nGoodVertices++;
                 lineFound=true;
             }
         }
     }
     // goodVTX[0] is the first input vertex, and slots 1 to nVertices-1 follow the outline; this
     // 101-slot array replaces tmpData in buildFaces.
     return goodVTX;
 }
 
 //----------------------------------------------------------------------
 
 public void rotateByAxisIndex(int dim, float degrees) {
     // dim 1, 2 and 3 select x, y and z. Any other value leaves a zero axis, for which the
     // quaternion matrix reduces to the identity, so nothing turns.
     float[] axisVector = new float[3];
     if ( dim==1 ) axisVector[0] = 1f;
     else if ( dim==2 ) axisVector[1] = 1f;
     else if ( dim==3 ) axisVector[2] = 1f;
     vertices = rotateAboutAxis(vertices,axisVector,degrees);
     repaint();
 }
 
 float[][] rotateAboutAxis(
         float[][] M, float[] axisVector, float degrees) {
   // Builds the same quaternion matrix as rotateAroundAxis, here filled column by column. It
   // applies the matrix in place to axisVectors rows 0-5, the plane normals and the first
   // vertexCount rows of M, which it also returns.
   float angle = degrees*0.017453292f;
   float maxR = 0;
   float[][] A = new float[3][3];
   float[] coor = new float[3];
   float co2 = cosine(angle/2)*cosine(angle/2);
   float so2 = sine(angle/2)*sine(angle/2);
   float ax2 = axisVector[0]*axisVector[0];
   float ay2 = axisVector[1]*axisVector[1];
   float az2 = axisVector[2]*axisVector[2];
   A[0][0] = 1f - 2f*ay2*so2 - 2f*az2*so2;
   A[1][0] = 2f*axisVector[0]*axisVector[1]*so2 
           - 2f*axisVector[2]*sine(angle/2f)*cosine(angle/2f);
   A[2][0] = 2f*axisVector[0]*axisVector[2]*so2
           + 2f*axisVector[1]*sine(angle/2f)*cosine(angle/2f);
   A[0][1] = 2f*axisVector[0]*axisVector[1]*so2 
           + 2f*axisVector[2]*sine(angle/2f)*cosine(angle/2f);
   A[1][1] = 1f - 2f*ax2*so2 - 2f*az2*so2;
   A[2][1] = 2f*axisVector[1]*axisVector[2]*so2
           - 2f*axisVector[0]*sine(angle/2f)*cosine(angle/2f);
   A[0][2] = 2f*axisVector[0]*axisVector[2]*so2 
           - 2f*axisVector[1]*sine(angle/2f)*cosine(angle/2f);
   A[1][2] = 2f*axisVector[1]*axisVector[2]*so2
           + 2f*axisVector[0]*sine(angle/2f)*cosine(angle/2f);
   A[2][2] = 1f - 2f*ax2*so2 - 2f*ay2*so2;
   // rotate axes
   for (int k=0; k<6; k++) {
      for (int i=0; i<3; i++) {
         coor[i] = 0f;
      }
      for (int i=0; i<3; i++) {
         for (int j=0; j<3; j++) {
            coor[i] += A[i][j]*axisVectors[k][j];
         }
      }
      for (int i=0; i<3; i++) {
        axisVectors[k][i] = coor[i];
      }
   }
   // rotate planes
   for (int k=0; k<planeCount; k++) {
      for (int i=0; i<3; i++) {
         coor[i] = 0f;
      }
      for (int i=0; i<3; i++) {
         for (int j=0; j<3; j++) {
            coor[i] += A[i][j]*planes[k][j];
         }
      }
      for (int i=0; i<3; i++) {
        planes[k][i] = coor[i];
      }
   }
   // rotate vertices
   for (int k=0; k<vertexCount; k++) {
      for (int i=0; i<3; i++) {
         coor[i] = 0f;
      }
      for (int i=0; i<3; i++) {
         for (int j=0; j<3; j++) {
            coor[i] += A[i][j]*M[k][j];
         }
      }
      for (int i=0; i<3; i++) {
        M[k][i] = coor[i];
      }
      // Only y and z set maxR, because they are the screen directions; x is depth.
      if (absolute(M[k][1])>maxR) { maxR = absolute(M[k][1]); }
      if (absolute(M[k][2])>maxR) { maxR = absolute(M[k][2]); }
      // maxX is raised but not reset here, so it can keep a larger value from before the turn, and
      // minX is not touched.
      if (coor[0]>maxX) { maxX = coor[0]; }
   }
   // fitZoom keeps the largest screen extent at 80% of half the smaller side. Example: a centre of
   // 300 and maxR 2.5 give 300/2.5·0.8·100 = 9600.
   fitZoom = (int)(Math.min(centerX,centerY)/maxR*0.8*100.0);
   return M;
 }
 
 //----------------------------------------------------------------------
 
 public synchronized void rotateByAngles(
         float e1, float e2, float e3) {
    float[] coor;    
    // A fixed turn of -90° about y and then +90° about x is applied before the requested angles.
    vertices = rotateAroundAxisIndex(vertices,2,-90f);
    vertices = rotateAroundAxisIndex(vertices,1,90f);
    // rotateAboutAxis turns the given array in place, so vertices changes even though the return
    // value is not stored.
    if ( e1 != 0f ) {
        // The axis is read from the already-turned axisVectors row and normalised, because the
        // quaternion matrix expects unit length.
        coor = normalize( new float[]{axisVectors[2][0],
                                      axisVectors[2][1],
                                      axisVectors[2][2]} );
        rotateAboutAxis( vertices, coor, -(e1) );
    }
    if ( e2 != 0f ) {
        // e2 turns about the current direction in axisVectors row 0.
        coor = normalize( new float[]{axisVectors[0][0],
                                      axisVectors[0][1],
                                      axisVectors[0][2]} );
        rotateAboutAxis( vertices, coor, -(e2) );
    }
    if ( e3 != 0f ) {  // rotate around z-axis
        coor = normalize( new float[]{axisVectors[2][0],
                                      axisVectors[2][1],
                                      axisVectors[2][2]} );
        rotateAboutAxis( vertices, coor, -(e3) );
    }
    repaint();
 }
 
 //----------------------------------------------------------------------

 public synchronized void rotateAxis(int iDim, float degrees) {
     // Synchronized on this canvas, like update and rotateByAngles, so a rotation through this
     // method cannot run while another synchronized call holds the canvas.
     vertices = rotateAroundAxisIndex(vertices,iDim,degrees);
     repaint();
 }

 //----------------------------------------------------------------------
 
synchronized float[][] rotateAroundAxisIndex(
         float[][] M, int iDim, float degrees) {
   transforming = true;
   float angle = degrees*0.017453292f;
   float maxR = 0;
   float cosine_angle = cosine(angle), sine_angle = sine(angle);
   float[][] A = new float[3][3]; 
   float[] coor = new float[3];
   // minX and maxX are recomputed from the turned vertices below; maxX starts at 0, so it cannot
   // become negative.
   minX = 99999;
   maxX = 0;
   // The assignments are written by column, so read A[i][j] as row i. Axis 1 gives y' = c·y - s·z
   // and z' = s·y + c·z, a right-handed turn about x. Axes 2 and 3 give x' = c·x - s·z and x' =
   // c·x + s·y, which turn the opposite way about y and z. Example: axis 3 by 90° takes (1,0,0) to
   // (0,-1,0). iDim must be 1, 2 or 3.
   if (iDim==1) {
     A[0][0] = 1f; A[1][0] = 0f;          A[2][0] = 0f;
     A[0][1] = 0f; A[1][1] = cosine_angle; A[2][1] = sine_angle;
     A[0][2] = 0f; A[1][2] = -sine_angle;  A[2][2] = cosine_angle;
   } else if (iDim==2) {
     A[0][0] = cosine_angle; A[1][0] = 0f; A[2][0] = sine_angle;
     A[0][1] = 0f;           A[1][1] = 1f; A[2][1] = 0f;
     A[0][2] = -sine_angle;  A[1][2] = 0f; A[2][2] = cosine_angle;
   } else if (iDim==3) {
     A[0][0] = cosine_angle; A[1][0] = -sine_angle; A[2][0] = 0f;
     A[0][1] = sine_angle;  A[1][1] = cosine_angle; A[2][1] = 0f;
     A[0][2] = 0f;          A[1][2] = 0f;       A[2][2] = 1f;
   }
   // rotate axis vectors
   for (int k=0; k<6; k++) {
      for (int i=0; i<3; i++) {
         coor[i] = 0f;
      }
      for (int i=0; i<3; i++) {
         for (int j=0; j<3; j++) {
            coor[i] += A[i][j]*axisVectors[k][j];
         }
      }
      for (int i=0; i<3; i++) {
        axisVectors[k][i] = coor[i];
      }
   }
   // rotate planes
   for (int k=0; k<planeCount; k++) {
      for (int i=0; i<3; i++) {
         coor[i] = 0f;
      }
      for (int i=0; i<3; i++) {
         for (int j=0; j<3; j++) {
            coor[i] += A[i][j]*planes[k][j];
         }
      }
      for (int i=0; i<3; i++) {
        planes[k][i] = coor[i];
      }
   }
   // rotate current crystal vertices
   for (int k=0; k<vertexCount; k++) {
      for (int i=0; i<3; i++) {
         coor[i] = 0f;
      }
      for (int i=0; i<3; i++) {
         for (int j=0; j<3; j++) {
            coor[i] += A[i][j]*M[k][j];
         }
      }
      for (int i=0; i<3; i++) {
        M[k][i] = coor[i];
      }
      if (absolute(M[k][1])>maxR) { maxR = absolute(M[k][1]); }
      if (absolute(M[k][2])>maxR) { maxR = absolute(M[k][2]); }
      if (coor[0]>maxX) { maxX = coor[0]; }
      if (coor[0]<minX) { minX = coor[0]; }
   }
   fitZoom = (int)(Math.min(centerX,centerY)/maxR*0.8*100.0);
   transforming = false;
   // The separate stereo view is repainted only while it is on screen.
   if (ct.stereoPanel.isShowing()) {
       ct.stereoPanel.repaint();
   }
   return M;
 }
 
 //----------------------------------------------------------------------
 
 public void loadImage(String fn) {
     // Blocks until the image has loaded or failed, through a MediaTracker; an interrupt ends the
     // wait early and is ignored. The width and height read afterwards are -1 when the size is not
     // known.
     MediaTracker mt;
     Toolkit tk = Toolkit.getDefaultToolkit();
     mt = new MediaTracker(this);
     loadedImage = tk.getImage(fn);
     mt.addImage(loadedImage,0);
     try {
         mt.waitForAll();
     } catch(InterruptedException e) { }
     imageWidth = loadedImage.getWidth(this);
     imageHeight = loadedImage.getHeight(this);
     repaint();
 }

 //======================================================================
 
 void updateBackBuffer() {
     int w = getSize().width;
     int h = getSize().height;
     // The gradient image is made once per panel size; between resizes, update reuses it as it is.
     if ( backBuffer==null || 
          (backBuffer.getWidth()!=w || backBuffer.getHeight()!=h) ) {
         //--- create buffered image with gradient background
         backBuffer = (BufferedImage)createImage(w,h);
         Graphics2D g2 = (Graphics2D)backBuffer.getGraphics();
         GradientPaint gradient = new GradientPaint(0, 0, gradientStart, 
                                                    w, h, gradientEnd, false);
         g2.setPaint(gradient);
         g2.fillRect(0, 0, w, h);
     }
 }
 
 //--- compute display coordinates
 private void computeScreenPoints(float scale, float EyeDistance, int xOffset) {
     // xTltOfs and yTltOfs stay 0; xOffset carries the stereo shift.
     int xTltOfs=0, yTltOfs=0;
     for (int vi=0; vi<vertexCount; vi++) {
         if (!perspective) { //--- orthonormal
             screenPoints[vi][0] = (int)(centerX + vertices[vi][1]*scale
                                         +xTltOfs+xOffset);
             screenPoints[vi][1] = (int)(centerY - vertices[vi][2]*scale
                                         +yTltOfs);
         } else { //--- perspective
             // Perspective scales y and z by eyeDistance/(eyeDistance - x). Example: with
             // eyeDistance 10, a vertex at x = 2 is drawn 1.25 times larger than at x = 0. A zero
             // denominator is replaced by 1.
             float denom = (EyeDistance-vertices[vi][0]);
             if (denom==0) denom=1;
             screenPoints[vi][0] = (int)(centerX + vertices[vi][1]
                                         *EyeDistance/denom*scale
                                         +xTltOfs+xOffset);
             screenPoints[vi][1] = (int)(centerY - vertices[vi][2]
                                         *EyeDistance/denom*scale
                                         +yTltOfs);
         }
     }
 }

 //--------------------------------------------------- 
 
 void drawColoredEdges(Graphics g) {
     if (edges==null) return;
     for (int i=0; i<edges.size(); i++) {
         int[] edge = (int[]) edges.elementAt(i);
         int x1=screenPoints[edge[0]][0], x2=screenPoints[edge[1]][0],
             y1=screenPoints[edge[0]][1], y2=screenPoints[edge[1]][1];
         //--- groups of the two planes sharing this edge
         int p1 = findPlaneBucket(edge[2]);
         int p2 = findPlaneBucket(edge[3]);
         //--- edges inside one group in blue
         if ( (p1==p2) && (planeVisible[edge[2]] 
         || planeVisible[edge[3]]) ) {
             g.setColor(Color.blue);
             g.drawLine(x1, y1, x2, y2);
         }
         //--- edges between groups in red
         if ( (p1!=p2) && planeVisible[edge[2]] 
                       && planeVisible[edge[3]] ) {
             g.setColor(Color.red);
             g.drawLine(x1, y1, x2, y2);
         }
     }
 }

 //--------------------------------------------------- 
 
 void drawAxes(Graphics2D g) {
     // The crystal-axis gizmo sits at (50,60) and the cartesian one at (width-50, 60), and each
     // axis is drawn from its y and z components. An axis is solid when its x component is ≥ 0 and
     // not printing, and dashed otherwise. Modes 5 and above keep the black set before the first
     // axis.
     int bx=50, by=60, iAxis;
     int[][] coor = new int[6][3];
     Stroke currentStroke;
     BasicStroke bs2;
     float tstMax, scale;
     tstMax = 0;
     for (iAxis=3; iAxis<6; iAxis++) {
       tstMax = Math.max( tstMax, 
                          squareRoot(square(axisVectors[iAxis][1])
                                    +square(axisVectors[iAxis][2])) );
     }
     // Scales the longest projected a, b or c arrow to 45 px. Example: a longest projection of 0.5
     // gives scale 90.
     scale = 45f/tstMax;
     for (iAxis=3; iAxis<6; iAxis++) {
        coor[iAxis][0] = (int)(bx + axisVectors[iAxis][1]*scale);
        coor[iAxis][1] = (int)(by - axisVectors[iAxis][2]*scale);
     }
     currentStroke=g.getStroke();
     // Dash of 3 px on and 2 px off, for axes pointing away.
     bs2 = new BasicStroke(1.f, BasicStroke.CAP_BUTT, 
               BasicStroke.JOIN_BEVEL, 0.0f, 
               new float[] {3.0f, 2.0f}, 10.0f);
     g.setColor(Color.black);
     //--- crystal axes (upper left corner), dashed when pointing away ---
     iAxis=3;
     if (renderMode<5) g.setColor(Color.red);
     if (axisVectors[iAxis][0]>=0
     &&  !printing) {
        g.drawLine(bx, by, coor[iAxis][0], coor[iAxis][1]); 
     } else {
        g.setStroke(bs2);
        g.drawLine(bx, by, coor[iAxis][0], coor[iAxis][1]); 
        g.setStroke(currentStroke);
     }
     g.drawString("a", coor[iAxis][0]-2, coor[iAxis][1]-2);
     iAxis=4;
     if (renderMode<5) g.setColor(Color.green);
     if (axisVectors[iAxis][0]>=0
     &&  !printing) {        
        g.drawLine(bx, by, coor[iAxis][0], coor[iAxis][1]); 
     } else {
        g.setStroke(bs2);
        g.drawLine(bx, by, coor[iAxis][0], coor[iAxis][1]); 
        g.setStroke(currentStroke);
     }
     g.drawString("b", coor[iAxis][0]-2, coor[iAxis][1]-2);
     iAxis=5;
     if (renderMode<5) g.setColor(Color.blue);
     if (axisVectors[iAxis][0]>=0
     &&  !printing) {
        // The solid c line goes through drawGraphics instead of g; update passes drawGraphics as
        // g, so both reach the same target there.
        drawGraphics.drawLine(bx, by, coor[iAxis][0], coor[iAxis][1]); 
     } else {
        g.setStroke(bs2);
        g.drawLine(bx, by, coor[iAxis][0], coor[iAxis][1]);                 
        g.setStroke(currentStroke);
     }
     g.drawString("c", coor[iAxis][0]-2, coor[iAxis][1]-2);
     //--- cartesian axes (upper right corner) ---
     bx = getSize().width-50;
     for (iAxis=0; iAxis<3; iAxis++) {
        // The cartesian axes use a fixed 45 px factor, which assumes unit-length rows.
        coor[iAxis][0] = (int)(bx + axisVectors[iAxis][1]*45f);
        coor[iAxis][1] = (int)(by - axisVectors[iAxis][2]*45f);
     }
     iAxis=0;
     if (renderMode<5) g.setColor(Color.red);
     if (axisVectors[iAxis][0]>=0
     &&  !printing) {        
        g.drawLine(bx, by, coor[iAxis][0], coor[iAxis][1]); 
     } else {
         g.setStroke(bs2);
         g.drawLine(bx, by, coor[iAxis][0], coor[iAxis][1]); 
         g.setStroke(currentStroke);
     }
     g.drawString("x", coor[iAxis][0]-2, coor[iAxis][1]-2);
     iAxis=1;
     if (renderMode<5) g.setColor(Color.green);
     if (axisVectors[iAxis][0]>=0
     &&  !printing) {        
        g.drawLine(bx, by, coor[iAxis][0], coor[iAxis][1]); 
     } else {
        g.setStroke(bs2);
        g.drawLine(bx, by, coor[iAxis][0], coor[iAxis][1]); 
        g.setStroke(currentStroke);
     }
     g.drawString("y", coor[iAxis][0]-2, coor[iAxis][1]-2);
     iAxis=2;
     if (renderMode<5) g.setColor(Color.blue);
     if (axisVectors[iAxis][0]>=0
     &&  !printing) {        
        drawGraphics.drawLine(bx, by, coor[iAxis][0], coor[iAxis][1]); 
     } else {
        g.setStroke(bs2);        
        g.drawLine(bx, by, coor[iAxis][0], coor[iAxis][1]); 
        g.setStroke(currentStroke);
     }
     g.drawString("z", coor[iAxis][0]-2, coor[iAxis][1]-2);
 }

 //--------------------------------------------------- 
 
 int getViewWidth() {
     int wid;
     // A print uses a fixed 840×600 area instead of the panel size.
     if (!printing) wid = getSize().width; else wid = 840;
     return wid;
 }

 int getViewHeight() {
     int ht;
     if (!printing) ht = getSize().height; else ht = 600;
     return ht;
 }

 //--------------------------------------------------- 
 
 void drawClippedSegment(Graphics g, int x1, int y1, int x2, int y2, 
         int i1, int i2, int bucket, int iTX, int jTX) {
     Vector clippedVector = new Vector();
     int[] faceVertexIndices;
     float[] centroid = new float[3];
     float[] Va = {  vertices[jTX][0] - vertices[iTX][0],
                     vertices[jTX][1] - vertices[iTX][1],
                     vertices[jTX][2] - vertices[iTX][2] };
     float[] Xa = vertices[iTX];  // anchor point

     int iFaceIndices=-1;
     for (int i=0; i<planeCount; i++) {
        if ( bucket!=findPlaneBucket(i) ) {
            iFaceIndices += 1;
            int nVertices = faceData[iFaceIndices];
            faceVertexIndices = new int[nVertices];
            for (int j=0; j<nVertices; j++) {
               iFaceIndices += 1;
               int vertexIndex = faceData[iFaceIndices];
               faceVertexIndices[j] = vertexIndex;
               centroid[0] += vertices[vertexIndex][0]/nVertices;
               centroid[1] += vertices[vertexIndex][1]/nVertices;
               centroid[2] += vertices[vertexIndex][2]/nVertices;
            }
        }
     }
     if ( clippedVector.size()!=0 ) {   //--- draw the intersections
        for (int k=0; k<clippedVector.size(); k++) {
               g.setColor(Color.green);
               int[] p = (int[]) clippedVector.elementAt(k);
               g.drawLine(p[0], p[1], p[2], p[3]);
       }
     } else {
         // With no stored pieces, the full segment is drawn in the current colour.
         g.drawLine(x1, y1, x2, y2);
     }
 }
 
 //--------------------------------------------------- 
 
 float lineIntersectionParam(
         float[] A, float[] AN, float[] B, float[] BN, float[] I) {
     //--- intersection point I between line A+AN and line B+BN;
     //--- returns the parameter along AN, or 0 if none was found
     boolean flag=false;
     int c1, c2=-1, cn = -1;
     float det=0, intVal1, intVal2;
     // Picks the first coordinate pair (k, k+1 mod 3) whose 2×2 determinant of the two directions
     // exceeds 1e-4, and solves A + t·AN = B + u·BN in those two coordinates; the third coordinate
     // must then agree within 1e-4.
     for (int k=0; k<3; k++) {
         cn=k; c2=(cn+1)%3;
         det = AN[cn]*BN[c2] - AN[c2]*BN[cn];
         if (Math.abs(det) > 0.0001) {
             flag=true;
             break;
         }
     }
     if (!flag) {
         return 0f;
     } else {
         // Example: A at the origin, AN = (1,0,0), B = (1,-1,0) and BN = (0,1,0) give det 1, t = 1
         // and u = 1. The third coordinate matches, and I = (1,0,0).
         intVal1 = (BN[c2]*(B[cn]-A[cn]) - BN[cn]*(B[c2]-A[c2]))/det;
         intVal2 = (AN[c2]*(B[cn]-A[cn]) - AN[cn]*(B[c2]-A[c2]))/det;
         c1 = (c2+1) % 3;
         double tstVal = A[c1]+intVal1*AN[c1] - B[c1] - intVal2*BN[c1];
         if (Math.abs(tstVal)>0.0001) {
            return 0f;
         }
         for (int k=0; k<3; k++) {
             I[k] = A[k]+intVal1*AN[k];
         }
         return intVal1;
     }
 }
 
 //--------------------------------------------------- 
 
 int findPlaneBucket(int i) {
     // planeBoundaries holds ascending end indices, and plane i belongs to the first k with i <
     // planeBoundaries[k]. Example: {10, 20, 0, ...} puts plane 3 in bucket 0, plane 15 in bucket
     // 1 and plane 25 in -1. With every entry 0, as before duplicateRotated, every plane returns
     // -1.
     for (int k=0; k<planeBoundaries.length; k++) {
        if (k==0) {
           if (i<planeBoundaries[k]) return k;
        } else {
           if (i>=planeBoundaries[k-1] && i<planeBoundaries[k]) return k;
        }
     } 
     return -1;
 }

 //--------------------------------------------------- 
 
 public void paint(Graphics g) {
    // Painting goes through the synchronized update, which draws the whole frame including the
    // background.
    update(g);
 }
 
 //--------------------------------------------------- 
 
 public synchronized void update(Graphics g) {
    int xOffset=0;                 // horizontal offset of the current stereo view
    float intensity;
    Color ncolor=ct.crystalColor;
    // Size and centre are read fresh on every paint, so a resize takes effect on the next frame.
    canvasWidth = getSize().width;
    canvasHeight = getSize().height;
    centerX=canvasWidth/2;  centerY=canvasHeight/2;
    // 101 rows cover the 100-vertex face limit of buildFaces.
    float[][] tP = new float[101][2];
    float[][] tQ = new float[101][2];
    quarterWidth = canvasWidth/4;
    float[] v1 = new float[3];
    float[] v2 = new float[3];
    int[] iAnchor = new int[2];   //--- anchor point on plane
    int[] iLabelPt = new int[2];  //--- end point of the normal vector
    // Reset every frame; only the faces that pass the orientation test below set their entry.
    planeVisible = new boolean[planeCount];
    // Example: eyeScale 5 with maxX 2 and minX -2 gives eyeDistance 20.
    eyeDistance = eyeScale*(absolute(maxX)+absolute(minX));
    if ( !(dragging || printing) ) {
        // A fresh offscreen image per frame keeps partial drawing off the screen; while dragging
        // or printing, drawing goes straight to g.
        offscreenImage = (BufferedImage)createImage(
                                        getSize().width, getSize().height);
        drawGraphics = (Graphics2D)(offscreenImage.getGraphics());
    } else {
        drawGraphics = (Graphics2D)g;
    }
    //--- set antialiasing in the graphics context
    if (antialias && !dragging && !mirrored) { 
        drawGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                 RenderingHints.VALUE_ANTIALIAS_ON); 
    }
    // Background choice: first the cached gradient, then the loaded image tiled or stretched, and
    // otherwise a flat colour, which is black in anaglyph mode and white when printing or in modes
    // 5 and above.
    if (useBackBuffer && !useImage && renderMode!=3 && renderMode<5) {
        //--- in back buffer mode: draw backbuffer image to offscreen image
        updateBackBuffer();
        drawGraphics.drawImage(backBuffer,0,0,this);
    } else if (useImage && loadedImage!=null && renderMode!=3 && renderMode<5) {
        //--- in image mode: draw background image to offscreen image
        if (tileImage) {
            // Draws enough tiles to cover the panel. Example: 600 px over a 256 px image gives
            // 600/256+1 = 3 rows.
            int nRows = canvasHeight/imageHeight+1;
            int nCols = canvasWidth/imageWidth+1;
            for (int cRow=0; cRow<nRows; cRow++) {
                for (int cCol=0; cCol<nCols; cCol++) {
                    drawGraphics.drawImage(loadedImage,cCol*imageWidth,
                                           cRow*imageHeight,this);
                }
            }
        } else {
            drawGraphics.drawImage(loadedImage,0,0,canvasWidth,canvasHeight,this);
        }
    } else {
        //--- draw flat background
        drawGraphics.setColor(ct.skyColor);
        if (renderMode==3) drawGraphics.setColor(Color.black);
        if (printing || renderMode>=5) drawGraphics.setColor(Color.white);
        drawGraphics.fillRect(0,0,canvasWidth,canvasHeight);
    }
    //--- set transparency if active
    if (useAlpha) {
        Composite original = drawGraphics.getComposite();
        // The alpha composite stays set for the rest of this frame, so faces, labels and axes are
        // all drawn translucent.
        AlphaComposite ac =
                AlphaComposite.getInstance(AlphaComposite.SRC_OVER,alpha);
        drawGraphics.setComposite(ac);
    }
    drawGraphics.setColor(ncolor);
    //--- initial scale ---
    scale = (float)(0.01*zoom);
    int viewCount=1;
    // Stereo and anaglyph draw two passes; side-by-side stereo shrinks the scale to 60% so both
    // views fit.
    if (stereo || renderMode==3) {
        viewCount=2;
        if (renderMode!=3) scale*=0.6f;
    }
    for ( int side=1; side<=viewCount; side++ ) {
       if (side==1 && (stereo||renderMode==3)) {
           // Pass 1 turns the model 3° about axis 3 and shifts it right by a quarter width. Pass 2
           // turns it back by -3° and shifts it left. The two views therefore differ by 3°, and
           // the model ends the frame at its starting orientation up to rounding. Anaglyph passes
           // use no shift and are coloured blue and red.
           vertices = rotateAroundAxisIndex(vertices,3,3);
           if (renderMode==3) xOffset=0; else xOffset=quarterWidth;
       }
       if (side==2 && (stereo||renderMode==3)) {
           vertices = rotateAroundAxisIndex(vertices,3,-3);
           if (renderMode==3) xOffset=0; else xOffset=-xOffset;
       }
       // Projects this pass's vertices; everything below reads screenPoints.
       computeScreenPoints(scale, eyeDistance, xOffset);
       // The shadow lies under the faces, so it is drawn first.
       if (showAxes && renderMode!=5) drawShadow(drawGraphics, xOffset);
       int i1=-1; // index into faceData
       for (int i2 = 0; i2<planeCount; i2++) {
          // i1 advances only for planes with a record, matching the layout that buildFaces writes.
          if (ct.foundFaces[i2]) { 
               Polygon C3 = new Polygon();
               i1 = i1 + 1;
               int nVertices = faceData[i1];
               int faceLabel1X = (int)(centerX + planes[i2][1]*scale*planes[i2][3]+xOffset);
               int faceLabel1Y = (int)(centerY - planes[i2][2]*scale*planes[i2][3]);
               int faceLabel2X = (int)(centerX + planes[i2][1]*scale*planes[i2][3]*1.2+xOffset);
               int faceLabel2Y = (int)(centerY - planes[i2][2]*scale*planes[i2][3]*1.2);
               float[] centroid = new float[3];
               int iV1=0; int iV2=0;
               // Accumulates the face centroid and keeps the first two vertex indices, from which
               // the face normal is rebuilt below.
               for (int j=0; j<nVertices; j++) {
                  i1 = i1 + 1;
                  int iTX = faceData[i1];
                  centroid[0] += vertices[iTX][0]/nVertices;
                  centroid[1] += vertices[iTX][1]/nVertices;
                  centroid[2] += vertices[iTX][2]/nVertices;
                  if (j==0) {
                     iV1 = iTX;
                  } else if (j==1) {
                     iV2 = iTX;
                  }
                  int xPoint = screenPoints[iTX][0]; 
                  int yPoint = screenPoints[iTX][1];
                  if (mirrored) {
                    polyX[j]=xPoint;
                    polyY[j]=yPoint;
                  }
                  C3.addPoint(xPoint, yPoint);
                  // Export points are centred on the panel with y pointing up.
                  if (exporting) {
                      tP[j][0] = xPoint-centerX;
                      tP[j][1] = -(yPoint-centerY);
                  }
                  if (ct.showIndices || ct.showFaceNumbers) {
                      tQ[j][0] = xPoint;
                      tQ[j][1] = yPoint;
                  }
                  if (renderMode==4) {
                      drawGraphics.setColor(ncolor);
                      drawGraphics.fillRect(xPoint, yPoint, 2,2);
                  }
                  // Vertex numbers appear in modes 0 and 1 only on faces whose normal has x ≥ 0,
                  // and in higher modes on every face with a record.
                  if (ct.showVertexNumbers
                  && ((planes[i2][0]>=0 && renderMode<2)
                       ||  renderMode>1)) {
                      if (renderMode!=3) {
                          drawGraphics.setColor(vertexColor);
                      } else if (renderMode==3 && side==1) {
                          drawGraphics.setColor(Color.blue);
                      } else if (renderMode==3 && side==2) {
                          drawGraphics.setColor(Color.red);
                      }
                      drawGraphics.drawString( 
                           Integer.toString(iTX), xPoint+3, yPoint+3 );
                  }
               }
               //--- two in-plane vectors from the centroid
               if (!perspective) {
                  // The normal is rebuilt from two centroid-to-vertex vectors. Under perspective
                  // their y and z are projected first, so the facing test matches what is drawn.
                  v1[0] = vertices[iV1][0] - centroid[0];
                  v1[1] = vertices[iV1][1] - centroid[1];
                  v1[2] = vertices[iV1][2] - centroid[2];
                  v2[0] = vertices[iV2][0] - centroid[0];
                  v2[1] = vertices[iV2][1] - centroid[1];
                  v2[2] = vertices[iV2][2] - centroid[2];
               } else {
                  v1[0] = vertices[iV1][0] - centroid[0];
                  v1[1] = vertices[iV1][1]*eyeDistance
                          /(eyeDistance-vertices[iV1][0]) 
                    - centroid[1]*eyeDistance/(eyeDistance-centroid[0]);
                  v1[2] = vertices[iV1][2]*eyeDistance
                          /(eyeDistance-vertices[iV1][0]) 
                    - centroid[2]*eyeDistance/(eyeDistance-centroid[0]);
                  v2[0] = vertices[iV2][0] - centroid[0];
                  v2[1] = vertices[iV2][1]*eyeDistance
                          /(eyeDistance-vertices[iV2][0]) 
                    - centroid[1]*eyeDistance/(eyeDistance-centroid[0]);
                  v2[2] = vertices[iV2][2]*eyeDistance
                          /(eyeDistance-vertices[iV2][0]) 
                    - centroid[2]*eyeDistance/(eyeDistance-centroid[0]);
               }
               float[] iANormalVEC = crossNormalized(v1,v2);
               if (!perspective) {
                  // The anchor is the projected centroid, and the label point lies along the plane
                  // normal, 0.4·d·scale pixels away on screen.
                  iAnchor[0] = (int)(centerX+centroid[1]*scale+xOffset);
                  iAnchor[1] = (int)(centerY-centroid[2]*scale);
                  iLabelPt[0] = (int)(iAnchor[0]
                   + planes[i2][1]*planes[i2][3]*scale*0.4);
                  iLabelPt[1] = (int)(iAnchor[1]
                   - planes[i2][2]*planes[i2][3]*scale*0.4);
               } else {
                  float depth = (eyeDistance-centroid[0]);
                  if (depth==0) depth=1;
                  iAnchor[0] = (int)(centerX
                            + centroid[1]*eyeDistance/depth*scale+xOffset);
                  iAnchor[1] = (int)(centerY
                            - centroid[2]*eyeDistance/depth*scale);
                  float planeDepth = eyeDistance
                                  -planes[i2][0]*planes[i2][3]*0.4f;
                  if (planeDepth==0) planeDepth=1;
                  iLabelPt[0] = (int)(iAnchor[0]
                        + planes[i2][1]*planes[i2][3]
                        *eyeDistance/planeDepth*scale*0.4);
                  iLabelPt[1] = (int)(iAnchor[1]
                        - planes[i2][2]*planes[i2][3]
                        *eyeDistance/planeDepth*scale*0.4);
               }
               // Modes 2 and above treat faces as outlines: no fill, with the base colour for
               // faces whose normal has x ≥ 0 and a darker one otherwise.
               int outerPlane=1; 
               if (renderMode>1) outerPlane=0;
               planeVisible[i2]=false;
               //--- backface culling
               boolean orientationOK=false;
               // Back-face test: modes 0, 1 and 6 draw a face only when its normal's x is ≥ 0,
               // toward the viewer, while modes 2 to 5 draw every face. Mirrored drawing flips the
               // sign test.
               if ( ((iANormalVEC[0]>=0 && renderMode<2)
               ||   ( renderMode>1 && renderMode<6)
               ||   (iANormalVEC[0]>=0 && renderMode==6)) && !mirrored) {
                   orientationOK=true;
               } else if ( ((iANormalVEC[0]<=0 && renderMode<2)
                     ||   ( renderMode>1 && renderMode<6)
                     ||   ( iANormalVEC[0]<=0 && renderMode==6)) && mirrored) {
                   orientationOK=true;
               }
               if ( orientationOK ) { 
                 planeVisible[i2]=true;
                 Color color;
                 // Mode 1 shades the face's editor colour and the other modes shade
                 // ct.crystalColor; anaglyph passes override the result with blue or red.
                 if (renderMode==1) {
                     color = shadeColor(planes[i2],ct.editor.colors[i2]);
                 } else {
                     color = shadeColor(planes[i2],ncolor);
                 }
                 if (outerPlane==0 && planes[i2][0]>=0)
                     color = ncolor;
                 if (outerPlane==0 && planes[i2][0]<0)
                     color = ncolor.darker();
                 if ( renderMode==3 && side==1 ) 
                     color = Color.blue;
                 if ( renderMode==3 && side==2 ) 
                     color = Color.red;
                 // Faces are filled only in modes 0 and 1 when not mirrored. Without edge display,
                 // the outline is then drawn in the fill colour itself.
                 drawGraphics.setColor(color);
                 //--- fill polygon unless in an outline mode
                 if (outerPlane!=0 && renderMode!=5 && !mirrored)
                     drawGraphics.fillPolygon(C3);
                 //--- draw polygon if not wire-frame mode
                 if (!ct.showEdges && !mirrored)
                     drawGraphics.drawPolygon(C3);
                 // The darker outline appears with edge display in modes 0 and 1, and in modes 2
                 // and 3 regardless.
                 drawGraphics.setColor(color.darker());
                 if ((renderMode<2 && ct.showEdges || 
                              (renderMode>1 && renderMode<4))
                        && renderMode!=5 && !mirrored) {
                     drawGraphics.drawPolygon(C3);
                 }
                 //--- draw black outline and any hidden edges for select modes
                 if (renderMode>=5 && !mirrored) {
                   // Modes 5 and 6 add black outlines: solid for faces toward the viewer, and in
                   // mode 5 dashed (3 on, 6 off) for the others.
                   drawGraphics.setColor(Color.black);
                   if (iANormalVEC[0]>=0) {
                        drawGraphics.drawPolygon(C3);
                   } else if (renderMode==5) {
                     Stroke oldStroke = drawGraphics.getStroke();
                     float[] dash1 = {3f, 6f};
                     BasicStroke bs2 = new BasicStroke(1.f, BasicStroke.CAP_BUTT, 
                                               BasicStroke.JOIN_BEVEL, 0.0f, dash1, 0.0f);
                     drawGraphics.setStroke( bs2 );
                     drawGraphics.drawPolygon(C3);
                     drawGraphics.setStroke(oldStroke);
                   }
                 }
                 if (exporting) {
                     // Export grey levels come from the shading intensity. Example: 200 gives
                     // 200·0.9/255 = 0.71 for the first call and 0.39 for the second.
                     intensity = shadeIntensity(planes[i2]);
                     if (outerPlane!=0) {
                         if (renderMode==1) {
                            psOutput.writePolygonColor(nVertices,tP, color, 0.5f,1);
                            psOutput.writePolygonColor(nVertices,tP, color.darker(), 0.5f,0);
                         } else {
                            psOutput.writePolygon(nVertices,tP, (float) (intensity*0.9/255), 0.5f,1);
                            psOutput.writePolygon(nVertices,tP, (float) (intensity*0.5/255), 0.5f,0);
                         }
                     } else {
                         if (renderMode!=3) 
                             psOutput.writePolygon(nVertices,tP, 0f, 0.5f, 0);
                         if (renderMode==3) 
                             psOutput.writePolygonColor(nVertices,tP, color.brighter(), 0.5f, 0);
                     }
                 }
                 // The normal line runs from the anchor to the label point; its colour follows the
                 // mode, black for 5 and above and blue or red for anaglyph passes.
                 if (ct.showNormals) {   // plane normal vector
                     drawGraphics.setColor(normalColor);
                     if (renderMode>=5) 
                         drawGraphics.setColor(Color.black);
                     if (renderMode==3 && side==1) 
                         drawGraphics.setColor(Color.blue);
                     if (renderMode==3 && side==2) 
                         drawGraphics.setColor(Color.red);
                     drawGraphics.drawLine(iAnchor[0],iAnchor[1],
                                   iLabelPt[0],iLabelPt[1]); 
                     if (exporting) {
                         if (renderMode<5) {
                             psOutput.writeColorLine(iAnchor[0]-centerX, -(iAnchor[1]-centerY), 
                                        iLabelPt[0]-centerX, -(iLabelPt[1]-centerY),
                                        0.3f, normalColor);
                         } else {
                             psOutput.writeColorLine(iAnchor[0]-centerX, -(iAnchor[1]-centerY), 
                                        iLabelPt[0]-centerX, -(iLabelPt[1]-centerY),
                                        0.3f, Color.black);
                         }
                     }
                 }
                 // hkl labels take precedence over face numbers when both flags are set.
                 if (ct.showIndices) {
                   drawLabel(drawGraphics,i2,nVertices,tQ,0,side,iAnchor,iLabelPt);
                 } else if (ct.showFaceNumbers) {
                   drawLabel(drawGraphics,i2,nVertices,tQ,1,side,iAnchor,iLabelPt);
                 }
               }
          }
       }
       // drawOverlay runs once per pass when extraPass is above 0.
       if (extraPass>0) drawOverlay(drawGraphics);
    }
    // The axis gizmo is drawn once after all passes, and only when there are more than three
    // planes.
    if (ct.showAxes && planeCount>3) drawAxes(drawGraphics);
    //--- place offscreen image on visible graphics context ---
    if ( !(dragging || printing) ) 
        g.drawImage(offscreenImage,0,0,this);
    // An export covers exactly one frame: finish() completes it and the flag is cleared.
    if (exporting) {
        psOutput.finish();
        exporting=false;
    }
 }

 //--------------------------------------------------- 
 
 float[] crossNormalized(float[] a, float[] b) {
     // Normalises both inputs and the result, so the length does not depend on the face size;
     // parallel inputs give the zero vector through normalize.
     float[] normal = new float[3];
     a = normalize(a);
     b = normalize(b);
     normal[0] = a[1]*b[2] - a[2]*b[1];
     normal[1] = -a[0]*b[2] + a[2]*b[0];
     normal[2] = a[0]*b[1] - a[1]*b[0];
     return normalize(normal);
 }
 
 //--------------------------------------------------- 
 
 void drawShadow(Graphics2D g2, int xShift) {
     //--- shadow ---
     if (renderMode>2) return;
     // Shadows are drawn only in modes 0 to 2.
     int iPlane, iV;
     canvasWidth = getSize().width;
     canvasHeight = getSize().height;
     centerX=canvasWidth/2;  centerY=canvasHeight/2;    
     Polygon C2 = new Polygon();
     float maxDist=0f; int[][] shadowPoints = new int[planeCount][2];
     // maxDist (m) is the depth extent in pixels. The light sits at (3m, 3m, -3m), and each vertex
     // is projected from it onto the plane x = m.
     maxDist = absolute(minX*scale);
     int nVertices;
     float[] lightP = new float[]{maxDist*3f,maxDist*3f,-maxDist*3f};
     float shadowTransparency = 0.33f;
     // With alpha blending on, the shadow uses a third of the face opacity.
     if (useAlpha) shadowTransparency = alpha/3f; 
     Composite original = g2.getComposite();
     AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                                    shadowTransparency);
     // The composite is set on drawGraphics and restored on g2; update passes drawGraphics, so
     // both name the same context there.
     drawGraphics.setComposite(ac);
     g2.setColor(Color.darkGray);
     iPlane=-1;
     for (int iFace=0; iFace<planeCount; iFace++) {
        if (ct.foundFaces[iFace]) {
              Polygon C1 = new Polygon();
              iPlane += 1;
              nVertices = faceData[iPlane];
              for (int iv=0; iv<nVertices; iv++) {
                 iPlane += 1;
                 // The shadow point lies on the ray from the light through the scaled vertex, cut
                 // where x reaches maxDist. Example: m = 100 and a vertex at the origin give t =
                 // (100-300)/(0-300) = 2/3, so shadowX = (0-300)·2/3+300 = 100 and shadowY =
                 // (0+300)·2/3-300 = -100.
                 iV = faceData[iPlane];
                 //--- project the vertex from the light point onto the shadow plane
                 float shadowX = (vertices[iV][1]*scale-lightP[1])
                                 *(maxDist-lightP[0])/(vertices[iV][0]*scale-lightP[0])+lightP[1];
                 float shadowY = (vertices[iV][2]*scale-lightP[2])
                                 *(maxDist-lightP[0])/(vertices[iV][0]*scale-lightP[0])+lightP[2];
                 C1.addPoint(centerX+(int)shadowX+xShift,centerY-(int)shadowY);
              }
              // Faces with fewer than three vertices cast no shadow.
              if (nVertices>2) g2.fillPolygon(C1);
            }
        }
        g2.setComposite(original);
}

 //-------------------------------------------------- 
 
 public int print(Graphics g, PageFormat pf, int pageIndex) 
         throws PrinterException {
   Graphics2D g2;
   int x, y, w, h;
   double xScale, yScale;
   // Only page 0 exists.
   if (pageIndex >= 1) return Printable.NO_SUCH_PAGE;
   w = getSize().width;
   h = getSize().height; 
   // One scale factor for both axes keeps the aspect ratio. Example: a 600×600 panel on a 468×648
   // imageable area uses min(0.78, 1.08) = 0.78.
   xScale = pf.getImageableWidth()/w;
   yScale = pf.getImageableHeight()/h;
   x = (int)(pf.getImageableX());
   y = (int)(pf.getImageableY());
   g2 = (Graphics2D) g;
   g.translate(x,y);
   g2.scale(Math.min(xScale,yScale),Math.min(xScale,yScale));
   g2.setClip(0,0,w,h);
   // printing makes update draw straight into the printer graphics, with a white background and
   // dashed axes; the flag is cleared again before returning.
   printing=true;
   update(g2);
   printing=false;
   g2.dispose();
   return Printable.PAGE_EXISTS;
 }

 /**
  * These page methods describe a single page in a default format, with this canvas as its painter.
  */
 public int getPageCount() {
    return 1;
 }
 
 public PageFormat getPageFormat(int pageIndex)
         throws IndexOutOfBoundsException {
    return new PageFormat();
 }

 public Printable getPrintable(int pageIndex)
         throws IndexOutOfBoundsException {
    return this;
 }
 
 public void printDocument() {
   PrinterJob printJob1 = PrinterJob.getPrinterJob();
   PageFormat PF;
   Book B1;
   
   //--- use the default printer page size
   PF = printJob1.defaultPage();
   B1 = new Book();
   B1.append(this, PF, 1);
   printJob1.setPageable(B1);
   // The default page format is used without a page setup dialog. Cancelling the print dialog
   // prints nothing, and print errors are ignored.
   if (printJob1.printDialog()) {
     try {
        printJob1.print();
     }
     catch (Exception PrintException) { }
   }
 }
 
 //--------------------------------------------------- 
 
  void drawLabel(Graphics g, int pln, int nrVTX, 
          float[][] tQQ, int type, int side, int[] iAnchor, int[] iLabelPt) {
     //--- type 0: hkl label, type 1: face number
     String ix;
     // With normals shown, the label sits at the normal's tip instead of the face centroid.
     if (ct.showNormals) {
         iAnchor = iLabelPt;
     }
     if (type==0) {
       ix  = labels[pln];
     } else {
       ix = Integer.toString(pln+1)+" ";
     }
     if (nrVTX>2) {
         if (renderMode!=3) {
           g.setColor(Color.black);
           // A black copy one pixel right of and below the coloured text acts as a shadow, except
           // in anaglyph mode. The x shift of 3 px per character roughly centres the text; for
           // example, "1 0 0" moves 15 px left.
           g.drawString(ix, iAnchor[0]-ix.length()*3, iAnchor[1]+4);
         }
         if (type==0) {
             g.setColor(hklColor);
         } else {
             g.setColor(faceColor);
         }
         if (renderMode==3 && side==1) g.setColor(Color.blue);
         if (renderMode==3 && side==2) g.setColor(Color.red);
         // In modes 5 and above, only the black copy drawn above appears on screen.
         if (renderMode>=5) g.setColor(Color.black);
         if (renderMode<5) g.drawString(ix, iAnchor[0]-1-ix.length()*3, iAnchor[1]-1+4);
         if (exporting && renderMode!=3) {
           // Export coordinates are centred with y pointing up, 3 units below the anchor.
           psOutput.writeTextAt(iAnchor[0]-centerX-ix.length()*3, 
                         -(iAnchor[1]-centerY)-3, 0f, ix);
         }
         if (exporting && renderMode==3) {
           psOutput.writeColoredText(iAnchor[0]-centerX-ix.length()*3, 
                         -(iAnchor[1]-centerY)-3, g.getColor(), ix);
         }
     }
 }
 
 //--------------------------------------------------- 
 
 void drawOverlay(Graphics gfx) {
 }
 
 //--------------------------------------------------- 
 
 public void mouseDragged(MouseEvent e) {
    // Marks a drag, so update draws directly and without antialiasing until mouseReleased.
    dragging=true;
    int currentMouseX = e.getX(),
        currentMouseY = e.getY();
    double degrees;
    if (!rotateMode) {
        if (SwingUtilities.isRightMouseButton(e)) { //--- right drag: left half rotates around x-axis, right half zooms
            // Right drag: the angle comes from the movement since the last event, at 360° per
            // panel width scaled by 0.8. A press on the left half turns about x; on the right half
            // the drag changes zoom instead.
            float xAng = (currentMouseY-lastMouseY)*360.f/canvasWidth;
            float yAng = (currentMouseX-lastMouseX)*360.f/canvasWidth;
            degrees = 0.8*(yAng+xAng);
            if (dragMode==1) {
                vertices = rotateAroundAxisIndex(vertices,1,(float)degrees);
            } else {
                // Zoom follows the total movement since the press: each pixel down or left adds
                // 100. Example: savedZoom 12000 and 5 px down give 12500. Zoom does not go below
                // 50.
                int pixelsDragged = (currentMouseY-pressY)+(pressX-currentMouseX);
                zoom = Math.max(savedZoom+pixelsDragged*100,50);
            }
            lastMouseX = currentMouseX;
            lastMouseY = currentMouseY;
        } else if (SwingUtilities.isLeftMouseButton(e)) { //--- left drag; rotate around z- and y-axis
            // Left drag: horizontal movement turns about axis 3 and vertical movement about axis
            // 2. Example: on a 600 px panel, 10 px give 10·360/600·0.8 = 4.8°. Steps under 0.1°
            // are skipped.
            float xAng = (float) ((-currentMouseY+lastMouseY)*360.f/canvasWidth*0.8);
            float yAng = (float) ((-currentMouseX+lastMouseX)*360.f/canvasWidth*0.8);
            if ( absolute(yAng) > 0.1 ) {
                vertices = rotateAroundAxisIndex(vertices,3,yAng);
            }
            if ( absolute(xAng) > 0.1 ) {
                vertices = rotateAroundAxisIndex(vertices,2,xAng);
            }
            // The last position is updated even when a step was skipped, so small moves are
            // dropped rather than collected.
            lastMouseX = currentMouseX;
            lastMouseY = currentMouseY;
        }
    } else {
        if (SwingUtilities.isLeftMouseButton(e)) { //--- left drag zooms
            int pixelsDragged = (currentMouseY-pressY);
            // In zoom mode only vertical movement counts. The absolute value turns a sum that went
            // negative back to positive; for example, savedZoom 100 and 3 px up give |100-300| =
            // 200.
            zoom = Math.abs(savedZoom+pixelsDragged*100);
        }
    }
    repaint();
 }
 
 //--------------------------------------------------- 
 
 public void mousePressed(MouseEvent e) {
     // Takes keyboard focus so the key handlers receive arrows and letters.
     this.requestFocus();
     // A press while ct.animThread is set clears it and the status text. A double click with no
     // animation running starts ct.startRotation(-5, 1.0) and sets dragging.
     if (ct.animThread!=null) {
         ct.animThread=null;
         ct.setStatus("");
         dragging=false;
     }
     if (e.getClickCount()==2 && ct.animThread==null) {
         ct.startRotation(-5,1.0);
         dragging=true;
     }
     pressX = lastMouseX = e.getX();
     pressY = lastMouseY = e.getY();
     // The half of the panel under the press decides what a right drag does in mouseDragged.
     if ( lastMouseX < getSize().width/2 ) dragMode = 1;
     else dragMode = 2;
 }
 
 //--------------------------------------------------- 
 
 public void mouseReleased(MouseEvent e) {
     dragging=false;
     // Stores the zoom reached, so the next drag builds on it, and redraws with the offscreen
     // image and antialiasing again.
     savedZoom = zoom;
     repaint();
     ct.stereoPanel.repaint();
 }
 
 //--------------------------------------------------- 
 
 public void mouseClicked(MouseEvent e) {
   if (SwingUtilities.isRightMouseButton(e)) {
       // A right click cycles modes 0 to 4; with stereo on, mode 3 is skipped, so for example 2
       // goes to 4.
       renderMode++;
       if (renderMode>4) renderMode=0;
       if (stereo && renderMode==3) renderMode=4;
       repaint();
   }
 }
 
 //--------------------------------------------------- 
 
 public void mouseMoved(MouseEvent e) { }
 public void mouseExited (MouseEvent e) { }
 public void mouseEntered(MouseEvent e) { }

 //--------------------------------------------------- 
 
 public void keyPressed(KeyEvent k) {
     // Holding Ctrl switches left drags to zoom until a key is released, since keyReleased clears
     // the mode for any key.
     if (k.isControlDown()) {
         setRotateMode(true);
         return;
     }
     // Alt or Shift with an arrow turns 5° about axis 1: left and down use +5, up and right -5.
     if (k.isAltDown() || k.isShiftDown()) {
         if ( k.getKeyCode()==KeyEvent.VK_LEFT
           || k.getKeyCode()==KeyEvent.VK_DOWN ) {
             rotateAxis(1,5);
         } else if ( k.getKeyCode()==KeyEvent.VK_UP 
                 || k.getKeyCode()==KeyEvent.VK_RIGHT ) {
             rotateAxis(1,-5);
         }
         return;
     }
     // Plain arrows turn 5° per press: left and right about axis 3, up and down about axis 2.
     if ( k.getKeyCode()==KeyEvent.VK_LEFT ) {
         rotateAxis(3,5);
     } else if ( k.getKeyCode()==KeyEvent.VK_RIGHT ) {
         rotateAxis(3,-5);
     } else if ( k.getKeyCode()==KeyEvent.VK_UP ) {
         rotateAxis(2,5);
     } else if ( k.getKeyCode()==KeyEvent.VK_DOWN ) {
         rotateAxis(2,-5);
    }
 }
 
 //--------------------------------------------------- 
 
 public void keyTyped(KeyEvent k) {
     // Index labels and face numbers are exclusive: switching one on clears the other, and the
     // menu item is kept in step.
     if  (k.getKeyChar()=='i' || k.getKeyChar()=='I') {
       ct.showIndices = !ct.showIndices;
       ct.showFaceNumbers = false;
       ct.indicesItem.setState(ct.showIndices);
       repaint();
     }
     if  (k.getKeyChar()=='n' || k.getKeyChar()=='N') {
       ct.showFaceNumbers = !ct.showFaceNumbers;
       ct.showIndices = false;
       ct.faceNumbersItem.setState(ct.showFaceNumbers);
       repaint();
     }
     if  (k.getKeyChar()=='v' || k.getKeyChar()=='V') {
       ct.showVertexNumbers = !ct.showVertexNumbers;
       ct.vertexNumbersItem.setState(ct.showVertexNumbers);
       repaint();
     }
     // f matches the reset button: zoom and savedZoom take the fitted value.
     if  (k.getKeyChar()=='f' || k.getKeyChar()=='F') {
       zoom = savedZoom = fitZoom;
       repaint();
     }
     if (k.getKeyChar()=='s' || k.getKeyChar()=='S') {
         stereo = !stereo;
         ct.stereoItem.setState(stereo);
         repaint();
     }
     // Lower-case x, y and z call ct.startRotation with axis 1, 2 or 3 and 3.0, and upper case
     // with -3.0; any running animation reference is cleared first.
     if (k.getKeyChar()=='x') {
         if (ct.animThread!=null) ct.animThread=null;
         ct.startRotation(1,3.0);
         return;
     }
     if (k.getKeyChar()=='y') {
         if (ct.animThread!=null) ct.animThread=null;
         ct.startRotation(2,3.0);
         return;
     }
     if (k.getKeyChar()=='z') {
         if (ct.animThread!=null) ct.animThread=null;
         ct.startRotation(3,3.0);
         return;
     }
     if (k.getKeyChar()=='X') {
         if (ct.animThread!=null) ct.animThread=null;
         ct.startRotation(1,-3.0);
         return;
     }
     if (k.getKeyChar()=='Y') {
         if (ct.animThread!=null) ct.animThread=null;
         ct.startRotation(2,-3.0);
         return;
     }
     if (k.getKeyChar()=='Z') {
         if (ct.animThread!=null) ct.animThread=null;
         ct.startRotation(3,-3.0);
         return;
     }
     // + and - change the size of ct.animAngle by one while keeping its sign, and - stops at a
     // magnitude of 2. Both act only while an animation runs. Example: -5 becomes -6 with +.
     if (k.getKeyChar()=='+') {
         if (ct.animThread!=null) ct.animAngle += Integer.signum(ct.animAngle);
     }
     if (k.getKeyChar()=='-') {
         if (ct.animThread!=null && Math.abs(ct.animAngle)>2) ct.animAngle -= Integer.signum(ct.animAngle);
     }
     // Space stops a running animation, or otherwise calls ct.startRotation(-5, 3.0).
     if (k.getKeyChar()==' ') {
         if (ct.animThread!=null) {
             ct.animThread=null;
             ct.setStatus("");
         } else {
             ct.startRotation(-5,3.0);
             dragging=true;
         }
     }
     if (k.getKeyChar()=='e') {
         // e sets the edges menu item to the opposite of ct.showEdges; the flag itself is not
         // changed here.
         ct.edgesItem.setState(!ct.showEdges);
     }
 }

 public void keyReleased(KeyEvent k) {
     setRotateMode(false);
 }

 //--------------------------------------------------- 
 
 public void focusGained(FocusEvent e) {}

 public void focusLost(FocusEvent e) {}

 //--------------------------------------------------- 

void fillPolygonScanlines(int nVertices, int polyID, int color) {
    // Fills one polygon into pixelBuffer with a depth test. Pass 1 builds the plane normal (ra,
    // rb, rc) by Newell's sum over the edges, along with the edge slopes and the integer bounding
    // box. Pass 2 walks screen columns x from minX to maxX and fills a vertical span in each.
    double ra=0, rb=0, rc=0, rd=0;
    int tx, ty;
    int minX, minY, maxX, maxY;
    int pixelWidth = canvasWidth;
    int pixelHeight = canvasHeight;
    int max = nVertices;
    if (max<3) return;
    //--- Pass 1.
    //--- 1. Calculate Normal Vector for the Polygon using Newell's Method
    //--- 2. Find minimum bounding rectangle
    for (int i=0; i<max; i++) {
        int n = i+1;
        if (n>=max) n=0;
        ra+=(polyZs[i]+polyZs[n])*(polyYs[n]-polyYs[i]);
        rb+=(polyXs[i]+polyXs[n])*(polyZs[n]-polyZs[i]);
        rc+=(polyYs[i]+polyYs[n])*(polyXs[n]-polyXs[i]);
        // A vertical edge gives an infinite slope in double arithmetic but never becomes active,
        // because its half-open x range below is empty.
        edgeSlopes[i] = (polyYs[n]-polyYs[i])/(polyXs[n]-polyXs[i]);
    }
    minX=polyX[0];
    minY=polyY[0];
    maxX=minX;
    maxY=minY;
    for (int i=0; i<max; i++) {
        // rd accumulates -(n·P) over the vertices and is averaged below, so the plane ra·x + rb·y
        // + rc·z + rd = 0 is fitted through the mean.
        rd-=(ra*polyXs[i]+rb*polyYs[i]+rc*polyZs[i]);
        tx=polyX[i];
        ty=polyY[i];
        if (minX>tx) minX=tx;
        if (minY>ty) minY=ty;
        if (maxX<tx) maxX=tx;
        if (maxY<ty) maxY=ty;
    }
    rd/=max;
    // rc = 0 means the polygon stands edge-on to the screen and covers no area, so nothing is
    // drawn.
    if (rc==0) { return; }  //--- polygon normal parallel to screen
    // The box is clipped to the canvas, so buffer indices stay in range on those sides.
    if (minX<0) minX=0;
    if (minY<0) minY=0;
    if (maxX>pixelWidth-1) maxX=pixelWidth-1;
    if (maxY>pixelHeight-1) maxY=pixelHeight-1;
    //--- Z-Buffer equation for this polygon ---
    //--- Pass 2.
    //---   Scan Line xMin, xMin+1,..., xMax
    //---   find the y span of each scan line
    double z=-(ra*minX+rb*minY+rd)/rc;
    // Depth at the box corner and its change per pixel in x (mx) and y (my). Example: ra = rb = 0,
    // rc = 1 and rd = -5 give z = 5 everywhere.
    double mx=-ra/rc;
    double my=-rb/rc;
    // Row-major index of the corner; stepping one column adds 1 and one row adds pixelWidth.
    int tbRow = minX+minY*pixelWidth; // target buffer index
    for (int x=minX; x<=maxX; x++) {
      double tmpZ=z;
      int tmpTbRow=tbRow;
      int activeEdgesOnLine=0;
      for (int i=0; i<max; i++) {
        int n=i+1;
        if (n>=max) n=0;
        double edgeX1=polyXs[i];
        double edgeX2=polyXs[n];
        // Half-open test: a column passing exactly through a vertex where the outline continues in
        // x counts only one of its two edges, so crossings are not doubled.
        if ((edgeX1<=x && x<edgeX2)
        || (edgeX2<=x && x<edgeX1)) {
            edgeActive[i]=true;
            edgeOffsets[i]=edgeSlopes[i]*(x-edgeX1);
            // Each active edge's y at this column, clamped at 0.
            spanX[activeEdgesOnLine]=(int)-(edgeSlopes[i]*(edgeX1-x)-polyYs[i]);
            if (spanX[activeEdgesOnLine]<0) spanX[activeEdgesOnLine]=0;
            activeEdgesOnLine++;
        } else {
            edgeActive[i]=false;
        }
      }
      if (activeEdgesOnLine>0) {
        //--- find minOnScanLine, maxOnScanLine on each scan line
        int minOnScanLine=spanX[0];
        int maxOnScanLine=minOnScanLine;
        for (int i=1; i<activeEdgesOnLine; i++) {
            if (minOnScanLine>spanX[i]) minOnScanLine=spanX[i];
            if (maxOnScanLine<spanX[i]) maxOnScanLine=spanX[i];
        }
        //--- draw this scan line
        int row = tmpTbRow+(minOnScanLine-minY)*pixelWidth;
        double depth = tmpZ+(minOnScanLine-minY)*my;
        for (int y=minOnScanLine; y<=maxOnScanLine; y++) {
            // Smaller depth is nearer; a pixel is written only when it lies in front of the stored
            // one.
            if (depth<getDepth(row)) {
                boolean isInside;
                // With other than two crossings, the span may cover gaps, so an odd-even count of
                // active edges above y decides each pixel; two crossings fill the whole span.
                if (activeEdgesOnLine!=2) {
                    //--- odd-even test along the scan line
                    isInside=false;
                    for (int i=0; i<max; i++) {
                        if (edgeActive[i] && y>polyYs[i]+edgeOffsets[i]) {
                            isInside=!isInside;
                        }
                    }
                } else {
                    isInside=true;
                }
                if (isInside) {
                    setDepthPixel(row, depth, color, 0.0f);
                }
            }
            row+=pixelWidth;
            depth+=my;
        }
      }
      z=tmpZ+mx;
      // Advances one column, since the outer loop runs over x.
      tbRow=tmpTbRow+1; // next scanline
    } 
 }
  
 //--------------------------------------------------- 
     
  public final void setDepthPixel(int pixel, double z,
          int color, float alpha) {
    // alpha widens the test so a pixel at nearly the same depth can still be replaced; indices at
    // or past bufferSize are ignored.
    if (pixel<bufferSize && z<(zBuffer[pixel]+alpha)) {
        pixelBuffer[pixel] = color;
        zBuffer[pixel] = z;
    }
  }
  
  //--------------------------------------------------- 
  
  public final double getDepth(int pixel) {
        // Past the buffer it reports 0, so the fill's depth test then passes only for depths below
        // 0.
        if (pixel<bufferSize) return zBuffer[pixel];
        return 0;
    }

  //--------------------------------------------------- 

     public void clearBuffers() {
        //--- set value of Image background
        int pixelVal=0;
        // Packs the sky colour as 0xRRGGBB with a zero top byte; for example, (0,51,51) gives
        // 0x003333.
        pixelVal += ((ct.skyColor.getRed())<<16);
        pixelVal += ((ct.skyColor.getGreen())<<8);
        pixelVal += (ct.skyColor.getBlue());
        int tbIndex=0;
        for (int y=0; y<canvasHeight; y++) {
            for (int x=0; x<canvasWidth; x++) {
                // 15000 is the far value that every polygon depth must beat. The loop covers
                // canvasWidth·canvasHeight entries, so both buffers must be at least that long.
                zBuffer[tbIndex] = 15000.0;
                pixelBuffer[tbIndex] = pixelVal;
                tbIndex++;
            }
        }
    }
    
}
