/*
 * Feeds receiver text to CGnssParseManage as byte chunks and checks what it reports. A listener
 * registered in the instance initializer appends each fix, satellite list and reference station to
 * the three lists, so each test starts with empty lists and a new parser. Tests then check the
 * decoded fields, the last GGA text the parser keeps and the PSIC/SIC lines it collects.
 */
package com.garnovex.gnssparse;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The receiver's text stream as TopDeviceManage feeds it to the parser, chunk by chunk. */
public class CGnssParseManageTest {
    /**
     * Latitude 3106.1234567 N is 31° + 6.1234567'/60 = 31.10205761°, and longitude 12118.7654321 E
     * is 121.31275720°. Quality 4 maps to ST_RTK_FIX, and height 12.345 plus separation 9.655
     * gives the expected altitude 22.0.
     */
    static final String GGA = "$GPGGA,023045.00,3106.1234567,N,12118.7654321,E,4,12,0.8,12.345,M,9.655,M,1.0,0012*4F\r\n";
    /**
     * One full epoch. GSA marks PRNs 01 and 03 as used, GSV lists five GPS-talker satellites and
     * GLGSV one more (six in view), RMC adds speed and date, GST adds error estimates, and the
     * last two lines are receiver replies.
     */
    static final String EPOCH = GGA
            + "$GNGSA,A,3,01,03,,,,,,,,,,,1.6,0.8,1.4,1*39\r\n"
            + "$GPGSV,2,1,05,01,45,120,48,03,30,200,44,07,10,310,30,08,05,020,*7A\r\n"
            + "$GPGSV,2,2,05,40,20,150,38*45\r\n$GLGSV,1,1,01,70,60,080,41*58\r\n"
            + "$GPRMC,023045.00,A,3106.1234567,N,12118.7654321,E,0.972,90.0,151226,,,D*62\r\n"
            + "$GPGST,023045.00,1.0,0.012,0.009,45.0,0.006,0.008,0.020*61\r\n"
            + "$PSIC,STA,1,2,3,4,5,6,7,8*6B\r\n@SIC,,GET,DEVICE.CUR_SYSMODE,OK,ROVER\r\n";

    final List<GnssLocationData> fixes = new ArrayList<GnssLocationData>();
    final List<GnssSateInfoList> sats = new ArrayList<GnssSateInfoList>();
    final List<GnssRefStationData> stations = new ArrayList<GnssRefStationData>();
    final CGnssParseManage parser = new CGnssParseManage();
    {
        parser.RegGnssOutputListener(new GnssOutputListener() {
            public void OnGnssLocationCallBack(GnssLocationData data) { fixes.add(data); }
            public void OnGnssRefStationCallBack(GnssRefStationData data) { stations.add(data); }
            public void OnGnssGnssSateInfoBack(GnssSateInfoList list) { sats.add(list); }
        });
    }

    void feed(String text) {
        // Three NUL bytes follow the text in the buffer, but only the text's bytes are counted in
        // the length passed.
        byte[] data = (text + "\0\0\0").getBytes();
        parser.ProcessParse(data, data.length - 3);
    }

    /** An epoch split mid-sentence over two reads gives one fix, its satellites and the SIC lines. */
    @Test
    public void epochGivesFixSatellitesAndSicLines() {
        // The first 40 characters end inside the GGA sentence, so no sentence is complete and no
        // fix is reported yet.
        feed(EPOCH.substring(0, 40));
        assertEquals(0, fixes.size());
        feed(EPOCH.substring(40));
        assertEquals(1, fixes.size());
        GnssLocationData fix = fixes.get(0);
        assertEquals(31.10205761, fix.getLatitude(), 1e-8);
        assertEquals(121.31275720, fix.getLongitude(), 1e-8);
        assertEquals(22.0, fix.getAltitude(), 1e-9);
        assertEquals(GnssSolutionType.ST_RTK_FIX, fix.getSolutionType());
        assertEquals(4, fix.getSolutionType().swigValue());
        assertEquals(1.6, fix.getPdop(), 1e-9);
        assertEquals(1.4, fix.getVdop(), 1e-9);
        // HRMS 0.01 equals sqrt(0.006² + 0.008²), built from the GST latitude and longitude
        // errors.
        assertEquals(0.01f, fix.getHrms(), 1e-6);
        // RMC speed 0.972 knots × 0.5144 m/s per knot ≈ 0.500 m/s.
        assertEquals(0.5f, fix.getVelocity(), 1e-3);
        assertEquals(1, fix.getAgeOfDiff());
        GnssDataTime t = fix.getDatatime();
        assertEquals("2026-12-15 02:30:45", String.format("%d-%02d-%02d %02d:%02d:%02d",
                t.getYear(), t.getMonth(), t.getDay(), t.getHour(), t.getMinute(), t.getSecond()));
        assertEquals(GGA, parser.GetGnssDataGGA());

        VectorGnssSateInfo list = sats.get(0).getSateInfoList();
        assertEquals(6, sats.get(0).getSatInView());
        String seen = "";
        for (GnssSateInfo info : list)
            seen += info.getType().name().substring(7) + info.getPrn() + (info.getStatus() == GnssSateStatus.SATSTA_RESOLVE ? "* " : " ");
        assertEquals("GPS1* GPS3* GPS7 GPS8 SBAS40 GLONASS70 ", seen);
        assertEquals(48f, list.get(0).getSnr1(), 0);

        assertEquals(2, parser.GetPsicBackSize());
        assertEquals("$PSIC,STA,1,2,3,4,5,6,7,8", parser.GetPsicBackCommand(0));
        assertEquals("@SIC,,GET,DEVICE.CUR_SYSMODE,OK,ROVER", parser.GetPsicBackCommand(1));
    }

