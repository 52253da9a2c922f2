/*
 * A dialog that takes six unit-cell parameters (three lengths, then three angles in degrees) and
 * reports the angle in degrees between two index triples typed by the user. Each constructor fills
 * cellParams, builds and shows the window, then calls computeMatrices, which builds orthoMatrix
 * from the cell and stores its inverse. Pressing Calc runs onCalculate. It parses both triples,
 * and each one is multiplied by inverseMatrix in transform, normalized, and compared in
 * angleBetween. The result goes to angleField through formatNumber. Parse failures end the
 * calculation silently, leaving the previous result in place.
 */
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TOOLangle
    extends JDialog

{

/**
 * Multiplying by this converts degrees to radians, since it equals pi/180; dividing by it turns
 * radians back into degrees.
 */
double degToRad = 0.017453292519943295;

JTextField hkl1Field;

JTextField hkl2Field;

JTextField angleField;

JButton calcButton;

JButton closeButton;

/**
 * Holds a, b, c followed by alpha, beta, gamma in degrees; computeMatrices reads them in this
 * order.
 */
float cellParams[] = new float[6];

float orthoMatrix[][] = new float[3][3];

/**
 * Holds the inverse of orthoMatrix, or an all-zero matrix when invert3x3 finds it singular.
 * transform multiplies each index triple by it.
 */
float inverseMatrix[][] = new float[3][3];

/**
 * Set by invert3x3: 1 when the determinant's magnitude is below 1e-6, and 0 otherwise.
 */
int singularFlag = 1;


/**
 * The string must hold at least six whitespace-separated numbers. With fewer, nextToken throws
 * NoSuchElementException, and a non-number makes parseFloat throw NumberFormatException; in both
 * cases buildMe is never reached. Tokens past the sixth are ignored.
 */
public TOOLangle(JFrame pc,String cellParamsString)
{

           // Passing false makes the dialog non-modal, so the owner frame stays usable while it is
           // open.
           super(pc,"",false);

           StringTokenizer stk4 = new StringTokenizer(cellParamsString);

          
             for (int i=0;i<6;i++)
                 {


                    cellParams[i] = Float.parseFloat(stk4.nextToken());

                 }

         this.setTitle("Calculate Angle for Cell: " + cellParamsString);

         buildMe();

         computeMatrices();

}

/**
 * Takes the cell from the JCRYSTAL3 window after calling readCellFields. The title uses
 * formatDistance, while the calculation copies the raw float values. computeMatrices runs last
 * because onCalculate depends on the inverseMatrix it fills.
 */
public TOOLangle(JCRYSTAL3 jc)
{


           super(jc,"",false);

         jc.readCellFields();

         String cellParamsString = jc.formatDistance((double) jc.cellParams[0]) + " " + jc.formatDistance((double) jc.cellParams[1]) + " " + jc.formatDistance((double) jc.cellParams[2]) + " " + jc.formatDistance((double) jc.cellParams[3]) + " " + jc.formatDistance((double) jc.cellParams[4]) + " " + jc.formatDistance((double) jc.cellParams[5]);

         this.setTitle("Calculate Angle for Cell: " + cellParamsString);

         buildMe();

         for (int i=0;i<6;i++)
                 {

                    cellParams[i] = jc.cellParams[i];

                 }

         computeMatrices();

        }

private void buildMe()
{

                      closeButton = new JButton("Close");

                     closeButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { dispose(); } } );

                     calcButton = new JButton("Calc");

                     // Calc can be pressed any number of times, so one dialog serves many pairs of
                     // triples for the same cell.
                     calcButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { onCalculate(); } } );

                     hkl1Field = new JTextField(5);

                     hkl1Field.setText("1 0 0");

                      hkl2Field = new JTextField(5);

                      hkl2Field.setText("1 1 1");

                    angleField = new JTextField(7);
                 
                    this.getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT,5,5));

                      this.getContentPane().add(new JLabel(" hkl 1"));
                      this.getContentPane().add(hkl1Field);
                      this.getContentPane().add(new JLabel(" hkl 2"));
                      this.getContentPane().add(hkl2Field);
                      this.getContentPane().add(new JLabel(" Angle="));
                      this.getContentPane().add(angleField);

                     this.getContentPane().add(calcButton);

                     this.getContentPane().add(closeButton);

            
                      this.pack();

                      Toolkit tk = Toolkit.getDefaultToolkit();

                     int ix = tk.getScreenSize().width / 2;

                     int iy = tk.getScreenSize().height / 2;

                     // Centres the packed dialog on the screen. On a 1920x1080 screen, a 600x40
                     // dialog goes to (660, 520).
                     setLocation(ix - getSize().width / 2, iy - getSize().height / 2);

                     setVisible(true);

}

/**
 * Reads both fields, turns each into three numbers and writes the angle. The defaults "1 0 0" and
 * "1 1 1" are five characters long, so they are read as space-separated tokens.
 */
