/*
 * Writes PostScript drawings as text lines, all sent through one PrintStream by writeLine or emit.
 * The write...Proc methods emit PostScript procedure definitions such as /atom, /bond, /disc or
 * /dofacet4. The matching write... methods push formatted numbers and call those procedures by
 * name, so each definition must appear in the file before its first use. Other methods write plain
 * operators directly. A drawing typically runs through the file constructor, writeHeader,
 * startDocument and the needed procs, startPage, the drawing calls, and finish, which writes
 * showpage and closes the file. writeGreyImage and writeImage instead write whole separate image
 * files on their own streams.
 */
import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/*
 *    PSoutput
 *
 *
 *  Routines for Postscript output
 *
 */

public class PSoutput
{
/**
 * Destination path given to the string constructor; writeGreyImage and writeImage take their own
 * fileName parameter, which hides this field inside them.
 */
String        fileName;
/**
 * Scratch strings filled from formatFloat just before they are written. The methods that use
 * xText, yText, grayText, xTemp, yTemp and radiusText set them within the same call, while paintOp
 * keeps its value from an earlier writeCircleAt call when drawMode is not 0, 1 or 2.
 */
String        xText,  yText,    grayText, spareText, spareTextF, spareTextG, spareTextH, spareTextI, xTemp, yTemp, radiusText, paintOp;
float         piValue = 3.1415927f;
/**
 * degToRad is π/180 to float precision, so multiplying degrees by it gives radians.
 */
float         degToRad = 0.01745329f;

 /**
  * writePolygon and writePolygonColor take a parameter also named points, so inside them that
  * argument, not this 15-by-2 field, supplies the corners.
  */
 float[][] points = new float[15][2];

   /**
    * printer wraps output; every writeLine and emit goes through printer, and finish closes
    * output, which flushes the buffered bytes printer has written into it.
    */
   private OutputStream output = null;
   private PrintStream  printer;


     /**
      * Opens oFile for writing, replacing any existing file of that name; this is the only
      * constructor that sets printer.
      */
     public PSoutput(String oFile) {
 // open file for output
          System.out.println("psf=" + oFile);
          fileName = oFile;
          output = null;
          try
          {
          // The buffer collects the many short println calls; its bytes reach the file when finish
          // closes the stream.
          output = new BufferedOutputStream(new FileOutputStream(fileName));
           // creates text output stream
          }
          catch(Exception e)
          {
          }
          printer = new PrintStream(output);
     }

    /**
     * Sets up no stream, so output and printer stay null; this form suits only methods that do not
     * write through printer, such as formatFloat, padInt, toHexByte, writeGreyImage and
     * writeImage.
     */
    public PSoutput() {
      // null constructor
     }


  public String formatInt(int i)
  {
    return Integer.toString(i);
  }

  /**
   * Left-pads the decimal form of i with spaces to at least size characters, a minus sign
   * included: padInt(42, 6) gives "    42" and padInt(-300, 6) gives "  -300". A number already
   * that long is returned whole.
   */
  public String padInt(int i, int size)
  {
         String s = Integer.toString(i);
         int len = s.length();
         for(int j=0; j< size-len; j++) {
            s = " " + s;
         }
         return s;
    }

    /**
     * Turns d into text with exactly sizeRight digits after the point, cutting extra digits rather
     * than rounding, then left-pads it to at least sizeLeft characters. For 3.14159f with (6, 2),
     * Float.toString gives "3.14159", the cut gives "3.14", and two spaces make "  3.14". For
     * 5.0f, "5.0" gains a zero to become "  5.00". Cutting goes toward zero, so -2.999f gives "
     * -2.99".
     */
    public String formatFloat(float d, int sizeLeft, int sizeRight)
    {
          String s = Float.toString(d);
          // Below 0.001 and from 10^7 up Float.toString writes E notation, which PostScript
          // cannot read once cut; such values are written as plain digits, cut in the same way.
          if (s.indexOf('E') >= 0)
            s = new java.math.BigDecimal(s).setScale(sizeRight, java.math.RoundingMode.DOWN).toPlainString();
          // istart is the index just after the last point, so s.length() - istart counts the
          // fraction digits; for "3.14159" istart is 2 and there are 5 digits.
          int istart = s.lastIndexOf(".") + 1;
          // A positive diff is the number of digits to cut, and a negative one is the number of
          // zeros to add.
          int diff = (s.length() - istart) - sizeRight;
            if (diff > 0) {
            s=s.substring(0,istart+sizeRight);
            }
            else if (diff < 0) {
               for (int ii=0; ii < Math.abs(diff); ii++) {
            s=s + "0";
               }
            }
          int len = s.length();
          // The padding also separates values that callers join with no space, as in the
          // sethsbcolor lines: a value from 0 to 1 formatted (6, 2) is four characters, like
          // "0.50", so two leading spaces keep neighbouring numbers apart.
          if(len<sizeLeft) {
            for(int j=0; j< sizeLeft-len; j++) {
                s=" "+s;
            }
            return s;
          }
          else {
            return s;
          }
    }

 /**
  * Does the same as writeLine: one line plus the line separator goes to printer.
  */
 public void emit(String s)
  {
    printer.println(s);      // emit postscript line to output buffer
  }

  public void writeLine(String s) {
  // adds PS line to printStream

        printer.println(s);    // writes to printStream
 }

  /**
   * PostScript reads each % line as a comment, and %! at the very start of the file is what marks
   * the file as PostScript, so this must be the first call.
   */
  public void writeHeader(String title, String date) {
  // write PS comment line to printStream

        writeLine("%!  "+title);
        writeLine("%   "+date);
        writeLine("%%BoundingBox 0 0 598 840");
 }

  /**
   * Writes the prolog the crystal export needs after the header: the procedures its drawing
   * calls use.
   */
  public void startDocument() {
        // Only /colorline is defined here, so any other procedure a caller invokes needs its own
        // write...Proc call first.
        writeColorLineProc();
  }

  /**
   * Only a page comment is written; it does not change the drawing.
   */
  public void startPage() {
        writeLine("%%Page: 1 1");
  }

  /**
   * Must be the last call: showpage prints the page, and closing output ends all further writing
   * through printer.
   */
  public void finish() {
  // close printStream

           writeLine("showpage");
        try
        {
          output.close();
        }
        catch(IOException e)
        {
        }
}


  /**
   * Writes "sx sy scale"; like rotate and translate, it changes the coordinate system for
   * everything drawn after it until a grestore undoes it. A value of 0.125 is written as 0.12.
   */
  public void scale(float xScale, float yScale) {
  // scale to local dimensions of scalable character

        xText=formatFloat(xScale,6,2);
        yText=formatFloat(yScale,6,2);
        writeLine(xText+" "+yText+" scale");
 }

  /**
   * The angle is in degrees, counterclockwise as PostScript rotate takes it; -45.678 is written as
   * -45.67 because formatFloat cuts rather than rounds.
   */
  public void rotate(float degrees) {
  // rotate axes

        xText=formatFloat(degrees,6,2);
        writeLine(xText+" rotate");
 }

  public void translate( float xDisp, float yDisp) {
  // translate imagined coordinate system

    xTemp=formatFloat(xDisp,6,2);
    yTemp=formatFloat(yDisp,6,2);
    writeLine(xTemp+" "+yTemp+" translate");
 }

  /**
   * fontName becomes a literal name, so it must name a font the interpreter knows or one defined
   * earlier in the file, such as Times-Roman-Scand from writeReEncodeProcs. A size of 12 is
   * written as 12.00.
   */
  public void setFont( String fontName, float fontSize) {
  // sets font in points

    xText=formatFloat(fontSize,4,2);
    writeLine("/"+fontName+" findfont "+xText+" scalefont setfont");

 }

  public void newPath() {
  // start new PS path specification

    writeLine("newpath");
 }

  public void clip(String dummy) {
  // postscript clip command used after specifying path

    writeLine("  clip");
 }

  public void saveState() {
  // save current graphics state onto stack

    writeLine("gsave");
 }

  public void restoreState() {
  // retrieve graphics state from stack

    writeLine("grestore");
 }

  /**
   * srg must hold both the name and the value: define("LM 100.00") writes "/LM 100.00 def" into
   * the current dictionary.
   */
  public void define(String srg) {
  // define a variable

    writeLine( "/"+srg+" def");
 }

  /**
   * Only gray values up to 1.0 produce a setgray line. A larger value writes nothing, so the gray
   * set earlier stays in force, while negative values pass through.
   */
  public void setGray( float gray) {
  // set grayscale 0.0 (black) to 1.0 (white)
   if(gray <= 1.0) {
           xText=formatFloat(gray,4,2);
           writeLine(xText+" setgray");
   }
 }

