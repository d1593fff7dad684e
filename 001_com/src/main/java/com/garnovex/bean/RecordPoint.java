/*
 * Records one edit to a line point: the action taken, the point's index and the point itself.
 */
package com.garnovex.bean;

public class RecordPoint {
    public enum Action {
        MOVE,
        DELETE,
        INSERT,
        NONE,
    }

    /**
     * Stays NONE until setAction is called, so a fresh record describes no edit.
     */
    private Action action = Action.NONE;

    public Action getAction() {
        return action;
    }

    private int index;
    private DetailLinePoint point;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPoint(DetailLinePoint point) {
        this.point = point;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public DetailLinePoint getPoint() {
        return point;
    }

    public int getIndex() {
        return index;
    }
}
