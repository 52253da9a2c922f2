/*
 * Writes a two-frame HTML index for the .htm and .html files in one folder and opens it in a
 * browser. listHtmlFiles must run first, because it fills the name array and sets fileCount, which
 * both page writers read. The constructor writes index.html, a frameset whose left frame loads
 * dir.html and whose right frame, named mainwindow, shows the pages. dir.html is written only if
 * the frameset was written, and the browser opens only if both were.
 */
import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.StringTokenizer;
import javax.swing.JOptionPane;

public class JCRYSTALlistHTML {

    String separator;
    int fileCount;

    public JCRYSTALlistHTML(String str) {
        separator = File.separator;
        String[] arr = listHtmlFiles(str);
        boolean written = writeFramesetPage(str + separator + "index.html", arr)
            && writeIndexPage(str + separator + "dir.html", arr, "#69528e", "#ffffff", "#aaff55");
        String url = "file://" + str + separator + "index.html";
        if (written)
            BrowserControl.displayURL(url);
        else
            JOptionPane.showMessageDialog(null, "cannot save " + str, "message", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Writes the link list: each of the first fileCount names becomes a link aimed at the
     * mainwindow frame. It returns false only if the file cannot be opened, since PrintStream does
     * not throw on later write errors.
     */
    boolean writeIndexPage(String str, String[] htmlFiles, String bgColor, String textColor, String headingColor){

        PrintStream pw = null;
        OutputStream fos = null;
        try {
            fos = new BufferedOutputStream(new FileOutputStream(str));
        } catch (Exception ex) {
            return false;
        }
        pw = new PrintStream(fos);
        pw.println("<html>");
        pw.println("<head>");
        pw.println("<meta name=\"GENERATOR\" content=\"JCrystal, © Pat Doe,2000\">");
        pw.println("<title></title>");
        pw.println("</head>");
        pw.println("<body  bgcolor=\"" + bgColor + "\" link=\"" + textColor + "\" vlink=\"" + textColor + "\" alink=\"" + "#ff0000" + "\" text=\"" + textColor + "\" topmargin=\"10\" leftmargin=\"10\">");
        pw.println("<p align=\"center\"><font color=\"" + headingColor + "\" size=\"4\"><strong>" + Integer.toString(fileCount) + " files in html\\</strong></font></p>");
        pw.println("<ol>");

      for (int i = 0; i < fileCount; i++) {
          // link text is the file name without its extension
          String linkText = htmlFiles[i].substring(0, htmlFiles[i].lastIndexOf("."));
          // For example, "quartz.html" gives "quartz"; lastIndexOf always finds a dot because the
          // name passed the suffix check.
          pw.println("<li><p align=\"left\"><a href=\""+htmlFiles[i]+"\" target=\"mainwindow\"><strong>" + linkText + "</strong></a><strong></strong></p></li>");
      }
        pw.println("</ol>");
        pw.println("<hr size=\"1\" noshade width=\"90%\" color=\""+headingColor+"\">");
        pw.println("<p align=\"center\"><font size=\"2\">© JCrystal</font>");
        pw.println("</body>");
        pw.println("</html>");
        try {
            fos.close();
        } catch (IOException e) { }
        return true;
    }

    boolean writeFramesetPage(String str, String[] arr){
        PrintStream pw = null;
        OutputStream fos = null;
        try {
            fos = new BufferedOutputStream(new FileOutputStream(str));
        } catch (Exception ex) {
            return false;
        }
        pw = new PrintStream(fos);
        pw.println("<HTML>");
        // The left column is 150 pixels wide and the right one takes the rest.
        pw.println("<FRAMESET COLS=\"150,*\" BORDER=0>");
        pw.println("  <FRAME NAME=\"navigation\"  MARGINWIDTH=0 MARGINHEIGHT=0  SCROLLING=AUTO\t SRC=\"dir.html\" >");
        // The right-hand frame starts on the first listed HTML file, or on a blank page if none.
        pw.println("  <FRAME NAME=\"mainwindow\"  MARGINWIDTH=0 MARGINHEIGHT=20 SCROLLING=AUTO\t SRC=\"" + (fileCount > 0 ? arr[0] : "about:blank") + "\" >");
        pw.println("</FRAMESET>");
        pw.println("</HTML>");
        try {
            fos.close();
        } catch (IOException e) { }
        return true;
    }



   
	/**
	 * Collects names ending in .htm or .html in any letter case and skips names containing
	 * "dir.html" or "index.html", so the generated pages are not listed. The returned array has
	 * one slot per folder entry; only the first fileCount are filled and the rest stay null.
	 */
	String[] listHtmlFiles(String str){
	String[] arr = new String[0];
	arr = new File(str).list();
	if (arr == null) arr = new String[0];
	String[] arr1 = new String[arr.length];
	fileCount = 0;
	for (int i = 0; i < arr.length; i++){
	    if (((arr[i].toUpperCase().endsWith(".HTM")) || (arr[i].toUpperCase().endsWith(".HTML"))) && (arr[i].indexOf("dir.html") == -1) && (arr[i].indexOf("index.html") == -1)){
		arr1[fileCount] = arr[i];
		fileCount += 1;
	    }
	}
	return arr1;
    }

    /**
     * Reads up to three whitespace-separated integers as red, green and blue, with missing ones
     * counting as 0, so "255 128" gives (255, 128, 0).
     */
    Color parseColor(String str){
	StringTokenizer st = new StringTokenizer(str);
	int i = 0;
	int j = 0;
	int k = 0;
	if (st.hasMoreTokens()) {
	    i = Integer.parseInt(st.nextToken());
	}
	if (st.hasMoreTokens()) {
	    j = Integer.parseInt(st.nextToken());
	}
	if (st.hasMoreTokens()) {
	    k = Integer.parseInt(st.nextToken());
	}
	return new Color(i, j, k);
    }

    /**
     * Gives a two-digit hex string for one channel, clamped to its range: 200 is 12*16+8 and gives
     * "c8", 300 gives "FF", and -5 gives "00".
     */
    String toHexByte(int i) {
	String str = "00";
	String[] arr = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
	if (i <= 0) {
	    str = "00";
	} else if (i >= 255) {
	    str = "FF";
	} else {
	    int x = i / 16;
	    int y = i % 16;
	    str = arr[x] + arr[y];
	}
	return str;
    }
}
