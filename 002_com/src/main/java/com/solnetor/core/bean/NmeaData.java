/*
 * Holds the last decoded state of an NMEA receiver stream. Each get* parser takes one raw
 * sentence, splits it on commas and the checksum asterisk into a fixed-size field array, and
 * overwrites one group of public fields: GGA sets time, position, fix quality, satellite count and
 * age; each of the four GSA parsers sets one constellation's used-PRN list; GST sets standard
 * deviations; getRef sets a reference position and base id. The parsers share only these fields,
 * so they can be called in any order, and isValid judges only fields that getGGA sets.
 */
package com.solnetor.core.bean;

import app.util.ParseUtils;

import android.text.TextUtils;

public class NmeaData {
	// Fix time
	public int hour = 0;
	public int minute = 0;
	public double second = 0;
	// Latitude B
	// Longitude L
	public double latitude = 0;
	public double longitude = 0;
	// Height
	public double altitude = 0;
	public int solutionSatelliteNumber = 0; // Number of satellites participating

	// GGA fix quality
	public int positionType = 0;
	public int age = 0;

	public int gpsSolutionSatelliteNumber = 0;
	public int glonassSolutionSatelliteNumber = 0;
	public int bdsSolutionSatelliteNumber = 0;
	public int galileoSolutionSatelliteNumber = 0;
	/**
	 * Each array has 36 slots, but a GSA parser writes at most 12 entries, packed from index 0;
	 * the matching count field says how many of them are meaningful.
	 */
	public int[] gpsSolutionSatelliteArray = new int[36];
	public int[] glonassSolutionSatelliteArray = new int[36];
	public int[] bdsSolutionSatelliteArray = new int[36];
	public int[] galileoSolutionSatelliteArray = new int[36];

	public double latitudeStandardDeviation = 0;
	public double longitudeStandardDeviation = 0;
	public double altitudeStandardDeviation = 0;
	public String baseId = "";
	public double refLatitude = 0;
	public double refLongitude = 0;
	public double refAltitude = 0;

	public NmeaData() {
		for (int i = 0; i < 36; i++) {
			gpsSolutionSatelliteArray[i] = 0;
			glonassSolutionSatelliteArray[i] = 0;
			bdsSolutionSatelliteArray[i] = 0;
			galileoSolutionSatelliteArray[i] = 0;
		}
	}

	public int getHour(){
		return this.hour;
	}

	public int getMinute(){
		return this.minute;
	}

	public double getSecond(){
		return this.second;
	}

	public double getLatitude(){
		return this.latitude;
	}

	public double getLongitude(){
		return this.longitude;
	}

	public double getAltitude() {
		return this.altitude;
	}

	public int getSolutionSatelliteNumber() {
		return this.solutionSatelliteNumber;
	}

	public int getPositionType() {
		return this.positionType;
	}

	/**
	 * Parses a GGA sentence: UTC time (HHMMSS.SS), latitude, longitude, fix quality,
	 * number of satellites used, altitude (field 9 plus field 11) and differential age.
	 */
	public void getGGA(String nmeaStr) {
		int i = 0;
		String strs[] = new String[15];

		// Splitting on the asterisk as well as commas puts the checksum in its own element, so it
		// never sticks to the last data field. String.split drops trailing empty strings, so
		// fields past the end of a short sentence stay null in strs.
		for (String val : nmeaStr.split(",|\\*")) {
			if (i < 15)
				strs[i++] = val;
			else
				break;
		}
		String time = strs[1];
		// A time of "123519.50" gives hour 12, minute 35, second 19.5; a missing time or one
		// shorter than six characters resets all three to 0.
		if (!TextUtils.isEmpty(time) && time.length() >= 6) {
			this.hour = ParseUtils.parseInt(time.substring(0, 2));
			this.minute = ParseUtils.parseInt(time.substring(2, 4));
			this.second = ParseUtils.parseDouble(time.substring(4));
		} else {
			this.hour = 0;
			this.minute = 0;
			this.second = 0;
		}

		String purValue = strs[2];
		// An empty latitude or longitude keeps the previous value rather than resetting to 0.
		// S in hemisphere field 3 and W in field 5 make the value negative.
		if (!TextUtils.isEmpty(purValue)) {
			this.latitude = (ParseUtils.parsePosition(purValue));
			if ("S".equalsIgnoreCase(strs[3]))
				this.latitude = -this.latitude;
		}
		String purValue2 = strs[4];
		if (!TextUtils.isEmpty(purValue2)) {
			this.longitude = (ParseUtils.parsePosition(purValue2));
			if ("W".equalsIgnoreCase(strs[5]))
				this.longitude = -this.longitude;
		}

		// Altitude is field 9 plus field 11, e.g. 545.4 + 46.9 = 592.3. An empty field 9 gives 0
		// even when field 11 is present.
		purValue = strs[9];
		if (!TextUtils.isEmpty(purValue) && purValue.length() > 0) {
			this.altitude = ParseUtils.parseDouble(purValue);
			purValue = strs[11];
			if (!TextUtils.isEmpty(purValue) && purValue.length() > 0) {
				this.altitude = this.altitude + (ParseUtils.parseDouble(purValue));
			}
		} else {
			this.altitude = 0;
		}

		purValue = strs[6];
		if (!TextUtils.isEmpty(purValue) && purValue.length() > 0) {
			this.positionType = (ParseUtils.parseInt(purValue));
		} else {
			this.positionType = 0;
		}

 		purValue = strs[7];
		if (!TextUtils.isEmpty(purValue) && purValue.length() > 0) {
			this.solutionSatelliteNumber = (ParseUtils.parseInt(purValue));
		} else {
			this.solutionSatelliteNumber = 0;
		}

		purValue = strs[13];
		if (!TextUtils.isEmpty(purValue) && purValue.length() > 0) {
			// The cast truncates a fractional age, so "2.7" is stored as 2.
			this.age = (int) (ParseUtils.parseDouble(purValue));
		} else {
			this.age = 0;
		}
		// For fix quality 2 to 5, an age that is missing, zero or truncated to zero is raised to
		// 1, so those fixes never report age 0.
		if(positionType>=2 && positionType<=5 && this.age ==0) this.age=1;
	}