  /**
   * Sets the width and at once strokes the current path with it, which also clears that path;
   * setLineWidth sets the width alone.
   */
  public void setLineWidthStroke(float width) {
  // set line thickness in current postscript units
    xText=formatFloat(width,4,2);
    writeLine(xText+" setlinewidth stroke");

 }

  public void setLineWidth(float width) {
  // set line thickness in current postscript units
    xText=formatFloat(width,4,2);
    writeLine(xText+" setlinewidth ");

 }

  /**
   * s goes between parentheses as it is, so any backslash or parenthesis in it is read by
   * PostScript string syntax.
   */
  public void showText(String s) {
  // show text on current page
     writeLine("("+s+") show");
 }

 /**
  * /rectangle takes x1 y1 x2 y2 gray width from the stack. The exch def steps pop them in reverse,
  * so width, pushed last, is bound first; writeRectangle pushes them in this order.
  */
 public void writeRectangleProc() {
  // /rectangle - PostScript procedure to plot rectangle
  //  Assumes arguments on stack
   writeLine("/rectangle");
   writeLine("{/width  exch def");
   writeLine(" /col    exch def");
   writeLine(" /y2     exch def");
   writeLine(" /x2     exch def");
   writeLine(" /y1     exch def");
   writeLine(" /x1     exch def");
   writeLine("width setlinewidth col setgray newpath  x1 y1 moveto");
   writeLine("x2 y1 lineto x2 y2 lineto x1 y2 lineto x1 y1 lineto closepath stroke } def");
  }

    /**
     * Writes the ReEncodeSmall procedure and two fonts made with it; this must come before any
     * setFont that names Times-Roman-Scand or Helvetica-Bold-Scand.
     */
    public void writeReEncodeProcs()
   {
   writeLine("%%BeginResource: procset ReEncodeSmall           ");
   writeLine("/reencsmalldict 12 dict def                      ");
   writeLine("/ReEncodeSmall                                   ");
   writeLine("{reencsmalldict begin                            ");
   writeLine("  /newcodesandnames exch def                     ");
   writeLine("  /newfontname exch def                          ");
   writeLine("  /basefontname exch def                         ");
   // The new font dictionary is made as large as the base one so every copied entry fits.
   writeLine("  /basefontdict basefontname findfont def        ");
   writeLine("  /newfont basefontdict maxlength dict def       ");
   writeLine("  basefontdict                                   ");
   // Every entry except FID is copied, because definefont gives the new font its own FID. The
   // Encoding array is copied rather than shared, so the changes made below leave the base font as
   // it was.
   writeLine("  {exch dup /FID ne                              ");
   writeLine("    {dup /Encoding eq                            ");
   writeLine("      {exch dup length array copy                ");
   writeLine("        newfont 3 1 roll put}                    ");
   writeLine("      {exch newfont 3 1 roll put}                ");
   writeLine("      ifelse                                     ");
   writeLine("    }                                            ");
   writeLine("    {pop pop}                                    ");
   writeLine("    ifelse                                       ");
   writeLine("    } forall                                     ");
   writeLine("  newfont /FontName newfontname put              ");
   // aload pushes the code and name pairs, and length 2 idiv runs the put once per pair, so each
   // listed code slot in the copied Encoding gets its new glyph name.
   writeLine("  newcodesandnames aload pop                     ");
   writeLine("  newcodesandnames length 2 idiv                 ");
   writeLine("  {newfont /Encoding get 3 1 roll put}           ");
   writeLine("  repeat                                         ");
   writeLine("  newfontname newfont definefont pop             ");
   writeLine("  end                                            ");
   writeLine("} def                                            ");
   writeLine("%%EndResource                                    ");
   writeLine("%%BeginSetup      ");
   writeLine("/#copies 1 def    "); // simple PS 1 copy only
   // scandvec lists character codes in PostScript radix notation (8#nnn is octal), each followed
   // by the glyph name to place at that code.
   writeLine("/scandvec [       ");
   writeLine("8#260 /Degree     ");
   writeLine("8#300 /Agrave     ");
   writeLine("8#305 /Aring      ");
   writeLine("8#311 /Eacute     ");
   writeLine("8#321 /Ntilde     ");
   writeLine("8#322 /Ograve     ");
   writeLine("8#323 /Oacute     ");
   writeLine("8#324 /Ocircumflex");
   writeLine("8#325 /Otilde     ");
   writeLine("8#330 /Oslash     ");
   writeLine("8#331 /Ugrave     ");
   writeLine("8#332 /Uacute     ");
   writeLine("8#333 /Ucircumflex");
   writeLine("8#334 /agrave     ");
   writeLine("8#340 /aacute     ");
   writeLine("8#344 /adieresis  ");
   writeLine("8#347 /Ccedilla   ");
   writeLine("8#361 /ntilde     ");
   writeLine("8#362 /ograve     ");
   writeLine("8#364 /ocircumflex");
   writeLine("8#370 /oslash     ");
   writeLine("] def             ");
   // Each line takes a base font, a new font name and the vector; definefont inside ReEncodeSmall
   // registers the new font under that name.
   writeLine("/Times-Roman /Times-Roman-Scand scandvec ReEncodeSmall       ");
   writeLine("/Helvetica-Bold /Helvetica-Bold-Scand scandvec ReEncodeSmall ");
   writeLine("%%EndSetup                                                   ");
   }

  /**
   * /circle takes gray x y radius width, the order writeCircle pushes them; the gray comes first
   * because it is popped last.
   */
  public void writeCircleProc() {
  // /circle - PostScript procedure to plot circle arc
  //  Assumes arguments on stack
   writeLine("/circle");
   writeLine("{/width  exch def");
   writeLine(" /radius exch def");
   writeLine(" /y      exch def");
   writeLine(" /x      exch def");
   writeLine(" /c      exch def");
   writeLine("c setgray width setlinewidth x y radius 0 360 arc stroke } def");

 }


 /**
  * /disc takes x y radius gray, fills with that gray and then strokes a black 0.5-wide outline;
  * the fill comes first so the outline stays on top.
  */
 public void writeDiscProc() {
  // /disc - PostScript procedure to plot small filled/outline disc
   writeLine("/disc");
   writeLine("{/col  exch def");
   writeLine(" /radius exch def");
   writeLine(" /y      exch def");
   writeLine(" /x      exch def");
   writeLine("col setgray x y radius 0 360 arc fill                      ");
   writeLine("0.5 setlinewidth 0 setgray x y radius 0 360 arc stroke} def");

 }


 /**
  * /colordisc takes x y radius hue saturation brightness, as writeColorDisc pushes them, and fills
  * with that HSB color before drawing the black outline.
  */
 public void writeColorDiscProc() {
  // /colordisc - PostScript procedure to plot small color-filled/outline disc
   writeLine("/colordisc");
   writeLine("{/b      exch def");
   writeLine(" /s      exch def");
   writeLine(" /h      exch def");
   writeLine(" /radius exch def");
   writeLine(" /y      exch def");
   writeLine(" /x      exch def");
   writeLine("h s b sethsbcolor x y radius 0 360 arc fill                ");
   writeLine("0.5 setlinewidth 0 setgray x y radius 0 360 arc stroke} def");

 }

 /**
  * /edisc takes the same four values as /disc but fills with white and outlines in black.
  */
 public void writeEdiscProc() {
  // /edisc - PostScript procedure to plot small white-filled/outline disc
   writeLine("/edisc");
   writeLine("{/col    exch def");
   writeLine(" /radius exch def");
   writeLine(" /y      exch def");
   writeLine(" /x      exch def");
   writeLine("1 setgray x y radius 0 360 arc fill                        ");
   writeLine("0.5 setlinewidth 0 setgray x y radius 0 360 arc stroke} def");

 }

 /**
  * /fdisc draws like /disc, then strokes a thin white ring at radius plus 1 around the black
  * outline.
  */
 public void writeFdiscProc() {
  // /fdisc - PostScript procedure to plot small filled/outline disc
   writeLine("/fdisc");
   writeLine("{/col    exch def");
   writeLine(" /radius exch def");
   writeLine(" /y      exch def");
   writeLine(" /x      exch def");
   writeLine(" /r2 radius 1 add def                                  ");
   writeLine("col setgray x y radius 0 360 arc fill                  ");
   writeLine("0.5 setlinewidth 0 setgray x y radius 0 360 arc stroke ");
   writeLine("0.3 setlinewidth 1 setgray x y r2 0 360 arc stroke} def");

 }


