/*
 * Rotates a jpCanvas about axis 1 for as long as a mouse button is held on the control, with the
 * left and right buttons turning in opposite directions. mousePressed starts a worker thread that
 * calls rotateAxis every 10 ms. mouseReleased sets canvas.workerThread to null, which ends that
 * loop, and then repaints. The label icon switches among its pressed, normal and dim images on
 * press, enter, release and exit.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class PanButtonListener extends MouseAdapter {

    PanButtonListener(jpCanvas canvas) {
		this.canvas = canvas;
	}


	public void mousePressed(MouseEvent mouseevent) {
		canvas.rotateXLabel.setIcon(canvas.rotateXAltIcon);
		// 1 = left button, 2 = right button (reverse direction)
		canvas.pressedButton = 1;
		if (SwingUtilities.isRightMouseButton(mouseevent))
			canvas.pressedButton = 2;
		canvas.dragging = true;
		canvas.workerThread = new Thread() {
			public synchronized void run() {
				// A release or a newer press replaces canvas.workerThread, so this thread exits
				// after its current step.
				while (canvas.workerThread == this) {
					if (canvas.pressedButton == 1)
						canvas.rotateAxis(1, canvas.rotationStep);
					else
					if (canvas.pressedButton == 2)
						canvas.rotateAxis(1,
								-canvas.rotationStep);
					try {
						Thread.sleep(10L);
					} catch (InterruptedException interruptedexception) {
					}
				}
			}

		};
		canvas.workerThread.setPriority(Thread.MAX_PRIORITY);
		canvas.workerThread.start();
	}

	public void mouseReleased(MouseEvent mouseevent) {
		canvas.workerThread = null;
		canvas.dragging = false;
		canvas.rotateXLabel.setIcon(canvas.rotateXIcon);
		canvas.repaint();
	}

	public void mouseEntered(MouseEvent mouseevent) {
		canvas.rotateXLabel.setIcon(canvas.rotateXIcon);
	}

	public void mouseExited(MouseEvent mouseevent) {
		canvas.rotateXLabel.setIcon(canvas.rotateXDimIcon);
	}

	static jpCanvas getCanvas(PanButtonListener buttonlistener) {
		return buttonlistener.canvas;
	}

	private final jpCanvas canvas;

}
