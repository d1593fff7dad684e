/*
 * Keeps a lazily created list of strings and tells registered Callback2 listeners through
 * onFinished when addString, replaceString, removeIndices or clearStrings change it. It also holds
 * one LineData and offers factories for the inner PointInfo and LineData classes. LineData stores
 * grouped numeric values as flat lists, with each add method appending one fixed-size group.
 */
package com.garnovex.basiccommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class DetailLineStore {
    /**
     * Held LineData, set and read only through setLine and getLine; null until set.
     */
    private LineData line = null;
    private Marker handler = null;
    /**
     * Created on first use by getStringList; every method here goes through that getter rather
     * than reading the field.
     */
    private LinkedList<String> stringList;
    /**
     * Listeners in registration order; the same listener may appear more than once.
     */
    private LinkedList<Callback2> listeners = new LinkedList<Callback2>();

    /**
     * Every add notifies listeners, even when the same string is already present.
     */
    public void addString(String item) {
        getStringList().add(item);
        notifyListeners();
    }

    /**
     * Only the first case-insensitive match is replaced, and listeners are notified even when no
     * entry matched.
     */
    public void replaceString(String oldValue, String newValue) {
        for (int i = 0; i < getStringList().size(); i++) {
            if (oldValue.compareToIgnoreCase(getStringList().get(i)) == 0) {
                getStringList().set(i, newValue);
                break;
            }
        }
        notifyListeners();
    }

    /**
     * Indices must be ascending: each removal shifts later items left, so the index minus the
     * count processed so far is used. With [a, b, c, d] and indices [1, 3], b is removed, then 3 -
     * 1 = 2 removes d, leaving [a, c]; indices past the end are skipped, and listeners hear of it
     * only if something was removed.
     */
    public void removeIndices(ArrayList<Integer> indices) {
        int deleted = 0;
        for (int i = 0; i < indices.size(); i++) {
            if (indices.get(i) - i < getStringList().size()) {
                getStringList().remove(indices.get(i) - i);
                deleted = 1;
            }
        }
        if (deleted == 1) {
            notifyListeners();
        }
    }

    /**
     * Null is ignored; duplicates are not checked.
     */
    public void addListener(Callback2 listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Removes only the first entry identical to the argument, comparing references rather than
     * equals.
     */
    public void removeListener(Callback2 listener) {
        Iterator<Callback2> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            Callback2 currentListener = iterator.next();
            if (currentListener == listener) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Done in a separate pass with an iterator because the for-each loop in notifyListeners cannot
     * remove entries without a ConcurrentModificationException.
     */
    private void removeNullListeners() {
        Iterator<Callback2> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            Callback2 currentListener = iterator.next();
            if (currentListener == null) {
                iterator.remove();
            }
        }
    }

    /**
     * Calls onFinished on each listener in order; a listener must not add or remove listeners
     * during the call, since that would break the iteration.
     */
    public void notifyListeners() {
        boolean foundNull = false;
        for (Callback2 listener : listeners) {
            if (listener != null) {
                listener.onFinished();
            } else {
                foundNull = true;
            }
        }
        if (foundNull) {
            removeNullListeners();
        }
    }

    /**
     * PointInfo and LineData are inner classes, so each needs this store as its outer instance;
     * these factories supply it.
     */
    public PointInfo createPoint() {
        return new PointInfo();
    }

    public LineData createLine() {
        return new LineData();
    }

    public void setLine(LineData lineData) {
        this.line = lineData;
    }

    public LineData getLine() {
        return line;
    }

    /**
     * Never returns null; the list is created on the first call and kept.
     */
    public LinkedList<String> getStringList() {
        if (this.stringList == null) {
            this.stringList = new LinkedList<String>();
        }

        return this.stringList;
    }

    /**
     * A named planar point whose easting and northing are boxed Doubles starting at 0.0, with an
     * empty name.
     */
    public class PointInfo {
        private String name;
        private Double easting;
        private Double northing;

        public PointInfo() {
            name = new String();
            easting = 0.0;
            northing = 0.0;
        }

        public void setEasting(Double easting) {
            this.easting = easting;
        }

        public Double getEasting() {
            return easting;
        }

        public void setNorthing(Double northing) {
            this.northing = northing;
        }

        public Double getNorthing() {
            return northing;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Line attributes plus grouped numeric values; a new instance starts closed, visible, locked
     * and enabled, with index and color index 0 and empty strings and lists.
     */
    public class LineData {
        public String name;
        private String code;
        private int lineType;
        private boolean closed;
        private double minDistance;
        private double maxDistance;
        private boolean visible;
        private boolean locked;
        private boolean enabled;
        private int colorIndex;
        private int index;
        private String tag;
        private String remark;
        private ArrayList<PointInfo> points;
        private ArrayList<Double> offsets;
        private ArrayList<Double> bounds;
        private ArrayList<Double> transformParams;
        private ArrayList<Double> matrixValues;
        private ArrayList<Double> extraValues;
        private ArrayList<Integer> styleValues;

        public LineData() {
            name = new String();
            code = new String();
            lineType = 0;
            closed = true;
            minDistance = 0.0;
            maxDistance = 0.0;
            visible = true;
            locked = true;
            enabled = true;
            index = 0;
            colorIndex = 0;
            tag = "";
            remark = "";
            points = new ArrayList<PointInfo>();
            offsets = new ArrayList<Double>();
            bounds = new ArrayList<Double>();
            transformParams = new ArrayList<Double>();
            matrixValues = new ArrayList<Double>();
            extraValues = new ArrayList<Double>();
            styleValues = new ArrayList<Integer>();
        }

        /**
         * Appends one group of three values, so after two calls the list holds six and the second
         * group sits at indices 3 to 5.
         */
        public void addOffsets(Double x, Double y, Double z) {
            offsets.add(x);
            offsets.add(y);
            offsets.add(z);
        }

        public ArrayList<Double> getOffsets() {
            return offsets;
        }

        /**
         * Appends four values in the order min x, min y, max x, max y; repeated calls add further
         * groups rather than replacing the first.
         */
        public void addBounds(Double minX, Double minY, Double maxX, Double maxY) {
            bounds.add(minX);
            bounds.add(minY);
            bounds.add(maxX);
            bounds.add(maxY);
        }

        public ArrayList<Double> getBounds() {
            return bounds;
        }

        /**
         * Appends seven values per call in parameter order, ending with rotation.
         */
        public void addTransformParams(Double scaleX, Double scaleY, Double skewX, Double skewY,
                                       Double translateX, Double translateY, Double rotation) {
            transformParams.add(scaleX);
            transformParams.add(scaleY);
            transformParams.add(skewX);
            transformParams.add(skewY);
            transformParams.add(translateX);
            transformParams.add(translateY);
            transformParams.add(rotation);
        }

        public ArrayList<Double> getTransformParams() {
            return transformParams;
        }

        /**
         * Appends nine values per call in the order m00 through m22, so element row * 3 + col of a
         * group holds m(row)(col).
         */
        public void addMatrixValues(Double m00, Double m01, Double m02, Double m10, Double m11,
                                    Double m12, Double m20, Double m21, Double m22) {
            matrixValues.add(m00);
            matrixValues.add(m01);
            matrixValues.add(m02);
            matrixValues.add(m10);
            matrixValues.add(m11);
            matrixValues.add(m12);
            matrixValues.add(m20);
            matrixValues.add(m21);
            matrixValues.add(m22);
        }

        public ArrayList<Double> getMatrixValues() {
            return matrixValues;
        }

        /**
         * Appends eight values per call in parameter order.
         */
        public void addExtraValues(Double value1, Double value2, Double value3, Double value4,
                                   Double value5, Double value6, Double value7, Double value8) {
            extraValues.add(value1);
            extraValues.add(value2);
            extraValues.add(value3);
            extraValues.add(value4);
            extraValues.add(value5);
            extraValues.add(value6);
            extraValues.add(value7);
            extraValues.add(value8);
        }

        public ArrayList<Double> getExtraValues() {
            return extraValues;
        }

        /**
         * Appends eight integer values per call in parameter order.
         */
        public void addStyleValues(Integer style1, Integer style2, Integer style3, Integer style4,
                                   Integer style5, Integer style6, Integer style7, Integer style8) {
            styleValues.add(style1);
            styleValues.add(style2);
            styleValues.add(style3);
            styleValues.add(style4);
            styleValues.add(style5);
            styleValues.add(style6);
            styleValues.add(style7);
            styleValues.add(style8);
        }

        public String getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }

        public int getColorIndex() {
            return colorIndex;
        }

        public double getMinDistance() {
            return minDistance;
        }

        public ArrayList<PointInfo> getPoints() {
            return points;
        }

        public String getRemark() {
            return remark;
        }

        public String getTag() {
            return tag;
        }

        public double getMaxDistance() {
            return maxDistance;
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean isClosed() {
            return closed;
        }

        public boolean isLocked() {
            return locked;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setLineType(int lineType) {
            this.lineType = lineType;
        }

        public void setClosed(boolean closed) {
            this.closed = closed;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setMaxDistance(double maxDistance) {
            this.maxDistance = maxDistance;
        }

        public void setMinDistance(double minDistance) {
            this.minDistance = minDistance;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setColorIndex(int colorIndex) {
            this.colorIndex = colorIndex;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    /**
     * Notifies only when the list held items before it was cleared.
     */
    public void clearStrings() {
        int size = getStringList().size();
        getStringList().clear();
        if (size != 0) {
            notifyListeners();
        }
    }
}
