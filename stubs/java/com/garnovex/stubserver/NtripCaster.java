/*
 * Replacement for the NTRIP caster (correction server) that the receiver manager logs in to: a
 * small NTRIP 1.0 caster on 127.0.0.1. "GET /" (or an unknown mount point) gets the source table,
 * then the caster closes. "GET /<mount>" with the account it was started with gets "ICY 200 OK" and
 * then, once a second, an RTCM 3 message 1005 (reference station position) for the base position it
 * was given; any other account gets "401 Unauthorized". The client's NMEA GGA lines are kept.
 * It also stands in for the cloud RTK relay: a "GET /" with "LoginType: Mobile" and that account is
 * answered "ICY 200 OK", then what the phone sends up is kept, and sendToPhone talks back to it.
 *
 *   java -cp app/target/classes com.garnovex.stubserver.NtripCaster <port, 0 = free> <user> <password> <mount>... 
 */
package com.garnovex.stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NtripCaster {
    final String user, password;
    final String[] mounts;
    /** Base position (degrees, metres) whose ECEF coordinates the 1005 messages carry. */
    public volatile double latitude = 31.1, longitude = 121.3, height = 20.0;
    public volatile long interval = 1000;
    /** GGA lines the logged-in clients sent. */
    public final List<String> gga = new CopyOnWriteArrayList<String>();
    private ServerSocket server;

    public NtripCaster(String user, String password, String... mounts) {
        this.user = user;
        this.password = password;
        this.mounts = mounts;
    }

    /** Listens on 127.0.0.1:port (0: a free port) and returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket client = server.accept();
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                serve(client);
                            }
                        });
                        t.setDaemon(true);
                        t.start();
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        if (server != null)
            server.close();
    }

    void serve(Socket socket) {
        try {
            InputStream raw = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            // NTRIP and HTTP header lines end with CRLF; a bare line break is part of a value
            String[] lines = header(raw).split("\r\n");
            String mount = lines[0].replaceFirst("^GET /([^ ]*).*$", "$1"), auth = "";
            boolean mobile = false;
            for (String line : lines) {
                if (line.toLowerCase().startsWith("authorization: basic "))
                    auth = decode(line.substring(21));
                mobile |= line.equalsIgnoreCase("LoginType: Mobile");
            }
            boolean known = false;
            for (String m : mounts)
                known |= m.equals(mount);
            if (!known && !mobile) {
                StringBuilder table = new StringBuilder();
                for (String m : mounts)
                    table.append("STR;").append(m).append(";").append(m).append(";RTCM 3.2;1005(1);2;GPS+GLO+BDS;NONE;CHN;")
                            .append(String.format(java.util.Locale.ENGLISH, "%.2f;%.2f", latitude, longitude)).append(";1;0;NTRIP caster;none;B;N;9600;\r\n");
                table.append("ENDSOURCETABLE\r\n");
                out.write(("SOURCETABLE 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + table.length() + "\r\n\r\n" + table).getBytes("ISO-8859-1"));
            } else if (!auth.equals(user + ":" + password)) {
                out.write("HTTP/1.0 401 Unauthorized\r\n\r\n".getBytes("ISO-8859-1"));
            } else {
                out.write("ICY 200 OK\r\n\r\n".getBytes("ISO-8859-1"));
                out.flush();
                if (mobile)
                    relay(socket, raw, out);
                else
                    stream(socket, new BufferedReader(new InputStreamReader(raw, "ISO-8859-1")), out);
            }
            out.flush();
            socket.close();
        } catch (Exception e) {
            // client gone
        }
    }

    static String header(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; !sb.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; )
            sb.append((char) c);
        return sb.toString();
    }

    static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64), "UTF-8");
        } catch (Exception e) {
            return "";   // not Base64 (such as a value with a line break in it)
        }
    }

    /** Relay for a logged-in phone ("LoginType: Mobile"): keeps what it sends up; sendToPhone talks back. */
    void relay(Socket socket, InputStream in, OutputStream out) throws IOException {
        phone = out;
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; )
            relayed.append(new String(buf, 0, n, "ISO-8859-1"));
    }

    /** Everything the logged-in phone sent up the relay. */
    public final StringBuffer relayed = new StringBuffer();
    private volatile OutputStream phone;

    public void sendToPhone(String text) throws IOException {
        phone.write(text.getBytes("ISO-8859-1"));
        phone.flush();
    }

    void stream(Socket socket, final BufferedReader in, OutputStream out) throws Exception {
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    for (String line; (line = in.readLine()) != null; )
                        if (line.matches("\\$G.GGA,.*"))
                            gga.add(line);
                } catch (IOException e) {
                    // closed
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
        while (!socket.isClosed()) {
            out.write(message1005());
            out.flush();
            Thread.sleep(interval);
        }
    }

    /** RTCM 3 frame of message 1005: station 0, ECEF of the base position in 0.1 mm units. */
    byte[] message1005() {
        double a = 6378137.0, e2 = 6.69437999014e-3;
        double la = Math.toRadians(latitude), lo = Math.toRadians(longitude);
        double n = a / Math.sqrt(1 - e2 * Math.sin(la) * Math.sin(la));
        double x = (n + height) * Math.cos(la) * Math.cos(lo), y = (n + height) * Math.cos(la) * Math.sin(lo);
        double z = (n * (1 - e2) + height) * Math.sin(la);
        byte[] frame = new byte[3 + 19 + 3];
        frame[0] = (byte) 0xD3;
        frame[2] = 19;
        int bit = 24;
        bit = put(frame, bit, 12, 1005);
        bit = put(frame, bit, 12, 0);
        bit = put(frame, bit, 6, 0);
        bit = put(frame, bit, 4, 0xC);          // GPS and GLONASS, no Galileo, reference station
        bit = put(frame, bit, 38, Math.round(x * 1e4));
        bit = put(frame, bit, 2, 0);
        bit = put(frame, bit, 38, Math.round(y * 1e4));
        bit = put(frame, bit, 2, 0);
        put(frame, bit, 38, Math.round(z * 1e4));
        int crc = crc24q(frame, 22);
        frame[22] = (byte) (crc >> 16);
        frame[23] = (byte) (crc >> 8);
        frame[24] = (byte) crc;
        return frame;
    }

    static int put(byte[] buf, int bit, int len, long value) {
        for (int i = len - 1; i >= 0; i--, bit++)
            if (((value >> i) & 1) != 0)
                buf[bit / 8] |= (byte) (0x80 >> (bit % 8));
        return bit;
    }

    static int crc24q(byte[] buf, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= (buf[i] & 0xFF) << 16;
            for (int b = 0; b < 8; b++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0)
                    crc ^= 0x1864CFB;
            }
        }
        return crc & 0xFFFFFF;
    }

    public static void main(String[] args) throws Exception {
        String[] mounts = java.util.Arrays.copyOfRange(args, 3, args.length);
        NtripCaster caster = new NtripCaster(args[1], args[2], mounts);
        System.out.println("NTRIP caster replacement listening on 127.0.0.1:" + caster.start(Integer.parseInt(args[0])));
        Thread.currentThread().join();
    }
}
