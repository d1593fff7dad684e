/*
 * Holds one drawing entity handed over from the native DWG reader: an entity kind chosen by
 * position, optional scalars (radius, angles, ellipse radius ratio), text, a closed flag, a color
 * and a growing vertex list. Each constructor sets the kind and only the scalars that kind needs,
 * so every other field stays at its Java default (0, false or null). Vertices are then appended
 * one at a time with addPoint, which drops a point that repeats the previous one in x and y.
 */
package com.garnovex.liboda;

import java.util.ArrayList;
import java.util.List;

public class OdaDataBean {
    ///<实体类型
    public enum OdDbEntityEnum{
        OdDbPoint,                // 点
        OdDbLine,                 // 线
        OdDbArc,                  // 弧
        OdDbCircle,               // 圆

        OdDbEllipse,              // 椭圆
        OdDbPolyline,             // 多义线
        OdDb2dPolyline,
        OdDb3dPolyline,

        OdDbSpline,               // 样条
        OdDbText,                 // 单行文本
        OdDbMText,                // 多行文本
        OdDbLeader,               // 引线

        OdDbBlockReference,       // 插入块

        OdDbOrdinateDimension,    // 坐标标注
        OdDb2LineAngularDimension,// 角度标注
        OdDbDiametricDimension,   // 直径标注
        OdDbRotatedDimension,     // 转角标注
        OdDbRadialDimension,      // 径向标注
        OdDbAlignedDimension,     // 对齐标注
        OdDbHatch,                // 填充
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing OdaDataBean; addPoint
     * creates its points with this as the owner.
     */
    public class OdGePoint3d {
        public double x;
        public double y;
        public double z;
    }
    public class OdColor{
        /**
         * Channels are Java chars, 16-bit unsigned, so any value from 0 to 65535 is stored without
         * clamping.
         */
        public char r;
        public char g;
        public char b;
    }

    /// @brief 实体的指定颜色
    private OdColor color;

    /// @brief 实体的类型
    private OdDbEntityEnum entityType;

    public OdaDataBean(int index){
        // values() lists the constants in declaration order; an index below 0 or past the last
        // constant throws ArrayIndexOutOfBoundsException.
        entityType = OdaDataBean.OdDbEntityEnum.values()[index];
    }

    public OdaDataBean(int index, double radius){
        entityType = OdaDataBean.OdDbEntityEnum.values()[index];
        this.radius = radius;
    }

    public OdaDataBean(int index, double radius, double startAngle, double endAngle){
        entityType = OdaDataBean.OdDbEntityEnum.values()[index];
        this.radius = radius;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
    }

    public OdaDataBean(int index, String content){
        entityType = OdaDataBean.OdDbEntityEnum.values()[index];
        this.text = content;
    }


    public OdaDataBean(int index, boolean isClosedPolyline){
        entityType = OdaDataBean.OdDbEntityEnum.values()[index];
        this.isClosed = isClosedPolyline;
    }

    public OdaDataBean(int index, boolean isClosedPolyline, double startAngle, double endAngle, double radiusRatio){
        entityType = OdaDataBean.OdDbEntityEnum.values()[index];
        this.isClosed = isClosedPolyline;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.radiusRatio = radiusRatio;
    }

    /**
     * Exact double comparison on x and y only, with z ignored: 0.0 equals -0.0, but NaN equals
     * nothing, so a point with a NaN x or y is never treated as a repeat.
     */
    private boolean equals2D(OdGePoint3d point1, OdGePoint3d point2){
        if(point1.x != point2.x){
            return false;
        }

        if(point1.y != point2.y){
            return false;
        }

        return true;
    }

    private boolean equals3D(OdGePoint3d point1, OdGePoint3d point2){
        if(point1.x != point2.x){
            return false;
        }

        if(point1.y != point2.y){
            return false;
        }

        if(point1.z != point2.z){
            return false;
        }

        return true;
    }

    /**
     * Only the immediately preceding point is checked: (1,2,0) then (1,2,5) keeps one point, but
     * (1,2,0), (3,4,0), (1,2,0) keeps all three.
     */
    public void addPoint(double x, double y, double z){
        OdGePoint3d point = new OdGePoint3d();
        point.x = x;
        point.y = y;
        point.z = z;

        // 与上一个节点在平面上重合时不重复添加
        if(points.size() > 0){
            OdGePoint3d lastPoint = points.get(points.size() - 1);
            if(equals2D(point, lastPoint)){
                return;
            }
        }

        points.add(point);
    }

    public OdColor getColor() {
        return color;
    }

    public double getEndAngle() {
        return endAngle;
    }

    public OdDbEntityEnum getEntityType() {
        return entityType;
    }

    public List<OdGePoint3d> getPoints() {
        // The live list is returned, not a copy, so a caller's changes show up in this bean.
        return points;
    }

    public double getRadius() {
        return radius;
    }

    public double getRadiusRatio() {
        return radiusRatio;
    }

    public double getStartAngle() {
        return startAngle;
    }

    public String getText() {
        return text;
    }

    public boolean isClosed() {
        return isClosed;
    }

    ///@note 实体的结束角度
    private double endAngle;

    ///@note 实体的节点数组
    private List<OdGePoint3d> points = new ArrayList<OdGePoint3d>();

    ///@note 实体的半径，当类型为圆、弧等形状可用
    private double radius;

    ///@note 实体的半径比，对于椭圆
    private double radiusRatio;

    ///@note 实体的开始角度
    private double startAngle;

    ///@note 文本实体的内容
    private String text;

    ///@note 实体是否闭合
    private boolean isClosed;

    public void setColor(OdColor color) {
        this.color = color;
    }

    public void setColor(char r, char g, char b) {
        // The color object is created on first use; after that the channels are overwritten in
        // place, so an OdColor passed earlier to setColor(OdColor) is changed for everyone holding
        // it.
        if(null == this.color){
            this.color = new OdColor();
        }
        this.color.r = r;
        this.color.g = g;
        this.color.b = b;
    }

    @Override
    public String toString() {
        // Gives Object's class-name-and-hash form, with none of the entity's fields.
        return super.toString();
    }
}
