/*
 * Shows a thumbnail of the file selected in a JFileChooser. A selection change drops the old
 * thumbnail and loads the new one at once if the component is showing. Otherwise the image is
 * loaded on the next paint.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

public class FilePreviewer extends JComponent
	implements PropertyChangeListener
{
	ImageIcon thumbnail = null;
    File f = null;
	Graphics g=getGraphics();	

	public FilePreviewer(JFileChooser fc)
	{
		setPreferredSize(new Dimension(100, 50));
		fc.addPropertyChangeListener(this);
	}

	public void loadImage() 
	{
		if(f != null) 
		{
			ImageIcon tmpIcon = new ImageIcon(f.getPath());
			if(tmpIcon.getIconWidth() > 90) 
			{
				// A height of -1 makes getScaledInstance keep the aspect ratio while the width
				// becomes 90.
				thumbnail = new ImageIcon(tmpIcon.getImage().getScaledInstance(90, -1,
				                   Image.SCALE_DEFAULT));
			} 
			else 
			{ 
				thumbnail = tmpIcon;
			}
        }
    }

	public void propertyChange(PropertyChangeEvent e) 
	{
		String prop = e.getPropertyName();
		if(prop == JFileChooser.SELECTED_FILE_CHANGED_PROPERTY) 
		{
			f = (File) e.getNewValue();
			thumbnail = null;
			if(isShowing()) 
			{ 
			// change only if seen
				loadImage();
				repaint();
			}
       }
   }

	public void paint(Graphics g)
	{
		if(thumbnail == null) 
		{
			loadImage();
		}
		if(thumbnail != null) 
		{	int x = getWidth()/2 - thumbnail.getIconWidth()/2;
			int y = getHeight()/2 - thumbnail.getIconHeight()/2;
			if(y < 0) { y = 0; }
			if(x < 5) { x = 5; }
			thumbnail.paintIcon(this, g, x, y);
		}
	}
}
