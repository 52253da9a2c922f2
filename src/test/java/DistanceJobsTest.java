import static org.junit.Assert.*;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** The distance slider, Reset distance slider and the automatic distance search. */
public class DistanceJobsTest extends MainWindowJobs {

    /** a cube at 1 with an octahedron at 2, which lies outside it: 8 absent faces */
    void openAbsent() throws Exception {
        // Each call rewrites the file, so it can be opened twice in one test.
        File f = new File(dir.getRoot(), "absent.hkl");
        Files.write(f.toPath(), ("cube\n1 1 1 90 90 90 32\n2\n"
            + "1 0 0 1.0 0 255 255 FORM\n1 1 1 2.0 255 0 0 FORM\n").getBytes());
        edt(() -> m.openFile(f.getPath()));
        assertEquals(6, m.canvas.faceCount);
    }

    @Test public void sliderMovesTheSelectedFaceAndRecalculates() throws Exception {
        edt(() -> m.openFile(new File("hkl", "example.hkl").getPath()));
        edt(() -> m.distanceSliderItem.doClick());
        assertTrue(m.distancePanel.isShowing());
        edt(() -> m.editor.colorBoxes[8].doClick());   // the (100) face, at 1.5
        // Slider 100 adds 1.0, moving the face from 1.5 to 2.5; the field shows three decimals and
        // a trailing space.
        edt(() -> m.distanceSlider.setValue(100));      // out to 2.5, beyond the octahedron's corner
        assertEquals("2.500 ", m.editor.colorFields[8][3].getText());
        assertEquals(13, m.canvas.faceCount);
        menu("Reset distance slider");
        assertEquals(0, m.distanceSlider.getValue());
        // Reset returns the slider to 0 and the face to 1.5, so all 14 faces come back.
        assertEquals(14, m.canvas.faceCount);
        edt(() -> m.autoRecalcCheck.doClick());         // off: the rows change, the shape waits
        edt(() -> m.distanceSlider.setValue(100));
        assertEquals("2.500 ", m.editor.colorFields[8][3].getText());
        assertEquals(14, m.canvas.faceCount);
    }

    @Test public void automaticDistanceByMenuAndButtonBringsAbsentFacesIn() throws Exception {
        openAbsent();
        menu("Automatic distance");
        assertEquals(14, m.canvas.faceCount);
        // 2 − 6 × 0.05 = 1.70.
        assertEquals("1.700 ", m.editor.colorFields[6][3].getText());   // 2 less 6 steps of 0.05
        openAbsent();
        edt(() -> m.autoButton.doClick());
        assertEquals(14, m.canvas.faceCount);
    }

    @Test public void theSearchStopsAfterTheAdvancedCycleCount() throws Exception {
        // Set directly before the search, in place of the dialog.
        m.autoCount = 2;          // as Edit > Advanced sets them
        m.autoDistance = 0.1f;
        openAbsent();
        menu("Automatic distance");
        // Two steps of 0.1 only reach 2 − 2 × 0.1 = 1.8, still outside the cube, so 6 faces
        // remain.
        assertEquals(6, m.canvas.faceCount);
        assertEquals("1.800 ", m.editor.colorFields[6][3].getText());
    }
}
