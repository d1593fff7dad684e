/*
 * Wraps one CxPVTPosition instance: GNSS and correction bytes go in, NMEA comes back through the
 * registered output listener and on to solutionListener, and when debugging is on each stream is
 * also written to its own DataRecorder. The order of use is setWriteDebug, Init with the serial
 * port, start, then the input calls. stop sets the instance to null, after which every method does
 * nothing or returns false, "NA" or nothing until createXpvtIfNotExist builds a new one.
 */
package gnss.ntrip.client;

import com.solnetor.tools.DataRecorder;
import com.solnetor.tools.FileUtils;
import com.quavera.xpos.CxPVTPosition;
import com.quavera.xpos.RespondData;
import com.quavera.xpos.xPVTOutputListener;

import device.callback.NmeaListener;
import serial.port.SerialPortIo;

public class PvtSolver {

    /**
     * Shared zero-length buffer passed to the solver when no IMEI is available.
     */
    public static byte[] emptyBytes = new byte[0];
    public NmeaListener solutionListener = null;
    public CxPVTPosition pvtPosition;
    public boolean debugEnabled = false;

    /**
     * The listener now registered with the solver; stop clears it and start registers a new one
     * when it is null.
     */
    public xPVTOutputListener outputListener = null;
    public DataRecorder nmeaRecorder;
    public DataRecorder gnssRecorder;
    public DataRecorder corsRecorder;


    public PvtSolver() {
        pvtPosition = new CxPVTPosition();
        // Registered at once so NMEA output has somewhere to go before start is called.
        pvtPosition.RegxPVTOutputListener(getxPVTOutputListener());
    }

    /**
     * 初始化设备
     *
     * @param serialPort 端口号
     */
    public boolean Init(String serialPort) {
        if (pvtPosition != null) {
            // Recorders are only created when debug is on at Init time; turning debug on later
            // writes nothing, because the input methods also need a recorder.
            if (debugEnabled) {
                String  xposPath = FileUtils.getXposDebugPath();
                nmeaRecorder = new DataRecorder(xposPath, "NMEA");
                gnssRecorder = new DataRecorder(xposPath, "GNSS");
                corsRecorder = new DataRecorder(xposPath, "CORS");
            }
            // The port, the baud rate held by SerialPortIo and a fixed number are passed on; the
            // solver's answer becomes Init's result, which XposClient stores in isStart.
            return pvtPosition.cc(serialPort, SerialPortIo.getBaudRate(), 4898);
        }
        return false;
    }

    /**
     * 检查波特率
     *
     * @param serialPortPath 串口路径
     * @param baudRate 波特率
     * @return 是否成功
     */
    public boolean ackIsOk(String serialPortPath, int baudRate) {
        if (pvtPosition != null) {
            return pvtPosition.gg(serialPortPath, baudRate);
        }
        return false;
    }

    public void cert(byte[] userName, byte[] password) {
        if (pvtPosition != null) {
            // Lengths are taken from the arrays, so null arrays throw here before the solver is
            // reached.
            pvtPosition.ii(userName, userName.length, password, password.length);
        }
    }

    public void createXpvtIfNotExist() {
        // stop sets pvtPosition to null, so XposClient.start calls this to get a working instance
        // again, with a fresh output listener.
        if (pvtPosition == null) {
            pvtPosition = new CxPVTPosition();
            pvtPosition.RegxPVTOutputListener(getxPVTOutputListener());
        }
    }

    public String getVersion() {
        if (pvtPosition != null) {
            return pvtPosition.GetVersion();
        }
        return "NA";
    }

    public xPVTOutputListener getxPVTOutputListener() {
        // Each call builds a new listener and replaces outputListener, so only the one registered
        // most recently is kept.
        outputListener = new xPVTOutputListener() {
            @Override
            public void OnRTKRespondBack(RespondData respondData) {
                // The reported length, not the string length, is the byte count the recorder
                // writes from the buffer's bytes.
                int resultLength = respondData.getNLength();
                String buffer = respondData.getBuffer();
                //如有需要可把NMEA对外回调
                if (solutionListener != null) {
                    solutionListener.receiveNmeaData(buffer);
                }
                if (debugEnabled && nmeaRecorder != null) {
                    nmeaRecorder.writeBytes(resultLength, buffer.getBytes());
                }
            }
        };
        return outputListener;
    }

    public void inputCORS(byte[] buffer, int bufferLength) {
        if (pvtPosition != null) {
            // Empty buffers are not passed to the solver, but the recorder is still called with
            // them.
            if (bufferLength > 0) {
                pvtPosition.bb(buffer, bufferLength);
            }
            if (debugEnabled && corsRecorder != null) {
                corsRecorder.writeBytes(bufferLength, buffer);
            }
        }
    }

    public void inputGNSS(byte[] buffer, int bufferLength) {
        if (pvtPosition != null) {
            if (bufferLength > 0) {
                pvtPosition.aa(buffer, bufferLength);
            }
            if (debugEnabled && gnssRecorder != null) {
                gnssRecorder.writeBytes(bufferLength, buffer);
            }
        }
    }

    public boolean isStart() {
        if (pvtPosition != null) {
            return pvtPosition.ff();
        }
        return false;
    }

    public void setIMEI(byte[] IMEI) {
        if (pvtPosition != null) {
            // A null or empty IMEI is replaced by emptyBytes, so the solver always gets a non-null
            // buffer.
            if (IMEI == null || IMEI.length == 0) {
                pvtPosition.hh(emptyBytes, emptyBytes.length);
            } else {
                pvtPosition.hh(IMEI, IMEI.length);
            }
        }
    }

    /**
     * 设置PVT日志
     *
     * @param path 日志路径
     */
    public void setLogFileName(String path) {
        if (pvtPosition != null) {
            pvtPosition.SetLog(path);
        }
    }

    public void setSolutionListener(NmeaListener listener) {
        solutionListener = listener;
    }

    public void setWriteDebug(boolean debugEn) {
        this.debugEnabled = debugEn;
    }

    public void start() {
        if (pvtPosition != null) {
            // Registers again only when stop has cleared the listener.
            if (outputListener == null) {
                pvtPosition.RegxPVTOutputListener(getxPVTOutputListener());
            }
            pvtPosition.dd();
        }
    }

    /**
     * 停止PVT子线程
     *
     * @return 始终为false
     */
    public boolean stop() {
        if (pvtPosition != null) {
            // The solver is halted first, then the listener is dropped and any recorders are
            // closed.
            pvtPosition.ee();
        }
        if (outputListener != null) {
            outputListener = null;
        }
        // Recorders are closed whenever they exist, whatever the current debug setting.
        if (nmeaRecorder != null || gnssRecorder != null || corsRecorder != null) {
            if (nmeaRecorder != null) {
                nmeaRecorder.close();
            }
            if (gnssRecorder != null) {
                gnssRecorder.close();
            }
            if (corsRecorder != null) {
                corsRecorder.close();
            }
        }
        // After this, every method does nothing until createXpvtIfNotExist runs again.
        pvtPosition = null;
        return false;
    }


}
