/*
 * Shows a non-modal dialog for choosing, viewing and printing paper models stored as .pm files
 * under lib/PaperModels. The constructor lists the files into a combo box. Picking one runs
 * loadModel, which parses the file into points, filledFaces, outlines, colors and the bounds; then
 * the JPMcanvas is repainted and the control row rebuilt. The canvas reads those fields directly
 * and draws only the blank page while loaded is false. Colour buttons, one per model colour up to
 * three, let the user override colors before printing.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class
//=============================================================================
//
JPaperModel extends JDialog
    //
//=============================================================================
{

JPMcanvas canvas;
JComboBox modelChooser;
FilenameFilter pmFilter;
/**
 * Colours the filled faces by index. loadModel overwrites the first maxColor entries, so a user's
 * choices last only until the next load.
 */
Color[] colors= {
    Color.red, Color.green, Color.blue, Color.cyan, Color.yellow, Color.magenta
};
String[] modelNames;
/**
 * The file names of modelNames, extension included, as listModels found them.
 */
String[] modelFiles=new String[0];
/**
 * Integer x, y per vertex, centred on the origin by loadModel.
 */
int[][] points;
Vector filledFaces,outlines;
JButton[] colorButtons=new JButton[3];
JButton printButton,closeButton;
/**
 * Number of colour buttons shown: 1 before any load, then min(maxColor, 3).
 */
int colorCount=1;
int minX,maxX,minY,maxY;
String sp=File.separator;
String libraryPath="lib"+sp+"PaperModels"+sp;
boolean loaded=false;
JPanel controlPanel;

//-----------------------------------------------------------------------------

public JPaperModel (JFrame parent) {
    super(parent,"",false);  //true makes it modal
    addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent e)  {
	    dispose();
	}
    }
		     );
    canvas=new JPMcanvas(this);
    pmFilter=new FilenameFilter() {
	public boolean accept(File dir, String name) {
	    File f=new File(name);
	    name=f.getName().toLowerCase();
	    if (name.endsWith(".pm")) {
		return true;
	    } else return false;
	}
    };

    printButton=new JButton("Print");
    printButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	    canvas.printCanvas();
	    canvas.repaint();
	}
    }
			);
    closeButton=new JButton("Close");
    closeButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	    dispose();
	}
    }
			);
    colorButtons[0]=new JButton("");
    colorButtons[0].setBackground(colors[0]);
    colorButtons[0].setPreferredSize(new Dimension(15,25));
    // Each colour button replaces its entry through chooseColor and then repaints the dialog so
    // the model shows the new colour.
    colorButtons[0].addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	    colors[0]=chooseColor(colors[0]);
	    colorButtons[0].setBackground(colors[0]);
	    JPaperModel.this.repaint();
	}
    }
			);
    colorButtons[1]=new JButton("");
    colorButtons[1].setBackground(colors[1]);
    colorButtons[1].setPreferredSize(new Dimension(15,25));
    colorButtons[1].addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	    colors[1]=chooseColor(colors[1]);
	    colorButtons[1].setBackground(colors[1]);
	    JPaperModel.this.repaint();
	}
    }
			);
    colorButtons[2]=new JButton("");
    colorButtons[2].setBackground(colors[2]);
    colorButtons[2].setPreferredSize(new Dimension(15,25));
    colorButtons[2].addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	    colors[2]=chooseColor(colors[2]);
	    colorButtons[2].setBackground(colors[2]);
	    JPaperModel.this.repaint();
	}
    }
			);


    modelNames=listModels(libraryPath);
    modelChooser=new JComboBox(modelNames);
    modelChooser.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	    // The chooser index matches modelFiles because both come from the same sorted list.
	    // Loading runs before refreshButtons so that colorCount is current.
	    int index=modelChooser.getSelectedIndex();
	    loadModel(libraryPath+modelFiles[index]);
	    canvas.repaint();
	    refreshButtons();
	}
    }
		      );

    controlPanel=new JPanel();
    controlPanel.setBorder(new EmptyBorder(2,2,2,2));
    controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,2));
    controlPanel.add(modelChooser);
    // Only colorCount buttons are placed here; refreshButtons rebuilds this row after each load.
    for(int i=0; i<colorCount; i++)
	controlPanel.add(colorButtons[i]);
    controlPanel.add(printButton);
    controlPanel.add(closeButton);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add("North", controlPanel);
    getContentPane().add("Center", canvas);

    this.setTitle("JCrystal - Paper Models");
    setSize(430,600);
    setResizable(false);
    // Selecting index 0 fires the chooser listener, so the first model loads before the dialog
    // appears. With no model files the chooser stays empty.
    if (modelNames.length>0) modelChooser.setSelectedIndex(0);
    // Centres the dialog on screen: on a 1920 by 1080 screen, the 430 by 600 dialog goes to (745,
    // 240).
    Toolkit tk=Toolkit.getDefaultToolkit();
    int xSize=tk.getScreenSize().width/2;
    int ySize=tk.getScreenSize().height/2;
    setLocation(xSize-getSize().width/2,ySize-getSize().height/2);
    setVisible(true);
}

