/*
 * Stores an int index set by the constructor and read back through getIndex.
 */
package com.garnovex.config;

public class Indexed {
    protected int index = -1;

    public Indexed(int index) {
        super();
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
