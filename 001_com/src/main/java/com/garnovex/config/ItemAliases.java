package com.garnovex.config;

/**
 * Subclasses that add no fields or behavior; AliasNamedItem is given its name when made.
 */
public class ItemAliases
{
    public static class AliasBaseItem extends ItemTypes.BaseItem
    {

    }

    public static class AliasNamedItem extends ItemTypes.NamedItem
    {
        public AliasNamedItem(String name)
        {
            this.name = name;
        }
    }
}
