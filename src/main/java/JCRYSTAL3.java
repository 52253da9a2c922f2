import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main frame of the program; it registers itself as the listener for every plain menu item
 * (actionPerformed) and every check-box menu item (itemStateChanged), so menu labels double as
 * command keys.
 */
public class JCRYSTAL3
	extends JFrame
	implements ActionListener, ItemListener{
	String version = "1.05";
	static String author = "by Alex Sample";
//  GUI components:
	JFileChooser fileChooser;
	JTabbedPane tabs;
	Font boldFont = new Font("Dialog", Font.BOLD, 12);
	Font menuFont = new Font("Dialog", Font.PLAIN, 12);
	Font smallFont = new Font("Dialog", Font.PLAIN, 10);
	final int sidePanelWidth = 120;
	jpCanvas canvas;
	/**
	 * pi/180 at float precision; multiplying degrees by it gives radians and dividing by it
	 * converts back, as angleBetween does.
	 */
	double degToRad = 0.01745329238474369;
	jpColor colorPanel;
	JTextField titleField;
	JLabel statusLabel;
	/**
	 * Six editable cell fields in cellParams order: a, b, c lengths, then alpha, beta, gamma in
	 * degrees.
	 */
	JTextField[] cellFields = new JTextField[6];
	/**
	 * Derived file names: vrmlFile is set by openFile from the loaded path, povFile and txtFile
	 * from shortName when exporting.
	 */
	String pendingPath;
	String lastOpened;
	String latestVersion = "";
    Color crystalColor = Color.white;
    Color skyColor = new Color(0, 0, 80);
	Color faceColor = Color.cyan;
	float[][][] matrixStack = new float[5][3][3];
	String messageText = "";
	String hklText = "";
	String unitText = "";
    String imageFileName = "image file";
    String currentFile = "newshape";
    String shortName = "newshape"; //without path
    String vrmlFile = "newshape.wrl";
    String povFile = "newshape.pov";
    String txtFile;
    /**
     * Cell parameters a, b, c, alpha, beta, gamma (angles in degrees), filled by loadFile from the
     * file's second line or by readCellFields from the text fields.
     */
    float[] cellParams = new float[6];
    /**
     * Identity until computeCellMatrix runs; its rows then hold the three cell edge vectors in
     * Cartesian coordinates.
     */
    float[][] directMatrix = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
    /**
     * Inverse of directMatrix after computeCellMatrix; rotateVector multiplies Miller indices by
     * it to get face normals.
     */
    float[][] reciprocalMatrix = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
    EDITOR editor;
	boolean editorVisible = true;
	boolean showIndices = false;
	boolean showFaceNumbers = false;
	boolean showDistanceSlider = false;
	boolean showTranslationSlider = false;
	boolean showAxes = false;
	boolean showNormals = false;
	boolean showEdges = true;
	boolean showVertexNumbers = false;
	boolean updatingDistances = false;
	boolean vrmlCreated = false;
	boolean configInSubdir = false;
	boolean panelOnRight = false;
	JPanel centerPanel;
	JPanel sidePanel;
	JPanel editorPanel;
	JPanel optionsPanel;
	JPanel unusedPanel;
	JPanel mainPanel;
	JPanel editorBottomPanel;
	JPanel distancePanel;
	JButton calcButton;
	JButton saveButton;
	JButton newButton;
	JButton openButton;
	JButton gradientStartButton;
	JButton gradientEndButton;
	JButton backgroundButton;
	JButton imageButton;
	JButton autoButton;
	String userDir = "";
	String helpPath = "";
	String htmlDir;
	String photoDir;
	/**
	 * One flag per face, allocated by loadFile; the VRML, HTML and edge exporters emit only faces
	 * flagged true and expect faceData to hold entries for exactly those faces, in order.
	 */
	boolean[] foundFaces;
	String cellLine;
	String titleText = "";
	JSlider distanceSlider;
	JSlider translationSlider;
	JSlider alphaSlider;
	JSlider perspectiveSlider;
	/**
	 * Per-face h, k, l and distance as read from the file, before any Cartesian transform; the
	 * distance slider adds its offset to these base values, so moving it back to zero restores the
	 * file's distances.
	 */
	float[][] faceDistances;
    /**
     * Per-face copy of the editor's selection check boxes, refreshed by updateSelection before any
     * bulk distance change; sized by loadFile.
     */
    boolean[] selection;
    JSplitPane splitPane;
    int unusedIndex;
	int leftOffset = 0;
    int windowWidth = 750;
    int windowHeight = 600;
    int unusedCount = 1;
    int unusedFlag = 0;
    int dataType = 0;
    float[] spareVector = new float[10];
    JCheckBoxMenuItem distanceSliderItem;
    JCheckBoxMenuItem translationSliderItem;
    JCheckBoxMenuItem indicesItem;
    JCheckBoxMenuItem faceNumbersItem;
    JCheckBoxMenuItem stereoItem;
    JCheckBoxMenuItem normalsItem;
    JCheckBoxMenuItem edgesItem;
    JCheckBoxMenuItem vertexNumbersItem;
    JCheckBoxMenuItem editorItem;
    JCheckBoxMenuItem windowsItem;
    JCheckBoxMenuItem javaMetalItem;
    JCheckBoxMenuItem axesItem;
    JMenuBar menuBar;
    ExampleFileFilter jcrFilter;
    ExampleFileFilter hklFilter;
    ExampleFileFilter htmlFilter;
    ExampleFileFilter gifFilter;
    ExampleFileFilter jpgFilter;
    ExampleFileFilter vrmlFilter;
    ExampleFileFilter povFilter;
    ExampleFileFilter exeFilter;
    ExampleFileFilter txtFilter;
    ExampleFileFilter ascFilter;
    boolean autoSearching = false;
	boolean autoCycle = false;
    /**
     * The rotation thread keeps running only while this field still refers to it, so assigning
     * null or a new thread stops the old one at its next loop check; volatile makes that write
     * visible to the running thread.
     */
    volatile Thread animThread = null;
    /**
     * Axis for auto rotation, 1..3 for x..z; animAngle is the per-tick step passed to
     * canvas.rotateAxis and animCounter counts ticks for axis cycling.
     */
    int animMode = 3;
    int animAngle = 3;
    int defaultSteps = 50;
    int animCounter = 0;
    boolean isWindows;
    boolean deleteConfig = false;
    String textEditor;
    String calculatorPath;
    String spareCommand;
    String separator = java.io.File.separator;
    String hklDir = "hkl";
    JCheckBox antialiasCheck;
    JCheckBox gradientCheck;
    JCheckBox transparentCheck;
    JCheckBox backgroundImageCheck;
    JCheckBox shadowCheck;
    JCheckBox drawLinesCheck;
    JCheckBox shadedCheck;
    JCheckBox autoRecalcCheck;
    JRadioButton tiledRadio;
    JRadioButton stretchRadio;
    FilePreviewer previewer;
    FORM2 formPanel;
	FORM1 formExplorer;
    HTMLpref htmlPrefs;
    JCRYSTALfm dirPanel;
    JCRYSTALphoto photoPanel;
    Vector folders = new Vector();
    Vector history = new Vector();
    JCRYSTALwulff stereoPanel;
    JMenu historyMenu;
    JMenu helpMenu;
    /**
     * Name and path pairs of history files that still exist, rebuilt by refreshHistoryMenu; the
     * number in a "history N" command indexes this array.
     */
    String[][] historyEntries;
    String[][] linkEntries;
    int historyCount = 0;
    /**
     * Once history reaches this size after an add, openFile drops the oldest entry, so a session
     * keeps at most 19 entries from its own opens.
     */
    int maxHistory = 20;
    int linkCount = 0;
    Color[] htmlColors = new Color[3];
    String[] htmlValues = {"450", "400", "back0.jpg"};
    boolean javaMetal = true;
    boolean gradientBackground;
    boolean escapePressed = false;
    boolean autoRecalc = true;
    boolean fileEdited = false;
    int searchMode = 0;
    int autoCount = 100;
    /**
     * Upper bound on faces taken from one file; also the row capacity given to the editor.
     */
    int maxFaces = 300; //max number of faces read
    /**
     * Automatic-search settings edited through the Advanced dialog, persisted in the config file
     * and written into exported HTML pages as the tolerance parameter.
     */
    float tolerance = 0.001f;
	float autoDistance = 0.05f;
	boolean twinActive = false;
	int twinType = 0;
	/**
	 * Twin axis or plane normal as a Cartesian unit vector, set by addTwin before it is passed to
	 * the canvas with twinAngle.
	 */
	float[] twinAxis = new float[3];
	float twinAngle = 180.0f;
    boolean povEdges = true;
    boolean povPlanes = true;
    boolean povRender = true;
    float povEdgeRadius = 0.2f;
    int povFaceTransparency = 0;
    int povLightIntensity = 2;
    int povAmbient = 0;
    int povSpecular = 90;
    int povCameraDistance = 10;
    int povDiffuse = 90;
    int povScale = 8;
    int povShininess;
    String povrayPath = "POVRAY" + separator + "bin" + separator + "pvengine.exe";
    Color povLightColor = Color.white;
    POVRAY povrayWindow = null;
    GET_PSFAC psDialog;
	int printCount = 0;

	/**
	 * Status text is always the concatenation of the hkl, message and unit parts, in that order.
	 */
	public void updateStatus() {
		statusLabel.setText(hklText + messageText + unitText);
	}

	public void setStatus(String text) {
		statusLabel.setText(text);
	}

	void printVector(float[] vector) {
		System.out.println(vector[0] + " " + vector[1] + " " + vector[2]);
	}

	/**
	 * paintImmediately repaints synchronously on the calling thread, so the area uncovered by a
	 * closing dialog is redrawn before lengthy work such as a file load starts.
	 */
	void repaintViews() {
		menuBar.paintImmediately(menuBar.getVisibleRect());
		mainPanel.paintImmediately(mainPanel.getVisibleRect());
	}

	void printCounter() {
		System.out.println(printCount++);
	}

	/**
	 * Starts a background thread that repeatedly rotates the canvas about one axis until
	 * animThread is replaced or cleared; any earlier rotation thread stops because it no longer
	 * matches the field.
	 */
	public void startRotation(int mode, double steps) {
//  mode 1..3 (x..z), -5 cycles through all axes
		animMode = mode;
		// The step is truncated to an int, so 3.0 becomes 3 and 2.9 becomes 2; fractional steps
		// are lost.
		animAngle = (int) steps;
		// Mode -5 starts cycling at axis 3 and advances 3, 1, 2, 3, and so on.
		if (mode == -5){
			autoCycle = true;
			animMode = 3;
		}
		else
			autoCycle = false;
		animCounter = 1;
		if (animThread != null)
			animThread = null;
		// The new thread is stored before it starts, so its first loop check already sees itself
		// in the field.
		animThread =
			new Thread(){
				public void run(){
					setStatus("STOP with SPACE or Double Click");
					// Compares the field with this thread object each tick; clearing the field
					// from the menu, the Stop command or a new startRotation ends the loop.
					while(animThread == this){
						canvas.dragging = true;
						// With cycling on, the counter reaches 64 after about 64 ticks; the thread
						// then pauses 500 ms, moves to the next axis (wrapping 3 to 1) and
						// restarts the count, so each axis gets roughly 64 steps.
						if (autoCycle && animCounter % 64 == 0){
							try{Thread.sleep(500);}catch(InterruptedException ex){}
							animMode++;
							if (animMode > 3)
								animMode = 1;
							animCounter = 0;
						}
						if (autoCycle)
							animCounter++;
						canvas.rotateAxis(animMode, animAngle);
						// Sleeping 10 ms per step caps the rate at about 100 rotation steps per
						// second.
						try{Thread.sleep(10);}catch(InterruptedException ex){}
					}
					// Runs only after the loop exits: dragging is cleared and a final repaint is
					// requested.
					canvas.dragging = false;
					canvas.repaint();
				}
			};
		animThread.start();
	}

	public void showMessage(String message) {
		JOptionPane.showMessageDialog(this, message, "message",
			JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Builds everything in a fixed order: file filters and folders, OS detection, configuration
	 * and links (both needed before the menus that show them), menus, editor and canvas widgets,
	 * tabs and layout, look and feel, then shows the window and loads the history, background
	 * image and HTML preferences.
	 */
	public JCRYSTAL3() {
		addWindowListener(
			new WindowAdapter(){
				public void windowClosing(WindowEvent event){
					// Closing the window saves the configuration before the JVM exits, so settings
					// changed in the session persist.
					saveConfig();
					System.exit(0);
				}
			}
		);
		exeFilter = new ExampleFileFilter("exe", "Executable file");
		jcrFilter = new ExampleFileFilter("jcr", "JCRYSTAL input file");
		hklFilter = new ExampleFileFilter("hkl", "JCRYSTAL input file");
		htmlFilter = new ExampleFileFilter("html", "HTML file");
		gifFilter = new ExampleFileFilter("gif", "GIF image file");
		jpgFilter = new ExampleFileFilter("jpg", "JPG image file");
		vrmlFilter = new ExampleFileFilter("wrl", "VRML2.0 file");
		povFilter = new ExampleFileFilter("pov", "POVRAY file");
		txtFilter = new ExampleFileFilter("txt", "Text file");
		ascFilter = new ExampleFileFilter("asc", "GemCad ASC file");
		fileChooser = new JFileChooser();
		fileChooser.addChoosableFileFilter(hklFilter);
		fileChooser.addChoosableFileFilter(jpgFilter);
		fileChooser.addChoosableFileFilter(gifFilter);
		// The previewer is attached as the chooser accessory, so every open and save dialog in
		// this class shows it.
		previewer = new FilePreviewer(fileChooser);
		fileChooser.setAccessory(previewer);
		// userDir always ends with a separator, so later paths are built by plain concatenation,
		// such as userDir + "PIC".
		userDir = System.getProperty("user.dir") + separator;
		helpPath = userDir + "lib" + separator + "jcrystalhelp.chm";
		htmlDir = userDir + separator + "html" + separator;
		photoDir = userDir + separator + "photo" + separator;
		detectOs();
		initDefaults();
		// The splash is created before config loading and closed only after the look and feel is
		// applied near the end of construction.
		opening splash = new opening(userDir, 0);
		// Must run before the menus and canvas are created: it sets window size, panel side,
		// editor visibility, look and feel and the background colour that those widgets read.
		loadConfig();
		loadLinks();
		dirPanel = new JCRYSTALfm(this, ".");

		// The group makes the two look-and-feel items mutually exclusive, so itemStateChanged only
		// needs to watch windowsItem.
		ButtonGroup laf = new ButtonGroup();
		javaMetalItem = new JCheckBoxMenuItem("Java-Metal", javaMetal);
		windowsItem = new JCheckBoxMenuItem("Windows", !javaMetal);
		laf.add(javaMetalItem);
		laf.add(windowsItem);
		distanceSliderItem = new JCheckBoxMenuItem("Distance slider", showDistanceSlider);
		translationSliderItem = new JCheckBoxMenuItem("Translation slider", showTranslationSlider);
		indicesItem = new JCheckBoxMenuItem("Show indices (hkl)", showIndices);
		faceNumbersItem = new JCheckBoxMenuItem("Show face numbers", showFaceNumbers);
		stereoItem = new JCheckBoxMenuItem("Stereo pair", false);
		normalsItem = new JCheckBoxMenuItem("Show normals", showNormals);
		edgesItem = new JCheckBoxMenuItem("Show edges", showEdges);
		vertexNumbersItem = new JCheckBoxMenuItem("Show vertex numbers", showVertexNumbers);
		editorItem = new JCheckBoxMenuItem("Editor", editorVisible);
		axesItem = new JCheckBoxMenuItem("Show Axes", showAxes);
		menuBar = new JMenuBar();
		menuBar.setLayout(new FlowLayout(FlowLayout.LEFT,5,2));
		this.setJMenuBar(menuBar);
		JMenu menu = new JMenu("File");
		menu.setFont(menuFont);
		menu.setMnemonic(KeyEvent.VK_F);
		addMenuItem(menu, "Open hkl-file");
		addMenuItem(menu, "New hkl-file");
		addMenuItem(menu, "");
		addMenuItem(menu, "Reload");
		addMenuItem(menu, "");
		addMenuItem(menu, "Save");
		addMenuItem(menu, "Save as");
		addMenuItem(menu, "");
		JMenu subMenu = new JMenu("Export ..");
		subMenu.setFont(menuFont);
		addMenuItem(subMenu, "Save as PS");
		addMenuItem(subMenu, "Save as HTML");
		addMenuItem(subMenu, "Save as JPG");
		addMenuItem(subMenu, "Save as GIF");
		addMenuItem(subMenu, "Save as TXT");
		addMenuItem(subMenu, "");
		addMenuItem(subMenu, "Save as VRML");
		addMenuItem(subMenu, "Add to VRML");
		addMenuItem(subMenu, "");
		addMenuItem(subMenu, "Save as POVRAY");
		menu.add(subMenu);
		addMenuItem(menu, "");
		addMenuItem(menu, "Print");
		addMenuItem(menu, "");
		addMenuItem(menu, "Exit");
		menuBar.add(menu);

		menu = new JMenu("View");
		menu.setFont(menuFont);
		menu.setMnemonic(KeyEvent.VK_V);
		addCheckItem(menu, editorItem);
		addCheckItem(menu, distanceSliderItem);
		addMenuItem(menu, "");
		addMenuItem(menu, "Editor swap side");
		addMenuItem(menu, "View VRML file");
		addMenuItem(menu, "");
		subMenu = new JMenu("GUI appearance ..");
		subMenu.setFont(menuFont);
		addCheckItem(subMenu, javaMetalItem);
		addCheckItem(subMenu, windowsItem);
		menu.add(subMenu);
		addMenuItem(menu, "");

		addMenuItem(menu, "1. Unit cell viewer");
		addMenuItem(menu, "2. Stereogram");
		addMenuItem(menu, "3. Laue patterns");
		addMenuItem(menu, "4. Periodic table");
		addMenuItem(menu, "5. Paper models");
		menuBar.add(menu);

		menu = new JMenu("Edit");
		menu.setFont(menuFont);
		menu.setMnemonic(KeyEvent.VK_E);
		addMenuItem(menu, "Form explorer");
		addMenuItem(menu, "");
		addMenuItem(menu, "Unselect all faces");
		addMenuItem(menu, "Remove selected faces");
		addMenuItem(menu, "Reset distance slider");
		addMenuItem(menu, "");
		addMenuItem(menu, "Advanced ..");
		addMenuItem(menu, "Automatic distance");
		menuBar.add(menu);

		menu = new JMenu("Display");
		menu.setFont(menuFont);
		menu.setMnemonic(KeyEvent.VK_D);
		addMenuItem(menu, "Fit to screen");
		addMenuItem(menu, "");
		addMenuItem(menu, "Shaded");
		addMenuItem(menu, "Custom color");
		addMenuItem(menu, "Wire frame");
		addMenuItem(menu, "Anaglyph");
		addMenuItem(menu, "Vertices");
		addMenuItem(menu, "Line drawing 1");
		addMenuItem(menu, "Line drawing 2");
		addMenuItem(menu, "");
		addCheckItem(menu, indicesItem);
		addCheckItem(menu, faceNumbersItem);
		addCheckItem(menu, vertexNumbersItem);
		addMenuItem(menu, "");
		addCheckItem(menu, edgesItem);
		addCheckItem(menu, normalsItem);
		addCheckItem(menu, axesItem);
		addMenuItem(menu, "");
		addCheckItem(menu, stereoItem);
		menuBar.add(menu);

		menu = new JMenu("Rotation");
		menu.setFont(menuFont);
		menu.setMnemonic(KeyEvent.VK_R);
		addMenuItem(menu, "Stop auto rotation");
		addMenuItem(menu, "");
		addMenuItem(menu, "Around X:  90 deg");
		addMenuItem(menu, "Around X: -90 deg");
		addMenuItem(menu, "Around X:  custom");
		addMenuItem(menu, "Around X:  auto");
		addMenuItem(menu, "");
		addMenuItem(menu, "Around Y:  90 deg");
		addMenuItem(menu, "Around Y: -90 deg");
		addMenuItem(menu, "Around Y:  custom");
		addMenuItem(menu, "Around Y:  auto");
		addMenuItem(menu, "");
		addMenuItem(menu, "Around Z:  90 deg");
		addMenuItem(menu, "Around Z: -90 deg");
		addMenuItem(menu, "Around Z:  custom");
		addMenuItem(menu, "Around Z:  auto");
		menuBar.add(menu);

		menu = new JMenu("Options");
		menu.setFont(menuFont);
		menu.setMnemonic(KeyEvent.VK_O);
		addMenuItem(menu, "Create templates");
		addMenuItem(menu, "Print periodic table");
		addMenuItem(menu, "Enter Euler Angles");
		menuBar.add(menu);

		historyMenu = new JMenu("History");
		historyMenu.setFont(menuFont);
		historyMenu.setMnemonic(KeyEvent.VK_H);
		JMenuItem item;
		addMenuItem(historyMenu, "Cancel");
		addMenuItem(historyMenu, "");
		// historyCount is still zero at this point, so this loop adds no entries;
		// refreshHistoryMenu fills the menu from history after the window is shown.
		for (int i=0; i < historyCount; i++){
			item = new JMenuItem(historyEntries[i][0]);
			item.setActionCommand("history " + Integer.toString(i));
			item.addActionListener(this);
			item.setFont(smallFont);
			item.setBackground(new Color(230, 230, 230));
			item.setToolTipText(historyEntries[i][1]);
			historyMenu.add(item);
		}
		addMenuItem(historyMenu, "");
		addMenuItem(historyMenu, "Clear history");
		menuBar.add(historyMenu);

		helpMenu = new JMenu("Help");
		helpMenu.setFont(menuFont);
		addMenuItem(helpMenu, "About");
		addMenuItem(helpMenu, "");
		addMenuItem(helpMenu, "Show key bindings");
		addMenuItem(helpMenu, "Help on JCrystal");
		addMenuItem(helpMenu, "");
		addMenuItem(helpMenu, "JCrystal homepage");
		addMenuItem(helpMenu, "Submit bug report");
		addMenuItem(helpMenu, "Check for updates");
		addMenuItem(helpMenu, "");
		addMenuItem(helpMenu, "Web databases");
		addMenuItem(helpMenu, "");
		subMenu = new JMenu("Internet links ..");
		subMenu.setFont(menuFont);
		for (int i=0; i < linkCount; i++){
			item = new JMenuItem(linkEntries[i][0]);
			// The command carries the URL after "LINK: "; actionPerformed splits on whitespace and
			// opens the second token.
			item.setActionCommand("LINK: " + linkEntries[i][1]);
			item.addActionListener(this);
			item.setFont(menuFont);
			item.setToolTipText(linkEntries[i][1]);
			subMenu.add(item);
		}
		helpMenu.add(subMenu);
		menuBar.add(helpMenu);

		// Each cell field gets the same small size and tint; their order must match cellParams
		// indices 0..5.
		for (int i=0; i<6; i++){
			cellFields[i] = new JTextField();
			cellFields[i].setPreferredSize(new Dimension(50, 18));
			cellFields[i].setBackground(new Color(248, 246, 217));
			cellFields[i].setFont(smallFont);
		}
		// The canvas starts at the window size loaded from the configuration.
		canvas = new jpCanvas(this, windowWidth, windowHeight);
		statusLabel = new JLabel();
		statusLabel.setPreferredSize(new Dimension(40, 15));
		statusLabel.setFont(smallFont);
		statusLabel.setForeground(Color.black);
		// The editor is sized for maxFaces rows, so loadFile must not hand it more faces than
		// that.
		editor = new EDITOR(maxFaces, this);
		// Each toolbar button shows the icon with a trailing underscore normally and swaps to the
		// plain-named icon on mouse-over, with border and margin removed so only the image shows.
		autoButton = new JButton("", new ImageIcon("lib/images/auto_.gif"));
		autoButton.setBorderPainted(false);
		autoButton.setFocusPainted(false);
		autoButton.setMargin(new Insets(0, 0, 0, 0));
		autoButton.setRolloverEnabled(true);
		autoButton.setRolloverIcon(new ImageIcon("lib/images/auto.gif"));
		autoButton.setToolTipText("automatically search distances");
		saveButton = new JButton("", new ImageIcon("lib/images/save_.gif"));
		saveButton.setBorderPainted(false);
		saveButton.setFocusPainted(false);
		saveButton.setMargin(new Insets(0, 0, 0, 0));
		saveButton.setRolloverEnabled(true);
		saveButton.setRolloverIcon(new ImageIcon("lib/images/save.gif"));
		saveButton.setToolTipText("save present crystal data");
		newButton = new JButton("", new ImageIcon("lib/images/new_.gif"));
		newButton.setBorderPainted(false);
		newButton.setFocusPainted(false);
		newButton.setMargin(new Insets(0, 0, 0, 0));
		newButton.setRolloverEnabled(true);
		newButton.setRolloverIcon(new ImageIcon("lib/images/new.gif"));
		newButton.setToolTipText("create new crystal file");
		openButton = new JButton("", new ImageIcon("lib/images/open_.gif"));
		openButton.setBorderPainted(false);
		openButton.setFocusPainted(false);
		openButton.setMargin(new Insets(0, 0, 0, 0));
		openButton.setRolloverEnabled(true);
		openButton.setRolloverIcon(new ImageIcon("lib/images/open.gif"));
		openButton.setToolTipText("open crystal file");
		calcButton = new JButton("", new ImageIcon("lib/images/calc_.gif"));
		calcButton.setBorderPainted(false);
		calcButton.setFocusPainted(false);
		calcButton.setMargin(new Insets(0, 0, 0, 0));
		calcButton.setRolloverEnabled(true);
		calcButton.setRolloverIcon(new ImageIcon("lib/images/calc.gif"));
		calcButton.setToolTipText(" recalculate crystal shape");
		autoButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// autoSearching is raised and searchMode reset only for the duration of the
					// reload; the flag is cleared again even though loadFile returns normally.
					autoSearching = true;
					searchMode = 0;
					loadFile(currentFile);
					autoSearching = false;
				}
			}
		);

		calcButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Recalculates by having the editor write its rows to the file "tmp" and
					// reading that file back, so unsaved edits take effect without touching the
					// current file.
					reloadFile("tmp");
				}
			}
		);

		saveButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Saves in place only for a named file that is not an imported .FAC or .SHD
					// file; those and the default "newshape" name go through the Save dialog,
					// because imported files are parsed from a converted copy rather than from
					// their own text.
					if (currentFile.indexOf("newshape") == -1 && !currentFile.toUpperCase().endsWith(".FAC") && !currentFile.toUpperCase().endsWith(".SHD")){
						editor.saveFile(currentFile);
					}
					else {
						saveFile();
					}
				}
			}
		);

		newButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					newFile();
				}
			}
		);

		openButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Tab index 1 is the "Dir" file browser, so this button simply switches the
					// side panel to it.
					tabs.setSelectedIndex(1);
				}
			}
		);

		antialiasCheck = new JCheckBox("Antialiasing", true);
		antialiasCheck.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					canvas.antialias = antialiasCheck.isSelected();
					canvas.repaint();
				}
			}
		);

		gradientCheck = new JCheckBox("Gradient Background", gradientBackground);
		// The canvas back buffer follows the gradient setting from the config before the user
		// touches the box.
		canvas.useBackBuffer = gradientBackground;
		gradientCheck.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					canvas.useBackBuffer = gradientCheck.isSelected();
					canvas.repaint();
				}
			}
		);

		backgroundImageCheck = new JCheckBox("Background Image", false);
		backgroundImageCheck.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					canvas.useImage = backgroundImageCheck.isSelected();
					canvas.repaint();
				}
			}
		);

		transparentCheck = new JCheckBox("Transparent Crystal", false);
		transparentCheck.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					canvas.useAlpha = transparentCheck.isSelected();
					canvas.repaint();
				}
			}
		);

		shadowCheck = new JCheckBox("Shadow", false);
		shadowCheck.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event){
					canvas.showAxes = shadowCheck.isSelected();
					canvas.repaint();
				}
			}
		);

		shadedCheck = new JCheckBox("Shaded", true);
		shadedCheck.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event){
					canvas.shaded = shadedCheck.isSelected();
					canvas.repaint();
				}
			}
		);

		tiledRadio = new JRadioButton("Tiled", false);
		tiledRadio.setFont(menuFont);
		tiledRadio.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event){
					canvas.tileImage = tiledRadio.isSelected();
					canvas.repaint();
				}
			}
		);

		stretchRadio = new JRadioButton("Stretch", true);
		stretchRadio.setFont(menuFont);
		stretchRadio.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event){
					// Stretch and Tiled are in one ButtonGroup, so tileImage is true exactly when
					// Stretch is not selected.
					canvas.tileImage = !stretchRadio.isSelected();
					canvas.repaint();
				}
			}
		);

		ButtonGroup bgroup = new ButtonGroup();
		bgroup.add(stretchRadio);
		bgroup.add(tiledRadio);

		gradientStartButton = new JButton();
		gradientStartButton.setBackground(canvas.gradientStart);
		gradientStartButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event){
					canvas.gradientStart = chooseColor(canvas.gradientStart);
					gradientStartButton.setBackground(canvas.gradientStart);
					// Dropping the back buffer forces the canvas to rebuild the gradient with the
					// new start colour on its next paint.
					canvas.backBuffer = null;
					canvas.repaint();
				}
			}
		);

		gradientEndButton = new JButton();
		gradientEndButton.setBackground(canvas.gradientEnd);
		gradientEndButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event){
					canvas.gradientEnd = chooseColor(canvas.gradientEnd);
					gradientEndButton.setBackground(canvas.gradientEnd);
					canvas.backBuffer = null;
					canvas.repaint();
				}
			}
		);

		backgroundButton = new JButton();
		backgroundButton.setBackground(skyColor);
		backgroundButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event){
					skyColor = chooseColor(skyColor);
					backgroundButton.setBackground(skyColor);
					canvas.repaint();
				}
			}
		);

		imageButton = new JButton(imageFileName);
		imageButton.setFont(menuFont);

		imageButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// "?" marks that no file was chosen; the image is only loaded after the dialog
					// is approved.
					String path = "?";
					fileChooser.setCurrentDirectory(new File(userDir));
					fileChooser.setFileFilter(jpgFilter);
					if (fileChooser.showOpenDialog(JCRYSTAL3.this) == JFileChooser.APPROVE_OPTION) {
						path = fileChooser.getSelectedFile().getAbsolutePath();
						if (path != "?"){
							canvas.loadImage(path);
							imageFileName = path;
							imageButton.setText(fileChooser.getSelectedFile().getName());
							canvas.repaint();
						}
					}
				}
			}
		);

		// Horizontal slider from 1 to 10 starting at 5; the listener divides by 10, so a value of
		// 7 gives an alpha of 0.7 and the range is 0.1 to 1.0.
		alphaSlider = new JSlider(0, 1, 10, 5);
		alphaSlider.addChangeListener(
			new ChangeListener() {
				public void stateChanged(ChangeEvent e){
					canvas.alpha = alphaSlider.getValue() / 10f;
					canvas.repaint();
				}
			}
		);

		// Slider from 1 to 9; the listener sets eyeScale = 10 - value, so 1 gives 9 and 9 gives 1,
		// and any movement switches perspective on for good.
		perspectiveSlider = new JSlider(0, 1, 9, 5);
		perspectiveSlider.addChangeListener(
			new ChangeListener() {
				public void stateChanged(ChangeEvent evt){
					canvas.perspective = true;
					canvas.eyeScale = 10 - perspectiveSlider.getValue();
					canvas.repaint();
				}
			}
		);

		TitledBorder gradientBorder		= new TitledBorder(new EtchedBorder(), " Gradient background ");
		TitledBorder normalBorder		= new TitledBorder(new EtchedBorder(), " Normal background ");
		TitledBorder transparencyBorder	= new TitledBorder(new EtchedBorder(), " Transparency ");
		TitledBorder switchesBorder		= new TitledBorder(new EtchedBorder(), " Switches ");
		TitledBorder bgImageBorder		= new TitledBorder(new EtchedBorder(), " Background image ");
		TitledBorder formBorder			= new TitledBorder(new EtchedBorder(), " Add a form ");
		new TitledBorder(new EtchedBorder(), " Html preferences ");
		TitledBorder perspectiveBorder	= new TitledBorder(new EtchedBorder(), " Perspective ");
		EmptyBorder emptyBorder			= new EmptyBorder(5, 5, 5, 5);
		JPanel panel, gradientPanel, p1, p2, p3, p4, p5, p6;
		JPanel radioPanel				= new JPanel();
		radioPanel.setLayout(new GridLayout(1, 3, 0, 3));
		radioPanel.add(new JLabel(""));
		radioPanel.add(stretchRadio);
		radioPanel.add(tiledRadio);

		gradientPanel = new JPanel();
		gradientPanel.setBorder(new CompoundBorder(gradientBorder, emptyBorder));
		gradientPanel.setLayout(new GridLayout(1, 2, 3, 3));
		gradientPanel.add(gradientStartButton);
		gradientPanel.add(gradientEndButton);

		p1 = new JPanel();
		p1.setBorder(new CompoundBorder(normalBorder, emptyBorder));
		p1.setLayout(new GridLayout(1, 1, 3, 3));
		p1.add(backgroundButton);

		p2 = new JPanel();
		p2.setBorder(new CompoundBorder(bgImageBorder, emptyBorder));
		p2.setLayout(new GridLayout(1, 1, 3, 3));
		p2.add(imageButton);

		p3 = new JPanel();
		p3.setBorder(new CompoundBorder(transparencyBorder, emptyBorder));
		p3.setLayout(new GridLayout(1, 1, 3, 3));
		p3.add(alphaSlider);

		p6 = new JPanel();
		p6.setBorder(new CompoundBorder(perspectiveBorder, emptyBorder));
		p6.setLayout(new GridLayout(1, 1, 3, 3));
		p6.add(perspectiveSlider);

		p5 = new JPanel();
		p5.setLayout(new GridLayout(1, 2, 3, 3));
		p5.add(shadowCheck);
		p5.add(shadedCheck);

		panel = new JPanel();
		panel.setPreferredSize(new Dimension(250, 190));
		panel.setBorder(new CompoundBorder(switchesBorder, emptyBorder));
		panel.setLayout(new GridLayout(6, 1, 3, 3));
		panel.add(antialiasCheck);
		panel.add(gradientCheck);
		panel.add(backgroundImageCheck);
		panel.add(radioPanel);
		panel.add(transparentCheck);
		panel.add(p5);

		p4 = new JPanel();
		p4.setPreferredSize(new Dimension(250, 295));
		p4.setLayout(new GridLayout(5, 1, 3, 3));
		p4.add(gradientPanel);
		p4.add(p1);
		p4.add(p2);
		p4.add(p3);
		p4.add(p6);

		autoRecalcCheck = new JCheckBox("", true);
		autoRecalcCheck.setToolTipText("Automatically recalculate when slider used");
		autoRecalcCheck.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event){
					autoRecalc = autoRecalcCheck.isSelected();
				}
			}
		);
		autoRecalcCheck.setPreferredSize(new Dimension(10,15));

		// Range -500 to 500 in hundredths of a distance unit, so the slider shifts selected faces
		// by at most 5.0 either way.
		distanceSlider = new JSlider(JSlider.VERTICAL);
		distanceSlider.setPaintTrack(true);
		distanceSlider.setOpaque(false);
		distanceSlider.setMinimum(-500);
		distanceSlider.setMaximum(500);
		distanceSlider.setValue(0);
		distanceSlider.addChangeListener(
			new ChangeListener() {
				public void stateChanged(ChangeEvent e){
					// Selection must be refreshed first because the loop below reads it to choose
					// which faces to move.
					updateSelection();
					int updated = 0;
					for (int i = 0; i < canvas.planeCount; i++) {
						if (selection[i]) {
							// The offset is applied to the base distance in faceDistances, not to
							// the current plane, so changes do not accumulate: base 1.0 with
							// slider value 25 gives 1.25, and returning to 0 gives 1.0 again.
							canvas.planes[i][3] = faceDistances[i][3]
								+ distanceSlider.getValue() / 100.0f;
							updated++;
							editor.setCell(i, 3, canvas.planes[i][3]);
						}
					}
					// With auto recalculation off, the planes and editor cells change but the
					// shape is not rebuilt or marked edited.
					if (!autoRecalc)
						return;
					if (updated > 0){
						// updatingDistances is raised only while the canvas rebuilds; loadFile
						// checks the same flag to avoid reloading the editor and resetting this
						// slider.
						updatingDistances = true;
						canvas.buildVertices();
						canvas.buildFaces();
						updatingDistances = false;
						markEdited();
						canvas.repaint();
					}
				}
			}
		);

		distancePanel = new JPanel();
		distancePanel.setLayout(new BorderLayout(0, 0));
		distancePanel.add("North", autoRecalcCheck);
		distancePanel.add("Center", distanceSlider);

		translationSlider = new JSlider(JSlider.HORIZONTAL);
		translationSlider.setPaintTrack(true);
		translationSlider.setBackground(skyColor);
		// The range is half the canvas width either side of zero, taken from the canvas size at
		// construction time.
		translationSlider.setMinimum(-canvas.getSize().width/2);
		translationSlider.setMaximum(canvas.getSize().width/2);
		translationSlider.setValue(0);
		translationSlider.addChangeListener(
			new ChangeListener() {
				public void stateChanged(ChangeEvent e){
					canvas.repaint();
				}
			}
		);
		colorPanel = new jpColor(this);
		titleField = new JTextField();
		titleField.setPreferredSize(new Dimension(200, 18));
		titleField.setFont(smallFont);

		JPanel cellPanel = new JPanel();
		// Two rows of three fields: a, b, c on top and alpha, beta, gamma below.
		cellPanel.setLayout(new GridLayout(2, 3));
		for (int i=0; i<6; i++)
			cellPanel.add(cellFields[i]);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout(5, 2));
		topPanel.add("West", new JLabel(" cell"));
		topPanel.add("North", titleField);
		topPanel.add("Center", cellPanel);

		JPanel closePanel = new JPanel();
		closePanel.setLayout(new GridLayout(1, 5));
		closePanel.add(openButton);
		closePanel.add(newButton);
		closePanel.add(saveButton);
		closePanel.add(calcButton);
		closePanel.add(autoButton);

		editorBottomPanel = new JPanel();
		editorBottomPanel.setLayout(new GridLayout(2, 1));
		editorBottomPanel.add(colorPanel);
		editorBottomPanel.add(closePanel);

		editorPanel = new JPanel();
		editorPanel.setLayout(new BorderLayout(2, 10));
		editorPanel.add("North", topPanel);
		editorPanel.add("Center", editor);
		editorPanel.add("South", editorBottomPanel);

		optionsPanel = new JPanel();
		optionsPanel.add(panel);
		optionsPanel.add(p4);

		// FORM2 supplies the point-group box that loadFile sets from the file's cell line.
		formPanel = new FORM2(this);
		p1 = new JPanel();
		p1.setBorder(new CompoundBorder(formBorder, emptyBorder));
		p1.setLayout(new GridLayout(1, 1, 3, 3));
		p1.add(formPanel);

		htmlPrefs = new HTMLpref(this);
		p2 = new JPanel();
		p2.setBorder(emptyBorder);
		p2.setLayout(new GridLayout(1, 1, 3, 3));
		p2.add(htmlPrefs);

		// The three hemisphere buttons set the stereogram projectionMode to 1 (upper), 0 (lower)
		// or 2 (both); they share one ButtonGroup.
		JRadioButton upperHemis = new JRadioButton(" Upper Hemisphere", false);
		JRadioButton lowerHemis = new JRadioButton(" Lower Hemisphere", false);
		JRadioButton bothHemis  = new JRadioButton(" Both Hemispheres", true);
		drawLinesCheck          = new JCheckBox(" Draw Lines", false);

		upperHemis.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event){
					stereoPanel.projectionMode = 1;
					stereoPanel.repaint();
				}
			}
		);

		lowerHemis.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event){
					stereoPanel.projectionMode = 0;
					stereoPanel.repaint();
				}
			}
		);

		bothHemis.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event){
					stereoPanel.projectionMode = 2;
					stereoPanel.repaint();
				}
			}
		);

		drawLinesCheck.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event){
					stereoPanel.showLines = drawLinesCheck.isSelected();
					stereoPanel.repaint();
				}
			}
		);

		JButton anglesButton = new JButton("Calculate Angle");
		anglesButton.setMargin(new Insets(0,0,0,0));
		anglesButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event){
					new TOOLangle(JCRYSTAL3.this);
				}
			}
		);
		bgroup = new ButtonGroup();
		bgroup.add(upperHemis);
		bgroup.add(lowerHemis);
		bgroup.add(bothHemis);

		p6 = new JPanel();
		p6.setBorder(emptyBorder);
		p6.setLayout(new GridLayout(6, 1, 3, 3));
		p6.add(upperHemis);
		p6.add(lowerHemis);
		p6.add(bothHemis);
		p6.add(drawLinesCheck);
		p6.add(new JLabel(""));
		p6.add(anglesButton);
		stereoPanel = new JCRYSTALwulff(this);

		p5 = new JPanel();
		p5.setBorder(emptyBorder);
		p5.setLayout(new BorderLayout());
		p5.add("North", new JLabel("Stereographic Projection", JLabel.CENTER));
		p5.add("Center", stereoPanel);
		p5.add("South", p6);

		photoPanel = new JCRYSTALphoto(this);
		tabs = new JTabbedPane();
		// Tab order matters: index 1 ("Dir") is selected by the open button and the Open menu
		// command.
		tabs.addTab("Editor", null, editorPanel, null);
		tabs.addTab("Dir", null, dirPanel, null);
		tabs.addTab("Form", null, p1, null);
		tabs.addTab("Options", null, optionsPanel, null);
		tabs.addTab("Html", null, p2, null);
		tabs.addTab("P", null, photoPanel, null);
		tabs.addTab("W", null, p5, null);
		printCounter();
		sidePanel = new JPanel();
		sidePanel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), new EmptyBorder(5, 5, 5, 5)));
		sidePanel.setLayout(new BorderLayout());
		sidePanel.add("Center", tabs);
		sidePanel.setPreferredSize(new Dimension(280, 600));
		centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.add("Center", canvas);
		// The side panel and distance slider placement follow the config values read earlier by
		// loadConfig.
		if (showDistanceSlider)
			centerPanel.add("West", distanceSlider);
		centerPanel.add("South", canvas.toolbar);
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add("Center", centerPanel);
		if (editorVisible){
			if (!panelOnRight)
				mainPanel.add("West", sidePanel);
			else
				mainPanel.add("East", sidePanel);
		}
		centerPanel.repaint();
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new BorderLayout(2, 2));
		statusPanel.add("Center", statusLabel);
		// Applied after all widgets exist so the whole component tree picks up the chosen look and
		// feel; errors are swallowed inside.
		updateLookAndFeel();
		splash.close();
		printCounter();
		getContentPane().add("South", statusLabel);
		getContentPane().add("Center", mainPanel);
		setTitle("JCrystal \u00A9 ExampleSoft, 2006");
		showWindow();
		// Split-pane divider positions are set only after showWindow, since proportional locations
		// need a laid-out component.
		dirPanel.mainSplit.setDividerLocation(1.0);
		dirPanel.leftSplit.setDividerLocation(100);
		dirPanel.favoriteCombo.setSelectedIndex(0);
		editor.setDefaults();
		// Builds the History menu from entries loaded by loadConfig, listing only files that still
		// exist.
		refreshHistoryMenu();
		// A missing or unreadable background image is ignored.
		try { canvas.loadImage(imageFileName); }
		catch(Exception e){ }
		htmlPrefs.setColors(htmlColors, htmlValues);
		System.out.println("SW visible");
		registerKeys();
		String name = "";
		// If a file named a.tmp exists in the working directory, its first line is read as a path
		// and opened; a missing, null or empty line opens nothing.
		if (new File("a.tmp").exists()){
			try{ Thread.sleep(100); }
			catch(InterruptedException ex){}
			try {
				InputStream in = new BufferedInputStream(new FileInputStream("a.tmp"));
				name = new BufferedReader(new InputStreamReader(in)).readLine();
				in.close();
			}
			catch(Throwable t){ }
			try{ Thread.sleep(100); }
			catch(InterruptedException ex){}
			if (name != null && name.length() > 0)
				openFile(name);
		}
	}

	/**
	 * Sizes the frame from the configured width and height and centres it on the screen: a 750 by
	 * 600 window on a 1920 by 1080 screen is placed at (585, 240).
	 */
	void showWindow() {
		setSize(windowWidth, windowHeight);
		Toolkit tk = Toolkit.getDefaultToolkit();
		int centerX = tk.getScreenSize().width/2;
		int centerY = tk.getScreenSize().height/2;
		setLocation(centerX - getSize().width/2, centerY - getSize().height/2);
		setVisible(true);
	}

	/**
	 * Passing the literal "" adds a separator; any other label becomes a menu item whose action
	 * command is its label text, which actionPerformed compares against, so renaming a label also
	 * means changing the matching branch there.
	 */
	void addMenuItem(JMenu menu, String itemName) {
		if (itemName == "")
			menu.addSeparator();
		else {
			JMenuItem item = new JMenuItem(itemName);
			item.addActionListener(this);
			item.setFont(menuFont);
			menu.add(item);
		}
	}

	/**
	 * Adds a bold, disabled label with no listener; the literal "" again adds a separator.
	 */
	void addDisabledItem(JMenu menu, String itemText) {
		if (itemText == "")
			menu.addSeparator();
		else {
			JMenuItem item = new JMenuItem(itemText);
			item.setEnabled(false);
			item.setFont(boldFont);
			menu.add(item);
		}
	}

	/**
	 * Check-box items report to itemStateChanged rather than actionPerformed.
	 */
	void addCheckItem(JMenu menu, JCheckBoxMenuItem menuItem) {
		menuItem.addItemListener(this);
		menuItem.setFont(menuFont);
		menu.add(menuItem);
	}

	/**
	 * Resets the editor and sets planeCount to zero so the canvas draws nothing; currentFile and
	 * the loaded arrays are left as they were.
	 */
	void newFile() {
		System.out.println("NEW");
		editor.setDefaults();
		canvas.planeCount = 0;
		canvas.repaint();
	}

	/**
	 * Joins the six cell field texts with single spaces and trims the ends, such as "5.0 5.0 5.0
	 * 90.0 90.0 90.0".
	 */
	public String getCellValues() {
		String s = "";
		for (int i=0; i<6; i++)
			s += cellFields[i].getText() + " ";
		return s.trim();
	}

	/**
	 * Whole numbers print as integers and others with up to five decimals, with any comma decimal
	 * separator turned into a dot: 2.0 gives "2", -0.5 gives "-0.5" and 1.234567 gives "1.23457".
	 */
	public String formatDistance(double v) {
		String pattern = "##########0.#####";
		String s = "";
		DecimalFormat format = new DecimalFormat(pattern);
		if (v % 1.0 != 0.0)
			s = format.format((float)v);
		else
			s = Integer.toString((int)v);
		return s.replace(',', '.');
	}

	/**
	 * Same as formatDistance but non-integers always get four decimals: 1.5 gives "1.5000" while
	 * 3.0 still gives "3".
	 */
	public String formatDistance4(double v) {
		String pattern = "##########0.0000";
		String s = "";
		DecimalFormat format = new DecimalFormat(pattern);
		if (v % 1.0 != 0.0)
			s = format.format((float)v);
		else
			s = Integer.toString((int)v);
		return s.replace(',', '.');
	}

	/**
	 * Removes the side panel when shown, otherwise adds it on the configured side;
	 * setVisible(true) forces the frame to lay out again.
	 */
	public void toggleSidePanel() {
		if (sidePanel.isShowing()){
			mainPanel.remove(sidePanel);
		}
		else{
			if (!panelOnRight)
				mainPanel.add("West", sidePanel);
			else
				mainPanel.add("East", sidePanel);
		}
		setVisible(true);
	}

	/**
	 * Re-adding a component under a new BorderLayout position moves it from its old spot, so
	 * flipping panelOnRight and adding again swaps the side panel, and the distance panel when
	 * visible, to the other edge.
	 */
	void swapSides() {
		panelOnRight = !panelOnRight;
		if (!panelOnRight)
			mainPanel.add("West", sidePanel);
		else
			mainPanel.add("East", sidePanel);
		if (distanceSlider.isShowing()){
			if (!panelOnRight)
				centerPanel.add("West", distancePanel);
			else
				centerPanel.add("East", distancePanel);
		}
		setVisible(true);
	}

	/**
	 * Returns the original colour when the chooser is cancelled (it then returns null) or throws,
	 * so callers always get a usable colour.
	 */
	public Color chooseColor(Color col) {
		Color c = col;
		try{c = JColorChooser.showDialog(this, "Color Chooser", col);} catch(Exception e){ c = col; }
		if (c == null)
			c = col;
		return c;
	}

	/**
	 * Handles all check-box menu items, then repaints the canvas once for whichever item changed.
	 */
	public void itemStateChanged(ItemEvent e) {
		// Only the Windows item is tested: the ButtonGroup toggles both items, so its state alone
		// decides javaMetal.
		if (e.getItem() == windowsItem){
			javaMetal = !windowsItem.isSelected();
			updateLookAndFeel();
		}
		// Hkl indices and face numbers are mutually exclusive labels; turning one on clears the
		// other's flag and menu check.
		if (e.getItem() == indicesItem) {
			showIndices = indicesItem.getState();
			if (showIndices) {
				showFaceNumbers = false;
				faceNumbersItem.setState(false);
			}
		}
		else if (e.getItem() == axesItem) {
			showAxes = axesItem.getState();
		}
		else if (e.getItem() == faceNumbersItem) {
			showFaceNumbers = faceNumbersItem.getState();
			if (showFaceNumbers) {
				showIndices = false;
				indicesItem.setState(false);
			}
		}
		else if (e.getItem() == vertexNumbersItem)
			showVertexNumbers = vertexNumbersItem.getState();
		else if (e.getItem() == translationSliderItem) {
			// Showing the translation slider places it at the centre panel's South edge;
			// setVisible(true) re-lays out the frame.
			showTranslationSlider = translationSliderItem.getState();
			if (!showTranslationSlider)
				centerPanel.remove(translationSlider);
			else
				centerPanel.add("South", translationSlider);
			setVisible(true);
		}
		else if (e.getItem() == distanceSliderItem) {
			showDistanceSlider = distanceSliderItem.getState();
			// The distance panel goes on the canvas edge nearest the side panel: West when the
			// panel is on the left, East when it is on the right.
			if (!showDistanceSlider)
				centerPanel.remove(distancePanel);
			else {
				if (!panelOnRight)
					centerPanel.add("West", distancePanel);
				if (panelOnRight)
					centerPanel.add("East", distancePanel);
			}
			setVisible(true);
		}
		if (e.getItem() == stereoItem) {
			canvas.stereo = stereoItem.getState();
		}
		if (e.getItem() == normalsItem) {
			showNormals = normalsItem.getState();
		}
		if (e.getItem() == edgesItem) {
			showEdges = edgesItem.getState();
		}
		if (e.getItem() == editorItem) {
			toggleSidePanel();
		}
		canvas.repaint();
	}

	/**
	 * Opens a face file: shows a wait cursor, clears the editor, derives the VRML name, loads the
	 * file and records it in history; any failure is printed and the cursor is restored.
	 */
	public void openFile(String path)  {
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		String trueName = path;
		repaintViews();
		vrmlCreated = false;
		editor.clearRows();
		currentFile = path;
		// The VRML name keeps the whole path minus its extension: "hkl/quartz.hkl" becomes
		// "VRML/hkl/quartz.wrl".
		if (trueName.lastIndexOf(".") != -1)
			vrmlFile = "VRML/" + trueName.substring(0, trueName.lastIndexOf(".")) + ".wrl";
		else
			vrmlFile = "VRML/" + trueName + ".wrl";
		setVisible(true);
		if (path.toUpperCase().endsWith(".FAC"))
			JOptionPane.showMessageDialog(this,
				"FACES3.5 files do not contain proper distance values.\n" +
				"Distances have to be adjusted manually.");
		try {
			loadFile(currentFile);
			// shortName is the text after the last separator, or the whole path when there is
			// none.
			shortName = path.substring(path.lastIndexOf(separator) + 1);
			if (isNewHistory(currentFile)){
				String[] v = new String[2];
				v[0] = shortName;
				v[1] = currentFile;
				history.addElement(v);
				// Dropping the oldest entry when the size hits maxHistory keeps the list below 20
				// after each add.
				if (history.size() == maxHistory)
					history.removeElementAt(0);
				refreshHistoryMenu();
			}
		}
		catch(Throwable t){ System.out.println("OPEN_FILE ERROR: " + t.toString()); }
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Asks for a target in the hkl folder; on approval the editor writes its rows there, the file
	 * becomes current and the title updates.
	 */
	public void saveFile() {
		String path = "?";
		File file = new File(hklDir);
		fileChooser.setCurrentDirectory(file);
		fileChooser.setFileFilter(hklFilter);
		int returnVal = fileChooser.showSaveDialog(this);
		repaintViews();
		if (returnVal == JFileChooser.APPROVE_OPTION){
			path = fileChooser.getSelectedFile().getAbsolutePath();
			if (path != "?"){
				currentFile = path;
				editor.saveFile(currentFile);
				updateTitle();
			}
		}
	}

	/**
	 * Keys are bound on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they fire
	 * wherever focus is inside the window.
	 */
	void registerKeys() {
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		ActionListener action = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Only raises escapePressed; no code in this class clears it.
				escapePressed = true;
				System.out.println("<ESCAPE>");
			}
		};
		this.getRootPane().registerKeyboardAction(action, stroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		KeyStroke stroke2 = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false);
		ActionListener action2 = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Delete removes the editor rows whose selection boxes are ticked.
				editor.removeSelectedRows();
			}
		};
		this.getRootPane().registerKeyboardAction(action2, stroke2, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		KeyStroke stroke4 = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
		ActionListener action4 = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Enter asks the editor to select rows sharing a colour.
				editor.selectSameColor();
			}
		};
		this.getRootPane().registerKeyboardAction(action4, stroke4, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}

	/**
	 * Repaints first, then tests the command against every label in sequence with no else
	 * branches, so each matching branch runs and unrecognised commands do nothing.
	 */
	public void actionPerformed(ActionEvent event) {
		repaintViews();
		String cmd = event.getActionCommand();
		// Makes sure the side panel is visible, then switches to the Dir tab from which files are
		// opened.
		if (cmd == "Open hkl-file"){
			if (!sidePanel.isShowing()){
				mainPanel.add("West", sidePanel);
				setVisible(true);
			}
			tabs.setSelectedIndex(1);
			repaintViews();
		}
		if (cmd == "Enter Euler Angles")
			enterEulerAngles();
		// Same as the auto button: raises autoSearching for the duration of a reload of the
		// current file.
		if (cmd == "Automatic distance"){
			autoSearching = true;
			searchMode = 0;
			loadFile(currentFile);
			autoSearching = false;
		}
		// Same save rule as the save button: in place for a named hkl file, through the dialog for
		// new or imported files.
		if (cmd == "Save"){
			if (currentFile.indexOf("newshape") == -1 && !currentFile.toUpperCase().endsWith(".FAC") && !currentFile.toUpperCase().endsWith(".SHD"))
				editor.saveFile(currentFile);
			else
				saveFile();
		}
		if (cmd == "Save as")
			saveFile();
		if (cmd == "Remove selected faces")
			editor.removeSelectedRows();
		if (cmd == "New hkl-file"){
			newFile();
		}

		// Exports the canvas offscreen image; the dialog starts in the PIC folder under userDir.
		if (cmd == "Save as JPG") {
			String path = "?";
			File file = new File(userDir + "PIC");
			fileChooser.setCurrentDirectory(file);
			fileChooser.setFileFilter(jpgFilter);
			int returnVal = fileChooser.showSaveDialog(this);
			repaintViews();
			if (returnVal == JFileChooser.APPROVE_OPTION){
				path = fileChooser.getSelectedFile().getAbsolutePath();
				if (path != "?")
					saveJpg(path);
			}
		}
		if (cmd == "Save as GIF") {
			String path = "?";
			File file = new File(userDir + "PIC");
			fileChooser.setCurrentDirectory(file);
			fileChooser.setFileFilter(gifFilter);
			int returnVal = fileChooser.showSaveDialog(this);
			repaintViews();
			if (returnVal == JFileChooser.APPROVE_OPTION){
				path = fileChooser.getSelectedFile().getAbsolutePath();
				if (path != "?")
					saveGif(path);
			}
		}
		if (cmd == "Save as HTML")
			saveHtml();
		// The dialog proposes vrmlFile; a successful write sets vrmlCreated, which the View VRML
		// command requires.
		if (cmd == "Save as VRML"){
			String path = "?";
			File file = new File(userDir + "VRML");
			fileChooser.setCurrentDirectory(file);
			fileChooser.setFileFilter(vrmlFilter);
			fileChooser.setSelectedFile(new File(vrmlFile));
			int returnVal = fileChooser.showSaveDialog(this);
			repaintViews();
			if (returnVal == JFileChooser.APPROVE_OPTION){
				path = fileChooser.getSelectedFile().getAbsolutePath();
				if (path != "?"){
					vrmlFile = path;
					try{saveVrml(vrmlFile, 0); vrmlCreated = true;}
					catch(IOException e){}
				}
			}
		}
		// Proposes a .pov name built from shortName up to its first dot, such as "quartz.hkl"
		// giving "quartz.pov", creates the folder if needed and opens the settings window sized
		// from canvas.maxX; the scene itself is written by savePovray, which this branch does not
		// call.
		if (cmd == "Save as POVRAY"){
			String path = "?";
			povFile = shortName;
			if (povFile.indexOf(".") != -1)
				povFile = povFile.substring(0, povFile.indexOf("."));
			povFile += ".pov";
			File file = new File(userDir + "POVRAY");
			if (!file.exists())
				file.mkdir();
			System.out.println(userDir + "POVRAY");
			fileChooser.setCurrentDirectory(file);
			fileChooser.setFileFilter(povFilter);
			fileChooser.setSelectedFile(new File(povFile));
			int returnVal = fileChooser.showSaveDialog(this);
			repaintViews();
			if (returnVal == JFileChooser.APPROVE_OPTION){
				path = fileChooser.getSelectedFile().getAbsolutePath();
				if (path != "?"){
					povFile = path;
					if (povrayWindow == null || !povrayWindow.isShowing()){
						povrayWindow = new POVRAY(this, canvas.maxX);
					}
				}
			}
		}

		// Proposes a .txt name from shortName the same way, in a report folder created on demand,
		// then writes the report with saveReport.
		if (cmd == "Save as TXT"){
			String path = "?";
			txtFile = shortName;
			if (txtFile.indexOf(".") != -1)
				txtFile = txtFile.substring(0, txtFile.indexOf("."));
			txtFile += ".txt";
			File file = new File(userDir + "report");
			if (!file.exists())
				file.mkdir();
			fileChooser.setCurrentDirectory(file);
			fileChooser.setFileFilter(txtFilter);
			fileChooser.setSelectedFile(new File(txtFile));
			int returnVal = fileChooser.showSaveDialog(this);
			repaintViews();
			if (returnVal == JFileChooser.APPROVE_OPTION){
				path = fileChooser.getSelectedFile().getAbsolutePath();
				if (path != "?"){
					txtFile = path;
					saveReport(path);
				}
			}
		}

		if (cmd == "Editor swap side")
			swapSides();
		// Mode 1 rewrites the existing VRML file with its old content followed by the current
		// shape.
		if (cmd == "Add to VRML")
			try{saveVrml(vrmlFile, 1);}catch(IOException e){}
		// Render modes set here: 0 shaded, 1 custom colour, 2 wire frame, 3 anaglyph, 4 vertices,
		// 5 and 6 line drawings; the VRML, HTML and ray-tracer exporters read the same numbers.
		if (cmd == "Line drawing 1"){
			canvas.renderMode = 5;
			canvas.repaint();
		}
		if (cmd == "Line drawing 2"){
			canvas.renderMode = 6;
			canvas.repaint();
		}
		if (cmd == "Vertices"){
			canvas.renderMode = 4;
			canvas.repaint();
		}
		if (cmd == "Anaglyph"){
			canvas.renderMode = 3;
			canvas.repaint();
		}
		if (cmd == "Wire frame"){
			canvas.renderMode = 2;
			canvas.repaint();
		}
		if (cmd == "Custom color"){
			canvas.renderMode = 1;
			canvas.repaint();
		}
		if (cmd == "Shaded"){
			canvas.renderMode = 0;
			canvas.repaint();
		}
		// The dialog returns a file name, zoom text and title; the zoom text must parse as a
		// float.
		if (cmd == "Save as PS"){
			GET_PSFAC ds = new GET_PSFAC(this, "save as PostScript (*.PS)", "jcrystal", " ");
			if (ds.isConfirmed())
				exportPostScript(ds.getFileName(), Float.parseFloat(ds.getZoomText()), ds.getTitleText());
		}
		if (cmd == "Print")
			canvas.printDocument();
		if (cmd == "Exit"){
			saveConfig();
			dispose();
			System.exit(0);
		}
		// rotateAxis takes axis 1..3 for x..z and an angle in degrees, so these items turn by a
		// quarter turn either way.
		if (cmd == "Around X:  90 deg")
			canvas.rotateAxis(1, 90.0f);
		if (cmd == "Around X: -90 deg")
			canvas.rotateAxis(1, -90.0f);
		if (cmd == "Around Y:  90 deg")
			canvas.rotateAxis(2, 90.0f);
		if (cmd == "Around Y: -90 deg")
			canvas.rotateAxis(2, -90.0f);
		if (cmd == "Around Z:  90 deg")
			canvas.rotateAxis(3, 90.0f);
		if (cmd == "Around Z: -90 deg")
			canvas.rotateAxis(3, -90.0f);
		// The custom prompts read a float from an input dialog; cancelling or typing a non-number
		// throws out of this handler.
		if (cmd == "Around X:  custom")
			canvas.rotateAxis(1, askFloat("angle [deg] - X axis (screen normal)", 45.0f));
		if (cmd == "Around Y:  custom")
			canvas.rotateAxis(2, askFloat("angle [deg] - Y axis (horizontal)", 45.0f));
		if (cmd == "Around Z:  custom")
			canvas.rotateAxis(3, askFloat("angle [deg] - Z axis (vertical)", 45.0f));
		// Each auto command clears any running thread and starts a new one turning 3 degrees per
		// 10 ms tick about the chosen axis.
		if (cmd == "Around X:  auto"){
			if (animThread != null)
				animThread = null;
			startRotation(1, 3.0);
		}
		if (cmd == "Around Y:  auto"){
			if (animThread != null)
				animThread = null;
			startRotation(2, 3.0);
		}
		if (cmd == "Around Z:  auto"){
			if (animThread != null)
				animThread = null;
			startRotation(3, 3.0);
		}
		// Clearing the field makes the rotation thread exit its loop and repaint.
		if (cmd == "Stop auto rotation" && animThread != null){
			animThread = null;
			setStatus("");
		}
		// Resets both zoom and savedZoom to the fit value computed by the canvas and leaves rotate
		// mode.
		if (cmd == "Fit to screen"){
			canvas.zoom = canvas.savedZoom = canvas.fitZoom;
			canvas.rotateMode = false;
			canvas.repaint();
		}
		if (cmd == "Write cartesian")
			canvas.saveCartFile();
		if (cmd == "Show key bindings")
			showKeyBindings();
		if (cmd == "Show mouse functions"){
			if (animThread != null)
				animThread = null;
			canvas.extraPass = 2;
			canvas.repaint();
		}
		// Rebuilds the split pane with the editor and canvas in swapped order; leftOffset becomes
		// the window width when the editor is on the right, 0 otherwise.
		if (cmd == "Swap left <> right" && editorVisible){
			panelOnRight = !panelOnRight;
			getContentPane().remove(splitPane);
			if (!panelOnRight){
				splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false,
					editorPanel, centerPanel);
				leftOffset = 0;
			}
			else{
				splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false,
					centerPanel, editorPanel);
				leftOffset = getSize().width;
			}
			splitPane.setDividerSize(2);
			splitPane.resetToPreferredSizes();
			getContentPane().add("Center", splitPane);
			setVisible(true);
		}
		if (cmd == "Reset distance slider")
			distanceSlider.setValue(0);
		if (cmd == "Unselect all faces"){
			editor.clearSelection();
			distanceSlider.setValue(0);
		}
		// Sets every selected face to the same absolute distance and rebuilds the shape, using the
		// same updatingDistances guard as the slider.
		if (cmd == "Set distances"){
			float newD = askFloat("new distance", 1.0f);
			updateSelection();
			int n = 0;
			for (int i = 0; i < canvas.planeCount; i++) {
				if (selection[i]) {
					canvas.planes[i][3] = newD;
					n++;
					editor.setCell(i, 3, canvas.planes[i][3]);
				}
			}
			if (n > 0){
				updatingDistances = true;
				canvas.buildVertices();
				canvas.buildFaces();
				updatingDistances = false;
				canvas.repaint();
			}
		}
		if (cmd == "View VRML file"){
			if (vrmlCreated)
				new Vrml97Viewer("file:" + vrmlFile, 450, 450);
			else
				showInfo("create VRML file first !");
		}
		if (cmd == "Color chooser"){
			JColorChooser chooser = new JColorChooser();
			JColorChooser.showDialog(this, "face color", faceColor);
			faceColor = chooser.getColor();
			System.out.println(chooser.getColor().toString());
			setVisible(true);
		}

		if (cmd == "Form explorer")
			formExplorer = new FORM1(this);
		if (cmd == "Help on JCrystal")
			BrowserControl.displayURL("file://" + helpPath);
		if (cmd == "Help on JCrystal_")
			new HtmlPanel(helpPath);

		// Must return here: "Clear history" also contains "history", and falling into the next
		// branch would try to parse "history" as an index.
		if (cmd == "Clear history"){
			history.removeAllElements();
			historyCount = 0;
			refreshHistoryMenu();
			return;
		}
		// The number after "history" indexes historyEntries; the handler refuses a null row or a
		// path that no longer exists before opening it.
		if (cmd.indexOf("history") != -1) {
			historyMenu.setPopupMenuVisible(false);
			repaintViews();
			StringTokenizer st = new StringTokenizer(cmd);
			st.nextToken();
			int index = Integer.parseInt(st.nextToken());
			if (historyEntries[index][0] == null){
				showInfo("File not found!");
				return;
			}
			if (!(new File(historyEntries[index][1])).exists()){
				showInfo("File does not exist!");
				return;
			}
			shortName = historyEntries[index][0];
			currentFile = historyEntries[index][1];
			openFile(currentFile);
		}
		if (cmd.indexOf("LINK:") != -1) {
			StringTokenizer st = new StringTokenizer(cmd);
			st.nextToken();
			openUrl(st.nextToken());
		}

		// These three commands open fixed web pages; the update check then runs in the background.
		if (cmd.indexOf("JCrystal homepage") != -1)
			openUrl("http://www.vendor.example");
		if (cmd.indexOf("Submit bug report") != -1)
			openUrl("http://www.vendor.example/bugreport.html");
		if (cmd.indexOf("Check for updates") != -1){
			openUrl("http://www.vendor.example/support/jcrystalsupport.htm");
			checkUpdates();
		}
		if (cmd == "Add rotation twin")
			addTwin(1);
		if (cmd == "Add contact twin")
			addTwin(2);
		if (cmd == "Add reflection twin")
			addTwin(3);
		if (cmd == "Undo twinning")
			undoTwin();
		// The three viewers receive cellParams after readCellFields has refreshed it from the text
		// fields.
		if (cmd == "1. Unit cell viewer"){
			readCellFields();
			new JSVCELL(this, cellParams, 700, 550);
		}
		if (cmd == "2. Stereogram"){
			readCellFields();
			new JSTEREOGRAM(this, cellParams, 700, 600);
		}
		if (cmd == "3. Laue patterns"){
			readCellFields();
			new JLauegram2(this, cellParams, 700, 600);
		}

		if (cmd == "4. Periodic table")
			new jpt(this);
		if (cmd == "5. Paper models")
			new JPaperModel(this);
		if (cmd == "About")
			new opening(userDir, 1);
		if (cmd == "Print periodic table")
			new TOOLpteprint();
		if (cmd == "Web databases")
			new DB(this, userDir + "lib" + separator);
		if (cmd == "Advanced ..")
			editTolerance();
		if (cmd == "Reload")
			openFile(currentFile);
		if (cmd == "Create templates")
			createTemplates();
	}

	/**
	 * Creates the templates folder, requires templates.exe in the working directory and asks for
	 * confirmation before running it.
	 */
	void createTemplates(){
		File f = new File("hkl" + separator + "Templates");
		if (!f.exists())
			f.mkdir();
		if (!(new File("templates.exe")).exists()){
			showMessage("File templates.exe not found !");
			return;
		}
		// Indexing {true, false} with the dialog result maps YES (0) to true and NO (1) to false,
		// so only YES proceeds.
		if (!new boolean[]{true, false}[JOptionPane.showConfirmDialog(null,
				"JCrystal will create more than 4000 template files\n" +
				"(courtesy of Dana Fields, www.minerals.example )\n" +
				"\n" +
				"The files will be extracted in the folder JCrystal\\hkl\\Templates\n" +
				"The hkl-lists have to be edited to obtain the true shapes.\n" +
				"Do you wish to proceed ?",
				"Creating template files", JOptionPane.YES_NO_OPTION)])
			return;
		repaint();
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		runProgram("templates.exe");
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Starts the command without waiting for it; an IOException from exec is ignored, and
	 * setVisible(true) brings the frame back afterwards.
	 */
	public void runProgram(String programName){
		System.out.println("<executing ..>" + programName);
		try {
			Runtime.getRuntime().exec(programName);
		}
		catch (IOException e) { }
		setVisible(true);
	}

	/**
	 * Opens the help file through the Windows url.dll handler; failures are ignored.
	 */
	public void openHelp() {
		try {
			Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + helpPath);
		}
		catch (IOException e) { }
	}

	/**
	 * Passes the current tolerance, distance decrement and cycle count to the dialog and copies
	 * its three fields back, printing each new value.
	 */
	void editTolerance(){
		SetTolerance tol = new SetTolerance(this, tolerance, autoDistance, autoCount);
		tolerance = tol.tolerance;
		System.out.println("tolerance = " + tolerance);
		autoDistance = tol.distanceDecrement;
		System.out.println("dAuto     = " + autoDistance);
		autoCount = tol.maxCycles;
		System.out.println("nAuto     = " + autoCount);
	}

	/**
	 * Expects three numbers separated by whitespace, such as "30 45 60"; fewer shows an error,
	 * while a non-number or a cancelled dialog throws instead.
	 */
	void enterEulerAngles(){
		float[] e = new float[3];
		String input = JOptionPane.showInputDialog(this, "Enter Euler Angles  e1 e2 e3");
		StringTokenizer st = new StringTokenizer(input);
		int n = 0;
		if (st.hasMoreTokens()){
			n++; e[0] = Float.parseFloat(st.nextToken());
		}
		if (st.hasMoreTokens()){
			n++; e[1] = Float.parseFloat(st.nextToken());
		}
		if (st.hasMoreTokens()){
			n++; e[2] = Float.parseFloat(st.nextToken());
		}
		if (n == 3){
			// The shape is first rebuilt from the editor rows, so the angles apply to a freshly
			// loaded orientation rather than on top of the current view.
			reloadFile("tmp");
			canvas.rotateByAngles(e[0], e[1], e[2]);
		}
		else
			showInfo("wrong input format!");
	}

	/**
	 * Clears the twin and mirror flags and reloads the current file, which rebuilds the single
	 * crystal.
	 */
	void undoTwin(){
		twinActive = false;
		canvas.mirrored = false;
		openFile(currentFile);
	}

