/*
 * Shows a crystal unit cell built from three edge lengths and three angles in degrees, and draws
 * chosen lattice vectors on a JSVCELLcanvas as pairs of arrows. The parameter and vector fields
 * feed readCellParameters, which parses them, computes the cell volume and fills the canvas point
 * and label arrays. computeLattice then turns those numbers and the cube corners into Cartesian
 * coordinates, writes lengths and angles to the output area and records the bounding box.
 * centerScene moves the scene to the origin and scales it to pixels. refresh runs these steps in a
 * fixed order, each reading what the one before wrote. Colors are read from lib/jcell.cfg at start
 * and written back on close.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The frame owns the geometry and the controls, and writes straight into the canvas's fields:
 * points, labels, the corner array c, farAway and biggest.
 */
public class JSVCELL extends JFrame
{
	//--------------------------------------------------------------------------------------------
	int capacity = 30;												// number of vectors
	JSVCELLcanvas canvas;
	/**
	 * Bounding box of the transformed cube corners; computeLattice starts it at plus and minus
	 * 999, and centerScene turns it into symmetric half extents in pixels.
	 */
	double maxX, maxY, maxZ, minX, minY, minZ;
	/**
	 * Degrees are multiplied by this to get radians; angleBetween divides by it to get degrees
	 * back.
	 */
	double radialConvertionFactor = 0.017453292519943295;			// degrees to radians
	double unitFactor = 1.0;
	int index;
	int nflags = 5;
	/**
	 * Set by the checkbox listeners: 1 follows zoom and 0 is its opposite, 2 follows perspective,
	 * 3 follows stereo; setDefaultFlags forces 4 to true.
	 */
	boolean [] flags = new boolean [nflags];						// flags for transformations
	String s;
	/**
	 * Number of filled rows in canvas.points, twice the number of selected vector fields.
	 */
	int vectorCount;
	/**
	 * Entries 0 to 2 are the edge lengths, 3 to 5 the angles (in radians once readCellParameters
	 * has run) and 6 the cell volume.
	 */
	double [] cellParameters = new double [7];
	/**
	 * These initial colors are kept when lib/jcell.cfg can be neither read nor created.
	 */
	Color boundary = new Color(0, 90, 90);
	Color bg = Color.white;
	Color alert = Color.red;
	Color click = Color.yellow;
	JPanel jp3;
	JButton apply;
	JButton close;
	JTextField t11;
	/**
	 * Only indices 0 to 8 of these arrays are created and read by the loops below.
	 */
	JTextField [] atomFields = new JTextField [10];
	JTextField [] cellFields = new JTextField [6];
	JCheckBox [] boxes = new JCheckBox[10];
	JCheckBox zoomBox, unitAxis;
	JCheckBox stereoBox, space;
	JCheckBox perspectiveBox;
	/**
	 * m holds the three cell axes as rows in Cartesian coordinates; m2 starts as a copy and is
	 * inverted in place, so after computeLattice it holds the inverse of m.
	 */
	double [][] m = new double [3][3];
	double [][] m2 = new double [3][3];
	/**
	 * Indexed by point row, so at most 18 of the 20 entries are used.
	 */
	double [] vectorLengths = new double [20];
	/**
	 * One line per vector, numbered from 1, with its label and length; filled in computeLattice.
	 */
	String [] labels = new String [20];
	String s1;
	int gWidth = 650;
	int gHeight = 500;
	JTextArea jt1;
	JButton boundaryButton, backgroundButton, alertButton, clickButton;
	JSlider scale;
	/**
	 * Arrow length used only while "unit length" is checked; it is the slider value times 0.1, so
	 * between 1.0 and 20.0.
	 */
	float sf = 1;
	JLabel lab;
	JFrame parentFrame = null;
	//--------------------------------------------------------------------------------------------
	public static void main (String args [])
	{
		// The object built here is never shown; its constructor opens the viewer that is.
		new JSVCELL();
	}
	//--------------------------------------------------------------------------------------------
	public JSVCELL ()
	{
	/* opens a separate viewer with a default cell; this frame itself is not shown */
		float args[] = new float [6];
        // Default cell: lengths 5, 8 and 9 and angles 90, 90 and 120 degrees, in the order the six
        // cell fields use.
        args[0] = (float) 5;
        args[1] = (float) 8;
        args[2] = (float) 9;
        args [3] = (float) 90;
        args [4] = (float) 90;
        args [5] = (float) 120;
		new JSVCELL (null, args, 700, 600);
	}
	//--------------------------------------------------------------------------------------------
	double module (double [] vector)
	{
	/* returns the module of the (usually a Cartesian triplet) 1-D array passed. */
		return sqrt((vector[0] * vector[0]) + (vector[1] * vector[1]) + (vector[2] * vector[2]));
	}
	//--------------------------------------------------------------------------------------------
	public JSVCELL(JFrame caller, float args [], int width, int height)
	{
	/* this is the real constructor, so to speak. this is the preferred solution for instantiating
	   this class */
		parentFrame = caller;
		// Closing the window saves the colors before disposing, as the Close button does.
		addWindowListener (new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				saveConfig ();
				dispose ();
			}
		});

		//------------------------------ build GUI --------------------------------/
		loadConfig ();
		// loadConfig has already run, so the color buttons built below take the saved colors as
		// their backgrounds.
		this.gWidth = width;
		this.gHeight = height;
		canvas = new JSVCELLcanvas (this);							// this makes the canvas connected to this JFrame
		zoomBox = new JCheckBox ("zoom & shift");
		stereoBox = new JCheckBox ("stereo pair");
		perspectiveBox = new JCheckBox ("perspective");
		unitAxis = new JCheckBox ("unit length");
		apply = new JButton ("Apply");
		close = new JButton ("Close");
		apply.setMargin (new Insets (0, 3, 0, 3));
		close.setMargin (new Insets (0, 3, 0, 3));
		boundaryButton = new JButton (""); boundaryButton.setBackground (boundary);
		// Each color button opens a chooser through pickColor, keeps the old color on cancel,
		// updates its own swatch and repaints.
		boundaryButton.addActionListener (new ActionListener () {public void actionPerformed (ActionEvent e) {boundary = pickColor (boundary); boundaryButton.setBackground (boundary); canvas.repaint ();}});
		backgroundButton = new JButton (""); backgroundButton.setBackground (bg);
		backgroundButton.addActionListener (new ActionListener () {public void actionPerformed (ActionEvent e) {bg = pickColor (bg); backgroundButton.setBackground (bg); canvas.repaint ();}});
		clickButton = new JButton (""); clickButton.setBackground (click);
		clickButton.addActionListener (new ActionListener () {public void actionPerformed (ActionEvent e) {click = pickColor (click); clickButton.setBackground (click); canvas.repaint ();}});
		alertButton = new JButton (""); alertButton.setBackground (alert);
		alertButton.addActionListener (new ActionListener () {public void actionPerformed (ActionEvent e) {alert = pickColor (alert); alertButton.setBackground (alert); canvas.repaint ();}});
		scale = new JSlider (JSlider.HORIZONTAL);
		scale.setPaintTrack (true); scale.setToolTipText ("scale unit vectors");
		scale.setMinimum(10);		// the slider holds ten times the scale factor as an integer
		scale.setMaximum(200);
		scale.setValue(10);
		scale.setPreferredSize (new Dimension (80, 20));
		scale.addChangeListener (new ChangeListener()
		{
			public void stateChanged (ChangeEvent e)
			{
				// A slider value of 25 gives sf = 2.5. A recompute is needed only while unit
				// length is on, since sf affects nothing else.
				sf = scale.getValue () * 0.1F;
				lab.setText ("scaled to " + formatNumber (sf));
				if (unitAxis.isSelected ()) refresh ();
			}
		});
		// The label is created after the listener is attached, but setValue(10) ran before that,
		// so no change event can reach the listener while lab is still null.
		lab = new JLabel ("scaled to 1.0"); lab.setForeground (Color.black); lab.setFont (new Font ("Dialog", Font.PLAIN, 10));
		jp3 = new JPanel ();
		jp3.setBorder (new EmptyBorder (5, 5, 5, 5));
		jp3.setLayout (new BorderLayout (2, 2));
		jp3.setPreferredSize (new Dimension (150, 100));
		jt1 = new JTextArea ();
		jt1.setBackground (new Color (230, 230, 230));
		jt1.setEditable (false);
		jt1.setFont (new Font ("Courier", Font.PLAIN, 11));
		JScrollPane jsp1 = new JScrollPane (jt1);
		JPanel toppy = new JPanel ();
		toppy.setLayout (new BorderLayout ());
		toppy.add ("North", new JLabel ("output", JLabel.LEFT));
		toppy.add ("Center", jsp1);
		// Copies the six constructor arguments into cellParameters and the fields, so args must
		// hold at least six values.
		for (int g = 0; g < 6; g++)
		{
			cellFields [g] = new JTextField (6);
			cellParameters [g] = args [g];
			cellFields [g].setText (Float.toString ((float) cellParameters [g]));
		}
		JPanel jp1 = new JPanel();
		jp1.setLayout (new GridLayout (1, 10, 2, 2));
		jp1.setBorder (new EtchedBorder ());
		// Each text field is added with its checkbox beside it. GridLayout with one fixed row adds
		// a column per component, giving 18 columns.
		for (int g = 0; g < 9; g++)
		{
			boxes [g] = new JCheckBox ();
			atomFields [g] = new JTextField ();	
			jp1.add (atomFields [g]);			// to keep them in a sensible order
			jp1.add (boxes [g]);
		}
		// Fields 5 to 8 start selected with 1 0 0, 0 1 0, 0 0 1 and 1 1 1; fields 0 to 4 start
		// empty and unselected.
		for (int g = 5; g < 9; g++)
		{
			boxes [g].setSelected (true);
		}
		atomFields [5].setText ("1 0 0"); atomFields [6].setText ("0 1 0"); atomFields [7].setText ("0 0 1"); atomFields [8].setText ("1 1 1");
		JLabel ce = new JLabel ("unit cell", JLabel.CENTER);
		JPanel buttons = new JPanel ();
		buttons.setLayout (new GridLayout (1, 2, 2, 2));
		buttons.setBorder (new EmptyBorder (8, 0, 5, 0));
		buttons.add (boundaryButton); boundaryButton.setPreferredSize (new Dimension (10, 5));
		buttons.add (backgroundButton); backgroundButton.setPreferredSize (new Dimension (10, 5));
		JPanel buttons2 = new JPanel ();
		buttons2.setLayout (new GridLayout (1, 2, 2, 2));
		buttons2.setBorder (new EmptyBorder (8, 0, 5, 0));
		buttons2.add (clickButton); clickButton.setPreferredSize (new Dimension (10, 5));
		buttons2.add (alertButton); alertButton.setPreferredSize (new Dimension (10, 5));
		JPanel centralArea = new JPanel ();
		// After the color rows and the headings, each length sits on the left with its angle on
		// the right: a with alpha, b with beta, c with gamma.
		centralArea.setLayout (new GridLayout (5, 2, 2, 2));
		centralArea.add (buttons);
		centralArea.add (buttons2);
		centralArea.add (new JLabel ("abc"));		
		centralArea.add (new JLabel ("angles"));		
		centralArea.add (cellFields [0]);
		centralArea.add (cellFields [3]);
		centralArea.add (cellFields [1]);
		centralArea.add (cellFields [4]);
		centralArea.add (cellFields [2]);
		centralArea.add (cellFields [5]);		
		JPanel buttonry = new JPanel ();
		buttonry.setLayout (new GridLayout (1, 2, 2, 2));
		buttonry.add (close);
		buttonry.add (apply);
		JPanel optionz = new JPanel ();
		optionz.setLayout (new GridLayout (7, 1));
		optionz.add (zoomBox);
		optionz.add (stereoBox);
		optionz.add (perspectiveBox);
		optionz.add (unitAxis);
		optionz.add (lab);
		optionz.add (scale);
		optionz.add (buttonry);
		jp3.add ("North", centralArea);
		jp3.add ("Center", toppy);
		jp3.add ("South", optionz);
		getContentPane().setLayout (new BorderLayout (1, 1));
		getContentPane().add ("South", jp1);		// atom labels fields
		getContentPane ().add ("Center", canvas);
		getContentPane ().add ("East", jp3);		// options panel
		setTitle ("JCrystal - Unit Cell Viewer");
        setSize(gWidth, gHeight);
        Toolkit t = Toolkit.getDefaultToolkit();
        int screenWidth = t.getScreenSize ().width;
        int screenHeight = t.getScreenSize ().height;
        // Centers the frame on the screen, using the size just set.
        setLocation (screenWidth / 2 - (getSize ()).width / 2, screenHeight / 2 - (getSize ()).height / 2);
        setVisible (true);
		//------------------------------ read cell parameters, display --------------------------------/
		resetArrays ();
		readCellParameters ();
		setDefaultFlags ();
		computeLattice ();
		centerScene ();
		//------------------------------ actions listeners --------------------------------/
		apply.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent a)
			{
				refresh ();
			}
		});
		close.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent a)
			{
				saveConfig ();
				dispose ();
			}
		});
		// setDefaultFlags never touches flag 3, so stereo keeps its state across refreshes.
		stereoBox.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent a)
			{
				flags[3] = stereoBox.isSelected ();
				canvas.repaint ();
			}
		});
		// Zoom and flag 0 are kept opposite, so exactly one of the two is set.
		zoomBox.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent a)
			{
				flags[1] = zoomBox.isSelected ();
				flags[0] = !flags[1];
				canvas.repaint ();
			}
		});
		// The next refresh turns perspective back on and checks the box again.
		perspectiveBox.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent a)
			{
				flags[2] = perspectiveBox.isSelected ();
				canvas.repaint ();
			}
		});
		unitAxis.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent a)
			{
				refresh ();
			}
		});
		// Pressing Enter in any of the six cell fields recomputes the whole scene.
		cellFields[0].addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent a)
			{
				refresh ();
			}
		});
		cellFields[1].addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent a)
			{
				refresh ();
			}
		});
		cellFields[2].addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent a)
			{
				refresh ();
			}
		});
		cellFields[3].addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent a)
			{
				refresh ();
			}
		});
		cellFields[4].addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent a)
			{
				refresh ();
			}
		});
		cellFields[5].addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent a)
			{
				refresh ();
			}
		});
	}
	
	/**
	 * Returns the chosen color, or the given one when the dialog is cancelled (a null result) or
	 * throws.
	 */
	public Color pickColor (Color using)
	{
		Color c = using;
		try 
		{
			c = JColorChooser.showDialog (this, "Color Chooser", using);
		}
		catch (Exception e)
		{
			// keep the current color
		}
		if (c == null) c = using;
		return c;
	}
	
	/**
	 * The order matters. resetArrays gives empty rows for readCellParameters to fill,
	 * computeLattice needs cellParameters and vectorCount, and centerScene needs the extents
	 * computeLattice found. A field that fails to parse throws out of refresh before
	 * computeLattice runs.
	 */
	void refresh ()
	{
			resetArrays ();
			readCellParameters ();
			setDefaultFlags ();
			computeLattice ();
			centerScene ();
			canvas.repaint ();
	}

	/**
	 * New arrays are allocated rather than cleared, so every row starts at zero.
	 */
	void resetArrays ()
	{
		canvas.points = new double [capacity][4];
		canvas.labels = new String [capacity];
	}

	void setDefaultFlags ()
	{
		// Flags 0, 2 and 4 are forced on and flag 1 off at every refresh, while flag 3 keeps its
		// value. The checkboxes are reset to match: zoom off, perspective on.
		this.flags [4] = this.flags [2] = this.flags [0] = true;
		this.flags [1] = false;
		zoomBox.setSelected (false);
		perspectiveBox.setSelected (true);
	}
	//--------------------------------------------------------------------------------------------
	double square (double a)
	{
		return a * a;
	}
	//--------------------------------------------------------------------------------------------
	double sqrt (double a)
	{
		return Math.sqrt (a);
	}
	//--------------------------------------------------------------------------------------------
	double cosine (double angle)
	{
		return Math.cos (angle);
	}
	//--------------------------------------------------------------------------------------------
	double sine (double angle)
	{
		return Math.sin (angle);
	}
	//--------------------------------------------------------------------------------------------
	double naturalLogInt (int argument)
	{
		// Math.log(Math.E) is 1, so this is the natural log truncated toward zero and returned as
		// a double; 10 gives 2.
		return (int) ((Math.log (argument)) / (Math.log (Math.E)));
	}
	//--------------------------------------------------------------------------------------------
	int roundToInt (double arg)
	{
		// Math.round on a double returns a long, so it is narrowed to int here.
		return (int) (Math.round (arg));
	}
	//--------------------------------------------------------------------------------------------
	double absolute( double arg)
	{
		return Math.abs (arg);
	}
	//--------------------------------------------------------------------------------------------
	double arccos( double arg)
	{
		return Math.acos (arg);
	}
	//--------------------------------------------------------------------------------------------
	double arctan (double arg)
	{
		return Math.atan (arg);
	}
	//--------------------------------------------------------------------------------------------
	int sign (double arg)
	{
		// Zero counts as positive and gives 1.
		if (arg < 0) return -1;
		else return 1;
	}
	//--------------------------------------------------------------------------------------------
	String intToString (double arg)
	{
		// Truncates toward zero, so 1.9 gives "1" and -0.5 gives "0". Concatenated for labels, the
		// field "1 -1 0" becomes "1-10".
		return Integer.toString ((int) arg);		// it's passed as a double...
	}
	//--------------------------------------------------------------------------------------------
	public String formatNumber (double p)
	{
	// whole numbers are printed without decimals, others with up to four.
		DecimalFormat num = new DecimalFormat ("##########0.####");
		// 2.0 prints as "2", and 1.23456 prints as "1.2346" after narrowing to float.
		if( p % 1 != 0) return num.format ((float) p);
		else return Integer.toString ((int) p);
	}
	//--------------------------------------------------------------------------------------------
	void readCellParameters ()
	{
	/* reads the cell parameters from the text fields into cellParameters [] (angles converted to
	   radians, the seventh entry holds the cell volume), then stores every selected vector twice
	   in the canvas arrays, labelled (hkl) and [uvw]. */
		int t = -1;
		// Edge lengths are parsed as float and widened; a non-numeric field throws
		// NumberFormatException.
		for (int g = 0; g < 3; g++)
		{
			cellParameters [g] = Float.parseFloat (cellFields [g].getText ());
		}
		for (int g = 3; g < 6; g++)
		{
			cellParameters [g] = Float.parseFloat (cellFields [g].getText ()) * radialConvertionFactor;
		}
		double temp = cosine (cellParameters [3]) * cosine (cellParameters [4]) * cosine (cellParameters [5]);
		// Volume = abc times sqrt(1 - cos²alpha - cos²beta - cos²gamma + 2 cos alpha cos beta cos
		// gamma). For the default 5, 8, 9, 90, 90, 120 cell this is 360 times sqrt(0.75), about
		// 311.8.
		cellParameters [6] = cellParameters [0] * cellParameters [1] * cellParameters [2] * sqrt (1 + (2 * temp) - square (cosine (cellParameters [3])) - square (cosine (cellParameters [4])) - square (cosine (cellParameters [5])));
		for (int g = 0; g < 9; g++)
		{
			// Empty fields are unchecked so the tokenizer below never sees them.
			if (atomFields [g].getText ().trim ().length () == 0) boxes [g].setSelected (false);
		}
		int sel = 0;
		for (int g = 0; g < 9; g++)
		{
			if (boxes [g].isSelected ()) sel ++;		// count selected
		}
		// With nothing selected, a 0 0 0 entry is added so that at least one pair of rows exists.
		if (sel == 0)
		{
			boxes [0].setSelected (true);
			atomFields [0].setText ("0 0 0");
		}
		// Each selected field fills two rows with the same three numbers. The even row is labelled
		// (hkl) and the odd row [uvw], and column 3 holds the row index. "1 1 1" at rows 0 and 1
		// gives "(111)" and "[111]". Extra tokens are ignored; fewer than three throws
		// NoSuchElementException.
		for (int g = 0; g < 9; g++)
		{
		// <---------------------------------------- read text fields and store coordinates ------------------------------------------
			if (boxes [g].isSelected ())
			{
				t++;
				StringTokenizer thisParm = new StringTokenizer (atomFields [g].getText ());
				canvas.points[t][0] = Double.parseDouble (thisParm.nextToken ());
				canvas.points[t][1] = Double.parseDouble (thisParm.nextToken ());
				canvas.points[t][2] = Double.parseDouble (thisParm.nextToken ());
				canvas.points[t][3] = t;
				canvas.labels[t] = intToString (canvas.points [t][0]) + intToString (canvas.points [t][1]) + intToString (canvas.points [t][2]);
				t++;											// fill that up with pairs of arrows
				canvas.points[t][0] = canvas.points [t - 1][0];
				canvas.points[t][1] = canvas.points [t - 1][1];
				canvas.points[t][2] = canvas.points [t - 1][2];
				canvas.points[t][3] = t;
				canvas.labels[t] = "[" + canvas.labels [t - 1] + "]";
				canvas.labels[t - 1] = "(" + canvas.labels [t - 1] + ")";
			}
		}
		// t stops at the last filled row, so nine selected fields give vectorCount = 18.
		vectorCount = t + 1;
	}
	//--------------------------------------------------------------------------------------------
	void computeLattice ()
	{
		double [][] jMatrix = new double [3][3];
		double [] jVector = new double [3];
		double [][] cubeBack = new double [8][3];
		double aa = cellParameters [0];
		double bb = cellParameters [1];
		double cc = cellParameters [2];
		double xAlpha = cellParameters [3], yBeta = cellParameters [4], zGamma = cellParameters [5];
		maxX = maxY = maxZ = -999;
		minX = minY = minZ = 999;
		canvas.camA = canvas.camB = 0;
		// cell axes in Cartesian coordinates
		m[0][0] = (aa * sqrt (1 - square (cosine (xAlpha)) - square (cosine (yBeta)) - square (cosine (zGamma)) + (2 * cosine (xAlpha) * cosine (yBeta) * cosine (zGamma)))) / sine (xAlpha);
		m[0][1] = aa * (cosine (zGamma) - cosine (yBeta) * cosine (xAlpha)) / sine (xAlpha);
		m[0][2] = aa * cosine (yBeta);
		m[1][0] = 0;
		m[1][1] = bb * sine (xAlpha);
		m[1][2] = bb * cosine (xAlpha);
		m[2][0] = 0;
		m[2][1] = 0;
		m[2][2] = cc;
		// invertMatrix overwrites its argument, so it works on this copy and m keeps the direct
		// axes.
		for (int g = 0; g < 3; g++)
		{
			for (int h = 0; h < 3; h++)
			{
				m2[g][h] = m [g][h];
			}
		}
		// nb = 0 means no right-hand side is solved, and the returned code is not checked.
		invertMatrix (m2, 3, 3, jVector, 0);
		double [][] product = new double [3][3];
		for (int g = 0; g <= 2; g++)
		{
			for (int h = 0; h <= 2; h++)
			{
				for (int i = 0; i <= 2; i++)
				{
					product [g][h] += m[g][i] * m2[i][h];		// m times its inverse; the result is not used
				}
			}
		}
		// Each coordinate of the canvas corner table is shifted by 0.5 before it is converted.
		for (int g = 0; g < 8; g++) for (int h = 0; h < 3; h++) cubeBack [g][h] = canvas.corners [g][h] + 0.5;
		for (int g = 0; g < vectorCount; g++)
		{
			double [] temp = new double [3];
			// Even (hkl) rows become m2·(h,k,l), a sum of reciprocal axes, which is normal to that
			// plane. Odd [uvw] rows use the transpose of m, giving u·a + v·b + w·c. For the
			// default cell [110] gives (4.33, 5.5, 0), of length 7.
			if (g % 2 == 0)
			{
				for (int h = 0; h <3; h++)
				{
					for (int t = 0; t < 3; t++)
					{
						temp [h] += m2 [h][t] * canvas.points [g][t];				// multiply the unit vectors by m-1
					}
				}
			}
			else
			{
				for (int h = 0; h <3; h++)
				{
					for (int t = 0; t < 3; t++)
					{
						temp [h] += m [t][h] * canvas.points [g][t];
					}
				}
			}
			// Only the three coordinates are replaced; column 3 keeps the row index.
			for (int h = 0; h < 3; h++) canvas.points[g][h] = temp [h];
			vectorLengths [g] = sqrt ( (temp [0] * temp [0]) + (temp [1] * temp [1]) + (temp [2] * temp [2]) );
			// normalizeScaledVector returns a new row of length sf, so with sf = 2.5 every arrow
			// and every listed length becomes 2.5.
			if (unitAxis.isSelected())
			{
				canvas.points [g] = normalizeScaledVector (canvas.points [g]);		// rescale to unit length
				vectorLengths [g] = 1 * sf;
			}
			labels [g] = canvas.padInt(g + 1, 2) + ". " + canvas.labels [g] + " = " + canvas.padDouble (vectorLengths [g], 7, 3) + " A";			// fill in unit vectors labels
		}
		// Corners use the same transpose of m as [uvw] rows, and each one widens the bounding box.
		for (int g = 0; g < 8; g++)
		{
			double [] temp = new double [3];		// cube corners in Cartesian coordinates
			for (int h = 0; h < 3; h++)
			{
				for (int t = 0; t < 3; t++)
				{
					temp [h] += m [t][h] * cubeBack [g][t];
				}
			}
			for (int h = 0; h < 3; h++) canvas.c[g][h] = temp [h];
			canvas.c [g][3] = g;
			if (canvas.c[g][0] < minX) minX = canvas.c[g][0];
			else if (canvas.c[g][0] > maxX) maxX = canvas.c[g][0];
			if (canvas.c[g][1] < minY) minY = canvas.c[g][1];
			else if (canvas.c[g][1] > maxY) maxY = canvas.c[g][1];
			if (canvas.c[g][2] < minZ) minZ = canvas.c[g][2];
			else if (canvas.c[g][2] > maxZ) maxZ = canvas.c[g][2];
		}
		//--------------lengths of unit vectors----------------------------------------/
		jt1.setText (" LENGTHS:\n------------------\n");
		// Angles are listed for every ordered pair, so each pair appears twice; 18 rows give 306
		// lines. For the default cell, [100] against [010] gives 120 degrees. The directions do
		// not change under unit scaling, so the angles are the same either way.
		for (int g = 0; g < vectorCount; g++) jt1.append (canvas.labels [g] + " " + canvas.padDouble (vectorLengths [g], 6, 3) + "\n");
		jt1.append ("\n ANGLES:\n------------------\n");
		for (int g = 0; g < vectorCount; g++)
		{
			for (int i = 0; i < vectorCount; i++)
			{
				if (g != i)
				{
					float omega =(float) angleBetween (canvas.points [g], canvas.points [i]);	
					jt1.append (canvas.labels [g] + canvas.labels [i] + " " + Float.toString (omega) + "\n");
				}
			}
			jt1.append ("\n");
		}
		// Moves the caret to the start so the output area shows its top.
		jt1.setCaretPosition (0);
	}
	//--------------------------------------------------------------------------------------------
	double angleBetween (double [] o, double [] t)
	{
	/* angle in degrees between two vectors, from the dot product of their versors. */
	   	o = normalizeVector (o); t = normalizeVector (t);
		// The result is in degrees, since dividing by the degree-to-radian factor converts back.
		// The cosine is clamped to [-1, 1]: rounding can push it past 1 for parallel vectors.
		return (Math.acos (Math.max (-1, Math.min (1, o[0] * t[0] + o[1] * t[1] + o[2] * t[2]))) / radialConvertionFactor);
	}
	//--------------------------------------------------------------------------------------------
	double [] normalizeVector (double [] vector)
	{
		double vectorLength = sqrt (square (vector[0]) + square (vector [1]) + square (vector[2]));
		double [] unitVector = new double [3];
		// A zero vector returns zeros instead of dividing by zero, so a 0 0 0 entry reports 90
		// degrees against every other vector.
		if (vectorLength == 0.0)
		{
			unitVector[0] = 0;
			unitVector[1] = 0;
			unitVector[2] = 0;
		}
		else
		{
			unitVector[0] = vector [0] / vectorLength;          	// given a real vector...
			unitVector[1] = vector [1] / vectorLength;
			unitVector[2] = vector [2] / vectorLength;
		}
		return unitVector;			// ... returns the versor
	}
	//--------------------------------------------------------------------------------------------
	double [] normalizeScaledVector (double [] vector)
	{
		double vectorLength = sqrt (square (vector[0]) + square (vector [1]) + square (vector[2]));
		// Four entries: the row index in column 3 is carried over, and the result has length sf,
		// or 0 for a zero vector.
		double [] unitVector = new double [4];
		if (vectorLength == 0.0)
		{
			unitVector[0] = 0;
			unitVector[1] = 0;
			unitVector[2] = 0;
		}
		else
		{
			unitVector[0] = vector [0] / vectorLength;          	// given a real vector...
			unitVector[1] = vector [1] / vectorLength;
			unitVector[2] = vector [2] / vectorLength;
		}
		unitVector [3] = vector [3];
		for (int g = 0; g < 3; g++) unitVector [g] = unitVector [g] * sf;									// ... returns the scaled versor
		return unitVector;
	}
	//--------------------------------------------------------------------------------------------
	void centerScene ()
	{
		// The bounding box midpoint is subtracted from corners and arrows alike, so the arrows
		// stay fixed to the cell while its center moves to the origin.
		double midX = (maxX + minX) / 2;
		double midY = (maxY + minY) / 2;
		double midZ = (maxZ + minZ) / 2;
		for (int g = 0; g < 8; g++)		// just shifts cube corners and axis arrows
		{
			canvas.c [g][0] = canvas.c [g][0] - midX;
			canvas.c [g][1] = canvas.c [g][1] - midY;
			canvas.c [g][2] = canvas.c [g][2] - midZ;
		}
		for (int g = 0; g < vectorCount; g++)
		{
			canvas.points [g][0] = canvas.points [g][0] - midX;
			canvas.points [g][1] = canvas.points [g][1] - midY;
			canvas.points [g][2] = canvas.points [g][2] - midZ;
		}
		// The extents become half widths around the new origin, each max the negative of its min.
		maxX = (maxX - minX) / 2; minX = -maxX; maxY = (maxY - minY) / 2; minY = -maxY; maxZ = (maxZ - minZ) / 2; minZ = -maxZ;
		// Only Y and Z set the scale: s = 180 / max(halfY, halfZ). Half extents of 6 and 4.5 give
		// s = 30.
		double s = 600 / Math.max (maxY, maxZ) * 0.3;	// fit Y and Z into 600 pixels with a reducing factor
		minX = minX * s; maxX = maxX * s; minY = minY * s; maxY = maxY * s; minZ = minZ * s; maxZ = maxZ * s;
		// Each scaled half extent is truncated to int before the largest is taken.
		int largestExtent = Math.max ( Math.max ( (int) maxX, (int) maxY), (int) maxZ);
		// farAway is ten times the largest scaled half-extent, truncated to int.
		canvas.farAway = 10 * largestExtent;
		for (int g = 0; g < 8; g++)		// the rescaling makes sure the unit cell fits inside the window
		{
			canvas.c [g][0] = canvas.c [g][0] * s;
			canvas.c [g][1] = canvas.c [g][1] * s;
			canvas.c [g][2] = canvas.c [g][2] * s;
		}
		for (int g = 0; g < vectorCount; g++)
		{
			canvas.points [g][0] = canvas.points [g][0] * s;
			canvas.points [g][1] = canvas.points [g][1] * s;
			canvas.points [g][2] = canvas.points [g][2] * s;
		}
		// Sorting runs on the final centered and scaled coordinates; both arrays carry their
		// original row index in column 3.
		canvas.points = canvas.sortRows (canvas.points, canvas.labels, 0, vectorCount - 1, 0);
		canvas.c = canvas.sortRows(canvas.c, canvas.labels, 0, 7, 1);
		// biggest receives maxX after scaling.
		canvas.biggest = maxX;
		canvas.repaint ();
	}
	// ------------------------------------------------- matrices ---------------------------------------------------
	public int invertMatrix (double [][] a, int n, int m, double [] b, int nb)
	{
	// Gauss-Jordan elimination with full pivoting, in place.
	// INPUT	[]	a = matrix to invert
	//			[]	b = right hand side vector
	//			n = size of the work arrays
	//			m = order of the matrix used by the loops
	//			nb = if 0 the b vector is ignored
	// OUTPUT	[] a = inverse matrix
	//			[] b = solution vector

		int code = 0;
		// The work arrays are sized by n while every loop runs to m, so n must be at least m.
		int [] pivotCount = new int [n];
		int [][] pivotRowCol = new int [n][2];
		double [] pivotValue = new double [n];
		int irow = 0, icol = 0;
		double det, pivinv;
		double big, dum;
		
		// pivotCount[k] counts how often column k has been used as a pivot. 0 means free and 1 means used.
		for (int ix = 0; ix < m; ix++) pivotCount [ix] = 0;							// clear pivot markers
		det = 1;
		// Each pass picks the largest remaining entry as pivot, ties going to the later one. For
		// [[2,0],[0,4]] the first pass takes 4 and sets that entry to 0.25; the second takes 2 and
		// sets it to 0.5, giving the inverse diag(0.5, 0.25).
		for (int i = 0; i < m; i++)
		{
		// Search for pivot element
			big = 0;
			for (int j = 0; j < m; j++)
			{
				if (pivotCount [j] != 1)
				{
					for (int k = 0; k < m; k++)
					{
						// A column already used more than once ends the routine at once with
						// return value 0.
						if (pivotCount [k] - 1 > 0) return code;
						else if (pivotCount [k] - 1 < 0)
						{
							if (absolute (big) <= absolute (a [j][k]))
							{
								irow = j;
								icol = k;
								big = a [j][k];
							}
						}
					}
				}
			}
			// Marks the pivot column as used so later searches skip it.
			pivotCount [icol]++;
			// Interchange row
			if (irow != icol)
			{
				det = -det;
				for (int l = 0; l < m; l++)
				{
						dum = a [irow][l];
						a [irow][l] = a [icol][l];
						a [icol][l] = dum;
				}
				if (nb != 0)
				{
					dum = b [irow];
					b [irow] = b  [icol];
					b [icol] = dum;
				}
			}
			// divide pivot with the pivot element
			pivotRowCol [i][0] = irow;
			pivotRowCol [i][1] = icol;
			pivotValue [i] = a [icol][icol];
			det = det * pivotValue [i];
			// Setting the pivot to 1 before dividing the row leaves 1/pivot in that place, which
			// is the inverse's entry for it.
			a [icol][icol] = 1;
			for (int l = 0; l < m; l++) a [icol][l] = a [icol][l] / pivotValue [i];
			if (nb != 0) b [icol] = b [icol] / pivotValue [i];
			// reduce non-pivot rows
			for (int lx = 0; lx < m; lx++)
			{
				if (lx != icol)
				{
					// The pivot column of each other row is zeroed before the subtraction, so that
					// column ends up holding inverse entries rather than zeros.
					dum = a[lx][icol];
					a [lx][icol] = 0;
					for (int ly = 0; ly < m; ly++) a [lx][ly] -= a [icol][ly] * dum;
					if (nb != 0) b [lx] -= b [icol] * dum;
				}
			}
		}
		// Interchange columns
		for (int i2 = 0; i2 < m; i2++)
		{
			// Column swaps are undone in the reverse order of the row swaps, which restores the
			// inverse's column order.
			int i = m - i2 - 1;
			if (pivotRowCol [i][0] != pivotRowCol [i][1])
			{
				int ixi = pivotRowCol[i][0];
				int ixj = pivotRowCol[i][1];
				for (int l = 0; l < m; l++)
				{
					dum = a [l][ixi];
					a [l][ixi] = a [l][ixj];
					a [l][ixj] = dum;
				}
			}
		}
		return code;
	}
	void loadConfig ()
	{
		// The path is relative to the working directory. The file holds four lines of red, green
		// and blue: boundary, background, click, then alert.
		String strPath = "lib" + File.separator;
		int red, green, blue;				// configuration card for the JSVCELL module
		try (InputStream config = new BufferedInputStream (new FileInputStream (strPath + "jcell.cfg")))
		{
			BufferedReader configCard = new BufferedReader (new InputStreamReader (config));
			// boundary line:
			StringTokenizer configLine = new StringTokenizer (configCard.readLine ());
			red = Integer.parseInt (configLine.nextToken ()); green = Integer.parseInt (configLine.nextToken ()); blue = Integer.parseInt (configLine.nextToken ());
			boundary = new Color (red, green, blue);
			// background:
			configLine = new StringTokenizer (configCard.readLine ());
			red = Integer.parseInt (configLine.nextToken ()); green = Integer.parseInt (configLine.nextToken ()); blue = Integer.parseInt (configLine.nextToken ());
			bg = new Color (red, green, blue);
			// click:
			configLine = new StringTokenizer (configCard.readLine ());
			red = Integer.parseInt (configLine.nextToken ()); green = Integer.parseInt (configLine.nextToken ()); blue = Integer.parseInt (configLine.nextToken ());
			click = new Color (red, green, blue);
			// alert:
			configLine = new StringTokenizer (configCard.readLine ());
			red = Integer.parseInt (configLine.nextToken ()); green = Integer.parseInt (configLine.nextToken ()); blue = Integer.parseInt (configLine.nextToken ());
			alert = new Color (red, green, blue);
		} catch (Throwable e)
		{
			// The file is closed first. Any failure (missing file, short line, bad number) rewrites
			// the four default lines and reads them again.
			writeDefaultConfig ();
		}
	}
	void writeDefaultConfig ()
	{
		// If the file cannot be opened, for example when lib does not exist, the method returns
		// without reloading and the current colors stay.
		String strPath = "lib" + File.separator;
		PrintStream configCard;
		OutputStream config = null;
		try
		{
			config = new BufferedOutputStream (new FileOutputStream (strPath + "jcell.cfg"));
		} catch (Exception abort) {return;}
		configCard = new PrintStream (config);	
		String tmp = "0 90 90";
		configCard.println (tmp);
		tmp = "255 255 255";
		configCard.println (tmp);
		tmp = "255 255 51";
		configCard.println (tmp);
		tmp = "255 0 0";
		configCard.println (tmp);
		try
		{
			config.close ();
		} catch (IOException e) {};
		// Reads back the lines just written, so the loaded colors match the file.
		loadConfig ();
	}
	void saveConfig ()
	{
		// Overwrites the file on every close; if it cannot be opened, nothing is saved and no
		// error is shown.
		String strPath = "lib" + File.separator;
		PrintStream configCard;
		OutputStream config = null;
		try
		{
			config = new BufferedOutputStream (new FileOutputStream (strPath + "jcell.cfg"));
		} catch (Exception abort) {return;}
		configCard = new PrintStream (config);
		String tmp = "";
		tmp = tmp + colorComponentText (boundary.getRed ());					// boundary line
		tmp = tmp + colorComponentText (boundary.getGreen ());
		tmp = tmp + colorComponentText (boundary.getBlue ());
		String tmp2 = "";
		tmp2 = tmp2 + colorComponentText (bg.getRed ());						// background
		tmp2 = tmp2 + colorComponentText (bg.getGreen ());
		tmp2 = tmp2 + colorComponentText (bg.getBlue ());
		String tmp3 = "";
		tmp3 = tmp3 + colorComponentText (click.getRed ());						// click color
		tmp3 = tmp3 + colorComponentText (click.getGreen ());
		tmp3 = tmp3 + colorComponentText (click.getBlue ());
		String tmp4 = "";
		tmp4 = tmp4 + colorComponentText (alert.getRed ());						// alert color
		tmp4 = tmp4 + colorComponentText (alert.getGreen ());
		tmp4 = tmp4 + colorComponentText (alert.getBlue ());
		// Writes lines in the order loadConfig reads them: boundary, background, click, alert.
		configCard.println (tmp);
		configCard.println (tmp2);
		configCard.println (tmp3);
		configCard.println (tmp4);
		try
		{
			config.close ();
		} catch (IOException e) {};
	}
	/**
	 * Each component gets a trailing space, so (0, 90, 90) is written as "0 90 90 ";
	 * StringTokenizer ignores the trailing space when reading.
	 */
	String colorComponentText (int n)
	{
		return Integer.toString (n) + " ";
	}
}