//-----------------------------------------------------------------------------

void refreshButtons() {
    // Clearing and re-adding keeps the order chooser, colour buttons, Print, Close, with
    // colorCount buttons showing the colours just loaded.
    controlPanel.removeAll();
    controlPanel.add(modelChooser);
    for(int i=0; i<colorCount; i++) {
	controlPanel.add(colorButtons[i]);
	colorButtons[i].setBackground(colors[i]);
    }
    controlPanel.add(printButton);
    controlPanel.add(closeButton);
    setVisible(true);
}

//-----------------------------------------------------------------------------

public Color chooseColor(Color initialColor) {
    Color color=initialColor;
    try {
	color=JColorChooser.showDialog(JPaperModel.this,"Color Chooser",initialColor);
    } catch (Exception e) {
    }
    // A cancelled chooser returns null, which keeps the old colour.
    if (color==null) color=initialColor;
    return color;
}

//-----------------------------------------------------------------------------

String[] listModels(String path) {
    File listOfModels=null;
    String[] s=new String[0];
    listOfModels=new File(path);
    s=listOfModels.list(pmFilter);
    // A missing folder lists nothing.
    if (s==null) s=new String[0];

    // Sorting gives the chooser alphabetical order. The ".pm" suffix, in any case, is stripped
    // here; the listener loads the file by its name in modelFiles.
    if (s.length > 0) Arrays.sort(s);
    // Copied before the loop cuts the names, so modelFiles keeps full names such as cube.pm while
    // the chooser shows cube.
    modelFiles=s.clone();
    for (int i=0; i<s.length; i++)
	s[i]=s[i].substring(0,s[i].length()-3);
    return s;
}