//  twinType 1 rotation, 2 contact, 3 reflection
	void addTwin(int twinType){
		if (!twinActive){
			this.twinType = twinType;
			twinActive = true;
			// A contact twin always uses a 180 degree angle; only type 1 asks for its own angle,
			// keeping the old angle if the reply does not parse.
			if (twinType == 2)
				twinAngle = 180f;
			int[] twin = new int[3];
			String input = "0";
			String[] messages = {
				"rotation axis [u v w]",
				"reflection plane (h k l)",
				"contact plane (h k l)",
				"contact plane (h k l)"
			};
			input = JOptionPane.showInputDialog(this, messages[this.twinType - 1]);
			StringTokenizer st = new StringTokenizer(input);
			int n = 0;
			if (st.hasMoreTokens()){
				n++;
				twin[0] = Integer.parseInt(st.nextToken());
			}
			if (st.hasMoreTokens()){
				n++;
				twin[1] = Integer.parseInt(st.nextToken());
			}
			if (st.hasMoreTokens()){
				n++;
				twin[2] = Integer.parseInt(st.nextToken());
			}
			if (twinType == 1){
				input = JOptionPane.showInputDialog(this, "rotation angle");
				try{twinAngle = Float.parseFloat(input.trim());}catch(Exception ex){}
			}
			// Three integers are required; they are taken as a reciprocal-frame vector, turned
			// Cartesian by rotateVector and normalised, so "1 1 0" in a unit cubic cell becomes
			// (0.7071, 0.7071, 0).
			if (n == 3){
				for (int i = 0; i < 3; i++)
					twinAxis[i] = twin[i];
				twinAxis = normalize(rotateVector(twinAxis));
				canvas.applyTransform(twinAxis, twinAngle);
				return;
			}
			showInfo("wrong input format!");
		}
		else{
			showInfo("This is already a twin!");
		}
	}

	/**
	 * Appends ".html" unless the name already contains ".HTM" in any case, so "a.htm" stays while
	 * "crystal" becomes "crystal.html"; a written page is then opened in the browser.
	 */
	void saveHtml(){
		String path = "?";
		File file = new File(htmlDir);
		fileChooser.setCurrentDirectory(file);
		fileChooser.setFileFilter(htmlFilter);
		int returnVal = fileChooser.showSaveDialog(this);
		repaintViews();
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			path = fileChooser.getSelectedFile().getAbsolutePath();
			if (path != "?") {
				if (path.toUpperCase().indexOf(".HTM") == -1)
					path += ".html";
				if (saveHtmlFile(path))
					BrowserControl.displayURL("file://" + path);
				else
					showMessage("cannot save " + path);
			}
		}
	}

	/**
	 * Shows an input dialog and parses the reply as a float; cancelling or a non-number throws.
	 */
	float askFloat(String message, float defValue){
		return Float.parseFloat(JOptionPane.showInputDialog(this, message));
	}

	/**
	 * Copies each editor selection box into selection; both arrays need at least planeCount
	 * entries, which loadFile provides.
	 */
	void updateSelection(){
		for (int i = 0; i < canvas.planeCount; i++)
			selection[i] = editor.colorBoxes[i].isSelected();
	}

	/**
	 * Appends ".jpg" unless the name already ends with it in any case and encodes the canvas
	 * offscreen image at quality 75.
	 */
	public void saveJpg(String path) {
		String trueName = path;
		if (!trueName.toUpperCase().endsWith(".JPG"))
			trueName += ".jpg";
		FileOutputStream out = null;
		try{out = new FileOutputStream(trueName);}catch(Exception e){ }
		new JpegEncoder(canvas.offscreenImage, 75, out).encode();
	}

	/**
	 * Appends ".gif" when missing and encodes the offscreen image's pixel source; encoder IO
	 * errors are printed.
	 */
	public void saveGif(String path) {
		String trueName = path;
		if (!trueName.toUpperCase().endsWith(".GIF"))
			trueName += ".gif";
		FileOutputStream out = null;
		try{out = new FileOutputStream(trueName);}catch(Exception e){ }
		try{
			new GifEncoder(canvas.offscreenImage.getSource(), out).encode();
		}catch(IOException e){System.err.println(e.toString());}
	}

	/**
	 * Keeps the form panel's colour button and the colour panel in step with the new face colour.
	 */
	void setFaceColor(Color col){
		faceColor = col;
		formPanel.colorButton.setBackground(col);
		colorPanel.repaint();
	}

	float square(double x){
		return (float)(x*x);
	}

	float sqrt(float x){
		return (float)Math.sqrt(x);
	}

	float cosF(double x){
		return (float)Math.cos(x);
	}

	float sinF(double x){
		return (float)Math.sin(x);
	}

	/**
	 * The result is truncated to a whole number before returning: 10 gives ln 10 = 2.30, which
	 * becomes 2.0.
	 */
	float naturalLog(int x){
		return (int)(Math.log(x) / Math.log(Math.E));
	}

	int roundValue(float value){
		return Math.round(value);
	}

	float absValue(float value){
		return Math.abs(value);
	}

	float acosF(double x){
		return (float)Math.acos(x);
	}

	/**
	 * Zero counts as positive, so sign(0) is 1.
	 */
	int sign(double x){
		return ((x < 0) ? -1 : 1);
	}

	public void showInfo(String message) {
		JOptionPane.showMessageDialog(this, message);
	}

	float vectorLength(float[] v){
		return sqrt(square(v[0]) + square(v[1]) + square(v[2]));
	}

	/**
	 * Angle in degrees from the dot product of the two unit vectors: (1,0,0) and (0,1,0) give
	 * acos(0) = 90; a zero vector normalises to all zeros and also yields 90.
	 */
	public float angleBetween(float[] v1, float[] v2) {
		float[] u1 = normalize(v1);
		float[] u2 = normalize(v2);
		return (float)(acosF(
			u1[0]*u2[0] +
			u1[1]*u2[1] +
			u1[2]*u2[2]) /
			degToRad);
	}

	/**
	 * A zero-length input returns the zero vector instead of dividing by zero.
	 */
	float[] normalize(float[] v) {
		float l = sqrt(square(v[0]) + square(v[1]) + square(v[2]));
		float[] w = new float[3];
		if (l == 0) {
			w[0] = 0;
			w[1] = 0;
			w[2] = 0;
		}
		else {
			w[0] = v[0] / l;
			w[1] = v[1] / l;
			w[2] = v[2] / l;
		}
		return w;
	}

	/**
	 * Scales only the first three components to unit length and copies the fourth (the plane
	 * distance) unchanged: (0, 0, 2, 1.5) becomes (0, 0, 1, 1.5); for a zero normal all four stay
	 * zero.
	 */
	float[] normalize4(float[] v) {
		float l = sqrt(square(v[0]) + square(v[1]) + square(v[2]));
		float[] w = new float[4];
		if (l == 0) {
			w[0] = 0;
			w[1] = 0;
			w[2] = 0;
		}
		else{
			w[0] = v[0]/l;
			w[1] = v[1]/l;
			w[2] = v[2]/l;
			w[3] = v[3];
		}
		return w;
	}

	/**
	 * Interplanar spacing d(hkl) from the general cell formula using cellParams; with all angles
	 * 90 it reduces to 1/sqrt(h^2/a^2 + k^2/b^2 + l^2/c^2), so (1,1,1) in a unit cube gives 0.577.
	 */
	float interplanarDistance(int h, int k, int l) {
		float a = cellParams[0];
		float b = cellParams[1];
		float c = cellParams[2];
		float alpha = cellParams[3];
		float beta = cellParams[4];
		float gamma = cellParams[5];

		return (float)(1.0 / Math.sqrt(
			(square((double)(b*c)) * square(Math.sin(alpha*degToRad)) * h*h
			+ square((double)(c*a)) * square(Math.sin(beta*degToRad)) * k*k
			+ square((double)(a*b)) * square(Math.sin(gamma*degToRad)) * l*l
			+ 2.0f*a*b*c*c * (Math.cos(alpha*degToRad)*Math.cos(beta*degToRad) - Math.cos(gamma*degToRad)) * h*k
			+ 2.0f*a*b*b*c * (Math.cos(alpha*degToRad)*Math.cos(gamma*degToRad) - Math.cos(beta*degToRad)) * h*l
			+ 2.0f*a*a*b*c * (Math.cos(beta*degToRad)*Math.cos(gamma*degToRad) - Math.cos(alpha*degToRad)) * k*l)
			/ square((double)(a*b*c))
			/ (1.0f
				- square(Math.cos(alpha*degToRad))
				- square(Math.cos(beta*degToRad))
				- square(Math.cos(gamma*degToRad))
				+ 2.0*Math.cos(alpha*degToRad)*Math.cos(beta*degToRad)*Math.cos(gamma*degToRad))));
	}

	/**
	 * Sets dataType to 1 whatever the extension; dataType is written into exported HTML pages.
	 */
	void setDataType(String ext){
		dataType = 1;
	}

	/**
	 * Resets cellParams to a unit cube, then parses each field after turning commas into dots; a
	 * field that fails to parse is rewritten with its default, so "5,43" becomes 5.43 while "abc"
	 * in the alpha field becomes "90".
	 */
	public void readCellFields(){
		cellParams[0] = 1.0f;
		cellParams[1] = 1.0f;
		cellParams[2] = 1.0f;
		cellParams[3] = 90.0f;
		cellParams[4] = 90.0f;
		cellParams[5] = 90.0f;
		for (int i=0; i<6; i++){
			try{
				String value = cellFields[i].getText().trim().replace(',', '.');
				cellFields[i].setText(value);
				cellParams[i] = Float.parseFloat(cellFields[i].getText().trim());
			}
			catch(Exception e){
				cellFields[i].setText(formatDistance((double)cellParams[i]));
			}
		}
	}

	void initDefaults(){
	}

	void logLine(String s) {
		System.out.println(s);
	}

	//for reading without forms
	void addFace(float[] f, Vector faces) {
		boolean addFace = true;
		for (int j=0; j<faces.size(); j++) {
			float[] v = (float[])faces.elementAt(j);
			if ((Math.abs(f[0]-v[0]) < 0.01) && (Math.abs(f[1]-v[1]) < 0.01)
				&& (Math.abs(f[2]-v[2]) < 0.01)) {
				addFace = false;
				v[3] = f[3];
				v[4] = f[4];
				v[5] = f[5];
				v[6] = f[6];
				break;
			}
		}
		if (addFace) {
			faces.addElement(f);
		}
	}

	/**
	 * Expands one face into all faces of its form under the given point group, skips the 0 0 0
	 * result and merges duplicates the same way addFace does, each copy taking the source line's
	 * distance and colour.
	 */
	void addFormFaces(float[] f, Vector faces, int pointGroup) {
		System.out.println("<GetFormFaces>");
		FORM form = new FORM();
		float[][] hklList = form.analyzeGroup(f, pointGroup);
		System.out.println("nhkl=" + form.pointCount);
		for (int i=0; i<form.pointCount; i++) {
			float[] v = {hklList[i][0], hklList[i][1], hklList[i][2], f[3], f[4], f[5], f[6]};
			boolean addFace = true;
			if ((v[0] == 0) && (v[1] == 0) && (v[2] == 0)) {
				addFace = false;
			} else {
				for (int j=0; j<faces.size(); j++) {
					float[] w = (float[])faces.elementAt(j);
					if ((Math.abs(v[0]-w[0]) < 0.01) && (Math.abs(v[1]-w[1]) < 0.01)
						&& (Math.abs(v[2]-w[2]) < 0.01)) {
						addFace = false;
						w[3] = f[3];
						w[4] = f[4];
						w[5] = f[5];
						w[6] = f[6];
						break;
					}
				}
			}
			if (addFace)
				faces.addElement(v);
		}
	}

	/**
	 * Parses a face file and rebuilds everything derived from it: cell, faces, editor rows, canvas
	 * geometry and stereogram points.
	 */
	void loadFile(String path) {
		// Per-file state is reset first so photo, annotations, twin and ray-tracer window from the
		// previous file do not carry over.
		dataType = 0;
		photoPanel.clear("");
		twinActive = false;
		htmlPrefs.textArea.setText("");
		if (povrayWindow != null && povrayWindow.isVisible())
			povrayWindow.dispose();
		int pointGroup = -1;
		String line;
		Vector faces = new Vector();
		unitText = "";
		// FACES and SHAPE files are converted to untitled.hkl, which is then parsed in their
		// place; if no converted file appears, an error is shown, the editor is reset and the read
		// below fails quietly.
		if (path.toUpperCase().endsWith(".FAC")) {
			new ReadFACES(path);
			path = "untitled.hkl";
			if (!(new File(path)).exists()) {
				JOptionPane.showMessageDialog(this,
					"error reading FACES file", "error", JOptionPane.ERROR_MESSAGE);
				newFile();
			}
		}

		if (path.toUpperCase().endsWith(".SHD")) {
			new ReadSHD(path);
			path = "untitled.hkl";
			if (!(new File(path)).exists()) {
				JOptionPane.showMessageDialog(this,
					"error reading SHAPE file", "error", JOptionPane.ERROR_MESSAGE);
				newFile();
			}
		}
		try{
			StringTokenizer st;
			// Expected layout: a title line; a cell line with six numbers and an optional point
			// group; a face count; then one line per face with h k l distance and optional r g b,
			// possibly marked FORM; then optional tagged sections.
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
			DataInputStream data = new DataInputStream(in);
			titleText = data.readLine();
			titleField.setText(titleText);
			cellLine = data.readLine();
			st = new StringTokenizer(cellLine);
			try {
				for (int i=0; i<6; i++) {
					cellParams[i] = Float.parseFloat(st.nextToken());
					cellFields[i].setText(Float.toString(cellParams[i]));
				}
				if (st.hasMoreTokens()) {
					int group = parseInt(st.nextToken());
					// Only groups 1 to 34 are accepted; the group also selects entry group-1 in
					// the form panel's point-group box.
					if ((group > 0) & (group < 35)) {
						pointGroup = group;
						formPanel.pointGroupBox.setSelectedIndex(group - 1);
					}
				}
			}
			catch (Exception e) {
				// If the cell line is malformed, the cell falls back to whatever the text fields
				// hold, with defaults for unreadable fields.
				readCellFields();
			}
			int numFaces = parseInt(data.readLine().trim());
			for (int j=0; j<numFaces; j++) {
				line = data.readLine();
				st = new StringTokenizer(line);
				float[] f = new float[7];
				for (int k=0; k<4; k++)
					f[k] = Float.parseFloat(st.nextToken());
				// Colours are optional; when absent the array keeps zeros, so the face becomes
				// black.
				if (st.hasMoreTokens())
					for (int k=4; k<7; k++)
						f[k] = Float.parseFloat(st.nextToken());
				// A line containing FORM in any case expands by symmetry only when the cell line
				// gave a valid point group; otherwise it is added as a single face.
				if (line.toUpperCase().indexOf("FORM") != -1 && pointGroup != -1)
					addFormFaces(f, faces, pointGroup);
				else
					addFace(f, faces);
			}

			canvas.planeCount = faces.size();
			// planeCount is capped at maxFaces with a notice.
			if (canvas.planeCount > maxFaces){
				canvas.planeCount = maxFaces;
				showInfo("cannot read more than " + Integer.toString(maxFaces) + " faces");
			}

			foundFaces = new boolean[canvas.planeCount];
			faceDistances = new float[canvas.planeCount][4];
			selection = new boolean[canvas.planeCount];
			// Canvas arrays only grow: planes are reallocated when too small, and vertex storage
			// is sized at ten per plane.
			if (canvas.planeCount > canvas.planes.length){
				canvas.planes = new float[canvas.planeCount][4];
				canvas.vertices = new float[canvas.planeCount * 10][4];
			}
			System.out.println("total number of faces = " + faces.size());
			for (int j=0; j<faces.size(); j++) {
				float[] f = (float[])faces.elementAt(j);
				for (int k=0; k<4; k++)
					faceDistances[j][k] = f[k];
				// Labels hold the formatted indices with trailing spaces, such as "1 -1 0 ", and
				// are reused by the HTML export.
				canvas.labels[j] = formatDistance((double)f[0]) + " " + formatDistance((double)f[1])
					+ " " + formatDistance((double)f[2]) + " ";
				editor.colors[j] = new Color((int)f[4], (int)f[5], (int)f[6]);
			}
			// the loop ends when reading past the end of the file throws
			while (true) {
				try{line = data.readLine();}catch(IOException e){break;}
				if (line == "")
					continue;
				// [photo] takes the next line as the photo name; [annotations] and [notes] collect
				// lines up to [end] into the HTML text and the photo notes.
				if (line.indexOf("[photo]") != -1)
					photoPanel.setPhoto(data.readLine().trim());
				if (line.indexOf("[annotations]") != -1){
					String s = "";
					while ((line = data.readLine()).indexOf("[end]") == -1)
						s += line + "\n";
					htmlPrefs.textArea.setText(s.isEmpty() ? s : s.substring(0, s.length() - 1)); // less the newline println added
				}
				if (line.indexOf("[notes]") != -1){
					String s = "";
					String noteLine;
					while ((noteLine = data.readLine()).indexOf("[end]") == -1)
						s += noteLine + "\n";
					photoPanel.notesArea.setText(s.isEmpty() ? s : s.substring(0, s.length() - 1));
				}
			}
		}
		catch(Throwable t){ }
		// Runs whether or not parsing finished: any exception inside the try, including a bad face
		// line, skips the rest of the file but the arrays read so far are still transformed and
		// drawn.
		computeCellMatrix();

		//transform face normals into the cartesian frame
		float[] v = new float[3];
		for (int i=0; i<canvas.planeCount; i++) {
			v[0] = faceDistances[i][0];
			v[1] = faceDistances[i][1];
			v[2] = faceDistances[i][2];
			// Multiplies the indices by reciprocalMatrix and then makes the normal unit length
			// with the file distance kept; in a unit cubic cell, (2, 0, 0) at distance 1.5 becomes
			// (1, 0, 0, 1.5).
			v = rotateVector(v);
			canvas.planes[i][0] = v[0];
			canvas.planes[i][1] = v[1];
			canvas.planes[i][2] = v[2];
			canvas.planes[i][3] = faceDistances[i][3];
			canvas.planes[i] = normalize4(canvas.planes[i]);
		}

		//compute cartesian axis vectors from labframe axes
		for (int i=0; i<3; i++) {
			v[0] = 0;
			v[1] = 0;
			v[2] = 0;
			v[i] = 1;
			canvas.axisVectors[i][0] = v[0];
			canvas.axisVectors[i][1] = v[1];
			canvas.axisVectors[i][2] = v[2];
			// Applying the transpose of directMatrix to unit vector i picks row i of directMatrix,
			// so rows 3..5 of axisVectors hold the cell edge vectors while rows 0..2 hold the
			// plain x, y, z axes.
			v = rotateVectorInverse(v);
			canvas.axisVectors[i + 3][0] = v[0];
			canvas.axisVectors[i + 3][1] = v[1];
			canvas.axisVectors[i + 3][2] = v[2];
		}
		updateTitle();
		// During a slider rebuild the editor is not reloaded; otherwise the editor gets the new
		// faces and the distance slider returns to 0 because faceDistances now hold the new base
		// values.
		if (!updatingDistances) {
			editor.loadShape(canvas.planeCount, faceDistances, titleText,
				cellLine, path);
			distanceSlider.setValue(0);
		}
		canvas.buildVertices();
		canvas.buildFaces();
		canvas.repaint();
		// The stereogram is refreshed last, from the same normalised planes the canvas uses.
		stereoPanel.setPoints(canvas.planes, canvas.planeCount);
	}

	public void updateTitle(){
		setTitle("JCrystal - " + currentFile);
	}

	/**
	 * Returns reciprocalMatrix times v as a new array; the input is not modified.
	 */
	float[] rotateVector(float[] v) { //reciprocFrame
		float[] w = new float[3];
		for (int Row=0; Row<3; Row++)
			for (int Column=0; Column<3; Column++)
				w[Row] += reciprocalMatrix[Row][Column]*v[Column];
		return w;
	}

	/**
	 * Returns the transpose of directMatrix times v: w[i] is the sum over j of directMatrix[j][i]
	 * * v[j].
	 */
	float[] rotateVectorInverse(float[] v) { //directFrame
		float[] w = new float[3];
		for (int Row=0; Row<3; Row++)
			for (int Column=0; Column<3; Column++)
				w[Row] += directMatrix[Column][Row]*v[Column];
		return w;
	}

