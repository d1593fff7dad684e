package com.garnovex.gnssparse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Decodes the receiver's text output. Each ProcessParse call takes the next bytes of the stream;
 * sentences split across calls are joined. NMEA sentences (GGA, RMC, VTG, GSA, GSV, GST) with a
 * valid checksum make up the fix and the satellites in view, which go to the listener once per
 * call that brought a GGA or a PST. "@SIC" replies and "$PSIC" outputs are kept, without checksum,
 * for GetPsicBackCommand until the next call. The receiver's own outputs, once the connect
 * sequence switched NMEA off, are read as:
 * <pre>
 * $PSIC,PST,hhmmss.ss,ddmmyy,lat,lon,height,quality,hrms,vrms,pdop,hdop,vdop,age,speed,course
 *     position in signed decimal degrees, ellipsoidal height and speed in metres, GGA quality
 * $PSIC,GSI,total,number{,system,prn,elevation,azimuth,snr1,snr2,snr3,used}
 *     satellites in view over total sentences; system is GnssSateSysType's value, used 1 or 0
 * $PSIC,BSI,id,lat,lon,height
 *     the reference station
 * </pre>
 */
public class CGnssParseManage {
    private static final int MAX_BUFFER = 8192;

    private final StringBuilder mBuffer = new StringBuilder();
    private final List<String> mPsicBack = new ArrayList<String>();
    private final Map<String, List<GnssSateInfo>> mSatsByTalker = new LinkedHashMap<String, List<GnssSateInfo>>();
    private final Map<String, List<GnssSateInfo>> mSatsPending = new LinkedHashMap<String, List<GnssSateInfo>>();
    private final Set<String> mUsed = new HashSet<String>();
    /** The next GSA starts a new epoch's set of used satellites. */
    private boolean mbNewEpoch = true;
    private GnssOutputListener mListener = null;
    private GnssLocationData mLocation = new GnssLocationData();
    private String mstrGGA = "";

