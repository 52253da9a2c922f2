/**
 * Options > Print periodic table.
 */
public class TOOLpteprint {
    public TOOLpteprint() {
    }
}
