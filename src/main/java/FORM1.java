/*
 * Runs a non-modal dialog where the user picks a point group and an initial hkl, then lists the
 * symmetry-equivalent indices and their multiplicity. computeHkl reads the hkl field and asks
 * FORM.analyzeGroup for the equivalent indices. It writes them to outputArea, sets
 * multiplicityLabel and passes the pole to wulffCanvas. Changing the point group first clears the
 * canvas and stores the name as ".name." in wulffCanvas.symmetry. loadSymmetry then fills
 * symmetryMatrices and the lattice angles and rebuilds the shared static direct and reciprocal
 * matrices, before the list is recomputed. "Add To List" sends the list text and the parsed
 * distance to crystal.editor.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class FORM1 extends JDialog
{
    JCRYSTAL3 crystal;
    /**
     * hklList below is sized from this value when the dialog is constructed, so it must stay
     * declared above hklList.
     */
    int maxPoints = 120;
    wulffCanvas wulffCanvas;
    FORM1C diagramPanel;

    double degToRad = (Math.PI / 180.0);
    double pi = Math.PI;
    JTextField initialHklField;
    JTextField distanceField;
    JTextField unusedField;
    JLabel multiplicityLabel;
    JTextArea outputArea;
    JPanel leftPanel;
    JPanel rightPanel;
    JComboBox pointGroupBox;
    String currentGroup;
    String previousGroup;
    String addedPolesText = "";
    int counter0 = 0;
    int defaultIndex = 4;
    int generatorCount = 0;
    int groupOrder = 0;
    Color highlightColor = new Color(200,178,247); 
    Color panelColor = Color.lightGray;
    /**
     * Runs during field initialisation, after the JDialog constructor, so it captures the dialog's
     * background at that moment; the constructor later copies it into panelColor.
     */
    Color backgroundColor = getBackground();
    /**
     * Five slots, because the largest generator count in loadSymmetry's table is 5 (m-3-5); each
     * slot is a 3x3 matrix filled row by row.
     */
    float[][][] symmetryMatrices = new float[5][3][3];
    Font courierPlain = new Font("Courier", Font.PLAIN, 12);
    Font courierBold = new Font("Courier", Font.BOLD, 12);
    float distanceScale = 1.0f;
    float alphaAngle = 90.0f;
    float betaAngle = 90.0f;
    float gammaAngle = 90.0f;
    JButton colorButton;
    String unusedText;
    float[][] hklList = new float[maxPoints][3];
    int[][] hklIndices;
    /**
     * The combo box lists these in this order; index 22 is "23", the default. computeHkl passes
     * index+6 to analyzeGroup and prints the last two entries as decimals rather than integers.
     */
    String[] pointGroupNames = {
    		  "222","mm2","mmm","3","-3","32","3m","-3m",
              "4","-4","422","4/m","4mm","-42m","4/mmm",
              "6","-6","-6m2","622","6/m","6mm","6/mmm",
              "23","432","m-3","-43m","m-3m","235","m-3-5"
    };

    /**
     * Static, so every FORM1 instance shares it. updateLatticeMatrices overwrites the elements in
     * place; until then it is the identity. Each row holds one cell axis in Cartesian components.
     */
    static float[][] directMatrix = {
        {1f,0f,0f},
        {0f,1f,0f},
        {0f,0f,1f}};

    /**
     * Unlike directMatrix, this reference is replaced by the new array that invertMatrix returns
     * on each lattice update.
     */
    static float[][] reciprocalMatrix = {
        {1f,0f,0f},
        {0f,1f,0f},
        {0f,0f,1f}};

	public FORM1(JCRYSTAL3 crystal)
	{
		// Owned by crystal, with an empty title (set later by setTitle) and non-modal, so the main
		// window stays usable while this dialog is open.
		super(crystal,"",false);
		this.crystal=crystal;
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){dispose();}});

		// Both panels are built before loadSymmetry runs, because loadSymmetry reads and the
		// listeners write wulffCanvas.symmetry.
		wulffCanvas = new wulffCanvas(this);
		diagramPanel = new FORM1C(this);
        // Runs with the default 90-degree angles, so directMatrix becomes the identity and
        // reciprocalMatrix its inverse until a group sets gamma to 120.
        updateLatticeMatrices();
        panelColor = backgroundColor;

        //------ right panel
        rightPanel=new JPanel();

        pointGroupBox = new JComboBox();
        for (int index=0;index < pointGroupNames.length;index++) pointGroupBox.addItem(pointGroupNames[index]);
        // Selected before the listener is attached, so this selection triggers no recompute during
        // construction.
        pointGroupBox.setSelectedIndex(22);
        previousGroup="23";currentGroup="23";
        pointGroupBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                 // The order matters: the canvas is cleared before the new symmetry is set, and
                 // the dots around the name let lastIndexOf match whole names only, so ".3." does
                 // not match ".-3." or ".23.".
                 String newGroup = pointGroupNames[pointGroupBox.getSelectedIndex()];
                 wulffCanvas.clear();
                 previousGroup = currentGroup;
                 currentGroup = newGroup;
                 wulffCanvas.symmetry = "." + currentGroup.trim() + ".";
                 System.out.println(wulffCanvas.symmetry);
                 // The symmetry matrices and lattice angles are reloaded before the new list is
                 // built.
                 loadSymmetry(wulffCanvas.symmetry);
                 computeHkl();
            }
        });

        multiplicityLabel = new javax.swing.JLabel();
        
        distanceField = new JTextField("1.0");
        distanceField.setForeground(Color.red);
        
        initialHklField = new JTextField("1 0 0");
        initialHklField.setForeground(Color.red);
        
        final JButton getButton = new JButton("Get HKL");
        getButton.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){computeHkl();}});
        
        // Pressing Enter in the hkl field recomputes, just like the Get HKL button.
        initialHklField.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){computeHkl();}});
       
        outputArea = new javax.swing.JTextArea(10,20);
        outputArea.setFont(courierPlain);
        
        JScrollPane scrollableArea = new JScrollPane();
        scrollableArea.getViewport().add(outputArea);

        final JButton addButton = new JButton("Add To List");
        addButton.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e)
                 {
                     // If parsing fails, distanceScale keeps its previous value, a message is
                     // shown and nothing is added.
                     try { distanceScale = Float.parseFloat(distanceField.getText()); } catch (Exception ex) { crystal.showInfo("wrong input format!"); return; }
                     crystal.editor.addRowsFromText(outputArea.getText(),distanceScale);
                 }});

        final JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){dispose();}});

        colorButton = new JButton();
        colorButton.setBackground(crystal.faceColor);
        colorButton.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e)
        {
             // The current colour is passed as the starting choice; the result is stored on
             // crystal, shown on the button and applied through setFaceColor.
             crystal.faceColor = crystal.chooseColor(crystal.faceColor);
             colorButton.setBackground(crystal.faceColor);
             crystal.setFaceColor(crystal.faceColor);
        }});
        
        JPanel topRightPanel = new JPanel();
        // Six rows of label and control pairs, filled row by row by the add calls below.
        topRightPanel.setLayout(new GridLayout(6,2,4,2));

        JLabel pointGroupLabel = new JLabel("Point Group");
        pointGroupLabel.setForeground(Color.black);

        JLabel hklLabel = new JLabel("Initial HKL");
        hklLabel.setForeground(Color.black);

        JLabel distanceLabel = new JLabel("Distance");
        distanceLabel.setForeground(Color.black);

        JLabel colorLabel = new JLabel("Color");
        colorLabel.setForeground(Color.black);

        JLabel listLabel = new JLabel("Get HKL List");
        listLabel.setForeground(Color.black);

        JLabel multipLabel = new JLabel("Multiplicity");
        multipLabel.setForeground(Color.black);

        topRightPanel.add(pointGroupLabel);topRightPanel.add(pointGroupBox);
        topRightPanel.add(hklLabel);topRightPanel.add(initialHklField);
        topRightPanel.add(distanceLabel);topRightPanel.add(distanceField);
        topRightPanel.add(colorLabel);topRightPanel.add(colorButton);
        topRightPanel.add(listLabel);topRightPanel.add(getButton);
        topRightPanel.add(multipLabel);topRightPanel.add(multiplicityLabel);

        JPanel bottomRightPanel = new JPanel();
        bottomRightPanel.setLayout(new GridLayout(1,2));
        bottomRightPanel.add(addButton);bottomRightPanel.add(closeButton);
        JPanel rightPanelwrapper = new JPanel();
        rightPanelwrapper.setLayout(new BorderLayout());
        rightPanelwrapper.add("Center",topRightPanel);

        TitledBorder rightPanelBorder = new TitledBorder(new EtchedBorder()," Manual Input ");
        TitledBorder leftPanelBorder = new TitledBorder(new EtchedBorder()," Mouse Input ");
        EmptyBorder gap = new EmptyBorder(5,5,5,5);
        rightPanel.setLayout(new BorderLayout());
        rightPanel.setBorder(new CompoundBorder(rightPanelBorder,gap));
        rightPanel.setPreferredSize(new Dimension(230,500));
        rightPanel.add("North",rightPanelwrapper);
        rightPanel.add("Center",scrollableArea);
        rightPanel.add("South",bottomRightPanel);
        rightPanel.setBackground(panelColor); 

        // Resets the state to group "23", matching the combo default at index 22. previousGroup
        // becomes two spaces, and loadSymmetry loads the three generators of 23 with gamma 90.
        currentGroup="23";wulffCanvas.symmetry=".23.";previousGroup="  ";
        loadSymmetry(wulffCanvas.symmetry);
        
        // This local shadows the leftPanel field, which stays null.
        JPanel leftPanel = new JPanel();
        leftPanel.setBorder(leftPanelBorder);
        leftPanel.setPreferredSize(new Dimension(300,550)); 
        leftPanel.setLayout(new GridLayout(2,1));
        leftPanel.add(wulffCanvas);
        leftPanel.add(diagramPanel);
        leftPanel.setBackground(panelColor); 
        
        getContentPane().setLayout(new BorderLayout(10,0));
        getContentPane().add("Center",leftPanel);
        getContentPane().add("East",rightPanel);
        setResizable(false);
        setTitle("JCrystal - Form Explorer");
        setSize(550,600);
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenDim = toolkit.getScreenSize();
        int halfWidth = screenDim.width / 2;
        int halfHeight = screenDim.height / 2;
        // Centres the 550x600 window; on a 1920x1080 screen the location is (960-275, 540-300) =
        // (685, 240).
        setLocation(halfWidth-getSize().width/2,halfHeight-getSize().height/2 );         
        // The dialog is non-modal, so the constructor returns right after showing it.
        setVisible(true);

    }

    //----------------------------------------------------
    //  functions
    //----------------------------------------------------

    float square(float inValue) {return inValue * inValue;}
    float squareRoot(float inValue) {return (float)Math.sqrt(inValue);}
    float cosine(double inValue) {return (float)Math.cos(inValue);}
    float sine(double inValue) {return (float)Math.sin(inValue);}
    /**
     * Natural log truncated to an int and widened back to float: 10 gives ln 10 = 2.302, which
     * becomes 2.0.
     */
    float logInt(int inValue) {return (int)(Math.log(inValue)/Math.log(Math.E));}
    int roundToInt(float inFloat) {return Math.round(inFloat);}
    float absolute(float inFloat) {return Math.abs(inFloat);}
    float arcCosine(double inValue) {return (float)Math.acos(inValue);}
    /**
     * Zero counts as positive and returns 1.
     */
    int signOf(double inNumber) {if (inNumber < 0f) return -1; else return 1;}
    public String intToString(int inInteger) {return Integer.toString(inInteger);}
    /**
     * Going through float gives float-precision text, such as "0.1" rather than a long double
     * expansion.
     */
    public String doubleToString(double inDouble) {return Float.toString((float)inDouble);}

    /**
     * pad or truncate a string to a fixed length
     */
    public String padOrTruncate(String inString, int nchars)
    {
        // Pads on the right or cuts on the right: ("abc",5) gives "abc  ", and ("abcdef",4) gives
        // "abcd".
        String buffer = inString;

        if (inString.length() <= nchars)
        {
            while (buffer.length() < nchars) buffer += " ";
        }
        else
        {
            buffer = inString.substring(0,nchars);
        }
        return buffer;
    }

    /**
     * Right-aligns by prepending spaces and never truncates: (-7,5) gives "   -7", while
     * (123456,5) stays "123456".
     */
    public String padLeftInt(int inInteger, int nchars)
    {
        String buffer = Integer.toString(inInteger);
        int startLen = buffer.length();
        for (int index=0;index < (nchars - startLen);index++) buffer = " " + buffer;
        return buffer;
    }

    /**
     * Builds a DecimalFormat mask of (nchars-decimalPlaces-2) '#' characters, then "0.", then
     * decimalPlaces zeros. For (2.5,8,3) the mask is "###0.000", which gives "2.500", left-padded
     * to "   2.500". The default locale can make the separator a comma.
     */
    public String formatFixed(double inDouble,int nchars,int decimalPlaces)
    {
        String buffer = "";
        String formatMask = "";
        for (int index=0;index < (nchars - decimalPlaces - 2);index++) buffer += "#";
        formatMask = buffer + "0.";
        buffer = "";
        for (int index=0;index < decimalPlaces;index++) buffer += "0";
        formatMask += buffer;
        DecimalFormat decimalFormatter = new DecimalFormat(formatMask);
        buffer = decimalFormatter.format((float)inDouble);
        int startLen = buffer.length();
        if (startLen < nchars) 
        {
            for (int index=0;index < (nchars - startLen);index++) buffer = " " + buffer;
        }
        return buffer;
    }


    /**
     * Behaves the same as padLeftInt, but with package access.
     */
    String padLeftIntCopy(int inInteger, int nchars)
    {
        String buffer = Integer.toString(inInteger);
        int startLen = buffer.length();

        for (int index=0;index < (nchars - startLen);index++) buffer = " " + buffer;
        return buffer;
    }

    /**
     * Writes the first nrows rows of matrix, each reduced to smallest indices, and sets the
     * multiplicity label to nrows whatever flagScale is. A nonzero flagScale therefore clears the
     * text area. nrows must not exceed the number of rows in matrix.
     */
    void showMatrixRows(float[][] matrix,int nrows,int flagScale) {
        int row;
        String output="";
        float[] hkl = new float[3];

        for (row = 0; row < nrows;row++)
        {
            // only flagScale 0 produces output
            if (flagScale==0) {
                hkl = reduceToIntegers(matrix[row]);
                // A space between columns keeps indices wider than 8 characters apart.
                output += formatFixed(hkl[0],8,3) + " " + formatFixed(hkl[1],8,3) + " " + formatFixed(hkl[2],8,3) + "\n";
            }
        }
        // Replaces a locale decimal comma from DecimalFormat with a period, so the text always
        // uses periods.
        if (output.indexOf(",")!=-1) output = output.replace(',','.');
        outputArea.setText(output);
        multiplicityLabel.setText(Integer.toString(nrows));
    }

    /**
     * Calculate the DIRECT and RECIPROCAL matrices
     * when alpha, beta and gamma have been changed.
     */
    void updateLatticeMatrices() {
        // Unit axis lengths, so only the angles shape the cell and each row of directMatrix has
        // length 1.
        float acol=1.0f;
        float bcol=1.0f;
        float ccol=1.0f;
 
	    // These locals shadow the degree-valued fields and hold radians; the fields are left
	    // unchanged.
	    float alphaAngle = this.alphaAngle*(float)degToRad; float betaAngle = this.betaAngle*(float)degToRad; float gammaAngle = this.gammaAngle*(float)degToRad;
	    directMatrix[0][0] = acol*(1.0f);
	    directMatrix[0][1] = 0.0f;
	    directMatrix[0][2] = 0.0f;
	    // Axis b lies in the xy-plane at angle gamma from a, which lies along x.
	    directMatrix[1][0] = bcol*cosine(gammaAngle);
	    directMatrix[1][1] = bcol*sine(gammaAngle);
	    directMatrix[1][2] = 0.0f;

	    directMatrix[2][0] = ccol*cosine(betaAngle);
	    // Places c using all three angles; both c_y and c_z divide by sin(gamma). For
	    // alpha=beta=90 and gamma=120, the rows come out as (1,0,0), (-0.5,0.866,0) and (0,0,1).
	    directMatrix[2][1] = ccol*(cosine(alphaAngle)-cosine(betaAngle)*cosine(gammaAngle))/sine(gammaAngle);
	    directMatrix[2][2] =
	        ccol*squareRoot(1f-square(cosine(alphaAngle))-square(cosine(betaAngle))-square(cosine(gammaAngle))+2f*cosine(alphaAngle)*cosine(betaAngle)*cosine(gammaAngle))/sine(gammaAngle);

	    // The reciprocal matrix is the plain inverse of the direct matrix, recomputed each time
	    // the angles change.
	    reciprocalMatrix = invertMatrix(directMatrix);
	}

    /**
     * Invert a 3x3 matrix; a singular matrix gives all zeros
     */
    float[][] invertMatrix(float[][] inMatrix) {
        float[][] outMatrix = new float[3][3];
	    int row,column;
        int rowA,rowB,columnA,columnB;
        float D;

        // Determinant by cofactor expansion along the first row.
        D=inMatrix[0][0]*(inMatrix[1][1]*inMatrix[2][2]-inMatrix[1][2]*inMatrix[2][1])+inMatrix[0][1]*(inMatrix[1][2]*inMatrix[2][0]-inMatrix[1][0]*inMatrix[2][2])+inMatrix[0][2]*(inMatrix[1][0]*inMatrix[2][1]-inMatrix[1][1]*inMatrix[2][0]);
        // Below this threshold the matrix is treated as singular and the zero-filled result is
        // returned.
        if (Math.abs(D)>0.000001) {
            // Cyclic indices give each cofactor its correct sign without a separate sign term: row
            // 1 uses rows 2 and 3, row 2 uses 3 and 1, and row 3 uses 1 and 2. Storing at
            // [column][row] transposes the cofactors into the adjugate, so dividing by D gives the
            // inverse.
            for (row=1;row<=3;row++) {
                rowA=1+(row%3);
                rowB=1+(row+1)%3;
                for (column=1;column<=3;column++) {
                    columnA=1+(column%3);
                    columnB=1+(column+1)%3;
                    outMatrix[column-1][row-1]=(inMatrix[rowA-1][columnA-1]*inMatrix[rowB-1][columnB-1]-inMatrix[rowA-1][columnB-1]*inMatrix[rowB-1][columnA-1]) / D;
                }
            }
        }
        return outMatrix;
    }

    /**
     * Multiply input vector by the reciprocal matrix
     */
    float[] multiplyReciprocal(float[] inVector) {
        // Each output component is one row of reciprocalMatrix dotted with the input, so with the
        // identity matrix the result equals the input values.
        float[] outVector = new float[3];
        for (int index=0;index<3;index++)
        {
            outVector[index]=0f;
            for (int jindex=0;jindex<3;jindex++) {outVector[index]=outVector[index]+reciprocalMatrix[index][jindex]*inVector[jindex];}
        }
        return outVector;
    }

    /**
     * Reduce input vector to the hkl of smallest indices
     */
    float[] reduceToIntegers(float[] inVector) {
        float[] vtemp = new float[3];
        float[] temp = new float[3];
        float frac;
        int ntemp;
        int iFail,n,i;
        double mini;

        //--- copy vector to local variable
        for (i = 0; i < 3;i++) {vtemp[i]=inVector[i];}

        // A zero component becomes 999 so the minimum picks the smallest nonzero magnitude. An
        // all-zero input gives mini = 1/999 and returns zeros.
        temp[0]=absolute(vtemp[0]);if (temp[0]==0f) {temp[0] = 999f;}
        temp[1]=absolute(vtemp[1]);if (temp[1]==0f) {temp[1] = 999f;}
        temp[2]=absolute(vtemp[2]);if (temp[2]==0f) {temp[2] = 999f;}
        mini=1f/Math.min((double)temp[0],Math.min((double)temp[1],(double)temp[2]));

        temp[0]=absolute(vtemp[0]);
        temp[1]=absolute(vtemp[1]);
        temp[2]=absolute(vtemp[2]);

        // Scales the absolute values so the smallest nonzero one becomes 1. Signs come back later
        // from vtemp.
        for (i = 0; i < 3;i++) {temp[i]=(float)(temp[i]*mini);}

        // Each scaled component must lie within 0.03 of an integer, and multipliers 1 to 99 are
        // tried. For (0.2,0.3,0), mini is 5 and temp is (1,1.5,0). n=1 fails on 1.5, n=2 gives
        // (2,3,0), and the result is (2,3,0).
        frac=0.03f;
        iFail=0;n=0;
        // find the smallest multiplier that brings all components close to integers
        while (iFail==0 && n<99)
        {
            n=n+1;
            if ( (absolute(temp[0]*n-roundToInt(temp[0]*n)) < frac) && (absolute(temp[1]*n-roundToInt(temp[1]*n)) < frac) && (absolute(temp[2]*n-roundToInt(temp[2]*n)) < frac) ) {iFail=1;break;}
        }

        if (iFail!=0)
        {
            ntemp=n;
            // n was found for the scaled vector, so the input is scaled by mini as well. For
            // (2,0,4), n is 1 and the result is (1,0,2).
            for (i = 0; i < 3;i++) {vtemp[i]=roundToInt(vtemp[i]*(float)(mini*ntemp));}
            return vtemp;
        }
       
       // When no multiplier works, the caller gets the same input array back, not the copy.
       return inVector;
    }


    /**
     * Normalize input vector to unit length
     */
    float[] normalizeVector(float[] inVector) {
        float vtemp;
        float[] outVector = new float[3];

        // A zero-length input gives a zero vector instead of dividing by zero.
        vtemp=squareRoot(square(inVector[0])+square(inVector[1])+square(inVector[2]));
        if (vtemp==0f)
        {
            outVector[0]=0f;outVector[1]=0f;outVector[2]=0f;
        }
        else
        {
         outVector[0]=inVector[0]/vtemp;outVector[1]=inVector[1]/vtemp;outVector[2]=inVector[2]/vtemp;
        }
        return outVector;
    }

    public void refreshWulff()
    {
       // Gives diagramPanel the canvas's current vectors and point count, then collects faces from
       // those vertices and repaints, in that order.
       diagramPanel.findVertices(wulffCanvas.vector,wulffCanvas.nopoints); diagramPanel.collectFaces(); diagramPanel.repaint();
    }
    
    /**
     * computeHkl : generate the equivalent Miller indices (HKL) from the
     *  contents of the initialHklField
     */
    void computeHkl()
    {
       // Exactly three whitespace-separated values are required; otherwise the method returns and
       // leaves the previous list and multiplicity on screen.
       StringTokenizer tzer = new StringTokenizer(initialHklField.getText());
       if (tzer.countTokens()!=3) return;

       float[] inHkl = new float[4]; // h, k, l followed by 1
       for (int index=0;index<3;index++) {inHkl[index] = Float.parseFloat(tzer.nextToken());}
       inHkl[3]=1f;

       FORM form = new FORM();

       outputArea.setText("");
	   // The combo index is offset by 6, so "222" (index 0) passes 6 and "m-3-5" (index 28) passes
	   // 34.
	   float[][] matrixhkl = form.analyzeGroup(inHkl,pointGroupBox.getSelectedIndex()+1+5);
       int row;
       String output;
        
       // Only the first pointCount rows of the returned matrix are read.
       multiplicityLabel.setText(Integer.toString(form.pointCount));
       for (row=0;row<form.pointCount;row++)
       {
            // All groups except the last two print right-aligned integers. The (int) cast
            // truncates toward zero, so 1.9 prints as 1 and -0.9 as 0. The last two groups print
            // their decimal values.
            if (pointGroupBox.getSelectedIndex()<pointGroupNames.length-2)
            {
               outputArea.append(padLeftInt((int)matrixhkl[row][0],5) + " " + padLeftInt((int)matrixhkl[row][1],5)+" " +padLeftInt((int)matrixhkl[row][2],5) + "\n");
            }
            else
            {
               outputArea.append(doubleToString(matrixhkl[row][0]) + " " + doubleToString(matrixhkl[row][1]) + " " + doubleToString(matrixhkl[row][2]) + "\n");
            }
       }
        
       output = outputArea.getText();
	      // Any comma is turned into a period and the text is written back.
	      if (output.indexOf(",")!=-1)
        {
         output = output.replace(',','.');
		  outputArea.setText(output);
        }

       // The four-element input, including its trailing 1, goes to the canvas after the list is
       // filled.
       wulffCanvas.give_pole(inHkl);
	}

    /**
     * direct to HKL
     */
    float[] directToHkl(float[] inVector)
    {
        int i,j;
        boolean rowIsInteger;
        float[] vtemp = new float[3];
        float[] outVector = new float[3];
        float[] inVector0 = new float[3];

        for (i = 0; i < 3;i++) {inVector0[i]=inVector[i];}
        // vtemp starts at zero from Java array initialisation and accumulates directMatrix times
        // the input.
        for (i = 0; i < 3;i++) {for (j=0;j<3;j++) {vtemp[i]=vtemp[i]+directMatrix[i][j]*inVector0[j];} }

        rowIsInteger=true;
        // Any component more than 0.1 from an integer rejects the result. With gamma=120 and input
        // (1,0,0), vtemp is (1,-0.5,0), so zeros are returned; with the identity matrix the result
        // is (1,0,0).
        for (i = 0; i < 3;i++) {if (absolute(vtemp[i]-roundToInt(vtemp[i]))>0.1) rowIsInteger=false;}

        if (rowIsInteger)
        {
            for (i = 0; i < 3;i++) {outVector[i]=roundToInt(vtemp[i]);}
            System.out.println("hkl="+outVector[0]+" "+outVector[1]+" "+outVector[2]+" , HKL[DLij]="+vtemp[0]+" "+vtemp[1]+" "+vtemp[2]);
        }
        else
        {
            for (i = 0; i < 3;i++) {outVector[i]=0f;}
            System.out.println(" HKL[DLij]= "+vtemp[0]+" "+vtemp[1]+" "+vtemp[2]);
        }
        return outVector;
    }

    //-----------------------------------------------------
    // load symmetry matrices
    //-----------------------------------------------------
    /**
     * loadSymmetry : load the symmetry matrices for the
     * current point group
     */
    void loadSymmetry(String thisPointGroup) {
        // Fields are separated by '#'. Each group record is ".name.", then the group order, then
        // the generator count, then that many matrices of nine numbers written row by row.
        String dataStatement=".m-3m.#48#3#0 1 0 1 0 0 0 0 -1#0 1 0 -1 0 0 0 0 1#0 -1 0 0 0 -1 -1 0 0#.-43m.#24#3#0 1 0 0 0 1 1 0 0#0 -1 0 1 0 0 0 0 -1#0 0 -1 0 -1 0 1 0 0#.m-3.#24#3#0 -1 0 0 0 -1 -1 0 0#1 0 0 0 1 0 0 0 -1#0 0 1 1 0 0 0 1 0#.432.#24#3#0 1 0 0 0 1 1 0 0#1 0 0 0 -1 0 0 0 -1#0 1 0 -1 0 0 0 0 1#.23.#12#3#-1 0 0 0 -1 0 0 0 1#1 0 0 0 -1 0 0 0 -1#0 1 0 0 0 1 1 0 0#.6/mmm.#24#3#0.5  0.8660254038 0  -0.8660254038 0.5 0 0 0 1#1 0 0 0 1 0 0 0 -1#-1 0 0 0 1 0 0 0 1#.6mm.#12#2#0.5  0.8660254038 0  -0.8660254038 0.5 0 0 0 1#-1 0 0 0 1 0 0 0 1#.6/m.#12#2#0.5  0.8660254038 0  -0.8660254038 0.5 0 0 0 1#1 0 0 0 1 0 0 0 -1#.622.#12#2#0.5  0.8660254038 0  -0.8660254038 0.5 0 0 0 1#1 0 0 0 -1 0 0 0 -1#.-6m2.#12#2#-0.5  -0.8660254038 0  0.8660254038 -0.5 0 0 0 -1#-1 0 0 0 1 0 0 0 1#.-6.#6#1#-0.5  -0.8660254038 0  0.8660254038 -0.5 0 0 0 -1#.6.#6#1#0.5   0.8660254038 0  -0.8660254038 0.5 0 0 0 1#.-3m.#12#2#0.5  -0.8660254038 0 0.8660254038 0.5 0 0 0 -1#-1 0 0 0 1 0 0 0 1#.3m.#6#2#-0.5  0.8660254038 0  -0.8660254038 -0.5 0 0 0 1#-1 0 0 0 1 0 0 0 1#.32.#6#2#1 0 0 0 -1 0 0 0 -1#-0.5  0.8660254038 0  -0.8660254038 -0.5 0 0 0 1#.-3.#6#1#0.5 -0.8660254038 0  0.8660254038 0.5 0 0 0 -1#.3.#3#1#-0.5 0.8660254038 0 -0.8660254038 -0.5 0 0 0 1#.4/mmm.#16#3#0 1 0 -1 0 0 0 0 1#1 0 0 0 1 0 0 0 -1#-1 0 0 0 1 0 0 0 1#.-42m.#8#2#0 -1 0 1 0 0 0 0 -1#1 0 0 0 -1 0 0 0 -1#.4mm.#8#2#0 1 0 -1 0 0 0 0 1#-1 0 0 0 1 0 0 0 1#.4/m.#8#2#0 1 0 -1 0 0 0 0 1#1 0 0 0 1 0 0 0 -1#.422.#8#2#0 1 0 -1 0 0 0 0 1#1 0 0 0 -1 0 0 0 -1#.-4.#4#1#0 -1 0 1 0 0 0 0 -1#.4.#4#1#0 1 0 -1 0 0 0 0 1#.mmm.#8#3#-1 0 0 0 1 0 0 0 1#1 0 0 0 -1 0 0 0 1#1 0 0 0 1 0 0 0 -1#.mm2.#4#2#-1 0 0 0 1 0 0 0 1#-1 0 0 0 -1 0 0 0 1#.222.#4#2#1 0 0 0 -1 0 0 0 -1#-1 0 0 0 -1 0 0 0 1#.235.#120#4#0.5 0.30902 -0.80902 0.30902 0.80902 0.5 0.80902 -0.5 0.30902#0 0 1 1 0 0 0 1 0#-1 0 0 0 -1 0 0 0 1#1 0 0 0 -1 0 0 0 -1#.m-3-5.#120#5#0.5 0.30902 -0.80902 0.30902 0.80902 0.5 0.80902 -0.5 0.30902#0 0 1 1 0 0 0 1 0#-1 0 0 0 -1 0 0 0 1#1 0 0 0 -1 0 0 0 -1#-1 0 0 0 -1 0 0 0 -1#";

        String number;
        String temp0;
        
        StringTokenizer tokenizer;
        // groupFound stays 1 while searching and becomes 0 at the first match, which ends the
        // loop. With an unknown name every field is consumed, and groupOrder, generatorCount and
        // symmetryMatrices keep their earlier values.
        int groupFound=1;
        String temp;
        int endIndex;
        int matrixIndex=0;

        while ( (dataStatement.length()>1) && (groupFound!=0))
        {
            endIndex=dataStatement.indexOf('#');
            temp0=dataStatement.substring(0,endIndex);
            dataStatement=dataStatement.substring(endIndex+1);
            // Every field, numeric ones included, is tested as a name. The surrounding dots keep
            // ".23." from matching inside ".m-3." or ".-43m.".
            if (temp0.lastIndexOf(thisPointGroup)!=-1)
            {
                groupFound=0;
                endIndex=dataStatement.indexOf('#');
                number=dataStatement.substring(0,endIndex);
                dataStatement=dataStatement.substring(endIndex+1);
                // The first number after the name is the group order, such as 48 for m-3m. It is
                // stored in groupOrder.
                groupOrder=(int)(Double.valueOf(number)).doubleValue();
                endIndex=dataStatement.indexOf('#');
                number=dataStatement.substring(0,endIndex);
                dataStatement=dataStatement.substring(endIndex+1);
                // Sets how many matrices follow and so how many slots of symmetryMatrices are
                // overwritten below.
                generatorCount=(int)(Double.valueOf(number)).doubleValue();
                // Only the first generatorCount slots are overwritten. Slots beyond that keep the
                // matrices of an earlier group.
                for (matrixIndex=0;matrixIndex<generatorCount;matrixIndex++)
                {
                    endIndex=dataStatement.indexOf('#');
                    temp0=dataStatement.substring(0,endIndex);
                    dataStatement=dataStatement.substring(endIndex+1);
                    temp=temp0;
                    tokenizer=new StringTokenizer(temp);
                    for (int index=0;index<3;index++)
                    {
                        for (int jindex=0;jindex<3;jindex++)
                        {
                            temp=tokenizer.nextToken();
                            // The first three numbers fill row 0, the next three row 1 and the
                            // last three row 2.
                            symmetryMatrices[matrixIndex][index][jindex] = (float) (Double.valueOf(temp)).doubleValue();
                        }
                    }
                }
            }
        }

        //----------------------------------------------------------------
        // lattice angles used for the direct matrix: hexagonal and
        // trigonal point groups use gamma=120, all others 90.
        //----------------------------------------------------------------

        alphaAngle=90f;betaAngle=90f;gammaAngle=90f;

        // These tests read wulffCanvas.symmetry, not the parameter. Both calls in this class pass
        // that same string, so they agree.
        if
        (
         wulffCanvas.symmetry.lastIndexOf(".6/mmm.")!=-1 ||
         wulffCanvas.symmetry.lastIndexOf(".6mm.")!=-1    ||
         wulffCanvas.symmetry.lastIndexOf(".6/m.")!=-1    ||
         wulffCanvas.symmetry.lastIndexOf(".622.")!=-1    ||
         wulffCanvas.symmetry.lastIndexOf(".-6m2.")!=-1   ||
         wulffCanvas.symmetry.lastIndexOf(".-6.")!=-1     ||
         wulffCanvas.symmetry.lastIndexOf(".6.")!=-1
        ) {gammaAngle=120f;}

        if
        (
         wulffCanvas.symmetry.lastIndexOf(".-3m.")!=-1 ||
         wulffCanvas.symmetry.lastIndexOf(".3m.")!=-1  ||
         wulffCanvas.symmetry.lastIndexOf(".32.")!=-1  ||
         wulffCanvas.symmetry.lastIndexOf(".-3.")!=-1  ||
         wulffCanvas.symmetry.lastIndexOf(".3.")!=-1
        ) {gammaAngle=120f;}

        // Rebuilds directMatrix and reciprocalMatrix from the angles just chosen.
        updateLatticeMatrices();
    }




}
