/*
 * Plots one of nine numeric element properties across the 103 elements as a line chart on a Swing
 * panel, and lets a mouse press select an element. Construction parses a fixed text table into
 * per-element property and name arrays. setProperty then copies one property column into values
 * and finds its range, ignoring the 9999 missing-value marker. Each paint scales that range to the
 * panel and draws ticks, a magenta cursor at the selected element r, and the polyline. A mouse
 * press turns its x position back into an element index, using the xSpacing left by the last
 * paint, and passes it to the parent's ip.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

import javax.swing.JPanel;

// Elemental Properties Chart
class ElementChart extends JPanel implements MouseListener {
    Graphics g;
    /**
     * Zero-based index of the selected element, which is the row in properties and elementInfo; it
     * starts at 0, the first table row, and mousePressed copies it into the parent's ip.
     */
    int r = 0;
    /**
     * Current property column, rebuilt by each setProperty call; only indices 0 to 102 are filled
     * and read, one per element in table order.
     */
    float values[];
    /**
     * Row e is the element with atomic number e + 1 and column p is the p-th numeric token after
     * the names; 9999 stands in wherever the table token contains an asterisk.
     */
    float properties[][] = new float[103][9];
    /**
     * Per element, the three text tokens after the atomic number: the symbol, then the two name
     * columns of the table.
     */
    String elementInfo[][] = new String[103][3];
    /**
     * Pixels per property unit, recomputed at each paint from the panel height and the current
     * range.
     */
    float yScale;
    /**
     * Smallest and largest present values of the current property, set by setProperty; update uses
     * minValue to shift negative data up to the baseline.
     */
    float minValue;
    float maxValue;
    /**
     * Horizontal pixels per element, written by each paint and read by mousePressed, so clicks are
     * mapped against the layout as it was last drawn.
     */
    float xSpacing;
    int property = 0;
    /**
     * Unit label for each property column, indexed like the second dimension of properties;
     * columns without a unit hold an empty string.
     */
    String units[] = new String[9];
    jpt parent;

    /**
     * setProperty dereferences parent.ip, so the parent's ip must already be assigned before this
     * panel is constructed, or construction fails with a NullPointerException.
     */
    public ElementChart(jpt parent) {
        this.parent = parent;
        g = getGraphics();
        addMouseListener(this);
        // Data must be loaded before setProperty runs, because setProperty reads its column from
        // properties.
        loadData();
        setProperty(0);
    }

    void loadData() {
        String data[] = {
            "  1 H    Hydrogen     Wasserstoff   1.0079  -252.7  -259.2  0.071  13.598  3.41   2.1 0.108  0.32 * ",
            "  2 He   Helium       Helium        4.0026  -268.9  -269.7  0.126  24.587  1.24   *   *      0.93 * ",
            "  3 Li   Lithium      Lithium       6.939   1330    180.5   0.53   5.392   0.834  1.0 32.48  1.55  ",
            "  4 Be   Beryllium    Beryllium     9.0122  2770    1277    1.85   9.322   0.436  1.5 73.9   1.12  ",
            "  5 B    Boron        Bor           10.811  2550    2079    2.34   8.298   0.245  2.0 128    0.98  ",
            "  6 C    Carbon       Kohlenstoff   12.011  4830    3727    2.26   11.260  0.170  2.5 171.7  0.914 ",
            "  7 N    Nitrogen     Stickstoff    14.006  -195.8  -210    0.81   14.534  0.249  3.0 0.666  0.92  ",
            "  8 O    Oxygen       Sauerstoff    15.999  -183    -218.8  1.14   13.618  0.219  3.5 0.815  0.73 * ",
            "  9 F    Fluorine     Fluor         18.998  -188.2  -219.6  1.505  17.422  0.197  4.0 0.755  0.72 * ",
            " 10 Ne   Neon         Neon          20.183  -246    -248.6  1.20   21.564  0.246  *   0.422  0.71 * ",
            " 11 Na   Sodium       Natrium       22.989  892     97.8    0.97   5.139   0.292  0.9 24.12  1.90  ",
            " 12 Mg   Magnesium    Magnesium     24.312  1107    650     1.74   7.646   0.245  1.2 32.517 1.60  ",
            " 13 Al   Aluminium    Aluminium     26.981  2450    660     2.70   5.986   0.215  1.5 67.9   1.43  ",
            " 14 Si   Silicon      Silizium      28.086  2680    1410    2.33   8.151   0.168  1.8 40.6   1.32  ",
            " 15 P    Phosphorus   Phosphor      30.973  280     44.2    1.82   10.486  0.181  2.1 2.97   1.28  ",
            " 16 S    Sulfur       Schwefel      32.064  444.6   119.0   2.07   10.360  0.175  2.5 3.01   1.27  ",
            " 17 Cl   Chlorine     Chlor         35.453  -34.7   -101.0  1.56   12.967  0.114  3.0 2.44   0.99 * ",
            " 18 Ar   Argon        Argon         39.948  -185.8  -189.4  1.40   15.759  0.124  *   1.56   0.98 * ",
            " 19 K    Potassium    Kalium        39.102  760     63.7    0.86   4.341   0.180  0.8 18.9   2.35  ",
            " 20 Ca   Calcium      Kalzium       40.08   1440    838     1.55   6.113   0.155  1.0 36.74  1.97  ",
            " 21 Sc   Scandium     Skandium      44.956  2730    1539    3.0    6.54    0.1173 1.3 81     1.62  ",
            " 22 Ti   Titanium     Titan         47.90   3260    1668    4.51   6.82    0.1248 1.5 106.5  1.47  ",
            " 23 V    Vanadium     Vanadin       50.942  3450    1900    6.1    6.74    0.116  1.6 106    1.34  ",
            " 24 Cr   Chromium     Chrom         51.996  2665    1875    7.19   6.766   0.107  1.6 72.97  1.30  ",
            " 25 Mn   Manganese    Mangan        54.938  2150    1245    7.43   7.435   0.114  1.5 53.7   1.35  ",
            " 26 Fe   Iron         Eisen         55.847  3000    1536    7.86   7.870   0.1075 1.8 84.6   1.26  ",
            " 27 Co   Cobalt       Kobalt        58.933  2900    1495    8.9    7.86    0.107  1.8 93     1.25  ",
            " 28 Ni   Nickel       Nickel        58.71   2730    1453    8.9    7.635   0.1061 1.8 91     1.24  ",
            " 29 Cu   Copper       Kupfer        63.54   2595    1083    8.96   7.726   0.0924 1.9 72.8   1.28  ",
            " 30 Zn   Zinc         Zink          65.37   906     419.5   7.14   9.394   0.0922 1.6 27.4   1.38  ",
            " 31 Ga   Gallium      Gallium       69.72   2237    29.8    5.91   5.999   0.088  1.6 *      1.41  ",
            " 32 Ge   Germanium    Germanium     72.59   2830    937.4   5.32   7.899   0.077  1.8 68     1.37  ",
            " 33 As   Arsenic      Arsen         74.922  613     817     5.72   9.81    0.0785 2.0 7.75   1.398 ",
            " 34 Se   Selenium     Selen         78.96   685     217     4.79   9.752   0.0767 2.4 3.34   1.40  ",
            " 35 Br   Bromine      Brom          79.909  58      -7.2    3.12   11.814  0.0537 2.8 3.58   1.14 * ",
            " 36 Kr   Krypton      Krypton       83.80   -152    -157.3  2.6    13.999  0.059  *   2.16   1.12 * ",
            " 37 Rb   Rubidium     Rubidium      85.47   688     38.9    1.53   4.177   0.086  0.8 18.1   2.48  ",
            " 38 Sr   Strontium    Strontium     87.62   1380    768     2.6    5.695   0.0719 1.0 33.8   2.15  ",
            " 39 Y    Yttrium      Yttrium       88.905  2927    1509    4.47   6.38    0.0713 1.3 93     1.78  ",
            " 40 Zr   Zirconium    Zirkonium     91.22   3580    1852    6.49   6.84    0.0660 1.4 120    1.60  ",
            " 41 Nb   Niobium      Niob          92.906  3300    2468    8.4    6.88    0.0663 1.6 *      1.46  ",
            " 42 Mo   Molybdenum   Molybdaen     95.94   5560    2610    10.2   7.099   0.0597 1.8 128    1.39  ",
            " 43 Tc   Technetium   Technetium    99      4877    2172    11.5   7.28    0.058  1.9 120    1.36  ",
            " 44 Ru   Ruthenium    Ruthenium     101.07  4900    2500    12.2   7.37    0.0569 2.2 148    1.34  ",
            " 45 Rh   Rhodium      Rhodium       102.90  4500    1966    12.4   7.46    0.0580 2.2 127    1.34  ",
            " 46 Pd   Palladium    Palladium     106.4   3980    1552    12.0   8.34    0.0583 2.2 90     1.37  ",
            " 47 Ag   Silver       Silber        107.87  2210    960.8   10.5   7.576   0.0562 1.9 60.7   1.44  ",
            " 48 Cd   Cadmium      Kadmium       112.40  765     320.9   8.65   8.993   0.0552 1.7 23.9   1.54  ",
            " 49 In   Indium       Indium        114.82  2000    156.2   7.31   5.786   0.0556 1.7 53.7   1.66  ",
            " 50 Sn   Tin          Zinn          118.69  2270    231.9   7.30   7.344   0.0519 1.8 70     1.62  ",
            " 51 Sb   Antimony     Antimon       121.75  1380    630.5   6.62   8.641   0.0495 1.9 46.6   1.59  ",
            " 52 Te   Tellurium    Tellur        127.60  989.8   449.5   6.24   9.009   0.0481 2.1 11.9   1.60  ",
            " 53 I    Iodine       Iod           126.90  183     113.7   4.94   10.451  0.102  2.5 5.2    1.33 * ",
            " 54 Xe   Xenon        Xenon         131.30  -108.0  -111.9  3.06   12.130  0.0378 * 3.02     1.31 * ",
            " 55 Cs   Cesium       Zaesium       132.90  690     28.7    1.90   3.894   0.0575 0.7 16.3   2.67  ",
            " 56 Ba   Barium       Barium        137.34  1640    714     3.5    5.212   0.0362 0.9 35.7   2.22  ",
            " 57 La   Lanthanum    Lanthan       138.91  3470    920     6.17   5.577   0.0479 1.1 96     1.87  ",
            " 58 Ce   Cerium       Zer           140.12  3468    795     6.67   5.47    0.0459 1.1 95     1.81  ",
            " 59 Pr   Praseodymium Praseodym     140.90  3127    935     6.77   5.42    0.0468 1.1 79     1.82  ",
            " 60 Nd   Neodymium    Neodym        144.24  3027    1024    7.00   5.49    0.0453 1.2 69     1.82  ",
            " 61 Pm   Promethium   Promethium    147     2460    1168    7.20   5.55    0.0442 *   *      1.63 * ",
            " 62 Sm   Samarium     Samarium      150.35  1900    1072    7.54   5.63    0.0469 1.2 46     1.81  ",
            " 63 Eu   Europium     Europium      151.96  1439    826     5.26   5.67    0.0326 *   42     1.99  ",
            " 64 Gd   Gadolinium   Gadolinium    157.25  3000    1312    7.89   6.14    0.056  1.1 72     1.79  ",
            " 65 Tb   Terbium      Terbium       158.92  2800    1356    8.27   5.85    0.0435 1.2 70     1.80  ",
            " 66 Dy   Dysprosium   Dysprosium    162.50  2600    1407    8.54   5.93    0.0414 *   67     1.80  ",
            " 67 Ho   Holmium      Holmium       164.93  2600    1461    8.80   6.02    0.0394 1.2 67     1.79  ",
            " 68 Er   Erbium       Erbium        167.26  2900    1497    9.039  6.10    0.0401 1.2 67     1.78  ",
            " 69 Tm   Thulium      Thulium       168.93  1727    1545    9.33   6.18    0.0382 1.2 59     1.77  ",
            " 70 Yb   Ytterbium    Ytterbium     173.04  1427    824     6.98   6.254   0.0287 1.1 38     1.94  ",
            " 71 Lu   Lutetium     Lutetium      174.97  3327    1652    9.84   5.426   0.0285 1.2 90     1.75  ",
            " 72 Hf   Hafnium      Hafnium       178.49  5400    2222    13.1   7.0     0.028  1.3 155    1.67  ",
            " 73 Ta   Tantalum     Tantal        180.94  5425    2996    16.6   7.89    0.0334 1.5 180    1.49  ",
            " 74 W    Tungsten     Wolfram       183.85  5930    3410    19.3   7.98    0.0322 1.7 185    1.41  ",
            " 75 Re   Rhenium      Rhenium       186.2   5900    3180    21.0   7.88    0.0330 1.9 152    1.37  ",
            " 76 Os   Osmium       Osmium        190.2   5500    3000    22.6   8.7     0.0310 2.2 162    1.35  ",
            " 77 Ir   Iridium      Iridium       192.2   5300    2454    22.5   9.1     0.0312 2.2 152    1.36  ",
            " 78 Pt   Platinum     Platin        195.09  4530    1769    21.4   9.0     0.0317 2.2 122    1.39  ",
            " 79 Au   Gold         Gold          196.96  2970    1063    19.3   9.225   0.0308 2.4 81.8   1.46  ",
            " 80 Hg   Mercury      Quecksilber   200.59  357     -38.4   13.6   10.437  0.0333 1.9 13.9   1.57  ",
            " 81 Tl   Thallium     Thallium      204.37  1457    303     11.85  6.108   0.0307 1.8 38.8   1.71  ",
            " 82 Pb   Lead         Blei          207.19  1725    327.4   11.4   7.416   0.0305 1.8 42.4   1.75  ",
            " 83 Bi   Bismuth      Bismut        208.98  1560    271.3   9.8    7.289   0.0238 1.9 42.7   1.70  ",
            " 84 Po   Polonium     Polonium      209     962     254     9.3    8.42    0.030  2.0 29     1.76  ",
            " 85 At   Astatine     Astat         210     337     302     *      *       *      2.2 8      1.45 * ",
            " 86 Rn   Radon        Radon         222     -61.8   -71     4.40   10.748  0.0224 *   3.92   *     ",
            " 87 Fr   Francium     Franzium      223     677     27      *      *       *      0.7 *      *     ",
            " 88 Ra   Radium       Radium        226.025 1140    700     5.0    5.279   0.0288 0.9 27.4   *     ",
            " 89 Ac   Actinium     Aktinium      227.028 3200    1050    10.05  6.9     *      1.1 *      1.88  ",
            " 90 Th   Thorium      Thorium       232.038 4790    1750    11.70  *       0.0281 1.3 *      1.80  ",
            " 91 Pa   Protactinium Protaktinium  231.036 *       1600    15.34  *       0.029  1.5 130    1.61  ",
            " 92 U    Uranium      Uran          238.029 3818    1132    18.92  *       0.0278 1.7 110    1.38  ",
            " 93 Np   Neptunium    Neptunium     237.048 3902    640     20.21  *       *      1.3 94.3   1.3   ",
            " 94 Pu   Plutonium    Plutonium     244     3232    641     19.80  5.8     *      1.3 87.2   1.51  ",
            " 95 Am   Americium    Amerizium     243     2607    994     13.64  6.0     *      1.3 60.2*  1.73  ",
            " 96 Cm   Curium       Curium        247     *       1340    13.49  *       *      *   *      *     ",
            " 97 Bk   Berkelium    Berkelium     247     *       *       14     *       *      *   *      *     ",
            " 98 Cf   Californium  Kalifornium   251     *       *       *      *       *      *   *      *     ",
            " 99 Es   Einsteinium  Einsteinium   252     *       *       *      *       *      *   *      *     ",
            "100 Fm   Fermium      Fermium       257     *       *       *      *       *      *   *      *     ",
            "101 Md   Mendelevium  Mendelevium   258     *       *       *      *       *      *   *      *     ",
            "102 No   Nobelium     Nobelium      259     *       *       *      *       *      *   *      *     ",
            "103 Lw   Lawrencium   Lawrencium    260     *       *       *      *       *      *   *      *     "
        };
        // Each row must hold the atomic number, three text tokens and at least nine numeric
        // tokens, or nextToken throws; any token after the ninth number, such as a trailing
        // asterisk, is never read.
        for (int e = 0; e < 103; e++) {
            StringTokenizer st = new StringTokenizer(data[e]);
            // The atomic number is discarded because the row index e already encodes it as number
            // minus one.
            st.nextToken();
            elementInfo[e][0] = st.nextToken();
            elementInfo[e][1] = st.nextToken();
            elementInfo[e][2] = st.nextToken();
            for (int p = 0; p < 9; p++) {
                // Any token containing an asterisk counts as missing, including a mixed one such
                // as 60.2*, which would otherwise make parseFloat throw.
                String tmp = st.nextToken();
                // 9999 marks a missing value
                if (tmp.indexOf("*") != -1)
                    properties[e][p] = 9999.0f;
                else
                    properties[e][p] = Float.parseFloat(tmp);
            }
        }

        // Entry p labels column p of properties; for example, columns 1 and 2 are both in degrees
        // Celsius.
        String tmpUnits[] = {"", "[C]", "[C]", "[g/cm3]", "[eV]",
                         "[cal/g*K]", "", "[Kcal/g atom]", "[A]"};
        for (int p = 0; p < 9; p++) {
            units[p] = tmpUnits[p];
        }
        // Selects the first column as the default, so values and the range are valid before any
        // paint.
        setProperty(0);
    }

    void setProperty(int p) {
        // Starting the bounds at opposite extremes lets the first present value replace both of
        // them; if a column had no present value, they would stay at these starting numbers.
        maxValue = -8888.0f;
        minValue = 8888.0f;
        // A fresh array is built on each call rather than overwriting the old one in place.
        values = new float[106];
        property = p;
        for (int i = 0; i < 103; i++) {
            values[i] = properties[i][p];
            // For column 1, the bounds end up at -268.9 for He and 5930 for W, and every 9999
            // entry is skipped so missing data cannot stretch the range.
            if ((values[i] > maxValue) && (values[i] != 9999.0f))
                maxValue = values[i];
            if ((values[i] < minValue) && (values[i] != 9999.0f))
                minValue = values[i];
        }
        // Both the parent's ip and this chart are repainted, so a property change shows up in both
        // at once.
        parent.ip.repaint();
        repaint();
    }

    /**
     * Cuts or zero-pads the fractional part to exactly digits places, then left-pads with spaces
     * to width alignR; for example, (3.14159f, 8, 2) gives "3.14" and then "    3.14".
     */
    String formatNumber(float d, int alignR, int digits) {
        String r = "";
        int extra = 0;
        r = Float.toString(d);
        // Points just past the decimal point that Float.toString always emits.
        int dot = r.lastIndexOf(".") + 1;
        // Number of fractional characters beyond the wanted count; in the example, 7 - 2 - 2 = 3
        // characters are cut, while (2.5f, 0, 3) gives -2 and appends "00".
        extra = r.length() - dot - digits;
        if (extra > 0) {
            r = r.substring(0, dot + digits);
        } else if (extra < 0) {
            for (int e = 0; e < Math.abs(extra); e++)
                r = r + "0";
        }
        // Strings already at least alignR long are returned without padding or truncation.
        int rLength = r.length();
        if (rLength < alignR) {
            for (int e = 0; e < alignR - rLength; e++)
                r = " " + r;
            return r;
        } else
            return r;
    }


    @Override
    public void update(Graphics g) {
        // The plot area begins 10 pixels in from the left edge and leaves a 10-pixel strip below
        // it, where the tick labels are drawn.
        int x = 10, y = 0;
        int w = getSize().width - 10;
        int h = getSize().height - 10;
        int pointX = 0;
        int pointY = 0;
        int oldX = 0, oldY = 0;

        w = w - x;
        h = h - y;
        // On a 530-pixel-wide panel, w is 510, so each element gets about 4.95 pixels and element
        // i is drawn at x + i * xSpacing.
        xSpacing = (float) w / 103f;
        // yScale maps the full value range onto 80% of the plot height, taken at each paint so the
        // plot follows the panel's size. If every present value is equal, or none is present, the
        // range is zero and yScale becomes Infinity.
        yScale = (float) (0.8 * h / Math.abs(maxValue - minValue));

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);
        // The whole panel is painted first, so update needs no prior clear; paint relies on this.
        g2d.setColor(parent.backgroundColor);
        g2d.fillRect(0, 0, getSize().width, getSize().height);
        g2d.setColor(Color.darkGray);
        g2d.fillRect(x, y, w, h);
        g2d.setColor(Color.white);
        g2d.drawRect(x, y, w, h);
        g2d.setColor(Color.magenta);
        // The cursor uses the same x formula as the element's data point, r + 1 times xSpacing, so
        // it passes through the selected point.
        if (r <= 103)
            g2d.drawLine(x + (int) ((r + 1) * xSpacing), y + h, x + (int) ((r + 1) * xSpacing), y + 2);
        g2d.setColor(Color.white);
        int a = 3;
        // Ticks are 3 pixels tall, 5 at multiples of 5 and 8 at multiples of 10; a label is drawn
        // at every multiple of 5, centred roughly 4 pixels left of its tick.
        for (int j = 1; j <= 103; j++) {
            a = 3;
            if (j % 5 == 0) {
                a = 5;
                g2d.drawString(Integer.toString(j), x + (int) (j * xSpacing) - 4, y + h + 10);
            }
            if (j % 10 == 0) {
                a = 8;
                g2d.drawString(Integer.toString(j), x + (int) (j * xSpacing) - 4, y + h + 10);
            }
            g2d.drawLine(x + (int) (j * xSpacing), y + h, x + (int) (j * xSpacing), y + h - a);
        }
        float v = 0f;
        for (int i = 1; i <= 103; i++) {
            g2d.setColor(new Color(244, 241, 160));
            v = values[i - 1];
            pointX = x + (int) (i * xSpacing);
            // When the range dips below zero, every value is shifted up by -minValue, so the
            // minimum lands on the bottom edge and the maximum on 80% of the height. With a
            // non-negative range, the zero baseline is kept instead.
            if (minValue < 0)
                v = v - minValue;
            // For column 1 with h = 300, yScale is 240 / 6198.9, so He sits at y + 300 and W at y
            // + 60.
            pointY = (int) (y + h - v * yScale);
            // The first point starts its own segment, so nothing connects to it from the left.
            if (i == 1) {
                oldX = pointX;
                oldY = pointY;
            }

            // A missing value keeps the previous height and is drawn in the plot background
            // colour, so the line runs flat and invisible across the gap and resumes at the next
            // present value.
            if (v >= 9999.0f) {
                pointY = oldY;
                g2d.setColor(Color.darkGray);
            }
            g2d.drawLine(oldX, oldY, pointX, pointY);
            // These atomic numbers are the first elements of each period, from H to Fr, and they
            // get a square marker unless their value is missing.
            if ((i == 1) || (i == 3) || (i == 11) || (i == 19) ||
                    (i == 37) || (i == 55) || (i == 87)) {
                if (v < 9999.0f)
                    g2d.fillRect(pointX - 2, pointY - 2, 4, 4);
            }
            // The raw value is tested here, not the shifted v, so elements whose original value is
            // below zero get a cyan marker.
            if (values[i - 1] < 0) {
                g2d.setColor(Color.cyan);
                g2d.fillRect(pointX - 2, pointY - 2, 4, 4);
            }
            oldX = pointX;
            oldY = pointY;
        }

    }

    @Override
    public void paint(Graphics g) {
        // All drawing lives in update, which overpaints the full panel, so paint simply delegates
        // to it.
        update(g);
    }

    public void mousePressed(MouseEvent e) {
        // This inverts pointX = 10 + (index + 1) * xSpacing and rounds to the nearest element;
        // with xSpacing 5, a press at x = 36 gives 26 / 5 - 1 = 4.2, which rounds to index 4, the
        // point drawn at 35.
        int newr = Math.round(((float)(e.getX() - 10) / xSpacing) - 1);
        // Clicks past the last of the 103 elements select nothing.
        if (newr >= 0 && newr < 103 && newr != r) {
            r = newr;
            repaint();
            // The parent's ip gets the same index and is repainted, so it follows every new
            // selection made on the chart.
            parent.ip.r = r;
            parent.ip.repaint();
        }
        repaint();
    }
    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
}
