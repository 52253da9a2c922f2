/*
 * Zooms a jpCanvas in or out continuously while a mouse button is held on the zoom control. A
 * press records the button in canvas.pressedButton and starts a worker thread. Every 30 ms the
 * worker scales canvas.zoom by 1.08 and repaints when the value changed. Release clears
 * canvas.workerThread, which ends the loop, and repaints once more. These canvas fields are shared
 * with the other button listeners.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class ZoomButtonListener extends MouseAdapter {

    ZoomButtonListener(jpCanvas canvas) {
		this.canvas = canvas;
	}


	public void mousePressed(MouseEvent mouseevent) {
		canvas.zoomLabel.setIcon(canvas.zoomAltIcon);
		// 1 = left button zooms in, 2 = right button zooms out
		canvas.pressedButton = 1;
		if (SwingUtilities.isRightMouseButton(mouseevent))
			canvas.pressedButton = 2;
		canvas.dragging = true;
		canvas.workerThread = new Thread() {
			public void run() {
				while (canvas.workerThread == this) {
					if (canvas.pressedButton == 1) {
						canvas.previousZoom = canvas.zoom;
						// The cast truncates, so 100 becomes 108 and then 116, while 15 becomes
						// 16.
						canvas.zoom = (int) (canvas.zoom * 1.08);
						canvas.savedZoom = canvas.zoom;
						if (canvas.zoom != canvas.previousZoom)
							canvas.repaint();
					} else
					if (canvas.pressedButton == 2) {
						canvas.previousZoom = canvas.zoom;
						// Shrinking only happens while zoom is above 15. For example, 16 divides
						// to 14, after which zoom stays where it is.
						if (canvas.zoom > 15)
							canvas.zoom = (int) (canvas.zoom / 1.08);
						canvas.savedZoom = canvas.zoom;
						if (canvas.zoom != canvas.previousZoom)
							canvas.repaint();
					}
					try {
						Thread.sleep(30L);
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
		canvas.zoomLabel.setIcon(canvas.zoomIcon);
		canvas.repaint();
	}

	public void mouseEntered(MouseEvent mouseevent) {
		canvas.zoomLabel.setIcon(canvas.zoomIcon);
	}

	public void mouseExited(MouseEvent mouseevent) {
		canvas.zoomLabel.setIcon(canvas.zoomDimIcon);
	}

	static jpCanvas getCanvas(ZoomButtonListener buttonlistener) {
		return buttonlistener.canvas;
	}

	private final jpCanvas canvas;

}
