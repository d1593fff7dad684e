package com.garnovex.SouthDecGNSS;

import java.io.ByteArrayOutputStream;

/**
 * Decoder of the RTCM 3 correction stream the caster sends. It takes the frames apart (preamble
 * 0xD3, 10-bit length, CRC-24Q) so that each call of JavaDeGpsData takes one frame. Coordinate
 * transformation messages (1021-1027) are not decoded: JavaTransform reports that no
 * transformation is available and getUtiTraMesInd that none is in use.
 */
public class CGnssDecoderJava {
    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    public void JavaAppendData(byte[] data, int nLength) {
        mBuffer.write(data, 0, nLength);
    }

    /**
     * Decodes the next complete frame: 1 when one was decoded, 0 when more data is needed.
     * Bytes that do not start a frame with a valid CRC are skipped.
     */
    public int JavaDeGpsData() {
        byte[] buf = mBuffer.toByteArray();
        int i = 0;
        int nResult = 0;
        while (i < buf.length) {
            if ((buf[i] & 0xFF) != 0xD3) {
                i++;
                continue;
            }
            if (buf.length - i < 3)
                break;
            int nLen = ((buf[i + 1] & 0x03) << 8) | (buf[i + 2] & 0xFF);
            if (buf.length - i < nLen + 6)
                break;
            int crc = ((buf[i + 3 + nLen] & 0xFF) << 16) | ((buf[i + 4 + nLen] & 0xFF) << 8) | (buf[i + 5 + nLen] & 0xFF);
            if (crc24q(buf, i, nLen + 3) != crc) {
                i++;
                continue;
            }
            i += nLen + 6;
            nResult = 1;
            break;
        }
        mBuffer.reset();
        mBuffer.write(buf, i, buf.length - i);
        return nResult;
    }

    /**
     * Would transform input (ECEF X, Y, Z) with the broadcast transformation into result; returns
     * 1: no transformation parameters were decoded.
     */
    public int JavaTransform(double[] input, double[] result) {
        return 1;
    }

    public int getUtiTraMesInd() {
        return 0;
    }

    private static int crc24q(byte[] data, int offset, int length) {
        int crc = 0;
        for (int n = offset; n < offset + length; n++) {
            crc ^= (data[n] & 0xFF) << 16;
            for (int b = 0; b < 8; b++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0)
                    crc ^= 0x1864CFB;
            }
        }
        return crc & 0xFFFFFF;
    }
}
