/*
 * Builds the set of directions equivalent to an integer triple under a chosen crystallographic
 * point group, printing each stage. A caller picks a symbol from groupSymbols. loadGroup finds
 * that symbol in an embedded text table of generator matrices, sets the cell angles (gamma 120 for
 * three- and six-fold groups, otherwise all 90) and rebuilds basis and inverseBasis. The triple is
 * multiplied by inverseBasis, generateOrbit applies the generators to collect distinct images, and
 * snapToLattice multiplies each image by basis and rounds near-integer results into result.
 * groupName must be set before loadGroup, and loadGroup must run before the conversions, because
 * they all read the shared basis fields.
 */
import java.util.StringTokenizer;

class FORM {

  int maxOps;
  double degToRad;
  String symbol;
  int pointCount;
  int rank;
  /**
   * Number of generator matrices read for the current group; generateOrbit uses only this many
   * entries of opMatrices.
   */
  int opCount;
  int groupOrder;
  /**
   * Room for five generators, the most any table entry has (m-3-5).
   */
  float[][][] opMatrices;
  boolean verbose;
  float alpha;
  float beta;
  float gamma;
  float norm;
  /**
   * Indexed by the constructor's last argument and analyzeGroup's i; the chosen symbol is wrapped
   * in dots to form groupName, the lookup key for loadGroup.
   */
  String[] groupSymbols;
  /**
   * Rows are the three unit-length cell edges in Cartesian coordinates; buildBasis fills them from
   * alpha, beta and gamma.
   */
  float[][] basis;
  float[][] inverseBasis;
  String groupName;
  /**
   * Only the first pointCount rows hold orbit points after generateOrbit.
   */
  float[][] points;
  float[][] result;

  public FORM() {
    maxOps = 120;
    degToRad = 0.017453292519943295D;
    pointCount = 0;
    rank = 4;
    opCount = 0;
    groupOrder = 0;
    opMatrices = new float[5][3][3];
    verbose = true;
    alpha = 90F;
    beta = 90F;
    gamma = 90F;
    norm = 1.0F;
    groupSymbols = new String[] {
      "", "1", "-1", "2", "m", "2/m", "222", "mm2", "mmm", "3", 
      "-3", "32", "3m", "-3m", "4", "-4", "422", "4/m", "4mm", "-42m", 
      "4/mmm", "6", "-6", "-6m2", "622", "6/m", "6mm", "6/mmm", "23", "432", 
      "m-3", "-43m", "m-3m", "235", "m-3-5"
    };
    basis = (new float[][] {
      new float[] {
        1.0F, 0.0F, 0.0F
      }, new float[] {
        0.0F, 1.0F, 0.0F
      }, new float[] {
        0.0F, 0.0F, 1.0F
      }
    });
    inverseBasis = (new float[][] {
      new float[] {
        1.0F, 0.0F, 0.0F
      }, new float[] {
        0.0F, 1.0F, 0.0F
      }, new float[] {
        0.0F, 0.0F, 1.0F
      }
    });
    points = new float[120][3];
  }

  /**
   * Takes the triple i j k and a groupSymbols index l, and runs the whole pipeline at
   * construction, leaving the snapped orbit in result.
   */
  public FORM(int i, int j, int k, int l) {
    this();
    String s = " form {" + Integer.toString(i) + j + k + "} ";
    buildBasis();
    symbol = groupSymbols[l];
    groupName = "." + symbol.trim() + ".";
    System.out.print("point group " + groupName + s);
    loadGroup(groupName);
    float af[] = toFractionalAndPrint(new float[] {
      i, j, k
    });
    // Euclidean length of the converted triple; with the example in main, (1, 0.577, 1) gives
    // about 1.53.
    norm = sqrt(af[0] * af[0] + af[1] * af[1] + af[2] * af[2]);
    applyGroup(af);
  }

