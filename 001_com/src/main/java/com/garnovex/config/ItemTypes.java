/*
 * Two base types: an empty BaseItem, and NamedItem, whose package-visible name getName returns.
 */
package com.garnovex.config;

public class ItemTypes{
    public static class BaseItem
    {
    }

    public static class NamedItem
    {
        String name;
        public String getName()
        {
            return name;
        }
    }
}
