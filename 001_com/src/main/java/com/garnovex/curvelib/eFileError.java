package com.garnovex.curvelib;

/** Outcome of a stake file or locate operation. */
public enum eFileError {
    SCD_SUCCEED,
    /** The file could not be read or written. */
    SCD_FILE_ERROR,
    /** The file is not of the kind this class reads. */
    SCD_FORMAT_ERROR,
    /** No item at the index asked for, or no data at all. */
    SCD_INDEX_ERROR
}
