/*
 * Satellite list that also carries transmission and page counters and an 8192-byte buffer.
 */
package com.garnovex.devicepar;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ObsTrimble40h extends ArrayList<Satellite>{
	int nTransmissionNumber;
	int nPageIndex;
	int nPageTotal;
	
	ByteBuffer ParseBuffer = ByteBuffer.allocate(8192);

}
