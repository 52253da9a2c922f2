/*
 * Builds one white panel holding the title and the author line, then puts it either in an
 * undecorated JWindow (mode 0) or in a JDialog with an OK button (any other mode). Both windows
 * are packed and centred by show. close disposes whichever window exists, so the caller must keep
 * the opening object to end the splash.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * Mode 0: the start-up splash, shown while the main window is built and closed by close().
 * Mode 1: the About box, which closes itself on OK or a click.
 */
public class opening {
    /**
     * Each instance sets only one of these two fields, and close relies on the other being null.
     */
    JWindow splash;
    JDialog about;

    public opening(String userDir, int mode) {
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBackground(Color.white);
        panel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        JLabel title = new JLabel("JCrystal", JLabel.CENTER);
        title.setFont(new Font("Dialog", Font.BOLD, 24));
        // The string constraints are BorderLayout region names.
        panel.add("Center", title);
        panel.add("South", new JLabel(JCRYSTAL3.author, JLabel.CENTER));
        if (mode == 0) {
            splash = new JWindow();
            splash.getContentPane().add(panel);
            show(splash);
            // The splash gets no button or click handler, so only an outside call to close removes
            // it.
            return;
        }
        about = new JDialog();
        about.setTitle("About");
        about.getContentPane().add("Center", panel);
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        // Clicks on the OK button do not reach this panel listener; the button closes the box
        // through its own listener.
        panel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                close();
            }
        });
        about.getContentPane().add("South", ok);
        show(about);
    }

    void show(java.awt.Window window) {
        // Packing must come first, because getSize is zero before it and the centring would be
        // wrong. For example, a 400-pixel-wide window on a 1920-pixel screen lands at x = 760.
        window.pack();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = window.getSize();
        window.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
        window.setVisible(true);
    }

    public void close() {
        if (splash != null)
            splash.dispose();
        if (about != null)
            about.dispose();
    }
}
