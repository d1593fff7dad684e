/*
 * Returns fixed command strings for a u-blox-style receiver as space-separated hex bytes. Nothing
 * is computed at run time, so each frame is sent exactly as written here.
 */
package com.garnovex.topdevice;

public class GnssCommandUblox {

    public static String GetInitializeCommand() {
        String strResult = "";
        strResult += "B5 62 06 01 06 00 F0 00 00 01 00 00 FE 18 ";      // # GxGGA

        strResult += "B5 62 06 01 06 00 F0 02 00 01 00 00 00 22 ";      // # GxGSA
        strResult += "B5 62 06 01 06 00 F0 03 00 01 00 00 01 27 ";      // # GxGSV
        strResult += "B5 62 06 01 06 00 F0 07 00 01 00 00 05 3B ";

        strResult += "B5 62 06 01 06 00 F0 08 00 01 00 00 06 40 ";      // # GxZDA
        strResult += "B5 62 06 01 06 00 F0 05 00 00 00 00 02 2E ";     // # GxVTG

        strResult += "B5 62 06 09 0D 00 00 00 00 00 FF FF 00 00 00 00 00 00 07 21 AF ";      // save to Flash Memory

        return strResult;
    }

    /**
     * Both PRN arguments are ignored. Enabling and disabling each append the same final frame that
     * the initialize command labels as saving to flash.
     */
    public static String GetSBASEnableCommand(int nPRN1, int nPRN2)
    {
        String strResult = "";

        strResult += "B5 62 06 16 08 00 01 02 02 00 00 02 02 00 2D B6 ";

        strResult += "B5 62 06 09 0D 00 00 00 00 00 FF FF 00 00 00 00 00 00 07 21 AF ";

        return strResult;
    }

    public static String GetSBASDisableCommand()
    {
        String strResult = "";

        strResult += "B5 62 06 16 08 00 00 02 03 00 00 00 00 00 29 AA ";

        strResult += "B5 62 06 09 0D 00 00 00 00 00 FF FF 00 00 00 00 00 00 07 21 AF ";

        return strResult;
    }
}