 /**
  * /edisc_c takes x y radius h s b; the fill is white and only the outline uses the HSB color.
  */
 public void writeEdiscCProc() {
  // /edisc_c - PostScript procedure to plot small white disc with colored outline
   writeLine("/edisc_c");
   writeLine("{/b      exch def");
   writeLine(" /s      exch def");
   writeLine(" /h      exch def");
   writeLine(" /radius exch def");
   writeLine(" /y      exch def");
   writeLine(" /x      exch def");
   writeLine("1 setgray x y radius 0 360 arc fill                                ");
   writeLine("0.5 setlinewidth h s b sethsbcolor x y radius 0 360 arc stroke} def");

 }

 /**
  * /fdisc_c fills with the HSB color, outlines in black and adds the white ring at radius plus 1,
  * as /fdisc does.
  */
 public void writeFdiscCProc() {
  // /fdisc_c - PostScript procedure to plot small filledcolor/outline disc
   writeLine("/fdisc_c");
   writeLine("{/b      exch def");
   writeLine(" /s      exch def");
   writeLine(" /h      exch def");
   writeLine(" /radius exch def");
   writeLine(" /y      exch def");
   writeLine(" /x      exch def");
   writeLine(" /r2 radius 1 add def                                  ");
   writeLine("h s b sethsbcolor x y radius 0 360 arc fill            ");
   writeLine("0.5 setlinewidth 0 setgray x y radius 0 360 arc stroke ");
   writeLine("0.3 setlinewidth 1 setgray x y r2 0 360 arc stroke} def");

 }

  /**
   * /atom takes xm ym radius color nstep xl yl cont, popped in reverse. It clips to the atom's
   * disc, paints shrinking filled circles around a shifted point while lightening from color
   * toward white, and finally outlines the disc in gray cont.
   */
  public void writeAtomProc() {
  // /atom - PostScript procedure to plot small shaded atom
  //  Assumes arguments on stack
   writeLine("/atom                                              ");
   writeLine("{ /cont exch def                                   ");
   writeLine("  /yl exch def                                     ");
   writeLine("  /xl exch def                                     ");
   writeLine("  /nstep exch def                                  ");
   writeLine("  /color exch def                                  ");
   writeLine("  /radius exch def                                 ");
   writeLine("  /ym exch def                                     ");
   writeLine("  /xm exch def                                     ");
   // xl and yl are fractions of the radius: 0.3 and 0.4 with radius 10 move the centre of the
   // shading by 3 and 4 units.
   writeLine("  /xl xl radius mul def                            ");
   writeLine("  /yl yl radius mul def                            ");
   writeLine("  /r1 xl xl mul yl yl mul add sqrt def             ");
   // RL is the radius plus the offset length, so the first circle, drawn around the shifted
   // centre, still covers the whole clipped disc; with radius 10 and offsets 3 and 4, r1 is 5 and
   // RL is 15.
   writeLine("  /RL radius r1 add def                            ");
   // step spreads the remaining gray range over nstep circles: color 0.5 and nstep 5 give step
   // 0.1, so the loop sets grays 0.5, 0.6 and so on toward 1. nstep must be nonzero for the
   // division.
   writeLine("  /step 1 color sub nstep div def                  ");
   writeLine("gsave newpath xm ym radius 0 360 arc closepath  clip                   ");
   writeLine("xm ym translate xl yl translate                                        ");
   // Each pass scales by 0.9 around the shifted centre before filling, and the scaling
   // accumulates, so every circle is 0.9 times the previous one and lighter, leaving the lightest
   // spot on the side the offset points to.
   writeLine("color step 1 {setgray 0.9 0.9 scale 0 0 RL 0 360 arc fill} for         ");
   // grestore removes the clip and the accumulated translate and scale, so the outline is drawn at
   // the original centre and radius.
   writeLine("grestore 0.5 setlinewidth cont setgray xm ym radius 0 360 arc stroke} def ");
 }


  /**
   * /coloratom takes the values of /atom without cont, and reads color as a hue; each shell keeps
   * full saturation and gets brighter.
   */
  public void writeColorAtomProc() {
  // /coloratom - PostScript procedure to plot small colour atom
  //  Assumes arguments on stack
   writeLine("/coloratom                                         ");
   writeLine("{ /yl exch def                                     ");
   writeLine("  /xl exch def                                     ");
   writeLine("  /nstep exch def                                  ");
   writeLine("  /color exch def                                  ");
   writeLine("  /radius exch def                                 ");
   writeLine("  /ym exch def                                     ");
   writeLine("  /xm exch def                                     ");
   writeLine("  /xl xl radius mul def                            ");
   writeLine("  /yl yl radius mul def                            ");
   writeLine("  /r1 xl xl mul yl yl mul add sqrt def             ");
   writeLine("  /RL radius r1 add def                            ");
   // setcol maps the loop index to brightness 0.2 + 0.05 i, so i = 1 gives 0.25 and i = 16 gives
   // 1.0.
   writeLine(" /setcol {/i exch def                              ");
   writeLine("          /b 0.2 0.05 i mul add def                ");
   writeLine("          color 1 b sethsbcolor } def              ");
   writeLine("gsave newpath xm ym radius 0 360 arc closepath  clip                   ");
   writeLine("xm ym translate xl yl translate                                        ");
   // i runs from 1 to nstep, so nstep sets how many shells are painted.
   writeLine("1 1 nstep{setcol 0.9 0.9 scale 0 0 RL 0 360 arc fill} for              ");
   writeLine("grestore 0.5 setlinewidth 0 setgray xm ym radius 0 360 arc stroke} def ");
 }

  /**
   * /bond takes x1 y1 x2 y2 width gray, as writeBond pushes them, and shades the bond by drawing
   * it many times, from dark and wide to light and narrow.
   */
  public void writeBondProc() {
  // /bond - PostScript procedure to plot shaded bonds
  //  Assumes arguments on stack
   writeLine("/bond              ");
   writeLine("{ /col exch def    ");
   writeLine("  /width exch def  ");
   writeLine("  /y2 exch def     ");
   writeLine("  /x2 exch def     ");
   writeLine("  /y1 exch def     ");
   writeLine("  /x1 exch def     ");
   // reduce shrinks the width by 0.92 and sets it; each stroke below calls it first, so even the
   // first line is 0.92 of the given width.
   writeLine("  /reduce {/width width 0.92 mul def width setlinewidth }def       ");
   writeLine("  /bondstart                                                       ");
   writeLine("  { /r width 0.47 mul def                                          ");
   writeLine("    /red_uce {/r r 0.92 mul def} def                               ");
   // bondstart stacks filled circles at the x1, y1 end, with radius starting at 0.47 times width
   // and shrinking by 0.92 while the gray rises from 0 to col; they round off that end of the
   // bond.
   writeLine("    0 0.05 col{setgray x1 y1 r 0 360 arc fill red_uce} for} def    ");
   writeLine("  bondstart gsave                                                  ");
   // The gray runs from 0 up to col in steps of 0.05, so col 0.6 gives about 13 strokes, the last
   // near 0.34 of the width (0.92 to the 13th power). The wide dark strokes remain as the edges
   // and the narrow light ones as the middle.
   writeLine("  0 0.05 col {setgray reduce x1 y1 moveto x2 y2 lineto stroke} for ");
   writeLine("  grestore } def                                                   ");

 }


 // /colorbond - PostScript procedure to plot shaded colored bonds
  public void writeColorBondProc() {
   // /colorbond takes x1 y1 x2 y2 width hue and shades like /bond, but always over 20 steps.
   writeLine("/colorbond         ");
   writeLine("{ /color exch def  ");
   writeLine("  /width exch def  ");
   writeLine("  /y2 exch def     ");
   writeLine("  /x2 exch def     ");
   writeLine("  /y1 exch def     ");
   writeLine("  /x1 exch def     ");
   writeLine("  /reduce {/width width 0.92 mul def width setlinewidth }def  ");
   // For step i, brightness is 1 - 1/i and saturation is 1.4 - i/20. So i = 1 gives brightness 0
   // and saturation 1.35, and i = 20 gives 0.95 and 0.4, going from dark and deep to light and
   // pale.
   writeLine(" /setcol {/i exch def                                         ");
   writeLine("          /b2 21 i sub def                                    ");
   writeLine("          /b1  1 i div def                                    ");
   writeLine("          /s 1.4 i 20 div sub def                             ");
   writeLine("          /b 1 b1 sub def                                     ");
   writeLine("          color s b sethsbcolor } def                         ");
   writeLine("  /bondstart                                                  ");
   writeLine("  { /r width 0.47 mul def                                     ");
   writeLine("    /red_uce {/r r 0.92 mul def} def                          ");
   writeLine("    1 1 20{setcol x1 y1 r 0 360 arc fill red_uce} for} def    ");
   writeLine("  bondstart gsave                                             ");
   writeLine("  1 1 20 {setcol reduce x1 y1 moveto x2 y2 lineto stroke} for ");
   writeLine("  grestore } def                                              ");

 }

