/*
 * Collects a PostScript file name, a zoom and a title in a modal dialog. The constructor lays out
 * the fields with their defaults, centres the dialog and blocks in setVisible until OK or Cancel
 * disposes it. The caller then checks isConfirmed and reads the getters, which still return the
 * field texts after disposal.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog asking for the PostScript file name, zoom and title. The constructor returns when
 * the dialog is closed; the caller then reads the fields.
 */
public class GET_PSFAC extends JDialog {
	JTextField fileField, zoomField, titleField;
	/**
	 * Set only by OK; Cancel or closing the window leaves it false.
	 */
	boolean confirmed = false;

public GET_PSFAC(Frame owner, String dialogTitle, String defaultFileName, String defaultTitle) {
	super(owner, dialogTitle, true);
	fileField = new JTextField(defaultFileName, 20);
	// The zoom starts as the text "1" and is never parsed here; turning it into a number is left
	// to the caller.
	zoomField = new JTextField("1", 20);
	titleField = new JTextField(defaultTitle, 20);
	JButton okButton = new JButton("OK");
	okButton.addActionListener(
		new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			confirmed = true;
			dispose();
		}});
	JButton cancelButton = new JButton("Cancel");
	cancelButton.addActionListener(
		new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			dispose();
		}});
	JPanel labelPanel = new JPanel(); labelPanel.setLayout(new GridLayout(3, 1, 5, 5));
	labelPanel.add(new JLabel("File name (in ps)"));
	labelPanel.add(new JLabel("Zoom"));
	labelPanel.add(new JLabel("Title"));
	JPanel fieldPanel = new JPanel(); fieldPanel.setLayout(new GridLayout(3, 1, 5, 5));
	fieldPanel.add(fileField); fieldPanel.add(zoomField); fieldPanel.add(titleField);
	JPanel panel = new JPanel(); panel.setLayout(new BorderLayout(10, 0));
	panel.add(labelPanel, BorderLayout.WEST); panel.add(fieldPanel, BorderLayout.CENTER);
	panel.setBorder(new EmptyBorder(5, 5, 5, 5));
	JPanel buttonPanel = new JPanel(); buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	buttonPanel.add(okButton); buttonPanel.add(cancelButton);
	getContentPane().add(panel, BorderLayout.CENTER);
	getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	// Enter in any field presses OK.
	getRootPane().setDefaultButton(okButton);
	pack();
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	int screenWidth = toolkit.getScreenSize().width / 2;
	int screenHeight = toolkit.getScreenSize().height / 2;
	// Centres the dialog on the screen, which needs the size from pack above: a 1920 by 1080
	// screen and a 300 by 150 dialog give the corner (810, 465).
	setLocation(screenWidth - getSize().width / 2, screenHeight - getSize().height / 2);
	// Modal: blocks here until OK or Cancel disposes the dialog.
	setVisible(true);
}

	public boolean isConfirmed() {
		return confirmed;
	}

	public String getFileName() {
		return fileField.getText().trim();
	}

	public String getZoomText() {
		return zoomField.getText().trim();
	}

	/**
	 * Unlike the file name and the zoom, the title is returned untrimmed, with its spaces kept.
	 */
	public String getTitleText() {
		return titleField.getText();
	}
}
