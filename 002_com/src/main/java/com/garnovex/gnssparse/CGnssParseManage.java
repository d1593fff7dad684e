package com.garnovex.gnssparse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Decodes the receiver's text output. Each ProcessParse call takes the next bytes of the stream;
 * sentences split across calls are joined. NMEA sentences (GGA, RMC, VTG, GSA, GSV, GST) with a
 * valid checksum make up the fix and the satellites in view, which go to the listener once per
 * call that brought a GGA. "@SIC" replies and "$PSIC" outputs are kept, without checksum, for
 * GetPsicBackCommand until the next call.
 */
public class CGnssParseManage {
    private static final int MAX_BUFFER = 8192;

    private final StringBuilder mBuffer = new StringBuilder();
    private final List<String> mPsicBack = new ArrayList<String>();
    private final Map<String, List<GnssSateInfo>> mSatsByTalker = new LinkedHashMap<String, List<GnssSateInfo>>();
    private final Map<String, List<GnssSateInfo>> mSatsPending = new LinkedHashMap<String, List<GnssSateInfo>>();
    private final Set<String> mUsed = new HashSet<String>();
    private GnssOutputListener mListener = null;
    private GnssLocationData mLocation = new GnssLocationData();
    private String mstrGGA = "";
    private int mnParseType = -1;

    public void SetParseTpye(int nType) {
        mnParseType = nType;
    }

    public void RegGnssOutputListener(GnssOutputListener listener) {
        mListener = listener;
    }

    /** The last valid GGA sentence with its CRLF, "" before the first. */
    public String GetGnssDataGGA() {
        return mstrGGA;
    }

    public int GetPsicBackSize() {
        return mPsicBack.size();
    }

    public String GetPsicBackCommand(int nIndex) {
        return mPsicBack.get(nIndex);
    }

    public void ProcessParse(byte[] data, int nLength) {
        mPsicBack.clear();
        mBuffer.append(new String(data, 0, nLength, StandardCharsets.ISO_8859_1));
        boolean bFix = false;
        int nEnd;
        while ((nEnd = mBuffer.indexOf("\n")) >= 0) {
            String line = mBuffer.substring(0, nEnd).trim();
            mBuffer.delete(0, nEnd + 1);
            // A sentence cut off by the next one: only the last start counts.
            int nStart = Math.max(line.lastIndexOf('$'), line.lastIndexOf('@'));
            if (nStart < 0)
                continue;
            line = line.substring(nStart);
            String sentence = line + "\r\n";
            int nStar = line.lastIndexOf('*');
            if (nStar >= 0) {
                if (!IsChecksumValid(line, nStar))
                    continue;
                line = line.substring(0, nStar);
            } else if (line.charAt(0) == '$') {
                continue;
            }
            if (line.startsWith("@SIC") || line.startsWith("@sic") || line.startsWith("$PSIC,")) {
                mPsicBack.add(line);
            } else if (line.length() > 6 && line.charAt(0) == '$') {
                try {
                    bFix |= ParseNmea(line.substring(1, 3), line.substring(3, 6), line.split(",", -1), sentence);
                } catch (RuntimeException e) {
                    // a sentence with malformed fields is skipped
                }
            }
        }
        if (mBuffer.length() > MAX_BUFFER)
            mBuffer.delete(0, mBuffer.length() - MAX_BUFFER);
        if (bFix && mListener != null) {
            GnssLocationData location = mLocation;
            mLocation = CopyForNext(location);
            mListener.OnGnssLocationCallBack(location);
            mListener.OnGnssGnssSateInfoBack(GetSateInfoList());
        }
    }

