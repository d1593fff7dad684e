/*
 * Holds a row of strings in the order they are added; addName appends one, and getName returns the
 * string at an index, or an empty string when the index is out of range.
 */
package com.garnovex.areajoin;

import com.garnovex.draw.Vertex;

import java.util.ArrayList;
import java.util.List;

public class AreaRecord {

    private List<Vertex> shapes;
    private List<Integer>  ids;
    private List<String> names;

    public AreaRecord(){
        shapes = new ArrayList<>();
        ids = new ArrayList<>();
        names = new ArrayList<>();
    }

    public String getName(int i){
        if (i < 0 || i >= names.size()) {
            return "";
        }

        return names.get(i);
    }


    public void addName(String name){
        names.add(name);
    }
}
