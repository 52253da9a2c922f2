import javax.swing.JPanel;

/**
 * Drawing canvas of the Laue pattern frame JLauegram2.
 */
public class laueCanvas2 extends JPanel {
    JLauegram2 frame;
    boolean showRings, showGrid, showLabels, showInfo;

    public laueCanvas2(JLauegram2 frame) {
        this.frame = frame;
    }

    public void printDocument() {
    }

    public void findReflection(String label) {
    }

    public String formatNumber(double value, int width, int decimals) {
        return String.valueOf(value);
    }

    public void resetSelection(boolean clear) {
    }
}
