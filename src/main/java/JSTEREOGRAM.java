/*
 * Builds the stereogram window around a JSTEREOGRAM2 panel and fills the pole data that the panel
 * draws. refresh parses the cell text and the maximum order N, and builds the direct and
 * reciprocal matrices in computeCellMatrix. Then, for every (h,k,l) in -N..N except 000, it stores
 * the name, the d-spacing, the unit plane normal and the unit direction, all at the same pole
 * index. The sliders, view box, check items and colour buttons only set fields here and repaint
 * the panel. PostScript export is split: exportPostScript starts the file and the panel's next
 * paint completes it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Stereogram of a unit cell: the poles of the planes (hkl) and of the directions [uvw] for h, k, l
 * in -N..N, drawn by the panel JSTEREOGRAM2, which reads the members below.
 */
public class JSTEREOGRAM extends JFrame implements ActionListener,ItemListener {
	// rotation about the viewing axis and tilt, in degrees; the panel applies both negated
	static float angleZ,angleX;
	JSTEREOGRAM2 canvas;
	boolean hasPoles;
	int poleCount;
	/**
	 * Cap on poles: with N up to 13, (2N+1)^3 - 1 = 19682 triples fit; from N = 14 on (24388
	 * triples) the later ones are skipped.
	 */
	int maxPoles=20000;
	// indexed by pole number: "h k l" and the d-spacing in A
	String names[]=new String[maxPoles];
	float dSpacings[]=new float[maxPoles];
	/**
	 * Largest d-spacing of the current poles, set by refresh; the label slider sets its threshold
	 * as a fraction of it.
	 */
	float maxD;
	// 1 planes, 2 directions, 3 both
	int viewMode=1;
	boolean showFront=true,showBack=false,showLabels=true,showGrid=true;
	Color backgroundColor=new Color(220,220,220),circleColor=Color.white,gridColor=new Color(190,190,230),
		accentColor=Color.blue,frontColor=new Color(0,0,150),backColor=new Color(170,0,0);
	String unitCellName;
	JTextField nameField,cellField,hklMaxField;
	/**
	 * Set by the two angle menu items, which also reset the panel's pickCount to 0; betweenPlanes
	 * is true for planes and false for directions.
	 */
	boolean pickingActive,betweenPlanes;
	float cellParams[]=new float[6];
	/**
	 * Filled by computeCellMatrix from cellParams; rotateVectorInverse uses directMatrix for
	 * [uvw], and rotateVector uses reciprocalMatrix for (hkl).
	 */
	float directMatrix[][]=new float[3][3],reciprocalMatrix[][]=new float[3][3];
	double degToRad=Math.PI/180;
	JSlider zoomSlider,rotationSlider,tiltSlider,labelSlider;
	JComboBox viewBox;
	JCheckBoxMenuItem frontItem,backItem,labelsItem,gridItem;
	JButton backgroundButton,circleButton,gridButton,accentButton,frontButton,backButton;
	Font menuFont=new Font("Dialog",Font.PLAIN,12);

