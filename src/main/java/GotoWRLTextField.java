/*
 * A one-line AWT input that listens to its own action events, so pressing Enter sends the typed
 * address to the viewer's gotoWorld.
 */
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class GotoWRLTextField extends TextField implements ActionListener{
  
  Vrml97Viewer viewer;
  
  public GotoWRLTextField(Vrml97Viewer viewer, String url, int columns){
    
    super(url, columns);
    
    this.viewer = viewer;
    addActionListener(this);
    
    
  }
  public void actionPerformed(ActionEvent evt) {	
    
    viewer.gotoWorld(getText());
    
  }
}
