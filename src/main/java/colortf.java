/*
 * A text field tagged with an index; other code sets its color through setColor, which changes
 * only the background. It registers itself as its own mouse listener, but every handler is empty.
 */
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTextField;

class colortf extends JTextField implements MouseListener {

int index;


public colortf()
{

}

public colortf(int i)
{

this.addMouseListener(this);

index = i;

}

public void mouseClicked(MouseEvent Ev)
{
}

public void mouseEntered(MouseEvent Ev)
{

}

public void mouseExited(MouseEvent Ev)
{

}


public void handleMouseEvent(MouseEvent Ev)
{
}

public void mousePressed(MouseEvent Ev)
{
}

 public void mouseReleased(MouseEvent Ev)
{


}

public void setColor(Color cc)
{
 super.setBackground(cc);

}

}