    private static boolean IsChecksumValid(String line, int nStar) {
        if (line.length() < nStar + 3)
            return false;
        int sum = 0;
        for (int i = 1; i < nStar; i++)
            sum ^= line.charAt(i);
        try {
            return sum == Integer.parseInt(line.substring(nStar + 1, nStar + 3), 16);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Returns true for a GGA, which makes a new fix. */
    private boolean ParseNmea(String talker, String type, String[] f, String sentence) {
        GnssLocationData loc = mLocation;
        if (type.equals("GGA") && f.length >= 15) {
            SetTime(loc.datatime, f[1]);
            loc.latitude = ToDegree(f[2], f[3]);
            loc.longitude = ToDegree(f[4], f[5]);
            loc.solutionType = GnssSolutionType.swigToEnum(ToInt(f[6]));
            loc.hdop = ToDouble(f[8]);
            loc.altitude = ToDouble(f[9]) + ToDouble(f[11]);
            loc.ageOfDiff = (int) Math.round(ToDouble(f[13]));
            mstrGGA = sentence;
            mUsed.clear();
            return true;
        } else if (type.equals("RMC") && f.length >= 10) {
            SetTime(loc.datatime, f[1]);
            if (f[9].length() >= 6) {
                loc.datatime.day = Integer.parseInt(f[9].substring(0, 2));
                loc.datatime.month = Integer.parseInt(f[9].substring(2, 4));
                loc.datatime.year = 2000 + Integer.parseInt(f[9].substring(4, 6));
            }
            loc.velocity = (float) (ToDouble(f[7]) * 1852.0 / 3600.0);
            loc.azimuth = (float) ToDouble(f[8]);
        } else if (type.equals("VTG") && f.length >= 8) {
            loc.azimuth = (float) ToDouble(f[1]);
            loc.velocity = (float) (ToDouble(f[7]) / 3.6);
        } else if (type.equals("GSA") && f.length >= 18) {
            int nSysId = f.length > 18 ? ToInt(f[18]) : 0;
            for (int i = 3; i <= 14; i++) {
                if (f[i].length() > 0)
                    mUsed.add(SysOf(talker, ToInt(f[i]), nSysId) + ":" + ToInt(f[i]));
            }
            loc.pdop = ToDouble(f[15]);
            loc.hdop = ToDouble(f[16]);
            loc.vdop = ToDouble(f[17]);
        } else if (type.equals("GSV") && f.length >= 4) {
            int nTotal = ToInt(f[1]);
            int nNumber = ToInt(f[2]);
            if (nNumber == 1)
                mSatsPending.put(talker, new ArrayList<GnssSateInfo>());
            List<GnssSateInfo> pending = mSatsPending.get(talker);
            if (pending == null)
                return false;
            for (int i = 4; i + 3 < f.length; i += 4) {
                if (f[i].length() == 0)
                    continue;
                GnssSateInfo info = new GnssSateInfo();
                info.setPrn(ToInt(f[i]));
                info.setElevation((float) ToDouble(f[i + 1]));
                info.setAzimuth((float) ToDouble(f[i + 2]));
                info.setSnr1((float) ToDouble(f[i + 3]));
                info.setType(SysOf(talker, info.getPrn(), 0));
                pending.add(info);
            }
            if (nNumber == nTotal)
                mSatsByTalker.put(talker, mSatsPending.remove(talker));
        } else if (type.equals("GST") && f.length >= 9) {
            double dLat = ToDouble(f[6]), dLon = ToDouble(f[7]);
            loc.hrms = (float) Math.sqrt(dLat * dLat + dLon * dLon);
            loc.vrms = (float) ToDouble(f[8]);
        }
        return false;
    }

    private GnssSateInfoList GetSateInfoList() {
        GnssSateInfoList list = new GnssSateInfoList();
        for (List<GnssSateInfo> sats : mSatsByTalker.values()) {
            for (GnssSateInfo info : sats) {
                info.setStatus(mUsed.contains(info.getType() + ":" + info.getPrn())
                        ? GnssSateStatus.SATSTA_RESOLVE : GnssSateStatus.SATSTA_VISIBLE);
                list.getSateInfoList().add(info);
            }
        }
        return list;
    }

    /**
     * System of a satellite from the NMEA 4.1 system id, else the talker, else the PRN range
     * (GPS 1-32, SBAS 33-64, GLONASS 65-96, QZSS 193-200).
     */
    private static GnssSateSysType SysOf(String talker, int nPrn, int nSysId) {
        switch (nSysId) {
            case 1: return (nPrn >= 33 && nPrn <= 64) ? GnssSateSysType.SATSYS_SBAS : GnssSateSysType.SATSYS_GPS;
            case 2: return GnssSateSysType.SATSYS_GLONASS;
            case 3: return GnssSateSysType.SATSYS_GALILEO;
            case 4: return GnssSateSysType.SATSYS_BD;
            case 5: return GnssSateSysType.SATSYS_QZSS;
        }
        if (talker.equals("GL")) return GnssSateSysType.SATSYS_GLONASS;
        if (talker.equals("GA")) return GnssSateSysType.SATSYS_GALILEO;
        if (talker.equals("GB") || talker.equals("BD")) return GnssSateSysType.SATSYS_BD;
        if (talker.equals("GQ")) return GnssSateSysType.SATSYS_QZSS;
        if (nPrn >= 33 && nPrn <= 64) return GnssSateSysType.SATSYS_SBAS;
        if (nPrn >= 65 && nPrn <= 96) return GnssSateSysType.SATSYS_GLONASS;
        if (nPrn >= 193 && nPrn <= 200) return GnssSateSysType.SATSYS_QZSS;
        return GnssSateSysType.SATSYS_GPS;
    }

    /** The next fix starts from this one's values, so sentences that do not come every epoch keep their last value. */
    private static GnssLocationData CopyForNext(GnssLocationData from) {
        GnssLocationData to = new GnssLocationData();
        to.latitude = from.latitude; to.longitude = from.longitude; to.altitude = from.altitude;
        to.hrms = from.hrms; to.vrms = from.vrms; to.velocity = from.velocity; to.azimuth = from.azimuth;
        to.pdop = from.pdop; to.hdop = from.hdop; to.vdop = from.vdop;
        to.ageOfDiff = from.ageOfDiff; to.solutionType = from.solutionType;
        to.datatime.year = from.datatime.year; to.datatime.month = from.datatime.month; to.datatime.day = from.datatime.day;
        return to;
    }

    private static void SetTime(GnssDataTime time, String hhmmss) {
        if (hhmmss.length() < 6)
            return;
        time.hour = Integer.parseInt(hhmmss.substring(0, 2));
        time.minute = Integer.parseInt(hhmmss.substring(2, 4));
        time.second = Integer.parseInt(hhmmss.substring(4, 6));
    }

    /** "ddmm.mmmm" or "dddmm.mmmm" with its hemisphere to signed decimal degrees. */
    private static double ToDegree(String value, String hemisphere) {
        if (value.length() == 0)
            return 0;
        double d = Double.parseDouble(value);
        double degree = Math.floor(d / 100) + (d % 100) / 60.0;
        return (hemisphere.equalsIgnoreCase("S") || hemisphere.equalsIgnoreCase("W")) ? -degree : degree;
    }

    private static double ToDouble(String value) {
        return value.length() == 0 ? 0 : Double.parseDouble(value);
    }

    private static int ToInt(String value) {
        return value.length() == 0 ? 0 : (int) Double.parseDouble(value);
    }
}