 // /cliparea - PostScript procedure to create clip path
  public void writeClipProc() {
  // for setting clip image area
   writeLine("/clipdict 8 dict def     ");
   // /cliparea takes x1 y1 x2 y2 and only builds the rectangle as the current path; clip has to be
   // applied after it. Its values live in clipdict, so they do not replace same-named entries
   // elsewhere.
   writeLine("/cliparea                ");
   writeLine("{ clipdict begin         ");
   writeLine("/y2 exch def /x2 exch def");
   writeLine("/y1 exch def /x1 exch def");
   // newPath writes newpath into the procedure body, so the path is reset each time cliparea runs,
   // not when it is defined.
   newPath();
   writeLine("x1 y1 moveto x2 y1 lineto");
   writeLine("x2 y2 lineto x1 y2 lineto");
   writeLine("closepath                ");
   writeLine("end                      ");
   writeLine("} bind def               ");

 }

 public void writeCenterDashProc() {
// /centerdash - PostScript procedure to plot lines of equal
 // dash length and equal dash spaces

//         Usage: [pattern] centerdash
//                              inside path that's been constructed

//         [pattern] specifies a pattern array; patterns are similar to
//                   the PostScript 'setdash' function

//         An odd number of pattern elements is doubled;
//         e.g.  [d1 s1 d2] becomes [d1 s1 d2 d1 s1 d2]

//*** measures path length
   writeLine("/centerdash                                           ");
   writeLine("{ /pattern exch def                                   ");
   // pathlength is looked up when centerdash runs, so it only has to be defined by then; this
   // method writes it further down.
   writeLine("/pathlen pathlength def                               ");
   writeLine("/patternlength 0 def                                  ");
   writeLine("pattern                                               ");
   writeLine("{ patternlength add /patternlength exch def } forall  ");
   // An odd count doubles the total, because setdash repeats an odd pattern twice per cycle: [3 2
   // 1] sums to 6 but a full cycle is 12.
   writeLine("pattern length 2 mod 0 ne                             ");
   writeLine("{ /patternlength patternlength 2 mul def } if         ");
   writeLine("/first pattern 0 get def                              ");
   writeLine("/last patternlength first sub def                     ");
   // For [6 4] on a path 100 long: patternlength is 10, last is 4, n = (100 - 4) idiv 10 = 9,
   // endpart = (100 - 90 - 4) / 2 = 3 and offset = 6 - 3 = 3. The path then starts 3 units into
   // the first dash and ends on a 3-unit piece of dash.
   writeLine("/n pathlen last sub patternlength idiv def            ");
   writeLine("/endpart pathlen patternlength n mul sub              ");
   writeLine(" last sub 2 div def                                   ");
   writeLine("/offset first endpart sub def                         ");
   writeLine("pattern offset setdash } def                          ");

// ***Subroutines
// *** pathlength creates function returning total length of path

   writeLine("/pathlength                                           ");
   writeLine("{ flattenpath /dist 0 def                             ");
   writeLine("{ /yfirst exch def /xfirst exch def                   ");
   writeLine("/ymoveto yfirst def /xmoveto xfirst def }             ");
   writeLine("{ /ynext exch def /xnext exch def                     ");
   writeLine("/dist dist ynext yfirst sub dup mul                   ");
   writeLine(" xnext xfirst sub dup mul add sqrt add def            ");
   writeLine("/yfirst ynext def /xfirst xnext def }                 ");
   // The curveto procedure is empty because flattenpath has already turned curves into lines.
   writeLine("{}                                                    ");
   writeLine("{ /ynext ymoveto def /xnext xmoveto def               ");
   writeLine("/dist dist ynext yfirst sub dup mul                   ");
   writeLine(" xnext xfirst sub dup mul add sqrt add def            ");
   writeLine("/yfirst ynext def /xfirst xnext def }                 ");
   writeLine("pathforall dist } def                                 ");

}

 // /colorline - PostScript procedure to plot lines   x1, y1, x2, y2, width, h, s, b
  public void writeColorLineProc() {
   // /colorline takes x1 y1 x2 y2 width h s b, as writeColorLine pushes them, and strokes one
   // line; startDocument writes this definition.
   writeLine("/colorline");
   writeLine("{/b      exch def");
   writeLine(" /s      exch def");
   writeLine(" /h      exch def");
   writeLine(" /width  exch def");
   writeLine(" /y2     exch def");
   writeLine(" /x2     exch def");
   writeLine(" /y1     exch def");
   writeLine(" /x1     exch def");
   writeLine("width setlinewidth h s b sethsbcolor         ");
   writeLine("newpath x1 y1 moveto x2 y2 lineto stroke} def");
 }


// /doline - PostScript procedure to plot lines   x1, y1, x2, y2, width, gray
 public void writeDolineProc() {
   // /doline is the gray counterpart of /colorline and takes x1 y1 x2 y2 width gray.
   writeLine("/doline");
   writeLine("{/gray   exch def");
   writeLine(" /width  exch def");
   writeLine(" /y2     exch def");
   writeLine(" /x2     exch def");
   writeLine(" /y1     exch def");
   writeLine(" /x1     exch def");
   writeLine("gray setgray width setlinewidth              ");
   writeLine("newpath x1 y1 moveto x2 y2 lineto stroke} def");
 }

// /dofacet4c - PostScript procedure to plot colored facets
 public void writeDofacet4cProc() {
   // /dofacet4c takes four corners, then h s b. It fills the quadrilateral in that color, then
   // traces the same outline in black at width 0.5.
   writeLine("/dofacet4c");
   writeLine("{/b      exch def");
   writeLine(" /s      exch def");
   writeLine(" /h      exch def");
   writeLine(" /y4     exch def");
   writeLine(" /x4     exch def");
   writeLine(" /y3     exch def");
   writeLine(" /x3     exch def");
   writeLine(" /y2     exch def");
   writeLine(" /x2     exch def");
   writeLine(" /y1     exch def");
   writeLine(" /x1     exch def");
   writeLine("h s b sethsbcolor x1 y1 moveto x2 y2 lineto x3 y3 lineto x4 y4 lineto x1 y1 lineto fill");
   writeLine("0 setgray 0.5 setlinewidth x1 y1 moveto x2 y2 lineto x3 y3 lineto x4 y4 lineto x1 y1 lineto stroke }def");
}

// /dofacet4 - PostScript procedure to plot gray facets
 public void writeDofacet4Proc() {
   // /dofacet4 takes four corners, a fill gray and an outline gray cont; writeFacet4 passes cont
   // as the fill gray less 0.2.
   writeLine("/dofacet4");
   writeLine("{/cont   exch def");
   writeLine(" /gray   exch def");
   writeLine(" /y4     exch def");
   writeLine(" /x4     exch def");
   writeLine(" /y3     exch def");
   writeLine(" /x3     exch def");
   writeLine(" /y2     exch def");
   writeLine(" /x2     exch def");
   writeLine(" /y1     exch def");
   writeLine(" /x1     exch def");
   writeLine("gray setgray x1 y1 moveto x2 y2 lineto x3 y3 lineto x4 y4 lineto x1 y1 lineto fill");
   writeLine("cont setgray 0.5 setlinewidth x1 y1 moveto x2 y2 lineto x3 y3 lineto x4 y4 lineto x1 y1 lineto stroke }def");
}

// /doefacet4 - PostScript procedure to plot white facets
 public void writeDoefacet4Proc() {
   // /doefacet4 takes only the four corners; the fill is white and the outline black.
   writeLine("/doefacet4");
   writeLine("{/y4     exch def");
   writeLine(" /x4     exch def");
   writeLine(" /y3     exch def");
   writeLine(" /x3     exch def");
   writeLine(" /y2     exch def");
   writeLine(" /x2     exch def");
   writeLine(" /y1     exch def");
   writeLine(" /x1     exch def");
   writeLine("1 setgray x1 y1 moveto x2 y2 lineto x3 y3 lineto x4 y4 lineto x1 y1 lineto fill");
   writeLine("0 setgray 0.5 setlinewidth x1 y1 moveto x2 y2 lineto x3 y3 lineto x4 y4 lineto x1 y1 lineto stroke }def");
}

// /arrow - PostScript procedure to plot arrows
 public void writeArrowProc() {

//    The arrowdict dictionary created in userdict
//    to hold global arrow variables for the 'arrow' operator
//    matrix that will store the CTM of user space

//*** arrow procedure

//         Usage: tailx taily tipx tipy thickness
//                            headthickness headlength
//         Fractional coordinates accepted

   writeLine("/arrowdict 14 dict def               ");
   // mtrx is made once in arrowdict, so each arrow call can store the current matrix in it.
   writeLine("arrowdict begin                      ");
   writeLine("/mtrx matrix def                     ");
  writeLine("end                                  ");
  writeLine("/arrow                               ");
  writeLine("{arrowdict begin                     ");
  writeLine("/headlength exch def                 ");
  // The thicknesses are halved at once because the outline is laid out symmetrically about the
  // arrow's axis.
  writeLine("/halfheadthickness exch 2 div def    ");
  writeLine("/halfthickness exch 2 div def        ");
  writeLine("/tipy exch def /tipx exch def        ");
  writeLine("/taily exch def /tailx exch def      ");
  writeLine("/dx tipx tailx sub def               ");
  writeLine("/dy tipy taily sub def               ");
  writeLine("/arrowlength dx dx mul dy dy mul add ");
  writeLine("sqrt def                             ");
  // atan with dy and dx gives the direction from tail to tip in degrees, and the rotate below uses
  // it so the arrow is built along the positive x axis.
  writeLine("/angle dy dx atan def                ");
  writeLine("/base arrowlength headlength sub def ");
  writeLine("/savematrix mtrx currentmatrix def   ");
  writeLine("tailx taily translate                ");
  writeLine("angle rotate                         ");
  // In the rotated frame the outline runs along the lower shaft edge to base, out to the head's
  // lower corner, to the tip at arrowlength, and back along the upper side. For tail 0 0, tip 100
  // 0, thickness 4, head thickness 12 and head length 20, base is 80, the shaft spans y -2 to 2
  // and the head y -6 to 6.
  writeLine("0 halfthickness neg moveto           ");
  writeLine("base halfthickness neg lineto        ");
  writeLine("base halfheadthickness neg lineto    ");
  writeLine("arrowlength 0 lineto                 ");
  writeLine("base halfheadthickness lineto        ");
  writeLine("base halfthickness lineto            ");
  writeLine("0 halfthickness lineto               ");
  writeLine("closepath                            ");
  // setmatrix restores the saved matrix but leaves the path, which PostScript holds in device
  // space, where it was built. /arrow only builds the outline; the caller must fill or stroke it.
  writeLine("savematrix setmatrix end } def       ");
 }

