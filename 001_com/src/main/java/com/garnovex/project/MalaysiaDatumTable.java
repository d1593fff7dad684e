/*
 * Holds thirteen-entry lookup tables of fixed numeric parameters, plus STATE_NAMES with one name
 * per entry. Every array has 13 entries, so one index picks matching values across all tables and
 * the matching name. There are no methods; callers read the public static arrays directly.
 */
package com.garnovex.project;

/**
 * Only static fields, so nothing needs an instance. final fixes each array reference, but any code
 * can still assign its elements, and that write is then seen by every reader of the table.
 */
public class MalaysiaDatumTable {
    /**
     * Each entry is computed once when the class loads; for example, -98.00 / 1e4 = -0.0098. The
     * twelfth entry divides by 1e5 instead, which gives 454 / 1e5 = 0.00454.
     */
    public static final double[] dxOffsets = {  -98.00 / 1e4,  229.00 / 1e4,  -55.00 / 1e4,
            -132.00 / 1e4,   35.00 / 1e4, -190.00 / 1e4, -402.00 / 1e4,
            1201.00 / 1e4,   74.00 / 1e4,  164.00 / 1e4,
            97.00 / 1e4,   454.00 / 1e5,   23.00 / 1e4 };

    public static final double[] dyOffsets = { -2.08710,   -1.67791,    0.09802,
            0.04887,  -0.70331,   -2.05550,
            -1.17721,  -0.65021,   -1.85804,
            -0.94169,  -1.26936,   -1.05487,
            0.12995 };

    public static final double[] dzOffsets = { -5.27113, -43.47877, -16.90028,
            -19.75190, -48.43400, -15.85000,
            -15.97246, -15.75245, -15.53100,
            -39.34054, -38.99859, -26.99523,
            -8.66038 };

    public static final double[] rxRotations = {-0.47547, -0.78177, 3.08499,
            -5.29544, -7.83333, -0.87963,
            2.36266, -3.58230, -0.26344,
            -4.55691, -2.48409, -4.56972,
            4.43690 };

    /**
     * Index 4 holds 0.00000 here and in rzRotations.
     */
    public static final double[] ryRotations = {-0.64384, -0.71284, 1.30902,
            -1.48678,  0.00000, -0.85008,
            -0.47438,  0.62127,  0.69030,
            -1.11538, -0.09546, -2.38486,
            1.61249 };

    public static final double[] rzRotations = {0.58805, -0.00789, -0.43245,
            1.39966,  0.00000,  0.51332,
            0.31267, -0.85946, -0.80353,
            1.73550,  0.38284,  1.43565,
            -1.96429 };

    public static final double[] scaleFactors = {0.021, -0.0139,   0.0093,
            -0.011,   -0.002,  0.0142,
            -0.0392, -0.1127,  0.0167,
            0.0098,   -0.0085, -0.01114,
            0.0022 };

    public static final double[] inverseDx = {  5.29886,   43.48222,   16.79903,   19.88167,   47.88313, 15.96743,
            16.45555,   15.98562,   15.74953,   39.34524,   38.94896, 27.09565,
            8.65674 };

    public static final double[] inverseDy = { -1.83579,   -1.60907,    0.03457,   -0.08787,   -0.097433, -1.75774,
            -1.60681,   -1.29342,   -1.98886,   -0.98511,   -1.19500, -0.88007,
            0.21035 };

    /**
     * Index 4 is 0.000 here and in inverseRx.
     */
    public static final double[] inverseDz = { -0.74017,    0.02231,    2.12603,   -3.60882,    0.000,     -0.77691,
            0.79414,    1.27091,    1.13755,   -2.53941,   -0.42360, -4.10737,
            3.95148 };

    public static final double[] inverseRx = {  0.17978,    0.28692,   -1.83988,    2.40011,    0.000,      0.84104,
            -1.33406,    1.81814,   -0.37557,    2.35634,    1.13201,  2.26095,
            -2.29659 };

    public static final double[] inverseRy = { -0.66614,   -0.05668,    1.14088,   -1.63052,    0.00000,   -0.57895,
            0.56153,    0.18890,    0.92214,   -1.56404,   -0.44895, -2.38064,
            2.52198 };

    /**
     * Indices 5 to 8 share one value, and so do indices 9 and 10; semiMinorAxes repeats the same
     * grouping.
     */
    public static final double[] semiMajorAxes = {11227.927,  32818.535,  32402.468,  14918.998,  29837.058, 20402.611,
            20402.611,  20402.611,  20402.611,  26737.765,  26737.765, 20245.210,
            27187.737 };

    public static final double[] semiMinorAxes = {30745.124,  14652.327,  23123.367,  21786.154,  13032.613, 24530.257,
            24530.257,  24530.257,  24530.257,  15613.508,  15613.508, 19407.061,
            27071.372 };

    /**
     * Non-zero only at indices 3, 9, 10 and 11; heightOffsetsB is non-zero only at indices 3 and
     * 11.
     */
    public static final double[] heightOffsetsA = {0.000,    0.000,    0.000,  -47.152,    0.000,    0.000,
            0.000,    0.000,    0.000,   6633.947,   6633.947, 2781.802,
            0.000 };

    public static final double[] heightOffsetsB = {0.000,    0.000,    0.000,  -12.030,    0.000,    0.000,
            0.000,    0.000,    0.000,    0.000,    0.000, -1081.656,
            0.000 };

    /**
     * Gives the name for each index used by the arrays above; its length of 13 matches theirs, so
     * the names and values stay aligned by position.
     */
    public static final String[] STATE_NAMES = { "Johor", "Kedah/Perlis", "Kelantan", "NS/Melaka", "P.Pinang", "Pahang Barat Daya",
            "Pahang Barat Laut", "Pahang Tenggara", "Pahang Timur Laut", "Perak Selatan", "Perak Utara", "Selangor",
            "Terengganu" };
}
