/*
 * Rotates a jpCanvas about axis 3 while a mouse button is held on the control, with the right
 * button reversing the direction. The worker thread started on press calls rotateAxis every 10 ms.
 * It shares canvas.pressedButton, dragging and workerThread with the other button listeners.
 * Release stops it by clearing workerThread.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class RotateButtonListener extends MouseAdapter {

   RotateButtonListener(jpCanvas canvas) {
		this.canvas = canvas;
	}


	public void mousePressed(MouseEvent mouseevent) {
		canvas.rotateZLabel.setIcon(canvas.rotateZAltIcon);
		// 1 = left button, 2 = right button (reverse direction)
		canvas.pressedButton = 1;
		if (SwingUtilities.isRightMouseButton(mouseevent))
			canvas.pressedButton = 2;
		canvas.dragging = true;
		canvas.workerThread = new Thread() {
			public void run() {
				// The loop ends once canvas.workerThread no longer refers to this thread, either
				// after a release or after another press.
				while (canvas.workerThread == this) {
					if (canvas.pressedButton == 1)
						canvas.rotateAxis(3, canvas.rotationStep);
					else
					if (canvas.pressedButton == 2)
						canvas.rotateAxis(3,
								-canvas.rotationStep);
					try {
						Thread.sleep(10L);
					} catch (InterruptedException interruptedexception) {
					}
				}
			}

		};
		canvas.workerThread.start();
	}

	public void mouseReleased(MouseEvent mouseevent) {
		// Clearing the field is what stops the worker. The final repaint runs after dragging has
		// been set to false.
		canvas.workerThread = null;
		canvas.dragging = false;
		canvas.rotateZLabel.setIcon(canvas.rotateZIcon);
		canvas.repaint();
	}

	public void mouseEntered(MouseEvent mouseevent) {
		canvas.rotateZLabel.setIcon(canvas.rotateZIcon);
	}

	public void mouseExited(MouseEvent mouseevent) {
		canvas.rotateZLabel.setIcon(canvas.rotateZDimIcon);
	}

	static jpCanvas getCanvas(RotateButtonListener buttonlistener) {
		return buttonlistener.canvas;
	}

	private final jpCanvas canvas;

}
