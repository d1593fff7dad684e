/*
 * Mutable holder of drawing options with public fields and no logic; each field starts at the
 * default assigned here, and callers read and write the fields directly.
 */
package com.garnovex.draw;

public class DrawSettings {

    public int selectedIndex = -1;
    public String defaultName = "";
    public int selectedFile = -1;
    public boolean visible = true;
    public int mode = 0;
    public int precision = 2;
    public boolean enabled = true;
    public int tag = 0;
    public int offset = 0;
    public int step = 1;
    public boolean fixed = false;
    public String label = "";
    public double minScale = 9.0;
    public double maxScale = 29.0;
}
