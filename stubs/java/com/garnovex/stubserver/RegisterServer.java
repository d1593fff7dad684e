package com.garnovex.stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence registration server (the "#sic,,online.regi" socket protocol) on
 * 127.0.0.1: it issues no registration code. Every request is answered with a refusal and the
 * reason on an AUTHORIZATION line (an online activation of a register code gets that line alone),
 * and the connection stays open until the client closes it.
 *
 * Run: java com.garnovex.stubserver.RegisterServer [port]
 */
public class RegisterServer {
    static final String REASON = "@SIC,,ONLINE.REGI,AUTHORIZATION,0|||This machine is not registered.|No registration code is issued here.|\r\n";
    static final String REFUSAL = "@SIC,,ONLINE.REGI,FAIL,0\r\n" + REASON;

    private final ServerSocket server;

    public RegisterServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    daemon(() -> answer(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    public static void main(String[] args) throws Exception {
        RegisterServer s = new RegisterServer(args.length > 0 ? Integer.parseInt(args[0]) : 2012);
        System.out.println("registration server stand-in at " + s.address());
        Thread.currentThread().join();
    }

    /** host:port, the form of the RegConfig.xml UpdateAddress entry. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private static void answer(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
            OutputStream out = client.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.toLowerCase().startsWith("#sic,,online.regi")) {
                    // a register code sent for online activation (online.regiutf8) gets the reason line alone
                    out.write((line.toLowerCase().startsWith("#sic,,online.regiutf8") ? REASON : REFUSAL).getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
            }
            client.close();
        } catch (IOException e) {
            // client gone
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }
}
