/*
 * Reads and writes photo EXIF metadata through ExifInterface. readPhotoInfo pulls the date, camera
 * model and GPS tags, converts the rational degree/minute/second strings to signed decimal degrees
 * with parseDmsToDegrees, reformats the date with formatExifDate and returns a PhotoInfo.
 * saveExifGps goes the other way: decimal degrees become rational triples via toDms and the sign
 * moves into the N/S or E/W reference tag, so values it writes read back through
 * parseDmsToDegrees.
 */
package com.garnovex.basiccommon;

import android.content.ContentValues;
import android.content.Context;
import android.media.ExifInterface;
import android.widget.Toast;

import com.vividsolutions.jts.geom.Coordinate;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * EXIF 信息管理工具类（GPS + 基础属性）
 */
public class ExifHelper {

    /**
     * Result of readPhotoInfo: latitude and longitude are signed decimal degrees, south and west
     * negative, and are 0.0 when the GPS tags are absent.
     */
    public static class PhotoInfo {
        private String date;      // 拍摄日期
        private String model;     // 相机型号
        private double latitude;  // 纬度
        private double longitude; // 经度
        private String remark;    // 备注

        public PhotoInfo(String date, String model, double lat, double lng, String remark) {
            this.date = date;
            this.model = model;
            this.latitude = lat;
            this.longitude = lng;
            this.remark = remark;
        }
    }

    // ==================== 核心方法1：读取 EXIF 信息 ====================
    /**
     * 读取照片的 EXIF 基础信息 + GPS 坐标
     * @param filePath 照片本地路径
     * @return 封装后的实体类，路径为空或文件不存在时返回 null
     */
    public static PhotoInfo readPhotoInfo(String filePath) {
        // Only a null path or a missing file yields null; any other failure still returns a
        // PhotoInfo.
        if (filePath == null) return null;
        File file = new File(filePath);
        if (!file.exists()) return null;

        // These stay null if the ExifInterface constructor throws, giving an empty date and zero
        // coordinates below.
        String date = null;
        String model = null;
        String latRef = null;
        String lngRef = null;
        String latStr = null;
        String lngStr = null;
        try {
            ExifInterface exif = new ExifInterface(filePath);

            // ========== 读取基础 EXIF 属性 ==========
            exif.getAttribute("FNumber");
            date = exif.getAttribute(ExifInterface.TAG_DATETIME);
            exif.getAttribute("ExposureTime");
            exif.getAttribute("Flash");
            exif.getAttribute("FocalLength");
            exif.getAttribute("ImageLength");
            exif.getAttribute("ImageWidth");
            exif.getAttribute("ISOSpeedRatings");
            exif.getAttribute("Make");
            model = exif.getAttribute(ExifInterface.TAG_MODEL);
            exif.getAttribute("Orientation");
            exif.getAttribute("WhiteBalance");

            // ========== 读取 GPS 原始信息 ==========
            latRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            lngRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            latStr = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            lngStr = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // ========== 解析 GPS ==========
        Coordinate coordinate = new Coordinate(parseDmsToDegrees(latStr, latRef), parseDmsToDegrees(lngStr, lngRef));

        // ========== 封装结果 ==========
        return new PhotoInfo(
            formatExifDate(date),
            model,
            coordinate.x,
            coordinate.y,
            null
        );
    }

    // ==================== 核心方法2：保存经纬度方向到 EXIF ====================
    /**
     * The caller gives decimal degrees under the GPSLatitudeRef / GPSLongitudeRef keys; they are
     * written as degrees, minutes and seconds with their N/S and E/W references.
     */
    public static void saveExifGps(Context context, String filePath, ContentValues contentValues) {

        try {
            // The Ref keys carry decimal degrees, not hemisphere letters; a missing or non-numeric
            // value throws, which the catch reports through the failure toast without touching the
            // file.
            double latitude = Double.parseDouble(contentValues.getAsString(ExifInterface.TAG_GPS_LATITUDE_REF));
            double longitude = Double.parseDouble(contentValues.getAsString(ExifInterface.TAG_GPS_LONGITUDE_REF));

            ExifInterface exif = new ExifInterface(filePath);
            // toDms drops the sign, so the hemisphere is kept only in the reference tags written
            // next.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toDms(latitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude < 0 ? "S" : "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toDms(longitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude < 0 ? "W" : "E");
            // Nothing reaches the file until saveAttributes; the set calls only change the
            // in-memory tags.
            exif.saveAttributes();
            Toast.makeText(context, "Exif信息保存成功", Toast.LENGTH_SHORT).show();

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, "Exif信息保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    // ==================== 私有工具方法 ====================
    /**
     * Degrees as the EXIF rational triple, seconds to 1/1000: 31.5 gives "31/1,30/1,0/1000".
     */
    private static String toDms(double degrees) {
        // Rounding to whole thousandths of an arc-second before splitting keeps seconds below 60;
        // for -22.123456, millis is 79644442, giving "22/1,7/1,24442/1000".
        long millis = Math.round(Math.abs(degrees) * 3600000);
        return (millis / 3600000) + "/1," + (millis / 60000 % 60) + "/1," + (millis % 60000) + "/1000";
    }

    /**
     * DMS 格式坐标转换为度
     */
    private static double parseDmsToDegrees(String dmsStr, String ref) {
        // Returns 0.0 when either tag is missing; otherwise expects three comma-separated
        // numerator/denominator parts.
        if (dmsStr == null || ref == null) return 0.0;

        String[] dms = dmsStr.split(",");
        String[] deg = dms[0].split("/");
        double degree = Double.parseDouble(deg[0].trim()) / Double.parseDouble(deg[1].trim());

        String[] min = dms[1].split("/");
        double minute = Double.parseDouble(min[0].trim()) / Double.parseDouble(min[1].trim());

        String[] sec = dms[2].split("/");
        double second = Double.parseDouble(sec[0].trim()) / Double.parseDouble(sec[1].trim());

        // With "22/1,7/1,24442/1000" this is 22 + 7/60 + 24.442/3600, about 22.123456, negated
        // below when ref is S.
        double result = degree + (minute / 60) + (second / 3600);

        // 南纬/西经为负数
        if ("S".equals(ref) || "W".equals(ref)) {
            result = -result;
        }
        return result;
    }

    /**
     * 将 EXIF 时间转换为 yyyy-MM-dd HH:mm:ss 格式
     */
    private static String formatExifDate(String exifTime) {
        if (exifTime == null || exifTime.isEmpty()) return "";
        try {
            // EXIF stores the date part with colons; only those separators change to dashes, and
            // the time part is carried over as parsed.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            Date date = inputFormat.parse(exifTime);
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A string that does not match the EXIF pattern is returned unchanged.
        return exifTime;
    }
}
