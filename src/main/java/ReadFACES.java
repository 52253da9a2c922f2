/*
 * Reads a FACES text file and writes its cell and faces to untitled.hkl; the constructor and
 * importFaces run the same steps, each on its own path. After a header check, fixed lines give the
 * point group, edges, angles and face count. The three numbers on each face line go with a group
 * code to FORM.analyzeGroup, and its first form.pointCount rows are kept unless they are zero or
 * near duplicates. Both paths overwrite the shared cell array, and a failure deletes the output.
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

class ReadFACES {
	/**
	 * Has 32 entries, one for each point group from 0 to 31 that the check below lets through.
	 */
	int indx[] = { 28, 30, 31, 29, 32, 21, 22, 25, 23, 26, 24, 27, 9, 10, 11, 12, 13, 1, 2, 4, 3, 5, 7, 6, 8, 14, 15, 17, 18, 16, 19, 20 };
	/**
	 * Twenty RGB triples; a face takes the one at its source line index modulo 20, so the 21st
	 * line (index 20) reuses "255 0 0".
	 */
	String[] color = { "255 0 0", "0 255 0", "0 0 255", "0 255 255", "255 0 255", "255 255 0", 
						"175 0 0", "0 175 0", "0 0 175", "0 175 175", "175 0 175", "175 175 0", 
						"214 160 255", "184 97 251", "255 81 8", "255 156 3", "255 193 230", "251 90 184", "0 151 137", "100 100 100"};
	/**
	 * Holds three edges, then three angles in degrees; index 6 is never written here, and each
	 * import overwrites the values.
	 */
	float[] cell = new float[7];
	
void showError(String error) {
	JOptionPane.showMessageDialog(null, error, "error", JOptionPane.ERROR_MESSAGE);
}

public ReadFACES (String mesfile) {
	String s;
	float a;
	int i,j;
	// The name is fixed, so each import replaces the previous output.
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

		// An empty file makes readLine return null, and the catch below handles the resulting
		// exception.
		if (data.readLine().indexOf("FACES") == -1) {
			fin.close();
			workFile.delete();
			showError("invalid FACES3.5 file");
			return;
		}
		
		// Four lines are skipped, so the point group is on the sixth line.
		for (i=0; i<4; i++) data.readLine();
		// bodova grupa
		int pointGroup = Integer.parseInt(data.readLine());
		if (pointGroup>31) {
			fin.close();
			workFile.delete();
			showError("invalid point group");
			return;
		}
		// indx maps the file's point group number to the group code passed to FORM.analyzeGroup; a
		// value below zero is not rejected and makes this lookup throw, which the outer catch
		// turns into a failed import.
		int group = indx[pointGroup];
		// prvnich par nezajimavych radek
		for (i=0; i<3; i++) data.readLine();
		// bunka
		s = data.readLine();
		// The edge line and the angle line are each followed by one ignored line; the face count
		// is parsed as a float and truncated, so "12.0" gives 12.
		data.readLine(); 
		String s2 = data.readLine();
		data.readLine(); 
		int pocet = (int) Float.parseFloat(data.readLine());
		data.readLine(); 
		StringTokenizer t = new StringTokenizer(s);
		for (i=0; i<3; i++) cell[i] = Float.parseFloat(t.nextToken());
		t = new StringTokenizer(s2);			
		for (i=0; i<3; i++) {
			// Angles are read in radians: 1.5708 becomes about 90.00021 degrees, which the next
			// line rounds to three decimals, giving 90.0.
			a = (float) (180.0 / Math.PI * Float.parseFloat(t.nextToken()));
			cell[i+3] = (float) Math.round(a*1000) / 1000.0f;
			// Snaps values within 0.01 of 90, such as 89.995, to exactly 90.
			if (Math.abs(90.0f - cell[i+3]) < 0.01) cell[i+3] = 90.0f;
        }
		s2 = Float.toString(cell[3]) + " " + Float.toString(cell[4]) + " " + Float.toString(cell[5]);
		// Point groups below 5 or above 21 force 90 90 90, groups 6 to 16 force 90 90 120, and
		// groups 5 and 17 to 21 keep the parsed angles; cell itself is not changed.
		if (pointGroup<5 || pointGroup>21) s2 = " 90 90 90";
		if (pointGroup>5 && pointGroup<17) s2 = " 90 90 120";
		printStream.println("imported file: " + mesfile);
		printStream.println(s + " " + s2);
		
		// Each element is a float[5]: normal x, y, z, the distance, and the index of its source
		// line.
		Vector facevec = new Vector();
		FORM form = new FORM();
		// Exactly pocet lines are read; a file with fewer makes readLine return null, and the
		// import fails.
		for (i=0; i<pocet; i++) {
			s = data.readLine();
			t = new StringTokenizer(s);
			// The first number t gives the distance 10 * (1 - t), so 0.5 gives 5.0.
			a = 10 * (1 - Float.parseFloat(t.nextToken()));
			float[] aa = new float[4];
			for (j=0; j<3; j++) aa[j] = Float.parseFloat(t.nextToken());
			float[][] normals = form.analyzeGroup(aa, group);
			for (j=0; j<form.pointCount; j++) {
				float[] face = new float[] {normals[j][0], normals[j][1], normals[j][2], a, (float) i};
				boolean save = true;
				if (face[0] == 0.0f && face[1] == 0.0f && face[2] == 0.0f) save = false;
				// Compares against every face kept so far, including those from earlier lines,
				// with a tolerance of 0.01 per component; the first face kept wins, so its
				// distance and color stand.
				for (int k=0; k<facevec.size(); k++) {
					float[] kept = (float[]) facevec.elementAt(k);
					if (Math.abs(face[0]-kept[0])<0.01 && Math.abs(face[1]-kept[1])<0.01 && Math.abs(face[2]-kept[2])<0.01) {
						save = false; break;
						}
				}
				if (save) facevec.addElement(face);
			}				
		}
		// The count is written after filtering, so it matches the face lines that follow.
		printStream.println(Integer.toString(facevec.size()));
		for (i=0; i<facevec.size(); i++) {
			float[] face = (float[]) facevec.elementAt(i);
			printStream.println(Float.toString(face[0]) + " " + Float.toString(face[1]) + " " + Float.toString(face[2]) + " " +
				Float.toString(face[3]) + " " + color[(int)face[4] % 20]);
			}
		
		fin.close();
	} catch (Throwable t) {
		// A missing, unreadable or cut file leaves no untitled.hkl, which the caller reports.
		printStream.close();
		workFile.delete();
	}
	try {os.close();} catch (IOException ie) {}

}

