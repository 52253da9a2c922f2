import static org.junit.Assert.*;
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
        assertTrue(text, text.contains("[100][010] 120.0"));
        SwingUtilities.invokeAndWait(() -> {
            for (int g = 0; g < 9; g++) cell[0].boxes[g].setSelected(false);
            cell[0].apply.doClick();
        });
        assertEquals("0 0 0", cell[0].atomFields[0].getText());
        assertTrue(cell[0].jt1.getText().contains("[000]"));
        SwingUtilities.invokeAndWait(cell[0]::dispose);
    }
}