 // /fractionshow - PostScript to show fractions
 public void writeFractionProc() {

//
//         Usage: numerator denominator fractionshow
//         Numerator and denominator are strings

//*** fractionshow procedure
   writeLine("/fractiondict 5 dict def                  ");
   // /fractionshow takes numerator and denominator strings and shows them at the current point,
   // with the numerator raised and both set in a smaller font made from the current one.
   writeLine("/fractionshow                             ");
   writeLine("{ fractiondict begin                      ");
   writeLine("/denominator exch def                     ");
   writeLine("/numerator exch def                       ");
   writeLine("/regularfont currentfont def              ");
   // The matrix [.65 0 0 .6 0 0] scales the current font to 65% of its width and 60% of its
   // height.
   writeLine("/fractionfont currentfont [.65 0 0 .6 0 0]");
   writeLine("makefont def                              ");
   // saveState and restoreState write gsave and grestore into the procedure body, so the charpath
   // used for measuring is dropped each time and the current point returns to where it was.
   saveState();
   newPath();
   writeLine("0 0 moveto                                ");
   writeLine("(1) true charpath                         ");
   writeLine("flattenpath pathbbox                      ");
   // pathbbox leaves llx lly urx ury; exch def binds height to ury, the top of the digit 1, and
   // pop pop pop drops the other three values.
   writeLine("/height exch def pop pop pop              ");
   restoreState();
   // The numerator is raised by 0.4 of that height, and the same distance is taken back before the
   // single separator character and the denominator are shown on the baseline.
   writeLine("0 .4 height mul rmoveto                   ");
   writeLine("fractionfont setfont numerator show       ");
   writeLine("0 .4 height mul neg rmoveto               ");
   writeLine("regularfont setfont (\u00a4) show           ");
   writeLine("fractionfont setfont denominator show     ");
   writeLine("regularfont setfont end } def             ");
}


// /pathtext - PostScript procedure to draw text along the current path

//         Usage: string distance pathtext
//                 path must already have been created with
//                 newpath or moveto, etc.
   public void writePathTextProc() {

   // /pathtext takes a string and a start distance and places the string's characters one by one
   // along the current path, each turned to the direction of the segment it falls on.
   writeLine("/pathtextdict 26 dict def                               ");
   writeLine("/pathtext                                               ");
   writeLine("{ pathtextdict begin /offset exch def /str exch def     ");
   writeLine("/pathdist 0 def /setdist offset def                     ");
   writeLine("/charcount 0 def gsave flattenpath                      ");
   writeLine("{movetoproc} {linetoproc} {curvetoproc} {closepathproc} ");
   writeLine("pathforall                                              ");
   // restoreState writes grestore into the body, which undoes the gsave and flattenpath, so
   // newpath then clears the caller's path.
   restoreState();
   writeLine("newpath end } def                                       ");
//*** SUBROUTINES
   writeLine("pathtextdict begin                                      ");
   writeLine("/movetoproc                                             ");
   writeLine("{ /newy exch def /newx exch def                         ");
   writeLine("/firstx newx def /firsty newy def                       ");
   writeLine("/ovr 0 def                                              ");
   // Positions are kept in device space with transform, because setchar changes the coordinate
   // system under gsave and converts back with itransform.
   writeLine("newx newy transform                                     ");
   writeLine("/cpy exch def /cpx exch def } def                       ");
   writeLine("/linetoproc                                             ");
   writeLine("{ /oldx newx def /oldy newy def                         ");
   writeLine("/newy exch def /newx exch def                           ");
   writeLine("/dx newx oldx sub def                                   ");
   writeLine("/dy newy oldy sub def                                   ");
   writeLine("/dist dx dup mul dy dup mul add sqrt def                ");
   writeLine("dist 0 ne                                               ");
   // ovr is how far past the segment start the next character must begin, carried over from the
   // previous segment; dsx and dsy move that far along the new segment.
   writeLine("{ /dsx dx dist div ovr mul def                          ");
   writeLine("/dsy dy dist div ovr mul def                            ");
   writeLine("oldx dsx add oldy dsy add transform                     ");
   writeLine("/cpy exch def /cpx exch def                             ");
   writeLine("/pathdist pathdist dist add def                         ");
   // Characters are placed while setdist lies within the path covered so far and characters
   // remain. Once setdist passes pathdist, the leftover goes into ovr and the walk moves on to the
   // next segment.
   writeLine("{ setdist pathdist le                                   ");
   writeLine("{ charcount str length lt                               ");
   writeLine("{setchar} {exit} ifelse }                               ");
   writeLine("{ /ovr setdist pathdist sub def                         ");
   writeLine("exit } ifelse } loop } if } def                         ");
   writeLine("/curvetoproc                                            ");
   // Prints an error message to standard output rather than placing text along a curve.
   writeLine("{ (ERROR: No curveto after flattenpath!)print } def     ");
   writeLine("/closepathproc                                          ");
   // A closed subpath is handled as a line back to its first point followed by a fresh start
   // there.
   writeLine("{ firstx firsty linetoproc                              ");
   writeLine("  firstx firsty movetoproc } def                        ");
   writeLine("/setchar                                                ");
   writeLine("{ /char str charcount 1 getinterval def                 ");
   writeLine("/charcount charcount 1 add def                          ");
   // stringwidth pop keeps the x advance, which is how far setdist moves after this character.
   writeLine("/charwidth char stringwidth pop def                     ");
   saveState();
   // Each character is drawn in a frame translated to cpx, cpy and rotated to the segment
   // direction; the point after show is turned back into device space and becomes the start of the
   // next character.
   writeLine("cpx cpy itransform translate                            ");
   writeLine("dy dx atan rotate                                       ");
   writeLine("0 0 moveto char show                                    ");
   writeLine("currentpoint transform                                  ");
   writeLine("/cpy exch def /cpx exch def                             ");
   restoreState();
   // setdist grows by the character width, so each character starts where the previous one ended.
   writeLine("/setdist setdist charwidth add def } def end            ");
   }

