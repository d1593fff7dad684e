/*
 * Reassembles a GNSS receiver byte stream into frames, joins the pages of multi-page 0x40 packets,
 * and decodes position-time, latitude/longitude/height and all-satellite detail records into the
 * three abstract callbacks that a subclass implements. Process buffers incoming bytes and cuts
 * frames off the front. Parse40H collects page payloads in m_Trimble40h until the last page
 * arrives, then walks the records. Decoded values are also left in the public flag and coordinate
 * fields. The machine type, read from the RegisterManage machine ID at construction, changes how
 * some satellite PRNs are numbered.
 */
package com.garnovex.devicepar;

import com.garnovex.register.RegisterManage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public abstract class CGPSParseTrimbleB {

    /**
     * Latitude and longitude arrive here in degrees, already converted from the record's radians.
     */
    protected abstract void OnGpsPositionChange(final double lat, final double lon, final double height);

    /**
     * gpstime is the unsigned 32-bit time field and nWeekNumber the unsigned 16-bit week field of
     * record type 1; the three bytes are passed on raw.
     */
    protected abstract void OnGpsStatusChange(final long gpstime, final int nWeekNumber, final byte satsUsed,
                                              final byte positionFlag1, final byte positionFlag2);

    /**
     * Receives a new list for each type-34 record, with one entry per satellite in record order.
     */
    protected abstract void OnGpsSatellitesChange(List<Satellite> satList);

    /**
     * These are the values GetGPSState returns; no constant has the value 4.
     */
    static final int GPS_POS_TYPE_NONE = 0;
    static final int GPS_POS_TYPE_SINGLE = 1;
    static final int GPS_POS_TYPE_DIF3D = 2;
    static final int GPS_POS_TYPE_FLOAT = 3;
    static final int GPS_POS_TYPE_FIXED = 5;


    /**
     * Scratch copies of the current frame header, overwritten on every pass of the Process loop.
     */
    Byte ByteFirst, ByteSecond, ByteThird;
    int ByteFour;
    int nStatus, nPacketType, ByteContentLength, nTotalLength;
    final int TRIMBLE_40H_1_POSITION_TIME = 1;
    final int TRIMBLE_40H_2_LAT_LONG_HEIGHT = 2;
    final int TRIMBLE_40H_3_ECEF_POSITION = 3;
    final int TRIMBLE_40H_4_LOCAL_DATUM_POSITION = 4;
    final int TRIMBLE_40H_5_LOCAL_ZONE_POSITION = 5;
    final int TRIMBLE_40H_6_ECEF_DELTA = 6;
    final int TRIMBLE_40H_7_TANGENT_PLANE_DELTA = 7;
    final int TRIMBLE_40H_8_VELOCITY_DATA = 8;
    final int TRIMBLE_40H_9_PDOP_INFO = 9;
    final int TRIMBLE_40H_10_CLOCK_INFO = 10;
    final int TRIMBLE_40H_11_POSITION_VCV_INFO = 11;
    final int TRIMBLE_40H_12_POSITION_SIGMA_INFO = 12;
    final int TRIMBLE_40H_13_SV_BRIEF_INFO = 13;
    final int TRIMBLE_40H_14_SV_DETAILED_INFO = 14;
    final int TRIMBLE_40H_15_RECEIVER_SERIAL_NUMBER = 15;
    final int TRIMBLE_40H_16_CURRENT_TIME = 16;
    final int TRIMBLE_40H_26_POSITION_TIME_UTC = 26;
    final int TRIMBLE_40H_27_ATTITUDE_INFO = 27;
    final int TRIMBLE_40H_33_ALL_SV_BRIEF_INFO = 33;
    final int TRIMBLE_40H_34_ALL_SV_DETAILED_INFO = 34;
    final int TRIMBLE_40H_35_RECEIVED_BASE_INFO = 35;
    final int TRIMBLE_40H_41_BASE_POSITION_AND_QUALITY_INDICATOR = 41;

    byte[] Tem = {0X02, 0X00, 0X40};

    int nTransmissionNumber, nPageIndex, nPageTotal;

    public byte SVS_USED, POSITION_FLAGS_1, POSITION_FLAGS_2, INITIALIZATION_NUMBER;

    public double LATITUDE;  //纬度  单位为:度  PI/180;
    public double LONGITUDE;   //经度  单位为:度  PI/180;
    public double HEIGHT;   //高度  单位为:米
    int nDataLength;
    /**
     * Reused for each 0x40 frame. A frame is at most 255 + 6 = 261 bytes, so 1024 always holds it.
     */
    ByteBuffer TemByteArray = ByteBuffer.allocate(1024);
    /**
     * Bytes received but not yet consumed as a frame; Process caps this at 8192.
     */
    List<Byte> m_Buffer = new ArrayList<Byte>();
    int m_Trimble40h_nTransmissionNumber = 0;

    /**
     * Holds the 0x40 transmission being joined: its number, the last accepted page index, the page
     * total and the joined payload.
     */
    ObsTrimble40h m_Trimble40h = new ObsTrimble40h();

    Object objects = new Object();

    /**
     * Stays -1 unless initMachineType recognises the machine ID; the values 0 and 1 shift the PRNs
     * of satellite systems 2 and 5.
     */
    int nMachinetype = -1;


    public CGPSParseTrimbleB() {
        initMachineType();
    }


    /**
     * Only data[0..len) is read, so len must not exceed data.length. A frame may span several
     * calls because a partial frame stays buffered.
     */
    public void Process(byte[] data, int len) {
        try {
            // If the new bytes would push the buffer past 8192, both the buffered and the new
            // bytes are dropped and nothing is parsed on this call.
            if (m_Buffer.size() + len > 8192) {
                m_Buffer.clear();
                return;
            }

            for (int i = 0; i < len; i++) {
                m_Buffer.add(data[i]);
            }

            // A frame is its content length plus six bytes, so fewer than six buffered bytes
            // cannot hold one.
            if (m_Buffer.size() < 6) {
                return;
            }

            // Each pass either cuts one whole frame off the front, drops one byte that cannot
            // start a frame, or stops to wait for more data.
            while (m_Buffer.size() > 4) {

                ByteFirst = m_Buffer.get(0);
                ByteSecond = m_Buffer.get(1);
                ByteThird = m_Buffer.get(2);
                ByteFour = m_Buffer.get(3);
                // A frame starts with 0x02 and has 0x40, 0x55 or 0x57 as its third byte. Any other
                // leading byte is discarded one at a time until a frame start lines up.
                if (ByteFirst == 0x02 && (ByteThird == 0x40 || ByteThird == 0x55 || ByteThird == 0x57)) {
                    nStatus = ByteSecond;
                    nPacketType = ByteThird;
                    ByteContentLength = ByteFour & 0xFF;
                    // The fourth byte is the content length, read unsigned; for example, 0x1C
                    // gives 28 and a 34-byte frame.
                    nTotalLength = ByteContentLength + 6;
                    // A frame is handled as soon as all of its bytes are buffered.
                    if (m_Buffer.size() >= nTotalLength) {

                        // Only 0x40 frames are decoded; 0x55 and 0x57 frames are removed unread.
                        if (nPacketType == 0x40) {
                            TemByteArray.clear();
                            for (int i = 0; i < nTotalLength; i++) {
                                TemByteArray.put(m_Buffer.get(i));
                            }
                            Parse40H(TemByteArray, nTotalLength);
                        }

                        // The frame is removed whether or not Parse40H accepted it.
                        for (int i = 0; i < nTotalLength; ) {
                            m_Buffer.remove(0);
                            i++;
                        }
                    } else {
                        break;
                    }
                } else {
                    m_Buffer.remove(0);
                }

            }
        } catch (Exception e) {
            // Any exception discards every buffered byte, so the next call starts from fresh
            // input.
            m_Buffer.clear();
        }
    }

    private boolean Parse40H(ByteBuffer dataByteArray, int len) {
        // If the frame is shorter than its length byte says, this returns false without touching
        // the page state.
        nDataLength = (dataByteArray.get(3) & 0xff);
        if (nDataLength + 6 > len) {
            return false;
        }

        // Bytes 4 to 6 are the transmission number, this page's index and the index of the last
        // page, each read as a signed byte.
        nTransmissionNumber = dataByteArray.get(4);
        nPageIndex = dataByteArray.get(5);
        nPageTotal = dataByteArray.get(6);

        // A new transmission number starts a new join: the expected next page becomes 0 and the
        // earlier payload is discarded.
        if (nTransmissionNumber != m_Trimble40h.nTransmissionNumber) {
            m_Trimble40h.nTransmissionNumber = nTransmissionNumber;
            m_Trimble40h.nPageIndex = -1;
            m_Trimble40h.nPageTotal = nPageTotal;
            m_Trimble40h.ParseBuffer.clear();
        }

        // A page is accepted only if it carries exactly the next index and does not go past the
        // total. A repeated, skipped or out-of-range page resets all join state instead.
        if (nPageIndex == m_Trimble40h.nPageIndex + 1 && nPageIndex <= m_Trimble40h.nPageTotal) {
            m_Trimble40h.nPageIndex = nPageIndex;
            // Copies the bytes after the seven-byte header, up to but not including the last two;
            // a 34-byte frame gives 25 bytes.
            for (int i = 7; i < len - 2; i++) {
                m_Trimble40h.ParseBuffer.put(dataByteArray.get(i));
            }
            //报文接收完毕 解析
            if (m_Trimble40h.nPageIndex == m_Trimble40h.nPageTotal && m_Trimble40h.nPageTotal >= 0) {
                // position() is the number of payload bytes joined, because puts start at 0 after
                // each clear.
                int nAllLen = m_Trimble40h.ParseBuffer.position();
                int recordStart = 0;
                int nType = 0, nDataLen = 0, fieldIndex = 0;


                // Records are a type byte, a length byte, then that many bytes, so the next record
                // starts at recordStart + length + 2. The loop ends once the joined data is used up,
                // or at the first record whose length would run past it.
                while (true) {
                    if (recordStart + 2 > nAllLen) {
                        return true;
                    }
                    nType = m_Trimble40h.ParseBuffer.get(recordStart) & 0xFF;
                    nDataLen = m_Trimble40h.ParseBuffer.get(recordStart + 1) & 0xFF;

                    if (recordStart + nDataLen > nAllLen) {
                        return true;
                    }
                    switch (nType) {
                        case TRIMBLE_40H_1_POSITION_TIME:
                            fieldIndex = recordStart + 2;
                            // Time is masked to an unsigned 32-bit value and the week to unsigned
                            // 16 bits; the four single bytes that follow sit at record offsets 8
                            // to 11.
                            long gpsTime = m_Trimble40h.ParseBuffer.getInt(fieldIndex) & 0xFFFFFFFFL;
                            fieldIndex = fieldIndex + 4;
                            int weekNumber = m_Trimble40h.ParseBuffer.getShort(fieldIndex) & 0xFFFF;

                            fieldIndex = fieldIndex + 2;
                            SVS_USED = m_Trimble40h.ParseBuffer.get(fieldIndex);
                            fieldIndex++;

                            POSITION_FLAGS_1 = m_Trimble40h.ParseBuffer.get(fieldIndex);
                            fieldIndex++;

                            POSITION_FLAGS_2 = m_Trimble40h.ParseBuffer.get(fieldIndex);
                            fieldIndex++;

                            INITIALIZATION_NUMBER = m_Trimble40h.ParseBuffer.get(fieldIndex);

                            // INITIALIZATION_NUMBER is stored in its field but not passed to the
                            // callback.
                            OnGpsStatusChange(gpsTime, weekNumber, SVS_USED, POSITION_FLAGS_1, POSITION_FLAGS_2);
                            break;
                        case TRIMBLE_40H_2_LAT_LONG_HEIGHT:
                            // The three doubles sit at record offsets 2, 10 and 18. Latitude and
                            // longitude arrive in radians, so π/4 becomes 45 degrees.
                            LATITUDE = m_Trimble40h.ParseBuffer.getDouble(recordStart + 2) * 180 / Math.PI; //纬度  单位为:度  PI/180;
                            LONGITUDE = m_Trimble40h.ParseBuffer.getDouble(recordStart + 10) * 180 / Math.PI; //经度  单位为:度  PI/180;
                            HEIGHT = m_Trimble40h.ParseBuffer.getDouble(recordStart + 18); //高度  单位为:米
                            OnGpsPositionChange(LATITUDE, LONGITUDE, HEIGHT);
                            break;
                        case TRIMBLE_40H_34_ALL_SV_DETAILED_INFO:
                            // Offset 2 holds the satellite count. From offset 3, each satellite
                            // takes ten bytes: PRN, system, two flag bytes, elevation, two azimuth
                            // bytes and three SNR bytes.
                            int nSatNumber = m_Trimble40h.ParseBuffer.get(recordStart + 2) & 0xff;
                            List<Satellite> satellites = new ArrayList<Satellite>();
                            satellites.clear();

                            for (int i = 0; i < nSatNumber; i++) {
                                Satellite satellite = new Satellite();
                                int nPos = recordStart + 3 + i * 10;
                                satellite.nPRN = m_Trimble40h.ParseBuffer.get(nPos + 0) & 0xFF;
                                int nSatelliteSystem = m_Trimble40h.ParseBuffer.get(nPos + 1);
                                switch (nSatelliteSystem) {
                                    case 0:
                                        satellite.nSVSystem = "G";
                                        break;
                                    case 1:
                                        satellite.nSVSystem = "S";
                                        break;
                                    case 2:
                                        satellite.nSVSystem = "R";
                                        // R 系统 PRN 对这些机型要 + 37
                                        if (nMachinetype == 0 || nMachinetype == 1) {
                                            satellite.nPRN = satellite.nPRN + 37;
                                        }
                                        break;
                                    case 3:
                                        satellite.nSVSystem = "E";
                                        break;
                                    case 4:
                                        satellite.nSVSystem = "J";
                                        break;
                                    case 5:
                                        satellite.nSVSystem = "C";
                                        // Only machine type 0 shifts a system-5 PRN, adding 160;
                                        // type 1 keeps the raw value.
                                        if(nMachinetype == 0){
                                            satellite.nPRN = satellite.nPRN + 160 ;
                                        }
                                        break;
                                    default:
                                        // Any other system code, including negative ones since
                                        // this byte is read signed, is labelled OTHER and keeps
                                        // its PRN.
                                        satellite.nSVSystem = "OTHER";
                                        break;
                                }
                                nPos += 2;
                                getMask(m_Trimble40h.ParseBuffer.get(nPos));
                                getBooleanArray(m_Trimble40h.ParseBuffer.get(nPos));

                                satellite.nSVFlags1 = m_Trimble40h.ParseBuffer.get(nPos);
                                satellite.nSVFlags2 = m_Trimble40h.ParseBuffer.get(nPos + 1);

                                // Status depends on flag byte 1 alone. If all bits of 0x47 are set
                                // the result is 3, else if all bits of 0x87 are set it is 2, else
                                // 0. For example, 0xC7 gives 3 and 0x87 gives 2.
                                byte nSVFlag1 = (byte) (satellite.nSVFlags1 & 0x47);
                                if (nSVFlag1 == 0x47) {
                                    satellite.nStatus = 3;
                                } else {
                                    int nSVFlag2 = satellite.nSVFlags1 & 0x87;
                                    if (nSVFlag2 == 0x87) {
                                        satellite.nStatus = 2;
                                    } else {
                                        satellite.nStatus = 0;
                                    }
                                }

                                nPos += 2;
                                // Elevation stays a signed byte. Azimuth is joined big-endian from
                                // the next two bytes, so 0x01, 0x2C gives 300.
                                satellite.nElevation_Signed = m_Trimble40h.ParseBuffer.get(nPos);
                                byte[] azimuthBytes = {m_Trimble40h.ParseBuffer.get(nPos + 1), m_Trimble40h.ParseBuffer.get(nPos + 2)};
                                satellite.nAzimuth = (short) ((azimuthBytes[1] & 0xFF) | (azimuthBytes[0] & 0xff) << 8);

                                // Each SNR byte is read unsigned and divided by four with the
                                // fraction dropped, so 0xB5 (181) gives 45.
                                satellite.nSNRL1_4 = (int) ((m_Trimble40h.ParseBuffer.get(nPos + 3) & 0xff) / 4.0f);
                                satellite.nSNRL2_4 = (int) ((m_Trimble40h.ParseBuffer.get(nPos + 4) & 0xff) / 4.0f);
                                satellite.nSNRL5_4 = (int) ((m_Trimble40h.ParseBuffer.get(nPos + 5) & 0xff) / 4.0f);

                                satellites.add(satellite);
                            }
                            OnGpsSatellitesChange(satellites);
                            break;
                        default:
                            break;
                    }
                    // Steps past the two record header bytes plus the content to reach the next
                    // record.
                    nDataLen += 2;
                    recordStart += nDataLen;
                }
            }

        } else {
            m_Trimble40h.nTransmissionNumber = 0;
            m_Trimble40h.nPageIndex = 0;
            m_Trimble40h.nPageTotal = 0;
            m_Trimble40h.ParseBuffer.clear();
        }

        // False means the page was rejected or the transmission is not yet complete.
        return false;
    }


    /**
     * 分析GPS定位方式
     *
     * @param bItem1
     * @param bItem2
     */
    public static int GetGPSState(byte bItem1, byte bItem2) {
        // The default of 1 applies when the low nibble of bItem1 is 0x0F but none of the bItem2
        // patterns below match.
        int state = 1;
        // Unless all four low bits of bItem1 are set, the result is 0. The checks run in order:
        // bItem2 0x05 gives 5 and 0x04 gives 2. 0x03 gives 3, since masked by 0x05 it is 1 and
        // matches neither earlier test, and 0x01 gives 2.
        if ((bItem1 & 0x0F) == 0x0F) {
            if ((bItem2 & 0X05) == 4) {
                state = 2;
            } else if ((bItem2 & 0X05) == 5) {
                state = 5;
            } else if ((bItem2 & 0X07) == 3) {
                state = 3;
            } else if ((bItem2 & 0X07) == 1) {
                state = 2;
            }
        } else {
            state = 0;
        }
        return state;
    }


    /**
     * 得到int的第index位的值
     *
     * @param num
     * @param index
     * @return true 0 or false 1
     */
    private boolean getMask(byte num, int index) {
        //行，位运算1向左移动index，每次移动一位
        int result = num & (1 << index);
        if (result == 0) {
            return true;
        }
        return false;
    }

    /**
     * Index 0 of the result is the least significant bit, and each entry is true where that bit is
     * clear; for 0x01, only tag[0] is false.
     */
    public boolean[] getMask(byte num) {
        boolean[] tag = new boolean[8];
        for (int i = 0; i < 8; i++) {
            tag[i] = getMask(num, i);
        }
        return tag;
    }

    public static byte[] getBooleanArray(byte b) {
        // Fills from the end, so bits are listed most significant first as 0 or 1: 0x05 gives
        // 0,0,0,0,0,1,0,1. Sign extension from the shift has no effect because only eight bits are
        // taken.
        byte[] array = new byte[8];
        for (int i = array.length - 1; i >= 0; i--) {
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }


    private void initMachineType() {
        // Compares the two characters at indexes 7 and 8 of the machine ID, and any other pair
        // leaves nMachinetype at -1. subSequence throws if the ID is shorter than nine characters,
        // and the exception then escapes the constructor.
        String machineID = RegisterManage.GetInstance(null).getMachineID();
        if (machineID.subSequence(7, 9).equals("86") || machineID.subSequence(7, 9).equals("23")) {
            nMachinetype = 0;
        } else if (machineID.subSequence(7, 9).equals("78")) {
            nMachinetype = 1;
        }
    }


    public static String byteToBit(byte b) {
        // Writes the bits most significant first, so 0x81 gives "10000001".
        return "" + ((b >> 7) & 0x1) + ((b >> 6) & 0x1) + ((b >> 5) & 0x1)
                + ((b >> 4) & 0x1) + ((b >> 3) & 0x1) + ((b >> 2) & 0x1)
                + ((b >> 1) & 0x1) + ((b >> 0) & 0x1);
    }



}
