/**
 * Forward DCT and quantisation of the JPEG encoder.
 */
class DCT {
    Object[] quantum = new Object[2];

    public DCT(int quality) {
    }

    double[][] forwardDCT(float[][] input) {
        return new double[8][8];
    }

    int[] quantizeBlock(double[][] input, int table) {
        return new int[64];
    }
}
