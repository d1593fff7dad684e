package com.garnovex.basiccommon;

/**
 * Empty marker interface.
 */
public interface Marker {
	
}
