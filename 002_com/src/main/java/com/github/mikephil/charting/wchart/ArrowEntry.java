/*
 * Holds one straight arrow attached to a chart point, pointing in one of four directions.
 * recalculateArrow takes the anchor point and fills the start point, shaft end, tip, two head side
 * points and a text anchor, using the offset, arrow length, shaft width and head angle stored
 * here. Every coordinate getter returns only what the last recalculateArrow call stored, so the
 * getters read zero until it runs. Changing the direction, length, offset, width or angle has no
 * effect on those coordinates until it is called again.
 */
package com.github.mikephil.charting.wchart;

import android.graphics.Color;

public class ArrowEntry extends WChartEntry {

    /**
     * 起始点偏移
     * 从position的位置那里开始画箭头，不能正好重叠
     */
    private float offsetStart = 10;
    /**
     * 矩形宽度
     * 箭头的两个矩形的宽度
     */
    private float width = 3;
    /**
     * 箭头长度
     * 箭头总长度
     */
    private float arrLen = 0.3f;
    /**
     * Half-opening of the arrow head in degrees, turned into a sideways spread through tan; the
     * constructor sets it to 15.
     */
    private float arrowAngle;
    /** 箭头头部第一个侧点X坐标 */
    private float x1;
    /** 箭头头部第一个侧点Y坐标 */
    private float y1;
    /** 箭头头部第二个侧点X坐标 */
    private float x2;
    /** 箭头头部第二个侧点Y坐标 */
    private float y2;
    /** 起始X坐标 */
    private float startX;
    /** 起始Y坐标 */
    private float startY;
    /** 终点X坐标 */
    private float endX;
    /** 终点Y坐标 */
    private float endY;
    /** 箭头尖端X坐标 */
    private float x0;
    /** 箭头尖端Y坐标 */
    private float y0;
    /**
     * getY and setY use this field rather than anything the superclass keeps, so setY does not
     * move the drawn arrow; only the y passed to recalculateArrow does.
     */
    private float y;
    /**
     * Text anchor, written by calArrow2 next to the shaft for the chosen direction.
     */
    private float textX;
    private float textY;


    /**
     * Chooses the branch in calArrow2; a null value makes its switch throw a NullPointerException.
     */
    private ChartArrowDirect direct;

    private String text;

    /**
     * arrowLen replaces the 0.3 default and is the whole distance from start point to tip; colour
     * becomes black and the head angle 15 degrees.
     */
    public ArrowEntry(float position, float y, float arrowLen, ChartArrowDirect direct) {
        super(position, y);
        this.y = y;
        this.direct = direct;
        color = Color.BLACK;
        this.arrLen = arrowLen;
        arrowAngle = 15f;
    }

    public float getX0() {
        return x0;
    }

    public float getY0() {
        return y0;
    }

    public float getTextX() {
        return textX;
    }

