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

/**
 * Modal dialog for the face generation tolerance, the maximum cycle count and the distance
 * decrement; the caller reads the fields after it closes.
 */
class SetTolerance extends JDialog {
	float tolerance = 0.005f, tolerance1, distanceDecrement;
	JLabel tlabel;
	JSlider tslider;
	JComboBox cbox, cdistance;
	String[] cycleCB = {"10", "25", "50", "75", "100", "200", "300", "500", "1000"};
	String[] cycleDist = {"0.1", "0.05", "0.025"};
	int maxCycles;
	
	int[] cycleValues = {10, 25, 50, 75, 100, 200, 300, 500, 1000};
	float[] decrementValues = {0.1f, 0.05f, 0.025f};
	
public SetTolerance(JFrame parent, float tol, float decrement, int iterations) {
	super(parent, "Advanced Settings", true);
	tolerance = tol;
	// Keeps the value inside the slider's 1 to 50 range at the low end; 0.00005 would map to
	// slider value 0.
	if (tolerance < 0.0001) tolerance = 0.0001f;
	distanceDecrement=decrement;
	maxCycles=iterations;
	
	tlabel = new JLabel(Float.toString(tolerance));
	// The slider works in units of 0.0001, so 0.005 maps to 50, the top of the range.
	tslider = new JSlider(JSlider.HORIZONTAL, 1, 50, (int) (10000*tolerance));
	tslider.addChangeListener(
		new ChangeListener() {
		public void stateChanged(ChangeEvent ce) {
			tolerance = (tslider.getValue()) / 10000.0f;
			tlabel.setText(Float.toString(tolerance));
		}});
	JButton b = new JButton("Ok");
	b.addActionListener(
		new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			// The cycle count and decrement are only taken on Ok; closing the dialog otherwise
			// keeps the passed-in values, while the tolerance updates as the slider moves.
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
			
	JPanel tmpPanel, tmpPanel2;
	tmpPanel = new JPanel(); tmpPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	tmpPanel.add(new JLabel("Maximum number of cycles"));
	tmpPanel.add(cbox);
	tmpPanel2 = new JPanel(); tmpPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
	tmpPanel2.add(new JLabel("Distance decrement"));
	tmpPanel2.add(cdistance);
	
	JPanel panel = new JPanel(); panel.setLayout(new FlowLayout());
	panel.add(tlabel); panel.add(tslider); panel.add(b);
	
	JPanel buttonPanel = new JPanel(); buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	// Adding b here moves it out of panel, since a component can have only one parent.
	buttonPanel.add(b);
	
	JLabel tmp = new JLabel("Tolerance for face generation:"); tmp.setForeground(Color.black);
	JLabel tmp2 = new JLabel("Automatic distance adjustment:"); tmp2.setForeground(Color.black);
	
	getContentPane().setLayout(new GridLayout(6, 1));
	getContentPane().add(tmp);	
	getContentPane().add(panel);
	getContentPane().add(tmp2);
	getContentPane().add(tmpPanel);
	getContentPane().add(tmpPanel2);
	getContentPane().add(buttonPanel);
	pack();
	Toolkit toolkit = Toolkit.getDefaultToolkit();
    int screenWidth = toolkit.getScreenSize().width / 2;
    int screenHeight = toolkit.getScreenSize().height / 2;
    setLocation(screenWidth - getSize().width / 2, screenHeight - getSize().height / 2);
	
	// The dialog is modal, so setVisible blocks until it is disposed; it is made fixed-size first.
	setResizable(false);
	setVisible(true);
}
}
