/*
 * Callback for GNSS byte chunks plus connect-result and disconnect events.
 */
package device.callback;

public interface GnssListener {

    void onReceiverGnssCallBack(int length, byte[] buffer);

    void onConnectCallBack(boolean success);

    void onDisConnectCallBack();
}
