/*
 * A numbered checkbox for one color slot of a JCRYSTAL3 editor. A right click copies jc.faceColor
 * into the box's background and into jc.editor.colors[index], then repaints jc.canvas. After a
 * click or release, the four color fields in row index are shaded light gray when the box is
 * selected and white otherwise.
 */
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

class colorcb extends JCheckBox implements MouseListener {

int index;

JCRYSTAL3 jc;

public colorcb(int i,JCRYSTAL3 ja)
{

jc = ja;

// The label is one-based, so index 0 shows "1".
super.setText(Integer.toString(i + 1));

this.addMouseListener(this);

index = i;

this.setToolTipText("Left click: select, Right click: change color");

}

public void mouseClicked(MouseEvent Ev)
{
   if (javax.swing.SwingUtilities.isRightMouseButton(Ev))
   {
 
       this.setBackground(jc.faceColor);

       jc.editor.colors[index] = jc.faceColor;

       jc.canvas.repaint();

    }


     if (isSelected())
    {

          for (int i=0;i<4;i++)jc.editor.colorFields[index][i].setColor(Color.lightGray);

     }
     else
    {

          for (int i=0;i<4;i++)jc.editor.colorFields[index][i].setColor(Color.white);

     }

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

 /**
  * Repeats the mouseClicked handling, so a right click applies the color on release, and again in
  * mouseClicked when that event follows.
  */
 public void mouseReleased(MouseEvent Ev)
{

  if (javax.swing.SwingUtilities.isRightMouseButton(Ev))
   {

      this.setBackground(jc.faceColor);

       jc.editor.colors[index] = jc.faceColor;

       jc.canvas.repaint();


    }

   if (isSelected())
    {

       for (int i=0;i<4;i++)jc.editor.colorFields[index][i].setColor(Color.lightGray);

     }
     else
       {

            for (int i=0;i<4;i++)jc.editor.colorFields[index][i].setColor(Color.white);

      }

}

}
