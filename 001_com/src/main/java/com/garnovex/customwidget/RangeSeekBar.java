package com.garnovex.customwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.garnovex.basicsouthgnssactivity.R;

import java.math.BigDecimal;

/**
 * Slider with two thumbs that selects a range of T. Selections are kept as fractions of the track,
 * 0 <= normalizedMinValue <= normalizedMaxValue <= 1, and are turned into T only when read.
 */
public class RangeSeekBar<T extends Number> extends ImageView {

    private static final String LOG_TAG = RangeSeekBar.class.getSimpleName();

    public static final int highlightColor = Color.argb(0xff, 0x33, 0xb5, 0xe5);
    private enum NumberType {
        LONG,
        DOUBLE,
        INTEGER,
        FLOAT,
        SHORT,
        BYTE,
        BIG_DECIMAL;

        /**
         * A null value fails every check and then throws NullPointerException from getClass. Any
         * other Number class throws IllegalArgumentException.
         */
        public static <E extends Number> NumberType fromNumber(E value) throws IllegalArgumentException{
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }
            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }

            throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
        }

        /**
         * Integer types truncate toward zero, so 2.9 becomes 2 and -2.9 becomes -2. SHORT and BYTE
         * narrow through int, so out-of-range values wrap: 300 as BYTE gives 44. BIG_DECIMAL keeps
         * the exact binary value of the double.
         */
        public Number convert(double value) {
            switch (this) {
                case LONG:
                    return new Long((long) value);
                case DOUBLE:
                    return value;
                case INTEGER:
                    return new Integer((int) value);
                case FLOAT:
                    return new Float(value);
                case SHORT:
                    return new Short((short) (int) value);
                case BYTE:
                    return new Byte((byte) (int) value);
                case BIG_DECIMAL:
                    return new BigDecimal(value);
                default:
                    throw new InstantiationError("can't convert " + this + " to a Number object");
            }
        }

    }

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbValuePaint = getThumbValuePaint();
    private final Bitmap normalThumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_bar_imb);
    private final Bitmap pressedThumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_bar_imb_pressed);
    private final float thumbWidth = normalThumbBitmap.getWidth();
    private final float halfThumbWidth = 0.5f * thumbWidth;
    private final float halfThumbHeight = 0.5f * normalThumbBitmap.getHeight();
    /**
     * Leaves half a thumb plus 20 px at each end, so a thumb at 0 or 1 stays inside the view; a 40
     * px thumb gives padding 40.
     */
    private final float padding = halfThumbWidth + 20;

    private T absoluteMinValue, absoluteMaxValue;
    private NumberType numberType;
    private double absoluteMinValuePrim, absoluteMaxValuePrim;
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;

    private Thumb pressedThumb = null;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;

    private float touchDownX;
    private int activePointerId = 255;
    private int touchSlop;
    private boolean dragging;

    /**
     * Fraction of the absolute range, not clamped here; min 10, max 50 and value 20 give 0.25. A
     * zero-width range returns 0 instead of dividing by zero.
     */
    private double normalize(T value) {
        if (0 == absoluteMaxValuePrim - absoluteMinValuePrim) {
            return 0d;
        }
        return (value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
    }

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        absoluteMinValuePrim = absoluteMinValue.doubleValue();
        absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
        // The type comes from the minimum only, and every returned value takes that type even if
        // the maximum is of another class.
        numberType = NumberType.fromNumber(absoluteMinValue);
        setFocusable(true);
        setFocusableInTouchMode(true);
        init();
    }

    private float getTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return fontMetrics.descent - fontMetrics.ascent;
    }

    private float getTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    private final void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Handles thumb selection and movement. Notifies listener callback on certain events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        int pointerIndex;

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                // The newest pointer becomes the active one. A touch that misses both thumbs is
                // left to ImageView's own handling.
                pointerIndex = event.findPointerIndex(activePointerId);
                touchDownX = event.getX(pointerIndex);
                pressedThumb = getThumbAt(touchDownX);
                if (null == pressedThumb) {
                    return super.onTouchEvent(event);
                }
                // Dragging starts at once on touch down, and the parent is asked not to intercept
                // the rest of the gesture.
                setPressed(true);
                invalidate();
                startDragging();
                trackTouchEvent(event);
                attemptClaimDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                if (null != pressedThumb) {
                    if (dragging) {
                        trackTouchEvent(event);
                    } else {
                        pointerIndex = event.findPointerIndex(activePointerId);
                        final float x = event.getX(pointerIndex);
                        // Check if dragging is turned on, if the movement is big enough then turn dragging on
                        float dx = Math.abs(x - touchDownX);
                        if (dx > touchSlop) {
                            setPressed(true);
                            invalidate();
                            startDragging();
                            trackTouchEvent(event);
                            attemptClaimDrag();
                        }
                    }

                    // With notifyWhileDragging on, the listener hears every move of a pressed
                    // thumb, even one that leaves the values unchanged.
                    if (notifyWhileDragging && listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    trackTouchEvent(event);
                    stopDragging();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold should be interpreted as a tap-seek to that location.
                    startDragging();
                    trackTouchEvent(event);
                    stopDragging();
                }

                pressedThumb = null;
                invalidate();
                // The listener is notified on every up event handled here, even if the values did
                // not change.
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A new finger takes over as the active pointer, and the slop baseline restarts at
                // its position.
                final int index = event.getPointerCount() - 1;
                touchDownX = event.getX(index);
                activePointerId = event.getPointerId(index);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    stopDragging();
                    setPressed(false);
                }
                invalidate();
                break;
        }
        return true;
    }

    private final void onSecondaryPointerUp(MotionEvent ev) {
        // Index of the pointer that went up, taken from the high bits of the action.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            // Index 1 takes over when index 0 lifted; otherwise index 0 does.
            touchDownX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private void trackTouchEvent(MotionEvent event) {
        final int pointerIndex = event.findPointerIndex(activePointerId);
        final float x = event.getX(pointerIndex);

        // With no pressed thumb nothing moves. The setters keep the min thumb from passing the max
        // thumb, and the max thumb from passing the min.
        if (Thumb.MIN.equals(pressedThumb)) {
            setNormalizedMinValue(screenToNormalized(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(screenToNormalized(x));
        }
    }

    /**
     * Tries to claim the user's drag motion, and requests disallowing any ancestors from stealing events in the drag.
     */
    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * This is called when the user has started touching this widget.
     */
    void startDragging() {
        dragging = true;
    }

    /**
     * This is called when the user either releases his touch or the touch is canceled.
     */
    void stopDragging() {
        dragging = false;
    }

    /**
     * Enables or disables notification callbacks while the user is dragging a thumb. The default is false.
     *
     * @param flag Enable notifications as the user drags a thumb.
     */
    public void setNotifyWhileDragging(boolean flag) {
        notifyWhileDragging = flag;
    }

    /**
     * Initializes the paint used to scale values on the slider.
     * <p/>
     * Returns the paint used to draw the values on the slider.
     */
    private Paint getThumbValuePaint() {
        Paint valuePaint = new Paint();
        valuePaint.setColor(Color.parseColor("#238dfb"));
        valuePaint.setAntiAlias(true);
        valuePaint.setFilterBitmap(true);
        // Label size is 28 raw pixels and is not scaled for screen density.
        valuePaint.setTextSize(28);
        return valuePaint;
    }

    /**
     * Returns the absolute minimum value of the range that has been set at construction time.
     *
     * @return The absolute minimum value of the range.
     */
    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    /**
     * Returns the absolute maximum value of the range that has been set at construction time.
     *
     * @return The absolute maximum value of the range.
     */
    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    /**
     * Returns the currently selected min value.
     *
     * @return The currently selected min value.
     */
    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    /**
     * Sets the currently selected minimum value. The widget will be invalidated and redrawn.
     *
     * @param value The Number value to set the minimum value to. Will be clamped to given absolute minimum/maximum range.
     */
    public void setSelectedMinValue(T value) {
        // With a zero-width range, the min is pinned to 0 here and the max to 1 below, whatever
        // value is passed.
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim)) {
            setNormalizedMinValue(0d);
        } else {
            setNormalizedMinValue(normalize(value));
        }
    }

    /**
     * Returns the currently selected max value.
     *
     * @return The currently selected max value.
     */
    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    /**
     * Sets the currently selected maximum value. The widget will be invalidated and redrawn.
     *
     * @param value The Number value to set the maximum value to. Will be clamped to given absolute minimum/maximum range.
     */
    public void setSelectedMaxValue(T value) {
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim)) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(normalize(value));
        }
    }

    /**
     * Registers given listener callback to notify about changed selected values.
     *
     * @param listener The listener to notify about changed selected values.
     */
    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Draws the track, the selected range, the value labels and both thumbs.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // All four track bitmaps are decoded again on every draw.
        Bitmap trackLeft = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_bar_bg_l);
        Bitmap trackMid = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_bar_bg_m);
        Bitmap trackRight = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_bar_bg_r);
        Bitmap progressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_bar_progress);


        // 绘制左边
        float dstRightX = (padding - halfThumbWidth + trackLeft.getWidth());
        canvas.drawBitmap(trackLeft, padding - halfThumbWidth, (getHeight() - trackLeft.getHeight()) * 0.5f, bitmapPaint);


        // Width of the middle piece between the two end caps. The left cap width is subtracted
        // twice, so the right cap lines up only if both caps are equally wide. Width 400, padding
        // 40, half thumb 20 and 10 px caps give 340, so the track runs from 20 to 380.
        float midWidth = getWidth() - 2 * padding + 2 * halfThumbWidth - trackLeft.getWidth() - trackLeft.getWidth();

        Matrix midMatrix = new Matrix();
        float m_scale = midWidth / progressBitmap.getWidth();
        float o_scale = 1f;
        midMatrix.postScale(m_scale, o_scale);

        // The middle bitmap is cropped to the progress bitmap's size, so it has to be at least
        // that large.
        Bitmap scaledTrackMid = Bitmap.createBitmap(trackMid, 0, 0, progressBitmap.getWidth(),progressBitmap.getHeight(),
                midMatrix,true);

        // 绘制中间
        canvas.drawBitmap(scaledTrackMid, dstRightX, (getHeight() - trackMid.getHeight()) * 0.5f, bitmapPaint);

        // 绘制右边
        canvas.drawBitmap(trackRight, dstRightX + midWidth, (getHeight() - trackRight.getHeight()) * 0.5f, bitmapPaint);


        final float leftThumbLeftEdge = normalizedToScreen(normalizedMinValue);
        final float rightThumbLeftEdge = normalizedToScreen(normalizedMaxValue);

        // 绘制进度条
        float pro_width = rightThumbLeftEdge - leftThumbLeftEdge;
        float pro_scale = pro_width / progressBitmap.getWidth();
        float scale = 1f;


        // Coinciding thumbs give scale 0 and are skipped, because a zero-width bitmap cannot be
        // created; pro_width 30 over a 10 px progress bitmap gives scale 3.
        if (pro_scale > 0) {
            Matrix proMatrix = new Matrix();
            proMatrix.postScale(pro_scale, scale);
            // Any failure here only loses the progress fill for this frame; it is logged.
            try{
                Bitmap scaledProgress = Bitmap.createBitmap(progressBitmap, 0, 0, progressBitmap.getWidth(),progressBitmap.getHeight(),
                        proMatrix,true);

                // 绘制进度
                canvas.drawBitmap(scaledProgress, leftThumbLeftEdge, (getHeight() - progressBitmap.getHeight()) * 0.5f, bitmapPaint);
            }
            catch(Exception exception)
            {
                Log.e(LOG_TAG, "IllegalArgumentException--width="+progressBitmap.getWidth() + "Height="+progressBitmap.getHeight()+"pro_scale="+pro_scale, exception);
            }

        }

        // Labels are drawn before the thumbs, so the thumbs cover them where they overlap.
        drawMinLabel(leftThumbLeftEdge, getSelectedMinValue() + "", canvas);
        drawMaxLabel(rightThumbLeftEdge, getSelectedMaxValue() + "", canvas);
        drawThumb(leftThumbLeftEdge, Thumb.MIN.equals(pressedThumb), canvas);
        drawThumb(rightThumbLeftEdge, Thumb.MAX.equals(pressedThumb), canvas);
    }

    /**
     * The min label starts at its thumb's left edge, 3 px above the thumb. If the label would
     * reach the max thumb while the min thumb is dragged, it is right-aligned against the max
     * thumb; otherwise it stays put.
     */
    private void drawMinLabel(float screenCoord, String text, Canvas canvas) {
        float maxThumbLeftEdge = normalizedToScreen(normalizedMaxValue) - halfThumbWidth;
        float minThumbLeftEdge = screenCoord - halfThumbWidth;
        float textEndX = minThumbLeftEdge + getTextWidth(thumbValuePaint, text);

        if (textEndX >= maxThumbLeftEdge) {
            if (pressedThumb == Thumb.MIN) {
                canvas.drawText(text, maxThumbLeftEdge - getTextWidth(thumbValuePaint, text), getHeight() * 0.5f - halfThumbHeight - 3, thumbValuePaint);
            } else {
                canvas.drawText(text, textEndX - getTextWidth(thumbValuePaint, text), getHeight() * 0.5f - halfThumbHeight - 3, thumbValuePaint);
            }
        } else {
            canvas.drawText(text, screenCoord - halfThumbWidth, getHeight() * 0.5f - halfThumbHeight - 3, thumbValuePaint);
        }
    }

    /**
     * The max label starts at its thumb's left edge, but is right-aligned to the view when it
     * would run past the right side. When it would overlap the min label while the max thumb is
     * dragged, it starts just after the min label.
     */
    private void drawMaxLabel(float screenCoord, String text, Canvas canvas) {
        float minThumbLeftEdge = normalizedToScreen(normalizedMinValue) - halfThumbWidth;
        float maxThumbLeftEdge = screenCoord - halfThumbWidth;
        float minTextBorder = minThumbLeftEdge + getTextWidth(thumbValuePaint, getSelectedMinValue() + "");
        float maxTextBorder = maxThumbLeftEdge + getTextWidth(thumbValuePaint, text);
        float textStartX = screenCoord;

        if (maxTextBorder >= getWidth()) {
            textStartX = getWidth() - getTextWidth(thumbValuePaint, text);
        } else if (maxThumbLeftEdge <= minTextBorder) {
            if (pressedThumb == Thumb.MAX) {
                canvas.drawText(text, minTextBorder, getHeight() * 0.5f - halfThumbHeight - 3, thumbValuePaint);
                return;
            } else {
                textStartX = maxThumbLeftEdge;
            }
        } else {
            textStartX = maxThumbLeftEdge;
        }
        canvas.drawText(text, textStartX, getHeight() * 0.5f - halfThumbHeight - 3, thumbValuePaint);
    }

    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
        Bitmap bitmap = pressed ? pressedThumbBitmap : normalThumbBitmap;
        canvas.drawBitmap(bitmap, screenCoord - halfThumbWidth, getHeight() * 0.5f - halfThumbHeight, bitmapPaint);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 测量自己
        int width = 200;
        // Width defaults to 200 px and height to the thumb height when the parent gives no size.
        int height = normalThumbBitmap.getHeight();

        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            // Room for two label lines is added only when the height is bounded. The text height
            // is truncated before doubling, so a 40 px thumb with 32.8 px text gives 40 + 64 =
            // 104.
            height += (int) getTextHeight(thumbValuePaint) * 2;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Expects the Bundle built by onSaveInstanceState with the same keys. Restored fractions
        // are not re-clamped, and no redraw is requested here.
        final Bundle bundle = (Bundle) parcelable;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMinValue = bundle.getDouble("MIN");
        normalizedMaxValue = bundle.getDouble("MAX");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMinValue);
        bundle.putDouble("MAX", normalizedMaxValue);
        return bundle;
    }

    /**
     * Normalizes the given screen x coordinate.
     *
     * @param screenCoord The x coordinate in screen space to be converted.
     * @return The normalized x coordinate.
     */
    private double screenToNormalized(float screenCoord) {
        // Clamped to [0, 1]; width 400 and padding 40 map x = 130 to 90 / 320 = 0.28125.
        int width = getWidth();
        if (width <= 2 * padding) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            double result = (screenCoord - padding) / (width - 2 * padding);
            return Math.min(1d, Math.max(0d, result));
        }
    }

    /**
     * Converts a normalized value to a Number object in the value space between absolute minimum and maximum.
     */
    private T normalizedToValue(double normalized) {
        // Inverse of normalize: min 10, max 50 and 0.25 give 20.0, which is then converted to the
        // range's number type.
        double v = absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
        return (T) numberType.convert(v);
    }

    /**
     * Converts the given normalized value into a to be used as x coordinate on the screen.
     *
     * @param normalizedCoord The normalized value to be converted.
     * @return The converted value in screen space.
     */
    private float normalizedToScreen(double normalizedCoord) {
        return (float) (padding + normalizedCoord * (getWidth() - 2 * padding));
    }

    /**
     * Sets normalized max value to value so that 0 <= normalized min value <= value <= 1. The View will get invalidated when calling this method.
     *
     * @param value The new normalized max value to set.
     */
    public void setNormalizedMaxValue(double value) {
        // The max never drops below the current min: with min 0.6, a request for 0.4 yields 0.6.
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
        invalidate();
    }

    /**
     * Sets normalized min value to value so that 0 <= value <= normalized max value <= 1. The View will get invalidated when calling this method.
     *
     * @param value The new normalized min value to set.
     */
    public void setNormalizedMinValue(double value) {
        // The min never rises above the current max.
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
        invalidate();
    }

    /**
     * Tests if the given screen x coordinate is inside the given thumb.
     *
     * @param touchX           The x coordinate of the touch event in screen space.
     * @param normalizedThumbValue The normalized x coordinate value of the button to compare with.
     * @return true if x is in thumb, otherwise false.
     */
    private boolean isInThumbRange(float touchX, double normalizedThumbValue) {
        // Only the horizontal distance is checked, so a touch at any height counts.
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= halfThumbWidth;
    }

    /**
     * Decides which (if any) thumb is touched by the given x-coordinate.
     *
     * @param touchX The x-coordinate of a touch event in screen space.
     * @return The pressed thumb or null if none has been touched.
     */
    private Thumb getThumbAt(float touchX) {
        boolean touchMinThumb = isInThumbRange(touchX, normalizedMinValue);
        boolean touchMaxThumb = isInThumbRange(touchX, normalizedMaxValue);
        // With overlapping thumbs, a touch in the right half picks the min thumb and one in the
        // left half picks the max. The chosen thumb then has room to move toward the middle.
        if (touchMinThumb && touchMaxThumb) {
            // if both thumbs are touched, choose by which half of the view was touched
            return (touchX / getWidth()) > 0.5f ? Thumb.MIN : Thumb.MAX;
        } else if (touchMinThumb) {
            return Thumb.MIN;
        } else if (touchMaxThumb) {
            return Thumb.MAX;
        }
        return null;
    }

    private enum Thumb {
        MIN, MAX
    }

    /**
     * Interface for listening to changes of the selected values.
     *
     */
    public interface OnRangeSeekBarChangeListener<T> {
        /**
         * Called on every up event and, when enabled, on each drag move.
         */
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

}
