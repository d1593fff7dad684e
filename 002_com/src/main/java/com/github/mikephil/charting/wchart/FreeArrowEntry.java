/*
 * Holds a free arrow starting at one point, rotated clockwise from straight up by arrowAngle
 * degrees. calcuteArrow takes the start point and stores it, computes the tip and a single head
 * barb point, then moves the owned TextEntry near the middle of the shaft. The left flag picks
 * which side of the shaft the barb falls on. Setters only store values, so calcuteArrow must run
 * again before the getters reflect a change.
 */
package com.github.mikephil.charting.wchart;

import android.graphics.Paint;

/** 自由箭头：由起点、主体长度和旋转角度确定 */
public class FreeArrowEntry extends WChartEntry {


    /**
     * 是否朝左歪 ，反之则朝右歪
     */
    private boolean left = true;

    /**
     * 箭头主体长度
     */
    private float arrowBodyLen = 25f;

    /**
     * 箭头旋转角度
     */
    private float arrowAngle = 0f;

    /**
     * 箭头与主体的角度，打开单个箭头的角度
     */
    private float arrowHeadAngle = 30f;

    /**
     * 画箭头X1坐标
     */
    private float x1;
    /**
     * 画箭头Y1坐标
     */
    private float y1;
    /**
     * 画箭头X2坐标
     */
    private float x2;
    /**
     * 画箭头Y2坐标
     */
    private float y2;
    /**
     * 画箭头X3坐标
     */
    private float x3;
    /**
     * 画箭头Y3坐标
     */
    private float y3;

    /**
     * Created with empty text at the start point; calcuteArrow moves it each time it runs.
     */
    private TextEntry textEntry;

    public FreeArrowEntry(float x, float y, float length, float angle) {
        /**
         *  画初始点，即x1 y1
         */
        super(x, y);
        this.arrowBodyLen = length;
        this.arrowAngle = angle;
        // style comes from the superclass; STROKE draws the arrow as lines rather than filled
        // shapes.
        this.style = Paint.Style.STROKE;
        textEntry = new TextEntry("", x, y);

    }

