/*
 * Builds a tree of named entries from slash-separated paths. Each node keeps its children in the
 * order they were first added, and the public getters read a node's name, its child count and a
 * child by its index.
 */
package com.garnovex.southcxxlib.dicsvg;

import java.util.ArrayList;
import java.util.List;

/** One entry of a MENU field's tree. */
public class MenuNode {
    final String name;
    final List<MenuNode> children = new ArrayList<>();

    MenuNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getChildCount() {
        return children.size();
    }

    public MenuNode getChild(int index) {
        return children.get(index);
    }

    /** Adds the path "a/b/c" below this node, reusing entries that exist. */
    void addPath(String path) {
        MenuNode node = this;
        // String.split drops trailing empty parts but keeps inner and leading ones, so "a//b" adds
        // a node named "" between a and b, and "/a" adds a node named "" above a.
        for (String part : path.split("/")) {
            MenuNode next = null;
            // Each existing child with the same name is reused, so adding "a/b" and then "a/c"
            // gives one node a with the children b and c.
            for (MenuNode c : node.children) {
                if (c.name.equals(part)) {
                    next = c;
                }
            }
            if (next == null) {
                next = new MenuNode(part);
                node.children.add(next);
            }
            node = next;
        }
    }
}
