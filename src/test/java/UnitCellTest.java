/*
 * Builds JSVCELL for the cell 5 8 9 90 90 120 and checks the lengths, spacings and angles it
 * lists. Apply with none of the nine boxes ticked leaves the first atom at 0 0 0. The view fits
 * the cell and zooms on right drags.
 */
import static org.junit.Assert.*;
import java.awt.event.MouseEvent;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class UnitCellTest {
    @Test
    public void listsLengthsAndAnglesAndAppliesWithNoBoxTicked() throws Exception {
        JSVCELL[] cell = new JSVCELL[1];
        SwingUtilities.invokeAndWait(() -> cell[0] = new JSVCELL(null, new float[] {5, 8, 9, 90, 90, 120}, 700, 600));
        String text = cell[0].jt1.getText();
        assertTrue(text, text.contains("[100]  5.000"));
        assertTrue(text, text.contains("(100)  0.230"));
        // The angle between [100] and [010] equals the cell's gamma, 120.
        assertTrue(text, text.contains("[100][010] 120.0"));
        SwingUtilities.invokeAndWait(() -> {
            for (int g = 0; g < 9; g++) cell[0].boxes[g].setSelected(false);
            cell[0].apply.doClick();
        });
        assertEquals("0 0 0", cell[0].atomFields[0].getText());
        assertTrue(cell[0].jt1.getText().contains("[000]"));
        SwingUtilities.invokeAndWait(cell[0]::dispose);
    }

    // The cell's larger screen half-extent (b side, y from -2.5 to 8) fits 180 px; a second
    // right drag zooms on from the first one's scale.
    @Test
    public void cellFitsTheViewAndRightDragsZoomOn() throws Exception {
        JSVCELL[] cell = new JSVCELL[1];
        SwingUtilities.invokeAndWait(() -> cell[0] = new JSVCELL(null, new float[] {5, 8, 9, 90, 90, 120}, 700, 600));
        JSVCELLcanvas c = cell[0].canvas;
        double most = 0;
        for (double[] corner : c.c) most = Math.max(most, Math.max(Math.abs(corner[1]), Math.abs(corner[2])));
        assertEquals(180, most, 1e-6);
        // Each drag starts at three quarters of the width on the middle row and moves down, first
        // by 40 px and then by 2 px.
        int x = c.getWidth() * 3 / 4, y = c.getHeight() / 2;
        SwingUtilities.invokeAndWait(() -> {
            for (int dy : new int[] {40, 2}) {
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON3));
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON3_DOWN_MASK, x, y + dy, 0, false, 0));
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x, y + dy, 1, false, MouseEvent.BUTTON3));
            }
        });
        assertEquals(121, c.scale);
        SwingUtilities.invokeAndWait(cell[0]::dispose);
    }
}
