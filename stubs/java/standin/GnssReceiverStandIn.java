/*
 * Stand-in for the GNSS receiver (a device, not rebuilt): a small TCP server on 127.0.0.1 that the
 * receiver manager's Wi-Fi/TCP link connects to. It answers "#SIC,,SET|GET,KEY[,VALUE]" commands
 * with "@SIC" replies, keeps what SET gives it, and streams, once a second (interval), the outputs
 * that are switched on for the position it was given: NMEA GGA, GSA, GSV, RMC, VTG, GST at start;
 * after the receiver manager's connect sequence ($PSIC outputs chosen, NMEA off) $PSIC PST, GSI,
 * BSI, STA (temperature, power, disk), AAT (attitude; with the progress of a sensor calibration
 * that SENSOR.ACC or SENSOR.MAG starts and SENSOR.EXITCAL ends) and the DEV line (formats in
 * CGnssParseManage and DeviceParManage). A satellite system that GNSS.SATELLITE.DISABLE switches
 * off leaves the GSI output until GNSS.SATELLITE.ENABLE switches it on again. Every receiver
 * register code (DEVICE.REGI) is refused.
 *
 *   java -cp app/target/classes standin.GnssReceiverStandIn <port, 0 = free> <lat> <lon> <height>
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class GnssReceiverStandIn {
    public volatile double latitude, longitude, height;
    public volatile int quality = 4;
    public volatile long interval = 1000;
    public volatile double temperature = 41.5;
    public volatile int power = 85, diskTotal = 7629, diskFree = 6144;
    /** Progress of the accelerometer and magnetic calibrations, -1 before the first; step per epoch. */
    volatile int accProgress = -1, magProgress = -1, calibrating;
    /** Satellites in view: system (GnssSateSysType), PRN, elevation, azimuth, SNR 1 to 3, used. */
    static final String[] SATELLITES = {"1,1,45,120,48,46,0,1", "1,3,30,200,44,42,0,1", "5,74,60,80,41,39,0,1", "5,12,70,200,43,0,0,0"};
    static final String[] SYSTEMS = {"", "GPS", "GLONASS", "GALILEO", "QZSS", "BDS", "SBAS"};
    /** The reference station ID that BSI reports. */
    public volatile int station = 12;
    /** Every command line received, in order. */
    public final List<String> received = new ArrayList<String>();
    /** What GET answers and SET changes, by key (e.g. DEVICE.CUR_DATALINK). */
    public final Map<String, String> values = new ConcurrentHashMap<String, String>();
    final Set<String> outputs = ConcurrentHashMap.newKeySet();
    private ServerSocket server;
    private final List<Socket> clients = new ArrayList<Socket>();

    public GnssReceiverStandIn(double latitude, double longitude, double height) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.height = height;
        String[][] initial = {{"DEVICE.INFO.SN", "SR0000000000001"}, {"DEVICE.INFO.PID", "PID0000000000001"},
                {"DEVICE.INFO.APP_VER", "1.0"}, {"DEVICE.INFO.BOOT_VER", "1.0"}, {"DEVICE.EXPIRE_DATE", "2099-12-31"},
                {"DEVICE.EXPIRE_STATUS", "0"}, {"ANTENNA.INFO.L", "0.150"}, {"ANTENNA.INFO.H", "0.080"},
                {"ANTENNA.INFO.HL1", "0.070"}, {"ANTENNA.INFO.HL2", "0.060"}, {"DEVICE.CUR_SYSMODE", "ROVER"},
                {"DEVICE.CUR_DATALINK", "CELLULAR_NET"}, {"DEVICE.AVAILABLE_SYSMODE", "STATIC|BASE|ROVER"},
                {"DEVICE.AVAILABLE_DATALINK", "NO_DATALINK|UHF|CELLULAR_NET|WIFI|BLUETOOTH"}, {"DEVICE.SIC_VERSION", "SIC_2.0"},
                {"DEVICE.POWER_FREE", "85"}, {"DEVICE.POWER_BATTERY2", "85|60"}};
        for (String[] kv : initial)
            values.put(kv[0], kv[1]);
        for (int i = 1; i < SYSTEMS.length; i++)
            values.put("GNSS.SATELLITE.ENABLE." + SYSTEMS[i], "ALL");
        for (String s : new String[]{"GGA", "GSA", "GSV", "RMC", "VTG", "GST"})
            outputs.add(s);
    }

    /** Listens on 127.0.0.1:port (0: a free port) and returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true)
                        serve(server.accept());
                } catch (IOException e) {
                    // closed
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    /** Stops listening and drops the connected clients, as a receiver that is switched off. */
    public void stop() throws IOException {
        server.close();
        synchronized (clients) {
            for (Socket client : clients)
                client.close();
        }
    }

    void serve(final Socket socket) throws IOException {
        synchronized (clients) {
            clients.add(socket);
        }
        final OutputStream out = socket.getOutputStream();
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        synchronized (received) {
                            received.add(line);
                        }
                        String reply = answer(line.trim());
                        if (reply != null)
                            send(out, reply);
                    }
                } catch (IOException e) {
                    // disconnected
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
        Thread writer = new Thread(new Runnable() {
            public void run() {
                try {
                    while (!socket.isClosed()) {
                        send(out, epoch());
                        Thread.sleep(interval);
                    }
                } catch (Exception e) {
                    // disconnected
                }
            }
        });
        writer.setDaemon(true);
        writer.start();
    }

    static void send(OutputStream out, String text) throws IOException {
        synchronized (out) {
            out.write(text.getBytes("ISO-8859-1"));
            out.flush();
        }
    }

    /** The reply to one command line, or null for what is no command. */
    String answer(String line) {
        String[] f = line.split(",", -1);
        if (f.length < 4 || !f[0].equalsIgnoreCase("#SIC"))
            return null;
        String key = f[3].toUpperCase(Locale.ENGLISH);
        if (f[2].equalsIgnoreCase("SET")) {
            String value = f.length > 4 ? f[4] : "";
            if (key.startsWith("GNSS.NMEA.") || key.startsWith("GNSS.PSIC.")) {
                String output = key.substring(10).replace("SIC", "");
                if (output.equals("ALL"))
                    outputs.removeAll(key.contains("NMEA") ? set("GGA", "GSA", "GSV", "RMC", "VTG", "GST") : set("PST", "GSI", "BSI", "DEV"));
                else if (value.equalsIgnoreCase("OFF"))
                    outputs.remove(output);
                else
                    outputs.add(value.equalsIgnoreCase("ONCE") ? output + "ONCE" : output);
            } else if (key.equals("DEVICE.REGI")) {
                // the receiver's licence: no register code is valid here
                return "@SIC,,SET,DEVICE.REGI," + value + ",FAIL\r\n";
            } else if (key.startsWith("GNSS.SATELLITE.DISABLE.")) {
                values.put("GNSS.SATELLITE.ENABLE." + key.substring(23), "");
            } else if (key.equals("SENSOR.ACC") || key.equals("SENSOR.MAG")) {
                calibrating = key.equals("SENSOR.ACC") ? 1 : 2;
                accProgress = calibrating == 1 ? 0 : Math.max(accProgress, 0);
                magProgress = calibrating == 2 ? 0 : Math.max(magProgress, 0);
            } else if (key.equals("SENSOR.EXITCAL")) {
                calibrating = 0;
            } else {
                values.put(key, value);
            }
            return "@SIC,,SET," + key + (f.length > 4 ? "," + value : "") + ",OK\r\n";
        } else if (f[2].equalsIgnoreCase("GET")) {
            String value = values.get(key);
            return value == null ? "@SIC,,GET," + key + ",FAIL\r\n" : "@SIC,,GET," + key + ",OK," + value + "\r\n";
        }
        return null;
    }

    static Set<String> set(String... items) {
        Set<String> s = ConcurrentHashMap.newKeySet();
        for (String i : items)
            s.add(i);
        return s;
    }

    /** One epoch of the outputs switched on, for the current position and time. */
    String epoch() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        String time = String.format(Locale.ENGLISH, "%02d%02d%02d.00", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        String date = String.format(Locale.ENGLISH, "%02d%02d%02d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) % 100);
        String lat = nmeaDegree(Math.abs(latitude), 2) + (latitude < 0 ? ",S" : ",N");
        String lon = nmeaDegree(Math.abs(longitude), 3) + (longitude < 0 ? ",W" : ",E");
        StringBuilder sb = new StringBuilder();
        if (outputs.contains("GGA"))
            sb.append(sentence("GPGGA," + time + "," + lat + "," + lon + "," + quality + ",04,0.8,"
                    + String.format(Locale.ENGLISH, "%.3f", height) + ",M,0.000,M,1.0,0012"));
        if (outputs.contains("GSA"))
            sb.append(sentence("GPGSA,A,3,01,03,07,08,,,,,,,,,1.6,0.8,1.4"));
        if (outputs.contains("GSV"))
            sb.append(sentence("GPGSV,1,1,04,01,45,120,48,03,30,200,44,07,60,310,46,08,15,020,38"));
        if (outputs.contains("RMC"))
            sb.append(sentence("GPRMC," + time + ",A," + lat + "," + lon + ",0.000,0.0," + date + ",,,D"));
        if (outputs.contains("VTG"))
            sb.append(sentence("GPVTG,0.0,T,,M,0.000,N,0.000,K,D"));
        if (outputs.contains("GST"))
            sb.append(sentence("GPGST," + time + ",0.5,0.010,0.008,0.0,0.008,0.010,0.020"));
        if (outputs.contains("PST"))
            sb.append(sentence(String.format(Locale.ENGLISH, "PSIC,PST,%s,%s,%.9f,%.9f,%.3f,%d,0.013,0.020,1.6,0.8,1.4,1,0.000,0.0",
                    time, date, latitude, longitude, height, quality)));
        if (outputs.contains("GSI")) {
            StringBuilder gsi = new StringBuilder("PSIC,GSI,1,1");
            for (String sat : SATELLITES)
                if (!values.get("GNSS.SATELLITE.ENABLE." + SYSTEMS[Integer.parseInt(sat.substring(0, 1))]).isEmpty())
                    gsi.append(',').append(sat);
            sb.append(sentence(gsi.toString()));
        }
        if (outputs.contains("STA"))
            sb.append(sentence(String.format(Locale.ENGLISH, "PSIC,STA,%s,,%d,%.1f,,,%d,%d", time, power, temperature, diskTotal, diskFree)));
        if (outputs.contains("AAT")) {
            // a running calibration moves on a quarter each epoch and ends at 100
            if (calibrating == 1 && (accProgress = Math.min(accProgress + 25, 100)) == 100) calibrating = 0;
            if (calibrating == 2 && (magProgress = Math.min(magProgress + 25, 100)) == 100) calibrating = 0;
            sb.append(sentence("PSIC,AAT," + time + ",0.00,0.00,0.00,,,,,,,," + (accProgress < 0 ? ",," : accProgress + "," + magProgress + ",0")));
        }
        if (outputs.contains("BSI"))
            sb.append(sentence(String.format(Locale.ENGLISH, "PSIC,BSI,%d,%.9f,%.9f,%.3f", station, latitude + 0.01, longitude, height)));
        if (outputs.remove("DEVONCE") | outputs.contains("DEV"))
            sb.append(sentence("PSIC,DEV," + values.get("DEVICE.INFO.SN") + ",,,,," + values.get("DEVICE.SIC_VERSION") + ",,"
                    + values.get("DEVICE.CUR_SYSMODE") + "," + values.get("DEVICE.AVAILABLE_SYSMODE") + ","
                    + values.get("DEVICE.CUR_DATALINK") + "," + values.get("DEVICE.AVAILABLE_DATALINK") + ",,,,,"));
        return sb.toString();
    }

    static String nmeaDegree(double degree, int digits) {
        int whole = (int) degree;
        return String.format(Locale.ENGLISH, "%0" + digits + "d%010.7f", whole, (degree - whole) * 60);
    }

    static String sentence(String body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++)
            sum ^= body.charAt(i);
        return String.format("$%s*%02X\r\n", body, sum);
    }

    public static void main(String[] args) throws Exception {
        GnssReceiverStandIn receiver = new GnssReceiverStandIn(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
        System.out.println("GNSS receiver stand-in listening on 127.0.0.1:" + receiver.start(Integer.parseInt(args[0])));
        Thread.currentThread().join();
    }
}