    /** Every type this parser knows is read whatever the type set (-1: all). */
    public void SetParseTpye(int nType) {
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
                try {
                    bFix |= ParsePsic(line.split(",", -1));
                } catch (RuntimeException e) {
                    // an output with malformed fields is skipped
                }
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
        if (bFix)
            mbNewEpoch = true;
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
            return true;
        } else if (type.equals("RMC") && f.length >= 10) {
            SetTime(loc.datatime, f[1]);
            SetDate(loc.datatime, f[9]);
            loc.velocity = (float) (ToDouble(f[7]) * 1852.0 / 3600.0);
            loc.azimuth = (float) ToDouble(f[8]);
        } else if (type.equals("VTG") && f.length >= 8) {
            loc.azimuth = (float) ToDouble(f[1]);
            loc.velocity = (float) (ToDouble(f[7]) / 3.6);
        } else if (type.equals("GSA") && f.length >= 18) {
            if (mbNewEpoch)
                mUsed.clear();
            mbNewEpoch = false;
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
                info.setElevation((int) ToDouble(f[i + 1]));
                info.setAzimuth((int) ToDouble(f[i + 2]));
                info.setSnr1((float) ToDouble(f[i + 3]));
                info.setType(SysOf(talker, info.getPrn(), 0));
                pending.add(info);
            }
            if (nNumber == nTotal) {
                // the receiver gives its satellites either as GSV or as GSI
                mSatsByTalker.remove("PSIC");
                mSatsByTalker.put(talker, mSatsPending.remove(talker));
            }
        } else if (type.equals("GST") && f.length >= 9) {
            double dLat = ToDouble(f[6]), dLon = ToDouble(f[7]);
            loc.hrms = (float) Math.sqrt(dLat * dLat + dLon * dLon);
            loc.vrms = (float) ToDouble(f[8]);
        }
        return false;
    }

    /** Returns true for a PST, which makes a new fix. */
    private boolean ParsePsic(String[] f) {
        GnssLocationData loc = mLocation;
        if (f[0].equals("$PSIC") && f[1].equals("PST") && f.length >= 16) {
            SetTime(loc.datatime, f[2]);
            SetDate(loc.datatime, f[3]);
            loc.latitude = ToDouble(f[4]);
            loc.longitude = ToDouble(f[5]);
            loc.altitude = ToDouble(f[6]);
            loc.solutionType = GnssSolutionType.swigToEnum(ToInt(f[7]));
            loc.hrms = (float) ToDouble(f[8]);
            loc.vrms = (float) ToDouble(f[9]);
            loc.pdop = ToDouble(f[10]);
            loc.hdop = ToDouble(f[11]);
            loc.vdop = ToDouble(f[12]);
            loc.ageOfDiff = (int) Math.round(ToDouble(f[13]));
            loc.velocity = (float) ToDouble(f[14]);
            loc.azimuth = (float) ToDouble(f[15]);
            mstrGGA = ToGGA(loc, f[2]);
            return true;
        } else if (f[0].equals("$PSIC") && f[1].equals("GSI") && f.length >= 4) {
            if (ToInt(f[3]) == 1)
                mSatsPending.put("PSIC", new ArrayList<GnssSateInfo>());
            List<GnssSateInfo> pending = mSatsPending.get("PSIC");
            if (pending == null)
                return false;
            for (int i = 4; i + 7 < f.length; i += 8) {
                GnssSateInfo info = new GnssSateInfo();
                info.setType(GnssSateSysType.swigToEnum(ToInt(f[i])));
                info.setPrn(ToInt(f[i + 1]));
                info.setElevation((int) ToDouble(f[i + 2]));
                info.setAzimuth((int) ToDouble(f[i + 3]));
                info.setSnr1((float) ToDouble(f[i + 4]));
                info.setSnr2((float) ToDouble(f[i + 5]));
                info.setSnr3((float) ToDouble(f[i + 6]));
                info.setStatus(GnssSateStatus.swigToEnum(ToInt(f[i + 7])));
                pending.add(info);
            }
            if (ToInt(f[3]) == ToInt(f[2])) {
                mSatsByTalker.clear();
                mSatsByTalker.put("PSIC", mSatsPending.remove("PSIC"));
            }
        } else if (f[0].equals("$PSIC") && f[1].equals("BSI") && f.length >= 6 && mListener != null) {
            GnssRefStationData station = new GnssRefStationData();
            station.setId(ToInt(f[2]));
            station.setLatitude(ToDouble(f[3]));
            station.setLongitude(ToDouble(f[4]));
            station.setAltitude(ToDouble(f[5]));
            mListener.OnGnssRefStationCallBack(station);
        }
        return false;
    }

    /** The GGA sentence of a PST fix, for the caster (which expects GGA). */
    private static String ToGGA(GnssLocationData loc, String time) {
        String body = String.format(Locale.ENGLISH, "GPGGA,%s,%s,%s,%s,%s,%d,12,%.1f,%.3f,M,0.000,M,%d,",
                time, ToNmeaDegree(Math.abs(loc.latitude), 2), loc.latitude < 0 ? "S" : "N",
                ToNmeaDegree(Math.abs(loc.longitude), 3), loc.longitude < 0 ? "W" : "E",
                loc.solutionType.swigValue(), loc.hdop, loc.altitude, loc.ageOfDiff);
        int sum = 0;
        for (int i = 0; i < body.length(); i++)
            sum ^= body.charAt(i);
        return String.format("$%s*%02X\r\n", body, sum);
    }

    private static String ToNmeaDegree(double degree, int nDigits) {
        int whole = (int) degree;
        return String.format(Locale.ENGLISH, "%0" + nDigits + "d%010.7f", whole, (degree - whole) * 60);
    }

    private GnssSateInfoList GetSateInfoList() {
        GnssSateInfoList list = new GnssSateInfoList();
        for (Map.Entry<String, List<GnssSateInfo>> sats : mSatsByTalker.entrySet()) {
            for (GnssSateInfo info : sats.getValue()) {
                // GSI gives each satellite's status itself
                if (!sats.getKey().equals("PSIC"))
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
            case 1: return (nPrn >= 33 && nPrn <= 64) ? GnssSateSysType.SATSYS_SBAS
                    : (nPrn >= 193 && nPrn <= 200) ? GnssSateSysType.SATSYS_QZSS : GnssSateSysType.SATSYS_GPS;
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

    private static void SetDate(GnssDataTime time, String ddmmyy) {
        if (ddmmyy.length() < 6)
            return;
        time.day = Integer.parseInt(ddmmyy.substring(0, 2));
        time.month = Integer.parseInt(ddmmyy.substring(2, 4));
        time.year = 2000 + Integer.parseInt(ddmmyy.substring(4, 6));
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
