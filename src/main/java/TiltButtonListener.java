/*
 * Tilts a jpCanvas about axis 2 while a mouse button is held on the control; the left button gives
 * a positive step and the right button a negative one. The worker thread calls rotateAxis every 10
 * ms until mouseReleased clears canvas.workerThread. The icons on rotateYLabel mark the pressed,
 * hovered and dim states.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class TiltButtonListener extends MouseAdapter {


   TiltButtonListener(jpCanvas canvas) {
		this.canvas = canvas;
	}

	public void mousePressed(MouseEvent mouseevent) {
		canvas.rotateYLabel.setIcon(canvas.rotateYAltIcon);
		// 1 = left button, 2 = right button (reverse direction)
		canvas.pressedButton = 1;
		if (SwingUtilities.isRightMouseButton(mouseevent))
			canvas.pressedButton = 2;
		canvas.dragging = true;
		canvas.workerThread = new Thread() {
			public void run() {
				// Each pass reads pressedButton again, and the loop stops as soon as this thread
				// is no longer the canvas's current worker.
				while (canvas.workerThread == this) {
					if (canvas.pressedButton == 1)
						canvas.rotateAxis(2, canvas.rotationStep);
					else
					if (canvas.pressedButton == 2)
						canvas.rotateAxis(2,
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
		canvas.workerThread = null;
		canvas.dragging = false;
		canvas.rotateYLabel.setIcon(canvas.rotateYIcon);
		canvas.repaint();
	}

	public void mouseEntered(MouseEvent mouseevent) {
		canvas.rotateYLabel.setIcon(canvas.rotateYIcon);
	}

	public void mouseExited(MouseEvent mouseevent) {
		canvas.rotateYLabel.setIcon(canvas.rotateYDimIcon);
	}

	static jpCanvas getCanvas(TiltButtonListener buttonlistener) {
		return buttonlistener.canvas;
	}

	private final jpCanvas canvas;
	
}