    public float getTextY() {
        return textY;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getX1() {
        return x1;
    }

    public float getY1() {
        return y1;
    }

    public float getX2() {
        return x2;
    }

    public float getY2() {
        return y2;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    public ChartArrowDirect getDirect() {
        return direct;
    }

    public void setDirect(ChartArrowDirect direct) {
        this.direct = direct;
    }

    public float getArrLen() {
        return arrLen;
    }

    public void setArrLen(float arrowLen) {
        this.arrLen = arrowLen;
    }

    public float getOffsetStart() {
        return offsetStart;
    }

    public void setOffsetStart(float offsetStart) {
        this.offsetStart = offsetStart;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public void setY(float y) {
        this.y = y;
    }

    public float getArrowAngle() {
        return arrowAngle;
    }

    public void setArrowAngle(float arrowAngle) {
        this.arrowAngle = arrowAngle;
    }

    /**
     * The head takes 40% of arrLen and the shaft end is pulled back by that much, so the tip lands
     * exactly arrLen past the start point. Example for RIGHT with x=50, y=200, arrLen=100,
     * offsetStart=10, width=3, angle 15: head 40, spread tan(15°)*40≈10.72, start (60,200), shaft
     * end (120,200), tip (160,200), side points (120,≈187.78) and (120,≈212.22).
     */
    private void calArrow2(float x, float y) {
        float arworW = arrLen * 0.4f;
        // Half the head's spread across the shaft, before half the shaft width is added to it.
        float arrowLenXL = (float) Math.tan(arrowAngle * (float) Math.PI / 180) * arworW;
        this.startX = x;
        this.startY = y;
        switch (direct) {
            case LEFT:
                this.startX = x - offsetStart;
                this.startY = y;
                this.endX = this.startX - arrLen + arworW;
                this.endY = this.startY;
                /** 箭头两个矩形*/
                this.x1 = this.endX;
                this.x0 = this.endX - arworW;
                this.x2 = this.endX;
                // Adding half the shaft width makes the head wider than the shaft on both sides.
                this.y1 = this.endY + arrowLenXL + this.width * 0.5f;
                this.y0 = this.endY;
                this.y2 = this.endY - arrowLenXL - this.width * 0.5f;
                /** 文字 */
                this.textX = this.endX + 3;
                // endY equals startY here, so this works out to the anchor y minus half the width.
                this.textY = this.startY + (this.endY - this.startY) * 0.5f - this.width * 0.5f;
                break;
            case RIGHT:
                this.startX = x + offsetStart;
                this.startY = y;
                this.endX = this.startX + arrLen - arworW;
                this.endY = this.startY;
                /** 箭头两个矩形*/
                this.x1 = this.endX;
                this.x0 = this.endX + arworW;
                this.x2 = this.endX;
                this.y1 = this.startY - arrowLenXL - this.width * 0.5f;
                this.y0 = this.endY;
                this.y2 = this.startY + arrowLenXL + this.width * 0.5f;
                /** 文字 */
                this.textX = this.startX + (this.endX - this.startX) * 0.5f - arworW + this.width * 0.5f;//在length中点
                this.textY = this.startY + (this.endY - this.startY) * 0.5f - this.width * 0.5f;
                break;
            case TOP:
                this.startX = x;
                // On an Android canvas a smaller y is higher, so TOP subtracts and BOTTOM adds.
                this.startY = y - offsetStart;
                this.endX = this.startX;
                this.endY = this.startY - arrLen + arworW;
                /** 箭头两个矩形*/
                this.x1 = this.endX - arrowLenXL - this.width * 0.5f;//往左移W宽
                this.x0 = this.endX;
                this.x2 = this.endX + arrowLenXL + this.width * 0.5f;
                this.y1 = this.endY;
                this.y0 = this.endY - arworW;
                // The two side points share the y of the shaft end, so the head's base is
                // horizontal.
                this.y2 = this.y1;
                /** 文字 */
                this.textX = this.startX + (this.endX - this.startX) * 0.5f + this.width * 0.5f;
                this.textY = this.startY - (this.endY - this.startY) * 0.5f - arworW;
                break;
            case BOTTOM:
                this.startX = x;
                this.startY = y + offsetStart;
                this.endX = this.startX;
                this.endY = this.startY + arrLen - arworW;
                /** 箭头两个矩形*/
                this.x1 = this.endX + arrowLenXL + this.width * 0.5f;
                this.x0 = this.endX;
                this.x2 = this.endX - arrowLenXL - this.width * 0.5f;
                this.y1 = this.endY;
                this.y0 = this.endY + arworW;
                this.y2 = this.y1;
                /** 文字 */
                this.textX = this.startX + (this.endX - this.startX) * 0.5f + this.width * 0.5f;
                this.textY = this.startY + (this.endY - this.startY) * 0.5f;
                break;
        }
    }

    /**
     * Public entry that recomputes all stored points; call it again after any setter or after
     * moving the anchor.
     */
    public void recalculateArrow(float x, float y){
        calArrow2(x, y);
    }

}
