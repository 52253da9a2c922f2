import java.util.Comparator;

/**
 * The order of file names in the Dir tab: alphabetical, ignoring case.
 */
public class ABC implements Comparator<String> {
    public int compare(String a, String b) {
        // Names that differ only in case compare equal (0).
        return a.compareToIgnoreCase(b);
    }
}
