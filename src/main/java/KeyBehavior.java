/*
 * A Java 3D behavior that wakes on key presses and releases and acts on two keys: Escape calls the
 * viewer's finish when one is pending and then ends the process, while releasing slash only calls
 * finish when one is pending. processStimulus pulls the AWT events out of each fired criterion,
 * passes the key events to handleKey, and then re-arms the same wakeup condition.
 */
import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.WakeupCondition;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOr;

public class KeyBehavior extends Behavior
{
  Vrml97Viewer viewer;
  WakeupCriterion[] keyCriteria =
    new WakeupCriterion[]{new WakeupOnAWTEvent(KeyEvent.KEY_PRESSED),
        new WakeupOnAWTEvent(KeyEvent.KEY_RELEASED)
    };
  WakeupCondition wakeupCondition = new WakeupOr(keyCriteria);

  public KeyBehavior(Vrml97Viewer viewer)
  {
    this.viewer = viewer;
  }

  public void initialize()
  {
    wakeupOn(wakeupCondition);
  }

  private void handleKey(KeyEvent keyEvent)
  {
    switch (keyEvent.getKeyCode())
    {
      case KeyEvent.VK_ESCAPE:
        if (viewer.finishPending) viewer.finish();
        System.exit(0);
        break;
      case KeyEvent.VK_SLASH:
        // Acting only on release means holding slash down calls finish once, not on both the press
        // and the release.
        if (keyEvent.getID() == KeyEvent.KEY_RELEASED)
          if (viewer.finishPending) viewer.finish();
        break;
      default:
        break;
    }
  }

  public void processStimulus(Enumeration criteria)
  {
    AWTEvent[] theEvents = null;
    while (criteria.hasMoreElements())
    {
      WakeupCriterion wakeup = (WakeupCriterion) criteria.nextElement();
      if (wakeup instanceof WakeupOnAWTEvent)
        theEvents = ((WakeupOnAWTEvent) wakeup).getAWTEvent();
      if (theEvents != null)
        for (int i = 0; i < theEvents.length; i++)
        {
          if (theEvents[i] instanceof KeyEvent)
            handleKey((KeyEvent) theEvents[i]);
        }
    }
    // Each wakeup is used up once it fires, so without this call no later key would be seen.
    wakeupOn(wakeupCondition);
  }
}
