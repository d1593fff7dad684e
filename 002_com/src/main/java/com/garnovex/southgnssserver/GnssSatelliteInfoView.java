/*
 * Draws a sky plot, a round polar chart with two dashed elevation rings and dashed spokes labelled
 * with azimuth degrees. Each satellite from the supplied list becomes a dot with its PRN.
 * setGpsSatellitesList keeps the caller's list reference itself and invalidates the view. Each
 * per-system setter flips a flag that onDraw checks to skip satellites of hidden systems, then
 * redraws. A dot is green when the status is SATSTA_RESOLVE and red otherwise. Every constructor
 * calls initGpsView, because onDraw relies on the paints it creates.
 */
package com.garnovex.southgnssserver;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.garnovex.gnssparse.GnssSateInfo;
import com.garnovex.gnssparse.GnssSateStatus;
import com.garnovex.gnssparse.GnssSateSysType;

import java.util.List;

public class GnssSatelliteInfoView extends View {
	
	private Paint m_circlePaint;
    private Paint m_textPaint;
    private Paint m_markerPaint;
    /**
     * Holds the measured width of "yY", which serves as an approximate text height when placing
     * labels and spokes.
     */
    private int m_textHeight;

	/**
	 * While this is null, onDraw draws only the empty chart.
	 */
	private List<GnssSateInfo> mgpsSatsList = null;
	
	private boolean mbDisplayGps = true;
	private boolean mbDisplayBd = true;
	private boolean mbDisplayGlonass = true;
	private boolean mbDisplayGalileo = true;
    private boolean isMbDisplaySbas = true;
    private boolean isMbDisplayQzss = true;

    public GnssSatelliteInfoView(Context context) {
		super(context);
        initGpsView();
	}

