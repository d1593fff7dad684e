/*
 * Maps a ProjectType to a cached name by its index; setNames must run first, and nameOf returns an
 * empty string until then or when the index lies past the array.
 */
package com.garnovex.basiccommon;

import com.garnovex.coordtransform.ProjectType;

/*
* 这是一个工具类，用于缓存各种project名称。注意，要使用nameOf方法，需先调用一次setNames。
* */
public class ProjectNames {
    public static String nameOf(ProjectType projectType) {
        if (names != null && names.length > projectType.getIndex()) {
            return names[projectType.getIndex()];
        } else {
            return "";
        }
    }

    public static void setNames(String[] array) {
        names = array;
    }

    private static String[] names;
}
