/*
 * Collects static helpers for a surveying client: geodetic distance and bearing math, unit
 * conversion and labels, angle formatting and parsing, attribute prefill values, and construction
 * of PointRecord objects. Unit and angle codes are read from the BasicConfig singleton on each
 * call, so the numbers and the labels follow whatever setting is current at that moment. The live
 * position and fix time come from the ActivationConfig singleton, and grid/geodetic conversion
 * goes through ProjectManager's coordinate transform. Each new point is chained to the current
 * record of the point layer (row 0 of PointLayerManager's file) to get its segment and running
 * total distance.
 */
package com.garnovex.basiccommon;

import android.content.Context;
import android.graphics.PointF;

import com.garnovex.control.ActivationConfig;
import com.garnovex.control.MapViewport;
import com.garnovex.project.PointLayerManager;
import com.garnovex.project.ProjectManager;
import com.garnovex.southcxxlib.dicsvg.CheckBoxField;
import com.garnovex.southcxxlib.dicsvg.DateValue;
import com.garnovex.southcxxlib.dicsvg.AttributeField;
import com.garnovex.southcxxlib.dicsvg.FieldDef;
import com.garnovex.southcxxlib.dicsvg.FieldList;
import com.garnovex.southcxxlib.dicsvg.IntField;
import com.garnovex.southcxxlib.dicsvg.MenuFieldInfo;
import com.garnovex.southcxxlib.dicsvg.OptionInfo;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;
import com.garnovex.southcxxlib.dicsvg.TextField;
import com.garnovex.southcxxlib.dicsvg.TimeValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GeoUtils {

    /**
     * format3Decimals is the pattern the attribute code below applies to altitude text.
     */
    public static String format3Decimals = "%.3f";
    public static String format4Decimals = "%.4f";
    /**
     * These are public and mutable; coordFormat and defaultFormat take the reference held by
     * format3Decimals at class load, so reassigning format3Decimals later does not change them.
     */
    public static String coordFormat = format3Decimals;
    public static String defaultFormat = format3Decimals;

    /**
     * Straight-line distance in the plane; the point builders pass north/east values to get the
     * segment length to the previous record. Example: (0, 0) to (3, 4) gives 5.
     */
    public static double distance2D(double dXFrom, double dYFrom, double dXTo, double dYTo)
    {
        return Math.sqrt(Math.pow(dXFrom - dXTo,2) + Math.pow(dYFrom - dYTo,2));
    }

    /**
     * Chord length between two geodetic points: each latitude/longitude/height triple (degrees,
     * degrees, meters) becomes earth-centred X/Y/Z through blhToXyz, then the ordinary 3D
     * Euclidean distance is taken, so it measures through the earth rather than along its surface.
     */
    public static double distance3D(double dBFrom, double dLFrom, double dHFrom, double dBTo, double dLTo, double dHTo)
    {
        // One-element arrays serve as out-parameters for blhToXyz.
        double[] dX = new double[1];
        double[] dY = new double[1];
        double[] dZ = new double[1];
        double[] dX1 = new double[1];
        double[] dY1 = new double[1];
        double[] dZ1 = new double[1];
        GeoUtils.blhToXyz(dBFrom, dLFrom, dHFrom, dX, dY, dZ);
        GeoUtils.blhToXyz(dBTo, dLTo, dHTo, dX1, dY1, dZ1);

        return Math.sqrt(Math.pow(dX[0] - dX1[0],2) + Math.pow(dY[0] - dY1[0],2) + Math.pow(dZ[0] - dZ1[0],2));
    }

    /**
     * Same result as distance3D under a second name.
     */
    public static double calculateDistance(double dBFrom, double dLFrom, double dHFrom, double dBTo, double dLTo, double dHTo)
    {
        return distance3D(dBFrom, dLFrom, dHFrom, dBTo, dLTo, dHTo);
    }

    /**
     * Converts latitude and longitude in degrees plus ellipsoidal height in meters to
     * earth-centred Cartesian coordinates, writing each result into element 0 of the matching
     * array, so every array needs at least one element. Example: latitude 0, longitude 0, height 0
     * gives X = 6378137, Y = 0, Z = 0.
     */
    public static void blhToXyz(double dBp, double dLp, double dHp, double[] dX, double[] dY, double[] dZ)
    {
        final double pi = 3.14159265358979323846264338327950288419716939937510582;
        // Semi-major axis in meters and first eccentricity squared of the WGS84 ellipsoid.
        double dA = 6378137.0;
        double dE = 0.0066943799901413165;

        double latRad = dBp * pi / 180;
        double lonRad = dLp * pi / 180;
        // Radius of curvature in the prime vertical at this latitude; it equals dA at the equator
        // and grows toward the poles.
        double N = dA / Math.sqrt(1 - dE * Math.sin(latRad) * Math.sin(latRad));

        dX[0] = (N + dHp) * Math.cos(latRad) * Math.cos(lonRad);
        dY[0] = (N + dHp) * Math.cos(latRad) * Math.sin(lonRad);
        // Z uses N·(1 − e²) because the ellipsoid is flattened along the polar axis.
        dZ[0] = (N * (1 - dE) + dHp) * Math.sin(latRad);
    }

    // 计算方位角
    public static double azimuth(double dX1, double dY1, double dX2, double dY2){
        // Direction from point 1 to point 2 in degrees in [0, 360), measured from the X axis
        // toward the Y axis; with X as north and Y as east this is a clockwise bearing. Examples:
        // a step of +1 in Y gives 90, −1 in X gives 180, and −1 in Y gives −90, which the check
        // below shifts to 270.
        double fAzimuth = Math.atan2((dY2 - dY1),(dX2 - dX1)) * 180.0 / Math.PI;
        // Two equal points give atan2(0, 0) = 0, so the result is 0 rather than undefined.
        if (fAzimuth < 0.0){
            fAzimuth +=360;
        }
        return fAzimuth;
    }

    /**
     * Converts with the area unit code currently stored in BasicConfig; getAreaUnit reads the same
     * code, so value and label stay paired while the setting is unchanged.
     */
    public static double squareMetersToDefaultArea(double dSquareMeters)
    {
        return squareMetersToAreaUnit(dSquareMeters, BasicConfig.getInstance(null).getUnitArea());  // 读取配置
    }

    // 获取当前面积单位
    public static String getAreaUnit()
    {
        // Codes 0–2 are metric, 10–13 imperial and 20 the Chinese mu; any other code gives an
        // empty label, matching squareMetersToAreaUnit, which returns plain square meters for such
        // codes.
        String strUnit = "";
        switch (BasicConfig.getInstance(null).getUnitArea())
        {
            case 0:
                strUnit = "km2";
                break;
            case 1:
                strUnit = "ha";
                break;
            case 2:
                strUnit = "m2";
                break;

            //英制
            case 10:
                strUnit = "sq.ft";
                break;
            case 11:
                strUnit = "arce";
                break;
            case 12:
                strUnit = "sq.mi";
                break;
            case 13:
                strUnit = "sq.nmi";
                break;

            // 中制
            case 20:
                strUnit = "亩";
                break;
            default:
                strUnit = "";
                break;
        }
        return strUnit;
    }

    // 平方米 转化为 输出面积单位
    public static double squareMetersToAreaUnit(double dSquareMeters, int nUnit)
    {
        // Example: 10000 m² is 0.01 with code 0, 1 with code 1 and 15 with code 20 (10000 ×
        // 0.0015). Codes outside the listed cases reach the final return and come back unchanged.
        switch (nUnit)
        {
            case 0:
                return dSquareMeters / 1e6;
            case 1:
                return dSquareMeters / 1e4;
            case 2:
                return dSquareMeters;

            case 10:
                // Dividing twice by 0.3048 m per foot gives square feet, so 1 m² is about 10.764
                // sq.ft.
                return dSquareMeters / 0.3048 / 0.3048;
            case 11:
                // 247.10538 acres per square kilometer, hence the division by 1e6.
                return dSquareMeters * 247.10538 / 1e6;
            case 12:
                return dSquareMeters * 0.3861 / 1e6;
            case 13:
                return dSquareMeters / 1854.55 / 1854.55;

            case 20:
                return dSquareMeters * 0.0015;
        }
        return dSquareMeters;
    }

    // 格式化 坐标、距离等普通数值
    public static String formatCoord(double dValue)
    {
        // Three decimals with an English locale so the separator is always a point, whatever the
        // device locale; 12.34567 gives "12.346".
        return String.format(Locale.ENGLISH,"%.3f", dValue);
    }

    /**
     * Alias of formatCoord.
     */
    public static String format(double dValue)
    {
        return formatCoord(dValue);
    }

    // 米 转化为 当前长度单位
    public static double metersToDefaultUnit(double dMeters)
    {
        // Same pattern as squareMetersToDefaultArea, but with the length unit code that
        // getDistanceUnit labels.
        return metersToUnit(dMeters, BasicConfig.getInstance(null).getUnitLength());  // 读取配置
    }

    // 获取当前长度单位
    public static String getDistanceUnit()
    {
        // Codes 0–4 run from kilometer down to millimeter, 10–14 are imperial and nautical, 20–23
        // traditional Chinese units; unknown codes give an empty label.
        String strUnit = "";
        switch (BasicConfig.getInstance(null).getUnitLength())
        {
            case 0:
                strUnit = "km";
                break;
            case 1:
                strUnit = "m";
                break;
            case 2:
                strUnit = "dm";
                break;
            case 3:
                strUnit = "cm";
                break;
            case 4:
                strUnit = "mm";
                break;


            //英制
            case 10:
                strUnit = "in";
                break;
            case 11:
                strUnit = "ft";
                break;
            case 12:
                strUnit = "yd";
                break;

            case 13:
                strUnit = "mi";
                break;
            case 14:
                strUnit = "nmi";
                break;

            // 中制
            case 20:
                strUnit = "里";
                break;
            case 21:
                strUnit = "丈";
                break;
            case 22:
                strUnit = "尺";
                break;
            case 23:
                strUnit = "寸";
                break;
            default:
                strUnit = "";
                break;
        }
        return strUnit;
    }

    // 米 转化为 输出长度单位
    public static double metersToUnit(double dMeters, int nUnit)
    {
        // Example: 1000 m is 1 with code 0, about 3280.84 with code 11 (1000 / 0.3048), 2 with
        // code 20 and 3000 with code 22. Unknown codes return meters unchanged, matching the empty
        // label from getDistanceUnit.
        switch (nUnit)
        {
            case 0:
                return dMeters / 1e3;
            case 1:
                return dMeters;
            case 2:
                return dMeters * 10;
            case 3:
                return dMeters * 1e2;
            case 4:
                return dMeters * 1e3;

            case 10:
                return dMeters / 0.0254;
            case 11:
                return dMeters / 0.3048;
            case 12:
                return dMeters / 0.9144;
            case 13:
                return dMeters / 0.9144 / 1760.0; //英里
            case 14:
                return dMeters / 1854.55; //海里

            case 20:
                return dMeters / 500.0;
            case 21:
                return dMeters * 0.3;
            case 22:
                return dMeters * 3.0;
            case 23:
                return dMeters * 30.0;
        }
        return dMeters;
    }

    // 格式化 坐标、距离等普通数值
    public static String formatDecimals(double dValue, int precision)
    {
        // The precision counts four digits that are not decimals, mirroring the seconds field of
        // formatCoordinate; precision 7 builds "%.3f" and prints 1.23456 as "1.235".
        String strFormat;
        // Expects precision of at least 4: 8 gives "%.4f".
        strFormat = "%." + (precision - 4) + "f";
        return String.format(Locale.ENGLISH,strFormat, dValue);
    }

    /**
     * Alias of formatDecimals.
     */
    public static String formatDigits(double dValue, int precision)
    {
        return formatDecimals(dValue, precision);
    }

    // 格式化 坐标、距离等普通数值
    public static String formatWithMode(double dValue,int nMode,int precision)
    {
        // Formats with an explicit angle mode instead of the configured one; the attribute code
        // calls it with mode 1 and precision 8 for latitude and longitude text.
        return formatCoordinate(dValue, nMode,precision,false);
    }

    // 格式化 坐标、距离等普通数值
    public static String formatWithDefaultMode(double dValue,int precision,boolean   canPlus)
    {
        // The mode is the BasicConfig angle unit, the same setting parseAngle reads, so the text
        // produced here is in the form parseAngleWithMode expects for that mode.
        int nMode = BasicConfig.getInstance(null).getUnitAngle();
        return formatCoordinate(dValue, nMode,precision,canPlus);
    }

    /**
     * formatAngle and formatDegree both forward unchanged to formatWithDefaultMode.
     */
    public static String formatAngle(double dValue, int precision, boolean canPlus)
    {
        return formatWithDefaultMode(dValue, precision, canPlus);
    }

    public static String formatDegree(double dValue, int precision, boolean canPlus)
    {
        return formatWithDefaultMode(dValue, precision, canPlus);
    }

    /**
     * Builds the value to prefill for attribute column nFieldCol of feature row nFieldRow. Field
     * definitions come from the project's dictionary file, while objectLayerFile supplies the
     * row's current record. When that record can be reached the value is derived from it, either
     * advanced by the field's increment or taken from the live fix; otherwise the field's declared
     * default is used. Unrecognised styles, and fields with no default, give an empty string.
     */
    public static String getAttributeDisplayValue(SvgDocument objectLayerFile, int nFieldRow, short nFieldCol)
    {
        int iValue;
        String strValue;
        String strRetValue = new String("");
        SimpleDateFormat  simpleDateFormat;

        // The field list is looked up in the project dictionary by row, independently of
        // objectLayerFile.
        FieldList nodeFieldList = ProjectManager.getInstance().getDicSvgFile().getFieldList(nFieldRow);

        // moveToFeature succeeds only when the row has a current record to copy from; getValueText
        // then reads that record's column.
        if (objectLayerFile.moveToFeature(nFieldRow, objectLayerFile.getCurrentRecord(nFieldRow)))
        {
            AttributeField attribute = nodeFieldList.getAttribute(nFieldCol);
            strValue = objectLayerFile.getValueText(nFieldCol);
            switch (attribute.getStyle())
            {
                // Integer fields reuse the previous value advanced by the field's increment
                // through incrementNumberSuffix, e.g. "12" with increment 1 becomes "13";
                // increment 0 leaves it unchanged.
                case DDENTITY_ATTRIBUTE_STYLE_INT32:
                    IntField nodeInt = new IntField();
                    nodeFieldList.readIntField(nFieldCol, nodeInt);
                    iValue = nodeInt.getIncrement();
                    strRetValue = incrementNumberSuffix(strValue,iValue);
                    break;
                case DDENTITY_ATTRIBUTE_STYLE_DOUBLE:
                    FieldDef nodeDouble = new FieldDef();
                    nodeFieldList.fillFieldDef(nFieldCol, nodeDouble);
                    // The decimal-place count is spliced into the pattern below, e.g. 3 builds
                    // "%.3f".
                    String decimalPlaces = String.format("%d", nodeDouble.getDecimalPlaces());
                    String strFormatted;

                    // Fields linked to "B", "L" or "H" take latitude, longitude or altitude from
                    // the current ActivationConfig fix, e.g. 3 places and latitude 30.51253 give
                    // "30.513".
                    if (nodeDouble.getLinkedField().compareTo("B") == 0)
                    {
                        strFormatted = String.format("%." + decimalPlaces + "f", ActivationConfig.getInstance().getLatitude());
                    }
                    else if (nodeDouble.getLinkedField().compareTo("L") == 0)
                    {
                        strFormatted = String.format("%." + decimalPlaces + "f", ActivationConfig.getInstance().getLongitude());
                    }
                    else if (nodeDouble.getLinkedField().compareTo("H") == 0)
                    {
                        strFormatted = String.format("%." + decimalPlaces + "f", ActivationConfig.getInstance().getAltitude());
                    }
                    else
                    {
                        // Unlinked doubles add the increment to the previous value, and
                        // String.valueOf ignores the decimal places, so "1.5" plus 1 prints as
                        // "2.5".
                        strFormatted = String.valueOf(Double.valueOf(strValue) + nodeDouble.getIncrement());
                    }

                    strRetValue = strFormatted;
                    break;

                case DDENTITY_ATTRIBUTE_STYLE_TEXT:
                    TextField nodeText = new TextField();
                    nodeFieldList.readTextField(nFieldCol, nodeText);
                    // Text fields linked to latitude or longitude become signed degrees, minutes
                    // and seconds with four second decimals, e.g. 30.5125333 gives
                    // "+030°30′45.1200″"; altitude uses three decimals.
                    if (nodeText.getLinkedField().compareTo("B") == 0)
                    {
                        double dValueLatDouble = ActivationConfig.getInstance().getLatitude();
                        strRetValue = formatWithMode(dValueLatDouble,1,8);
                    }
                    else if (nodeText.getLinkedField().compareTo("L") == 0)
                    {
                        double dValueLonDouble = ActivationConfig.getInstance().getLongitude();
                        strRetValue = formatWithMode(dValueLonDouble,1,8);
                    }
                    else if (nodeText.getLinkedField().compareTo("H") == 0)
                    {
                        strRetValue = String.format(Locale.ENGLISH,format3Decimals, ActivationConfig.getInstance().getAltitude());
                    }
                    else
                    {
                        // Unlinked text is treated as a counter, e.g. "T1" becomes "T2" and "Pa"
                        // becomes "Pb" with increment 1.
                        iValue = nodeText.getIncrement();
                        strRetValue = incrementNumberSuffix(strValue,iValue);
                    }
                    break;
                case DDENTITY_ATTRIBUTE_STYLE_DATE:
                    // Date and time both come from the fix time, formatted by SimpleDateFormat in
                    // the device's default time zone.
                    simpleDateFormat   = new   SimpleDateFormat("yyyy-MM-dd");
                    Date curDate = new Date(ActivationConfig.getInstance().getFixTime());
                    strRetValue = simpleDateFormat.format(curDate);
                    break;
                case DDENTITY_ATTRIBUTE_STYLE_TIME:
                    simpleDateFormat   = new   SimpleDateFormat("HH:mm:ss");
                    Date curTime = new Date(ActivationConfig.getInstance().getFixTime());
                    strRetValue = simpleDateFormat.format(curTime);
                    break;
                // Menu and check-box styles repeat the previous record's text unchanged.
                case DDENTITY_ATTRIBUTE_STYLE_MENU:
                    strRetValue = strValue;
                    break;
                case DDENTITY_ATTRIBUTE_STYLE_CHECK_BOX:
                    strRetValue = strValue;
                    break;
                case DDENTITY_ATTRIBUTE_STYLE_MUL_CHECK_BOX:
                    strRetValue = strValue;
                    break;
                default:
                    strRetValue = "";
                    break;
            }

        }
        else
        {
            // No record to copy: fall back to the defaults declared in the field definitions.
            AttributeField attribute = nodeFieldList.getAttribute(nFieldCol);
            switch (attribute.getStyle())
            {
                case DDENTITY_ATTRIBUTE_STYLE_INT32:
                    IntField nodeInt = new IntField();
                    nodeFieldList.readIntField(nFieldCol, nodeInt);
                    // Without a declared default the integer field stays empty.
                    if (nodeInt.hasDefaultValue())
                    {
                        iValue = nodeInt.getDefaultValue();
                        strRetValue = String.valueOf(iValue);
                    }
                    break;

            case DDENTITY_ATTRIBUTE_STYLE_DOUBLE:
                FieldDef nodeDouble = new FieldDef();
                nodeFieldList.fillFieldDef(nFieldCol, nodeDouble);
                String decimalPlaces = String.format("%d", nodeDouble.getDecimalPlaces());
                String strFormatted = "";

                if (nodeDouble.getLinkedField().compareTo("B") == 0)
                {
                    strFormatted = String.format("%." + decimalPlaces + "f", ActivationConfig.getInstance().getLatitude());
                }
                else if (nodeDouble.getLinkedField().compareTo("L") == 0)
                {
                    strFormatted = String.format("%." + decimalPlaces + "f", ActivationConfig.getInstance().getLongitude());
                }
                else if (nodeDouble.getLinkedField().compareTo("H") == 0)
                {
                    strFormatted = String.format("%." + decimalPlaces + "f", ActivationConfig.getInstance().getAltitude());
                }
                else
                {
                    // An unlinked double without a declared default stays empty.
                    if (nodeDouble.hasDefaultValue())
                        strFormatted = String.valueOf(nodeDouble.getDefaultValue());
                }

                strRetValue = strFormatted;
                break;

            case DDENTITY_ATTRIBUTE_STYLE_TEXT:
                TextField nodeText = new TextField();
                nodeFieldList.readTextField(nFieldCol, nodeText);
                if (nodeText.getLinkedField().compareTo("B") == 0)
                {
                    double dValueLatDouble = ActivationConfig.getInstance().getLatitude();

                    strRetValue = formatWithMode(dValueLatDouble,1,8);
                }
                else if (nodeText.getLinkedField().compareTo("L") == 0)
                {
                    double dValueLonDouble = ActivationConfig.getInstance().getLongitude();

                    strRetValue = formatWithMode(dValueLonDouble,1,8);
                }
                else if (nodeText.getLinkedField().compareTo("H") == 0)
                {
                    strRetValue = String.format(Locale.ENGLISH,format3Decimals, ActivationConfig.getInstance().getAltitude());
                }
                else
                {
                    if (nodeText.hasDefaultValue())
                        strRetValue = nodeText.getDefaultValue();
                    else
                        strRetValue = "";
                }
                break;

            case DDENTITY_ATTRIBUTE_STYLE_DATE:
                simpleDateFormat   = new   SimpleDateFormat("yyyy-MM-dd");
                Date curDate = new Date(ActivationConfig.getInstance().getFixTime());
                strRetValue = simpleDateFormat.format(curDate);
                break;
            case DDENTITY_ATTRIBUTE_STYLE_TIME:
                simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                Date curTime = new Date(ActivationConfig.getInstance().getFixTime());
                strRetValue = simpleDateFormat.format(curTime);
                break;
            case DDENTITY_ATTRIBUTE_STYLE_MENU:
                MenuFieldInfo attriMenu = new  MenuFieldInfo();
                nodeFieldList.fillMenuInfo(nFieldCol, attriMenu);
                strRetValue = attriMenu.getDefaultValue();
                break;
            case DDENTITY_ATTRIBUTE_STYLE_CHECK_BOX:
                CheckBoxField checkBoxField = new CheckBoxField();
                nodeFieldList.readCheckBoxField(nFieldCol, checkBoxField);

                // A single check box is encoded as "1" when checked by default and "0" otherwise.
                if (checkBoxField.isDefaultChecked())
                    strRetValue = "1";
                else
                    strRetValue = "0";
                break;
            case DDENTITY_ATTRIBUTE_STYLE_MUL_CHECK_BOX:
                OptionInfo optionInfo = new OptionInfo();
                nodeFieldList.fillOptionInfo(nFieldCol, optionInfo);

                // Multi-option fields take their default text as stored in the option info.
                strRetValue = optionInfo.getDefaultValue();
                break;
            default:
                strRetValue = "";
                break;
            }
        }
        return strRetValue;
    }

    /**
     * Advances the trailing counter of a label by nAddValue. Trailing letters count within their
     * case like spreadsheet column names (z is followed by aa), trailing digits as a decimal
     * number, and trailing other characters are set aside while the part before them is advanced
     * recursively. A non-positive step or an empty string returns the input unchanged.
     */
    public static final String incrementNumberSuffix(String strValue,int nAddValue){
        if (nAddValue <= 0 || strValue.length() == 0)
            return strValue;

        String strValueRetIncrement = strValue;
        char cLastChar =   strValue.charAt(strValue.length() - 1);
        // Room left before the end of the alphabet: shift the last letter in place, e.g. "B3a"
        // plus 2 gives "B3c".
        if ((cLastChar >= 'a' && cLastChar <= 'z' - nAddValue ) ||
                (cLastChar >= 'A' && cLastChar <= 'Z' - nAddValue ))
        {
            char cNewChar = (char)(cLastChar + nAddValue);
            StringBuffer sbNewChar = new StringBuffer(strValue);
            sbNewChar.setCharAt(strValue.length() - 1, cNewChar);
            strValueRetIncrement = sbNewChar.toString();
        }
        else if ((cLastChar > 'z' - nAddValue && cLastChar <= 'z') ||
                (cLastChar > 'Z' - nAddValue && cLastChar <= 'Z'))
        {
            // Overflow past z/Z: the last letter wraps and a carry of one moves left. Examples:
            // "az" plus 1 gives "ba", "1Z" plus 1 inserts a letter after the digit and gives
            // "1AA", and "z" plus 1 runs off the front and gives "aa".
            StringBuffer sbNewChar = new StringBuffer(strValue);
            int i = 0;
            for (i = strValue.length() - 2; i >= 0; i--)
            {
                // 向前进位: a-y/A-Y 加1后结束, z/Z 回到 a/A 后继续进位, 其他字符后插入新字母
                if ((strValue.charAt(i) >= 'a' && strValue.charAt(i) <= 'y') ||
                        (strValue.charAt(i) >= 'A' && strValue.charAt(i) <= 'Y'))
                {
                    char  cNewChar = (char)(strValue.charAt(i) + 1);
                    sbNewChar.setCharAt(i, cNewChar);
                    break;
                }
                else if (strValue.charAt(i) == 'z' || strValue.charAt(i) == 'Z')
                {
                    // z or Z minus 25 is a or A; the loop continues so the carry reaches the next
                    // character to the left.
                    char  cNewChar = (char)(strValue.charAt(i) - 25);
                    sbNewChar.setCharAt(i, cNewChar);
                }
                else
                {
                    char  cChar = 'A';
                    if (cLastChar > 'z' - nAddValue && cLastChar <= 'z')
                    {
                        cChar = 'a';
                    }
                    // A non-letter stops the carry: a new letter, lowercase when the last letter
                    // was lowercase, is inserted just after it.
                    sbNewChar.insert(i + 1, cChar);

                    break;
                }
            }

            // i below 0 means every earlier character was z/Z, so the carry becomes a new leading
            // letter.
            if (i < 0)
            {
                char  cChar = 'A';
                if (cLastChar > 'z' - nAddValue && cLastChar <= 'z')
                {
                    cChar = 'a';
                }
                sbNewChar.insert(0, cChar);
            }

            // 'z' − 'a' equals 'Z' − 'A', so this one formula wraps both cases; it reduces to the
            // last letter plus nAddValue minus 26, e.g. 'Z' plus 1 gives 'A'.
            char  cNewChar = (char)(cLastChar + nAddValue - 'z' +  'a' - 1);
            sbNewChar.setCharAt(sbNewChar.length() - 1, cNewChar);

            strValueRetIncrement = sbNewChar.toString();
        }
        else if (cLastChar >= '0' && cLastChar <= '9')
        {
            // 取末尾最多6位连续数字
            StringBuffer strNumber = new StringBuffer("");

            // Stopping after six digits keeps the later Integer.valueOf at most 999999; for
            // "1234567" the run is "234567" and the leading "1" stays in the prefix.
            for (int i = strValue.length() - 1; i >= 0 && strValue.length() - i < 7; i--)
            {
                char cNumber = strValue.charAt(i);
                if ((cNumber < '0' || cNumber > '9'))
                {
                    break;
                }

                strNumber.insert(0, cNumber);	//前面插入
            }

            // Leading zeros are dropped before parsing, so they stay in the untouched prefix; an
            // all-zero run becomes "0", e.g. "P000" plus 1 gives "P001".
            StringBuffer strNumberNoZero = new StringBuffer("");
            for (int i = 0; i < strNumber.length(); i++)
            {
                char cNumber = strNumber.charAt(i);
                if (strNumberNoZero.length() != 0 || cNumber != '0')
                    strNumberNoZero.append(cNumber);
            }

            if (strNumberNoZero.length() == 0 && strNumber.length() != 0)
                strNumberNoZero = new StringBuffer("0");

            if (strNumber.length() == 0)
            {
                StringBuffer strNewValue = new StringBuffer(strValue);
                strNewValue.append(cLastChar);
                strValueRetIncrement = strNewValue.toString();
            }
            else
            {
                int nOldValue = Integer.valueOf(strNumberNoZero.toString());

                int nNewValue = nOldValue + nAddValue;

                // Only the digits after the leading zeros are replaced, e.g. "A99" plus 1 gives
                // "A100" and "P007" plus 2 gives "P009".
                strValueRetIncrement = strValue.substring(0, strValue.length() - strNumberNoZero.length())+  nNewValue;
            }

        }
        else
        {
            //先找到最后一个数字或字母的位置，对前面部分递增，再把后面的其他字符append进最后的string后
            int i = strValue.length() - 1;
            // Example of the split described above: "P7-" plus 1 advances "P7" to "P8" and puts
            // "-" back, giving "P8-".
            for (; i >= 0; i--)
            {
                if ((strValue.charAt(i) >= '0' && strValue.charAt(i) <= '9') ||
                        (strValue.charAt(i) >= 'a' && strValue.charAt(i) <= 'z') ||
                        (strValue.charAt(i) >= 'A' && strValue.charAt(i) <= 'Z'))
                    break;
            }

            // No digit or letter anywhere: "0" is appended, so "--" becomes "--0".
            if (i < 0)
            {
                StringBuffer strRet = new StringBuffer(strValue);
                strRet.append("0");
                strValueRetIncrement = strRet.toString();
            }
            else
            {
                i++;
                String  strRet = strValue.substring(i);
                String  strIncrement = strValue.substring(0, i);

                StringBuffer strRetNew = new StringBuffer(incrementNumberSuffix(strIncrement, nAddValue));
                strRetNew.append(strRet);

                strValueRetIncrement = strRetNew.toString() ;
            }
        }

        return strValueRetIncrement;
    }

    /**
     * Parses with the BasicConfig angle mode, the counterpart of formatWithDefaultMode.
     */
    public static final double parseAngle(String strValue){
        int nMode = BasicConfig.getInstance(null).getUnitAngle();
        return parseAngleWithMode(strValue,nMode);
    }

    // 当前角度格式为 1 时按 3 (度.分秒) 解析输入
    public static double parseAngleInput(String strValue){
        // Example: with display mode 1, "30.3045" is read as D.MMSS and gives 30.5125 (30 + 30/60
        // + 45/3600); other modes pass through unchanged.
        int nMode = BasicConfig.getInstance(null).getUnitAngle();
        return parseAngleWithMode(strValue, nMode == 1 ? nMode + 2 : nMode);
    }

    /**
     * Converts angle text to decimal degrees. A leading "+" or "-" is removed and the sign applied
     * at the end. Mode 1 takes ° ′ ″ symbols, mode 2 colon-separated D:M:S, mode 3 D.MMSS, mode 4
     * degrees and decimal minutes, any other mode a plain decimal. Empty text gives 0, and any
     * exception during parsing, null input included, is caught and returns 0 with the sign
     * dropped.
     */
    public static final double parseAngleWithMode(String strValue,int nAngleUnit){
        double dRet = 0;
        boolean bNegative = false;
        try {

            if (strValue.length() <= 0)
                return 0.0;
            if (strValue.charAt(0) == '-') {
                strValue = strValue.substring(1);
                bNegative = true;
            } else if (strValue.charAt(0) == '+') {
                strValue = strValue.substring(1);
            }


            switch (nAngleUnit) {
                case 1:
                    // Mode 1 is rewritten into the colon form and then shares mode 2's parsing,
                    // e.g. "120°30′15.5″" becomes "120:30:15.5", which is 120.5043055… degrees.
                    strValue = strValue.replace("°", ":");
                    strValue = strValue.replace("′", ":");
                    strValue = strValue.replace("″", "");
                    break;
                case 2:
                case 3:
                    break;
                case 4: {
                    // 度分格式: 只取度和分
                    String sValue = strValue.replace("°", ":").replace("′", ":");
                    // Example: "120°30.5′" gives 120 + 30.5/60 = 120.508333…; here minutes may
                    // carry decimals and are not wrapped into 0–59, but degrees must be an
                    // integer.
                    if (sValue.indexOf(':') < 0)
                        sValue += ":";
                    String strDegree = sValue.substring(0, sValue.indexOf(':'));
                    String strRest = sValue.substring(sValue.indexOf(':') + 1);
                    if (strRest.indexOf(':') < 0)
                        strRest += ":";
                    String strMinute = strRest.substring(0, strRest.indexOf(':'));
                    double dMinute = Double.valueOf(strMinute.length() <= 0 ? "0" : strMinute);
                    int nDegree = Integer.valueOf(strDegree);
                    dRet = nDegree + dMinute / 60.0;
                    return bNegative ? 0.0 - dRet : dRet;
                }
                default:
                    // Mode 0 and unknown modes read a plain decimal, e.g. "-30.5" gives −30.5.
                    dRet = Double.valueOf(strValue);
                    return bNegative ? 0.0 - dRet : dRet;
            }

            String str[] = new String[3];

            // Seconds longer than two digits get a decimal point after the second digit, e.g.
            // "30.304512" splits into 30, 30 and 45.12. The text needs a '.' and at least two
            // digits after it; otherwise substring throws and the method returns 0.
            if (nAngleUnit == 3){
                // 度.分秒: 小数点后前两位为分, 其后为秒
                int pos = strValue.indexOf('.');
                str[0] = strValue.substring(0, pos);
                String strRest = strValue.substring(pos + 1);
                str[1] = strRest.substring(0, 2);
                str[2] = strRest.substring(2);
                if (str[2].length() > 2)
                    str[2] = str[2].substring(0, 2) + "." + str[2].substring(2);
            } else {
                // 度
                if (strValue.indexOf(':') < 0)
                    strValue += ":";
                // Missing colons are padded so "120" alone parses as 120°0′0″ and "120:30" as
                // 120°30′.
                int pos = strValue.indexOf(':');
                str[0] = strValue.substring(0, pos);
                strValue = strValue.substring(pos + 1);

                // 分
                if (strValue.indexOf(':') < 0)
                    strValue += ":";
                pos = strValue.indexOf(':');
                str[1] = strValue.substring(0, pos);

                // 秒
                str[2] = strValue.substring(pos + 1);
            }

            // Minutes must be whole, since Integer.valueOf rejects "30.5" and the method then
            // returns 0; seconds may carry decimals.
            int nMinute = Integer.valueOf(str[1].length() <= 0 ? "0" : str[1]);
            double s = Double.valueOf(str[2].length() <= 0 ? "0.0" : str[2]);

            // Minutes and seconds are wrapped into [0, 60) without any carry into degrees, so a
            // minute value of 75 is read as 15.
            while (nMinute < 0) {
                nMinute += 60;
            }

            while (nMinute >= 60) {
                nMinute -= 60;
            }

            while (s < 0.0) {
                s += 60.0;
            }

            while (s >= 60.0) {
                s -= 60.0;
            }
            // Degrees must be an integer in this path as well; a fractional degree part throws and
            // gives 0.
            int nDegree = Integer.valueOf(str[0]);
            dRet = nDegree + nMinute / 60.0 + s / 3600.0;
        }catch (Exception e){
            return 0;
        }
        return bNegative ? 0.0 - dRet : dRet;
    }

    /**
     * Formats an angle in decimal degrees by nMode: 0 plain decimal degrees, 1
     * degrees°minutes′seconds″, 2 colon-separated, 3 D.MMSS, 4 degrees and decimal minutes,
     * anything else eight decimals. The magnitude is formatted first and the sign is attached at
     * the end. Mode 0 uses precision directly as the decimal count, while the degree-minute-second
     * modes spend four of its digits on minutes and whole seconds.
     */
    public static final String formatCoordinate(double dValue,int nMode,int precision,boolean canPlus)
    {
        boolean bNegative = false;
        boolean bPlus = true;
        if (dValue < 0)
        {
            bNegative = true;
            bPlus = false;
            dValue = -dValue;
        }

        // Fewer than 4 decimals falls back to 8. Four of the digits belong to minutes and whole
        // seconds, so the seconds keep precision minus 4 decimals.
        if(precision < 4)
            precision = 8;

        String sRets;
        switch (nMode)
        {
            case 0:
                sRets = String.format(Locale.ENGLISH, "%." + precision + "f", dValue);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            {
                // Splits the value into whole degrees, whole minutes and fractional seconds.
                // Example: 30.5125 gives 30 degrees, 30.75 minutes, then 30 minutes and 45
                // seconds.
                int nValue = (int)dValue;
                double dMinutes = (dValue - nValue) * 60;
                int nValue_m = (int)dMinutes;
                double s = (dMinutes - nValue_m) * 60;
                // 60秒进1分, 60分进1度
                if (Math.abs(s - 60.0) < 1e-05)
                {
                    nValue_m++;
                    s = 0.0;
                }
                // Example: 10.999999999 gives 59 minutes and about 59.9999964 seconds; the seconds
                // roll over into a 60th minute, which this step turns into 11 degrees and 0
                // minutes.
                if (Math.abs(nValue_m - 60) < 1e-05)
                {
                    nValue++;
                    nValue_m = 0;
                }

                String strFormat  = "%." + (precision - 4) + "f" ;
                String strValue = String.format(Locale.ENGLISH,strFormat,s);

                // A single-digit seconds value gets a leading zero so seconds always show two
                // integer digits, e.g. 5.5 at precision 8 becomes "05.5000".
                if(strValue.indexOf(".") == 1)
                    strValue = "0" + strValue;

                // Example: 30.5125 in mode 3 at precision 8 yields "30.30450000", which then gets
                // the "+" prefix.
                if (nMode == 3)
                {
                    // 度.分秒: 秒去掉小数点后直接接在分后
                    sRets = String.format("%d.%02d%s", nValue, nValue_m, strValue.replace(".", ""));
                    break;
                }
                // Mode 4 prints the unsplit dMinutes with three decimals and ignores the seconds,
                // e.g. 30.5125 gives "030°30.750′"; degrees are padded to three digits only for
                // non-negative input.
                if (nMode == 4)
                {
                    // 度分格式, 分保留3位小数
                    sRets = String.format(Locale.ENGLISH, bPlus ? "%03d%s%.3f%s" : "%d%s%.3f%s", nValue, "°", dMinutes, "′");
                    break;
                }

                String strDelimiter1;
                String strDelimiter2;
                String strDelimiter3;
                if (nMode == 2)
                {
                    strDelimiter1 = ":";
                    strDelimiter2 = ":";
                    strDelimiter3 = "";
                }
                else
                {
                    strDelimiter1 = "°";
                    strDelimiter2 = "′";
                    strDelimiter3 = "″";
                }
                // Example: 30.5125 at precision 8 gives "030°30′45.0000″" in mode 1 and
                // "030:30:45.0000" in mode 2.
                sRets = String.format("%03d%s%02d%s%s%s", nValue, strDelimiter1, nValue_m, strDelimiter2, strValue, strDelimiter3);
                break;
            }
            default:
                // Unknown modes ignore precision and print eight decimals.
                sRets = String.format(Locale.ENGLISH, "%.8f", dValue);
                break;
        }

        // bPlus is false only for negative input, which returns on this line, so every
        // non-negative result carries a leading "+".
        if (bNegative)
            return "-" + sRets;
        if (!bPlus)
            return sRets;
        return "+" + sRets;
    }

    /**
     * The input is passed through geodeticToGrid. The grid result goes to createPointNow, which
     * converts it back to geodetic. The given dB, dL and dH then overwrite latitude, longitude and
     * altitude.
     */
    public static PointRecord createPointFromCoords(double dB, double dL, double dH)
    {
        double[] dNorth = new double[1];
        double[] dEast = new double[1];
        double[] dHeight = new double[1];

        // One-element arrays receive northing, easting and height from the project's coordinate
        // transform.
        ProjectManager.getInstance().getCoordTransform().geodeticToGrid(dB, dL, dH, dNorth, dEast, dHeight);

        PointRecord point = createPointNow(dNorth[0], dEast[0], dHeight[0]);

        point.setLatitude(dB);
        point.setLongitude(dL);
        // Altitude is stored as float, which holds about seven significant digits.
        point.setAltitude((float)dH);

        // Flag 0 replaces the 1 set by createPointNow; its coordinate source 3 and current-time
        // stamps are kept.
        point.setPointFlag((short)0);

        return point;
    }
	
	/**
	 * Snapshots the fix held in an ActivationConfig into a new PointRecord: geodetic and projected
	 * coordinates, the fix time as local and UTC date/time, solution status, velocities, standard
	 * deviations and satellite counts. It then chains the point to the point layer's current
	 * record to fill the segment and total distances.
	 */
	public static final PointRecord createPointFromRecord(ActivationConfig nodeActivationConfig){
        PointRecord pointNode = new PointRecord();

        pointNode.setLatitude(nodeActivationConfig.getLatitude());
        pointNode.setLongitude(nodeActivationConfig.getLongitude());
        pointNode.setAltitude((float)nodeActivationConfig.getAltitude());
        pointNode.setNorthing(nodeActivationConfig.getProjectedX());
        pointNode.setEasting(nodeActivationConfig.getProjectedY());
        pointNode.setHeight((float)nodeActivationConfig.getProjectedZ());
        //系统设置为本地时间
        Calendar syscalendar = Calendar.getInstance();
        // Calendar.getInstance uses the default time zone, so these fields are the local
        // wall-clock time of the fix; Calendar months start at 0, hence the + 1.
        syscalendar.setTime(new Date(nodeActivationConfig.getFixTime()));
        DateValue date = new DateValue();
        date.setYear(syscalendar.get(Calendar.YEAR));

        date.setMonth((short)(syscalendar.get(Calendar.MONTH) + 1));
        date.setDay((short)syscalendar.get(Calendar.DAY_OF_MONTH));

        pointNode.setLocalDate(date);
        TimeValue time = new TimeValue();
        time.setHour(syscalendar.get(Calendar.HOUR_OF_DAY));
        time.setMinute(syscalendar.get(Calendar.MINUTE));
        time.setSecond(syscalendar.get(Calendar.SECOND));
        time.setMillisecond(0);
        pointNode.setLocalTime(time);
        //系统设置为世界标准时间
        syscalendar.setTime(new Date(nodeActivationConfig.getFixTime() - TimeZone.getDefault().getOffset(nodeActivationConfig.getFixTime())));
        // The instant was shifted back by the zone offset before being read with the local
        // calendar, so these fields show UTC; at UTC+8 a fix at 10:00 local reads as 02:00.
        date.setYear(syscalendar.get(Calendar.YEAR));
        date.setMonth((short)(syscalendar.get(Calendar.MONTH) + 1));
        date.setDay((short) syscalendar.get(Calendar.DAY_OF_MONTH));

        pointNode.setUtcDate(date);
        time.setHour(syscalendar.get(Calendar.HOUR_OF_DAY));
        time.setMinute(syscalendar.get(Calendar.MINUTE));
        time.setSecond(syscalendar.get(Calendar.SECOND));
        time.setMillisecond(0);
        pointNode.setUtcTime(time);
        pointNode.setSolutionStatus((short)nodeActivationConfig.getFixStatus());
        pointNode.setVelocityEast(nodeActivationConfig.getVelocityEast());
        pointNode.setVelocityNorth(nodeActivationConfig.getVelocityNorth());
        pointNode.setVelocityUp(nodeActivationConfig.getVelocityUp());
        pointNode.setSigmaLatitude(nodeActivationConfig.getStdDevX());
        pointNode.setSigmaLongitude(nodeActivationConfig.getStdDevY());
        pointNode.setSigmaHeight((float)nodeActivationConfig.getStdDevZ());
        pointNode.setUsedSatelliteCount((short)nodeActivationConfig.getUsedSatellites());
        pointNode.setTrackedSatelliteCount((short)nodeActivationConfig.getUsedSatellites());
        pointNode.setSatelliteCount((short)nodeActivationConfig.getSatelliteCount());

        // Record type 0 with a sample count of 1; averagePoints uses type 2 with its sample count
        // and createPointNow uses type 1.
        pointNode.setRecordType((short)0);
        pointNode.setSampleCount((short)1);
        pointNode.setCoordSource((short)0);
        pointNode.setPointFlag((short)0);

        PointRecord currentRecordPoint = new PointRecord();

        // If row 0 of the point layer has a current record, the segment distance is the plane
        // distance from that record's north/east, and the total is that record's total plus the
        // segment. Example: previous point at (100, 200) with total 50 and new point at (103, 204)
        // give segment 5 and total 55. Without a current record both are 0.
        boolean bPoint = PointLayerManager.getInstance().getDicFile().moveToFeature(0, PointLayerManager.getInstance().getDicFile().getCurrentRecord(0));
        double dTempDistance = 0;
        if (bPoint == true)
        {
            PointLayerManager.getInstance().getDicFile().getPoint(PointLayerManager.getInstance().getDicFile().getCurrentRecord(0), currentRecordPoint);
            dTempDistance = GeoUtils.distance2D(pointNode.getNorth(),pointNode.getEast(),currentRecordPoint.getNorth(),currentRecordPoint.getEast());
            pointNode.setSegmentDistance((float)dTempDistance);
        }
        else
        {
            pointNode.setSegmentDistance((float)0.0);
        }

        if (bPoint == true)
        {
            pointNode.setTotalDistance(dTempDistance + currentRecordPoint.getTotalDistance());
        }
        else{
            pointNode.setTotalDistance(0.0);
        }

        return pointNode;
    }

    /**
     * Merges several samples into one point. Coordinates, velocities and latitude/longitude sigmas
     * are arithmetic means; status, dates and times, data source, satellite counts and height
     * sigma come from the first sample. Null or empty input returns null.
     */
    public static final PointRecord averagePoints(ArrayList<PointRecord> listData){

        if (listData == null || listData.size() <= 0)
            return null;

        double dBlhB = 0;
        double dBlhL = 0;
        double dBlhH = 0;

        double dXyzX = 0;
        double dXyzY = 0;
        double dXyzZ = 0;

        // Velocity and sigma sums are accumulated in float.
        float fVE = 0;
        float fVN = 0;
        float fVU = 0;
        float fSB = 0;
        float fSL = 0;

        PointRecord nodePointRet = new PointRecord();
        int i;
        for (i = 0; i < listData.size();i++){
            PointRecord nodePointRecord = listData.get(i);

            dBlhB += nodePointRecord.getLatitude();
            dBlhL += nodePointRecord.getLongitude();
            dBlhH += nodePointRecord.getAltitude();

            dXyzX += nodePointRecord.getNorth();
            dXyzY += nodePointRecord.getEast();
            dXyzZ += nodePointRecord.getHeight();

            fVE += nodePointRecord.getVelocityEast();
            fVN += nodePointRecord.getVelocityNorth();
            fVU += nodePointRecord.getVelocityUp();
            fSB += nodePointRecord.getSigmaLatitude();
            fSL += nodePointRecord.getSigmaLongitude();
        }


        nodePointRet.setSolutionStatus(listData.get(0).getSolutionStatus());
        nodePointRet.setLocalDate(listData.get(0).getDate());
        nodePointRet.setLocalTime(listData.get(0).getTime());
        nodePointRet.setUtcDate(listData.get(0).getUtcDate());
        nodePointRet.setUtcTime(listData.get(0).getUtcTime());
        nodePointRet.setDataSource(listData.get(0).getDataSource());

        nodePointRet.setTrackedSatelliteCount(listData.get(0).getTrackedSatelliteCount());
        nodePointRet.setUsedSatelliteCount(listData.get(0).getUsedSatelliteCount());
        nodePointRet.setSatelliteCount(listData.get(0).getSatelliteCount());

        nodePointRet.setSigmaHeight(listData.get(0).getSigmaHeight());

        nodePointRet.setLatitude(dBlhB / listData.size());
        nodePointRet.setLongitude(dBlhL / listData.size());
        // The float cast applies to the sum before the division, so mean altitude and height are
        // computed in float precision.
        nodePointRet.setAltitude((float)dBlhH / listData.size());
        nodePointRet.setNorthing(dXyzX / listData.size());
        nodePointRet.setEasting(dXyzY / listData.size());
        nodePointRet.setHeight((float)dXyzZ / listData.size());

        nodePointRet.setVelocityEast(fVE / listData.size());
        nodePointRet.setVelocityNorth(fVN / listData.size());
        nodePointRet.setVelocityUp((fVU / listData.size()));

        nodePointRet.setSigmaLatitude(fSB / listData.size());
        nodePointRet.setSigmaLongitude(fSL / listData.size());

        // Record type 2 with the number of samples, e.g. five samples give sample count 5.
        nodePointRet.setRecordType((short)2);
        nodePointRet.setSampleCount((short)listData.size());
        nodePointRet.setCoordSource((short)0);
        nodePointRet.setPointFlag((short)0);

        return nodePointRet;
    }

    // 由平面坐标创建测点, 时间取当前系统时间
    public static PointRecord createPointNow(double dX, double dY, double dZ)
    {
        // Builds a point from grid coordinates (northing, easting, height): the project's
        // coordinate transform supplies latitude, longitude and altitude, the system clock
        // supplies local and UTC date/time, and velocities and sigmas are zero. Segment and total
        // distances are chained to the point layer's current record as in createPointFromRecord.
        // createPointFromScreen and createPointFromCoords override the coordinate source or flag
        // afterwards.
        PointRecord point = new PointRecord();

        point.setNorthing(dX);
        point.setEasting(dY);
        point.setHeight((float)dZ);
        double[] dLatCenter = new double[1];
        double[] dLongCenter = new double[1];
        double[] dHeiCenter = new double[1];

        ProjectManager.getInstance().getCoordTransform().gridToGeodetic(dX, dY, dZ, dLatCenter, dLongCenter, dHeiCenter);

        point.setLatitude(dLatCenter[0]);
        point.setLongitude(dLongCenter[0]);
        point.setAltitude((float)dHeiCenter[0]);

        // 测量的系统时间
        //系统设置为本地时间
        Calendar syscalendar = Calendar.getInstance();
        syscalendar.setTime(new Date(System.currentTimeMillis()));
        DateValue date = new DateValue();
        date.setYear(syscalendar.get(Calendar.YEAR));

        date.setMonth((short)(syscalendar.get(Calendar.MONTH) + 1));
        date.setDay((short)syscalendar.get(Calendar.DATE));

        point.setLocalDate(date);
        TimeValue time = new TimeValue();
        time.setHour(syscalendar.get(Calendar.HOUR_OF_DAY));
        time.setMinute(syscalendar.get(Calendar.MINUTE));
        time.setSecond(syscalendar.get(Calendar.SECOND));
        time.setMillisecond(0);
        point.setLocalTime(time);
        //系统设置为世界标准时间
        syscalendar.setTime(new Date(System.currentTimeMillis() - TimeZone.getDefault().getOffset(System.currentTimeMillis())));
        // Same UTC shift as in createPointFromRecord; the clock is read again here, so the local
        // and UTC stamps can differ by the time between the two reads.
        date.setYear(syscalendar.get(Calendar.YEAR));
        date.setMonth((short)(syscalendar.get(Calendar.MONTH) + 1));
        date.setDay((short)syscalendar.get(Calendar.DATE));
        time.setMillisecond(0);
        point.setUtcDate(date);
        time.setHour(syscalendar.get(Calendar.HOUR_OF_DAY));
        time.setMinute(syscalendar.get(Calendar.MINUTE));
        time.setSecond(syscalendar.get(Calendar.SECOND));
        time.setMillisecond(0);
        point.setUtcTime(time);
        point.setVelocityEast(0.0f);
        point.setVelocityNorth(0.0f);
        point.setVelocityUp(0.0f);
        point.setSigmaLatitude(0.0f);
        point.setSigmaLongitude(0.0f);
        // Type 1, coordinate source 3 and flag 1 are this method's defaults.
        point.setRecordType((short)1);
        point.setCoordSource((short)3);
        point.setPointFlag((short)1);

        PointRecord currentRecordPoint = new PointRecord();

        // Distance chaining identical to createPointFromRecord.
        boolean bPoint = PointLayerManager.getInstance().getDicFile().moveToFeature(0, PointLayerManager.getInstance().getDicFile().getCurrentRecord(0));
        double dTempDistance = 0;
        if (bPoint == true)
        {
            PointLayerManager.getInstance().getDicFile().getPoint(PointLayerManager.getInstance().getDicFile().getCurrentRecord(0), currentRecordPoint);
            dTempDistance = GeoUtils.distance2D(point.getNorth(),point.getEast(),currentRecordPoint.getNorth(),currentRecordPoint.getEast());
            point.setSegmentDistance((float)dTempDistance);
        }
        else
        {
            point.setSegmentDistance((float)0.0);
        }

        if (bPoint == true)
        {
            point.setTotalDistance(dTempDistance + currentRecordPoint.getTotalDistance());
        }
        else{
            point.setTotalDistance(0.0);
        }
        return point;
    }

    /**
     * Maps a screen position to world (grid) coordinates through the MapViewport singleton, so the
     * result depends on the viewport's current state, and creates the point at height 0.
     * Coordinate source 1 and flag 0 replace the defaults from createPointNow.
     */
    public static PointRecord createPointFromScreen(PointF pointScreen){
        double[] worldX = new double[1];
        double[] worldY = new double[1];

        MapViewport.getInstance().screenToWorldPoint(pointScreen.x,pointScreen.y,worldX,worldY);

        PointRecord point = GeoUtils.createPointNow(worldX[0],worldY[0],0.0);

        point.setCoordSource((short)1);

        point.setPointFlag((short)0);

        return point;
    }

    /**
     * Converts density-independent pixels to physical pixels with the display density, adding 0.5
     * before truncation to round to nearest for non-negative lengths; 10 dp at density 2.75 gives
     * 28.
     */
    public static int dpToPx(Context context, float fLen){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (fLen * scale + 0.5f);
    }


}
