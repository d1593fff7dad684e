/*
 * Callback that hands NMEA data to a consumer as a String.
 */
package device.callback;

public interface NmeaListener {
    void receiveNmeaData(String nmeaData);
}
