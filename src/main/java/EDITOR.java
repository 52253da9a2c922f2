import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Editor panel for the rows (h, k, l, distance and color) of an HKL shape.
 */
class EDITOR extends JPanel
{
	JButton buttons[];			// Buttons
	JTextField nameField;			// HKL name holder

	colortf colorFields[][];	// 4 TextFields, one for each hkl-dist
	colorcb colorBoxes[];		// ColorBox to select color
	int count;			// how many rows really filled
	Color colors[];		// color list
	JCRYSTAL3 crystal;

	/**
	 * Every per-row array is sized n here and never grows, so n is the hard row limit; writing a
	 * row at index n or beyond throws ArrayIndexOutOfBoundsException.
	 */
	public EDITOR(int n, JCRYSTAL3 owner)
	{
		super();

		crystal=owner;

		nameField = new JTextField();
		nameField.setText("newshape");

		setFont(new Font("Courier",Font.PLAIN,12));

		colors = new Color[n];
		colorBoxes = new colorcb[n];
		colorFields = new colortf[n][4];
		for (int i=0; i<n; i++)
		{
			for (int j=0; j<4; j++) colorFields[i][j] = new colortf();
			colorBoxes[i] = new colorcb(i,crystal);
			colorBoxes[i].setBackground(Color.white);
			colors[i] = Color.cyan;
		}

		buttons = new JButton[5];
		buttons[0] = new JButton("Clear");
		buttons[1] = new JButton("");
		buttons[2] = new JButton("");
		buttons[3] = new JButton("");
		buttons[4] = new JButton("Reset");
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1,5));
		buttonPanel.add(buttons[0]);
		buttonPanel.add(buttons[1]);
		buttonPanel.add(buttons[2]);
		buttonPanel.add(buttons[3]);
		buttonPanel.add(buttons[4]);

		// set panels
		JPanel bigpanel = new JPanel();
		// The grid has n rows of 5 cells, filled row by row as one color box and then h, k, l and
		// dist, which lines up with the five headers in labpanel.
		bigpanel.setLayout(new GridLayout(n,5));
		for (int i=0; i<n; i++)
		{
			bigpanel.add(colorBoxes[i]);
			for (int j=0; j<4; j++) bigpanel.add(colorFields[i][j]);
		}

		JPanel labpanel = new JPanel();
		labpanel.setLayout(new GridLayout(1,5));
		labpanel.add(new JLabel("color"));
		labpanel.add(new JLabel("h"));
		labpanel.add(new JLabel("k"));
		labpanel.add(new JLabel("l"));
		labpanel.add(new JLabel("dist."));

		JScrollPane scrollpanel = new JScrollPane();
		scrollpanel.getViewport().add(bigpanel);
		nameField.setBackground(new Color(0,0,100));
		nameField.setForeground(Color.white);


		setLayout(new BorderLayout());

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2,1));
		panel.add(nameField);
		add("North",labpanel);
		add("Center",scrollpanel);
	}

	/************* loading *************/

	// loads the String[] elements of the Vector into the rows
	// Vector.size() gives the number of rows
	void loadRows(Vector v)
	{
		// Each String[] needs 7 entries: h, k, l, dist, then red, green and blue in 0..255. A bad
		// number or short array ends loading at that row, and the rows before it stay loaded.
		try
		{
			clearRows();
			// count grows by one for each row loaded.
			for (int i=0; i<v.size(); i++)
			{
				String[] s = (String[]) v.elementAt(i);
				colors[i] = new Color(Integer.parseInt(s[4]),
						Integer.parseInt(s[5]), Integer.parseInt(s[6]));
				colorBoxes[i].setBackground(colors[i]);	// apply color to box

				// copy h, k, l and dist
				crystal.canvas.planes[i][0] = Float.parseFloat(s[0]);
				crystal.canvas.planes[i][1] = Float.parseFloat(s[1]);
				crystal.canvas.planes[i][2] = Float.parseFloat(s[2]);
				crystal.canvas.planes[i][3] = Float.parseFloat(s[3]);

				// format the values into the fields
				for (int j=0; j<4; j++)
					colorFields[i][j].setText(crystal.formatDistance((double) crystal.canvas.planes[i][j]));
				count = i+1;
			}
		}
		catch (Exception le) { System.out.println("error: editor.fill"); };
	}

	// load the n faces cells[][]
	public void loadShape(int n,float[][] cells,String title, String params, String path)
	{
		// params holds up to 6 whitespace-separated numbers; cell fields past the last one keep
		// their values. Row colors are not changed here; each box shows whatever colors[i]
		// already holds.
		try
		{
			clearRows();
			count=n;

			// file name
			nameField.setText(path);

			// cell parameters
			StringTokenizer st = new StringTokenizer(params);
			for (int i=0; i<6 && st.hasMoreTokens(); i++) {
				crystal.cellParams[i]=Float.parseFloat(st.nextToken());
				crystal.cellFields[i].setText(Float.toString(crystal.cellParams[i]));
			}

			// h, k, l, dist
			for (int i=0; i<count; i++)
			{
				for (int j=0; j<3; j++)
					colorFields[i][j].setText(crystal.formatDistance((double) cells[i][j]));
				colorFields[i][3].setText(crystal.formatDistance((double) cells[i][3]));
				colorBoxes[i].setBackground(colors[i]);	// apply color to box
			}
		}
		catch (Exception le) { System.out.println("error: editor.fill"); };
	}

	/************* miscellaneous utilities *************/

	// count the number of non-empty lines of the palette
	public void countRows () {
		// Counts only the leading run of rows: rows 0 and 1 filled, row 2 blank and row 3 filled
		// gives count 2. A row counts when any of h, k or l is non-empty; a distance alone does
		// not count.
		count = 0;
		String l = "";
		for (int i=0; i<colorFields.length; i++) {
			l = colorFields[i][0].getText().trim();
			// Commas become points so that a value like "1,5" can later be read by
			// Float.parseFloat, which accepts only '.'.
			l = l.replace(',', '.');
			colorFields[i][0].setText(l);
			l = colorFields[i][1].getText().trim();
			l = l.replace(',', '.');
			colorFields[i][1].setText(l);
			l = colorFields[i][2].getText().trim();
			l = l.replace(',', '.');
			colorFields[i][2].setText(l);
			l = colorFields[i][3].getText().trim();
			l = l.replace(',', '.');
			colorFields[i][3].setText(l);
			l = (colorFields[i][0].getText().trim() +
					colorFields[i][1].getText().trim() +
					colorFields[i][2].getText().trim());
			if (l.length() > 0)
				count ++;
			else
				break;
		}
	}

	// set a parameter of this shape
	public void setCell(int i,int j,float x) {
		// hkl's
		if (j<3)
			colorFields[i][j].setText(Integer.toString((int) x));
		// xyz dist.
		if (j==3) colorFields[i][j].setText(formatFloat(x,5,3));

	}


	/************* color selection *************/

	public void clearSelection()
	{
		// uncheck the boxes
		for (int i=0; i<count; i++) colorBoxes[i].setSelected(false);

		// white background
		for (int i=0; i<count; i++)
			for (int j=0; j<4; j++) colorFields[i][j].setColor(Color.white);
	}

	// append rows from a text of h k l triples, all with the distance x
	public void addRowsFromText(String txtFace, float x) {

		// Recomputing count makes the new rows go right after the last filled row of the leading
		// run.
		countRows();
		if (txtFace.indexOf(",") != -1)
			txtFace = txtFace.replace(',', '.');
		StringTokenizer st = new StringTokenizer(txtFace);
		while (st.hasMoreTokens())
		{
			// Tokens are read in threes. A trailing incomplete triple throws
			// NoSuchElementException, and more rows than the editor holds throws
			// ArrayIndexOutOfBoundsException; neither is caught here.
			float[] q = new float[3];
			q[0] = Float.parseFloat(st.nextToken());
			q[1] = Float.parseFloat(st.nextToken());
			q[2] = Float.parseFloat(st.nextToken());
			// a 0 0 0 triple ends the input
			if (q[0]==0 && q[1]==0 && q[2]==0) break;
			for (int j=0; j<3; j++)
				colorFields[count][j].setText(formatFloat(q[j],7,4));
			colorFields[count][3].setText(formatFloat(x,5,3));
			colors[count] = crystal.faceColor;
			colorBoxes[count].setBackground(colors[count]);	// apply color to box
			count++;
		}
		crystal.tabs.setSelectedIndex(0);
		if (!crystal.sidePanel.isShowing()) crystal.toggleSidePanel();
		crystal.markEdited();
	}

	public void setDefaults()
	{
		String separator=File.separator;	// File separator
		// title
		crystal.titleField.setText("title");
		// cell parameters
		crystal.cellFields[0].setText("1");
		crystal.cellFields[1].setText("1");
		crystal.cellFields[2].setText("1");
		crystal.cellFields[3].setText("90");
		crystal.cellFields[4].setText("90");
		crystal.cellFields[5].setText("90");
		// general file name
		nameField.setText("HKL"+separator+"newshape");

		// clear the rows
		for (int i=0; i<colorFields.length; i++) {
			for (int j=0; j<4; j++) {
				colorFields[i][j].setText("");
			}
			// white background
			colors[i] = Color.white;
			colorBoxes[i].setBackground(colors[i]);	// apply color to box
			colorFields[i][3].setBackground(Color.white);
		}

		// reset counter
		count = 0;

		crystal.currentFile="HKL"+separator+"newshape";
		crystal.vrmlFile="VRML"+separator+"newshape.wrl";
	}

	// clear the rows
	public void clearRows() {

		// clearSelection loops only up to count, so it must run before count is reset to 0 or the
		// selection would stay.
		clearSelection();
		for (int i=0; i<count; i++) {
			for (int j=0; j<4; j++) {
				colorFields[i][j].setText("");
			}
			// white background
			colorBoxes[i].setBackground(Color.white);
		}
		count = 0;
	}


	/************* row and file manipulations *************/

	// select all rows of same color
	public void selectSameColor () {

		boolean selected=true;
		int row=-1;
		// search the focus to determine which one is selected
		for (int i=0; i<count; i++) {
			// The box that has focus is taken as the one the user just toggled. Its state is
			// copied to every row whose color is equal to it.
			if (colorBoxes[i].hasFocus()) {
				row=i;
				selected=colorBoxes[i].isSelected();
				break;
			}
		}
		// no box selected -> return
		if (row==-1) return;
		Color color=colors[row];
		for (int i=0; i<count; i++) {
			if (colors[i].equals(color)) {
				colorBoxes[i].setSelected(selected);
				if (selected) {
					for (int j=0; j<4; j++)
						colorFields[i][j].setColor(Color.lightGray);
				} else {
					for (int j=0; j<4; j++)
						colorFields[i][j].setColor(Color.white);
				}
			}
		}
	}

	// remove the selected rows and reload the remaining ones
	public void removeSelectedRows () {

		// This blanks the selected rows, collects the rows whose h field is still non-empty, and
		// reloads those rows packed from row 0.
		boolean selected=false;
		for (int i=0; i<count; i++) {
			if (colorBoxes[i].isSelected()) {
				selected=true;
				break;
			}
		}
		if (!selected) return;

		int n = count;

		// clear the selected hkl fields
		for (int i=0; i<n; i++) {
			if (colorBoxes[i].isSelected()) {
				for (int j=0; j<4; j++) {
					colorFields[i][j].setText("");
				}
			}
		}
		crystal.markEdited();
		Vector v = new Vector();

		for (int i=0; i<n; i++) {
			boolean b = true;

			// skip blank lines
			for (int j=0; j<4; j++)
				if (colorFields[i][0].getText().trim().equals("")) {
					b = false;
					break;
				}

			if (b)
				v.addElement(new String[] {
								 colorFields[i][0].getText().trim(),
								 colorFields[i][1].getText().trim(),
								 colorFields[i][2].getText().trim(),
								 colorFields[i][3].getText(),
								 Integer.toString(colors[i].getRed()),
								 Integer.toString(colors[i].getGreen()),
								 Integer.toString(colors[i].getBlue())
							 });

		}

		// fill the rows with this vector
		loadRows(v);
		crystal.reloadFile("tmp");
	}

	// save a .hkl file
	public void saveFile(String path)
	{
		// This uses the same non-empty-h test as the write loop below, so the count in the header
		// equals the number of row lines written.
		int n = 0;
		countRows();	// rows typed since the last recalculation

		// count nonempty lines
		for (int i=0; i<count; i++) {
			if ((colorFields[i][0].getText().length() > 0)) {
				n ++;
			}
		}

		// cell parameters and symmetry line
		String cellLine = crystal.cellFields[0].getText()+" "+crystal.cellFields[1].getText()+" "+crystal.cellFields[2].getText()+" "+crystal.cellFields[3].getText()+" "+crystal.cellFields[4].getText()+" "+crystal.cellFields[5].getText();
		// The symmetry box index starts at 0 and is written starting at 1, so the first entry is
		// saved as 1.
		cellLine = cellLine + " " + Integer.toString(crystal.formPanel.pointGroupBox.getSelectedIndex()+1);

		int r;
		int g;
		int b;

		// open the .hkl file
		PrintStream out = null;
		FileOutputStream fileOut = null;
		try
		{
			// If the file cannot be opened, the user is told and nothing is written.
			fileOut = new FileOutputStream(path);
		}
		catch (Exception ex) { crystal.showMessage("cannot save " + path); return; }
		out = new PrintStream(fileOut);

		// header
		out.println(crystal.titleField.getText());
		out.println(cellLine);
		out.println(Integer.toString(n));

		// write all lines
		for (int i=0; i<count; i++) {
			if (colorFields[i][0].getText().length() > 0) {
				// get the color
				r = colors[i].getRed();
				g = colors[i].getGreen();
				b = colors[i].getBlue();
				String s = Integer.toString(r)+" "+Integer.toString(g)+" "+Integer.toString(b);
				// Row line layout: h k l dist, ten spaces, then r g b.
				out.println(colorFields[i][0].getText() +
						" "+colorFields[i][1].getText() +
						" "+colorFields[i][2].getText() +
						" "+colorFields[i][3].getText() +
						"          "+s);
			}
		}

		// save the photo info
		out.println("\n[photo]");
		out.println(crystal.photoPanel.getPhotoPath());

		// save the annotations
		out.println("\n[annotations]");
		out.println(crystal.htmlPrefs.textArea.getText());
		out.println("[end]");

		// save the notes
		out.println("\n[notes]");
		out.println(crystal.photoPanel.notesArea.getText());
		out.println("[end]");

		// close file
		try
		{
			fileOut.close();
		}
		catch (IOException ee) { }
	}

	/************** utilities ****************************************/

	// add initial spaces to integer for right alignment
	String padInt (int n, int n2)
	{
		// Left-pads to width n2; for example padInt(7,3) gives "  7". A longer number is returned
		// unchanged.
		String s = Integer.toString(n);
		int m = s.length();
		for (int i=0; i<n2-m; i++)
			s = " "+s;
		return s;
	}

	// format a float with frac decimals, padded to dec characters, plus a trailing space
	String formatFloat(float x, int dec, int frac)
	{
		// very small x set to zero
		if (Math.abs(x) < 0.001)
			x = 0f;

		// Values below 0.001 were set to zero above because Float.toString would print them in E
		// notation, which the digit handling below does not expect.
		String s = Float.toString(x);
		// position after the decimal point
		int fac = s.lastIndexOf(".")+1;
		// m is the number of extra decimals. Extra digits are cut off without rounding: 2.34567
		// with frac 3 gives "2.345". With x=1.5 and frac 4, "1.5" gives m=-3, so three zeros are
		// added to make "1.5000". Padding to dec=7 then gives " 1.5000 ".
		int m = s.length()-fac-frac;
		// positive: truncate
		if (m > 0)
			s = s.substring(0,fac+frac);
		else
			if (m < 0)		// negative: add 0s
				for (int i=0; i<Math.abs(m); i++)
					s = s+"0";
		// now pad with initial spaces
		m = s.length();
		if (m < dec)
			for (int i=0; i<dec-m; i++)
				s = " "+s;
		return s+" ";
	}

}
