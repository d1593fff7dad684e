package com.garnovex.fileimport;

import java.util.ArrayList;

/**
 * User-defined point import formats, each a file suffix and a name, listed after the built-in
 * types on the import screen.
 */
public class FileImportFormatConfig {

    public static class FormatItem {
        private final String suffix;
        private final String name;

        public FormatItem(String suffix, String name) {
            this.suffix = suffix;
            this.name = name;
        }

        public String getSuffix() {
            return suffix;
        }

        public String getName() {
            return name;
        }
    }

    private final ArrayList<FormatItem> formatItems = new ArrayList<FormatItem>();

    public ArrayList<FormatItem> getFormatItems() {
        return formatItems;
    }
}
