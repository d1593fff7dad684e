/*
 * Defines the payloads for base-station results: start, stop, base and rover differential format,
 * send interval, start mode, start position, antenna method and height, mask angle and PDOP. Each
 * nested class keeps a success flag plus the value its getter returns, all assigned in the
 * constructor. BaseStationNotify creates and posts them, and the bus delivers them by class.
 * DeviceDiffFormatEvent and DeviceRoverDiffFormatEvent have identical fields but are separate
 * types, so a handler for one never receives the other.
 */
package com.garnovex.glue;

public class BaseStationEvent {
	 
	 public static class DeviceConnectEvent {
		boolean success;
		public DeviceConnectEvent(boolean status) {
			success = status;
		}
		public boolean getStatus() {
			return success;
		}
	}
	
	public static class DeviceDisconnectEvent {
		boolean success;
		public DeviceDisconnectEvent(boolean status) {
			success = status;
		}
		public boolean getStatus() {
			return success;
		}
	}
	
	public static class DeviceDiffFormatEvent {
		boolean success;
		/**
		 * The constructor replaces this initial value with its argument, so a null format reaches
		 * subscribers as null.
		 */
		String format =new String();
		public DeviceDiffFormatEvent(boolean status,String format) {
			success = status;
			this.format=format;
		}
		public boolean getStatus() {
			return success;
		}
		public String getDiffFormat(){
			return format;
		}
	}
	
	public static class DeviceRoverDiffFormatEvent {
		boolean success;
		/**
		 * Same rule as the base format: the argument, null included, replaces the initial value.
		 */
		String format =new String();
		public DeviceRoverDiffFormatEvent(boolean status,String format) {
			success = status;
			this.format=format;
		}
		public boolean getStatus() {
			return success;
		}
		public String getDiffFormat(){
			return format;
		}
	}
	
	public static class DeviceSendIntervalEvent {
		boolean success;
		double sendInterval;
		public DeviceSendIntervalEvent(boolean status,double sendInterval) {
			success = status;
			this.sendInterval=sendInterval;
		}
		public boolean getStatus() {
			return success;
		}
		public double getSendInterval(){
			return sendInterval;
		}
	}
	
	public static class DeviceStartModeEvent {
		boolean success;
		boolean repeat;
		public DeviceStartModeEvent(boolean status,boolean repeat) {
			success = status;
			this.repeat=repeat;
		}
		public boolean getStatus() {
			return success;
		}
		public boolean getIsRepeat(){
			return repeat;
		}
	}
	
	public static class DeviceStartPositionEvent {
		boolean success;
		double dLatitude;
		double dLongtitude;
		double dAltitude;
		/**
		 * The arguments are latitude, longitude, altitude, all doubles, so passing them in the
		 * wrong order compiles and goes unnoticed.
		 */
		public DeviceStartPositionEvent(boolean status,double dLatitude,double dLongtitude,double dAltitude) {
			success = status;
			this.dLatitude=dLatitude;
			this.dLongtitude=dLongtitude;
			this.dAltitude=dAltitude;
		}
		public boolean getStatus() {
			return success;
		}
		public double getLatitude(){
			return dLatitude;
		}
		public double getLongtitude(){
			return dLongtitude;
		}
		public double getAltitude(){
			return dAltitude;
		}
	}
	
	public static class DeviceAntennaMethodEvent {
		boolean success;
		int antennaMethod;
		/**
		 * antennaMethod is an int code passed through unchanged; this class defines no meaning for
		 * its values.
		 */
		public DeviceAntennaMethodEvent(boolean status,int antennaMethod) {
			success = status;
			this.antennaMethod=antennaMethod;
		}
		public boolean getStatus() {
			return success;
		}
		public int getAntennaMethod(){
			return antennaMethod;
		}
	}
	
	public static class DeviceAntennaHeightEvent {
		boolean success;
		double antennaHeight;
		public DeviceAntennaHeightEvent(boolean status,double antennaHeight) {
			success = status;
			this.antennaHeight=antennaHeight;
		}
		public boolean getStatus() {
			return success;
		}
		public double getAntennaHeight(){
			return antennaHeight;
		}
	}
	
	public static class DeviceMaskAngleEvent {
		boolean success;
		int maskAngle;
		public DeviceMaskAngleEvent(boolean status,int maskAngle) {
			success = status;
			this.maskAngle=maskAngle;
		}
		public boolean getStatus() {
			return success;
		}
		public int getMaskAngle(){
			return maskAngle;
		}
	}
	
	public static class DevicePDOPEvent {
		boolean success;
		double pdop;
		public DevicePDOPEvent(boolean status,double pdop) {
			success = status;
			this.pdop=pdop;
		}
		public boolean getStatus() {
			return success;
		}
		public double getPDOP(){
			return pdop;
		}
	}
}