void onCalculate()
{

                      float angle = 0;

                      float indices1[] = new float[3];

                      float indices2[] = new float[3];

                      String hkl1 = hkl1Field.getText();

                      if (hkl1 == null || hkl1.trim() == "")
                    return;

                      String hkl2 = hkl2Field.getText();

                      if (hkl2 == null || hkl2.trim() == "")
                   return;

                      StringTokenizer stk1 = new StringTokenizer(hkl1);

                     StringTokenizer stk2 = new StringTokenizer(hkl2);

                     // three characters are read as one digit per index, e.g. "111"
                     if (hkl1.length() == 3)
                    {

                        try{
                        indices1[0]=(float)(Integer.parseInt(hkl1.substring(0,1)));
                         indices1[1]=(float)(Integer.parseInt(hkl1.substring(1,2)));
                         indices1[2]=(float)(Integer.parseInt(hkl1.substring(2,3)));
                        }
                        catch(Exception ee){ return; }

                     }
                     else
                    {

                        // Any length other than three is split on whitespace, so signed or decimal
                        // values such as "-1 2 0.5" work. Fewer than three tokens, or a bad
                        // number, returns without touching angleField; extra tokens are ignored.
                        try{

                          indices1[0] = Float.parseFloat(stk1.nextToken());

                          indices1[1] = Float.parseFloat(stk1.nextToken());

                          indices1[2] = Float.parseFloat(stk1.nextToken());
                    
                            }
                           catch(Exception ee)
                           {

                                 return;

                           }

                     }

                     // The second triple follows the same rules as the first. "1-1" fails on the
                     // dash and returns, while "1 -1 0" is parsed as tokens.
                     if (hkl2.length() == 3)
                    {

                        try{
                        indices2[0]=(float)(Integer.parseInt(hkl2.substring(0,1)));
                         indices2[1]=(float)(Integer.parseInt(hkl2.substring(1,2)));
                         indices2[2]=(float)(Integer.parseInt(hkl2.substring(2,3)));
                        }
                        catch(Exception ee){ return; }

                     }
                    else{
                      try{

                           indices2[0] = Float.parseFloat(stk2.nextToken());

                          indices2[1] = Float.parseFloat(stk2.nextToken());

                         indices2[2] = Float.parseFloat(stk2.nextToken());
         
                          }
                          catch(Exception ee)
                         {

                                return;

                         }

                     }

                     // Both triples pass through inverseMatrix before the angle is taken, so the
                     // result depends on the cell and not only on the raw numbers.
                     angle=angleBetween(transform(indices1),transform(indices2));

                     angleField.setText(formatNumber(angle));

              }


/**
 * Whole values print without a decimal point, so 90.0 gives "90". Other values go through the
 * pattern, which keeps at most five decimals, so 54.735611 gives "54.73561". The replace turns a
 * comma decimal separator, used by some default locales, into a dot.
 */
public String formatNumber(double dbl1)

 {

                    String pat1 = "##########0.#####";

                    String remStr = "";

                    DecimalFormat myFormatter = new DecimalFormat(pat1);

                     String formatted1 = "";

                    if (dbl1 % 1 != 0)
                    {

                         formatted1 = myFormatter.format((float)dbl1);

                    }

                     else
                    {

                        formatted1 = Integer.toString((int)dbl1);

                    }

                     formatted1 = formatted1.replace(',','.');

                    return formatted1;

    }

 /**
  * Returns a float, so the result keeps only float precision; all matrix work in this class is
  * done in float.
  */
 float square(double value1)
 {

                    return (float)(value1 * value1);

 }

float sqrt(float value1)
 {

                    return (float) Math.sqrt(value1);

 }

float cos(double radians)
 {

                    return (float) Math.cos(radians);

 }

float sin(double radians)
 {

                    return (float) Math.sin(radians);

 }

float natLog(int value1)
 {

                    return (int)(Math.log(value1)/Math.log(Math.E));

 }

 int roundInt(float value1)
 {

                    return Math.round(value1);

 }

 float abs(float value1)
 {

                    return Math.abs(value1);

 }

 float acos(double value1)
 {

                    return (float) (Math.acos(value1));

 }

 /**
  * Zero counts as positive and returns 1.
  */
 int sign(double value1)
 {

                    if (value1 < 0)
                    {
																					      return -1;
                    }
                    else
                    {
                       return 1;
                    }


 }


/**
 * Works on normalized copies, so the lengths of the vectors do not matter. If either input is all
 * zeros, normalize returns zeros, the dot product is 0 and the result is 90 degrees. With a 10 10
 * 10 90 90 90 cell, (1,0,0) and (1,1,1) give a dot product of about 0.57735 and an angle of about
 * 54.7356.
 */
public float angleBetween(float[] v1, float[] v2)
 {

                      v1 = normalize(v1);

                      v2 = normalize(v2);

                      // The dot product is clamped to [-1, 1], since rounding can push it just past 1
                      // and acos would then return NaN.
                      return (float) (acos(Math.max(-1, Math.min(1, (v1[0] * v2[0]) + (v1[1] * v2[1]) + (v1[2] * v2[2])))) / degToRad);

 }


/**
 * Returns a new array and leaves v1 unchanged. A zero-length vector yields (0,0,0) instead of
 * dividing by zero.
 */
