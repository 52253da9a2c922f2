/*
 * Reads a SHAPE for Windows .SHD text file into untitled.hkl during construction. It checks the
 * first line, finds the "A,B,C:" line for the edges and takes the next line for the angles, both
 * copied unchanged. It then searches for "Faces:", refusing files that reach "Twins:" first, and
 * copies table rows until one is too short or has too few tokens. Rows are written as read,
 * without the duplicate filtering of the FACES reader.
 */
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
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

class ReadSHD {
	String[] color = { "255 0 0", "0 255 0", "0 0 255", "0 255 255", "255 0 255", "255 255 0", 
			"175 0 0", "0 175 0", "0 0 175", "0 175 175", "175 0 175", "175 175 0", 
			"214 160 255", "184 97 251", "255 81 8", "255 156 3", "255 193 230", "251 90 184", "0 151 137", "100 100 100"};
	float[] cell = new float[7];
	
void showError(String error) {
	JOptionPane.showMessageDialog(null, error, "error", JOptionPane.ERROR_MESSAGE);
}

public ReadSHD (String mesfile) {
	String s;
	File workFile = new File("untitled.hkl");
	
	OutputStream os = null;
	try {
		os = new BufferedOutputStream(new FileOutputStream(workFile));
	} catch (Exception e) {
		return;
	}
	PrintStream printStream = new PrintStream(os);
	
	try {
		InputStream fin = new BufferedInputStream(new FileInputStream(mesfile));
		BufferedReader data = new BufferedReader(new InputStreamReader(fin));

		if (data.readLine().indexOf("SHAPE for Windows") == -1) {
			fin.close();
			workFile.delete();
			showError("invalid *.SHD file");
			return;
		}
		//hljadat a,b,c
		while (true) {
			// If no line holds the marker, readLine returns null at the end of the file, and the
			// exception fails the import.
			s = data.readLine();
			if (s.indexOf("A,B,C:") != -1) break;
			}
		StringTokenizer t = new StringTokenizer(s);
		// Skips the label token; the edges are the next three tokens, and the angle line is read
		// the same way.
		t.nextToken();
		int i;
		for (i=0; i<3; i++) cell[i] = Float.parseFloat(t.nextToken());
		s = data.readLine();
		t = new StringTokenizer(s);
		t.nextToken();
		for (i=0; i<3; i++) cell[i+3] = Float.parseFloat(t.nextToken());

		s = Float.toString(cell[0]) + " " + Float.toString(cell[1]) + " " + 
			Float.toString(cell[2]) + " " + Float.toString(cell[3]) + " " + 
			Float.toString(cell[4]) + " " + Float.toString(cell[5]);
		printStream.println("imported file: " + mesfile);
		printStream.println(s);
			
		while (true) {
			s = data.readLine();
			if (s.indexOf("Faces:") != -1) break;
			// Checked after "Faces:", so a line holding both markers counts as the face section.
			if (s.indexOf("Twins:") != -1) {
				fin.close();
				workFile.delete();
				showError("cannot read twin crystal files"); return;
				}
			}
		
		// tabulkova data Faces
		data.readLine();
		
		Vector facevec = new Vector();
		while (true) {
			s = data.readLine().trim();
			if (s.length() < 10) break;
			t = new StringTokenizer(s);
			if (t.countTokens() < 9) break;
			String[] tok = new String[5];
			// tok[0] is dropped, tok[1] to tok[3] are copied, and tok[4] picks the color; the last
			// token of the row follows them, so "1 1 0 0 3 a b c 2.5" gives "1 0 0  2.5 0 255
			// 255".
			for (i=0; i<=4; i++) tok[i] = t.nextToken();
			String s2 = t.nextToken();
			while (t.hasMoreTokens()) s2 = t.nextToken();
			s = tok[1] + " " + tok[2]+ " " + tok[3] + " ";
			i = Integer.parseInt(tok[4]);
			facevec.addElement(s + " " + s2 + " " + color[i % 20]);
		}
		printStream.println(Integer.toString(facevec.size()));
		for (i=0; i<facevec.size(); i++) printStream.println((String) facevec.elementAt(i));
		
		fin.close();
	} catch (Throwable t) {
		// A missing, unreadable or cut file leaves no untitled.hkl, which the caller reports.
		printStream.close();
		workFile.delete();
	}
	try {os.close();} catch (IOException ie) {}

}
}
