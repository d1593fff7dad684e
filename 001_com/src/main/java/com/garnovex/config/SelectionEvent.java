package com.garnovex.config;

import java.util.ArrayList;

/**
 * Posted on the EventBus when an affiliated record's attributes are confirmed: the values typed,
 * the layer and record they belong to, the grid position that asked (requestCode) and the
 * attribute item it belongs to (itemId).
 */
public class SelectionEvent {
    private final ArrayList<String> names;
    private final int entityIndex;
    private final int recordIndex;
    private final int requestCode;
    private final int itemId;

    public SelectionEvent(ArrayList<String> names, int entityIndex, int recordIndex, int requestCode, int itemId) {
        this.names = names;
        this.entityIndex = entityIndex;
        this.recordIndex = recordIndex;
        this.requestCode = requestCode;
        this.itemId = itemId;
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public int getEntityIndex() {
        return entityIndex;
    }

    public int getRecordIndex() {
        return recordIndex;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getItemId() {
        return itemId;
    }
}
