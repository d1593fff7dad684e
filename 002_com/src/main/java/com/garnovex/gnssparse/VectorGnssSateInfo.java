/*
 * A named ArrayList of satellites that backs GnssSateInfoList's list.
 */
package com.garnovex.gnssparse;

import java.util.ArrayList;

public class VectorGnssSateInfo extends ArrayList<GnssSateInfo> {
}
