import java.io.IOException;

/**
 * Opens a URL or a local file in the system's browser: on Windows through the URL protocol
 * handler, elsewhere through xdg-open.
 */
public class BrowserControl {
    public static void displayURL(String url) {
        boolean windows = System.getProperty("os.name", "").startsWith("Windows");
        if (url.startsWith("file:"))
            url = "file://" + url.substring(5).replaceAll("^/+", "/").replaceAll("([^:])//+", "$1/");
        try {
            if (windows)
                Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", url});
            else
                Runtime.getRuntime().exec(new String[] {"xdg-open", url});
        } catch (IOException e) {
            System.err.println("could not open " + url + ": " + e);
        }
    }
}
