package com.garnovex.shapefile;

/**
 * Thrown when a field name is already taken in a RecordFieldList.
 */
public class InvalidFieldNameException extends RuntimeException {

    public InvalidFieldNameException(String message) {
        super(message);
    }
}
