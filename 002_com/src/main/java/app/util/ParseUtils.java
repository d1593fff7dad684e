/*
 * Converts WGS84 latitude, longitude and height to Earth-centred X, Y, Z coordinates, measures
 * distances and bearings, packs and unpacks numbers as byte arrays, computes two kinds of
 * checksum, and parses text leniently. Encoders and decoders must agree on byte order: intToByte
 * and byteToInt put the high byte first, while float2Bytes and bytes2Float put the low byte first.
 * The only shared state is crcTable, which cmdCrc8 reads for each byte it checks.
 */
package app.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ParseUtils {

    /*
     * BLHtoXYZ 利用大地坐标换算空间直角坐标（WGS84）
     * 输入参数：
     *	dlat    纬度（deg）
     * 	dlon    经度（deg）
     * 	dhgt    大地高（m）
     * 输出参数
     *	px      X坐标（m）
     *	py      Y坐标（m）
     *	pz      Z坐标（m）
     * 返回值：无
     */
    public static void BLHtoXYZ(double dlat, double dlon,double dhgt,double[] px,double[] py,double[] pz)
    {
        // Converts degrees to radians. The results go out through element 0 of px, py and pz, so
        // each must be a non-null array of length at least 1.
        double dB=dlat*3.141592653589793/180.0,dL=dlon*3.141592653589793/180.0;
        // WGS84 第一偏心率的平方
        double E2=0.0066943799901413165;
        double n,dsinB=Math.sin(dB);

        // 6378137.0 为 WGS84 地球长半轴，0.9933056200098587 即 1 - E2
        n=6.378137E06/Math.sqrt(1.0 - E2*dsinB*dsinB);
        // n is the radius of curvature in the prime vertical at this latitude; X and Y use n plus
        // height, and Z scales n by 1 - E2. Latitude 0, longitude 0 and height 0 give sin B = 0
        // and n = 6378137, so X = 6378137 m, Y = 0 and Z = 0.
        px[0]=(n+dhgt)*Math.cos(dB)*Math.cos(dL);
        py[0]=(n+dhgt)*Math.cos(dB)*Math.sin(dL);
        pz[0]=(n*0.9933056200098587+dhgt)*Math.sin(dB);
    }


    //求两点之间的距离
    public static double getDistance(double latA, double lonA, double altA, double latB, double lonB, double altB) {

        // Single-element arrays serve as out-parameters for BLHtoXYZ.
        double[] XA = new double[1];
        double[] YA = new double[1];
        double[] ZA = new double[1];
        double[] XB = new double[1];
        double[] YB = new double[1];
        double[] ZB = new double[1];


        // 地心系坐标
        BLHtoXYZ(latA, lonA, altA, XA, YA, ZA);
        BLHtoXYZ(latB, lonB, altB, XB, YB, ZB);

        // This is a straight-line chord through the ellipsoid in metres, not a path along the
        // surface, and it includes the height difference. Two points at latitude 0 and longitude 0
        // with heights 0 and 100 give 100.
        return Math.sqrt(Math.pow(XA[0] - XB[0], 2) + Math.pow(YA[0] - YB[0], 2) + Math.pow(ZA[0] - ZB[0], 2));
    }

    /**
     * Plane Euclidean distance in the caller's units: (0,0) to (3,4) gives 5.
     */
    public static double getDistance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2));
    }

    //求两点之间的方位角
    public static double getAzimuth(double x1, double y1, double x2, double y2) {
        // atan2 takes dy first, so the angle is measured from the +x axis toward +y. Its range is
        // -180 to 180, and negative values get 360 added: (0,0) to (0,-1) gives -90, returned as
        // 270. Coincident points give 0.
        double azimuth = Math.atan2(y2 - y1, x2 - x1) * 180 / 3.141592653589793;
        if (azimuth < 0)
            azimuth = 360.0 + azimuth;
        return azimuth;
    }

    /**
     * b[0] is the high byte and b[1] the low byte, each made 0..255 before it is added, so {0x12,
     * 0x34} gives 0x1234. Only the first two elements are read.
     */
    public static char byteToChar(byte[] b) {
        int i = 0;
        int z;
        z = b[0] >= 0 ? b[0] : b[0] + 256;
        i += z;
        i = i * 256;
        z = b[1] >= 0 ? b[1] : b[1] + 256;
        i += z;
        return (char) i;
    }

    /**
     * Reads bytes[0..3] high byte first, each made unsigned, and multiplies by 256 after each of
     * the first three. {0, 0, 1, 2} gives 258. When bytes[0] is 0x80 or more, the int
     * multiplication wraps and gives the negative two's-complement value.
     */
    public static int byteToInt(byte[] bytes) {
        int value = 0;
        int i = 0;
        while (i < 3) {
            value += (bytes[i] >= 0) ? (bytes[i]) : ((bytes[i] + 256));
            value = value * 256;
            i = i + 1;
        }
        value = (bytes[3] >= 0) ? (value + bytes[3]) : (value + (bytes[3] + 256));
        return value;
    }

    /**
     * bytes[0] fills bits 0-7 and bytes[7] fills bits 56-63. The & 0xff stops sign extension of
     * negative bytes. The bits are then read as an IEEE 754 double, the same result as
     * bytes2Double. Arrays from doubleToByte or double2Bytes read back correctly here; arrays from
     * doubleToBytes do not.
     */
    public static double byteToDouble(byte[] bytes) {
        long l = 0;
        l = bytes[0] & 0xff;
        l = l | ((long) (bytes[1] & 0xff) << 8);
        l = l | ((long) (bytes[2] & 0xff) << 16);
        l = l | ((long) (bytes[3] & 0xff) << 24);
        l = l | ((long) (bytes[4] & 0xff) << 32);
        l = l | ((long) (bytes[5] & 0xff) << 40);
        l = l | ((long) (bytes[6] & 0xff) << 48);
        l = l | ((long) (bytes[7] & 0xff) << 56);

        //将二进制数转化为double
        return Double.longBitsToDouble(l);
    }

    public static double bytes2Double(byte[] arr) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value |= ((long) (arr[i] & 0xff)) << (8 * i);
        }
        return Double.longBitsToDouble(value);
    }

    /**
     * Reads four bytes low byte first as float bits, the inverse of float2Bytes.
     */
    public static float bytes2Float(byte[] arr) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (arr[i] & 0xff) << (8 * i);
        }
        return Float.intBitsToFloat(value);
    }

    /**
     * Writes the high byte first, so 'A' gives {0x00, 0x41}; byteToChar reverses it.
     */
    public static byte[] charToByte(char res) {
        int temp = res;
        byte[] b = new byte[2];
        for (int i = b.length - 1; i > -1; i--) {
            b[i] = Integer.valueOf(temp & 0xff).byteValue();  //将最低字节保存在数组末尾
            temp = temp >> 8; // 向右移8位
        }

        return b;  //高位字节在前，低位字节在后
    }


    /**
     * @param bytes 需要生成校验的目标
     * @return 校验和
     * @Description: 生成校验和（从下标2开始累加）
     */
    public static byte[] genCheckSum(byte[] bytes) {
        // CK_A adds each byte from index 2 onward, CK_B adds each new CK_A, and the byte casts
        // wrap both modulo 256. {h, h, 1, 2} gives CK_A 1 then 3 and CK_B 1 then 4, returning {3,
        // 4}. Arrays of length 2 or less return {0, 0}. All bytes to the end are summed, so the
        // array must end where the checked data ends.
        byte ret[] = new byte[2];
        byte CK_A = 0;
        byte CK_B = 0;
        for (int i = 2; i < bytes.length; i++) {
            CK_A = (byte) (CK_A + bytes[i]);
            CK_B = (byte) (CK_B + CK_A);
        }
        ret[0] = CK_A;
        ret[1] = CK_B;
        return ret;
    }

    /**
     * Returns 0 for null, empty, out-of-range or non-numeric text, so a real 0 and a failed parse
     * look the same.
     */
    public static int parseInt(String str) {
        int ret = 0;
        try {
            ret = Integer.parseInt(str);
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Uses the same lenient rule, returning 0.0 on any failure, including null.
     */
    public static double parseDouble(String str) {
        double ret = 0f;
        try {
            ret = Double.parseDouble(str);
        } catch (Exception ex) {
        }
        return ret;
    }

    // 将 ddmm.mmmm 格式的坐标转换为度
    public static double parsePosition(String str) {
        // Integer division by 100 gives whole degrees and the remainder gives minutes, which are
        // divided by 60. "3015.5000" gives d = 30 and minutes 15.5, so 30 + 15.5/60 = 30.258333.
        // Null, empty or unparsable text gives 0.
        double ret = 0f;
        if (!TextUtils.isEmpty(str)) {
            ret = parseDouble(str);
            int d = (int) (ret / 100.0);
            ret = d + (ret % 100.0) / 60.0;
        }
        return ret;
    }


    /*
     * 返回当前的字符串时间
     *
     * @return String 当前时间
     */
    public static String getStringTime() {
        // Uses the default locale and time zone, and the digits run from year down to seconds, so
        // these strings sort in time order. Creating the formatter per call means no instance is
        // shared between threads.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String ret = fmt.format(new Date(System.currentTimeMillis())); // 当期日期
        return ret;
    }


    /*
     * 生成所有输入数组的合并数组
     *
     * @params byte[]... 所有的输入数组
     *
     * @return byte[] 合并后的数组
     */
    public static byte[] byteConcat(byte[]... bytes) {

        /*
         * 求出所有数组的总长度
         */
        int length = 0;
        // With no arrays the result is empty; a null element throws NullPointerException here.
        for (byte[] b : bytes) {
            length += b.length; // 累加长度
        }

        /*
         * 新建内存
         */
        byte[] org = new byte[length]; // 存放合并所有数组的字节数组
        int offset = 0; // 相对源数组的偏移量
        // Copies in argument order, so {1, 2} and {3} give {1, 2, 3}.
        for (byte[] b : bytes) {
            System.arraycopy(b, 0, org, offset, b.length);
            offset += b.length;
        }
        return org;
    }

    /**
     * 将int转为高字节在前，低字节在后的byte数组
     */
    public static byte[] intToByte(int n) {
        byte[] b = new byte[4];
        // 新建内存
        int temp = n;
        // Only the low 8 bits are kept at each step, so the arithmetic shift's sign fill does no
        // harm and negatives encode as two's-complement bytes. 258 gives {0, 0, 1, 2}.
        for (int i = b.length - 1; i > -1; i--) {
            b[i] = Integer.valueOf(temp & 0xff).byteValue();  //将最低字节保存在数组末尾
            temp = temp >> 8; // 向右移8位
        }

        return b;  //高位字节在前，低位字节在后
    }

    /**
     * 将short转为低字节在前，高字节在后的byte数组
     */
    public static byte[] shortToByteArray(int s) {
        // Writes the low 16 bits of s, low byte first, so 0x1234 gives {0x34, 0x12}; higher bits
        // are dropped.
        byte[] targets = new byte[2];
        for (int i = 0; i < 2; i++) {
            int offset = i * 8;
            targets[i] = (byte) ((s >>> offset) & 0xff);
        }
        return targets;
    }

    /**
     * 将long的低4字节转为低字节在前，高字节在后的byte数组
     */
    public static byte[] longToByteArray(long s) {
        byte[] targets = new byte[4];
        for (int i = 0; i < 4; i++) {
            int offset = i * 8;
            targets[i] = (byte) ((s >>> offset) & 0xff);
        }
        return targets;
    }

    /**
     * Writes low byte first, readable by byteToDouble and bytes2Double. doubleToLongBits turns
     * every NaN into one standard pattern, while double2Bytes keeps raw bits. For all other values
     * the two produce the same array.
     */
    public static byte[] doubleToByte(double d) {
        byte[] b = new byte[8];
        Long l = Double.doubleToLongBits(d);
        for (int i = 0; i < b.length; i++) {
            b[i] = l.byteValue();
            l = l >> 8;
        }
        return b;

    }

    /**
     * Writes the high byte first, the reverse of doubleToByte, so byteToDouble and bytes2Double
     * need this array reversed.
     */
    public static byte[] doubleToBytes(double d) {
        byte[] b = new byte[8];
        long i = Double.doubleToLongBits(d);
        b[0] = (byte) (i >>> 56);
        b[1] = (byte) (i >>> 48);
        b[2] = (byte) (i >>> 40);
        b[3] = (byte) (i >>> 32);
        b[4] = (byte) (i >>> 24);
        b[5] = (byte) (i >>> 16);
        b[6] = (byte) (i >>> 8);
        b[7] = (byte) (i >>> 0);
        return b;
    }

    public static byte[] double2Bytes(double d) {
        long value = Double.doubleToRawLongBits(d);
        byte[] byteRet = new byte[8];
        for (int i = 0; i < 8; i++) {
            byteRet[i] = (byte) ((value >> 8 * i) & 0xff);
        }
        return byteRet;
    }

    /**
     * Writes raw bits low byte first, so NaN payloads survive; bytes2Float reads them back.
     */
    public static byte[] float2Bytes(float f) {
        // 把float转换为byte[]
        int fbit = Float.floatToRawIntBits(f);

        byte[] byteRet = new byte[4];
        for (int i = 0; i < 4; i++) {
            byteRet[i] = (byte) ((fbit >> 8 * i) & 0xff);
        }
        return byteRet;
    }

    /**
     * Checks bytes[offset] to bytes[offset + length - 1], starting at 0xFF. Each byte is XORed in
     * and the value replaced by the table entry at that index; & 0xFF makes the signed byte an
     * index of 0..255. length 0 returns 0xFF, and the range must lie inside bytes.
     */
    public static byte cmdCrc8(byte[] bytes, int offset, int length) {
        byte crc = (byte) 0xFF;
        for (int i = offset; i < offset + length; i++) {
            crc = (byte) (crc ^ bytes[i]);
            crc = crcTable[(crc & 0x000000FF)];
        }
        return crc; // 返回的值即为该校验码
    }


    /**
     * Indexed 0..255, so it needs an entry for every index. It is public and mutable, and any
     * change alters every later cmdCrc8 result.
     */
    public static byte[] crcTable = {(byte) 0x00, (byte) 0x91,
            (byte) 0xE3, (byte) 0x72, (byte) 0x07, (byte) 0x96, (byte) 0xE4,
            (byte) 0x75, (byte) 0x0E, (byte) 0x9F, (byte) 0xED, (byte) 0x7C,
            (byte) 0x09, (byte) 0x98, (byte) 0xEA, (byte) 0x7B, (byte) 0x1C,
            (byte) 0x8D, (byte) 0xFF, (byte) 0x6E, (byte) 0x1B, (byte) 0x8A,
            (byte) 0xF8, (byte) 0x69, (byte) 0x12, (byte) 0x83, (byte) 0xF1,
            (byte) 0x60, (byte) 0x15, (byte) 0x84, (byte) 0xF6, (byte) 0x67,
            (byte) 0x38, (byte) 0xA9, (byte) 0xDB, (byte) 0x4A, (byte) 0x3F,
            (byte) 0xAE, (byte) 0xDC, (byte) 0x4D, (byte) 0x36, (byte) 0xA7,
            (byte) 0xD5, (byte) 0x44, (byte) 0x31, (byte) 0xA0, (byte) 0xD2,
            (byte) 0x43, (byte) 0x24, (byte) 0xB5, (byte) 0xC7, (byte) 0x56,
            (byte) 0x23, (byte) 0xB2, (byte) 0xC0, (byte) 0x51, (byte) 0x2A,
            (byte) 0xBB, (byte) 0xC9, (byte) 0x58, (byte) 0x2D, (byte) 0xBC,
            (byte) 0xCE, (byte) 0x5F, (byte) 0x70, (byte) 0xE1, (byte) 0x93,
            (byte) 0x02, (byte) 0x77, (byte) 0xE6, (byte) 0x94, (byte) 0x05,
            (byte) 0x7E, (byte) 0xEF, (byte) 0x9D, (byte) 0x0C, (byte) 0x79,
            (byte) 0xE8, (byte) 0x9A, (byte) 0x0B, (byte) 0x6C, (byte) 0xFD,
            (byte) 0x8F, (byte) 0x1E, (byte) 0x6B, (byte) 0xFA, (byte) 0x88,
            (byte) 0x19, (byte) 0x62, (byte) 0xF3, (byte) 0x81, (byte) 0x10,
            (byte) 0x65, (byte) 0xF4, (byte) 0x86, (byte) 0x17, (byte) 0x48,
            (byte) 0xD9, (byte) 0xAB, (byte) 0x3A, (byte) 0x4F, (byte) 0xDE,
            (byte) 0xAC, (byte) 0x3D, (byte) 0x46, (byte) 0xD7, (byte) 0xA5,
            (byte) 0x34, (byte) 0x41, (byte) 0xD0, (byte) 0xA2, (byte) 0x33,
            (byte) 0x54, (byte) 0xC5, (byte) 0xB7, (byte) 0x26, (byte) 0x53,
            (byte) 0xC2, (byte) 0xB0, (byte) 0x21, (byte) 0x5A, (byte) 0xCB,
            (byte) 0xB9, (byte) 0x28, (byte) 0x5D, (byte) 0xCC, (byte) 0xBE,
            (byte) 0x2F, (byte) 0xE0, (byte) 0x71, (byte) 0x03, (byte) 0x92,
            (byte) 0xE7, (byte) 0x76, (byte) 0x04, (byte) 0x95, (byte) 0xEE,
            (byte) 0x7F, (byte) 0x0D, (byte) 0x9C, (byte) 0xE9, (byte) 0x78,
            (byte) 0x0A, (byte) 0x9B, (byte) 0xFC, (byte) 0x6D, (byte) 0x1F,
            (byte) 0x8E, (byte) 0xFB, (byte) 0x6A, (byte) 0x18, (byte) 0x89,
            (byte) 0xF2, (byte) 0x63, (byte) 0x11, (byte) 0x80, (byte) 0xF5,
            (byte) 0x64, (byte) 0x16, (byte) 0x87, (byte) 0xD8, (byte) 0x49,
            (byte) 0x3B, (byte) 0xAA, (byte) 0xDF, (byte) 0x4E, (byte) 0x3C,
            (byte) 0xAD, (byte) 0xD6, (byte) 0x47, (byte) 0x35, (byte) 0xA4,
            (byte) 0xD1, (byte) 0x40, (byte) 0x32, (byte) 0xA3, (byte) 0xC4,
            (byte) 0x55, (byte) 0x27, (byte) 0xB6, (byte) 0xC3, (byte) 0x52,
            (byte) 0x20, (byte) 0xB1, (byte) 0xCA, (byte) 0x5B, (byte) 0x29,
            (byte) 0xB8, (byte) 0xCD, (byte) 0x5C, (byte) 0x2E, (byte) 0xBF,
            (byte) 0x90, (byte) 0x01, (byte) 0x73, (byte) 0xE2, (byte) 0x97,
            (byte) 0x06, (byte) 0x74, (byte) 0xE5, (byte) 0x9E, (byte) 0x0F,
            (byte) 0x7D, (byte) 0xEC, (byte) 0x99, (byte) 0x08, (byte) 0x7A,
            (byte) 0xEB, (byte) 0x8C, (byte) 0x1D, (byte) 0x6F, (byte) 0xFE,
            (byte) 0x8B, (byte) 0x1A, (byte) 0x68, (byte) 0xF9, (byte) 0x82,
            (byte) 0x13, (byte) 0x61, (byte) 0xF0, (byte) 0x85, (byte) 0x14,
            (byte) 0x66, (byte) 0xF7, (byte) 0xA8, (byte) 0x39, (byte) 0x4B,
            (byte) 0xDA, (byte) 0xAF, (byte) 0x3E, (byte) 0x4C, (byte) 0xDD,
            (byte) 0xA6, (byte) 0x37, (byte) 0x45, (byte) 0xD4, (byte) 0xA1,
            (byte) 0x30, (byte) 0x42, (byte) 0xD3, (byte) 0xB4, (byte) 0x25,
            (byte) 0x57, (byte) 0xC6, (byte) 0xB3, (byte) 0x22, (byte) 0x50,
            (byte) 0xC1, (byte) 0xBA, (byte) 0x2B, (byte) 0x59, (byte) 0xC8,
            (byte) 0xBD, (byte) 0x2C, (byte) 0x5E, (byte) 0xCF};


}
