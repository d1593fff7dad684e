/*
 * Wraps a LinkedList of strings created on first access, so getItems, addItem and clearItems never
 * meet a null list.
 */
package com.garnovex.basiccommon;

import java.util.LinkedList;

/**
 * 字符串列表的简单封装，列表在首次访问时创建。
 */
public class StringList {
    private LinkedList<String> items;

    public LinkedList<String> getItems() {
        if (items==null) items = new LinkedList<>();
        return items;
    }

    public void addItem(String item) {
        getItems().add(item);
    }

    public void clearItems() {
        getItems().clear();
    }
}
