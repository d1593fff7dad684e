package com.garnovex.shapefile;

import java.util.ArrayList;

public class RecordFieldList {

    /**
     * Names are unique within this list; addField enforces this, and lookups compare them with
     * exact, case-sensitive equals.
     */
    private ArrayList<RecordField> fields = new ArrayList<RecordField>();

    /**
     * Attempts to find the RecordField object with the given name.
     * 
     * @param fieldName
     *            the field name
     * @return the record field or null if none is found
     */
    public RecordField findField(String fieldName) {
        boolean found = false;
        RecordField matchingField = null;
        for (RecordField field : fields) {
            if (field.getName().equals(fieldName)) {
                found = true;
                matchingField = field;
                break;
            }

        }
        if (found == true) {
            return matchingField;
        } else {
            return null;
        }
    }

    /**
     * Returns the array list of fields in the field list.
     * 
     * @return the array list of fields in the field list.
     */
    public ArrayList<RecordField> getFields() {
        // Returns the live list, so fields added through it skip the duplicate-name check.
        return fields;
    }

    /**
     * Adds a field to the record field list.
     * 
     * @param rf
     *            the field to be added
     */
    public void addField(RecordField rf) {
        boolean found = false;
        for (RecordField field : fields) {
            if (field.getName().equals(rf.getName())) {
                found = true;
                break;
            }
        }
        if (found == true) {
            throw new InvalidFieldNameException(
                    "There already exists a RecordField with the name "
                            + rf.getName());
        } else {
            // Keeps a new RecordField made from the name and type only, not the passed object
            // itself.
            RecordField newRecordField = new RecordField(rf.getName(),
                    rf.getType());
            fields.add(newRecordField);
        }
    }
}
