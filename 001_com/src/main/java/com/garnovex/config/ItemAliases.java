package com.garnovex.config;

/**
 * Empty subclasses that add no fields or behavior.
 */
public class ItemAliases
{
    public static class AliasBaseItem extends ItemTypes.BaseItem
    {

    }

    public static class AliasNamedItem extends ItemTypes.NamedItem
    {

    }
}