    /**
     * The parameters shadow the x1 and y1 fields; the fields are assigned from them below.
     */
    public void calcuteArrow(float x1, float y1) {

        // 1. --> 释放角度范围
        if (arrowAngle >= 360f) {
            // Folds the angle into the 0–360 range and writes the result back into the field, so
            // 450 becomes 90. A negative angle matches no branch below: x2, y2, x3 and y3 keep
            // their earlier values and the text goes to the start point.
            arrowAngle = arrowAngle - (((int) (arrowAngle / 360)) * 360);
        }

        // 2. --> 引入变量
        float length = arrowBodyLen;//主体长度X
        // Example: a body of 25 gives a head of 5 and a tip 30 from the start.
        float length2 = length * 0.2f;//箭头长度X×0.2f
        float length3 = length + length2;//箭头总长度X×1.2f
        float angle = arrowAngle;//旋转角度
        float angle2 = arrowHeadAngle;//单个箭头角度
        float radians2 = (float) (angle2 * Math.PI / 180);//箭头-->弧度

        float textX = x1;
        float textY = y1;

        // 3. --> 坐标计算
        this.x1 = x1;
        this.y1 = y1;
        // Angle 0 gives radians of 90°, so the tip is (x1, y1-30): straight up. Angles 90, 180 and
        // 270 in the next branches point right, down and left.
        if (angle >= 0 && angle < 90) {
            //0 - 90 度之间
            double radians = (float) ((90 - angle) * Math.PI / 180);
            this.x2 = (float) (x1 + length3 * Math.cos(radians));
            this.y2 = (float) (y1 - length3 * Math.sin(radians));
            //算出归纳角度
            double resultAngle = left ? (angle + angle2) : (angle - angle2);
            double radians3 = (float) (resultAngle * Math.PI / 180);

            //1. 得出补边
            double c = (float) (length2 / Math.cos(radians2));

            // 2. - 直接旋转point 即为结果
            x3 = x2 - (float) (c * Math.sin(radians3));
            y3 = y2 + (float) (c * Math.cos(radians3));
            // Shifting back by half the text size roughly centres the text on the shaft's middle.
            textX = x1 + (x2 - x1) * 0.5f - textEntry.getSize() * 0.5f;
            textY = y1 + (y2 - y1) * 0.5f - textEntry.getSize() * 0.5f;
        } else if (angle >= 90 && angle < 180) {
            double radians = (float) ((angle - 90) * Math.PI / 180);
            this.x2 = (float) (x1 + length3 * Math.cos(radians));
            this.y2 = (float) (y1 + length3 * Math.sin(radians));

            //算出归纳角度（左右倒转）
            double resultAngle = left ? ((90 - (angle - 90)) - angle2) : ((angle - 90) - angle2);
            double radians3 = (float) (resultAngle * Math.PI / 180);

            //1. 得出补边
            float y = (float) (length2 / Math.cos(radians2));
            float x;

            //2. 算出 x,y
            if (left) {
                x = (float) (y * Math.sin(radians3));
                // This line must follow the line above it, because x is computed from y before y
                // is overwritten.
                y = (float) (y * Math.cos(radians3));
            } else {
                x = (float) (y * Math.cos(radians3));
                y = (float) (y * Math.sin(radians3));
            }
            x3 = x2 - x;
            y3 = y2 - y;
            textX = x1 + (x2 - x1) * 0.5f - textEntry.getSize() * 0.5f;
            textY = y1 + (y2 - y1) * 0.5f;
        } else if (angle >= 180 && angle < 270) {
            double radians = (float) ((90 - (angle - 180)) * Math.PI / 180);
            this.x2 = (float) (x1 - length3 * Math.cos(radians));
            this.y2 = (float) (y1 + length3 * Math.sin(radians));

            //算出归纳角度
            double resultAngle = left ? (90 - (angle - 180) - angle2) : (angle - 180 - angle2);
            double radians3 = (float) (resultAngle * Math.PI / 180);

            //1. 得出补边
            float y = (float) (length2 / Math.cos(radians2));
            float x;

            //2. 算出 x,y
            if (left) {
                x = (float) (y * Math.cos(radians3));
                y = (float) (y * Math.sin(radians3));
            } else {
                x = (float) (y * Math.sin(radians3));
                y = (float) (y * Math.cos(radians3));
            }
            x3 = x2 + x;
            y3 = y2 - y;
            textX = x1 + (x2 - x1) * 0.5f;
            textY = y1 + (y2 - y1) * 0.5f;
        } else if (angle >= 270 && angle < 360) {
            double radians = (float) ((90 - (angle - 270)) * Math.PI / 180);
            this.x2 = (float) (x1 - length3 * Math.sin(radians));
            this.y2 = (float) (y1 - length3 * Math.cos(radians));

            //算出归纳角度
            double resultAngle = left ? (90 - (angle - 270) - angle2) : (angle - 270 - angle2);
            double radians3 = (float) (resultAngle * Math.PI / 180);

            //1. 得出补边
            float y = (float) (length2 / Math.cos(radians2));
            float x;

            //2. 算出 x,y
            if (left) {
                x = (float) (y * Math.sin(radians3));
                y = (float) (y * Math.cos(radians3));
            } else {
                x = (float) (y * Math.cos(radians3));
                y = (float) (y * Math.sin(radians3));
            }
            x3 = x2 + x;
            y3 = y2 + y;
            textX = x1 + (x2 - x1) * 0.5f;
            textY = y1 + (y2 - y1) * 0.5f;
        }
        // Runs even when no branch matched, so the text always moves to the last computed
        // position.
        textEntry.setX(textX);
        textEntry.setY(textY);
    }

    public TextEntry getTextEntry() {
        return textEntry;
    }

    public boolean isLeft() {
        return left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public float getArrowBodyLen() {
        return arrowBodyLen;
    }

    public void setArrowBodyLen(float arrowBodyLen) {
        this.arrowBodyLen = arrowBodyLen;
    }

    public float getArrowAngle() {
        return arrowAngle;
    }

    /**
     * Stores the angle only; call calcuteArrow to recompute the points.
     */
    public void setArrowAngle(float arrowAngle) {
        this.arrowAngle = arrowAngle;
    }

    public float getArrowHeadAngle() {
        return arrowHeadAngle;
    }

    public void setArrowHeadAngle(float arrowHeadAngle) {
        this.arrowHeadAngle = arrowHeadAngle;
    }

    /**
     * These coordinates are zero until calcuteArrow has run.
     */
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

    public float getX3() {
        return x3;
    }

    public float getY3() {
        return y3;
    }
}