	/**
	 * Reads the PRNs of the GPS satellites used in the solution.
	 */

	public void getGPGSA(String nmeaStr) {
		int i = 0;
		String strs[] = new String[16];

		for (String val : nmeaStr.split(",|\\*")) {

			if (i < 16)
				strs[i++] = val;
			else
				break;
		}

		gpsSolutionSatelliteNumber = 0;
		for (i = 0; i < 36; i++)
			gpsSolutionSatelliteArray[i] = 0;

		for (i = 0; i < 12; i++) {
			if (strs[3 + i] == null)
				continue;
			else if (strs[3 + i].length() == 0)
				return;
			else{
				gpsSolutionSatelliteNumber++;
				gpsSolutionSatelliteArray[gpsSolutionSatelliteNumber - 1] = ParseUtils.parseInt(strs[3 + i]);
			}
		}
	}

	/**
	 * Same scan as getGPGSA, writing the glonass count and array.
	 */
	public void getGLGSA(String nmeaStr) {
		int i = 0;
		String strs[] = new String[16];

		for (String val : nmeaStr.split(",|\\*")) {
			if (i < 16)
				strs[i++] = val;
			else
				break;
		}

		glonassSolutionSatelliteNumber = 0;
		for (i = 0; i < 36; i++)
			glonassSolutionSatelliteArray[i] = 0;

		for (i = 0; i < 12; i++) {
			if (strs[3 + i] == null)
				continue;
			else if (strs[3 + i].length() == 0)
				return;
			else{
				glonassSolutionSatelliteNumber++;
				glonassSolutionSatelliteArray[glonassSolutionSatelliteNumber - 1] = ParseUtils.parseInt(strs[3 + i]);
			}
		}
	}

	/**
	 * Same scan as getGPGSA, writing the bds count and array.
	 */
	public void getGBGSA(String nmeaStr) {
		int i = 0;
		String strs[] = new String[16];

		for (String val : nmeaStr.split(",|\\*")) {
			if (i < 16)
				strs[i++] = val;
			else
				break;
		}

		bdsSolutionSatelliteNumber = 0;
		for (i = 0; i < 36; i++)
			bdsSolutionSatelliteArray[i] = 0;

		for (i = 0; i < 12; i++) {
			if (strs[3 + i] == null)
				continue;
			else if (strs[3 + i].length() == 0)
				return;
			else{
				bdsSolutionSatelliteNumber++;
				bdsSolutionSatelliteArray[bdsSolutionSatelliteNumber - 1] = ParseUtils.parseInt(strs[3 + i]);
			}
		}
	}

	/**
	 * Same scan as getGPGSA, writing the galileo count and array.
	 */
	public void getGAGSA(String nmeaStr) {
		int i = 0;
		String strs[] = new String[16];

		for (String val : nmeaStr.split(",|\\*")) {
			if (i < 16)
				strs[i++] = val;
			else
				break;
		}

		galileoSolutionSatelliteNumber = 0;
		for (i = 0; i < 36; i++)
			galileoSolutionSatelliteArray[i] = 0;

		for (i = 0; i < 12; i++) {
			if (strs[3 + i] == null)
				continue;
			else if (strs[3 + i].length() == 0)
				return;
			else{
				galileoSolutionSatelliteNumber++;
				galileoSolutionSatelliteArray[galileoSolutionSatelliteNumber - 1] = ParseUtils.parseInt(strs[3 + i]);
			}
		}
	}

