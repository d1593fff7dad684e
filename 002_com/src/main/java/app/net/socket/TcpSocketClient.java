/*
 * TCP client that opens a socket to host:port, then runs one thread that reads replies and one
 * that writes queued strings, reporting state changes through connectListener. connect moves the
 * state through CONNECT_ING to LOGON_SUCCEED or CONNECT_FAILED. The receive thread then classifies
 * the first reply as accepted, rejected or a source table, and reports later data as RXD. The send
 * thread writes at most one string per second and, when idle, repeats the stored GGA string about
 * every 11 seconds. Both threads share the socket and streams with disConnect, which stops them
 * through their running flags.
 */
package app.net.socket;

import app.util.Logger;
import android.text.TextUtils;
import net.lanvotro.NetworkState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * TCP 客户端, 使用接收和发送两个线程
 */
public class TcpSocketClient extends BaseSocketClient {
    public Socket socket=null;
    public OutputStream outputStream;
    public InputStream inputStream;
    public ReceiveThread receiveThread;
    public SendThread sendThread;

    @Override
    public void connect() {
        // A second connect while one is in progress returns at once; an empty host or port 0 also
        // returns, leaving the state unchanged.
        if (NetworkState.NETWORK_STATE_CONNECT_ING == networkState)
            return;
        Logger.d("SocketTcpClient","connect");
        if (TextUtils.isEmpty(host))
            return;
        if (port == 0)
            return;
        networkState = NetworkState.NETWORK_STATE_CONNECT_ING;
        try {
            // Any previous socket is closed first, so reconnecting does not leave the old
            // connection open.
            if (socket != null && !socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A fresh Socket is made each time. The connect below blocks for up to 3000 ms, and
            // any failure, including a timeout, lands in the catch as CONNECT_FAILED.
            socket = new Socket();          //创建tcp对象
            //开始连接

            socket.connect(new InetSocketAddress(host, port), 3000);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            // The threads start only after both streams are fetched, since they read those fields.
            startThreads();
        } catch (Exception e) {
            networkState = NetworkState.NETWORK_STATE_CONNECT_FAILED;
            notifyConnectStatus();
            e.printStackTrace();
            return;
        }
        // LOGON_SUCCEED only means the TCP connection is up; the receive thread later refines it
        // from the server's first reply.
        networkState = NetworkState.NETWORK_STATE_LOGON_SUCCEED;
        notifyConnectStatus();
    }

    public final void notifyConnectStatus() {
        if (connectListener != null) {
            connectListener.onConnectStatusCallBack(networkState);
        }
    }

    @Override
    public void disConnect() {
        // The listener hears DISCONNECT_SUCCEED before any resource is closed.
        networkState = NetworkState.NETWORK_STATE_DISCONNECT_SUCCEED;
        if (connectListener != null) {
            connectListener.onConnectStatusCallBack(networkState);
        }
        try {
            if (socket != null) {
                //只关闭socket的输出（OutputStream）流，底层的连接并未断开
                if (socket.isOutputShutdown()) {
                    socket.shutdownOutput();
                }

                //只关闭socket的输入（InputStream）流，底层的连接并未断开
                if (socket.isInputShutdown()) {
                    socket.shutdownInput();
                }
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            // Stopping only clears running flags. Each thread exits at its next loop check, or
            // through an exception once the streams and socket are closed.
            if (receiveThread != null) {
                receiveThread.stopSelf();
                receiveThread = null;
            }
            if (sendThread != null) {
                sendThread.stopSelf();
                sendThread = null;
            }


            //关闭底层的连接，同时关闭socket的输出（OutputStream）输入流（InputStream）
            if (socket != null) {
                // socket is set to null only when it was still open; a socket that was already
                // closed stays referenced, and isConnected keeps returning false for it.
                if (!socket.isClosed()) {
                    socket.close();
                    socket = null;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Repeats the stream closing in case an IOException above skipped it.
            try {
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean isConnected() {
        // Reports only that a socket exists and has not been closed.
        if (socket != null)
            return !socket.isClosed();
        else
            return false;
    }

    @Override
    public boolean sendString(String text) {
        // Returns true once the text is queued, not when it is written. Strings are refused while
        // no send thread is running.
        if (sendThread == null || !sendThread.running)
            return false;
        sendThread.enqueue(text);
        return true;
    }

    @Override
    public boolean sendByte(byte[] bytes) {
        // Raw bytes are not accepted by this client and are always refused.
        return false;
    }


    public final void startThreads() {
        // Does nothing if the socket is not connected; otherwise any earlier threads are flagged
        // to stop before their replacements start.
        if (socket.isConnected()) {
            Logger.d("SocketTcpClient","tcp is start");
            if (receiveThread != null) {
                receiveThread.stopSelf();
                receiveThread = null;
            }
            receiveThread = new ReceiveThread();
            receiveThread.start();
            if (sendThread != null) {
                sendThread.stopSelf();
                sendThread = null;
            }
            sendThread = new SendThread();
            sendThread.start();
        }
    }

    public class ReceiveThread extends Thread {
        public boolean running = true;
        public boolean firstPacket = true;

        public final void handlePacket(byte[] buffer, int iSize) {
            // 是否是首个包
            if (firstPacket) {
                // The whole 1024-byte buffer is decoded, not just iSize bytes; contains still
                // finds the markers, because the zero chars only trail them.
                String reply = new String(buffer);
                Logger.d(reply);
                // 判断是否连接
                if (reply.contains("Error") || reply.contains("HTTP/1.1 401 Unauthorized")) {
                    networkState = NetworkState.NETWORK_STATE_LOGON_FAILED;
                    notifyConnectStatus();
                    running = false;
                } else if (reply.contains("ICY 200 OK")) {
                    networkState = NetworkState.NETWORK_STATE_CONNECT_SUCCEED;
                    notifyConnectStatus();
                    if (connectListener != null)
                        connectListener.onReceiverDataCallBack(iSize, buffer);
                } else if (reply.contains("SOURCETABLE 200 OK")) {
                    networkState = NetworkState.NETWORK_STATE_MOUNT_POINT_ERROR;
                    notifyConnectStatus();
                    running = false;
                }
                firstPacket = false;
            } else {
                // Every later packet reports RXD, then hands the listener the buffer and its valid
                // length.
                networkState = NetworkState.NETWORK_STATE_RXD;
                notifyConnectStatus();
                if (connectListener != null)
                    connectListener.onReceiverDataCallBack(iSize, buffer);
            }
        }

        @Override
        public void run() {
            try {
                while (running && inputStream != null && !socket.isClosed()) {
                    // A new buffer for each read lets the listener keep the array it was given.
                    byte[] buffer = new byte[1024];
                    // When nothing is buffered it waits 200 ms; read then blocks until data, end
                    // of stream or an error.
                    if (inputStream.available() <= 0)
                        Thread.sleep(200);
                    if (inputStream == null)
                        return;
                    int iSize = inputStream.read(buffer);
                    if (iSize <= 0) {
                        // -1 means the server closed the stream. The listener gets CONNECT_FAILED
                        // directly, while networkState itself is left unchanged.
                        if (iSize == -1) {
                            Logger.d("receiver msg == -1");
                            running = false;
                            if (connectListener != null)
                                connectListener.onConnectStatusCallBack(NetworkState.NETWORK_STATE_CONNECT_FAILED);
                            return;
                        }
                    } else {
                        handlePacket(buffer, iSize);
                    }
                    try {
                        // Limits the loop to about two reads per second at most.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Logger.e(e.getMessage());
                    }
                }
            } catch (Exception e) {
                // Any I/O failure, including reads after disConnect closed the stream, is reported
                // as SERVER_DISCONNECT.
                networkState = NetworkState.NETWORK_STATE_SERVER_DISCONNECT;
                notifyConnectStatus();
                Logger.e("tcp error" + e.getMessage());
                Logger.e(e.getMessage());
            }

        }

        public void stopSelf() {
            running = false;
        }
    }

    public class SendThread extends Thread {
        public LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
        public boolean running = true;
        /**
         * Starts at 10, so the first GGA goes out on the second pass. After each GGA it restarts
         * at 0, and the next one is sent when it climbs past 10, about 11 passes (11 s) later.
         */
        public int tickCount = 10;

        @Override
        public void run() {
            while (isConnected() && running ) {
                if (socket != null) {
                    String sendString = queue.poll();
                    // Queued strings take priority; the stored GGA is only sent on an idle pass
                    // past the tick threshold, and tickCount resets even when that string is null.
                    if(sendString == null && tickCount > 10){
                        tickCount = 0;
                        sendString = getSendStringGGA();
                    }
                    if (sendString != null && sendString.length()>0){
                        try {
                            if (!socket.isClosed()){
                                byte[] bytes = sendString.getBytes();
                                Logger.d("tcp send ="+sendString);
                                outputStream.write(bytes);
                                outputStream.flush();
                            }
                        } catch (Exception e) {
                            // A write failure reports SERVER_DISCONNECT and ends the thread,
                            // leaving any queued strings unsent.
                            networkState = NetworkState.NETWORK_STATE_SERVER_DISCONNECT;
                            notifyConnectStatus();
                            e.printStackTrace();
                            return;
                        }
                    }
                }
                try {
                    sleep(1000);                //慢点发送    一秒一次
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Counted once per pass, whether or not anything was sent.
                tickCount++;
            }
        }

        public void stopSelf() {
            running = false;
        }

        public final void enqueue(String s){
            // The queue is unbounded, so offer always accepts.
            queue.offer(s);
        }
    }
}
