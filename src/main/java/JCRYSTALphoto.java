/*
 * Builds a side panel with a photo view, a notes area and two HTML buttons, stacked top to bottom.
 * The photo view is a photopanel created with the owning JCRYSTAL3, and setPhoto, clear and
 * getPhotoPath pass image paths to and from it. Create and Browse hand off to the owner's saveHtml
 * and openCrystalList, while Clear and Paste act on the notes text only.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class JCRYSTALphoto extends JPanel {
  JCRYSTAL3 owner;
  JTextArea notesArea;
  Font font = new Font("Courier", Font.PLAIN, 12);
  String backgroundImage;
  photopanel photoPanel;

  public JCRYSTALphoto(JCRYSTAL3 owner){
    this.owner = owner;
    photoPanel = new photopanel(owner, "");
    notesArea = new JTextArea(5, 5);
    notesArea.setFont(font);
    notesArea.setBackground(new Color(230, 230, 230));
    JScrollPane notesScrollPane = new JScrollPane(notesArea);
    JButton clearBtn = new JButton("Clear");
    clearBtn.addActionListener(new ActionListener() {

        // Each listener stores the enclosing panel in its own owner field through its instance
        // initializer, so owner.owner reaches the JCRYSTAL3.
        private final JCRYSTALphoto owner;

        public void actionPerformed(ActionEvent e){
	    owner.notesArea.setText("");
        }

        {
	    owner = JCRYSTALphoto.this;
        }
    });
    JButton copybtn = new JButton("Copy");
    copybtn.addActionListener(new ActionListener() {

        private final JCRYSTALphoto owner;

        public void actionPerformed(ActionEvent e){
	    // Selects the whole notes text first, so copy puts all of it on the clipboard rather than
	    // only the current selection.
	    owner.notesArea.selectAll();
	    owner.notesArea.copy();
        }

        {
	    owner = JCRYSTALphoto.this;
        }
    });
    JButton pastebtn = new JButton("Paste");
    pastebtn.addActionListener(new ActionListener() {

        private final JCRYSTALphoto owner;

        public void actionPerformed(ActionEvent e){
	    owner.notesArea.paste();
        }

        {
	    owner = JCRYSTALphoto.this;
        }
    });
     JButton createbtn = new JButton("Create");
        createbtn.addActionListener(new ActionListener() {

            private final JCRYSTALphoto owner;

            public void actionPerformed(ActionEvent e){
		owner.owner.saveHtml();
            }

            {
	    owner = JCRYSTALphoto.this;
            }
        });
        JButton browsebtn = new JButton("Browse");
        browsebtn.addActionListener(new ActionListener() {

            private final JCRYSTALphoto owner;

            public void actionPerformed(ActionEvent e){
		owner.owner.openCrystalList();
            }

            {
	    owner = JCRYSTALphoto.this;
            }
        });

        TitledBorder t1border = new TitledBorder(new EtchedBorder(), " Photo ");
        TitledBorder t2border = new TitledBorder(new EtchedBorder(), " Notes ");
        TitledBorder t3border = new TitledBorder(new EtchedBorder(), " Html ");
        EmptyBorder eborder = new EmptyBorder(5, 5, 5, 5);
        JPanel photoPan = new JPanel();
        // The preferred size is 200 by 300 pixels; in the North slot of a BorderLayout only the
        // height is kept, and the width follows the panel.
        photoPan.setPreferredSize(new Dimension(200, 300));
        photoPan.setBorder(new CompoundBorder(t1border, eborder));
        photoPan.setLayout(new BorderLayout());
        photoPan.add("Center", photoPanel);
        JPanel clipPanel = new JPanel();
        // Clear and Paste share one row at equal widths.
        clipPanel.setLayout(new GridLayout(1, 2, 5, 5));
        clipPanel.add(clearBtn);
        clearBtn.setBorderPainted(false);
        clipPanel.add(pastebtn);
        pastebtn.setBorderPainted(false);
        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout());
        notesPanel.setBorder(new CompoundBorder(t2border, eborder));
        notesPanel.add("Center", notesScrollPane);
        notesPanel.add("South", clipPanel);
        JPanel createPan = new JPanel();
        createPan.setBorder(new CompoundBorder(t3border, eborder));
        createPan.setLayout(new GridLayout(1,2,4,2));
        createPan.add(createbtn);
        createPan.add(browsebtn);
        setLayout(new BorderLayout());
        add("North", photoPan);
        add("Center", notesPanel);
        add("South", createPan);

        backgroundImage = "back0.jpg";
    }
    /**
     * Resets the photo with an empty path and an empty name, then empties the notes.
     */
    public void clear(String s){
	photoPanel.loadImage("", "");
	notesArea.setText("");
    }
    public void setPhoto(String s){
	// Passes the full path and the name after the last separator: with separator "/", "/img/q.jpg"
	// gives "q.jpg"; with no separator, lastIndexOf is -1 and the whole string is kept.
	photoPanel.loadImage(s, s.substring(s.lastIndexOf(File.separator) + 1));
    }
    /**
     * Reads the path back from the photopanel's imagePath field.
     */
    public String getPhotoPath(){
	return photoPanel.imagePath;
    }
}
