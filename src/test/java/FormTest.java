/*
 * Builds the form of one face under one point group directly with FORM and checks that its six
 * rounded faces are exactly the expected set, in any order.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class FormTest {
    @Test
    public void rhombohedronOfMinus3mHasSixFaces() {
        FORM form = new FORM(1, 0, 1, 13);            // {101} in -3m, as FORM.main does
        assertEquals(6, form.pointCount);
        java.util.Set<String> faces = new java.util.HashSet<>();
        for (float[] f : form.result)
            faces.add(Math.round(f[0]) + " " + Math.round(f[1]) + " " + Math.round(f[2]));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(
            "1 0 1", "0 1 -1", "-1 1 1", "-1 0 -1", "0 -1 1", "1 -1 -1")), faces);
    }
}