	public void getGST(String nmeaStr) {
		int i = 0;
		String strs[] = new String[9];

		for (String val : nmeaStr.split(",|\\*")) {
			if (i < 9)
				strs[i++] = val;
			else
				break;
		}

		// Fields 6-8: latitude, longitude and altitude standard deviations

		latitudeStandardDeviation = 0;
		longitudeStandardDeviation = 0;
		altitudeStandardDeviation = 0;

        if (strs[6] != null  &&  strs[6].length() > 0) {
			latitudeStandardDeviation = ParseUtils.parseDouble(strs[6]);
        }
        if (strs[7] != null  &&  strs[7].length() > 0) {
			longitudeStandardDeviation = ParseUtils.parseDouble(strs[7]);
        }
        if (strs[8] != null  &&  strs[8].length() > 0) {
			altitudeStandardDeviation = ParseUtils.parseDouble(strs[8]);
        }
	}

	/**
	 * Fields 1 to 3 are trimmed and parsed as plain decimals rather than through parsePosition.
	 * All four outputs are reset first, so an absent field yields 0 or an empty id.
	 */
	public void getRef(String nmeaStr) {
		int i = 0;
		String strs[] = new String[5];

		for (String val : nmeaStr.split(",|\\*")) {
			if (i < 5)
				strs[i++] = val;
			else
				break;
		}

		refLatitude = 0;
		refLongitude = 0;
		refAltitude = 0;
		baseId = "";

        if (strs[1] != null) {
        	String latStr = strs[1].trim();
			if (latStr.length() > 0) {
				refLatitude = ParseUtils.parseDouble(latStr);
			}
        }

        if (strs[2] != null) {
        	String lonStr = strs[2].trim();
			if (lonStr.length() > 0) {
				refLongitude = ParseUtils.parseDouble(lonStr);
			}
        }

        if (strs[3] != null) {
        	String altStr = strs[3].trim();
			if (altStr.length() > 0) {
				refAltitude = ParseUtils.parseDouble(altStr);
			}
        }

        if (strs[4] != null) {
        	String idStr = strs[4].trim();
			if (idStr.length() > 0) {
				int posStar = idStr.indexOf('*');
				if (posStar == -1) {
					baseId = idStr;
				} else {
					baseId = idStr.substring(0, posStar);
				}
			}
        }

	}

	/**
	 * A fix quality outside 1 to 7 is rejected. The position is also rejected when both latitude
	 * and longitude have magnitude below 0.1: 0.05/0.02 fails, while 0.05/12.3 passes.
	 */
	public boolean isValid() {
		if (positionType < 1
			 ||
				 positionType > 7) {
			return false;
		}
		if ((Math.abs(latitude) < 0.1)  && (Math.abs(longitude) < 0.1) ) {
			return false;
		}
		return true;
	}

	public double getLatitudeStandardDeviation() {
		return latitudeStandardDeviation;
	}


	public double getLongitudeStandardDeviation() {
		return longitudeStandardDeviation;
	}

	public double getAltitudeStandardDeviation() {
		return altitudeStandardDeviation;
	}

	public String getBaseId() {
		return baseId;
	}

	public double getRefLatitude() {
		return refLatitude;
	}

	public double getRefLongitude() {
		return refLongitude;
	}

	public double getRefAltitude() {
		return refAltitude;
	}


	public int getAge() {
		return age;
	}

	public int getGpsSolutionSatelliteNumber() {
		return gpsSolutionSatelliteNumber;
	}

	public int getGlonassSolutionSatelliteNumber() {
		return glonassSolutionSatelliteNumber;
	}

	public int getBdsSolutionSatelliteNumber() {
		return bdsSolutionSatelliteNumber;
	}

	public int getGalileoSolutionSatelliteNumber() {
		return galileoSolutionSatelliteNumber;
	}

	/**
	 * Each array getter returns the live array rather than a copy, so caller writes change this
	 * object, and the next GSA parse overwrites the contents in place.
	 */
	public int[] getGpsSolutionSatelliteArray() {
		return gpsSolutionSatelliteArray;
	}

	public int[] getGlonassSolutionSatelliteArray() {
		return glonassSolutionSatelliteArray;
	}

	public int[] getBdsSolutionSatelliteArray() {
		return bdsSolutionSatelliteArray;
	}

	public int[] getGalileoSolutionSatelliteArray() {
		return galileoSolutionSatelliteArray;
	}

}
