/*
 * Builds a non-modal periodic table dialog, with a picture from lib/images on top and nine buttons
 * beside an ElementChart below it. The constructor waits for the picture to load, lays out and
 * sizes the dialog, centers it on the screen and shows it, with the chart set to property 0 and
 * the first button highlighted. handleEvent then maps each button to a chart property code, marks
 * that button magenta and the others light gray, and repaints the chart.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class jpt extends JDialog {
    MediaTracker mediaTracker;
    JPanel chartPanel = new JPanel();
    Button button[];
    /**
     * Must equal the length of but, since the loops index both arrays with it.
     */
    int buttoncount=9;
    /**
     * Labels in display order; the property code each label selects is fixed in handleEvent, not
     * by this order.
     */
    String but[]={"atomic weight","density","melting point","boiling point","specific heat","vaporization heat","ionization energy","atomic radii","electronegativity"};
    ImagePanel ip;
    ElementChart ch;
    Color backgroundColor = Color.gray;
    public jpt(JFrame parent) {
	// Non-modal, so the parent window stays usable while the table is open.
	super(parent,"",false);
	addWindowListener(new WindowAdapter() {
	  public void windowClosing(WindowEvent we) {
            jpt.this.dispose();
	  }
        });
        ip = new ImagePanel(this);
        ch = new ElementChart(this);
        button = new Button[buttoncount];
        for (int f=0; f<buttoncount; f++) {
            button[f] = new Button(but[f]);
        }
        for(int f=0; f<buttoncount; f++) {
            button[f].setBackground(Color.darkGray);
            button[f].setForeground(Color.lightGray);
        }
        // Button 0 starts highlighted to match the chart being set to property 0 further down.
        button[0].setForeground(Color.magenta);
        
        Toolkit tk = Toolkit.getDefaultToolkit();
        MediaTracker mediaTracker = new MediaTracker(this);
        // The path is relative to the working directory, so the picture is found only when the
        // program runs from the folder that holds lib.
        ip.image = tk.getImage("lib"+File.separator+"images"+File.separator+"MENDEL.JPG");
        mediaTracker.addImage(ip.image, 0);
	try { 
		// Blocks the constructor until the tracked picture finishes loading.
		mediaTracker.waitForAll(); 
	} catch(InterruptedException e) {}

        JPanel buttonPanel = new JPanel();
        buttonPanel.setBackground(Color.gray);
        buttonPanel.setLayout(new GridLayout(buttoncount,1));
        for (int f=0; f<buttoncount; f++) {
            buttonPanel.add(button[f]);
        }
	chartPanel.setLayout(new BorderLayout());
	chartPanel.add("West",buttonPanel);
	chartPanel.add("Center",ch);
        ip.setSize(getSize().width,350);
        ip.setBackground(Color.gray);
        ch.setSize(getSize().width,250);
        ch.setBackground(Color.gray);
        JPanel	contentPane = new JPanel();
        contentPane.setBackground(backgroundColor);
	contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
	contentPane.setLayout(new BorderLayout());
	contentPane.add("Center", ip);
	contentPane.add("South", chartPanel);
	setTitle("JCrystal - Periodic Table of Elements");
	getContentPane().setLayout(new BorderLayout());
	super.getContentPane().add("Center", contentPane);
	setSize(635,590);
	setResizable(false);
	ip.repaint();
        ch.setProperty(0);
	ch.repaint();
        
	// Centers the dialog, so on a 1920 by 1080 screen the 635 by 590 dialog is placed at 643, 245.
	int x = tk.getScreenSize().width/2;
        int y = tk.getScreenSize().height/2;
        setLocation(x-getSize().width/2,y-getSize().height/2);
	setVisible(true);
	
	}
    
  /**
   * Uses the old AWT event model, where returning true marks the event as handled.
   */
  public boolean handleEvent(Event e)
  {
    	// Button indexes are not property codes: buttons 0 to 8 select 0, 3, 2, 1, 5, 7, 4, 8 and
    	// 6, so reordering but needs the same change here.
    	if(e.target == button[0]) 
    	{
		// Resetting every button first leaves only the pressed one magenta.
		for (int f=0; f<buttoncount; f++) button[f].setForeground(Color.lightGray);
		button[0].setForeground(Color.magenta);
		ch.setProperty(0); ch.repaint();
		return true;
    	}
    	else if (e.target == button[1]) 
    	{
    		for (int f=0; f<buttoncount; f++) button[f].setForeground(Color.lightGray);
		button[1].setForeground(Color.magenta);
		ch.setProperty(3); ch.repaint();
		return true;
    	}
    	else if (e.target == button[2]) 
    	{
    		for (int f=0; f<buttoncount; f++) button[f].setForeground(Color.lightGray);
		button[2].setForeground(Color.magenta);
		ch.setProperty(2); ch.repaint();
		return true;
    	}
    	else if (e.target == button[3]) 
    	{
    		for (int f=0; f<buttoncount; f++) button[f].setForeground(Color.lightGray);
		button[3].setForeground(Color.magenta);
		ch.setProperty(1); ch.repaint();
		return true;
    	}
    	else if (e.target == button[4]) 
    	{
    		for (int f=0; f<buttoncount; f++) button[f].setForeground(Color.lightGray);
		button[4].setForeground(Color.magenta);
		ch.setProperty(5); ch.repaint();
		return true;
    	}
    	else if (e.target == button[5]) 
    	{
    		for (int f=0; f<buttoncount; f++) button[f].setForeground(Color.lightGray);
		button[5].setForeground(Color.magenta);
		ch.setProperty(7); ch.repaint();
		return true;
    	}
    	else if (e.target == button[6]) 
    	{
    		for (int f=0; f<buttoncount; f++) button[f].setForeground(Color.lightGray);
		button[6].setForeground(Color.magenta);
		ch.setProperty(4); ch.repaint();
		return true;
    	}
    	else if (e.target == button[7]) 
    	{
    		for (int f=0; f<buttoncount; f++) button[f].setForeground(Color.lightGray);
		button[7].setForeground(Color.magenta);
		ch.setProperty(8); ch.repaint();
		return true;
    	}
    	else if (e.target == button[8]) 
    	{
    		for (int f=0; f<buttoncount; f++) button[f].setForeground(Color.lightGray);
		button[8].setForeground(Color.magenta);
		ch.setProperty(6); ch.repaint();
		return true;
    	}
    // Events from any other source are left unhandled here.
    return false;
     }
}
