/*
 * Stateless static helpers for the import code: converting streams and times to text, comparing
 * yyyy-MM-dd HH:mm:ss strings, rendering a BitMatrix as a Bitmap, splitting text into ints, taking
 * one string array minus another, and finding a FAT mount point from the shell mount command. No
 * method calls another or shares state.
 */
package com.garnovex.fileimport;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.common.BitMatrix;
import com.garnovex.basiccommon.BasicConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CommonUtils {

    /**
     * Reads the stream to its end with the platform default charset. readLine strips line breaks,
     * so "a\nb" returns "ab". On an IOException, the text read so far is returned. Closing the
     * reader also closes is.
     */
    public static String readStream(InputStream is) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String nextLine = null;
            while ((nextLine = reader.readLine()) != null) {
                sb.append(nextLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public static String formatTimestamp(Long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // timestamp is in seconds and is scaled to milliseconds, so 90 becomes 90000. The result
        // uses the device's default time zone, and a null timestamp throws on unboxing.
        return format.format(new Date(timestamp * 1000));
    }

    public static Bitmap toBitmap(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] rawData = new int[w * h];
        // i walks columns and j walks rows, so pixel (i, j) goes to index i + j * w in row-major
        // order. With w = 3, the pixel at column 2, row 1 lands at index 5, which matches the
        // stride w given to setPixels.
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int color = Color.WHITE;
                if (matrix.get(i, j)) {
                    color = Color.BLACK;
                }
                rawData[i + (j * w)] = color;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Returns the result of Calendar.compareTo: negative if dateStr1 is earlier, 0 if the two are
     * equal, positive if it is later. Both strings must match yyyy-MM-dd HH:mm:ss. If either fails
     * to parse, 0 is returned, the same value as for equal times.
     */
    public static int compareDateStrings(String dateStr1,String dateStr2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        try {
            c1.setTime(df.parse(dateStr1));
            c2.setTime(df.parse(dateStr2));
        } catch (ParseException e) {
            System.err.println("error");
            return 0;
        }
        int result = c1.compareTo(c2);
        if (result == 0)
            System.out.println("c1==c2");
        else if (result < 0)
            System.out.println("c1<c2");
        else
            System.out.println("c1>c2");
        return result;
    }

    public static String formatFileTime(File file) {
        Date date = new Date(file.lastModified());
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * separator is a regular expression, so "." or "|" must be escaped. Empty fields become 0, so
     * ",1" gives [0, 1]. split drops trailing empties, so "1,," gives [1]. Non-numeric fields
     * throw NumberFormatException.
     */
    public static int[] splitToIntArray(String separator, String source){
        String parts[] = source.split(separator);
        for(int iCount = 0; iCount < parts.length; iCount ++){
            if (parts[iCount].isEmpty() || parts[iCount] == null){
                parts[iCount] = "0";
            }
        }
        int values[]= new int[parts.length];
        for(int i=0;i<values.length;i++){
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    public static String[] subtractArrays(String[] array1, String[] array2){
        // If exactly one array is null, the other is returned unchanged.
        if (array1 == null && array2 != null){
            return array2;
        }else if (array1 != null && array2 == null){
            return array1;
        }

        // The result is as long as the longer input. Elements of array2 that are not in array1
        // fill it from index 0, and the remaining slots stay null. Example: array1 {a, b} and
        // array2 {b, c} give {c, null}.
        String array[] = new String[array1.length >= array2.length ? array1.length : array2.length];
        boolean found = false;
        int num = 0;
        for (int i = 0; i < array2.length; i++) {
            found = false;
            for (int j = 0; j < array1.length; j++) {
                if (array2[i].equals(array1[j])) {
                    found = true;
                }
            }
            if (!found) {
                array[num] = array2[i];
                num++;
            }
        }
        return array;
    }

    public static String findFatMountPoint() {
        String fatPath = "";
        Process mountProcess = null;
        try {
            Runtime runtime = Runtime.getRuntime();
            mountProcess = runtime.exec("mount");// 这个命令会打印出mount信息，读取
            InputStream data = mountProcess.getInputStream();//返回值就是命令行的返回值，可以读取
            InputStreamReader streamReader = new InputStreamReader(data);
            BufferedReader br = new BufferedReader(streamReader);
            String line = null;
            while ((line = br.readLine()) != null) {
                // Only lines that name fat and name neither secure nor asec count. The second
                // space-separated field is taken as the mount point, and the app's own storage
                // directory is skipped. A later match overwrites an earlier one, so the last such
                // line wins, and "" means none was found.
                if (!line.contains("secure") && !line.contains("asec")
                        && line.contains("fat")) {
                    String fields[] = line.split(" ");
                    if (fields != null && fields.length > 1 && !BasicConfig.getInstance(null).getSoftwareStorageDirectory().equalsIgnoreCase(fields[1])) {
                        fatPath = fields[1];
                    }
                }
            }

            data.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mountProcess != null) {
                try {
                    mountProcess.getInputStream().close();
                    mountProcess.getErrorStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mountProcess.destroy();
            }
        }

        return fatPath;
    }
}
