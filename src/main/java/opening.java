/**
 * Start-up splash and About box.
 */
public class opening {
    public opening(String userDir, int mode) {
    }

    public void close() {
    }
}
