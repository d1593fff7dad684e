/*
 * Declares a public class with no fields or methods.
 */
package com.garnovex.topdevice;

public class M8TSerialPortTopIO {
}