   /**
    * Returns a two-digit hex byte for readhexstring: 200 splits into 12 and 8, giving "c8". Input
    * of 0 or less gives "00" and 255 or more gives "FF", so out-of-range values are clamped.
    */
   String toHexByte(int i)
  {
    String s = "00";
    String hex[] = {"0",
      "1",
      "2",
      "3",
      "4",
      "5",
      "6",
      "7",
      "8",
      "9",
      "a",
      "b",
      "c",
      "d",
      "e",
      "f"
  };
  if(i <= 0) return "00";
  if(i >= 255) return "FF";
  int j = i / 16;
  int k = i % 16;
  s = hex[j] + hex[k];
  return s;
  }

 /**
  * Writes a separate image file holding a fixed 100 by 100 gray image. pixels must hold at least
  * 10000 packed RGB values in row order; the class's own printer is not used.
  */
 public void writeGreyImage(String fileName, int[] pixels)
  {
   OutputStream outf=null;
      try
          {
            outf=new BufferedOutputStream(new FileOutputStream(fileName));
           // creates output stream for file
          }
          catch(Exception e)
          {
          }
   PrintStream out = new PrintStream(outf);

        out.println("%!PS-Adobe-3.0 EPSF-3.0");
        out.println("%%BoundingBox: 0 0 598 840");

     // translate 50 700 puts the image's top-left corner there. With the [100 0 0 -100 0 0]
     // matrix, the first row maps to the top and the picture extends 400 points downward under the
     // 400 scale.
     out.println("50 700 translate ");
     out.println("/picstr 100 string def");
     out.println("400 400 scale");
     // These are the width, height and bits per sample; picstr takes one 100-byte row per
     // readhexstring.
     out.println("100 100 8");
     out.println("[100 0 0 -100 0 0]");

     out.println("{currentfile picstr readhexstring pop} image");
      for(int i = 0; i < 10000; i++)
    {
      int rgb = pixels[i];
      int blue = rgb & 0xff;
      int green = rgb >> 8 & 0xff;
      int red = rgb >> 16 & 0xff;
      // Gray is the mean of the three channels, cut to a whole number: 0x336699 has 51, 102 and
      // 153, giving gray 102, written "66".
      int gray = (red+blue+green)/3;
      out.print(""+toHexByte(gray));
    }

      out.println("showpage");
      try
      {
        outf.close();
      }
      catch(IOException e)
      {
        System.out.println("Unable to close tmp/screencoord");
      }
  System.out.println("PS100bw - done");
  }


 /**
  * Writes a separate image file of a numX by numY image from packed RGB pixels in row order.
  * colorFlag 1 gives gray and 2 gives RGB; any other value writes neither the image operator nor
  * pixel data.
  */
 public void writeImage(String fileName, int[] pixels, int numX, int numY, int colorFlag)
  {
   // largest string length below 256 that divides the pixel count
   int numpix=256;
   // readhexstring fills picstr completely on each call, so a length that divides the pixel count
   // makes the last read end exactly at the last pixel; with RGB data, three times the count is a
   // multiple too. For 300 by 200 the loop tries 255 down to 250, the first divisor of 60000. A
   // prime count above 255 drives it down to 1.
   do {
       numpix--;
     } while ((numX*numY)%numpix != 0);
   OutputStream outf=null;
      try
          {
            outf=new BufferedOutputStream(new FileOutputStream(fileName));
           // creates output stream for file
          }
          catch(Exception e)
          {
          }
   PrintStream out = new PrintStream(outf);

        // The larger side sets the image matrix for both axes, so the aspect ratio is kept and the
        // larger side spans the 550-point scale: 300 by 200 gives [300 0 0 -300 0 0], which draws
        // 550 points wide and about 367 high.
        int largerSide;
        largerSide=numX;
        if( numY > numX) {  largerSide=numY; }

        out.println("%!PS-Adobe-3.0 EPSF-3.0");
        out.println("%%BoundingBox: 0 0 598 840");
     out.println("25 800 translate ");
     out.println("/picstr "+padInt(numpix, 6)+" string def");
     out.println("550 550 scale");
     // The gap between width and height comes only from padInt's leading spaces, as in "   300
     // 200 8".
     out.println(padInt(numX, 6)+""+padInt(numY,6)+ " 8");
     out.println("["+padInt(largerSide, 6)+" 0 0 "+padInt(-largerSide, 6) +" 0 0]");

       if (colorFlag == 1) {
        out.println("{currentfile picstr readhexstring pop} image");
     }
       if (colorFlag == 2) {
        // false 3 colorimage reads one interleaved source with red, green and blue bytes per
        // pixel, matching the three toHexByte calls below.
        out.println("{currentfile picstr readhexstring pop} false 3 colorimage");
     }
     for(int i = 0; i < numX*numY; i++)
    {
      int rgb = pixels[i];
      // Unpacks blue, green and red from the 0xRRGGBB int. Any alpha byte is ignored.
      int blue = rgb & 0xff;
      int green = rgb >> 8 & 0xff;
      int red = rgb >> 16 & 0xff;
      int gray = (red+blue+green)/3;
      if (colorFlag == 1) {
        out.print(""+toHexByte(gray));
      }
      if (colorFlag == 2) {
        out.print(""+toHexByte(red));
        out.print(""+toHexByte(green));
        out.print(""+toHexByte(blue));
      }
    }

      out.println("showpage");
      try
      {
        outf.close();
      }
      catch(IOException e)
      {
        System.out.println("Unable to close tmp/screencoord");
      }
  System.out.println("PSimage - done");
  }
// procedures relevant to bond drawing


 public void writeAtom(float xm, float ym, float radius, float color, float nstep, float xl, float yl)
 {
//  writes atom with shell offsets xl, yl; contour is slightly darker than color
       float colorw = Math.max((float)(color - 0.2),0);
       // The atom procedure pops the eight values in reverse, so colorw, pushed last, becomes the
       // outline gray cont. Color 0.7 gives an outline of 0.5, and any color below 0.2 gives 0.
       writeLine(formatFloat(xm, 6, 2)+" "+formatFloat(ym, 6, 2)+ " "+ formatFloat(radius, 6, 2)+" "
       + formatFloat(color, 6,2) + " "+formatFloat(nstep, 6, 2)+ " "+ formatFloat(xl, 6, 2)+ " "+formatFloat(yl, 6, 2)+
       " " + formatFloat(colorw, 6, 2)+ " atom");
 }