  /**
   * Same pipeline as the four-argument constructor, but for a float triple; components are
   * truncated to int only in the printed label. The returned array is replaced on every call.
   */
  public float[][] analyzeGroup(float af[], int i) {
    String s = new StringBuffer().append(" form {").append(Integer.toString((int) af[0])).append(Integer.toString(
        (int) af[1])).append(Integer.toString((int) af[2])).append("}  ").toString();
    buildBasis();
    symbol = groupSymbols[i];
    groupName = new StringBuffer().append(".").append(symbol.trim()).append(".").toString();
    System.out.print(new StringBuffer().append("point group ").append(groupName).append(s).toString());
    loadGroup(groupName);
    float af1[] = toFractionalAndPrint(af);
    norm = sqrt(af1[0] * af1[0] + af1[1] * af1[1] + af1[2] * af1[2]);
    applyGroup(af1);
    return result;
  }

  float square(float f) {
    return f * f;
  }

  float sqrt(float f) {
    return (float) Math.sqrt(f);
  }

  float cos(double d) {
    return (float) Math.cos(d);
  }

  float sin(double d) {
    return (float) Math.sin(d);
  }

  /**
   * Truncates the natural log toward zero, so naturalLog(10) gives 2.0, not 2.30.
   */
  float naturalLog(int i) {
    return (int) (Math.log(i) / Math.log(Math.E));
  }

  int round(float f)  {
    return Math.round(f);
  }
  
  float abs(float f) {
    return Math.abs(f);
  }

  float acos(double d) {
    return (float) Math.acos(d);
  }

  /**
   * Zero and NaN both give 1, because only a strictly negative value passes the test.
   */
  int sign(double d) {
    return d < 0.0D ? -1 : 1;
  }

  /**
   * Left-pads with spaces to width j, so padLeft(7, 3) gives "  7". A number already j characters
   * or longer is returned unchanged.
   */
  String padLeft(int i, int j) {
    String s = Integer.toString(i);
    int k = s.length();
    for (int l = 0; l < j - k; l++)
      s = " " + s;

    return s;
  }

  /**
   * Edge lengths are fixed at 1, so only the angles shape the cell. With alpha = beta = 90 and
   * gamma = 120, the rows become (1,0,0), (-0.5,0.866,0) and (0,0,1).
   */
  void buildBasis() {
    float f = 1.0F;
    float f1 = 1.0F;
    float f2 = 1.0F;
    float f3 = alpha * (float) degToRad;
    float f4 = beta * (float) degToRad;
    float f5 = gamma * (float) degToRad;
    basis[0][0] = f;
    basis[0][1] = 0.0F;
    basis[0][2] = 0.0F;
    basis[1][0] = f1 * cos(f5);
    basis[1][1] = f1 * sin(f5);
    basis[1][2] = 0.0F;
    basis[2][0] = f2 * cos(f4);
    basis[2][1] = (f2 * (cos(f3) - cos(f4) * cos(f5))) / sin(f5);
    // The z component of c keeps the edge at unit length: with the angles above, the root is
    // sqrt(1 - 0.25) = 0.866, and dividing by sin(gamma) = 0.866 gives 1.
    basis[2][2] = (f2 * sqrt(((1.0F - square(cos(f3))) - square(cos(f4))) - square(cos(f5)) + ((2.0F * cos(f3)) * cos(f4) * cos(f5)))) / sin(f5);
    // Recomputed at every basis change, because the fractional conversions read inverseBasis
    // directly.
    inverseBasis = invert(basis);
  }

  /**
   * Computes the adjugate over the determinant. The cyclic index pairs give each cofactor its sign
   * without a separate sign factor, and writing to [j-1][i-1] transposes the cofactors.
   */
  float[][] invert(float af[][]) {
    float af1[][] = new float[3][3];
    float f = af[0][0] * (af[1][1] * af[2][2] - af[1][2] * af[2][1]) + af[0][1] * (af[1][2] * af[2][0] - af[1][0] * af[2][2]) + af[0][2] * (af[1][0] * af[2][1] - af[1][1] * af[2][0]);
    if (Math.abs(f) > 1E-006D) {
      for (int i = 1; i <= 3; i++) {
        // For i = 1, 2, 3, the pair (k, i1) runs through (2,3), (3,1), (1,2), the two rows other
        // than i in cyclic order.
        int k = i % 3 + 1;
        int i1 = k % 3 + 1;
        for (int j = 1; j <= 3; j++) {
          int l = j % 3 + 1;
          int j1 = l % 3 + 1;
          af1[j - 1][i - 1] = (af[k - 1][l - 1] * af[i1 - 1][j1 - 1] - af[k - 1][j1 - 1] * af[i1 - 1][l - 1]) / f;
        }

      }

      return af1;
    }
    // singular matrix: all zeros
    return af1;
  }

