/*
 * Builds a panel that lists the faces equivalent to one initial hkl under a chosen point group. A
 * change of point group, Enter in the hkl field, or Get HKL List reruns calculate. calculate
 * clears the output and passes the hkl and group number to FORM.analyzeGroup. It then prints one
 * row per returned plane and shows the multiplicity. Add To List hands the text area and the
 * parsed distance to the crystal's editor, and the colour button edits the crystal's face colour.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class FORM2 extends JPanel
{
  JCRYSTAL3 crystal;
  JTextArea output;
  JComboBox pointGroupBox;
  JTextField hklField, distanceField;
  JLabel multiplicityLabel;
  FORM result;
  Font font = new Font("Courier", Font.PLAIN, 12);
  /**
   * Holds the last value parsed from the distance field; it changes only when Add To List parses
   * it successfully.
   */
  float distance = 1.0f;
  Color highlightColor=new Color(200,178,247);
   JButton colorButton;
  /**
   * Index plus one is the group number passed to analyzeGroup; calculate prints the last two
   * entries' planes as floats rather than integers.
   */
  String[] pointGroupNames = new String[34];
  { pointGroupNames[0] = "1";
    pointGroupNames[1] = "-1";
    pointGroupNames[2] = "2";
    pointGroupNames[3] = "m";
    pointGroupNames[4] = "2/m";
    pointGroupNames[5] = "222";
    pointGroupNames[6] = "mm2";
    pointGroupNames[7] = "mmm";
    pointGroupNames[8] = "3";
    pointGroupNames[9] = "-3";
    pointGroupNames[10] = "32";
    pointGroupNames[11] = "3m";
    pointGroupNames[12] = "-3m";
    pointGroupNames[13] = "4";
    pointGroupNames[14] = "-4";
    pointGroupNames[15] = "422";
    pointGroupNames[16] = "4/m";
    pointGroupNames[17] = "4mm";
    pointGroupNames[18] = "-42m";
    pointGroupNames[19] = "4/mmm";
    pointGroupNames[20] = "6";
    pointGroupNames[21] = "-6";
    pointGroupNames[22] = "-6m2";
    pointGroupNames[23] = "622";
    pointGroupNames[24] = "6/m";
    pointGroupNames[25] = "6mm";
    pointGroupNames[26] = "6/mmm";
    pointGroupNames[27] = "23";
    pointGroupNames[28] = "432";
    pointGroupNames[29] = "m-3";
    pointGroupNames[30] = "-43m";
    pointGroupNames[31] = "m-3m";
    pointGroupNames[32] = "235";
    pointGroupNames[33] = "m-3-5"
    ; }
  public FORM2(JCRYSTAL3 crystal)
  { this.crystal = crystal;
    // Create the HKL entry textfield
    hklField = new JTextField("1 0 0");
    hklField.setForeground(Color.red);
    // Create the label to show the point group multiplicity
    multiplicityLabel = new JLabel();
    // Create the "distance" textfield
    distanceField = new JTextField("1.0");
    distanceField.setForeground(Color.red);
    // Create a box of point group names
    pointGroupBox = new JComboBox();
    for (int i=0;i<pointGroupNames.length;i++)
      pointGroupBox.addItem(pointGroupNames[i]);

    pointGroupBox.setSelectedIndex(31);  // select the Cubic Point Group.
    pointGroupBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
        { calculate(); } } );
    // Create the "Get HKL List" button
    JButton getListButton = new JButton("Get HKL List");
    getListButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      { calculate(); } } );
    // If enter is pushed with focus in the HKL list field
    hklField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      { calculate(); } } );
    // Create the clear button
    JButton clearButton = new JButton("Clear");
    clearButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      { output.setText(""); } } );
       colorButton=new JButton();
       colorButton.setBackground(crystal.faceColor);
       colorButton.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
        {
        // chooseColor receives the current colour, and both the button and the crystal are updated
        // from whatever it returns.
        crystal.faceColor=crystal.chooseColor(crystal.faceColor);
         colorButton.setBackground(crystal.faceColor);
         crystal.setFaceColor(crystal.faceColor);
       }});
       // Create the "Add To List" button
    JButton addButton = new JButton("Add To List");
    addButton.addActionListener( new ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
      try
        {
           // An unparsable distance shows a message and adds nothing, leaving the listed rows in
           // place.
           distance = Float.parseFloat(distanceField.getText());
        } catch (Exception ex)
          { crystal.showInfo("wrong input format!"); return; }
       // The whole text of the output area is sent, so rows typed or edited there by the user are
       // added as well.
       crystal.editor.addRowsFromText(output.getText(),distance);  }
      } ); 
       // Make a panel to hold the buttons at the bottom
    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new GridLayout(1,2,2,2));
    bottomPanel.add(addButton);
    bottomPanel.add(clearButton);
     // Make a panel for the entry fields    
    JPanel fieldPanel = new JPanel();
    // Six rows of label and control pairs, filled left to right in the order they are added below.
    fieldPanel.setLayout(new GridLayout(6,2,4,2));
    JLabel l= new JLabel("Point Group");
      l.setForeground(Color.black);
    JLabel ml= new JLabel("Initial HKL");
      ml.setForeground(Color.black);
    JLabel l1= new JLabel("Distance");
      l1.setForeground(Color.black);
    JLabel l3= new JLabel("Color");
      l3.setForeground(Color.black);
    JLabel l4= new JLabel("Get HKL List");
      l4.setForeground(Color.black);
    JLabel l2= new JLabel("Multiplicity");
      l2.setForeground(Color.black);
    fieldPanel.add(l);  
    fieldPanel.add(pointGroupBox);
    fieldPanel.add(ml);
    fieldPanel.add(hklField);
    fieldPanel.add(l1);
    fieldPanel.add(distanceField);
      fieldPanel.add(l3);
    fieldPanel.add(colorButton);
      fieldPanel.add(l4);
    fieldPanel.add(getListButton);
    fieldPanel.add(l2);
    fieldPanel.add(multiplicityLabel);
    JPanel p = new JPanel();
    p.setBorder(new EmptyBorder(5,5,10,5));
    p.setLayout(new BorderLayout());
    p.add("Center", fieldPanel);
    // Now make the scrolling TextArea for output.
    output = new JTextArea(10,20);
    output.setFont(font);
    JScrollPane sp = new JScrollPane(output);
    // Now add everything to the panel.
    setLayout(new BorderLayout());
    add("Center", sp);
    add("North", p);
    add("South", bottomPanel); }
  /**
   * This is the method that is activated to calculate
   * the symmetry sites for the hkl value given.
   * The result is put directly into the textarea to display.
   */
  void calculate()
  { StringTokenizer st = new StringTokenizer(hklField.getText());
    // Anything other than exactly three whitespace-separated tokens is ignored, leaving the
    // previous list and multiplicity shown.
    if (st.countTokens() != 3) return;
    float[] hkl = new float[4];
    for (int i=0;i<3;i++)
      hkl[i] = Float.parseFloat(st.nextToken());
    hkl[3] = 1.0f;
    result = new FORM();
    output.setText("");
    // Combo indices start at 0 while group numbers start at 1, so the default m-3m at index 31 is
    // group 32.
    int gnumber = pointGroupBox.getSelectedIndex() + 1;
    float[][] planes = result.analyzeGroup(hkl, gnumber);
    // pointCount, set by analyzeGroup, is both the multiplicity shown and the number of rows of
    // planes printed.
    multiplicityLabel.setText(Integer.toString(result.pointCount));
     for (int j=0; j<result.pointCount; j++) {
      // For all but the last two groups the indices are cast to int, truncating toward zero, and
      // right-aligned in 5 columns, so -1 prints as four spaces wide plus the number.
      if (pointGroupBox.getSelectedIndex() < pointGroupNames.length-2) {
        output.append(padLeft((int)planes[j][0], 5) + " " +
                      padLeft((int)planes[j][1], 5) + " " +
                      padLeft((int)planes[j][2], 5) + "\n");
      } else {
        output.append(formatFloat(planes[j][0]) + " " +
                      formatFloat(planes[j][1]) + " " +
                      formatFloat(planes[j][2]) + "\n"); } } }
  public String formatInt(int i)
  { return Integer.toString(i); }
  public String formatFloat(double number)
  { return Float.toString((float)number); }
  /**
   * Returns exactly n characters: shorter strings are padded with spaces, so "abc" with 5 gives
   * "abc" plus two spaces, and longer ones are cut to their first n.
   */
  public String padRight(String s, int n)
  {  
    if ( s.length() <= n )
    {
      // Pad spaces on right
      while (s.length() < n) { s = s + " "; }
    }
    else
    {
      // Make it the desired length
      s = s.substring(0, n);
    }
    return s;
  }
  /**
   * Right-aligns num in n characters; numbers already n or more characters wide come back
   * unchanged, not cut.
   */
  public String padLeft(int num, int n)
  { String s = Integer.toString(num);  
    int l = s.length();  
    // Pad spaces on left  
    for (int i=0; i<n-l; i++)        
    { s = " " + s;  }    
    return s; } }
