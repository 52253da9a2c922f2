import javax.imageio.plugins.jpeg.JPEGQTable;

/**
 * Forward DCT and quantisation of the JPEG encoder. The quantisation tables are
 * those of ITU T.81 Annex K (luminance, chrominance), scaled by the quality and
 * kept in natural (row by row) order.
 */
class DCT {
    Object[] quantum = new Object[2];

    public DCT(int quality) {
        // Quality 50 gives scale 1, 25 gives 2.0 and 75 gives 0.5. 5000 / quality is integer
        // division (30 gives 1.66), and quality 0 throws ArithmeticException.
        float scale = (quality < 50 ? 5000 / quality : 200 - 2 * quality) / 100f;
        // true limits the scaled entries to the baseline range 1..255.
        quantum[0] = JPEGQTable.K1Luminance.getScaledInstance(scale, true).getTable();
        quantum[1] = JPEGQTable.K2Chrominance.getScaledInstance(scale, true).getTable();
    }

    /** c[u][x] = C(u)/2 cos((2x+1)u pi/16), C(0) = 1/sqrt(2), else 1. */
    static double[][] c = new double[8][8];
    static {
        for (int u = 0; u < 8; u++)
            for (int x = 0; x < 8; x++)
                c[u][x] = (u == 0 ? Math.sqrt(0.5) : 1) / 2 * Math.cos((2 * x + 1) * u * Math.PI / 16);
    }

    /** F(v,u) = sum over y,x of c[v][y] (f(y,x) - 128) c[u][x]. */
    double[][] forwardDCT(float[][] input) {
        // Row pass over x, then column pass over y. The shift by 128 centres 8-bit samples on
        // zero.
        double[][] rows = new double[8][8];
        for (int y = 0; y < 8; y++)
            for (int u = 0; u < 8; u++)
                for (int x = 0; x < 8; x++)
                    rows[y][u] += (input[y][x] - 128) * c[u][x];
        double[][] output = new double[8][8];
        for (int v = 0; v < 8; v++)
            for (int u = 0; u < 8; u++)
                for (int y = 0; y < 8; y++)
                    output[v][u] += c[v][y] * rows[y][u];
        return output;
    }

    int[] quantizeBlock(double[][] input, int table) {
        int[] q = (int[]) quantum[table];
        int[] output = new int[64];
        for (int i = 0; i < 64; i++)
            output[i] = (int) Math.round(input[i / 8][i % 8] / q[i]);
        return output;
    }
}
