/**
 * Java 3D viewer window for VRML files.
 */
public class Vrml97Viewer {
    boolean finishPending;

    public Vrml97Viewer(String url, int width, int height) {
    }

    public void gotoWorld(String url) {
    }

    public void finish() {
    }

    public void frameRendered() {
    }
}
