package com.garnovex.network;

import com.garnovex.topdevice.ReceiverListener;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Wi-Fi receiver discovery over UDP: a broadcast asks the receivers on the network to answer, and
 * the listener gets each answer.
 */
public class UdpHelper {
    private final ReceiverListener mListener;

    public UdpHelper(ReceiverListener listener) {
        mListener = listener;
    }

    /**
     * Blocks, handing each datagram that arrives on nPort to the listener, until the socket
     * fails (port taken or closed).
     */
    public void StartListen(int nPort) {
        try (DatagramSocket socket = new DatagramSocket(nPort)) {
            byte[] buffer = new byte[1024];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                if (mListener != null)
                    mListener.OnReceiverCallBack(packet.getLength(), packet.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts strMessage to nPort on the local network; false when it could not be sent.
     */
    public static boolean SendMessage(int nPort, String strMessage) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            byte[] data = strMessage.getBytes();
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("255.255.255.255"), nPort));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