	public JSTEREOGRAM(JFrame frame,float cell[],int width,int height) {
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});

		// Copies the six cell parameters and writes them as space-separated text, such as "4.0 4.0
		// 4.0 90.0 90.0 90.0 ", which is the form refresh parses back.
		String cellText="";
		for (int a=0;a<=5;a++) {
			cellText=cellText+cell[a]+" ";
			cellParams[a]=cell[a];
		}
		cellField=new JTextField(10);
		cellField.setText(cellText);
		cellField.setToolTipText("Edit unit cell parameters, then ENTER");
		cellField.setBackground(getBackground());
		cellField.setBorder(null);

		frontItem=new JCheckBoxMenuItem("Show upper hemisphere",showFront);
		backItem=new JCheckBoxMenuItem("Show lower hemisphere",showBack);
		labelsItem=new JCheckBoxMenuItem("Show Indices",showLabels);
		gridItem=new JCheckBoxMenuItem("Show Wulff net",showGrid);

		JMenuBar menuBar=new JMenuBar();
		menuBar.setOpaque(true);
		setJMenuBar(menuBar);

		JMenu fileMenu=new JMenu("File");
		fileMenu.setFont(menuFont);
		addMenuItem(fileMenu,"Print");
		addMenuItem(fileMenu,"Save as PS");
		addMenuItem(fileMenu,"");
		addMenuItem(fileMenu,"Close");
		menuBar.add(fileMenu);

		JMenu optionsMenu=new JMenu("Option");
		optionsMenu.setFont(menuFont);
		addMenuItem(optionsMenu,"Angle between planes (click 2 poles)");
		addMenuItem(optionsMenu,"Angle between directions (click 2 poles)");
		addMenuItem(optionsMenu,"");
		addCheckItem(optionsMenu,frontItem);
		addCheckItem(optionsMenu,backItem);
		addCheckItem(optionsMenu,labelsItem);
		addCheckItem(optionsMenu,gridItem);
		menuBar.add(optionsMenu);

		menuBar.add(new JLabel("  Unit Cell: "));
		menuBar.add(cellField);

		canvas=new JSTEREOGRAM2(this,width,height);

		// Zoom runs from 20 to 1000, starts at 200 and is written straight into the panel's
		// radius.
		zoomSlider=new JSlider(20,1000,200);
		zoomSlider.setPreferredSize(new Dimension(70,20));
		zoomSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				canvas.radius=zoomSlider.getValue();
				canvas.repaint();
			}
		});
		zoomSlider.setToolTipText("Zoom slider");

		rotationSlider=new JSlider(-180,180,0);
		rotationSlider.setPreferredSize(new Dimension(70,20));
		rotationSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// angleZ and angleX are static, so every open stereogram window shares the same
				// rotation and tilt.
				angleZ=rotationSlider.getValue();
				rotationSlider.setToolTipText("Rotation "+angleZ+" deg");
				canvas.repaint();
			}
		});
		rotationSlider.setToolTipText("Rotation 0.0 deg");

		tiltSlider=new JSlider(-180,180,0);
		tiltSlider.setPreferredSize(new Dimension(70,20));
		tiltSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				angleX=tiltSlider.getValue();
				tiltSlider.setToolTipText("Tilt "+angleX+" deg");
				canvas.repaint();
			}
		});
		tiltSlider.setToolTipText("Tilt 0.0 deg");

		labelSlider=new JSlider(0,100,50);
		labelSlider.setPreferredSize(new Dimension(70,20));
		labelSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				setLabelThreshold();
				canvas.repaint();
			}
		});

		viewBox=new JComboBox();
		viewBox.setToolTipText("Poles shown");
		viewBox.addItem("Planes (hkl)");
		viewBox.addItem("Directions [uvw]");
		viewBox.addItem("Planes and directions");
		viewBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Index 0, 1, 2 becomes viewMode 1, 2, 3.
				viewMode=viewBox.getSelectedIndex()+1;
				canvas.repaint();
			}
		});

		backgroundButton=colorButton("Color for background",backgroundColor);
		circleButton=colorButton("Color for primitive circle",circleColor);
		gridButton=colorButton("Color for Wulff net",gridColor);
		accentButton=colorButton("Color for outline and d-spacing",accentColor);
		frontButton=colorButton("Color for upper poles and lower labels",frontColor);
		backButton=colorButton("Color for lower poles and upper labels",backColor);

		// The default N = 3 gives 7^3 - 1 = 342 poles.
		hklMaxField=new JTextField("3",15);
		hklMaxField.setToolTipText("Maximum order N of hkl, then ENTER");
		hklMaxField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});

		nameField=new JTextField(15);
		nameField.setToolTipText("h k l of a pole, then ENTER (double-click a pole to copy it)");
		nameField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				canvas.selectByName(nameField.getText());
			}
		});

		cellField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				StringTokenizer tokens=new StringTokenizer(cellField.getText().trim());
				// Only exactly six numbers trigger a recompute; any other count turns the text red
				// and keeps the current poles. Apply skips this check, and refresh then uses the
				// first six tokens when there are at least six.
				if (tokens.countTokens()==6) {
					cellField.setForeground(Color.black);
					refresh();
				} else {
					cellField.setForeground(Color.red);
				}
			}
		});

		JButton refreshButton=new JButton("Apply");
		refreshButton.setToolTipText("Apply changes");
		refreshButton.addActionListener(this);
		JButton closeButton=new JButton("Close");
		closeButton.setToolTipText("Close window");
		closeButton.addActionListener(this);

		JPanel colorPanel=new JPanel();
		colorPanel.setLayout(new GridLayout(2,3,2,4));
		colorPanel.setBorder(new EmptyBorder(5,0,5,0));
		colorPanel.add(backgroundButton);
		colorPanel.add(circleButton);
		colorPanel.add(gridButton);
		colorPanel.add(accentButton);
		colorPanel.add(frontButton);
		colorPanel.add(backButton);

		JPanel closePanel=new JPanel();
		closePanel.setLayout(new GridLayout(1,2,2,0));
		closePanel.add(closeButton);
		closePanel.add(refreshButton);

		JPanel topPanel=new JPanel();
		topPanel.setLayout(new GridLayout(9,1));
		topPanel.setPreferredSize(new Dimension(150,300));
		topPanel.add(viewBox);
		topPanel.add(colorPanel);
		topPanel.add(new JLabel("hkl Maximum",JLabel.CENTER));
		topPanel.add(hklMaxField);
		topPanel.add(new JLabel("Pole h k l",JLabel.CENTER));
		topPanel.add(nameField);
		topPanel.add(new JLabel(" "));
		topPanel.add(closePanel);

		JPanel scalePanel=new JPanel();
		scalePanel.setLayout(new GridLayout(4,2,3,3));
		scalePanel.add(new JLabel("Zoom"));
		scalePanel.add(zoomSlider);
		scalePanel.add(new JLabel("Rotation"));
		scalePanel.add(rotationSlider);
		scalePanel.add(new JLabel("Tilt"));
		scalePanel.add(tiltSlider);
		scalePanel.add(new JLabel("Labels"));
		scalePanel.add(labelSlider);

		JPanel panel=new JPanel();
		panel.setBorder(new EmptyBorder(5,5,5,5));
		panel.setLayout(new BorderLayout());
		panel.add("North",topPanel);
		panel.add("South",scalePanel);

		JPanel showPanel=new JPanel();
		showPanel.setLayout(new BorderLayout(5,5));
		showPanel.setBorder(new EmptyBorder(5,5,5,5));
		showPanel.add("East",panel);
		showPanel.add("Center",canvas);

		getContentPane().add(showPanel);
		setTitle("JCrystal - Stereogram");
		setSize(width,height);

		// Listeners fire only on changes, so the initial slider values are copied here by hand.
		angleZ=rotationSlider.getValue();
		angleX=tiltSlider.getValue();
		canvas.radius=zoomSlider.getValue();

		Toolkit toolkit=Toolkit.getDefaultToolkit();
		int x=toolkit.getScreenSize().width/2;
		int y=toolkit.getScreenSize().height/2;
		setLocation(x-getSize().width/2,y-getSize().height/2);
		// refresh runs before setVisible, so the first paint already has poles.
		refresh();
		setVisible(true);
	}

	void addMenuItem(JMenu menu,String label) {
		// An empty label adds a separator instead of an item; every other item uses its label as
		// its action command, which actionPerformed compares.
		if (label=="") {
			menu.addSeparator();
		} else {
			JMenuItem menuItem=new JMenuItem(label);
			menuItem.addActionListener(this);
			menuItem.setFont(menuFont);
			menu.add(menuItem);
		}
	}

	void addCheckItem(JMenu menu,JCheckBoxMenuItem item) {
		item.addItemListener(this);
		item.setFont(menuFont);
		menu.add(item);
	}

	JButton colorButton(String tip,Color color) {
		// The button has no text; its background shows the colour, and actionPerformed resets all
		// six backgrounds after each event.
		JButton button=new JButton("");
		button.setToolTipText(tip);
		button.setBackground(color);
		button.setPreferredSize(new Dimension(5,5));
		button.addActionListener(this);
		return button;
	}

	public Color chooseColor(Color startColor) {
		Color c=startColor;
		try {
			c=JColorChooser.showDialog(this,"Color Chooser",c);
		} catch (Exception e) {}
		// Cancel makes the chooser return null, and an exception leaves c unchanged; either way
		// the start colour is kept.
		if (c==null) c=startColor;
		return c;
	}

	/**
	 * One listener serves the colour buttons, Apply, Close and every menu item. It first matches a
	 * colour by source, then an action by its command text, and repaints in every case.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source=e.getSource();
		if (source==backgroundButton) backgroundColor=chooseColor(backgroundColor);
		if (source==circleButton) circleColor=chooseColor(circleColor);
		if (source==gridButton) gridColor=chooseColor(gridColor);
		if (source==accentButton) accentColor=chooseColor(accentColor);
		if (source==frontButton) frontColor=chooseColor(frontColor);
		if (source==backButton) backColor=chooseColor(backColor);
		backgroundButton.setBackground(backgroundColor);
		circleButton.setBackground(circleColor);
		gridButton.setBackground(gridColor);
		accentButton.setBackground(accentColor);
		frontButton.setBackground(frontColor);
		backButton.setBackground(backColor);

		String command=e.getActionCommand();
		// Both the Close button and the Close menu item carry this command.
		if (command=="Close") dispose();
		if (command=="Apply") refresh();
		if (command=="Print") canvas.printStereogram();
		if (command=="Save as PS") {
			// Saves go by default to stereogram.ps in a folder named ps under the working
			// directory, which is created if missing.
			File folder=new File("ps");
			if (!folder.exists()) folder.mkdir();
			JFileChooser fileChooser=new JFileChooser(folder);
			fileChooser.setSelectedFile(new File(folder,"stereogram.ps"));
			if (fileChooser.showSaveDialog(this)==JFileChooser.APPROVE_OPTION) {
				exportPostScript(fileChooser.getSelectedFile().getAbsolutePath());
			}
		}
		if (command=="Angle between planes (click 2 poles)") {
			canvas.pickCount=0;
			pickingActive=true;
			betweenPlanes=true;
		}
		if (command=="Angle between directions (click 2 poles)") {
			canvas.pickCount=0;
			pickingActive=true;
			betweenPlanes=false;
		}
		canvas.repaint();
	}

	public void itemStateChanged(ItemEvent e) {
		// A change to any of the four items re-reads all of them.
		showFront=frontItem.isSelected();
		showBack=backItem.isSelected();
		showLabels=labelsItem.isSelected();
		showGrid=gridItem.isSelected();
		canvas.repaint();
	}

	/**
	 * Writes the PostScript head and the primitive circle, then hands the open file to the panel,
	 * which adds the poles and labels on its next paint and finishes the file.
	 */
	void exportPostScript(String path) {
		// Adds .ps unless the name already ends in .ps in any letter case, so "a.PS" is kept as it
		// is.
		if (!path.toUpperCase().endsWith(".PS")) path+=".ps";
		PSoutput ps=new PSoutput(path);
		ps.writeHeader("JCrystal - Stereogram "+unitCellName,canvas.formatCurrentDate(DateFormat.SHORT,DateFormat.SHORT));
		ps.writeFdiscProc();
		ps.writeCircleProc();
		ps.setFont("Times-Roman",8.0f);
		ps.writeCircle(300.0f,450.0f,200.0f,0.0f,0.5f);
		// The writer must be set before exportPending and the repaint, so the paint that sees the
		// flag finds the open file.
		canvas.psWriter=ps;
		canvas.exportPending=true;
		canvas.repaint();
	}

	void setLabelThreshold() {
		// The threshold in A is the slider's fraction of maxD: for a cubic cell of edge 4 and N >=
		// 1, maxD is 4 (pole 1 0 0), so the start value 50 gives labels for d > 2.
		canvas.labelThreshold=labelSlider.getValue()/100f*maxD;
		labelSlider.setToolTipText("Labels for d > "+canvas.labelThreshold+" A");
	}

	/**
	 * Reads the cell and N, then fills the poles: the unit normal of (hkl) from the reciprocal
	 * frame, the unit direction [hkl] from the direct frame and the d-spacing 1/|normal|.
	 */
	void refresh() {
		StringTokenizer tokens=new StringTokenizer(cellField.getText().trim());
		if (tokens.countTokens()>=6) {
			// Fewer than six tokens keep the old parameters; a token that is not a number throws
			// NumberFormatException out of refresh.
			for (int a=0;a<=5;a++) cellParams[a]=Float.parseFloat(tokens.nextToken());
		}
		unitCellName=cellField.getText().trim();
		// N = 0 leaves only 000, which is skipped, so poleCount is 0 and hasPoles is false.
		int hklMax=Integer.parseInt(hklMaxField.getText().trim());
		computeCellMatrix();

		poleCount=0;
		maxD=0;
		for (int h=-hklMax;h<=hklMax;h++) for (int k=-hklMax;k<=hklMax;k++) for (int l=-hklMax;l<=hklMax;l++) {
			// The cap uses continue, so the loops still run to the end but add nothing once
			// maxPoles poles are stored.
			if ((h==0&k==0&l==0)|poleCount==maxPoles) continue;
			float v[]={h,k,l};
			float normal[]=rotateVector(v);
			// The reciprocal vector's length is 1/d: for a cubic cell of edge 4, (1 1 0) gives
			// (0.25, 0.25, 0) of length 0.354, so d = 2.83 A.
			float length=(float)Math.sqrt(normal[0]*normal[0]+normal[1]*normal[1]+normal[2]*normal[2]);
			names[poleCount]=h+" "+k+" "+l;
			dSpacings[poleCount]=1/length;
			if (dSpacings[poleCount]>maxD) maxD=dSpacings[poleCount];
			canvas.planeNormals[poleCount]=canvas.normalize(normal);
			// The same triple read as [uvw] gives the direction vector; it goes into the panel's
			// array at the same pole index as names and dSpacings.
			canvas.directionVectors[poleCount]=canvas.normalize(rotateVectorInverse(v));
			poleCount++;
		}
		hasPoles=poleCount>0;
		setLabelThreshold();
		canvas.repaint();
	}

	float[] rotateVector(float[] v) { //reciprocFrame
		float[] w=new float[3];
		// w = reciprocalMatrix times v, that is h a* + k b* + l c*, with a*, b*, c* as its
		// columns.
		for (int row=0;row<3;row++) for (int column=0;column<3;column++) w[row]+=reciprocalMatrix[row][column]*v[column];
		return w;
	}

	float[] rotateVectorInverse(float[] v) { //directFrame
		float[] w=new float[3];
		// Uses directMatrix transposed, so [uvw] maps to u a + v b + w c, with a, b, c as its
		// rows.
		for (int row=0;row<3;row++) for (int column=0;column<3;column++) w[row]+=directMatrix[column][row]*v[column];
		return w;
	}

	// rows of directMatrix are a, b, c in the cartesian frame (c along z, b in the yz plane);
	// the columns of its inverse are the reciprocal vectors a*, b*, c*
	void computeCellMatrix() {
		float a=cellParams[0],b=cellParams[1],c=cellParams[2];
		double alpha=cellParams[3]*degToRad,beta=cellParams[4]*degToRad,gamma=cellParams[5]*degToRad;
		// The x part of a is what remains after its y and z parts, so a has length a and makes the
		// angle beta with c and gamma with b. Angles that cannot close a cell make the root
		// argument negative and the entries NaN.
		directMatrix[0][0]=(float)(a*Math.sqrt(1-Math.cos(alpha)*Math.cos(alpha)-Math.cos(beta)*Math.cos(beta)
			-Math.cos(gamma)*Math.cos(gamma)+2*Math.cos(alpha)*Math.cos(beta)*Math.cos(gamma))/Math.sin(alpha));
		directMatrix[0][1]=(float)(a*(Math.cos(gamma)-Math.cos(beta)*Math.cos(alpha))/Math.sin(alpha));
		directMatrix[0][2]=(float)(a*Math.cos(beta));
		directMatrix[1][0]=0;
		directMatrix[1][1]=(float)(b*Math.sin(alpha));
		directMatrix[1][2]=(float)(b*Math.cos(alpha));
		directMatrix[2][0]=0;
		directMatrix[2][1]=0;
		directMatrix[2][2]=c;
		float m[][]=directMatrix;
		// Because rows 1 and 2 have zeros to the left of the diagonal, this equals m[0][0] m[1][1]
		// m[2][2], the cell volume: 64 for a cubic cell of edge 4. A zero edge makes it 0, and the
		// division below then gives infinite or NaN entries.
		float det=m[0][0]*(m[1][1]*m[2][2]-m[1][2]*m[2][1])
			-m[0][1]*(m[1][0]*m[2][2]-m[1][2]*m[2][0])
			+m[0][2]*(m[1][0]*m[2][1]-m[1][1]*m[2][0]);
		// inverse = adjugate / det, entry [i][j] is the cofactor of m[j][i]
		for (int i=0;i<3;i++) for (int j=0;j<3;j++) {
			// Taking rows and columns cyclically after j and i gives the cofactor with its sign
			// already right, without a (-1)^(i+j) factor.
			int r1=(j+1)%3,r2=(j+2)%3,c1=(i+1)%3,c2=(i+2)%3;
			reciprocalMatrix[i][j]=(m[r1][c1]*m[r2][c2]-m[r1][c2]*m[r2][c1])/det;
		}
	}
}