float[] normalize(float[] v1)
 {

                      float norm = sqrt(square((double)v1[0])+square((double)v1[1])+square((double)v1[2]));

                      float[] nvect = new float[3];

                     if (norm == 0)
                    {

                         nvect[0] = 0;

                         nvect[1] = 0;

                         nvect[2] = 0;

                     }

                    else
                    {

                         nvect[0] = v1[0] / norm;

                         nvect[1] = v1[1] / norm;

                         nvect[2] = v1[2] / norm;

                    }

               return nvect;

  }


 /**
  * Component i is row i of inverseMatrix dotted with vect; the new array starts at zero, so +=
  * accumulates the three products. After a singular cell, inverseMatrix is all zeros and every
  * result is the zero vector.
  */
 float[] transform(float[] vect)
 {

                     float[] ovect =new float[3];

                     for (int i=0;i<3;i++)
                    {

                         for (int j=0;j<3;j++)
                       {

                             ovect[i] += inverseMatrix[i][j] * vect[j];

                         }

                     }

                    return ovect;

  }


// builds the orthogonalization matrix from the cell lengths and angles and stores its inverse
void computeMatrices()
 {


                      float a = 0;

                      float b = 0;

                    float c = 0;

                       float alpha = 0;

                     float beta = 0;

                     float gamma = 0;

                     float[][] fij = new float[3][3];

                    a = this.cellParams[0];

                   b = this.cellParams[1];

                     c = this.cellParams[2];

                     alpha = (float)(cellParams[3]*degToRad);

                     beta = (float)(cellParams[4]*degToRad);

                     gamma = (float)(cellParams[5]*degToRad);

                     // orthoMatrix is upper triangular, so its determinant is the product of its
                     // diagonal: a*b*c*sqrt(1-cos²α-cos²β-cos²γ+2cosαcosβcosγ), the cell volume,
                     // because the sin(alpha) factors cancel. For a 10-unit cubic cell this is
                     // 1000.
                     orthoMatrix[0][0] = a * sqrt(1-square((double)cos((double)alpha)) - square((double)cos((double)beta)) - square((double)cos((double)gamma)) + 2*cos((double)alpha)*cos((double)beta)*cos((double)gamma)) / sin(alpha);

                    orthoMatrix[0][1] = a * ( cos((double)gamma) - cos((double)beta) * cos((double)alpha)) / sin(alpha);

                     orthoMatrix[0][2] = a * cos((double)beta);

                     orthoMatrix[1][0] = 0;

                     orthoMatrix[1][1] = b * sin(alpha);

                     orthoMatrix[1][2] = b * cos((double)alpha);

                     orthoMatrix[2][0] = 0;

                     orthoMatrix[2][1] = 0;

                     orthoMatrix[2][2] = c;

                     // This call also sets singularFlag through invert3x3, and every later Calc
                     // uses the stored result.
                     inverseMatrix = invert3x3(orthoMatrix);

}

/**
 * Returns a new matrix and leaves ff unchanged. When the determinant's magnitude is under 1e-6,
 * the returned matrix is all zeros.
 */
float[][] invert3x3(float[][] ff)
{

          float inverse[][] = new float[3][3];

          float aaa = ff[0][0];

          float bbb = ff[0][1];

         float ccc = ff[0][2];

         float ddd = ff[1][0];

          float eee = ff[1][1];

         float fff = ff[1][2];

          float ggg = ff[2][0];

          float hhh = ff[2][1];

          float iii = ff[2][2];

         // Cofactor expansion along the first row.
         float det = aaa * (eee*iii-fff*hhh) + bbb * (fff *ggg-ddd*iii) + ccc * (ddd*hhh - eee*ggg);



          // The threshold is absolute, so it is compared with the cell volume itself. A
          // right-angled cell with all lengths 0.005 has a volume of 1.25e-7 and is treated as
          // singular.
          if (abs(det) < 1e-6)
         {

                  singularFlag = 1;


                  return inverse;

         }


        singularFlag = 0;

          // transposed cofactors divided by the determinant
          for (int i=1;i<=3;i++)
        {

                    // j2 and k are the two rows other than i, taken cyclically: i=1 gives 2,3; i=2
                    // gives 3,1; i=3 gives 1,2. The columns m2 and x3 follow n the same way.
                    // Because the order is cyclic, each 2x2 difference already carries the
                    // cofactor's sign, and storing it at [n-1][i-1] transposes it into the
                    // adjugate.
                    int j2 = i%3+1;

                    int k = j2%3+1;

       
              for (int n=1;n<=3;n++)
             {

                        int m2 = n%3+1;

                         int x3 = m2%3+1;

                        // For the 10-unit cubic cell, det is about 1000 and the diagonal cofactors
                        // are about 100, so the diagonal of the inverse is about 0.1.
                        inverse[n-1][i-1] = (ff[j2-1][m2-1] * ff[k-1][x3-1] - ff[j2-1][x3-1] * ff[k-1][m2-1]) / det;

               }

          }

              return inverse;

 }


}
