/*
 * Shows a modal settings dialog whose fields hold the chosen values once the constructor returns,
 * since setVisible blocks until the dialog closes. The slider updates tolerance as it moves. Ok
 * copies the combo box choices into maxCycles and distanceDecrement, so closing the window another
 * way keeps the passed values for those two while keeping any slider change to tolerance.
 */
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SetTolerance extends JDialog {
	float tolerance = 0.005f, tolerance1, distanceDecrement;
	JLabel tlabel;
	JSlider tslider;
	JComboBox cbox, cdistance;
	/**
	 * Labels parallel to cycleValues; a combo index picks the value at the same index, so both
	 * arrays must keep one order and length.
	 */
	String[] cycleCB = {"10", "25", "50", "75", "100", "200", "300", "500", "1000"};
	/**
	 * Labels parallel to decrementValues, matched by index in the same way.
	 */
	String[] cycleDist = {"0.1", "0.05", "0.025"};
	int maxCycles;
	
	int[] cycleValues = {10, 25, 50, 75, 100, 200, 300, 500, 1000};
	float[] decrementValues = {0.1f, 0.05f, 0.025f};
	
public SetTolerance(JFrame parent, float tol, float decrement, int iterations) {
	super(parent, "Advanced Settings", true);
	tolerance = tol;
	// Raised to 0.0001, the value of the slider's lowest position.
	if (tolerance < 0.0001) tolerance = 0.0001f;
	distanceDecrement=decrement;
	maxCycles=iterations;
	
	// Shows the passed tolerance until the slider first moves.
	tlabel = new JLabel(Float.toString(tolerance));
	// Positions 1 to 50 stand for tolerance in steps of 0.0001, so from 0.0001 to 0.005; the start
	// position is truncated, so 0.00257 starts at 25.
	tslider = new JSlider(JSlider.HORIZONTAL, 1, 50, (int) (10000*tolerance));
	tslider.addChangeListener(
		new ChangeListener() {
		public void stateChanged(ChangeEvent ce) {
			// Slider position 25 gives 0.0025.
			tolerance = (tslider.getValue()) / 10000.0f;
			tlabel.setText(Float.toString(tolerance));
		}});
	JButton okButton = new JButton("Ok");
	okButton.addActionListener(
		new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			// Read only at Ok, so changing a combo box has no effect until then.
			maxCycles = cycleValues[cbox.getSelectedIndex()];
			distanceDecrement = decrementValues[cdistance.getSelectedIndex()];
			dispose();
		}});
	// nyni samotne rozlozeni
	// cbox
	cbox = new JComboBox(cycleCB);
	// Only a value present in cycleValues is preselected; any other keeps the first entry, which Ok
	// then applies.
	for (int i=0; i<cycleValues.length; i++) if (iterations == cycleValues[i]) {cbox.setSelectedIndex(i); break;}
	cdistance = new JComboBox(cycleDist);
	// Exact float comparison, so decrement must be one of the decrementValues to be preselected.
	for (int i=0; i<decrementValues.length; i++) if (decrement == decrementValues[i]) {cdistance.setSelectedIndex(i); break;}
			
	JPanel cyclesPanel, decrementPanel;
	cyclesPanel = new JPanel(); cyclesPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	cyclesPanel.add(new JLabel("Maximum number of cycles"));
	cyclesPanel.add(cbox);
	decrementPanel = new JPanel(); decrementPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	decrementPanel.add(new JLabel("Distance decrement"));
	decrementPanel.add(cdistance);
	
	JPanel panel = new JPanel(); panel.setLayout(new FlowLayout());
	panel.add(tlabel); panel.add(tslider); panel.add(okButton);
	
	JPanel buttonPanel = new JPanel(); buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	// Adding okButton here moves it out of panel, since a component can have only one parent.
	buttonPanel.add(okButton);
	
	JLabel toleranceLabel = new JLabel("Tolerance for face generation:"); toleranceLabel.setForeground(Color.black);
	JLabel adjustmentLabel = new JLabel("Automatic distance adjustment:"); adjustmentLabel.setForeground(Color.black);
	
	// Six rows, one for each component added below.
	getContentPane().setLayout(new GridLayout(6, 1));
	getContentPane().add(toleranceLabel);	
	getContentPane().add(panel);
	getContentPane().add(adjustmentLabel);
	getContentPane().add(cyclesPanel);
	getContentPane().add(decrementPanel);
	getContentPane().add(buttonPanel);
	pack();
	Toolkit toolkit = Toolkit.getDefaultToolkit();
    int screenWidth = toolkit.getScreenSize().width / 2;
    int screenHeight = toolkit.getScreenSize().height / 2;
    // Centers the packed dialog on the screen.
    setLocation(screenWidth - getSize().width / 2, screenHeight - getSize().height / 2);
	
	// The dialog is modal, so setVisible blocks until it is disposed; it is made fixed-size first.
	setResizable(false);
	setVisible(true);
}
}
