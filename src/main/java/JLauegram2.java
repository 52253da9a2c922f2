/*
 * Simulates a Laue diffraction pattern for a crystal from its unit cell, an orientation direction,
 * the tube voltage and the film geometry, in a Swing window whose settings persist in
 * lib/jlaue2.cfg. Changes to fields, boxes and menu entries lead to refresh. refresh calls
 * recalculate to parse the inputs and rebuild the working arrays, then buildEulerMatrix to turn
 * the orientation into orientMatrix, then generateSpots to fill labels, spotRecip and spotCoords
 * with the reflections that pass the lattice, geometry and wavelength tests. The results stay in
 * fields of this frame, which is handed to the canvas. Color buttons, zoom, sliders and flip only
 * repaint. loadConfig runs before the first refresh, and saveConfig writes the same line layout on
 * close.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JLauegram2 extends JFrame implements ActionListener,ItemListener {
	laueCanvas2 canvas;
	JTextField orientationField,hklMaxField,voltageField,commentField;
       JComboBox geometryBox,spotRadiusBox,spotPositionBox,latticeBox;
	JSlider zoomSlider,labelSlider,spacingSlider;
	/**
	 * zoom mirrors zoomSlider, so it stays between 10 and 1000.
	 */
	float zoom;Font font;
	float voltage;
       /**
        * hklMax is read from its field only when automatic limits are off; in automatic mode
        * generateSpots sets it to 0. tiltAngle and rotationAngle are degrees used by
        * buildRotations. labelThreshold and spotThreshold hold raw slider values from 0 to 100.
        */
       int hklMax,tiltAngle=0,rotationAngle=0,labelThreshold=0,spotThreshold=0;
	float cellA,cellB,cellC,cellAlpha,cellBeta,cellGamma;
       int hkl[]=new int[3];
	float degToRad=(float)Math.PI/180,pi=(float)Math.PI;
       /**
        * recalculate re-creates these scratch arrays. currentHkl is the running index triple of
        * generateSpots.
        */
       int currentHkl[],hklScratch[];
       /**
        * The rows of cellMatrix are the direct cell vectors a, b and c in Cartesian axes. The
        * columns of inverseMatrix are the reciprocal vectors. orientMatrix is the product tilt
        * times spin times rot.
        */
       float vectorScratch[],unitVec[],rotMatrix[][],cellMatrix[][],inverseMatrix[][],orientMatrix[][],
               tiltMatrix[][],spinMatrix[][];
       /**
        * spotCount is the index of the last stored spot and -1 when there is none, so the number
        * of spots is spotCount+1.
        */
       int spotCount;
	String labels[];
	/**
	 * d-spacing in A of each stored spot, parallel to labels and spotCoords.
	 */
	float spotRecip[];
       /**
        * Caps the stored spots and sizes the unique d-spacing list.
        */
       int maxSpots=30000;
       /**
        * Holds the result of hklToVector and orientVector instead of a return value.
        */
       float outVector[];
       boolean computed=false,transmission=true;
	/**
	 * For each spot, [0] and [1] give the film position scaled so that its length is tan of the
	 * scattering angle, and [2] gives theta in degrees.
	 */
	float spotCoords[][];
       /**
        * 1 to 3 for the fixed-radius entries and 4 for the "~d" entry.
        */
       byte spotRadiusMode;
       boolean flipX=false;
	/**
	 * recipMin and recipMax bound the d-spacings considered. maxRecip and minRecip record the
	 * range actually stored, starting from 0 and 999.
	 */
	float recipMin,recipMax,maxRecip,minRecip;
       /**
        * latticeBox index plus one: 1 primitive, 2 face-centered, 3 body-centered.
        */
       byte latticeType;
       /**
        * d-spacings gathered by the first pass of generateSpots for non-cubic cells in manual
        * mode; uniqueCount says how many slots are filled.
        */
       float uniqueRecip[];
       int uniqueCount;
	float cellParams[]=new float[6];
	Color backgroundColor,spotColor,indexColor;
	JButton backgroundButton,spotColorButton,indexColorButton;
	Font menuFont=new Font("Dialog",Font.PLAIN,12);
	JFrame ownerFrame=null;
	JTextField cellField;
	JTextField filmDiameterField,filmDistanceField;
	String cellText="";
	/**
	 * The orientation text of the last refresh, wrapped in dots.
	 */
	String lastOrientationKey="";
	float filmDistance=(float)40,filmDiameter=(float)120;
	/**
	 * Index ranges of the last generateSpots run, shown in the Info menu.
	 */
	int hLimit,kLimit,lLimit;
	JMenu infoMenu;
	JCheckBoxMenuItem thetaRingsItem,filmOutlineItem,
		         indicesItem,
                   clickInfoItem,
                   autoLimitItem;

	/**
	 * Recomputed from the voltage in recalculate.
	 */
	float minLambda=(float)0;

       /**
        * Fixed upper wavelength bound in A for an allowed spot.
        */
       float maxLambda=(float)4;


	/**
	 * Opens a standalone 700 by 600 window for a cubic 5 A cell; without an owner frame, closing
	 * it ends the JVM.
	 */
	public JLauegram2() {
		float cell[]={(float)5,(float)5,(float)5,90,90,90};
		new JLauegram2(null,cell,700,600);
	}


	/**
	 * cell needs at least six entries: a, b and c in A, then alpha, beta and gamma in degrees.
	 * With an owner frame, closing disposes only this window.
	 */
	public JLauegram2(JFrame frame,float cell[],int width, int height) {
		ownerFrame=frame;
             addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    saveConfig();
                    if (ownerFrame==null) {
                        System.exit(0);
                    } else {
                        dispose();

                    }
                }
            });

		// Builds text such as "5.0 5.0 5.0 90.0 90.0 90.0 " with a trailing space, which the
		// tokenizers ignore.
		for (int a=0;a<=5;a++) {
			cellText=cellText+cell[a]+" ";
			cellParams[a]=cell[a];
		}
		cellField=new JTextField(10);
	        if (cellText!="") {
                  cellField.setText(cellText);
		} else {
		  cellField.setText("5 5 5  90 90 90");
                }
                cellField.setToolTipText("Edit unit cell parameters");
                cellField.setBackground(getBackground());
                cellField.setBorder(null);

		filmDiameterField=new JTextField(10);
		filmDistanceField=new JTextField(10);

		commentField=new JTextField(10);
               commentField.setToolTipText("Comment for printout");

		thetaRingsItem=new JCheckBoxMenuItem("Show Theta rings",false);
		filmOutlineItem=new JCheckBoxMenuItem("Show Film outline",true);
		indicesItem=new JCheckBoxMenuItem("Show Indices",false);
		clickInfoItem=new JCheckBoxMenuItem("Show Click Info",true);
		autoLimitItem=new JCheckBoxMenuItem("Automatic hkl limits",true);

        JMenuBar menuBar=new JMenuBar();
        menuBar.setOpaque(true);
        setJMenuBar(menuBar);

        JMenu fileMenu=new JMenu("File");
        fileMenu.setFont(menuFont);
        addMenuItem(fileMenu,"Print");
	  // An empty label becomes a separator in addMenuItem.
	  addMenuItem(fileMenu,"");

		// The label chosen here decides which branch of actionPerformed handles the item.
		if (ownerFrame==null) {
              	addMenuItem(fileMenu,"Exit");
		} else {
    			addMenuItem(fileMenu,"Close");
		}

        menuBar.add(fileMenu);

                JMenu optionsMenu=new JMenu("Option");
                optionsMenu.setFont(menuFont);

                addMenuItem(optionsMenu,"Calculate Angle");
                addMenuItem(optionsMenu,"Find HKL");
			  addMenuItem(optionsMenu,"");
			  addCheckItem(optionsMenu,thetaRingsItem);
			  addCheckItem(optionsMenu,filmOutlineItem);
			  addCheckItem(optionsMenu,indicesItem);
			  addCheckItem(optionsMenu,clickInfoItem);
			  addMenuItem(optionsMenu,"");
			  addCheckItem(optionsMenu,autoLimitItem);

        menuBar.add(optionsMenu);

           JMenu orientationMenu=new JMenu("Orientation");
           orientationMenu.setFont(menuFont);
           addMenuItem(orientationMenu,"1 0 0");
           addMenuItem(orientationMenu,"0 1 0");
           addMenuItem(orientationMenu,"0 0 1");
           addMenuItem(orientationMenu,"");
           addMenuItem(orientationMenu,"1 1 0");
           addMenuItem(orientationMenu,"0 1 1");
           addMenuItem(orientationMenu,"1 0 1");
           addMenuItem(orientationMenu,"");
           addMenuItem(orientationMenu,"1 1 1");

        menuBar.add(orientationMenu);

		infoMenu=new JMenu("Info");
		infoMenu.setFont(menuFont);
		addMenuItem(infoMenu,"");
		menuBar.add(infoMenu);
		// Stays hidden until the first completed refresh fills it.
		infoMenu.setVisible(false);

	     menuBar.add(new JLabel("  Unit Cell: "));
        menuBar.add(cellField);

        canvas=new laueCanvas2(this);
        canvas.setFont(new Font("Dialog",Font.PLAIN,10));

		zoomSlider=new JSlider();
            zoomSlider.setPaintTrack(true);
		zoomSlider.setPreferredSize(new Dimension(70,20));
		int maxValue=1000;
		zoomSlider.setMinimum(10);
		zoomSlider.setMaximum(maxValue);
		zoomSlider.setValue(100);
		zoomSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				zoom=zoomSlider.getValue();
				canvas.repaint();
			}
		});
              zoomSlider.setToolTipText("Zoom slider");

		labelSlider=new JSlider();
            labelSlider.setPaintTrack(true);
		labelSlider.setPreferredSize(new Dimension(70,20));
		maxValue=100;
		labelSlider.setMinimum(0);
		labelSlider.setMaximum(maxValue);
		labelSlider.setValue(10);
		// Enabled only while Show Indices is checked, as set in itemStateChanged.
		labelSlider.setEnabled(false);
		labelSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				labelThreshold=labelSlider.getValue();
				canvas.repaint();
			}
		});
              labelSlider.setToolTipText("Threshold for HKL labels");

		spacingSlider=new JSlider();
            spacingSlider.setPaintTrack(true);
		spacingSlider.setPreferredSize(new Dimension(70,20));
		maxValue=100;
		spacingSlider.setMinimum(0);
		spacingSlider.setMaximum(maxValue);
		spacingSlider.setValue(0);
		spacingSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Converts the percentage to a d-spacing for the tooltip: a value of 50 with
				// maxRecip 5 shows "2.5 A". spotThreshold keeps the raw 0 to 100 value.
				spacingSlider.setToolTipText(""+(spacingSlider.getValue()/100f*maxRecip)+" A");
				spotThreshold=spacingSlider.getValue();
				canvas.repaint();
			}
		});
              spacingSlider.setToolTipText("Threshold for spots");

          JButton refreshButton=new JButton("Apply");
              refreshButton.setToolTipText("Apply changes");
              refreshButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    refresh();
                }
            });

        JButton closeButton=new JButton("Close");
                closeButton.setToolTipText("Close window");
            closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        saveConfig();
                        if (ownerFrame==null) {
                            System.exit(0);
                        } else {
                            dispose();
                        }
                }
            });

		backgroundButton=new JButton("");
                backgroundButton.setToolTipText("Color for background");
            backgroundButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // chooseColor hands back the previous color when the dialog is cancelled.
                    backgroundColor=chooseColor(backgroundColor);
                    backgroundButton.setBackground(backgroundColor);
                    canvas.repaint();
                }
            });

		spotColorButton=new JButton("");
              spotColorButton.setToolTipText("Color for Laue spots");
            spotColorButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    spotColor=chooseColor(spotColor);
                    spotColorButton.setBackground(spotColor);
                    canvas.repaint();
                }
            });

		indexColorButton=new JButton("");
              indexColorButton.setToolTipText("Color for indices");
            indexColorButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    indexColor=chooseColor(indexColor);
                    indexColorButton.setBackground(indexColor);
                    canvas.repaint();
                }
            });



		cellField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Needs exactly six tokens here, while recalculate accepts six or more. A wrong
                // count turns the text red and skips refresh.
                StringTokenizer tokens=new StringTokenizer(cellField.getText().trim());
					if (tokens.countTokens()==6) {
						cellField.setForeground(Color.black);
	                        refresh();
	                     } else {
						cellField.setForeground(Color.red);
					}
               }
        });

			JPanel colorPanel=new JPanel();
	       colorPanel.setLayout(new GridLayout(1,3,2,4));
             colorPanel.setBorder(new EmptyBorder(5,0,5,0));
             colorPanel.add(backgroundButton);
					backgroundButton.setPreferredSize(new Dimension(5,5));
             colorPanel.add(spotColorButton);
					spotColorButton.setPreferredSize(new Dimension(5,5));
             colorPanel.add(indexColorButton);
					indexColorButton.setPreferredSize(new Dimension(5,5));

		JPanel closePanel=new JPanel();
       	closePanel.setLayout(new GridLayout(1,2,2,0));
             closePanel.add(closeButton);
             closePanel.add(refreshButton);


		orientationField=new JTextField(15);
		hklMaxField=new JTextField(15);
		voltageField=new JTextField(15);


	  	latticeBox=new JComboBox ();
		latticeBox.setToolTipText("Bravais lattice type");
	  	latticeBox.addItem("Primitive");
	  	latticeBox.addItem("Face-centered");
	  	latticeBox.addItem("Body-centered");
	  	// Lattice and geometry filter spots inside generateSpots, so a change needs a full
	  	// recompute.
	  	latticeBox.addActionListener(new ActionListener() {
		    	public void actionPerformed(ActionEvent e) {
		      	refresh();
		      }
		});

	  	geometryBox=new JComboBox ();
		geometryBox.setToolTipText("Laue geometry");
	  	geometryBox.addItem("Transmission");
	  	geometryBox.addItem("Back-reflection");
	  	geometryBox.addActionListener(new ActionListener() {
		    	public void actionPerformed(ActionEvent e) {
		      	refresh();
		      }
		});

	  	spotRadiusBox=new JComboBox ();
		spotRadiusBox.setToolTipText("Spot radii");
	  	spotRadiusBox.addItem("Spot radius ~d");
	  	spotRadiusBox.addItem("Spot radius 1");
	  	spotRadiusBox.addItem("Spot radius 2");
	  	spotRadiusBox.addItem("Spot radius 3");
	  	spotRadiusBox.addActionListener(new ActionListener() {
		    	public void actionPerformed(ActionEvent e) {
		      	// Index 0 maps to mode 4, and indices 1 to 3 keep their number; recalculate
		      	// repeats this mapping. This listener only repaints.
		      	spotRadiusMode=(byte)spotRadiusBox.getSelectedIndex();
				if (spotRadiusBox.getSelectedIndex()==0) spotRadiusMode=4;
					canvas.repaint();
		      }
		});

	  	spotPositionBox=new JComboBox ();
		spotPositionBox.setToolTipText("Horizontal spot position");
	  	spotPositionBox.addItem("Default X");
	  	spotPositionBox.addItem("Flip X");
	  	spotPositionBox.addActionListener(new ActionListener() {
		    	public void actionPerformed(ActionEvent e) {
		      	// Flipping only repaints, because the stored coordinates do not depend on it.
		      	if (spotPositionBox.getSelectedIndex()==0) {flipX=false;}
		      	else {flipX=true;}
		      	canvas.repaint();
		      }
		});

		JPanel topPanel=new JPanel();
		// One control per row of a 19-row grid.
		topPanel.setLayout(new GridLayout(19,1));
		topPanel.setPreferredSize(new Dimension(150,450));
		topPanel.add(geometryBox);
		topPanel.add(colorPanel);
		topPanel.add(new JLabel("Comment",JLabel.CENTER));
		topPanel.add(commentField);

		topPanel.add(new JLabel("Orientation vector",JLabel.CENTER));
		topPanel.add(orientationField);
		orientationField.setText("0 0 1");
		orientationField.setToolTipText("h k l, separated by SPACE");

		topPanel.add(new JLabel("hkl Maximum",JLabel.CENTER));
		topPanel.add(hklMaxField);
		hklMaxField.setText("4");
		hklMaxField.setToolTipText("Maximum order of hkl for loop");

		topPanel.add(new JLabel("Voltage [kV]",JLabel.CENTER));
		topPanel.add(voltageField);
		voltageField.setText("30");
		voltageField.setToolTipText("Tube voltage for mimmum wavelength");

		topPanel.add(new JLabel("Film diameter [mm]",JLabel.CENTER));
		topPanel.add(filmDiameterField);
		filmDiameterField.setText(Float.toString(filmDiameter));
		filmDiameterField.setToolTipText("Film diameter [mm]");

		topPanel.add(new JLabel("Film distance [mm]",JLabel.CENTER));
		topPanel.add(filmDistanceField);
		filmDistanceField.setText(Float.toString(filmDistance));
		filmDistanceField.setToolTipText("Film-sample distance [mm]");
	        topPanel.add(latticeBox);
		topPanel.add(spotRadiusBox);
		topPanel.add(spotPositionBox);

		topPanel.add(new JLabel(" "));
		topPanel.add(closePanel);


             canvas.setBackground(Color.black);

		JPanel scalePanel=new JPanel();
		scalePanel.setLayout(new GridLayout(3,2,3,3));
		scalePanel.add(new JLabel("Zoom"));
		scalePanel.add(zoomSlider);
		scalePanel.add(new JLabel("Spacing"));
		scalePanel.add(spacingSlider);
		scalePanel.add(new JLabel("Labels"));
		scalePanel.add(labelSlider);

		JPanel panel=new JPanel();
       	panel.setBorder(new EmptyBorder(5,5,5,5));
    	panel.setLayout(new BorderLayout());
        panel.add("North",topPanel);
        panel.add("South",scalePanel);

        JPanel showPanel=new JPanel();
        showPanel.setLayout(new BorderLayout(5,5));
        showPanel.setBorder(new EmptyBorder(5,5,5,5));

        showPanel.add("East",panel);
        showPanel.add("Center",canvas);

        getContentPane().add(showPanel);
        setTitle("JCrystal - Laue patterns");
        setSize(width,height);

		// loadConfig may change fields and combo selections. Combo listeners that fire now call
		// refresh, which returns at once because the frame is not yet visible.
		loadConfig();

		// Check items are copied to the canvas after loadConfig, because their listeners only
		// react to later changes.
		canvas.showRings=(thetaRingsItem.isSelected());
		canvas.showGrid=(filmOutlineItem.isSelected());
		canvas.showLabels=(indicesItem.isSelected());
		canvas.showInfo=(clickInfoItem.isSelected());
		// The hkl maximum field can be edited only when automatic limits are off.
		hklMaxField.enable(!autoLimitItem.isSelected());

       	Toolkit toolkit=Toolkit.getDefaultToolkit();
    	int x=toolkit.getScreenSize().width/2;
    	int y=toolkit.getScreenSize().height/2;
    	setLocation(x-getSize().width/2,y-getSize().height/2);
       	setVisible(true);

        // The first computation runs only after setVisible, since refresh does nothing while the
        // frame is hidden.
        refresh();

		// Film diameter and distance only repaint, because generateSpots computes spot coordinates
		// without them.
		filmDiameterField.addActionListener(new ActionListener() {
				   public void actionPerformed(ActionEvent e) {
						   filmDiameter=Float.parseFloat(filmDiameterField.getText());
							canvas.repaint();
				   }
			});
		filmDistanceField.addActionListener(new ActionListener() {
				   public void actionPerformed(ActionEvent e) {
						   filmDistance=Float.parseFloat(filmDistanceField.getText());
							canvas.repaint();
				   }
			});
        orientationField.addActionListener(new ActionListener() {
				   public void actionPerformed(ActionEvent e) {
				   	   refresh();
                       }
			});
        hklMaxField.addActionListener(new ActionListener() {
				   public void actionPerformed(ActionEvent e) {
				   	   // In automatic mode the typed maximum is ignored, so Enter does not
				   	   // recompute.
				   	   if (!autoLimitItem.isSelected()) refresh();
                       }
			});
        voltageField.addActionListener(new ActionListener() {
				   public void actionPerformed(ActionEvent e) {
				   	   refresh();
                       }
			});
	}

	/**
	 * Every item reports to this frame's actionPerformed with its label as the action command.
	 */
	void addMenuItem(JMenu menu,String label) {
    	if (label=="") {
			menu.addSeparator();
		} else {
        	JMenuItem menuItem=new JMenuItem(label);
            menuItem.addActionListener(this);
			menuItem.setFont(menuFont);
            menu.add(menuItem);
		}
    }

  	/**
  	 * Check items report through itemStateChanged instead of actionPerformed.
  	 */
  	void addCheckItem(JMenu menu,JCheckBoxMenuItem item) {
    		item.addItemListener(this);
			item.setFont(menuFont);
            menu.add(item);
    }

	/**
	 * Dispatches on the item label. Close saves and disposes, Exit saves and ends the JVM, and
	 * each orientation preset writes the field and then recomputes.
	 */
	public void actionPerformed(ActionEvent e) {
    		String command=e.getActionCommand();
    		if (command=="Close") {
        			saveConfig();
			        dispose();
    		}
		if (command=="Exit") {
        			saveConfig();
      			System.exit(0);
    		}
		if (command=="Print") {
			canvas.printDocument();
		}
		if (command=="1 0 0") {
            		orientationField.setText("1 0 0");
            		refresh();
            }
		if (command=="0 1 0") {
            		orientationField.setText("0 1 0");
            		refresh();
            }
		if (command=="0 0 1") {
            		orientationField.setText("0 0 1");
            		refresh();
            }
		if (command=="1 1 0") {
            		orientationField.setText("1 1 0");
            		refresh();
            }
		if (command=="0 1 1") {
            		orientationField.setText("0 1 1");
            		refresh();
            }
		if (command=="1 0 1") {
            		orientationField.setText("1 0 1");
            		refresh();
            }
		if (command=="1 1 1") {
            		orientationField.setText("1 1 1");
            		refresh();
            }

		if (command=="Calculate Angle") {
    			new TOOLangle(this,cellField.getText());
		}
		if (command=="Find HKL") {
    		String s=JOptionPane.showInputDialog(this,"Enter H K L (separated by SPACE)");
		    // A cancelled dialog (null) or input shorter than three characters is ignored.
		    if (s!=null && s.length()>=3) showHkl(s);
		}
    }

	/**
	 * Accepts a compact form such as "113", read as three single digits, or three space-separated
	 * integers. It then builds the same "h k l" text that generateSpots stores in labels.
	 */
	void showHkl(String s) {
    		int hkl[]=new int[3];
    		if (s.length()==3) {
        			hkl[0]=Integer.parseInt(s.substring(0,1));
        			hkl[1]=Integer.parseInt(s.substring(1,2));
        			hkl[2]=Integer.parseInt(s.substring(2,3));
    		} else {
        			StringTokenizer tokens=new StringTokenizer(s);
        			try {
            				hkl[0]=Integer.parseInt(tokens.nextToken());
            				hkl[1]=Integer.parseInt(tokens.nextToken());
            				hkl[2]=Integer.parseInt(tokens.nextToken());
        			} catch (Exception e) {
            				return;
        			}
    		}

            canvas.findReflection(formatIndex(hkl[0])+formatIndex(hkl[1])+Integer.toString(hkl[2]));
	}

	/**
	 * Each check item updates its canvas flag and repaints; toggling automatic limits also
	 * recomputes the pattern.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getItem()==thetaRingsItem) {
	    		canvas.showRings=(thetaRingsItem.isSelected());
	    		canvas.repaint();
		}
     	   if (e.getItem()==filmOutlineItem) {
	    		canvas.showGrid=(filmOutlineItem.isSelected());
	    		canvas.repaint();
		}
     	   if (e.getItem()==indicesItem) {
	    		canvas.showLabels=(indicesItem.isSelected());
	    		canvas.repaint();
				labelSlider.setEnabled(indicesItem.isSelected());
		}
     	   if (e.getItem()==clickInfoItem) {
	    		canvas.showInfo=(clickInfoItem.isSelected());
	    		canvas.repaint();
		}
     	   if (e.getItem()==autoLimitItem) {
			hklMaxField.enable(!autoLimitItem.isSelected());
	    		refresh();
	    		hklMaxField.repaint();
		}
    }

	/**
	 * Float wrappers over Math used throughout the geometry code.
	 */
	float floor(double value) {
		return (float)Math.floor(value);
	}
    	float arcTan(double value) {
		return (float)Math.atan(value);
	}
	float cosF(double value) {
		return (float)Math.cos(value);
	}
	float sinF(double value) {
		return (float)Math.sin(value);
	}
	float sqrtF(double value) {
		return (float)Math.sqrt(value);
	}
	float square(double value) {
		return (float)(value*value);
	}

	/**
	 * Also works for negative values, because -3%2 is -1, which is not 0.
	 */
	boolean isOdd(int value) {
    		if ((value%2)==0) return false;
    		return true;
	}

	/**
	 * A null result from the dialog, as on cancel, keeps startColor. Exceptions from the dialog
	 * are swallowed.
	 */
	public Color chooseColor(Color startColor) {
		Color c=startColor;

		try{
		    	c=JColorChooser.showDialog(this,"Color Chooser",c);
		}catch (Exception e){}
		if (c==null) c=startColor;
		return c;
    	}

	/**
	 * Allocates every working array again, so the previous spots are discarded. A parse failure
	 * throws out to refresh with the arrays already replaced.
	 */
	void recalculate(boolean autoLimits) {
    		float vector[]=new float[3];

        	cellMatrix=new float[3][3];
 		inverseMatrix=new float[3][3];
        	rotMatrix=new float[3][3];
        	orientMatrix=new float[3][3];
        	tiltMatrix=new float[3][3];
        	spinMatrix=new float[3][3];

        	vectorScratch=new float[3];
        	unitVec=new float[3];

        	currentHkl=new int[3];
        	hklScratch=new int[3];
        	labels=new String[maxSpots];
        	spotRecip=new float[maxSpots];
        	spotCoords=new float[maxSpots][3];
        	uniqueRecip=new float[maxSpots];

		// Empty fields are refilled with defaults before parsing, so only text that is not a
		// number can fail.
		if (voltageField.getText().trim().length()==0) voltageField.setText("30");
		if (hklMaxField.getText().trim().length()==0) hklMaxField.setText("5");
		if (orientationField.getText().trim().length()==0) orientationField.setText("0 0 1");
		if (filmDiameterField.getText().trim().length()==0) filmDiameterField.setText("120");
		if (filmDistanceField.getText().trim().length()==0) filmDistanceField.setText("30");

		// The voltage is truncated to whole kV, so "30.7" becomes 30.
		voltage=(int)Float.parseFloat(voltageField.getText());
		if (autoLimits==false) hklMax=(int)Float.parseFloat(hklMaxField.getText());
		zoom=zoomSlider.getValue();
		filmDiameter=Float.parseFloat(filmDiameterField.getText());
		filmDistance=Float.parseFloat(filmDistanceField.getText());

		StringTokenizer cellTokens=new StringTokenizer(cellField.getText().trim());
		if (cellTokens.countTokens()>=6) {
	    		cellA=Float.parseFloat(cellTokens.nextToken());
	    		cellB=Float.parseFloat(cellTokens.nextToken());
	    		cellC=Float.parseFloat(cellTokens.nextToken());
	    		cellAlpha=Float.parseFloat(cellTokens.nextToken());
	    		cellBeta=Float.parseFloat(cellTokens.nextToken());
	    		cellGamma=Float.parseFloat(cellTokens.nextToken());
		} else {
	    		cellField.setText("5 5 5 90 90 90");
			cellA=(float)5;
	    		cellB=(float)5;
	    		cellC=(float)5;
	    		cellAlpha=90;
	    		cellBeta=90;
	    		cellGamma=90;
		}

		// The shortest tube wavelength in A is 12.398 divided by kV: 30 kV gives 0.4133 A. Since
		// lambda = 2 d sin(theta) is at most 2d, planes with d below lambda/2 (0.2066 A here)
		// cannot reflect.
		minLambda=12.398f/voltage;
		recipMin=minLambda/2;
		// The largest cell edge plus 0.1 bounds d from above: a cubic 5 A cell gives 5.1, which
		// keeps (100) with d = 5.
		recipMax=cellC;
		if (cellB>recipMax) recipMax=cellB;
		if (cellA>recipMax) recipMax=cellA;
		recipMax+=(float)0.1;

		String orientationString=orientationField.getText();
		// Compact input such as "111" is split into "1 1 1". Tokens are parsed as floats and
		// truncated, so "1.0" is accepted.
		if ((new StringTokenizer(orientationString)).countTokens()!=3) {
	    		if (orientationString.length()==3) {
        			orientationString=orientationString.substring(0,1)+" "+
                                  	orientationString.substring(1,2)+" "+
                                  	orientationString.substring(2,3);
    		}
		}
    		StringTokenizer tokens=new StringTokenizer(orientationString);
    		hkl[0]=(int)Float.parseFloat(tokens.nextToken());
    		hkl[1]=(int)Float.parseFloat(tokens.nextToken());
    		hkl[2]=(int)Float.parseFloat(tokens.nextToken());

    		// The cell matrix must exist before transformHkl, which reads inverseMatrix. vector
    		// starts at zeros because transformHkl adds into it.
    		buildCellMatrix();
    		transformHkl(hkl,vector);
    		normalize(vector,unitVec);

    		// Re-reading the combo boxes here lets every refresh use their current state,
    		// whichever listener triggered it.
    		if(geometryBox.getSelectedIndex()==0) transmission=true; else transmission=false;
    		spotRadiusMode=(byte)spotRadiusBox.getSelectedIndex();
			if (spotRadiusBox.getSelectedIndex()==0) spotRadiusMode=4;

    		if(spotPositionBox.getSelectedIndex()==0) flipX=false; else flipX=true;

    		latticeType=(byte)(latticeBox.getSelectedIndex()+1);
	}

	// d-spacing of reflection hkl for a general (triclinic) cell
	float hklReciprocal(int hkl[]) {
    		// u is the numerator of 1/d^2 multiplied by (abc)^2, and v is (V/abc)^2, so the result
    		// is d. For a cubic 5 A cell and (1,1,0): u = 1250, 1250/15625 = 0.08, v = 1, so d =
    		// 1/sqrt(0.08) = 3.536 A.
    		int h=hkl[0],k=hkl[1],l=hkl[2];

    		float y=square(cellB*cellC),z=square(cellC*cellA),w=square(cellA*cellB);
    		double u=(double)(y*square(sinF(cellAlpha*degToRad))*h*h+
                     	z*square(sinF(cellBeta*degToRad))*k*k+
                     	w*square(sinF(cellGamma*degToRad))*l*l)+
                     	2*cellA*cellB*cellC*cellC*(cosF(cellAlpha*degToRad)*
                      	cosF(cellBeta*degToRad)-
                     	cosF(cellGamma*degToRad))*h*k+
                     	2*cellA*cellB*cellB*cellC*(cosF(cellAlpha*degToRad)*
                      	cosF(cellGamma*degToRad)-
                     	cosF(cellBeta*degToRad))*h*l+
                     	2*cellA*cellA*cellB*cellC*(cosF(cellBeta*degToRad)*
                      	cosF(cellGamma*degToRad)-
                     	cosF(cellAlpha*degToRad))*k*l;
    		float v=1-square(cosF(cellAlpha*degToRad))-
                     	square(cosF(cellBeta*degToRad))-
                     	square(cosF(cellGamma*degToRad))+
                     	2*cosF(cellAlpha*degToRad)*
                     	cosF(cellBeta*degToRad)*
                     	cosF(cellGamma*degToRad);
    		return 1/sqrtF(u/square(cellA*cellB*cellC)/v);
	}

	float vectorLength(float[] v) {
		return sqrtF(square(v[0])+square(v[1])+square(v[2]));
	}

	/**
	 * Zero counts as positive.
	 */
	short signOf(float x) {
    		if (x<0) return -1;
		return 1;
	}

	/**
	 * Computes the length first, so vector and unitVector may be the same array. A zero vector
	 * yields zeros instead of dividing by zero.
	 */
	void normalize(float vector[], float[] unitVector) {
    	     	float length=vectorLength(vector);
    	     	if (length==0) {
        			unitVector[0]=0;
        			unitVector[1]=0;
        			unitVector[2]=0;
    		} else {
        			unitVector[0]=vector[0]/length;
        			unitVector[1]=vector[1]/length;
        			unitVector[2]=vector[2]/length;
    		}
    	}

	/**
	 * Places c along z and b in the y-z plane at alpha to c; the a row then satisfies a·b = ab
	 * cos(gamma) and a·c = ac cos(beta). A cubic 5 A cell gives diag(5,5,5). The inverse is
	 * refreshed at the end.
	 */
	void buildCellMatrix() {
		cellMatrix[0][0]=sqrtF(square(cellA)*(square(sinF(cellBeta*degToRad))
                       	  -square(cosF(cellGamma*degToRad)-
                       	  cosF(cellAlpha*degToRad)*cosF(cellBeta*degToRad))/
                       	  square(sinF(cellAlpha*degToRad))));
		cellMatrix[0][1]=(cellA*cosF(cellGamma*degToRad)-
                         	cellA*cosF(cellAlpha*degToRad)*
                         	cosF(cellBeta*degToRad))/sinF(cellAlpha*degToRad);
		cellMatrix[0][2]=cellA*cosF(cellBeta*degToRad);
		cellMatrix[1][0]=0;

		cellMatrix[1][1]=cellB*sinF(cellAlpha*degToRad);
		cellMatrix[1][2]=cellB*cosF(cellAlpha*degToRad);
		cellMatrix[2][0]=0;
		cellMatrix[2][1]=0;
		cellMatrix[2][2]=cellC;
		invertCellMatrix();
	}

	/**
	 * det holds the reciprocal of the determinant. The loop then transposes the cofactors and
	 * scales each pair once; diagonal entries get the same value twice. The inverse's columns are
	 * the reciprocal vectors, so inverseMatrix·(h,k,l) is normal to plane hkl with length 1/d. In
	 * a cubic 5 A cell, (1,0,0) maps to (0.2,0,0).
	 */
	void invertCellMatrix() {
                float det=1/(cellMatrix[0][0]*(cellMatrix[1][1]*cellMatrix[2][2]-cellMatrix[2][1]*cellMatrix[1][2])-
                      	cellMatrix[0][1]*(cellMatrix[1][0]*cellMatrix[2][2]-cellMatrix[2][0]*cellMatrix[1][2])+
                      	cellMatrix[0][2]*(cellMatrix[1][0]*cellMatrix[2][1]-cellMatrix[2][0]*cellMatrix[1][1]));

          	inverseMatrix[0][0]=(cellMatrix[1][1]*cellMatrix[2][2]-cellMatrix[1][2]*cellMatrix[2][1]);
          	inverseMatrix[0][1]=-(cellMatrix[1][0]*cellMatrix[2][2]-cellMatrix[2][0]*cellMatrix[1][2]);
          	inverseMatrix[0][2]=(cellMatrix[1][0]*cellMatrix[2][1]-cellMatrix[2][0]*cellMatrix[1][1]);
          	inverseMatrix[1][0]=-(cellMatrix[0][1]*cellMatrix[2][2]-cellMatrix[2][1]*cellMatrix[0][2]);
          	inverseMatrix[1][1]=(cellMatrix[0][0]*cellMatrix[2][2]-cellMatrix[2][0]*cellMatrix[0][2]);
          	inverseMatrix[1][2]=-(cellMatrix[0][0]*cellMatrix[2][1]-cellMatrix[2][0]*cellMatrix[0][1]);
          	inverseMatrix[2][0]=(cellMatrix[0][1]*cellMatrix[1][2]-cellMatrix[1][1]*cellMatrix[0][2]);
          	inverseMatrix[2][1]=-(cellMatrix[0][0]*cellMatrix[1][2]-cellMatrix[1][0]*cellMatrix[0][2]);
          	inverseMatrix[2][2]=(cellMatrix[0][0]*cellMatrix[1][1]-cellMatrix[1][0]*cellMatrix[0][1]);
          	for (byte i=0;i<=2;i++) for (byte j=i;j<=2;j++) {float t=inverseMatrix[i][j];inverseMatrix[i][j]=det*inverseMatrix[j][i];inverseMatrix[j][i]=det*t;}
	}

	/**
	 * spinMatrix turns about z by rotationAngle, and tiltMatrix turns about x by minus tiltAngle.
	 * When both angles are 0, both matrices are the identity.
	 */
	void buildRotations() {
		float tiltRadians=-tiltAngle*degToRad;
		float rotationRadians=rotationAngle*degToRad;
		spinMatrix[0][0]=cosF(rotationRadians);
		spinMatrix[0][1]=-sinF(rotationRadians);
		spinMatrix[0][2]=0;
		spinMatrix[1][0]=sinF(rotationRadians);
		spinMatrix[1][1]=cosF(rotationRadians);
		spinMatrix[1][2]=0;
		spinMatrix[2][0]=0;
		spinMatrix[2][1]=0;
		spinMatrix[2][2]=1;
		tiltMatrix[0][0]=1;
		tiltMatrix[0][1]=0;
		tiltMatrix[0][2]=0;
		tiltMatrix[1][0]=0;
		tiltMatrix[1][1]=cosF(tiltRadians);
		tiltMatrix[1][2]=-sinF(tiltRadians);
		tiltMatrix[2][0]=0;
		tiltMatrix[2][1]=sinF(tiltRadians);
		tiltMatrix[2][2]=cosF(tiltRadians);
	}

	/**
	 * orientMatrix is zeroed first because the loop adds into it. It then receives tilt·(spin·rot)
	 * and is replaced by the product array.
	 */
	void buildOrientation() {
		float product[][]=new float[3][3];
		for (byte i=0;i<=2;i++) for (byte j=0;j<=2;j++) orientMatrix[i][j]=0;

		for (byte i=0;i<=2;i++) for(byte j=0;j<=2;j++) for(byte k=0;k<=2;k++) 
				orientMatrix[i][j]+=spinMatrix[i][k]*rotMatrix[k][j];
		for (byte i=0;i<=2;i++) for(byte j=0;j<=2;j++) for(byte k=0;k<=2;k++) 
                      product[i][j]+=tiltMatrix[i][k]*orientMatrix[k][j];
		orientMatrix=product;
	}

	void buildEulerMatrix() {
		float phi,psi,psiCopy;
		// phi and psi rotate the orientation direction onto the film normal. An x component below
		// 1e-6 in size (a float residue of zero) gives ±90 degrees, and a zero z component gives
		// psi=90 degrees.
		if (Math.abs(unitVec[0])<1e-6) phi=(-signOf(unitVec[1])*pi/2); else phi=-arcTan(unitVec[1]/unitVec[0]);
		if (unitVec[2]==0) psi=pi/2; else psi=arcTan(sqrtF(unitVec[0]*unitVec[0]+unitVec[1]*unitVec[1])/unitVec[2]);
		// A negative z component moves psi past 90 degrees so that a direction against the beam
		// still lands on the axis. The sign of x then chooses the rotation direction.
		if (unitVec[2]<0) psi+=pi;
		if (unitVec[0]>=0) psi=-psi;
 		psiCopy=psi;
		// rotMatrix equals a turn by psi about y applied after a turn by phi about z. For
		// orientation (1 0 0) in a cubic cell, phi = 0 and psi = -90 degrees, and (1,0,0) maps to
		// (0,0,1).
		rotMatrix[0][0]=cosF(psiCopy)*cosF(phi);
		rotMatrix[0][1]=-cosF(psiCopy)*sinF(phi);
		rotMatrix[0][2]=sinF(psiCopy);
		rotMatrix[1][0]=sinF(phi);
		rotMatrix[1][1]=cosF(phi);
		rotMatrix[1][2]=0;
		rotMatrix[2][0]=-sinF(psiCopy)*cosF(phi);
		rotMatrix[2][1]=sinF(psiCopy)*sinF(phi);
		rotMatrix[2][2]=cosF(psiCopy);
		// The rotations must be built before buildOrientation multiplies them with rotMatrix.
		buildRotations();
		buildOrientation();
	}

	/**
	 * Adds into vector, so the caller must pass zeros.
	 */
	void transformHkl(int[] hkl, float vector[]) {
		for (byte i=0;i<=2;i++) for (byte j=0;j<=2;j++) vector[i]+=inverseMatrix[i][j]*hkl[j];
	}

	/**
	 * Allocates a fresh array each call and leaves the result in outVector.
	 */
	void hklToVector(int[] hkl) {
    		float[] vector=new float[3];
    		for (byte i=0;i<=2;i++) for (byte j=0;j<=2;j++) vector[i]+=inverseMatrix[i][j]*hkl[j];
    		outVector=vector;
	}

	/**
	 * The fresh product array lets the caller pass outVector itself as input.
	 */
	void orientVector(float[ ] vector) {
    		float[] product=new float[3];
    		for (byte i=0;i<=2;i++) for (byte j=0;j<=2;j++) product[i]+=orientMatrix[i][j]*vector[j];
    		outVector=product;
	}

	/**
	 * Face- and body-centered types accept every triple. Primitive rejects a triple whose three
	 * indices are all divisible by some i from 2 to hklMax: (2,2,0) fails at i = 2, while (1,2,0)
	 * passes.
	 */
	boolean isAllowed(int hkl[]) {
		if (latticeType>1) return true;

		for(byte i=2;i<=hklMax;i++) {
        		float xValue,yValue,zValue;
            xValue=hkl[0]/(float)i;
           	xValue=xValue-floor(xValue);
	    		yValue=hkl[1]/(float)i;
        		yValue=yValue-floor(yValue);
	    		zValue=hkl[2]/(float)i;
        		zValue=zValue-floor(zValue);
            if ((xValue==0) & (yValue==0) & (zValue==0)) return false;
		}
		return true;
	}

	/**
	 * Resets the counters and d range, then fills the spot arrays for the current matrices and
	 * thresholds.
	 */
	void generateSpots(boolean autoLimits) {
		int hexFactor=1;
		float rc=0;
		float theta=0;
		int mult=1;
    		float crDotAo=0,xo=0,yo=0;
    
    		spotCount=-1;
    		uniqueCount=0;

    		maxRecip=0;
    		minRecip=999;

    		// Each limit is the cell edge divided by the smallest d, plus one: a = 5 at 30 kV
    		// gives 5/0.2066 = 24.2, so 25. Above 25, recipMin becomes the largest edge over 24.5
    		// and the method reruns. At 40 kV, 33 drops to 25, and the rerun cannot exceed 25.
    		// This path leaves hexFactor at 1.
    		if (autoLimits) {
        			hLimit=(int)(cellA/recipMin)+1;
        			kLimit=(int)(cellB/recipMin)+1;
				lLimit=(int)(cellC/recipMin)+1;
        			float max=(float)Math.max(hLimit,kLimit);
        			max=Math.max(max,lLimit);
        			hklMax=0;
				if (max>25) {
        				System.out.println("max="+max+" hex="+hexFactor+" h="+hLimit+" k="+kLimit+" l="+lLimit+"  dmin="+recipMin);
					recipMin=Math.max(Math.max(cellA,cellB),cellC)/24.5f;
					generateSpots(autoLimits);
               	 			return;
           			}
    		} else {
        			hLimit=hklMax;
        			kLimit=hklMax;
        			lLimit=hklMax;
       			// Only a cubic cell (equal edges and right angles) keeps the full range. Any other
       			// cell halves each limit with integer division and doubles the loop range later: a
       			// maximum of 5 gives limit 2 and indices from -4 to 4.
       			if (cellA==cellB&cellB==cellC&cellAlpha==(float)90&cellBeta==(float)90&cellGamma==(float)90) hexFactor=1; else hexFactor=2;
        			hLimit=hLimit/hexFactor;
        			kLimit=kLimit/hexFactor;
        			lLimit=lLimit/hexFactor;
    		}

    		// The tooltip shows the effective limits after the halving and doubling.
    		autoLimitItem.setToolTipText("hkl limits: "+hLimit*hexFactor+" "+kLimit*hexFactor+" "+lLimit*hexFactor);

		// for non-cubic cells, collect the d-spacings of the reduced index range first
		if (hexFactor>1) {
			currentHkl[0]=-hLimit;
			while (currentHkl[0]<=hLimit) {
				currentHkl[1]=-kLimit;
				while (currentHkl[1]<=kLimit) {
					currentHkl[2]=-lLimit;
					while (currentHkl[2]<=lLimit) {
						if (currentHkl[0]!=0|currentHkl[1]!=0|currentHkl[2]!=0) {
					    		// rc changes only when the triple is allowed, and the test below
					    		// also checks ok, so a stale rc is never stored. Collection stops
					    		// one slot before the list is full.
					    		boolean ok=isAllowed(currentHkl);
					    		if (ok) rc=hklReciprocal(currentHkl);
							if (ok&rc>=recipMin&rc<=recipMax&uniqueCount<uniqueRecip.length-1) {
						    		uniqueCount++;
						    		uniqueRecip[uniqueCount-1]=rc;
					    		}
						}
						currentHkl[2]++;
					}
					currentHkl[1]++;
				}
                    currentHkl[0]++;
            }
    			System.out.println("<HEX=2>");
    		}

		// Main pass over the full range, limit times hexFactor in each direction.
		currentHkl[0]=-hLimit*hexFactor;
		while (currentHkl[0]<=hLimit*hexFactor) {
			currentHkl[1]=-kLimit*hexFactor;
			while (currentHkl[1]<=kLimit*hexFactor) {
				currentHkl[2]=-lLimit*hexFactor;
				while (currentHkl[2]<=lLimit*hexFactor) {
					boolean add=false;
					// Face-centered keeps all-even or all-odd triples, so (1,1,1) and (2,0,0) stay
					// and (1,0,0) goes. Body-centered keeps an even h+k+l, so (1,1,0) stays and
					// (1,0,0) goes.
					if (latticeType==1) add=true;
					if (latticeType==2&
						!isOdd(currentHkl[0])&
						!isOdd(currentHkl[1])&
						!isOdd(currentHkl[2])) add=true;
					if (latticeType==2&
						isOdd(currentHkl[0])&
						isOdd(currentHkl[1])&
						isOdd(currentHkl[2])) add=true;
					if (latticeType==3&
						!isOdd(currentHkl[0]+currentHkl[1]+currentHkl[2])) add=true;

					// The origin is removed after the lattice tests, which would otherwise accept
					// it.
					if (currentHkl[0]==0&currentHkl[1]==0&currentHkl[2]==0) add=false;
					if (add) {
						if (add) {
						    	rc=hklReciprocal(currentHkl);
	                                 if (rc<recipMin|rc>recipMax) add=false;
						}
						// only keep reflections whose d-spacing was collected above
						if (add&hexFactor>1) {
							int p=-1;
							boolean hex=false;
							// A linear scan that stops at the first collected d-spacing within
							// 1e-6 of rc.
							while (p<uniqueCount&hex==false) {
	                                             p++;
 							   if (Math.abs(rc-uniqueRecip[p])<1e-6) hex=true;
							}
							add=hex;
						}
						if (add) {
						   // The reciprocal vector is rotated into lab axes and normalized in
						   // place. normalZ is then the cosine between the plane normal and the z
						   // axis.
						   hklToVector(currentHkl);
						   orientVector(outVector);
						   normalize(outVector,outVector);

						   float normalZ=outVector[2];
						   double length=Math.sqrt(square(outVector[0])+square(outVector[1]));
						   float angle=0,PI=(float)Math.PI;

						   // angle is the normal's angle from z, from 0 to pi; a zero z component
						   // gives 90 degrees.
						   if (normalZ!=(float)0) {
						   		angle=(float)Math.atan(length/normalZ);
						   } else {
						   		angle=PI/2;
						   }
						   if(normalZ<(float)0) {
						   		angle=PI-angle;
						   }
						   // theta is the glancing angle: a normal 60 degrees from z gives 30
						   // degrees. A normal more than 90 degrees from z gives a negative theta,
						   // and the wavelength test below then rejects it because lambda comes
						   // out negative.
						   theta=PI/2-angle;
				
						   // Transmission keeps theta up to 0.66323 rad, and back-reflection keeps
						   // theta from 0.90757 rad.
						   if (transmission&theta>0.66323) add=false;
						   if (!transmission&theta<0.90757) add=false;
				
						   // Bragg's law with d=rc: lambda = 2 d sin(theta). Spots need a
						   // wavelength between minLambda and maxLambda (4 A). Example: d=2,
						   // theta=30 degrees gives lambda=2.0, which is kept.
						   float lambda=2*rc*sinF(theta);
						   if (lambda<minLambda | lambda>maxLambda) add=false;
						}
					}
					// Once maxSpots entries are stored, further reflections are dropped.
					if (add&spotCount<maxSpots-1) {
				  		spotCount++;
                        // The label has the form "1 -1 0", the same form showHkl builds.
                        labels[spotCount]=formatIndex(currentHkl[0])+
						formatIndex(currentHkl[1])+
						Integer.toString(currentHkl[2]);
						spotRecip[spotCount]=rc;
						if (rc>maxRecip) maxRecip=rc;
						if (rc<minRecip) minRecip=rc;
				
						// outVector still holds the oriented unit normal. Dropping z and
						// renormalizing gives the spot's azimuth on the film.
						outVector[2]=0;
						normalize(outVector,outVector);

						float y=outVector[0],z=outVector[1],x=0;

                                      if (transmission){
					   		// The radial distance is tan(2 theta): theta = 20 degrees gives tan 40
					   		// = 0.839. Back-reflection uses tan(pi - 2 theta): theta = 60 degrees
					   		// gives 1.732.
					   		x=sinF(2*theta)/cosF(2*theta);
                                      		spotCoords[spotCount][0]=x*y;
                                      		spotCoords[spotCount][1]=x*z;
                                      		spotCoords[spotCount][2]=theta/degToRad;
                                      } else {
                                      		x=sinF(pi-2*theta)/cosF(pi-2*theta);
                                      		spotCoords[spotCount][0]=x*y;
                                      		spotCoords[spotCount][1]=x*z;
                                      		spotCoords[spotCount][2]=theta/degToRad;
                                      }
					}
					currentHkl[2]++;
				}
				currentHkl[1]++;
			}
			currentHkl[0]++;
		}
    		// Multiplying back makes the Info menu and tooltip show the range actually scanned.
    		hLimit=hLimit*hexFactor;
    		kLimit=kLimit*hexFactor;
    		lLimit=lLimit*hexFactor;
	}

	/**
	 * Runs recalculate, buildEulerMatrix and generateSpots in that order, each depending on the
	 * previous one. It then rebuilds the Info menu and repaints.
	 */
	void refresh() {
		if (!isVisible()) return;

        	setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			recalculate(autoLimitItem.isSelected());
		} catch (RuntimeException e) {
			// A field that does not parse leaves the arrays half rebuilt: no pattern is drawn
			// until a refresh succeeds.
			computed=false;
			canvas.repaint();
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			throw e;
		}
		buildEulerMatrix();
		generateSpots(autoLimitItem.isSelected());

		// Rebuilt on every refresh. With no spots, d(min) shows the starting value 999 and d(max)
		// shows 0.
		infoMenu.removeAll();
		addMenuItem(infoMenu,(spotCount+1)+" hkl generated");
		addMenuItem(infoMenu,"");
		addMenuItem(infoMenu,"d(min)  = "+canvas.formatNumber(minRecip,8,3).trim()+" A");
		addMenuItem(infoMenu,"d(max)  = "+canvas.formatNumber(maxRecip,8,3).trim()+" A");
		addMenuItem(infoMenu,"h limit = "+hLimit);
		addMenuItem(infoMenu,"k limit = "+kLimit);
		addMenuItem(infoMenu,"l limit = "+lLimit);
		addMenuItem(infoMenu,"");
		addMenuItem(infoMenu,"voltage = "+voltage+" kV");
		addMenuItem(infoMenu,"min.lambda = "+canvas.formatNumber(minLambda,8,3).trim()+" A");

		infoMenu.setVisible(true);

		boolean clearSelection=true;

		// The key is wrapped in dots so that the canvas resets its selection only when the
		// orientation text changes.
		if (lastOrientationKey.equals("."+orientationField.getText().trim()+".")) {
			clearSelection=false;
		}
		lastOrientationKey="."+orientationField.getText().trim()+".";

		// Set only after a full run, so a half-built state is never marked computed.
		computed=true;
       	canvas.resetSelection(clearSelection);
		canvas.repaint();
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Expects 14 lines in this order: background, spot and index RGB triples, then orientation,
	 * hkl maximum, voltage, film diameter, film distance, cell, lattice, geometry, spot radius and
	 * spot position indices, then the comment.
	 */
	void loadConfig() {
    		String defaultPath="lib"+File.separator;

        	InputStream defInStream=null;
        	BufferedInputStream defBuffIS=null;
		try {
			defInStream=new FileInputStream(defaultPath+"jlaue2.cfg");
			defBuffIS=new BufferedInputStream(defInStream);
			
			BufferedReader defineReader=new BufferedReader(new InputStreamReader(defBuffIS));
			String line;
			StringTokenizer tokens;

            		// A missing line gives a null to the tokenizer, and the resulting exception
            		// sends control to the catch below.
            		tokens=new StringTokenizer(defineReader.readLine());
            		int red=Integer.parseInt(tokens.nextToken());
            		int green=Integer.parseInt(tokens.nextToken());
            		int blue=Integer.parseInt(tokens.nextToken());
            		backgroundColor=new Color(red,green,blue);
            		canvas.setBackground(backgroundColor);
    
            		tokens=new StringTokenizer(defineReader.readLine());
            		int r=Integer.parseInt(tokens.nextToken());
            		int g=Integer.parseInt(tokens.nextToken());
            		int b=Integer.parseInt(tokens.nextToken());
            		spotColor=new Color(r,g,b);
    
            		tokens=new StringTokenizer(defineReader.readLine());
            		int r1=Integer.parseInt(tokens.nextToken());
            		int g1=Integer.parseInt(tokens.nextToken());
            		int b1=Integer.parseInt(tokens.nextToken());
            		indexColor=new Color(r1,g1,b1);
    
            		backgroundButton.setBackground(backgroundColor);
            		spotColorButton.setBackground(spotColor);
            		indexColorButton.setBackground(indexColor);
    
            		line=defineReader.readLine();
            		orientationField.setText(line);
               
            		line=defineReader.readLine();
            		hklMaxField.setText(line);
                
            		line=defineReader.readLine();
            		voltageField.setText(line);
                
            		line=defineReader.readLine();
            		filmDiameterField.setText(line);
                
            		line=defineReader.readLine();
            		filmDistanceField.setText(line);
                
            		line=defineReader.readLine();
                        // A window with an owner keeps the cell it was given instead of the saved
                        // one.
                        if (ownerFrame==null) {
            			cellField.setText(line);
                        }
                                
            		line=defineReader.readLine();
			// An index outside the box's range throws and also leads to the defaults.
			latticeBox.setSelectedIndex(Integer.parseInt(line));
                               
            		line=defineReader.readLine();
			geometryBox.setSelectedIndex(Integer.parseInt(line));
                                
            		line=defineReader.readLine();
			spotRadiusBox.setSelectedIndex(Integer.parseInt(line));
                                
            		line=defineReader.readLine();
			spotPositionBox.setSelectedIndex(Integer.parseInt(line));

            		line=defineReader.readLine();
               	commentField.setText(line);
                
			defBuffIS.close();
        } catch (Throwable throwable) { 
            try { if (defInStream!=null) defInStream.close(); } catch (IOException e) {}
            writeDefaultConfig();
        }
	}

	/**
	 * Writes the 14 default lines in loadConfig's order, then reloads them. If the file cannot be
	 * opened, it returns without loading.
	 */
	void writeDefaultConfig() {
		String defaultPath="lib"+File.separator;
		OutputStream outStream=null;
		BufferedOutputStream buffOS=null;
		PrintStream printStream=null;
		
       	try {
			outStream=new FileOutputStream(defaultPath+"jlaue2.cfg");
			buffOS=new BufferedOutputStream(outStream);
        } catch(Exception e) {
        	return;
        }

		printStream=new PrintStream(buffOS);
		printStream.println("0 0 0");
		printStream.println("255 255 255");
		printStream.println("255 0 0");
		printStream.println("0 0 1");
		printStream.println("4");
		printStream.println("40");
		printStream.println("120");
		printStream.println("40");
		printStream.println("5 5 5 90 90 90");
		printStream.println("0");
		printStream.println("0");
		printStream.println("0");
		printStream.println("0");
		printStream.println("");
		try{
			buffOS.close();
		}catch(IOException ioe){}
            loadConfig();
	}

	/**
	 * Writes the same layout that loadConfig reads. If the file cannot be opened, nothing is
	 * saved.
	 */
	void saveConfig() {
		String defaultPath="lib"+File.separator;
		OutputStream outStream=null;
		BufferedOutputStream buffOS=null;
		PrintStream printStream=null;

		try{
			outStream=new FileOutputStream(defaultPath+"jlaue2.cfg");
			buffOS=new BufferedOutputStream(outStream);
        } catch(Exception e) {
			return;
        }
		printStream=new PrintStream(buffOS);
		
            String red,green,blue,r,g,b,r1,g1,b1;
            red=formatIndex(backgroundColor.getRed());
            green=formatIndex(backgroundColor.getGreen());
            blue=formatIndex(backgroundColor.getBlue());
            r=formatIndex(spotColor.getRed());
            g=formatIndex(spotColor.getGreen());
            b=formatIndex(spotColor.getBlue());
            r1=formatIndex(indexColor.getRed());
            g1=formatIndex(indexColor.getGreen());
            b1=formatIndex(indexColor.getBlue());
            // formatIndex adds a space after each component, giving lines such as "255 0 0 " that
            // the tokenizer splits back into three numbers.
            printStream.println(red+green+blue);
		printStream.println(r+g+b);
		printStream.println(r1+g1+b1);

          printStream.println(orientationField.getText());
          printStream.println(hklMaxField.getText());
          printStream.println(voltageField.getText());
          printStream.println(filmDiameterField.getText());
          printStream.println(filmDistanceField.getText());
          printStream.println(cellField.getText());
		printStream.println(latticeBox.getSelectedIndex());
		printStream.println(geometryBox.getSelectedIndex());
		printStream.println(spotRadiusBox.getSelectedIndex());
		printStream.println(spotPositionBox.getSelectedIndex());
          printStream.println(commentField.getText());
			
		try{
			buffOS.close();
		}catch(IOException ioe){}
	}

	/**
	 * The trailing space separates values when several are joined into one string.
	 */
	String formatIndex(int value) {
    		return Integer.toString(value)+" ";
	}

    	/**
    	 * Starts the standalone window with default settings.
    	 */
    	public static void main(String[] args) {
	      new JLauegram2();
	}
}
