/*
 * Builds a Swing panel where the user sets page, title and text colors, an applet width and
 * height, a background image and annotation text for a generated HTML page. The three colors live
 * in fields that each color button both edits through crystal.chooseColor and shows as its
 * background, while setColors loads colors, size and image from outside. The Create and Browse
 * buttons hand control back to crystal through saveHtml and openCrystalList. Crystal can then read
 * the choices through the getters as hex strings, space-separated RGB triples, an applet size
 * string, the image file name and the annotation text.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class HTMLpref extends JPanel {
    /**
     * Shared by the annotation area and the Image button, so both use the same plain 12-point
     * Dialog face.
     */
    Font           font = new Font("Dialog", Font.PLAIN, 12);
    JCRYSTAL3        crystal;
    /**
     * The colors start as a white page, red title and black text, and each button's background is
     * kept equal to its field so the swatch shows the stored value.
     */
    Color          pageColor = Color.white;
    Color          titleColor = Color.red;
    Color          textColor = Color.black;
    JTextArea      textArea;
    JTextField     widthField;
    JTextField     heightField;
    JButton        pageColorButton;
    JButton        titleColorButton;
    JButton        textColorButton;
    JButton        imageButton;
    Image  image = null;
    JPanel         imagePanel;
    JCheckBox      useImageBox;
    JCheckBox      animateBox;
    /**
     * Holds only the file name of the background image, without its folder; getImageName returns
     * it, and it starts as back0.jpg.
     */
    String         imageName;


    public HTMLpref(JCRYSTAL3 crystal) {
        JButton createButton;
        JButton browseButton;
        JButton pasteButton;
        JButton copyButton;
        JButton clearButton;
        this.crystal = crystal;
 
        // Default applet size; getAppletSize reads these fields as typed, with only surrounding
        // spaces removed.
        widthField    = new JTextField("450");
        heightField   = new JTextField("400");
        textArea      = new JTextArea(10, 20);
        textArea.setFont(font);
        textArea.setLineWrap(true);
        JScrollPane textScrollPane  = new JScrollPane(textArea);
 
        pageColorButton    = new JButton("");
        pageColorButton.setBackground(pageColor);

        // The chosen color is stored first and then painted onto the button, keeping field and
        // swatch in step; the title and text buttons repeat this pattern.
        pageColorButton.addActionListener(
          new  ActionListener(){
            public void actionPerformed(ActionEvent E){
              pageColor = crystal.chooseColor(pageColor);
              pageColorButton.setBackground(pageColor);
            }
          }
        );

        titleColorButton   = new JButton("");
        titleColorButton.setBackground(titleColor);
        titleColorButton.addActionListener(
          new  ActionListener(){
            public void actionPerformed(ActionEvent E){
              titleColor = crystal.chooseColor(titleColor);
              titleColorButton.setBackground(titleColor);
            }
          }
        );

        textColorButton    = new JButton("");
        textColorButton.setBackground(textColor);
        textColorButton.addActionListener(
          new  ActionListener(){
            public void actionPerformed(ActionEvent E){
              textColor = crystal.chooseColor(textColor);
              textColorButton.setBackground(textColor);
            }
          }
        );
        imageButton = new JButton("Image");
        imageButton.setFont(font);
        imageButton.addActionListener(
          new  ActionListener(){
            public void actionPerformed(ActionEvent E){
              String s = "?";
              // Directory and filter are set again on every click because the chooser belongs to
              // crystal, so whatever another caller left set is replaced and the dialog opens in
              // htmlDir with crystal.jpgFilter.
              crystal.fileChooser.setCurrentDirectory(new File (crystal.htmlDir));
              crystal.fileChooser.setFileFilter(crystal.jpgFilter);
              int returnVal = crystal.fileChooser.showOpenDialog(crystal);

              // Cancelling or closing the dialog leaves imageName and the preview unchanged.
              if(returnVal == JFileChooser.APPROVE_OPTION) {
                s = crystal.fileChooser.getSelectedFile().getAbsolutePath();
                if( s != "?"){
                  // Only the bare name is kept for the page, while setImage gets the absolute path
                  // so the preview can load the file.
                  imageName = crystal.fileChooser.getSelectedFile().getName();
                  setImage(s);
                }
              }
            }
          }
        );

        clearButton    = new JButton("X");
        clearButton.addActionListener(
          new  ActionListener(){
            public void actionPerformed(ActionEvent E){
              textArea.setText("");
            }
          }
        );
        
        textScrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER,  new JLabel("X"));
        
        copyButton    = new JButton("Copy");
        copyButton.addActionListener(
          new  ActionListener(){
            public void actionPerformed(ActionEvent E){
              textArea.copy();
            }
          }
        );

        pasteButton    = new JButton("Paste");
        pasteButton.addActionListener(
          new  ActionListener(){
            public void actionPerformed(ActionEvent E){
              textArea.paste();
            }
          }
        );
        createButton    = new JButton("Create");
        createButton.addActionListener(
          new  ActionListener(){
            public void actionPerformed(ActionEvent E){
              crystal.saveHtml();
            }
          }
        );
        browseButton    = new JButton("Browse");
        browseButton.addActionListener(
          new  ActionListener(){
            public void actionPerformed(ActionEvent E){
              crystal.openCrystalList(); 
            }
          }
        );
        TitledBorder    sizeBorder = new TitledBorder(new EtchedBorder(), " Applet Size ");
        TitledBorder    colorBorder = new TitledBorder(new EtchedBorder() , " Colors ");
        TitledBorder    annotationBorder = new TitledBorder(new EtchedBorder() , " Annotations ");
        TitledBorder    htmlBorder = new TitledBorder(new EtchedBorder() , " Create HTML ");
        EmptyBorder     emptyBorder      = new EmptyBorder(5, 5, 5, 5);
        imagePanel        = new JPanel();
        // A fixed preferred size stops a large image from setting the preferred cell size of the
        // color grid.
        imagePanel.setPreferredSize(new Dimension(100, 30));
        imagePanel.setLayout(new BorderLayout());
        useImageBox        = new JCheckBox("Use Image", false);
        animateBox         = new JCheckBox("Animate", true);
 
        // Panel for applet size entries
        JPanel sizePanel = new JPanel();
        sizePanel.setBorder(new CompoundBorder(sizeBorder, emptyBorder));
        // One row of four cells holds the Width label, width field, Height label and height field.
        sizePanel.setLayout(new GridLayout(1, 4, 4, 2));
        JLabel widthLabel = new JLabel("Width");
        widthLabel.setForeground(Color.black);
        JLabel heightLabel = new JLabel("  Height");
        heightLabel.setForeground(Color.black);
        sizePanel.add(widthLabel);
        sizePanel.add(widthField);
        sizePanel.add(heightLabel);
        sizePanel.add(heightField);
 
        // Panel for color selection
        JPanel colorPanel = new JPanel();
        colorPanel.setBorder(new CompoundBorder(colorBorder, emptyBorder));
        // Six rows of two columns fill row by row as label and control pairs; the eleven
        // components added leave the cell after Animate empty.
        colorPanel.setLayout(new GridLayout(6, 2, 4, 2));
        JLabel pageColorLabel = new JLabel("Page Color");
        pageColorLabel.setForeground(Color.black);
        JLabel titleColorLabel = new JLabel("Title Color");
        titleColorLabel.setForeground(Color.black);
        JLabel textColorLabel = new JLabel("Text Color");
        textColorLabel.setForeground(Color.black);
        JLabel backgroundColorLabel = new JLabel("Background");
        backgroundColorLabel.setForeground(Color.black);
        colorPanel.add(pageColorLabel);
        colorPanel.add(pageColorButton);
        colorPanel.add(titleColorLabel);
        colorPanel.add(titleColorButton);
        colorPanel.add(textColorLabel);
        colorPanel.add(textColorButton);
        // The Background label is paired with the Image button, which opens the picker for the
        // background image.
        colorPanel.add(backgroundColorLabel);
        colorPanel.add(imageButton);
 
        colorPanel.add(useImageBox);
        colorPanel.add(imagePanel);
        colorPanel.add(animateBox);
        JPanel settingsPanel = new JPanel();
        settingsPanel.setLayout(new BorderLayout());
        settingsPanel.add("North", sizePanel);
        settingsPanel.add("Center", colorPanel);
        JPanel clipPanel = new JPanel();
        clipPanel.setLayout(new GridLayout(1, 2, 3, 3));
        clipPanel.add(clearButton);
        clearButton.setBorderPainted(false);
        clipPanel.add(pasteButton);
        pasteButton.setBorderPainted(false);
        
        JPanel textPanel = new JPanel();
        textPanel.setBorder(new CompoundBorder(annotationBorder, emptyBorder));
        textPanel.setLayout(new BorderLayout());
        textPanel.add("Center", textScrollPane);
        
        JPanel htmlPanel = new JPanel();
        htmlPanel.setBorder(new CompoundBorder( htmlBorder, emptyBorder));
        htmlPanel.setLayout(new GridLayout(1, 2, 4, 2));
        htmlPanel.add(createButton);
        htmlPanel.add(browseButton);
        // Settings go on top, the annotation text goes in the Center so it takes any spare space,
        // and the Create and Browse row goes at the bottom.
        this.setLayout(new BorderLayout());
        add("North",   settingsPanel);
        add("Center",  textPanel);
        add("South",   htmlPanel);
        
        imageName = "back0.jpg";
        // The path is built by plain concatenation, so crystal.htmlDir must end with a separator
        // for the default preview to be found.
        setImage(crystal.htmlDir + "back0.jpg");
    }
    
    /**
     * Loads stored settings: col[0..2] are the page, title and text colors and geo[0..2] are
     * width, height and image path, so both arrays need at least three entries or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public void setColors(Color col[], String geo[]){
        pageColor = col[0];
        pageColorButton.setBackground(pageColor);
        titleColor = col[1];
        titleColorButton.setBackground(titleColor);
        
        textColor = col[2];
        textColorButton.setBackground(textColor);
        
        widthField.setText(geo[0]);
        heightField.setText(geo[1]);
        
        // The image name, button label and preview change only when geo[2] names an existing file;
        // the name is kept without its folder, as the chooser keeps it. Otherwise the previous
        // image stays in place.
        File f = new File(geo[2]); 
        if(f.exists()) {
            imageName = f.getName();
            imageButton.setText(imageName);    
            setImage(geo[2]);
        }
    }
    /**
     * Replaces the label in the Center of the BorderLayout with a new one and lays the panel out
     * again. It then repaints at once so the preview appears without waiting for the event queue.
     */
    public void setImage(String s){
        imagePanel.removeAll();
        imagePanel.add("Center", new JLabel(new ImageIcon (s)));
        imagePanel.validate();
         imagePanel.paintImmediately(imagePanel.getVisibleRect());
        
        // setVisible(true) is called again only when crystal is already showing, so the call made
        // from the constructor does not show the window early.
        if(crystal.isVisible()){
        crystal.setVisible(true);    
        }
    }
    /**
     * Turns one color channel into two hex digits: values at or below 0 give 00, values at or
     * above 255 give FF, and others split into n/16 and n%16, so 200 gives 12 and 8, that is c8.
     */
    String toHex(int n){
      String s = "00";
      final String[] hex = {"0","1","2","3","4","5","6","7",
                   "8","9","a","b","c","d","e","f"};
  
      if(n <= 0) {return "00";}
      if(n >= 255) {return "FF";}
      int nn = n/16;
      int rem = n%16;
      return  hex[nn] + hex[rem];
    }
    /**
     * With the default fields this returns width=450 height=400; the values are not checked as
     * numbers.
     */
    public String getAppletSize(){
        return "width=" + widthField.getText().trim() +" height=" + 
                          heightField.getText().trim();
    }
    public String getImageName(){
        return imageName;
    }
    /**
     * Joins the three channels after a #, so white gives #FFFFFF and the color (200, 16, 0) gives
     * #c81000.
     */
    public String getPageColorHex(){
        return "#" + toHex(pageColor.getRed())   + toHex(pageColor.getGreen()) + 
                     toHex(pageColor.getBlue() );
    }
    public String getTitleColorHex(){
        return "#" + toHex(titleColor.getRed())  + toHex(titleColor.getGreen()) + 
                     toHex(titleColor.getBlue() );
    }

    public String getTextColorHex(){
        return "#" + toHex(textColor.getRed())   + toHex(textColor.getGreen()) + 
                     toHex(textColor.getBlue() );
    }
    public String getText(){
        return textArea.getText();
    }
  /**
   * Decimal channels separated by single spaces, so white gives 255 255 255.
   */
  public String getPageColorRgb(){
      return   Integer.toString(pageColor.getRed())   +" "+ Integer.toString(pageColor.getGreen()) +
                    " "+ Integer.toString(pageColor.getBlue() );
  }
  
  /**
   * Read from the checkbox at the moment of the call.
   */
  public boolean isUseImage(){
    return useImageBox.isSelected();
  }

  /**
   * Produces the same string as getPageColorRgb.
   */
  public String getPageColorRgbText(){
      return   Integer.toString(pageColor.getRed())   +" "+ Integer.toString(pageColor.getGreen()) +
                    " "+ Integer.toString(pageColor.getBlue() );
  }
  public String getTitleColorRgb(){
      return   Integer.toString(titleColor.getRed())   +" "+ Integer.toString(titleColor.getGreen()) +
                    " "+ Integer.toString(titleColor.getBlue() );
  }
  public String getTextColorRgb(){
      return   Integer.toString(textColor.getRed())   +" "+ Integer.toString(textColor.getGreen()) +
                    " "+ Integer.toString(textColor.getBlue() );
  }
}