    public GnssSatelliteInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initGpsView();
	}
	
	public GnssSatelliteInfoView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
        initGpsView();
	}
	
	public void setSateDisplayGps(boolean bDisplay){
		mbDisplayGps = bDisplay;
		invalidate();
	}
	
	public void setSateDisplayBd(boolean bDisplay){
		mbDisplayBd = bDisplay;
		invalidate();
	}
	
	public void setSateDisplayGlonass(boolean bDisplay){
		mbDisplayGlonass = bDisplay;
		invalidate();
	}

	public void setSateDisplayGalileo(boolean bDisplay) {
		mbDisplayGalileo = bDisplay;
		invalidate();
	}
	
	public void setMbDisplaySbas(boolean isMbDisplaySbas) {
		this.isMbDisplaySbas = isMbDisplaySbas;
		invalidate();
	}
	
	public void setMbDisplayQzss(boolean isMbDisplayQzss) {
		this.isMbDisplayQzss = isMbDisplayQzss;
		invalidate();
	}

	/**
	 * The rings at r/3 and 2r/3 match the elevation mapping in onDraw, which puts elevation 60 at
	 * r/3 and elevation 30 at 2r/3.
	 */
	private void onDrawCircle(Canvas canvas, float x, float y, float r) {
		canvas.drawCircle(x, y, r, m_circlePaint);

        float ringSpacing = r / 3;
        float tempR = ringSpacing;
        for (int i = 0; i < 2; i++) {
            canvas.drawCircle(x, y, tempR, m_markerPaint);
            tempR = tempR + ringSpacing;
        }

        // Each step rotates 15 degrees clockwise about the centre after the restore, so rotations
        // accumulate over 24 steps to a full turn. Even steps draw a label and a full vertical
        // diameter at the current angle, giving labels 0, 30, ..., 330 around the rim.
        for (int i = 0; i < 24; i++) {
            canvas.save();
            if (i % 2 == 0) {
                // The label is drawn at the top of the rotated canvas, so the text for i*15
                // degrees lands at that clockwise angle from north.
                String text = String.valueOf(i*15);
                float textWidth = m_textPaint.measureText(text);
                float pX = x - textWidth / 2;
                float pY = y - r;
                canvas.drawText(text, pX, pY + m_textHeight, m_textPaint);
                Path path = new Path();
                path.moveTo(x, pY + m_textHeight);
                // The line stops m_textHeight short of the rim at both ends, leaving room for the
                // labels.
                path.lineTo(x, y + r - m_textHeight);
                canvas.drawPath(path, m_markerPaint);
            }
            canvas.restore();
            canvas.rotate(15, x, y);
        }
        canvas.save();
        canvas.restore();
    }
	
	@Override
	protected void onDraw(Canvas canvas) {

		float x = getMeasuredWidth()/2;
		float y = getMeasuredHeight() / 2;
		 // The plot radius is half the smaller side minus a 10dp margin.
		 float r = Math.min(x, y) - ControlDataSourceGlobalUtil.dip2px(getContext(), 10); 
		onDrawCircle(canvas, x, y, r);

		if (mgpsSatsList == null) return;
        // Dots are a tenth of the plot radius, and the PRN text size equals that radius.
        float radius = r / 10;
        Paint pt = new Paint();
        for (int i=0;i<mgpsSatsList.size();i++)
		{
			GnssSateInfo gpsSatInfo = mgpsSatsList.get(i);
			// A satellite is skipped only when its system's flag is false. Types without a flag
			// are always drawn.
			if(!((mbDisplayGps || GnssSateSysType.SATSYS_GPS != gpsSatInfo.getType())
					&& (mbDisplayBd || GnssSateSysType.SATSYS_BD != gpsSatInfo.getType())
					&& (mbDisplayGlonass || GnssSateSysType.SATSYS_GLONASS != gpsSatInfo.getType())
					&& (mbDisplayGalileo || GnssSateSysType.SATSYS_GALILEO != gpsSatInfo.getType())
							&& (isMbDisplayQzss || GnssSateSysType.SATSYS_QZSS != gpsSatInfo.getType())
							&& (isMbDisplaySbas || GnssSateSysType.SATSYS_SBAS != gpsSatInfo.getType()))){
				continue;
			}

			// Maps elevation to a fraction of the radius: 90 gives 0 (centre), 45 gives 0.5 and 0
			// gives 1 (rim). Elevations below 0 or above 180 give an absolute value over 1 and are
			// logged and skipped.
			double dRate = 1 - gpsSatInfo.getElevation() / 90.0;
			if(Math.abs(dRate)>1.0){
				Log.e("bao","onDraw: why(1-dRate)>1");
				continue;
			}
            // Azimuth 0 points up and 90 points right. Example: r = 200, azimuth 90, elevation 45
            // gives tempX = 200 * 1 * 0.5 = 100 and tempY = 0.
            int tempX = (int) (r * Math.sin(gpsSatInfo.getAzimuth() * Math.PI / 180) * dRate);
            int tempY = (int) (r * Math.cos(gpsSatInfo.getAzimuth() * Math.PI / 180) * dRate);
            int resultX, resultY;
            if (gpsSatInfo.getStatus() == GnssSateStatus.SATSTA_RESOLVE) {
                pt.setColor(Color.GREEN);
            }else {
                pt.setColor(Color.RED);
            }

            pt.setAntiAlias(true);


            resultX = tempX + (int) x;
            // Screen y grows downward, so tempY is subtracted to keep north at the top.
            resultY = (int) y - tempY;

            canvas.drawCircle(resultX, resultY, radius, pt);

            pt.setColor(Color.BLACK);
            pt.setTextSize((float) (radius*1.0));
            String text = String.valueOf(gpsSatInfo.getPrn());
            float textWidth = pt.measureText(text);
            float pX = resultX - textWidth / 2;
            // The PRN baseline sits 10px below the dot centre, with the text centred horizontally
            // on it.
            float pY = resultY + 10;
            canvas.drawText(String.valueOf(gpsSatInfo.getPrn()), pX, pY, pt);
		}
	}

    protected void initGpsView() {
        setFocusable(true);

        m_circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_circlePaint.setColor(this.getResources().getColor(R.color.background_color));
        m_circlePaint.setStrokeWidth(1);
        m_circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_textPaint.setTextSize(18);
        m_textPaint.setColor(this.getResources().getColor(R.color.text_color));
        m_textHeight = (int) m_textPaint.measureText("yY");
        m_markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_markerPaint.setColor(this.getResources().getColor(R.color.marker_color));
        m_markerPaint.setAntiAlias(true);

        m_markerPaint.setStyle(Style.STROKE);
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        m_markerPaint.setPathEffect(effects);
    }

	public void setGpsSatellitesList(List<GnssSateInfo> val) {
		mgpsSatsList = val;
		invalidate();
	}
}