/**
 * Repeats the constructor's import for fname on an existing instance, writing the same
 * untitled.hkl and overwriting cell.
 */
public void importFaces(String fname) {
	float a;
	String s;
	int i,j;
	// otevrit hkl soubor -- zapisovani
	File workFile= new File("untitled.hkl");
	OutputStream os = null;
	try {
		os= new BufferedOutputStream(new FileOutputStream(workFile));
	} catch (Exception e) {
		return;
		}
	PrintStream printStream= new PrintStream(os);
	
	// bezpecne cteni
	try {
		// otevrit soubor -- cteni
		InputStream fin = new BufferedInputStream(new FileInputStream(fname));
		BufferedReader data = new BufferedReader(new InputStreamReader(fin));
		// zkontrolovat jestli soubor muze byt FACES
		s = data.readLine();
		if (s.indexOf("FACES") == -1) {
			fin.close();
			workFile.delete();
			showError("invalid FACES3.5 file");
			return;
		}
		for (i=0; i<4; i++) data.readLine();
		int pointGroup = Integer.parseInt(data.readLine());
		if (pointGroup>31) {
			fin.close();
			workFile.delete();
			showError("invalid point group");
			return;
		}	
		int group = indx[pointGroup];
		for (i=0; i<3; i++) data.readLine();
		// naparsovat bunku
		s = data.readLine();
		data.readLine(); 
		String s2 = data.readLine();
		data.readLine(); 
		int pocet = (int) Float.parseFloat(data.readLine());
		data.readLine(); 
		StringTokenizer t = new StringTokenizer(s);
		for (i=0; i<3; i++) cell[i] = Float.parseFloat(t.nextToken());
		t = new StringTokenizer(s2);			
		for (i=0; i<3; i++) {
			a = (float) (180.0 / Math.PI * Float.parseFloat(t.nextToken()));
			cell[i+3] = (float) Math.round(a*1000) / 1000.0f;
			if (Math.abs(90.0f - cell[i+3]) < 0.01) cell[i+3] = 90.0f;
        }
		s2 = Float.toString(cell[3]) + " " + Float.toString(cell[4]) + " " + Float.toString(cell[5]);
		if (pointGroup<5 || pointGroup>21) s2 = " 90 90 90";
		if (pointGroup>5 && pointGroup<17) s2 = " 90 90 120";
		// hlavicka vystupniho souboru
		printStream.println("imported file: " + fname);
		printStream.println(s + " " + s2);
		
		Vector facevec = new Vector();
		FORM form = new FORM();
		for (i=0; i<pocet; i++) {
			s = data.readLine();
			t = new StringTokenizer(s);
			a = 10 * (1 - Float.parseFloat(t.nextToken()));
			float[] aa = new float[4];
			for (j=0; j<3; j++) aa[j] = Float.parseFloat(t.nextToken());
			float[][] normals = form.analyzeGroup(aa, group);
			for (j=0; j<form.pointCount; j++) {
				float[] face = new float[] {normals[j][0], normals[j][1], normals[j][2], a, (float) i};
				boolean save = true;
				if (face[0] == 0.0f && face[1] == 0.0f && face[2] == 0.0f) save = false;
				for (int k=0; k<facevec.size(); k++) {
					float[] kept = (float[]) facevec.elementAt(k);
					if (Math.abs(face[0]-kept[0])<0.01 && Math.abs(face[1]-kept[1])<0.01 && Math.abs(face[2]-kept[2])<0.01) {
						save = false; break;
						}
				}
				if (save) facevec.addElement(face);
			}				
		}
		printStream.println(Integer.toString(facevec.size()));
		for (i=0; i<facevec.size(); i++) {
			float[] face = (float[]) facevec.elementAt(i);
			printStream.println(Float.toString(face[0]) + " " + Float.toString(face[1]) + " " + Float.toString(face[2]) + " " +
				Float.toString(face[3]) + " " + color[(int)face[4] % 20]);
			}
		
		fin.close();
		} catch (Throwable t) {
			// As in the constructor: a failed import leaves no untitled.hkl.
			printStream.close();
			workFile.delete();
		}
	try {os.close();} catch (IOException ie) {}

}
}
