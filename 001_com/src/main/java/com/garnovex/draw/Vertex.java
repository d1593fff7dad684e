/*
 * Plain coordinate holder whose public fields shapes and layers read and write directly.
 */
package com.garnovex.draw;

public class Vertex {
	public double x=0, y=0;
	public boolean selected;
	public int type;
}