    /** The receiver's own outputs after the connect sequence: position, satellites, reference station. */
    @Test
    public void psicOutputsGiveFixSatellitesAndStation() {
        feed("$PSIC,GSI,1,1,1,5,45,120,48,40,0,1,5,12,60,80,41,0,0,0*4A\r\n$PSIC,BSI,12,-31.4,121.2,20.5*7C\r\n"
                + "$PSIC,PST,023045.00,151226,-31.5,121.25,22.000,5,0.012,0.020,1.6,0.8,1.4,2,0.5,90.0*70\r\n");
        GnssLocationData fix = fixes.get(0);
        assertEquals(-31.5, fix.getLatitude(), 0);
        assertEquals(GnssSolutionType.ST_FRTK_FIX, fix.getSolutionType());
        assertEquals(2026, fix.getDatatime().getYear());
        assertEquals(0.02f, fix.getVrms(), 0);
        GnssSateInfo gps5 = sats.get(0).getSateInfoList().get(0);
        assertEquals(GnssSateSysType.SATSYS_GPS, gps5.getType());
        assertEquals(GnssSateStatus.SATSTA_RESOLVE, gps5.getStatus());
        assertEquals(40f, gps5.getSnr2(), 0);
        assertEquals(GnssSateStatus.SATSTA_VISIBLE, sats.get(0).getSateInfoList().get(1).getStatus());
        assertEquals(12, stations.get(0).getId());
        assertEquals(20.5, stations.get(0).getAltitude(), 0);
        // The GGA is rebuilt from PST: −31.5° becomes 3130.0000000,S (31° 30'), 121.25° becomes
        // 12115.0000000,E, type 5 becomes quality 5, separation 0.000 and age 2.
        assertEquals("$GPGGA,023045.00,3130.0000000,S,12115.0000000,E,5,12,0.8,22.000,M,0.000,M,2,*4B\r\n",
                parser.GetGnssDataGGA());
    }

    /** A QZSS satellite that GSA lists under system id 1 (GPS) is the QZSS satellite GSV shows, and it is used. */
    @Test
    public void qzssUsedInGsaWithGpsSystemIdIsUsed() {
        feed("$GNGSA,A,3,01,193,,,,,,,,,,,1.6,0.8,1.4,1*01\r\n$GPGSV,1,1,02,01,45,120,48,193,30,200,44*4E\r\n" + GGA);
        GnssSateInfo qzss = sats.get(0).getSateInfoList().get(1);
        assertEquals(GnssSateSysType.SATSYS_QZSS, qzss.getType());
        assertEquals(GnssSateStatus.SATSTA_RESOLVE, qzss.getStatus());
    }

    /** A sentence with a wrong checksum and one cut off by the next sentence are dropped. */
    @Test
    public void badChecksumAndTruncatedSentencesAreDropped() {
        feed(GGA.replace("*4F", "*4E"));
        // This GGA has no checksum or line end before the next '$', so it is dropped while the
        // PSIC line after it still counts.
        feed("$GPGGA,023046.00,3106.12,N,121" + "$PSIC,STA,1,2,3,4,5,6,7,8*6B\r\n");
        assertEquals(0, fixes.size());
        assertEquals(1, parser.GetPsicBackSize());
        assertEquals("", parser.GetGnssDataGGA());
        feed(GGA);
        assertEquals(1, fixes.size());
    }
}