 public void writeColorAtom(float xm, float ym, float radius, float nstep, float xl, float yl, Color c)
 {
//  writes color atom with shell offsets xl, yl, using the hue of c
       float[] hsbvals=new float[3];
       // The procedure sets saturation to 1 and chooses brightness per shell, so c's own
       // saturation and brightness have no effect.
       Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), hsbvals);
       writeLine(formatFloat(xm, 6, 2)+" "+formatFloat(ym, 6, 2)+ " "+ formatFloat(radius, 6, 2)+" "
       + formatFloat(hsbvals[0], 6,2) + " "+formatFloat(nstep, 6, 2)+ " "+ formatFloat(xl, 6, 2)+ " "+formatFloat(yl, 6, 2)+
       " coloratom");
 }



 /**
  * gray is pushed before width, matching /rectangle, which binds width from the top of the stack
  * and col from below it.
  */
 public void writeRectangle(float x1, float y1, float x2, float y2, float width, float gray)
 {
//  writes rectangle outline from corner x1, y1 to corner x2, y2
       writeLine(formatFloat(x1, 6, 2)+" "+formatFloat(y1, 6, 2)+ " "+ formatFloat(x2, 6, 2)+" "
       + formatFloat(y2, 6,2) + " "+formatFloat(gray, 6, 2)+ " "+formatFloat(width,6,2)+" rectangle");
 }

  /**
   * Builds the rectangle from xpos, ypos with relative moves, multiplying width and height by
   * scale. Mode 1 fills and mode 0 strokes with width line. The whole drawing sits between gsave
   * and grestore, so its gray and line width do not carry over to later output.
   */
  public void drawRect(float scale, float width, float height, float xpos, float ypos, float col, float line, int mode)
  {
// scale character by scale
// draws rectangle axes are normal to rectangle sides
   saveState();
   writeLine("newpath");
   writeLine(formatFloat(xpos, 6, 2)+" "+formatFloat(ypos, 6, 2)+  "  moveto");
   xTemp=formatFloat(width*scale, 6, 2);
   yTemp=formatFloat(height*scale, 6, 2);
   writeLine("0 "+yTemp+" rlineto");
   writeLine(xTemp+" 0  rlineto");
   writeLine("0 -"+yTemp+" rlineto");
   writeLine("-"+xTemp+" 0  rlineto");
   writeLine("closepath");
   // A col above 1 writes no setgray, so the fill or stroke uses whatever gray was current before
   // the call.
   setGray(col);
   if( mode == 1 ) writeLine("fill");
   if( mode == 0 ) {
    xTemp=formatFloat(line,4,2);
    writeLine(xTemp+" setlinewidth");
    writeLine("stroke");
   }
   if( mode == 2 ) writeLine("clip");
   restoreState();
}


  /**
   * The values go in the order /edisc pops them in reverse: x, y, radius, then col.
   */
  public void writeEdisc(float xpos, float ypos, float radius, float col)
  {
   writeLine(formatFloat(xpos, 6, 2)+" "+ formatFloat(ypos, 6, 2)+ " "+formatFloat(radius, 6, 2)+ " "+formatFloat(col, 6, 2)+" edisc");
}

  public void writeFdisc(float xpos, float ypos, float radius, float col)
  {
   writeLine(formatFloat(xpos, 6, 2)+" "+ formatFloat(ypos, 6, 2)+ " "+formatFloat(radius,6,2)+ " "+formatFloat(col, 6, 2)+" fdisc");
}


  /**
   * With hue, saturation and brightness all zero the HSB color is black, so edisc_c draws a white
   * disc with a black outline.
   */
  public void writeEdiscC(float xpos, float ypos, float radius, int colo)
  {
//  colo is not used; hue, saturation and brightness are written as zero
   writeLine(formatFloat(xpos, 6, 2)+" "+ formatFloat(ypos, 6, 2)+ " "+formatFloat(radius, 6, 2)+" "+ formatFloat(0,6,2)+ " "+formatFloat(0,6,2)+ " "+formatFloat(0, 6, 2)+" edisc_c");
}

  /**
   * All-zero HSB is black, so fdisc_c fills black, outlines in black and adds the white ring.
   */
  public void writeFdiscC(float xpos, float ypos, float radius, int colo)
  {
//  colo is not used; hue, saturation and brightness are written as zero
   writeLine(formatFloat(xpos, 6, 2)+" "+ formatFloat(ypos, 6, 2)+ " "+formatFloat(radius, 6, 2)+" "+ formatFloat(0,6,2)+ " "+formatFloat(0,6,2)+ " "+formatFloat(0, 6, 2)+" fdisc_c");
}



  /**
   * color is pushed first because /circle pops it last; the result is an unfilled ring of the
   * given line width.
   */
  public void writeCircle(float xpos, float ypos, float radius, float width, float color)
  {
   writeLine( formatFloat(color,6,2)+" "+formatFloat(xpos, 6, 2)+ " "+ formatFloat(ypos, 6, 2)+ " "+formatFloat(radius, 6, 2)+" "+ formatFloat(width, 6, 2)+" circle");
}

  /**
   * RGBtoHSB gives hue, saturation and brightness each from 0 to 1, the ranges sethsbcolor in
   * /colordisc takes.
   */
  public void writeColorDisc(float xpos, float ypos, float radius, Color col)
  {
       float[] hsbvals=new float[3];
       Color.RGBtoHSB(col.getRed(), col.getGreen(), col.getBlue(), hsbvals);
       writeLine(formatFloat(xpos,6,2)+" "+ formatFloat(ypos,6,2)+" "+formatFloat(radius,6,2)+" "+formatFloat(hsbvals[0],6,2)
                 +" "+formatFloat(hsbvals[1],6,2)+" "+ formatFloat(hsbvals[2],6,2)+" colordisc");
  }



  /**
   * Draws a circle of the given radius centred at xl + width, yl + height by translating there and
   * calling doACircle, which is redefined in the current dictionary on every call.
   */
  public void writeCircleAt(float xl, float yl, float radius, float width, float height, float col, float linedash, int drawMode)
  {
//  DO circle with radius and colour col, translated by width and height at point xl,yl
  saveState();
  newPath();

  // drawMode 2 leaves the arc unpainted; paintOp keeps its previous value for any drawMode other
  // than 0, 1 or 2.
  if ( drawMode == 0) paintOp= "stroke";               // line
  if ( drawMode == 1) paintOp= "fill";                 // solid
  if ( drawMode == 2) paintOp= "";                     // empty

   writeLine("/doACircle");
   radiusText=formatFloat(radius,6,2);
   writeLine("{ 0 0 "+radiusText+" 0 360 arc "+paintOp+" } def");

 if (drawMode < 2) {
     setGray(col);
     // The stroke written with the width acts on the empty path left by newPath, so it draws
     // nothing and only sets the width that doACircle's stroke then uses.
     setLineWidthStroke(linedash);
 }

  xTemp=formatFloat(xl+width,6,2);
  yTemp=formatFloat(yl+height,6,2);
 writeLine(xTemp+" "+yTemp+" translate doACircle");
 // For drawMode 2 no setgray or grestore is written, so the translated frame and the circle path
 // stay in effect, and the gsave from saveState must be matched by a later restoreState.
 if (drawMode < 2) restoreState();
}



 public void writeZip(float xm, float ym, float dx, float dy, float v, String s)
 {
//  writes text repeatedly with fading gray, shifted by dx, dy each time,
//  then once more in gray v
       saveState();
      xText=formatFloat(xm, 6, 2);
      yText=formatFloat(ym, 6, 2);
      grayText=formatFloat(v, 4, 2);

   writeLine("/printZip");
   writeLine("{0 0 moveto ("+s+") show} def");
   writeLine(xText+" "+yText+" translate");
   xText=formatFloat(dx, 6, 2);
   yText=formatFloat(dy, 6, 2);
   // The gray runs from 0.95 down by 0.05 toward 0, about twenty copies. Each copy is shown and
   // then followed by a translate of dx, dy, and these translates add up, so dx 0.5 puts the last
   // faded copy about 10 units from the first.
   writeLine(".95 -.05 0");
   writeLine("{setgray printZip "+xText+" "+yText+" translate} for");
   // The final copy in gray v lands after the last translate, past the faded trail.
   writeLine(grayText+" setgray printZip");
   restoreState();
 }


  /**
   * setGray is written outside the gsave, so the gray stays set after this call.
   */
  public void writeTextAt(float xloc, float yloc, float col, String s)
  {
// display text s at xloc, yloc
  setGray(col);
  emit("gsave  "+formatFloat(xloc, 6, 2)+" "+formatFloat(yloc, 6, 2)+" moveto ("+s+") show  grestore");
 }

  /**
   * The text starts at xloc, yloc and runs up the page, because 90 rotate turns the x axis to
   * point up.
   */
  public void writeTextRotated(float xloc, float yloc, float col, String s)
  {
// display rotated text s at xloc, yloc
  setGray(col);
  emit("gsave "+formatFloat(xloc, 6, 2)+" "+formatFloat(yloc, 6, 2)+" translate");
  emit(" 90 rotate 0 0 moveto ("+s+") show grestore");
 }


 public void writeColoredText(float x, float y, Color c, String s)
 {
//   convert java color c into hsb
   float hsb[] = new float[3];
   Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), hsb);
   // The sethsbcolor line is outside gsave, so the color stays current after the call. The three
   // values need no spaces between them because formatFloat pads each to six characters.
   writeLine(formatFloat(hsb[0],6,2)+formatFloat(hsb[1],6,2)+formatFloat(hsb[2],6,2) +" sethsbcolor" );
   emit("gsave  "+formatFloat(x, 6, 2)+" "+formatFloat(y, 6, 2)+" moveto ("+s+") show  grestore");
 }

  /**
   * Leaves LM + (RM − LM − stringwidth) / 2 on the stack as x, so LM 100, RM 300 and a width of 50
   * give x = 175. LM and RM are defined in the current dictionary and are still there after
   * restoreState.
   */
  public void writeCenteredText(float T1, float T2, float Y, float color, String s)
 {
// display text s between T1, T2 at y
     saveState();
    xText=formatFloat(T1, 5, 2);
    define("LM "+xText); // lefthand margin
    xText=formatFloat(T2, 5, 2);
    define("RM "+xText); // RH margin
    // These three lines leave the x position on the stack for the moveto below, which adds Y as
    // the second operand.
    writeLine("RM LM sub");
    writeLine("("+ s +") stringwidth pop sub");
    writeLine("2 div LM add");
    xText=formatFloat(Y, 5, 2);
    writeLine(xText+" moveto");
    setGray(color);
    writeLine("("+ s +") show");
    restoreState();
 }

  /**
   * The rotate comes before the translate, so X and Y are measured along the rotated axes, where x
   * runs up the page, and T1 and T2 bound the text along that upward direction.
   */
  public void writeRotatedCentered(float T1, float T2,  float X, float Y, float color, String s)
 {
//    text rotated and centered between T1, T2 at xpoint
     saveState();
    writeLine(" 90 rotate "+formatFloat(X, 5, 2)+" "+formatFloat(Y, 5, 2)+" translate");
    xText=formatFloat(T1, 5, 2);
    define("LM "+xText); // lefthand margin
    xText=formatFloat(T2, 5, 2);
    define("RM "+xText); // RH margin
    // RM and LM are defined in the current dictionary, not the graphics state, so they remain
    // after grestore until the next centered-text call replaces them.
    writeLine("RM LM sub");
    writeLine("("+ s +") stringwidth pop sub");
    writeLine("2 div LM add");
    xText=formatFloat(Y, 5, 2);
    writeLine(xText+" moveto");
    setGray(color);
    writeLine("("+ s +") show");
    restoreState();

 }



 /**
  * Width is cut to one decimal and gray to two; doline pops gray first, so width is pushed before
  * gray.
  */
 public void writeDoline(float x1, float y1, float x2, float y2, float width, float gray)
  {
//  draws line from x1, y1 to x2, y2 with given width and gray
   writeLine(formatFloat(x1, 6, 2)+" "+formatFloat(y1, 6, 2)+ " "+ formatFloat(x2, 6, 2)+" "
    + formatFloat(y2, 6,2) + " "+formatFloat(width, 3, 1)+ " "+formatFloat(gray, 5, 2)+"  doline");

}


  public void writeColorLine(float x1, float y1, float x2, float y2, float width, Color col)
  {
//  draws line from x1, y1 to x2, y2 with given width and color
       float[] hsbvals=new float[3];
       Color.RGBtoHSB(col.getRed(), col.getGreen(), col.getBlue(), hsbvals);
       // The values go in the order colorline pops them in reverse; the width is cut to one
       // decimal, so 0.75 is written as 0.7.
       writeLine(formatFloat(x1, 6, 2)+" "+formatFloat(y1, 6, 2)+" "+ formatFloat(x2, 6, 2)+" "
       + formatFloat(y2, 6,2) + " "+formatFloat(width, 3, 1)+ " "+formatFloat(hsbvals[0],5,2)
       +" "+formatFloat(hsbvals[1],5,2)+" "+ formatFloat(hsbvals[2],5,2)+"  colorline");
}

  /**
   * Coordinates and width keep three decimals here, so a width of 0.125 stays 0.125.
   */
  public void writeBond(float x1, float y1, float x2, float y2, float width, float gray)
  {
//  draws bond of gray width from x1, y1 to x2, y2

       writeLine(formatFloat(x1,6,3)+" "+formatFloat(y1,6,3)+" "+formatFloat(x2,6,3)+" "+formatFloat(y2,6,3)+" "+formatFloat(width,6,3)+" "+formatFloat(gray,6,3)+" bond");
}

  public void writeFacet4c(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, Color c)
  {
   float hsb[] = new float[3];
   Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), hsb);

    // Hue, saturation and brightness are joined without spaces; formatFloat's two leading spaces
    // on each value from 0 to 1 keep them apart.
    writeLine(formatFloat(x1,6,2)+" "+formatFloat(y1,6,2)+ " "+formatFloat(x2,6,2)+" "
    + formatFloat(y2,6,2) + " "+ formatFloat(x3,6,2)+ " "+formatFloat(y3,6,2)+" "
    + formatFloat(x4,6,2)+ " "+formatFloat(y4,6,2)+ " "+ formatFloat(hsb[0],6,2)
    +formatFloat(hsb[1],6,2)+formatFloat(hsb[2],6,2)+" dofacet4c");

}
  public void writeFacet4(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, float c)
  {
  // The outline gray is 0.2 darker than the fill and never below 0: c 0.5 gives 0.3, and c 0.1
  // gives 0.
  float C2=Math.max((float)(c - 0.2),0);
    writeLine(formatFloat(x1,6,2)+" "+formatFloat(y1,6,2)+ " "+formatFloat(x2,6,2)+" "
    + formatFloat(y2,6,2) + " "+ formatFloat(x3,6,2)+ " "+formatFloat(y3,6,2)+" "
    + formatFloat(x4,6,2)+ " "+formatFloat(y4,6,2)+ " "+ formatFloat(c,6,2)
    + " "+formatFloat(C2,6,2)+" dofacet4");

}


   /**
    * Draws a white facet with a black edge; only the eight corner coordinates are pushed.
    */
   public void writeEfacet4(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4 )
  {
    writeLine(formatFloat(x1,6,2)+" "+formatFloat(y1,6,2)+ " "+formatFloat(x2,6,2)+" "
    + formatFloat(y2,6,2) + " "+ formatFloat(x3,6,2)+ " "+formatFloat(y3,6,2)+" "
    + formatFloat(x4,6,2)+ " "+formatFloat(y4,6,2)+" doefacet4");

}

  /**
   * Builds a closed path through points[0] to points[nsides-1], then fills it in mode 1 or strokes
   * it otherwise, all inside gsave and grestore. nsides must be at least 1 and points must have
   * that many rows. The gray goes straight to setgray with three decimals, without setGray's check
   * for values above 1.
   */
  public void writePolygon(int nsides, float points[][], float color, float width, int mode)
  {
//   points[i][0] contains x values, points[i][1] contains y values
//  nsides is number of corners
   saveState();
   newPath();
   int i;
//   write the start point
   writeLine(formatFloat(points[0][0],6,2)+ " " +formatFloat(points[0][1],6,2)+" moveto");
// draw all 2-point lines
   for(i=1;i<nsides;i++) {
   // Corners 1 to nsides-1 each get a lineto; the lineto back to points[0] below returns to the
   // start before closepath.
   writeLine(formatFloat(points[i][0],6,2)+ " " +formatFloat(points[i][1],6,2)+" lineto");
   }
// draw closing line
   writeLine(formatFloat(points[0][0],6,2)+ " " +formatFloat(points[0][1],6,2)+" lineto");
   writeLine("closepath");
   writeLine(formatFloat(color,6,3)+" setgray");
   if( mode == 1) {
    writeLine("fill");
   }
else
   {
   writeLine(formatFloat(width,6,3)+" setlinewidth stroke");
   }
   restoreState();
  }



  /**
   * Builds the same path as writePolygon, but takes its color from col as HSB.
   */
  public void writePolygonColor(int nsides, float points[][], Color col, float width, int mode)
  {
//   points[i][0] contains x values, points[i][1] contains y values
//  nsides is number of corners
//  col is polygon color
// mode = 1 fills polygon, otherwise line drawing only
//  width is line width

// CONVERT COLOR TO HSB VALUES
   float hsb[] = new float[3];
   Color.RGBtoHSB(col.getRed(),col.getGreen(), col.getBlue(), hsb);

   saveState();
   newPath();
   int i;
//   write the start point
   writeLine(formatFloat(points[0][0],6,2)+ " " +formatFloat(points[0][1],6,2)+" moveto");
// draw all 2-point lines
   for(i=1;i<nsides;i++) {
   writeLine(formatFloat(points[i][0],6,2)+ " " +formatFloat(points[i][1],6,2)+" lineto");
   }
// draw closing line
   writeLine(formatFloat(points[0][0],6,2)+ " " +formatFloat(points[0][1],6,2)+" lineto");
   // The sethsbcolor line written next joins the three values without spaces and relies on
   // formatFloat's padding, as writeColoredText does.
   writeLine("closepath");

// write line settings here
    writeLine(formatFloat(hsb[0],6,2)+formatFloat(hsb[1], 6, 2)+formatFloat(hsb[2], 6, 2)+" sethsbcolor") ;
// if mode is 1, fill polygon
   if( mode == 1) {
    writeLine("fill");
   }
else
   {
   writeLine(formatFloat(width,6,3)+" setlinewidth stroke");
   }
   restoreState();
  }



}