  /**
   * Multiplies inverseBasis by the vector, row by column.
   */
  float[] toFractional(float af[]) {
    float af1[] = new float[3];
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++)
        af1[i] += inverseBasis[i][j] * af[j];

    }

    return af1;
  }

  /**
   * For the triple (1,0,1) in a gamma = 120 cell, inverseBasis has rows (1,0,0), (0.577,1.155,0),
   * (0,0,1), so the result is (1, 0.577, 1).
   */
  float[] toFractionalAndPrint(float af[]) {
    float af1[] = new float[3];
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++)
        af1[i] += inverseBasis[i][j] * af[j];

    }

    System.out.println(new StringBuffer().append("#1  ").append((int) af[0]).append(" ").append((int) af[1]).append(" ")
        .append((int) af[2]).append(" -  ").append(af1[0]).append(" ").append(
            af1[1]).append(" ").append(af1[2]).toString());
    System.out.println(new StringBuffer().append("RL  ").append(inverseBasis[0][0]).append("  ").append(inverseBasis[0][1]).append("  ")
        .append(inverseBasis[0][2]).append("\n").toString());
    System.out.println(new StringBuffer().append("RL  ").append(inverseBasis[1][0]).append("  ").append(inverseBasis[1][1]).append("  ")
        .append(inverseBasis[1][2]).append("\n").toString());
    System.out.println(new StringBuffer().append("RL  ").append(inverseBasis[2][0]).append("  ").append(inverseBasis[2][1]).append("  ")
        .append(inverseBasis[2][2]).append("\n").toString());
    return af1;
  }

  /**
   * Uses basis transposed, so the result is u times row a, plus v times row b, plus w times row c.
   * This is not the row-by-vector product that snapToLattice uses.
   */
  float[] toCartesian(float af[]) {
    float af1[] = new float[3];
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++)
        af1[i] += basis[j][i] * af[j];

    }

    System.out.println(new StringBuffer().append("#uvw2hkl  ").append((int) af[0]).append(" ").append((int) af[1]).append(" ")
        .append((int) af[2]).append(" -  ").append(af1[0]).append(" ").append(
            af1[1]).append(" ").append(af1[2]).toString());
    return af1;
  }

  float[] fractionalDebug(float af[]) {
    float af1[] = new float[3];
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++)
        af1[i] += inverseBasis[i][j] * af[j];

    }

    System.out.println(new StringBuffer().append("#hkl2uvw  ").append((int) af[0]).append(" ").append((int) af[1]).append(" ")
        .append((int) af[2]).append(" -  ").append(af1[0]).append(" ").append(
            af1[1]).append(" ").append(af1[2]).toString());
    return af1;
  }

  /**
   * Multiplies basis by the point, which reverses toFractional's multiplication by inverseBasis;
   * (1, 0.577, 1) returns to (1, 0, 1).
   */
  float[] snapToLattice(float af[]) {
    float af1[] = new float[3];
    float af2[] = new float[3];
    int i = 1;
    for (int j = 0; j < 3; j++)
      af2[j] = af[j];

    for (int k = 0; k < 3; k++) {
      for (int j1 = 0; j1 < 3; j1++)
        af1[k] += basis[k][j1] * af2[j1];

    }

    float af3[] = new float[3];
    // Icosahedral points come back unrounded and unprinted, since their images are generally not
    // integer triples.
    if (groupName.indexOf("235") != -1 || groupName.indexOf("m-3-5") != -1) {
      return af1;
    }
    // Rounding applies only when every component is within 0.1 of an integer; one component off is
    // enough to switch rounding off.
    for (int l = 0; l < 3; l++)
      if (abs(af1[l] - round(af1[l])) > 0.10000000000000001D)
        i = 0;

    if (i != 0) {
      for (int i1 = 0; i1 < 3; i1++)
        af3[i1] = round(af1[i1]);

      System.out.println(new StringBuffer().append(verbose).append(" ").append(af3[0]).append(" ").append(af3[1]).append(" ")
          .append(af3[2]).append(" , ").append(af1[0]).append(" ").append(af1[1]).append(
              " ").append(af1[2]).toString());
    } else {
      System.out.println(new StringBuffer().append(" ").append(af1[0]).append(" ").append(af1[1]).append(" ").append(af1[2]).toString());
    }
    // When rounding was switched off, this array keeps its zero entries, and the raw values were
    // only printed.
    return af3;
  }

  float[] normalize(float af[]) {
    float f = sqrt(square(af[0]) + square(af[1]) + square(af[2]));
    float af1[] = new float[3];
    // A zero-length input returns the zero vector instead of dividing by zero.
    if (f == 0.0F) {
      af1[0] = 0.0F;
      af1[1] = 0.0F;
      af1[2] = 0.0F;
    } else {
      af1[0] = af[0] / f;
      af1[1] = af[1] / f;
      af1[2] = af[2] / f;
    }
    return af1;
  }

  /**
   * The search walks each '#'-separated chunk in turn, including the numeric chunks of entries it
   * passes, and stops at the first chunk that contains s. The symbols are bounded by dots so that,
   * for example, ".m-3." does not match inside ".m-3m.". If nothing matches, opCount and
   * opMatrices keep their earlier values.
   */
  void loadGroup(String s) {
    // Entries: .symbol.#group order#number of generators#generator matrices (row-major), each followed by '#'
    String s1 = ".1.#1#1#1 0 0 0 1 0 0 0 1#.-1.#2#1#-1 0 0 0 -1 0 0 0 -1#.2.#2#1#-1 0 0 0 1 0 0 0 -1#" +
        ".m.#2#1#1 0 0 0 -1 0 0 0 1#.2/m.#4#2#-1 0 0 0 1 0 0 0 -1#1 0 0 0 -1 0 0 0 1#" +
        ".m-3m.#48#3#0 1 0 1 0 0 0 0 -1#0 1 0 -1 0 0 0 0 1#0 -1 0 0 0 -1 -1 0 0#" +
        ".-43m.#24#3#0 1 0 0 0 1 1 0 0#0 -1 0 1 0 0 0 0 -1#0 0 -1 0 -1 0 1 0 0#" +
        ".m-3.#24#3#0 -1 0 0 0 -1 -1 0 0#1 0 0 0 1 0 0 0 -1#0 0 1 1 0 0 0 1 0#" +
        ".432.#24#3#0 1 0 0 0 1 1 0 0#1 0 0 0 -1 0 0 0 -1#0 1 0 -1 0 0 0 0 1#" +
        ".23.#12#3#-1 0 0 0 -1 0 0 0 1#1 0 0 0 -1 0 0 0 -1#0 1 0 0 0 1 1 0 0#" +
        ".6/mmm.#24#3#0.5  0.8660254038 0  -0.8660254038 0.5 0 0 0 1#1 0 0 0 1 0 0 0 -1#" +
        "-1 0 0 0 1 0 0 0 1#" +
        ".6mm.#12#2#0.5  0.8660254038 0  -0.8660254038 0.5 0 0 0 1#-1 0 0 0 1 0 0 0 1#" +
        ".6/m.#12#2#0.5  0.8660254038 0  -0.8660254038 0.5 0 0 0 1#1 0 0 0 1 0 0 0 -1#" +
        ".622.#12#2#0.5  0.8660254038 0  -0.8660254038 0.5 0 0 0 1#1 0 0 0 -1 0 0 0 -1#" +
        ".-6m2.#12#2#-0.5  -0.8660254038 0  0.8660254038 -0.5 0 0 0 -1#-1 0 0 0 1 0 0 0 1#" +
        ".-6.#6#1#-0.5  -0.8660254038 0  0.8660254038 -0.5 0 0 0 -1#" +
        ".6.#6#1#0.5   0.8660254038 0  -0.8660254038 0.5 0 0 0 1#" +
        ".-3m.#12#2#0.5  -0.8660254038 0 0.8660254038 0.5 0 0 0 -1#-1 0 0 0 1 0 0 0 1#" +
        ".3m.#6#2#-0.5  0.8660254038 0  -0.8660254038 -0.5 0 0 0 1#-1 0 0 0 1 0 0 0 1#" +
        ".32.#6#2#1 0 0 0 -1 0 0 0 -1#-0.5  0.8660254038 0  -0.8660254038 -0.5 0 0 0 1#" +
        ".-3.#6#1#0.5 -0.8660254038 0  0.8660254038 0.5 0 0 0 -1#" +
        ".3.#3#1#-0.5 0.8660254038 0 -0.8660254038 -0.5 0 0 0 1#" +
        ".4/mmm.#16#3#0 1 0 -1 0 0 0 0 1#1 0 0 0 1 0 0 0 -1#-1 0 0 0 1 0 0 0 1#" +
        ".-42m.#8#2#0 -1 0 1 0 0 0 0 -1#1 0 0 0 -1 0 0 0 -1#" +
        ".4mm.#8#2#0 1 0 -1 0 0 0 0 1#-1 0 0 0 1 0 0 0 1#" +
        ".4/m.#8#2#0 1 0 -1 0 0 0 0 1#1 0 0 0 1 0 0 0 -1#" +
        ".422.#8#2#0 1 0 -1 0 0 0 0 1#1 0 0 0 -1 0 0 0 -1#" +
        ".-4.#4#1#0 -1 0 1 0 0 0 0 -1#" +
        ".4.#4#1#0 1 0 -1 0 0 0 0 1#" +
        ".mmm.#8#3#-1 0 0 0 1 0 0 0 1#1 0 0 0 -1 0 0 0 1#1 0 0 0 1 0 0 0 -1#" +
        ".mm2.#4#2#-1 0 0 0 1 0 0 0 1#-1 0 0 0 -1 0 0 0 1#" +
        ".222.#4#2#1 0 0 0 -1 0 0 0 -1#-1 0 0 0 -1 0 0 0 1#" +
        ".235.#120#4#0.5 0.30902 -0.80902 0.30902 0.80902 0.5 0.80902 -0.5 0.30902#0 0 1 1 0 0 0 1 0#-1 0 0 0 -1 0 0 0 1#1 0 0 0 -1 0 0 0 -1#" +
        ".m-3-5.#120#5#0.5 0.30902 -0.80902 0.30902 0.80902 0.5 0.80902 -0.5 0.30902#0 0 1 1 0 0 0 1 0#-1 0 0 0 -1 0 0 0 1#1 0 0 0 -1 0 0 0 -1#-1 0 0 0 -1 0 0 0 -1#";
    int i = 0;
    boolean flag = true;
    while (s1.length() > 1 && flag) {
      int l = s1.indexOf('#');
      String s2 = s1.substring(0, l);
      s1 = s1.substring(l + 1);
      // After a hit, the next two chunks are the group order and the generator count, for example
      // 12 and 2 for ".-3m.".
      if (s2.lastIndexOf(s) != -1) {
        flag = false;
        int i1 = s1.indexOf('#');
        String s3 = s1.substring(0, i1);
        String s4 = s1.substring(i1 + 1);
        // generateOrbit receives the group order as j but never reads it.
        groupOrder = (int) Double.valueOf(s3).doubleValue();
        int j1 = s4.indexOf('#');
        String s5 = s4.substring(0, j1);
        s1 = s4.substring(j1 + 1);
        opCount = (int) Double.valueOf(s5).doubleValue();
        // Each matrix chunk holds nine whitespace-separated numbers read row by row;
        // StringTokenizer skips the double spaces in some entries.
        for (int k1 = 0; k1 < opCount; k1++) {
          int l1 = s1.indexOf('#');
          String s6 = s1.substring(0, l1);
          s1 = s1.substring(l1 + 1);
          StringTokenizer stringtokenizer = new StringTokenizer(s6);
          for (int i2 = 0; i2 < 3; i2++) {
            for (int j2 = 0; j2 < 3; j2++) {
              String s7 = stringtokenizer.nextToken();
              opMatrices[k1][i2][j2] = (float) Double.valueOf(s7).doubleValue();
            }
          }
        }
      }
    }
    // The angles are reset for every group, because gamma may still be 120 from a previous call.
    // The checks below read the field groupName, not the argument s.
    gamma = beta = alpha = 90F;
    if (groupName.lastIndexOf(".6/mmm.") != -1 || groupName.lastIndexOf(".6mm.") != -1 || groupName.lastIndexOf(".6/m.") != -1  || groupName.lastIndexOf(".622.") != -1
        || groupName.lastIndexOf(".-6m2.") != -1 || groupName.lastIndexOf(".-6.") != -1 || groupName.lastIndexOf(".6.") != -1) {
      gamma = 120F;
    }
    if (groupName.lastIndexOf(".-3m.") != -1 ||  groupName.lastIndexOf(".3m.") != -1 ||  groupName.lastIndexOf(".32.") != -1 || groupName.lastIndexOf(".-3.") != -1 
        || groupName.lastIndexOf(".3.") != -1) {
      gamma = 120F;
    }
    // Must follow the angle change so that basis and inverseBasis match the new cell before the
    // triple is converted.
    buildBasis();
  }

  /**
   * For each of the first i generators, the points collected so far are snapshotted into af4. From
   * each snapshot point, the generator is applied over and over, and each image is appended to af1
   * if it is neither already present nor the zero vector. Points added during a generator's pass
   * are not used as starting points in that same pass.
   */
  float[][] generateOrbit(float af[], int i, int j) {
    float af1[][] = new float[120][3];
    int i1 = 0;
    int j1 = 0;
    float f = 0.01F;
    float af2[] = new float[3];
    float af3[] = new float[3];
    // Snapshot of af1 at the start of the current generator's pass, so appending to af1 does not
    // change which points are used as starting points.
    float af4[][] = new float[130][3];
    af1[0][0] = af[0];
    af1[0][1] = af[1];
    af1[0][2] = af[2];
    for (int k = 0; k < i; k++) {
      int i2 = j1;
      for (int i3 = 0; i3 <= j1; i3++) {
        af4[i3][0] = af1[i3][0];
        af4[i3][1] = af1[i3][1];
        af4[i3][2] = af1[i3][2];
      }

      for (int l = 0; l <= i2; l++) {
        af3[0] = af4[l][0];
        af3[1] = af4[l][1];
        af3[2] = af4[l][2];
        int exit = 0;
        // apply the generator repeatedly until the cycle closes or hits a known point
        while (exit != 1) {
          for (int j3 = 0; j3 < 3; j3++)
            af2[j3] = 0.0F;

          for (int k3 = 0; k3 < 3; k3++) {
            for (int l3 = 0; l3 < 3; l3++)
              af2[k3] += opMatrices[k][k3][l3] * af3[l3];

          }

          int exit2 = 0;
          // The chain stops when an image returns, within 0.01 per component, to the point it
          // started from, or matches any point already stored.
          if ((abs(af4[l][0] - af2[0]) < f) && (abs(af4[l][1] - af2[1]) < f) &&
              (abs(af4[l][2] - af2[2]) < f)) {
            exit2 = 1;
          } else {
            for (int m = 0; m <= j1; m++) {
              if ((abs(af1[m][0] - af2[0]) < f) && (abs(af1[m][1] - af2[1]) < f) &&
                  (abs(af1[m][2] - af2[2]) < f)) {
                exit2 = 1;
              }
            }
            // Capping j1 at 119 keeps the index inside the 120 rows of af1.
            if (exit2 == 0 && j1 < 119 && ((af2[0] != 0.0F) || (af2[1] != 0.0F) || (af2[2] != 0.0F))) {
              j1++;
              af1[j1][0] = af2[0];
              af1[j1][1] = af2[1];
              af1[j1][2] = af2[2];
            }
          } 
          af3[0] = af2[0];
          af3[1] = af2[1];
          af3[2] = af2[2];
          if (exit2 != 0) {
            exit = 1;
          }
        } 
      }

    }

    // j1 is the last filled index, so the count is one more; the input alone gives 1.
    pointCount = j1 + 1;
    System.out.print(new StringBuffer().append("nhkl=").append(pointCount).append("\n\n").toString());
    return af1;
  }

  /**
   * result is sized from the pointCount that generateOrbit leaves, so it must be allocated after
   * that call.
   */
  void applyGroup(float af[]) {
    pointCount = 1;
    points = generateOrbit(af, opCount, groupOrder);
    result = new float[pointCount][3];
    for (int j = 0; j < pointCount; j++) {
      result[j] = snapToLattice(points[j]);
    }

  }

  /**
   * Builds the form {101} in group -3m (index 13), whose gamma is 120; output goes only to
   * standard out.
   */
  public static void main(String s[]) {
      new FORM(1, 0, 1, 13);
      }
  
}
