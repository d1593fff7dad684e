/*
 * Empty subclasses of BaseItem and NamedItem that add nothing.
 */
package com.garnovex.config;

public class ItemWrappers{
    public static class DetailItem extends ItemTypes.BaseItem
    {

    }

    public static class NamedDetailItem extends ItemTypes.NamedItem
    {

    }
}