void loadModel(String pathAndName) {
    // Sentinels, so the first point sets each bound.
    minX=99999;
    minY=99999;
    maxX=-99999;
    maxY=-99999;
    String lib="lib"+File.separator;
    // Only a model read to its end counts as loaded.
    loaded=false;

    try (InputStream in=new BufferedInputStream(new FileInputStream(pathAndName))) {
	int maxColor=1;
	BufferedReader reader=new BufferedReader(new InputStreamReader(in));

	// File layout: a header of point count, line count, filled-face count and mirror flag. Then
	// comes one line per filled face (colour index, then vertices), then line count minus
	// filled-face count outline lines, then one red-green-blue line per colour, then one x y line
	// per point. A header of 8 12 6 0 means six faces and six outlines.
	StringTokenizer st=new StringTokenizer(reader.readLine());
	int nPoints=Integer.parseInt(st.nextToken()),
	    nEdges=Integer.parseInt(st.nextToken()),
	    nFilledFaces=Integer.parseInt(st.nextToken()),
	    mirror=Integer.parseInt(st.nextToken());

	points=new int[nPoints][2];
	filledFaces=new Vector();
	outlines=new Vector();
	//input
	for(int i=0; i<nFilledFaces; i++) {   //filled Faces
	    st=new StringTokenizer(reader.readLine());
	    int n=st.countTokens()-1;
	    int[] v=new int[n+1];
	    v[0]=Integer.parseInt(st.nextToken());
	    for (int j=1; j<=n; j++)
		v[j]=Integer.parseInt(st.nextToken());
	    // maxColor ends one past the highest colour index, and is at least 1.
	    if (v[0]+1 > maxColor) maxColor=v[0]+1;
	    filledFaces.addElement(v);
	}
	for(int i=nFilledFaces; i<nEdges; i++) {   //outlines
	    st=new StringTokenizer(reader.readLine());
	    int n=st.countTokens();
	    int[] v=new int[n];
	    for (int j=0; j<n; j++) v[j]=Integer.parseInt(st.nextToken());
	    outlines.addElement(v);
	}
	for(int i=0; i<maxColor; i++) {
	    st=new StringTokenizer(reader.readLine());
	    int red=Integer.parseInt(st.nextToken());
	    int green=Integer.parseInt(st.nextToken());
	    int blue=Integer.parseInt(st.nextToken());
	    colors[i]=new Color(red,green,blue);
	}
	for(int i=0; i<nPoints; i++) {   //points
	    st=new StringTokenizer(reader.readLine());
	    points[i][0]=Integer.parseInt(st.nextToken());
	    points[i][1]=Integer.parseInt(st.nextToken());
	}
	// A nonzero flag turns the model a quarter turn: new x is old y, and new y is xscale minus old
	// x, where xscale is the largest x or 0. Points (0,0) and (10,5) become (0,10) and (5,0).
	if (mirror!=0) {
	    int xscale=0;
	    for(int i=0; i<nPoints; i++) {  //find scaling
		if (points[i][0]>xscale) xscale=points[i][0];
	    }
	    for(int i=0; i<nPoints; i++) {
		int temp=points[i][0];
		points[i][0]=points[i][1];
		points[i][1]=xscale-temp;
	    }
	}
	for(int i=0;i<nPoints;i++) {
	    if (points[i][0]<minX) minX=points[i][0];
	    if (points[i][0]>maxX) maxX=points[i][0];
	    if (points[i][1]<minY) minY=points[i][1];
	    if (points[i][1]>maxY) maxY=points[i][1];
	}
	int shiftX,shiftY;
	// Shifting by minus half the span minus the minimum centres each axis on zero: x from 0 to 7
	// gives shift -3 by integer halving, and a new range of -3 to 4. The bounds are then found
	// again for JPMcanvas's scale.
	shiftX=-(maxX-minX)/2 - minX;
	shiftY=-(maxY-minY)/2 -minY;
	for(int i=0; i<nPoints; i++) {
	    points[i][0]=points[i][0]+shiftX;
	    points[i][1]=points[i][1]+shiftY;
	}
	minX=99999;
	minY=99999;
	maxX=-99999;
	maxY=-99999;
	for(int i=0; i<nPoints; i++) {
	    if (points[i][0]<minX) minX=points[i][0];
	    if (points[i][0]>maxX) maxX=points[i][0];
	    if (points[i][1]<minY) minY=points[i][1];
	    if (points[i][1]>maxY) maxY=points[i][1];
	}
	// Capped at three because only three colour buttons exist.
	colorCount=Math.min(maxColor,3);
	loaded=true;
    }

    catch (Throwable t) {
	// A parse error, a short file or a colour index out of range ends the load here, closes the
	// file and only prints a message.
	System.out.println("LoadPaperModel:\n"+t.toString());
    }

}

//=============================================================================

}
