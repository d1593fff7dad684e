/*
 * Picks NMEA sentences out of raw serial bytes and rewrites a received $GNGGA sentence into a
 * $GPGGA sentence with a fresh checksum. getGnssString extracts complete sentences and puts the
 * last $GNGGA first; parseGnss checks the first $GNGGA line and, if it has a position, builds the
 * sentence that getGnssGGA returns. Fields 1 to 5 come from the received sentence and all others
 * from the fixed gpgga template, whose split is kept in static fields that each constructor
 * refills.
 */
package com.solnetor.core.gnss;

import app.util.ParseUtils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GnssParse {
    public static final String gpgga = "$GPGGA,021850.00,2233.51747,N,11356.58160,E,1,10,0.97,40.0,M,0,M,0,*7A";
    public static int length = 0;
    /**
     * A sentence matches only if it starts with "$G", contains only upper-case letters, digits,
     * commas, dots, asterisks and minus signs, and ends in CRLF; a sentence cut off before its
     * CRLF is skipped.
     */
    public final Pattern pattern = Pattern.compile("\\$G[A-Z0-9,.*-]+\\r\\n");
    /**
     * Static and shared by all instances, so getCheckedGPGGA relies on at least one constructor
     * having run.
     */
    public static String[] GPGGA = null;
    public String gnssGGA = null;

    public GnssParse() {
        GPGGA = gpgga.split(",");
        length = GPGGA.length;
    }

    /**
     * XORs every character after the leading '$' up to the first '*', so the sentence must contain
     * a '*' past index 0. For "$A*" the sum is 'A' (0x41), giving "41".
     */
    private String getCheckSum(String sentence) {
        char checksum = 0;
        for (int i = 1; sentence.charAt(i) != '*'; i++) {
            checksum ^= sentence.charAt(i);
        }
        // NMEA checksums are always two hex digits
        return String.format("%02X", (int) checksum);
    }

    private void getCheckedGPGGA(String[] gnssMsg) {
        if (gnssMsg.length < 6) {
            return;
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < length; i++) {
                if (i == 0) {
                    stringBuffer.append(GPGGA[i]);
                    stringBuffer.append(",");
                } else if (i < 6) {
                    stringBuffer.append(gnssMsg[i]);
                    stringBuffer.append(",");
                } else if (i < length - 1) {
                    stringBuffer.append(GPGGA[i]);
                    stringBuffer.append(",");
                } else {
                    stringBuffer.append(GPGGA[i]);
                }
            }
            // With the 15-field template the last appended field is "*7A"; dropping two characters
            // leaves a trailing "*", so the checksum covers exactly the rebuilt body and is
            // appended after that '*'.
            String gga = stringBuffer.toString();
            gga = gga.substring(0, gga.length() - 2);
            gnssGGA = gga + getCheckSum(gga) + "\r\n";
        }

    }

    /**
     * GGA struct
     *
     * @return checked gnss sentence
     */
    public String getGnssGGA() {
        return gnssGGA;
    }

    /**
     * 依据正则表达式得到完整的GNSS GGA语句数据
     *
     * @param bytes from serial port
     * @param size  the length of bytes
     * @return the whole gnss sentence from the String
     */
    public String getGnssString(byte[] bytes, int size) {
        String nmeaMsg = new String(bytes, 0, size);
        Matcher matcher = pattern.matcher(nmeaMsg);
        StringBuffer gsaGsvSb = new StringBuffer();
        String gga = "";
        while (matcher.find()) {
            String gnssSentence = matcher.group();
            // A later $GNGGA overwrites an earlier one, so only the last survives; all other
            // sentences follow it in their original order, and "" is returned when nothing
            // matches.
            if (gnssSentence.startsWith("$GNGGA")) {
                gga = gnssSentence;
            } else {
                gsaGsvSb.append(gnssSentence);
            }
        }
        gga = gga + gsaGsvSb.toString();
        return gga;
    }

    /**
     * Parse the gnss String to GPGGA or GNGGA with auto Checksum
     *
     * @param gnssMsg Gnss String
     * @return true if parse successfully
     */
    public boolean parseGnss(String gnssMsg) {
        // Blanks are removed everywhere first; only the first $GNGGA line is examined, and any
        // later ones are ignored.
        gnssMsg = gnssMsg.replace(" ", "");
        String[] gnsses = gnssMsg.split("\r\n");
        for (String nmea : gnsses) {
            if (nmea.startsWith("$GNGGA")) {
                String[] gnssMsgs = nmea.split(",");
                // split drops trailing empty fields, so a sentence that ends in empty fields can
                // fall below 10 and be rejected.
                if (gnssMsgs.length < 10) {
                    return false;
                } else {
                    // Field 2 (latitude in GGA order) empty or zero means no fix; gnssGGA then
                    // keeps its previous value.
                    if (TextUtils.isEmpty(gnssMsgs[2]) || ParseUtils.parseDouble(gnssMsgs[2]) == 0) {
                        return false;
                    } else {
                        getCheckedGPGGA(gnssMsgs);
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