//  from direct frame to cartesian frame
	void computeCellMatrix() {
		float a = cellParams[0];
		float b = cellParams[1];
		float c = cellParams[2];
		float alpha = (float)(cellParams[3]*degToRad);
		float beta  = (float)(cellParams[4]*degToRad);
		float gamma = (float)(cellParams[5]*degToRad);

		directMatrix[0][0] = a*sqrt(1.f -
			square(cosF(alpha)) - square(cosF(beta)) - square(cosF(gamma)) +
			2.f*cosF(alpha)*cosF(beta)*cosF(gamma)
			) /
			sinF(alpha);
		directMatrix[0][1] = a*(cosF(gamma) - cosF(beta)*cosF(alpha))/sinF(alpha);
		directMatrix[0][2] = a*cosF(beta);
		directMatrix[1][0] = 0;
		directMatrix[1][1] = b*sinF(alpha);
		directMatrix[1][2] = b*cosF(alpha);
		directMatrix[2][0] = 0;
		directMatrix[2][1] = 0;
		directMatrix[2][2] = c;

		// The reciprocal matrix is always recomputed as the inverse whenever the direct one
		// changes, so the two stay consistent.
		reciprocalMatrix = canvas.invert3x3(directMatrix);
	}

	/**
	 * Writes only the PostScript header, a small file-name line, the centred title and a page
	 * transform (origin moved to 300, 400 and scaled by zoom), then sets the canvas exporting flag
	 * and output object and requests a repaint.
	 */
	public void exportPostScript(String path, float zoom, String title) {
		float scale = zoom;
		String trueName = path;
		// ".ps" is appended unless the name already ends with it in any case.
		if (!trueName.toUpperCase().endsWith(".PS"))
			trueName += ".ps";
		File file = new File(userDir + "ps");
		if (!file.exists())
			file.mkdir();
		canvas.exporting = true;
		canvas.psOutput = new PSoutput("ps" + separator + trueName);
		canvas.psOutput.writeHeader("Created by Alex Sample's JCrystal", "");
		canvas.psOutput.startDocument();
		canvas.psOutput.startPage();
		canvas.psOutput.setFont("Times-Roman", 8.0f);
		canvas.psOutput.writeTextAt(50.0f, 800.0f, 0.0f,
			"JCrystal - " + trueName);
		canvas.psOutput.setFont("Times-Roman", 14.0f);
		canvas.psOutput.writeCenteredText(0.0f, 600.0f, 50.0f, 0.0f, title);
		canvas.psOutput.translate(300.0f, 400.0f);
		canvas.psOutput.scale(scale, scale);
		canvas.psOutput.setFont("Times-Roman", 10.0f);
		canvas.repaint();
	}

	public void openCrystalList() {
		new JCRYSTALlistHTML(htmlDir);
	}

	/**
	 * Writes an HTML page embedding the crystal applet; returns false only when the file cannot be
	 * opened.
	 */
	public boolean saveHtmlFile(String path) {
		OutputStream out;
		try{out = new BufferedOutputStream(new FileOutputStream(path));}
		catch (Exception e){ return false; }
		PrintStream p = new PrintStream(out);
		String polyColor = Integer.toString(crystalColor.getRed()) + " " +
			Integer.toString(crystalColor.getGreen()) + " " +
			Integer.toString(crystalColor.getBlue());
		String canvasColor = htmlPrefs.getPageColorRgb();
		if (htmlPrefs.isUseImage())
			p.println("<HTML><TITLE>JCrystalApplet</TITLE><BODY BACKGROUND=\"back0.jpg\">");
		else{
			p.println("<HTML><TITLE>JCrystalApplet</TITLE><BODY BGCOLOR=\"" +
				htmlPrefs.getPageColorHex() + "\" >");
		}
		p.println("<CENTER><APPLET code=\"JCapplet.class\" " +
			htmlPrefs.getAppletSize() + ">");
		// The applet face count covers only faces flagged in foundFaces, and its face parameters
		// are numbered 1..n over those faces in order.
		int n = 0;
		for (int i=0; i<canvas.planeCount; i++)
			if (foundFaces[i])
				n++;
		p.println("<PARAM name=\"datatype\" value=\" " + Integer.toString(dataType) + " \" >");
		p.println("<PARAM name=\"nface\" value=\" " + Integer.toString(n) + " \" >");
		p.println("<PARAM name=\"cell\" value=\" " + cellLine + " \" > ");
		int k = 0;
		Color col;
		String ss;
		for (int i=0; i<canvas.planeCount; i++) {
			if (foundFaces[i]) {
				k++;
				col = editor.colors[i];
				ss = " " + Integer.toString(col.getRed()) + " " +
					Integer.toString(col.getGreen()) + " " +
					Integer.toString(col.getBlue());
				// Each face parameter carries the label, the Cartesian distance and the editor
				// colour, such as value=" 1 0 0  1.0 255 0 0".
				p.print("<PARAM name=\"face" + Integer.toString(k) +
					"\"  value=\" ");
				p.println(canvas.labels[i] + " " +
					Float.toString(canvas.planes[i][3])
					+ ss + "\" >  ");
			}
		}
		p.println("<PARAM name=\"title\" value=\"JCrystal\" >");
		p.println("<PARAM name=\"canvascolor\" value=\"" + canvasColor + "\" >");
		p.println("<PARAM name=\"polycolor\" value=\"" + polyColor + "\" >");
		// Animation parameter "3 3" when the animate box is ticked, "3 0" otherwise.
		if (!htmlPrefs.animateBox.isSelected())
			p.println("<PARAM name=\"animate\" value=\"3 0\" >");
		else
			p.println("<PARAM name=\"animate\" value=\"3 3\" >");
		p.println("<PARAM name=\"incline\" value=\"1 30\" >");
		p.println("<PARAM name=\"titlecolor\" value=\"0 128 128\" >");
		if (htmlPrefs.isUseImage())
			p.println("<PARAM name=\"bg_image\" value=\" " +
				htmlPrefs.getImageName() + " \" >");
		p.println("<PARAM name=\"demo\" value=\"0\" >");
		p.println("<PARAM name=\"delay\" value=\"150\" >");
		p.println("<PARAM name=\"version\" value=\"" + version + "\" >");
		p.println("<PARAM name=\"tolerance\" value=\"" + Float.toString(tolerance) +
			" " + Integer.toString(autoCount) + " " + Float.toString(autoDistance) + "\" >");
		String stereo = "0";
		if (canvas.stereo)
			stereo = "1";
		p.println("<PARAM name=\"stereo\" value=" + stereo + " >");
		String indices = "0";
		if (showIndices)
			indices = "1";
		p.println("<PARAM name=\"indices\" value=" + indices + " >");
		p.println("<PARAM name=\"mode\" value=" + Integer.toString(canvas.renderMode) + " >");
		p.println("</APPLET><H2><FONT COLOR=\"" + htmlPrefs.getTitleColorHex() +
			"\"  >" + titleText + "</FONT></H2>");

		p.println("<p><p><p>");
		p.println("<P><FONT COLOR=\"" + htmlPrefs.getTextColorHex() + "\" >");
		p.println(htmlPrefs.getText());
		p.println("<CENTER></BODY></HTML> ");
		try{out.close();}catch(IOException e){}
		return true;
	}

	/**
	 * Mode 0 writes a new VRML 2.0 file with header and background; mode 1 reads the existing file
	 * and rewrites it with the old content first, so the new shape is appended.
	 */
	public void saveVrml(String path, int mode) throws IOException {
		String s = "";
		float fx, fy, fz;
		// Missing ".wrl" is appended to both the target path and vrmlFile.
		if (!path.toLowerCase().endsWith(".wrl")){
			path += ".wrl";
			vrmlFile += ".wrl";
		}
		System.out.println(path);
		if (mode == 1){
			File f = new File(path);
			int l = (int)f.length();
			FileInputStream in = new FileInputStream(f);
			byte[] bytes = new byte[l];
			// Reads until all l bytes are in, advancing by however many bytes each read returns.
			for (int m=0; m < l; m += in.read(bytes, m, l-m));
			// This constructor turns each byte into a char with a zero high byte, keeping the file
			// text byte for byte.
			s = new String(bytes, 0);
		}
		OutputStream out;
		try {out = new BufferedOutputStream(new FileOutputStream(path));} catch (Exception e){ return; }
		PrintStream p = new PrintStream(out);
		// Vertices are turned -90 degrees about axis 1 and 90 about axis 2 for the output frame,
		// then turned back in reverse order at the end, restoring the canvas geometry.
		canvas.vertices = canvas.rotateAroundAxisIndex(canvas.vertices, 1, -90.0f);
		canvas.vertices = canvas.rotateAroundAxisIndex(canvas.vertices, 2, 90.0f);
		String sky = floatToken(skyColor.getRed()/255f)
			+ floatToken(skyColor.getGreen()/255f)
			+ floatToken(skyColor.getBlue()/255f);
		if (mode == 0) {
			p.println("#VRML V2.0 utf8 ");
			p.println("WorldInfo { title \"created by JCrystal, (c) A.Sample, 1999\" }");
			p.println("NavigationInfo { type \"EXAMINE\" } ");
			p.println("DEF BKG Background { skyColor [ " + sky + " ] }");
		}
		p.println(s);
		Color c = crystalColor;
		float r = (float)(c.getRed()/255.0);
		float g = (float)(c.getGreen()/255.0);
		float b = (float)(c.getBlue()/255.0);
		String tokens = floatToken(r) + floatToken(g) + floatToken(b) + " ";
		String coordinates = "";
		int faceDataIndex = -1, point, vertex;
		for (int gestalt=0; gestalt<canvas.planeCount; gestalt++) {
			if (foundFaces[gestalt]){
				// In custom-colour mode each face takes its editor colour; otherwise every face
				// uses crystalColor.
				if (canvas.renderMode == 1) {
					c = editor.colors[gestalt];
					r = (float)(c.getRed()/255.0);
					g = (float)(c.getGreen()/255.0);
					b = (float)(c.getBlue()/255.0);
					tokens = floatToken(r) + floatToken(g) + floatToken(b) + " ";
				}
				p.println("Transform { children [ Shape{ ");
				p.println("appearance Appearance { material Material { diffuseColor " +
					tokens + " specularColor 1 1 1 shininess 0.9 } }");
				p.println("geometry IndexedFaceSet{ coord Coordinate{ point[");
				coordinates = "";
				faceDataIndex++;
				// faceData stores, per found face in order, a vertex count followed by that many
				// vertex indices; the running index walks it sequentially, so it must match
				// foundFaces exactly.
				int nVertices = canvas.faceData[faceDataIndex];
				for (point = 0; point < nVertices; point++){
					// Each shape lists its own points, so coordIndex is simply 0..n-1 ended by -1.
					coordinates += intTokenComma(point);
					faceDataIndex++;
					vertex = canvas.faceData[faceDataIndex];
					fx = canvas.vertices[vertex][0];
					fy = canvas.vertices[vertex][1];
					fz = canvas.vertices[vertex][2];
					p.println(floatToken(fx) + floatToken(fy) + floatToken(fz) + ", ");
				}
				p.println("]} coordIndex[ " + coordinates + " -1] }}]}");
			}
		}
		try{out.close();} catch(IOException e){}
		canvas.vertices = canvas.rotateAroundAxisIndex(canvas.vertices, 2, -90.0f);
		canvas.vertices = canvas.rotateAroundAxisIndex(canvas.vertices, 1, 90.0f);
	}

	/**
	 * Number-to-text helpers: a trailing space or comma separates values inside VRML, ray-tracer
	 * and config lines.
	 */
	String intToken(int x) {
		return Integer.toString(x) + " ";
	}

	String intTokenComma(int x) {
		return Integer.toString(x) + ", ";
	}

	String floatToken(float x) {
		return Float.toString(x) + " ";
	}

	String floatTokenComma(float x) {
		return Float.toString(x) + ",";
	}

	public String intToString(int value){
		return Integer.toString(value);
	}

	/**
	 * Float text with any comma turned into a dot.
	 */
	public String doubleToString(double value){
		return Float.toString((float)value).replace(',', '.');
	}

	/**
	 * Pads with spaces or truncates to exactly n characters, treating null as empty: ("abc", 5)
	 * gives "abc  " and ("abcdef", 3) gives "abc".
	 */
	public String padRight(String s, int n) {
		if (s == null) s = "";
		if (s.length() <= n) {
			while (s.length() < n) {
				s = s + " ";
			}
			return s;
		}
		else {
			s = s.substring(0, n);
			return s;
		}
	}

	/**
	 * Right-aligns the number in n characters: (7, 4) gives "   7"; longer numbers are returned
	 * unchanged.
	 */
	public String padLeft(int i, int n) {
		String s = Integer.toString(i);
		int L = s.length();
		for (int k=0; k<n-L; k++)
			s = " " + s;
		return s;
	}

	/**
	 * Returns the parsed value as text, or "0.0" when parsing fails.
	 */
	public String parseFloatSafe(String s){
		float f = 0f;
		try{ f = Float.parseFloat(s); } catch(Exception e){ }
		return Float.toString(f);
	}

	/**
	 * Builds a pattern with length-decimals-2 hash signs, then "0." and the decimal zeros, and
	 * left-pads to length: (1.5, 10, 4) uses "####0.0000" and gives "    1.5000", (-2.25, 8, 4)
	 * gives " -2.2500".
	 */
	public String formatFixed(double v, int length, int decimals) {
		String prefix = "";
		for (int i = 0; i < length - decimals - 2; i++)
			prefix += "#";
		String pattern = prefix + "0.";
		for (int i = 0; i < decimals; i++)
			pattern += "0";
		String s = new DecimalFormat(pattern).format((float)v);
		int L = s.length();
		if (L < length) {
			for (int i = 0; i < length - L; i++)
				s = " " + s;
		}
		return s.replace(',', '.');
	}

	/**
	 * Writes a ray-tracer scene: camera and light on the negative z axis, background, then an
	 * intersection of half-spaces for the faces and a union of cylinders for the edges, optionally
	 * starting the renderer on the result.
	 */
	void savePovray(String outFile){
		// The canvas is rotated into the output frame before anything is written and rotated back
		// after the file closes, in reverse order.
		canvas.rotateAxis(1, -90.0f);
		canvas.rotateAxis(2, 90.0f);
		float r = (float)(povLightColor.getRed()/255.0);
		float g = (float)(povLightColor.getGreen()/255.0);
		float b = (float)(povLightColor.getBlue()/255.0);
		String lightSource = "<" + floatTokenComma(r) + floatTokenComma(g) + floatToken(b) + ">";
		r = (float)(crystalColor.getRed()/255.0);
		g = (float)(crystalColor.getGreen()/255.0);
		b = (float)(crystalColor.getBlue()/255.0);
		String tokens = "<" + floatTokenComma(r) + floatTokenComma(g) + floatToken(b) + ">";

		String spec = "finish { diffuse " + floatToken(povDiffuse/100.0f) +
			" ambient " + floatToken(povAmbient/100.0f) +
			" specular " + floatToken(povSpecular/100.0f) +
			" roughness 0.005 }";

		OutputStream out;
		try {out = new BufferedOutputStream(new FileOutputStream(outFile));} catch (Exception e) { return; }
		PrintStream p = new PrintStream(out);
		String skyTokens = "<" +
			floatTokenComma(skyColor.getRed()/255f) +
			floatTokenComma(skyColor.getGreen()/255f) +
			floatToken(skyColor.getBlue()/255f) +
			">";
		// Camera distance is povScale times the integer part of canvas.maxX: with povScale 8 and
		// maxX 50 the camera sits at <0,0,-400>, with the light at the same spot.
		String camDist = Integer.toString(povScale * (int)canvas.maxX);
		p.println("/* created by JCrystal " + version + ",(C)ExampleSoft,2006, http://www.vendor.example */");
		p.println("camera {               ");
		p.println("  //orthographic");
		p.println("  location <0,0,-" + camDist + ">");
		p.println("  look_at <0,0,0>      ");
		p.println("  angle 45   //modify value for zooming");
		p.println("}                      ");
		p.println("light_source { <0,0,-" + camDist + "> rgb " + intToStr(povLightIntensity) + "*" + lightSource + "}");
		p.println("background { " + skyTokens + " }");
		// Planes are written only in shaded or custom-colour mode and when povPlanes is on; shaded
		// mode uses crystalColor for every face and the transparency setting in percent becomes
		// the filter value, such as 50 giving 0.5.
		if (canvas.renderMode < 2 && povPlanes){
			p.println("intersection {");
			for (int gestalt=0; gestalt<canvas.planeCount; gestalt++) {
				Color col = editor.colors[gestalt];
				if (canvas.renderMode == 0)
					col = crystalColor;
				float fr = (float)(col.getRed()/255.0);
				float fg = (float)(col.getGreen()/255.0);
				float fb = (float)(col.getBlue()/255.0);
				// The string opens with "}" to close the plane before its pigment and finish, so
				// each line reads object{plane{<nx,ny,-nz>, d } pigment{...} finish{...}}.
				String token = "}" +
					"pigment{" +
					"rgbt<" +
					floatTokenComma(fr) +
					floatTokenComma(fg) +
					floatTokenComma(fb) +
					floatToken(povFaceTransparency/100.0f) +
					">}" +
					spec + "}";
				// The z component is negated for planes here and for edge endpoints below, so both
				// use the same flipped axis.
				p.println("object{plane{<" +
					floatTokenComma(canvas.planes[gestalt][0]) +
					floatTokenComma(canvas.planes[gestalt][1]) +
					floatToken(-canvas.planes[gestalt][2]) +
					">," +
					floatToken(canvas.planes[gestalt][3]) +
					token);
			}
			p.println("}");
		}
		// Edges are drawn as cylinders of povEdgeRadius in crystalColor in the other render modes
		// or whenever povEdges is set.
		if (canvas.renderMode > 1 || povEdges){
			int[][] bonds = getBonds();
			p.println("union {");
			for (int gestalt=0; gestalt<bonds.length; gestalt++) {
				int vertex1 = bonds[gestalt][0];
				int vertex2 = bonds[gestalt][1];
				p.println("object{cylinder{<" +
					floatTokenComma(canvas.vertices[vertex1][0]) +
					floatTokenComma(canvas.vertices[vertex1][1]) +
					floatToken(-canvas.vertices[vertex1][2]) +
					">, <" +
					floatTokenComma(canvas.vertices[vertex2][0]) +
					floatTokenComma(canvas.vertices[vertex2][1]) +
					floatToken(-canvas.vertices[vertex2][2]) +
					">, " + floatToken(povEdgeRadius) + " pigment{rgb " + tokens +
					"}" +
					spec + "}}");
			}
			p.println("}");
		}
		try{out.close();} catch(IOException e){}
		canvas.rotateAxis(2, -90.0f);
		canvas.rotateAxis(1, 90.0f);
		// When enabled, the renderer path from the config is started with the scene file quoted on
		// its command line.
		if (povRender){
			runProgram(povrayPath + " /RENDER \"" + outFile + "\"");
		}
	}

	/**
	 * Writes a plain-text report: title, cell, counts, input faces from the editor, Cartesian
	 * faces, vertices and 1-based edge pairs, with fixed-width columns from padLeft and
	 * formatFixed.
	 */
	void saveReport(String outFile){
		OutputStream out;
		try {out = new BufferedOutputStream(new FileOutputStream(outFile));} catch (Exception e) { return; }
		PrintStream p = new PrintStream(out);
		int[][] bonds = getBonds();
		// "\r\n" plus println yields blank separator lines between sections.
		p.println("REPORT - JCrystal " + version + ",(c)ExampleSoft, 2002, http://www.vendor.example\r\n");
		p.println("  title : " + titleField.getText());
		p.println("  cell  : " + cellFields[0].getText().trim() + " " +
			cellFields[1].getText().trim() + " " +
			cellFields[2].getText().trim() + " " +
			cellFields[3].getText().trim() + " " +
			cellFields[4].getText().trim() + " " +
			cellFields[5].getText().trim());
		p.println("  " + intToString(canvas.planeCount) + " faces, " +
			intToString(canvas.vertexCount) + " vertices, " +
			intToString(bonds.length) + " edges");
		p.println("\r\n  FACES, input h k l dist:");
		for (int i=0; i<canvas.planeCount; i++) {
			// Input faces are re-read from the editor's text cells, so the report shows the editor
			// contents rather than the parsed file.
			float h = Float.parseFloat(editor.colorFields[i][0].getText().trim());
			float k = Float.parseFloat(editor.colorFields[i][1].getText().trim());
			float l = Float.parseFloat(editor.colorFields[i][2].getText().trim());
			float dist = Float.parseFloat(editor.colorFields[i][3].getText().trim());
			p.println(padLeft(i + 1, 4) + formatFixed(h, 10, 4) + " " +
				formatFixed(k, 8, 4) + " " +
				formatFixed(l, 8, 4) + " " +
				formatFixed(dist, 10, 4));
		}
		p.println("\r\n  FACES, cartesian h k l dist:");
		for (int i=0; i<canvas.planeCount; i++) {
			p.println(padLeft(i + 1, 4) + formatFixed(canvas.planes[i][0], 10, 4) + " " +
				formatFixed(canvas.planes[i][1], 8, 4) + " " +
				formatFixed(canvas.planes[i][2], 8, 4) + " " +
				formatFixed(canvas.planes[i][3], 10, 4));
		}
		p.println("\r\n  VERTICES, cartesian xyz:");
		for (int i=0; i<canvas.vertexCount; i++) {
			p.println(padLeft(i + 1, 4) + formatFixed(canvas.vertices[i][0], 10, 4) + " " +
				formatFixed(canvas.vertices[i][1], 8, 4) + " " +
				formatFixed(canvas.vertices[i][2], 8, 4));
		}
		p.println("\r\n  EDGES, vertex codes:");
		for (int i=0; i<bonds.length; i++) {
			p.println(padLeft(i + 1, 4) + " " + padLeft(bonds[i][0] + 1, 5) + " " + padLeft(bonds[i][1] + 1, 5));
		}
		try{out.close();}catch(IOException exc){}
	}

	/**
	 * Collects each polygon edge of every found face once, walking faceData as saveVrml does; a
	 * face with vertices 3, 5, 8 gives (3,5), (5,8) and (8,3), and a neighbour's (5,3) is skipped
	 * as the same edge reversed.
	 */
	int[][] getBonds(){
		Vector e = new Vector();
		int faceDataIndex = -1;
		for (int m=0; m<canvas.planeCount; m++){
			if (!foundFaces[m]) continue;
			faceDataIndex++;
			int nVertices = canvas.faceData[faceDataIndex];
			int[] indices = new int[nVertices+1];
			for (int p = 0; p < nVertices; p++){
				faceDataIndex++;
				indices[p] = canvas.faceData[faceDataIndex];
			}
			// Repeating the first vertex at the end closes the polygon, so the last edge runs back
			// to the start.
			indices[nVertices] = indices[0];
			for (int i = 0; i < nVertices; i++){
				int[] edge = {indices[i], indices[i+1]};
				boolean contained = false;
				// Linear search over all edges found so far, so the cost grows with the square of
				// the edge count.
				for (int j = 0; j < e.size(); j++){
					int[] edge2 = (int[]) e.elementAt(j);
					if ((edge[0] == edge2[0] && edge[1] == edge2[1]) || (edge[1] == edge2[0] && edge[0] == edge2[1])) {
						contained = true;
						break;
					}
				}
				if (!contained)
					e.addElement(edge);
			}
		}
		int[][] bonds = new int[e.size()][2];
		int[] temp;
		for (int i = 0; i < e.size(); i++){
			temp = (int[]) e.elementAt(i);
			bonds[i][0] = temp[0];
			bonds[i][1] = temp[1];
		}
		System.out.println("nBOND = " + e.size());
		return bonds;
	}

	/**
	 * Missing tokens default to 0, 255, 255 and values are truncated from floats: "12.7 100" gives
	 * (12, 100, 255); a value outside 0..255 makes the Color constructor throw.
	 */
	Color parseColor(String s){
		int r = 0, g = 255, b = 255;
		StringTokenizer st = new StringTokenizer(s);
		if (st.hasMoreTokens())
			r = (int)Float.parseFloat(st.nextToken());
		if (st.hasMoreTokens())
			g = (int)Float.parseFloat(st.nextToken());
		if (st.hasMoreTokens())
			b = (int)Float.parseFloat(st.nextToken());
		return new Color(r, g, b);
	}

	/**
	 * Uses a browser executable at a fixed Windows path when present, otherwise the Windows
	 * url.dll handler; only when that exec throws does it fall back to BrowserControl.
	 */
	void openUrl(String link){
		if ((new File("C:\\Program Files\\Internet Explorer\\IEXPLORE.EXE")).exists()){
			try{
				Runtime.getRuntime().exec("C:\\Program Files\\Internet Explorer\\IEXPLORE.EXE " + link);
			}
			catch (IOException e) { }
			return;
		}
		System.out.println("rundll32 url.dll,FileProtocolHandler " + link);
		try{
			Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + link);
		}
		catch (IOException e) { BrowserControl.displayURL(link); }
	}

	/**
	 * Counts non-empty lines up to the first blank line or the end, then reads that many name and
	 * URL pairs in a second pass; five lines give two links and the odd line is ignored.
	 */
	void loadLinks(){
		linkCount = 0;
		int c = 0;
		try{
			BufferedInputStream f =
				new BufferedInputStream(new FileInputStream(userDir + "lib" + separator + "jcrystal.links"));
			BufferedReader d = new BufferedReader(new InputStreamReader(f));
			String s;
			while (true) {
				s = d.readLine();
				if (s == null || s.length() == 0)
					break;
				c++;
				linkCount = c / 2;
			}
		}
		catch(Throwable t){
			// A missing file makes the first pass throw with a count of zero; the second pass then
			// throws too and the two built-in entries are used.
			linkCount = c / 2;
		}

		linkEntries = new String[linkCount][2];
		try{
			InputStream f = new BufferedInputStream(new FileInputStream(userDir + "lib" + separator + "jcrystal.links"));
			BufferedReader d = new BufferedReader(new InputStreamReader(f));
			for (int i=0; i < linkCount; i++) {
				linkEntries[i][0] = d.readLine().trim();
				linkEntries[i][1] = d.readLine().trim();
			}
			f.close();
		}
		catch(Throwable t){
			System.out.println(t.toString());
			linkCount = 2;
			linkEntries = new String[2][2];
			linkEntries[0][0] = "Aleph Enterprsises";
			linkEntries[0][1] = "http://www.alephent.com";
			linkEntries[1][0] = "Web Minerals";
			linkEntries[1][1] = "http://www.minerals.example";
		}
	}

	/**
	 * Reads the config in a fixed order, skipping the first token of each header line and reading
	 * the bracketed section-name lines without using them; any failure triggers
	 * writeDefaultConfig, which writes the defaults and calls this method again, keeping values
	 * already read.
	 */
	void loadConfig(){
		String s = "";
		if (!configInSubdir)
			s = "lib" + separator;
		folders = new Vector();
		try{
			InputStream f = new BufferedInputStream(new FileInputStream(s + "jcrystal.cfg"));
			BufferedReader d = new BufferedReader(new InputStreamReader(f));
			// The panel goes on the left when the first line contains LEFT in any case, otherwise
			// on the right.
			if (d.readLine().toUpperCase().indexOf("LEFT") != -1)
				panelOnRight = false;
			else
				panelOnRight = true;
			StringTokenizer st = new StringTokenizer(d.readLine());
			st.nextToken();
			int r = Integer.parseInt(st.nextToken());
			int g = Integer.parseInt(st.nextToken());
			int b = Integer.parseInt(st.nextToken());
			skyColor = new Color(r, g, b);
			st = new StringTokenizer(d.readLine());
			st.nextToken();
			r = Integer.parseInt(st.nextToken());
			g = Integer.parseInt(st.nextToken());
			b = Integer.parseInt(st.nextToken());
			crystalColor = new Color(r, g, b);
			st = new StringTokenizer(d.readLine());
			st.nextToken();
			windowWidth = Integer.parseInt(st.nextToken());
			windowHeight = Integer.parseInt(st.nextToken());
			st = new StringTokenizer(d.readLine());
			st.nextToken();
			int n = Integer.parseInt(st.nextToken());
			editorVisible = true;
			if (n == 0)
				editorVisible = false;
			st = new StringTokenizer(d.readLine());
			st.nextToken();
			n = Integer.parseInt(st.nextToken());
			javaMetal = true;
			if (n == 0)
				javaMetal = false;

			leftOffset = 0;
			// leftOffset tracks the panel side: 0 on the left, the window width on the right.
			if (panelOnRight)
				leftOffset = windowWidth;

			d.readLine();
			n = Integer.parseInt(d.readLine().trim());
			for (int i = 0; i < n; i++){
				// folders is recreated at the start of this method, but history entries are
				// appended to whatever list already exists.
				folders.addElement(d.readLine().trim());
			}
			d.readLine();
			n = Integer.parseInt(d.readLine().trim());
			for (int i = 0; i < n; i++){
				String[] v = {d.readLine().trim(), d.readLine().trim()};
				history.addElement(v);
			}
			d.readLine();
			s = d.readLine().trim();
			// The background image path is kept only if that file exists.
			if (new File(s).exists())
				imageFileName = s;
			d.readLine();
			htmlValues[0] = d.readLine().trim();
			htmlValues[1] = d.readLine().trim();
			htmlColors[0] = parseColor(d.readLine().trim());
			htmlColors[1] = parseColor(d.readLine().trim());
			htmlColors[2] = parseColor(d.readLine().trim());
			htmlValues[2] = d.readLine().trim();
			// Written by saveConfig as "true" or "false", so a case-insensitive search for TRUE
			// decides the flag.
			if (d.readLine().toUpperCase().indexOf("TRUE") != -1)
				gradientBackground = true;
			else
				gradientBackground = false;
			tolerance = Float.parseFloat(d.readLine().trim());
			autoCount = Integer.parseInt(d.readLine().trim());
			autoDistance = Float.parseFloat(d.readLine().trim());
			povrayPath = d.readLine();

			st = new StringTokenizer(d.readLine());
			r = Integer.parseInt(st.nextToken());
			g = Integer.parseInt(st.nextToken());
			b = Integer.parseInt(st.nextToken());
			povLightColor = new Color(r, g, b);
			st = new StringTokenizer(d.readLine());
			// Each flag is true when its token contains "1", matching boolToString's " 1 " and " 0
			// ".
			povEdges = parseBoolean(st.nextToken());
			povPlanes = parseBoolean(st.nextToken());
			povRender = parseBoolean(st.nextToken());
			st = new StringTokenizer(d.readLine());
			povFaceTransparency = parseInt(st.nextToken());
			povLightIntensity = parseInt(st.nextToken());
			povAmbient = parseInt(st.nextToken());
			povSpecular = parseInt(st.nextToken());
			povCameraDistance = parseInt(st.nextToken());
			povDiffuse = parseInt(st.nextToken());
			f.close();
		}
		catch(Throwable t){
			writeDefaultConfig();
		}
	}

	boolean parseBoolean(String s){
		return s.indexOf("1") != -1;
	}

	int parseInt(String s){
		return Integer.parseInt(s);
	}

	String intToStr(int i){
		return Integer.toString(i);
	}

	String boolToString(boolean b){
		if (b)
			return " 1 ";
		return " 0 ";
	}

	/**
	 * Writes the same line layout loadConfig expects; the number lines before the folder and file
	 * lists give how many lines follow, then reloads so the fields pick up these defaults.
	 */
	void writeDefaultConfig(){
		String s = "";
		if (!configInSubdir)
			s = "lib" + separator;
		OutputStream out;
		try{out = new BufferedOutputStream(new FileOutputStream(s + "jcrystal.cfg"));} catch (Exception e){ return; }
		PrintStream p = new PrintStream(out);
		p.println("[controls]         left       ");
		p.println("[background]       0   102 102");
		p.println("[foreground]       255 255 255");
		p.println("[size]             800 600    ");
		p.println("[editor]           1          ");
		p.println("[GUI]              1          ");
		p.println("[folders]");
		//numbers in front of folders/files define the number of following lines to be read
		p.println("5");
		p.println("hkl");
		p.println("hkl" + separator + "Dana_Fields");
		p.println("hkl" + separator + "Robin_Hale");
		p.println("hkl" + separator + "FACES35");
		p.println("hkl" + separator + "Templates");
		p.println("[files]");
		p.println("0");
		p.println("[background image]");
		p.println("lib" + separator + "bgimg.jpg");
		p.println("[html]");
		p.println("450");
		p.println("400");
		p.println("255 255 255");
		p.println("200 0 0");
		p.println("0 0 0");
		p.println("back0.jpg");
		p.println("TRUE");
		p.println("0.001");
		p.println("100");
		p.println("0.05");
		p.println("POVRAY" + separator + "bin" + separator + "pvengine.exe");
		p.println("255 255 255");
		p.println("1 1 1");
		p.println("0 2 50 0 1 50");
		try{out.close();}catch(IOException e){}
		loadConfig();
	}

	/**
	 * When an update has set deleteConfig, the config file is deleted instead of written, so the
	 * next start recreates it with defaults.
	 */
	void saveConfig(){
		String s = "";
		if (!configInSubdir)
			s = "lib" + separator;
		if (deleteConfig){
			File f = new File(s + "jcrystal.cfg");
			if (f.exists())
				f.delete();
			return;
		}
		OutputStream out;
		try{out = new BufferedOutputStream(new FileOutputStream(s + "jcrystal.cfg"));} catch (Exception e){ return; }
		PrintStream p = new PrintStream(out);
		String s1 = "left";
		if (panelOnRight)
			s1 = "right";
		String s2 = intToken(skyColor.getRed()) +
			intToken(skyColor.getGreen()) +
			intToken(skyColor.getBlue());
		String s3 = intToken(crystalColor.getRed()) +
			intToken(crystalColor.getGreen()) +
			intToken(crystalColor.getBlue());
		// Saves the current window size and whether the side panel is showing, not the values read
		// at start.
		String s4 = intToken(getSize().width) +
			intToken(getSize().height);
		String s5 = "1";
		if (!sidePanel.isShowing())
			s5 = "0";
		String s6 = "1";
		if (!javaMetal)
			s6 = "0";
		p.println("[controls]        " + s1);
		p.println("[background]      " + s2);
		p.println("[foreground]      " + s3);
		p.println("[size]            " + s4);
		p.println("[editor]          " + s5);
		p.println("[GUI]             " + s6);
		p.println("[folders]");
		p.println(Integer.toString(folders.size()));
		for (int k = 0; k < folders.size(); k++)
			p.println((String) folders.elementAt(k));
		p.println("[files]");
		p.println(Integer.toString(history.size()));
		for (int k = 0; k < history.size(); k++){
			String[] v = (String[])history.elementAt(k);
			p.println(v[0]);
			p.println(v[1]);
		}
		p.println("[background image]");
		p.println(imageFileName);
		p.println("[html]");

		p.println(htmlPrefs.widthField.getText());
		p.println(htmlPrefs.heightField.getText());
		p.println(htmlPrefs.getPageColorRgbText());
		p.println(htmlPrefs.getTitleColorRgb());
		p.println(htmlPrefs.getTextColorRgb());
		p.println(htmlPrefs.getImageName());
		// Prints the check box state as "true" or "false", read back by the TRUE test in
		// loadConfig.
		p.println(gradientCheck.isSelected());
		p.println(Float.toString(tolerance));
		p.println(Integer.toString(autoCount));
		p.println(Float.toString(autoDistance));
		p.println(povrayPath);
		p.println(intToStr(povLightColor.getRed()) + " " + intToStr(povLightColor.getGreen()) + " " + intToStr(povLightColor.getBlue()));
		p.println(boolToString(povEdges) + " " + boolToString(povPlanes) + " " + boolToString(povRender));
		p.println(intToStr(povFaceTransparency) + " " + intToStr(povLightIntensity) + " " + intToStr(povAmbient) +
			" " + intToStr(povSpecular) + " " + intToStr(povCameraDistance) + " " + intToStr(povDiffuse));
		try{out.close();}catch(IOException e){}
	}

	/**
	 * Any os.name starting with "Windows" sets isWindows and Windows program paths; other systems
	 * get "emacs " as the text editor and no calculator path.
	 */
	void detectOs(){
		String sep = java.io.File.separator;
		String startsWith = "Windows";
		String s = System.getProperty("os.name");
		if (s != null && s.startsWith(startsWith)) {
			isWindows = true;
			textEditor = "C:" + sep + "Program Files" + sep +
				"Accessories" + sep + "WORDPAD.EXE";
			calculatorPath = "C:" + sep + "WINDOWS" + sep + "CALC.EXE";
		}
		else {
			isWindows = false;
			textEditor = "emacs ";
		}
	}

	/**
	 * Wraps each stored path in dots and searches it for the new path as a substring, so a path
	 * contained in a stored one counts as already listed: "quartz.hkl" is not new when
	 * "hkl/quartz.hkl" is stored.
	 */
	boolean isNewHistory(String file) {
		for (int i = 0; i < history.size(); i++){
			String[] v = (String[]) history.elementAt(i);
			if (("." + v[1] + ".").indexOf(file) != -1)
				return false;
		}
		return true;
	}

	/**
	 * Rebuilds the History menu from history, skipping files that no longer exist and numbering
	 * entries consecutively so "history k" matches row k of historyEntries; trailing rows stay
	 * null when files were skipped.
	 */
	void refreshHistoryMenu() {
		historyMenu.removeAll();
		historyCount = 0;
		addMenuItem(historyMenu, "Cancel");
		addMenuItem(historyMenu, "");
		historyCount = history.size();
		historyEntries = new String[historyCount][2];
		JMenuItem item;
		int k = -1;
		for (int i = 0; i < historyCount; i++){
			String[] v = (String[])history.elementAt(i);
			if (new File(v[1]).exists()){
				k++;
				historyEntries[k][0] = v[0];
				historyEntries[k][1] = v[1];
				item = new JMenuItem(historyEntries[k][0]);
				item.setActionCommand("history " + Integer.toString(k));
				item.addActionListener(this);
				item.setFont(smallFont);
				item.setBackground(new Color(230,230,230));
				item.setToolTipText(historyEntries[k][1]);
				historyMenu.add(item);
			}
		}
		// historyCount ends as the last index used, one less than the number of listed entries, or
		// -1 when none remain.
		historyCount = k;
		addMenuItem(historyMenu, "");
		addMenuItem(historyMenu, "Clear history");
	}

	void showKeyBindings(){
		String[] items = {"Key Shortcuts:", "", "i    indices on/off ", "n   numbers on/off",
			"f    fit to screen", "e   edges on/off", "s   stereo pair on/off", "",
			"x   animation around x-axis (+)", "y   animation around y-axis (+)",
			"z   animation around z-axis (+)", "X   animation around x-axis (-)",
			"Y   animation around y-axis (-)", "Z   animation around z-axis (-)", "",
			"+   animation speed faster", "-    animation speed slower", "", "SPACE - start/stop animation", "DoubleClick - start/stop animation"
		};
		String s = "";
		for (int i = 0; i < items.length; i++)
			s += items[i] + "\n";
		showInfo(s);
	}

	/**
	 * Runs on a background thread: downloads the version text, compares it with this build and,
	 * after a YES, creates the listed folders and downloads the update.
	 */
	void checkUpdates() {
		new Thread() {
			public void run(){
				URL url;
				try{url = new URL("http://www.vendor.example/support/version.txt");}
				catch (Exception e){
					System.out.println(e.toString());
					return;
				}
				InputStream in;
				try{in = url.openStream();} catch(Exception e){ return; }
				byte[] cMerge = new byte[0];
				byte[] cIn = new byte[4096];
				int bRead;
				try{
					while ((bRead = in.read(cIn)) >= 0) {
						byte[] cNew = new byte[cMerge.length + bRead];
						System.arraycopy(cMerge, 0, cNew, 0, cMerge.length);
						System.arraycopy(cIn, 0, cNew, cMerge.length, bRead);
						cMerge = cNew;
					}
				}
				catch(Exception e){
					showMessage("download error");
					return;
				}
				String s = new String(cMerge);
				StringTokenizer st = new StringTokenizer(s);
				// The first token is the published version and any remaining tokens are folder
				// names.
				latestVersion = st.nextToken();
				// Versions are compared as integers after each dot becomes '0': "1.05" gives 1005
				// and "1.10" gives 1010, which counts as newer.
				String latest = latestVersion.replace('.', '0');
				int current = Integer.parseInt(version.replace('.', '0'));
				if (Integer.parseInt(latest) <= current)
					return;
				if (!new boolean[]{true, false}[JOptionPane.showConfirmDialog(null,
						"There is a JCrystal update available.\nDo you wish to download it?",
						"update notification", JOptionPane.YES_NO_OPTION)])
					return;
				while (st.hasMoreTokens()){
					File d;   // only folders inside the install folder
					// Folder names that cannot be resolved are skipped; the others are created
					// when missing.
					try{d = UnZip.resolveInBase(st.nextToken());} catch(IOException e){ continue; }
					if (!d.exists())
						d.mkdir();
				}
				downloadUpdate();
			}
		}.start();
	}

	/**
	 * Opens the update archive URL and passes the stream to downloadStream; a bad URL or failed
	 * connection just returns.
	 */
	void downloadUpdate() {
		URL url;
		try{url = new URL("http://www.vendor.example/support/JCRYSTAL.zip");}
		catch (Exception e){
			System.out.println(e.toString());
			return;
		}
		InputStream in;
		try{in = url.openStream();} catch(Exception e){ return; }
		downloadStream(in, "JCRYSTAL.zip");
	}

	/**
	 * Reads the stream into a byte array grown by copying on every 4096-byte chunk while a small
	 * window shows the running byte count, then writes the file, extracts it and records the new
	 * version.
	 */
	void downloadStream(InputStream in, String fn) {
		byte[] cMerge = new byte[0];
		byte[] cIn = new byte[4096];
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		JLabel label = new JLabel("connecting ...", JLabel.CENTER);
		JFrame f = new JFrame("downloading JCRYSTAL.zip ...");
		f.getContentPane().add(label);
		f.setSize(300, 60);
		f.setLocation(350, 350);
		f.setVisible(true);
		try{
			int bRead;
			while ((bRead = in.read(cIn)) >= 0) {
				byte[] cNew = new byte[cMerge.length + bRead];
				System.arraycopy(cMerge, 0, cNew, 0, cMerge.length);
				System.arraycopy(cIn, 0, cNew, cMerge.length, bRead);
				cMerge = cNew;
				label.setText(Integer.toString(cMerge.length) + " bytes downloaded");
			}
		}
		catch(Exception e){
			showMessage("download error");
			return;
		}
		try{
			FileOutputStream fp = new FileOutputStream(fn);
			fp.write(cMerge);
			fp.close();
		}
		catch(Exception e){
			showMessage("download error");
			return;
		}
		try{
			// Set before extracting so saveConfig deletes the config file on exit and defaults are
			// written at the next start.
			deleteConfig = true;
			new UnZip("JCRYSTAL.zip");
			OutputStream out;
			try{out = new BufferedOutputStream(new FileOutputStream("lib" + separator + "version.txt"));} catch (Exception e){ return; }
			new PrintStream(out).println(latestVersion);
			try{out.close();}catch(IOException e){}
			JOptionPane.showMessageDialog(this, "Update successful.\nPlease restart JCrystal.");
		}
		catch(IOException e){
			showMessage("Error while expanding JCRYSTAL.zip");
		}
		f.dispose();
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Switches between the Windows and Metal look and feel and refreshes the frame, the tabs and
	 * the form explorer; any error, including an unavailable look and feel, is ignored.
	 */
	void updateLookAndFeel(){
		try{
			if (!javaMetal)
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			else
				UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
			SwingUtilities.updateComponentTreeUI(this);
			SwingUtilities.updateComponentTreeUI(tabs);
			SwingUtilities.updateComponentTreeUI(formExplorer);
		}
		catch(Throwable t){ }
	}

	/**
	 * Asks only when the file was marked edited; YES saves to currentFile and clears the flag.
	 */
	void confirmSave() {
		if (fileEdited && new boolean[]{true, false}[JOptionPane.showConfirmDialog(this, "save file ?", "File edited!", JOptionPane.YES_NO_OPTION)]) {
			editor.saveFile(currentFile);
			fileEdited = false;
		}
	}

	void markEdited() {
		fileEdited = true;
	}

	/**
	 * Synchronized so two recalculations cannot interleave the save and reload of the same
	 * temporary file; every caller shown passes "tmp", so the file the editor writes is the one
	 * loadFile reads back.
	 */
	synchronized void reloadFile(String name) {
		readCellFields();
		// Cell fields are normalised and the editor rows counted before the editor writes its
		// file.
		editor.countRows();
		editor.saveFile(name);
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		loadFile("tmp");
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Creating the frame builds, shows and populates the whole application.
	 */
	public static void main(String[] args) {
		new JCRYSTAL3();
	}
}
