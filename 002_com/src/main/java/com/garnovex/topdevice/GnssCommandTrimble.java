/*
 * Builds commands for a Trimble-style receiver as strings of hex byte pairs, each pair followed by
 * a space. Most builders pass their payload to GetBD960CmdResult, which prepends a fixed header
 * and a length byte and appends a checksum and a trailer. The reset and unlog strings are returned
 * already framed.
 */
package com.garnovex.topdevice;

public class GnssCommandTrimble {

    public static String GetInitializeCommand() {
        String strResult = "";
        strResult += "00 0D 70 6F 77 65 72 5F 75 70 0F 0B 1D 0A 1C ";      // # Power_up\x1D 初始化板卡命令

        strResult += "07 08 FF 00 00 00 00 00 00 00 ";     // # Poll_Board_Type (Request Configuration Board&Version)

        strResult += "07 08 06 00 03 00 00 00 00 00 ";     // # Poll GPS Pos Fix Stop
        strResult += "07 08 26 00 03 00 00 00 00 00 ";     // # BD Pos Fix Stop
        strResult += "07 08 12 00 03 00 00 00 00 00 ";     // # QZSS Pos Fix Stop
        strResult += "07 08 0D 00 03 00 00 00 00 00 ";     // # GPS Raw Stop
        strResult += "07 08 08 00 03 00 00 00 00 00 ";     // # BD0 Raw Stop
        strResult += "07 08 0C 00 03 00 00 00 00 00 ";     // # QZSS Raw Stop
        strResult += "07 08 29 00 05 00 00 00 00 00 ";

        strResult = GetBD960CmdResult(strResult);
        return strResult;
    }

    public static String GetSetMaskAngleCommand(int nMaskAngle) {
        String strResult = "";
        // The angle is reduced modulo 256, so 10 gives "0a" and 266 also gives "0a".
        strResult += "01 08 " + String.format("%02x 01 %02x ", nMaskAngle % 256, 99);
        strResult += "00 00 01 00 00 ";

        strResult = GetBD960CmdResult(strResult);
        return strResult;
    }

    public static String GetSBASEnableCommand(int nPRN1, int nPRN2)
    {
        String strResult = "";

        strResult += "16 18 03 00 00 00 00 ";             // Set Receiver's satellite to testmode 00

        Byte[] bData = new Byte[20];
        for(int i = 0; i < bData.length; ++i){
            bData[i] = 0;
        }

        // The do/while(true) runs once; break lets the both-zero case skip the array path.
        do {
            if (nPRN1 == 0 && nPRN2 == 0){
                strResult += "03 00 00 00 03 00 03 03 03 03 00 00 00 03 00 03 03 03 03 ";
                break;
            }

            // PRNs outside 120–138 fall back to 129 and 137; for example, (133, 0) sets indices 13
            // and 17. Only the first 19 flags, for PRNs 120 to 138, are emitted.
            if (nPRN1 < 120 || nPRN1 > 138){
                nPRN1 = 129;
            }
            bData[nPRN1- 120] = 1;

            if (nPRN2 < 120 || nPRN2 > 138){
                nPRN2 = 137;
            }
            bData[nPRN2- 120] = 1;

            for(int i = 0; i < 19; ++i){
                strResult += String.format("%02X ", bData[i]);
            }
            break;
        }while(true);

        strResult = GetBD960CmdResult(strResult);
        return strResult;
    }

    public static String GetSBASDisableCommand()
    {
        return GetBD960CmdResult("16 18 03 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 ");
    }

    private static String GetBD960CmdCheck(String strInput)
    {
        strInput = strInput.replace(" ", "");
        int nSum = 0;
        int nStringLength = strInput.length() / 2;

        // Each pair is added and 256 is subtracted whenever the sum passes 255, which keeps nSum
        // in 0–255 as the sum modulo 256. Parsing in base 16 accepts the mix of upper and lower
        // case hex.
        for(int i = 0; i < nStringLength; ++i) {
            nSum += Integer.valueOf(strInput.substring(i * 2, 2 + i * 2), 16);
            if(nSum > 255){
                nSum = nSum - 256;
            }
        }

        return String.format("%02x ", nSum);
    }

    private static String GetBD960CmdResult(String strDataContent)
    {
        String strResult = "00 00 00 03 00 01 00 " + strDataContent;

        // The length counts tokens, since each token is three characters, and it covers the
        // seven-byte prefix plus the payload. For GetSetMaskAngleCommand(10) the payload is 10
        // bytes, so the length is 17 ("11"). The checksum covers everything from "00 64" on and
        // sums to f1, giving "02 00 64 11 00 00 00 03 00 01 00 01 08 0a 01 63 00 00 01 00 00 f1 03
        // ".
        strResult = "02 00 64 " + String.format("%02x ", strResult.length() / 3) + strResult;

        String strAddCheck = strResult.substring(3);
        String strCheck = GetBD960CmdCheck(strAddCheck);

        strResult += strCheck;
        strResult += "03 ";

        return strResult;
    }

    public static String GetResetBoardCommand()
    {
        return "02 00 58 07 FF 01 52 45 53 45 54 E2 03";
    }

    public static String GetUnLogAllCommand()
    {
        return "02 00 64 0E 00 00 00 03 00 01 00 07 05 FF 00 00 00 00 81 03 ";
    }

}
