/**
 * Opens a URL in the system's browser.
 */
public class BrowserControl {
    public static void displayURL(String url) {
    }
}
