import java.awt.Frame;
import javax.swing.JDialog;

/**
 * Modal dialog asking for the PostScript file name, zoom and title.
 */
public class GET_PSFAC extends JDialog {
    public GET_PSFAC(Frame owner, String dialogTitle, String defaultFileName, String defaultTitle) {
        super(owner, dialogTitle, true);
    }

    public boolean isConfirmed() {
        return false;
    }

    public String getFileName() {
        return "";
    }

    public String getZoomText() {
        return "1";
    }

    public String getTitleText() {
        return "";
    }
}
