import java.awt.Color;
import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * Stereogram frame hosting the drawing panel JSTEREOGRAM2.
 */
public class JSTEREOGRAM extends JFrame {
    static float angleZ, angleX;
    boolean hasPoles;
    int poleCount;
    String[] names;
    float[] angles;
    int viewMode;
    boolean showFront, showBack, showLabels, showGrid;
    Color backgroundColor, circleColor, gridColor, accentColor, frontColor, backColor;
    String unitCellName;
    JTextField nameField;
    boolean pickingActive, useOriginalAngle;

    public JSTEREOGRAM(JFrame caller, float[] cell, int width, int height) {
    }
}
