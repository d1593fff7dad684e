package com.garnovex.southcxxlib.dicsvg;

/** Result codes of {@link SvgDocument#open} and {@link SvgDocument#create}. */
public enum SVGFileError {
    SVG_FILE_SUCCEED,
    /** The file is missing or cannot be read or written. */
    SVG_FILE_ERROR_OPEN,
    /** No dictionary, or one without layers, was given to create a data file. */
    SVG_FILE_ERROR_DIC,
    /** The file is not a data file of this store. */
    SVG_FILE_ERROR_FORMAT;

    public int getValue() {
        return ordinal();
    }
}
