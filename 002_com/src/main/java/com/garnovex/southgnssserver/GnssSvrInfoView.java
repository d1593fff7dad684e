/*
 * Draws a signal-strength bar chart above a horizontal baseline at five sixths of the view height.
 * Each shown satellite gets a bar whose height follows getSnr1, with its PRN below the baseline,
 * the rounded SNR above the bar, and a system letter just above the baseline. filterGnssInfoList
 * chooses the bars from the stored list, using per-system flags that the setters change before
 * invalidating the view. A bar is green when the status is SATSTA_RESOLVE and red otherwise.
 */
package com.garnovex.southgnssserver;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.garnovex.gnssparse.GnssSateInfo;
import com.garnovex.gnssparse.GnssSateStatus;
import com.garnovex.gnssparse.GnssSateSysType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GnssSvrInfoView extends View {

	private boolean mbDisplayGps = true;
	private boolean mbDisplayBd = true;
	private boolean mbDisplayGlonass = true;
	private boolean mbDisplayGalileo = true;
    private boolean isMbDisplaySbas = true;
    private boolean isMbDisplayQzss = true;
	
	/**
	 * While this is null, onDraw draws only the baseline.
	 */
	private List<GnssSateInfo> mgpsSatsList = null;

    public GnssSvrInfoView(Context context) {
		super(context);
	}

    public GnssSvrInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GnssSvrInfoView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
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

	@Override
	protected void onDraw(Canvas canvas) {

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		Paint p = new Paint();
        p.setAntiAlias(true);// 设置画笔的锯齿效果
        p.setStyle(Style.FILL);
        p.setStrokeWidth(2);
        
        p.setColor(Color.BLUE);
        //draw line
        float stratY = height * 5/6;
        p.setColor(this.getContext().getResources().getColor(R.color.ui_default_divier_color2));
        // height * 5 / 6 uses integer division before conversion to float. Example: height 301
        // gives 1505 / 6 = 250.
        canvas.drawLine(0, stratY, width, stratY, p);

		if (mgpsSatsList == null) return;
		List<GnssSateInfo> gnssInfoShowList = filterGnssInfoList(mgpsSatsList);
		// An SNR of 60 reaches maxHeight. Example: height 300 gives maxHeight 200, so an SNR of 45
		// draws a 150px bar.
		float maxHeight = height * 2/3;
		float showWidth = width;
		float gapWidth = 3;
		float barWidth = 0;
        // Splits the width among n bars, with 3px gaps at both ends and between bars, capped at
        // 40. Example: width 300 and 10 bars give (300 - 33) / 10 = 26.7. Width 500 gives 46.7,
        // which is capped to 40. An empty list divides by zero to float Infinity, which is then
        // capped, and the loop draws nothing.
        barWidth = (showWidth - gapWidth * (gnssInfoShowList.size() + 1)) / gnssInfoShowList.size();
        if (! (barWidth > 40)) {
            barWidth = (showWidth - gapWidth * (gnssInfoShowList.size() + 1)) / gnssInfoShowList.size();
        }else{
            barWidth = 40;
        }
        // Text size is half the bar width minus 1, so a 40px bar uses 19.
        float fontSize = barWidth / 2 - 1;

        for (int i=0;i<gnssInfoShowList.size();i++)
		{
			GnssSateInfo gpsSatInfo = gnssInfoShowList.get(i);
			float barHeight = gpsSatInfo.getSnr1() * maxHeight / 60;
            // Example: bar 2 with barWidth 40 starts at 3 + 2 * 43 = 89.
            float leftX = gapWidth + i*(barWidth + gapWidth);
            // The path is an open three-sided outline, which the FILL style paints as a solid
            // rectangle.
            Path path = new Path();
            path.moveTo(leftX, stratY);
            float topY = stratY - barHeight;
            path.lineTo(leftX, topY);
			float rightX = leftX + barWidth;
            path.lineTo(rightX, topY);
            path.lineTo(rightX, stratY);
			if(gpsSatInfo.getStatus() == GnssSateStatus.SATSTA_RESOLVE){
				p.setColor(Color.GREEN);
			}else{
				p.setColor(Color.RED);
			}
            canvas.drawPath(path, p);
            p.setColor(Color.BLACK);
            p.setTextSize(fontSize);
            String prnText = String.valueOf(gpsSatInfo.getPrn());
            // The PRN is nudged to sit roughly centred under the bar, treating the text as about
            // fontSize wide, and its baseline is one fontSize below the chart baseline.
            float pX = leftX + (barWidth / 2 - fontSize / 2);
            float pY = stratY + fontSize;
            p.setColor(getResources().getColor(R.color.back));
            canvas.drawText(prnText, pX, pY, p);
            // Locale.ENGLISH keeps the rounded SNR in ASCII digits. The label is drawn 4dp above
            // the bar top.
            String snrText = String.format(Locale.ENGLISH,"%.0f",gpsSatInfo.getSnr1());

            pX = leftX + (barWidth / 2 - fontSize / 2);
            pY = topY - ControlDataSourceGlobalUtil.dip2px(this.getContext(), 4);
            p.setColor(getResources().getColor(R.color.title_bar_bk_color));
            canvas.drawText(snrText, pX, pY, p);
            String systemLetter = "";

			// Types not listed here get an empty letter.
			if (gpsSatInfo.getType() == GnssSateSysType.SATSYS_GPS) {
				systemLetter = "G";
			}else if (gpsSatInfo.getType() == GnssSateSysType.SATSYS_GLONASS) {
				systemLetter = "R";
			}else if (gpsSatInfo.getType() == GnssSateSysType.SATSYS_BD) {
				systemLetter = "C";
			}else if (gpsSatInfo.getType()== GnssSateSysType.SATSYS_SBAS){
				systemLetter = "S";
			}else if (gpsSatInfo.getType() == GnssSateSysType.SATSYS_GALILEO){
				systemLetter = "E";
			}else if (gpsSatInfo.getType() == GnssSateSysType.SATSYS_QZSS){
				systemLetter = "J";
			}

            // The letter reuses the SNR colour and x position, and is drawn 3px above the
            // baseline, inside the bar.
            pY = stratY - 3;
            canvas.drawText(systemLetter, pX, pY, p);
        }
	}
	
	public void setGpsSatellitesList(List<GnssSateInfo> val) {
		mgpsSatsList = val;
		invalidate();
	}

    /**
     * Returns a new list in input order and leaves satList unchanged. A satellite is dropped when
     * its system's flag is false, and SATSYS_NULL entries are always dropped.
     */
    public List<GnssSateInfo> filterGnssInfoList(List<GnssSateInfo> satList) {
        List<GnssSateInfo> resultList = new ArrayList<GnssSateInfo>();
        for(int i = 0;i<satList.size();i++){
            GnssSateInfo satInfo = satList.get(i);
            if(!((mbDisplayGps || GnssSateSysType.SATSYS_GPS != satInfo.getType())
                    && (mbDisplayBd || GnssSateSysType.SATSYS_BD != satInfo.getType())
                    && (mbDisplayGlonass || GnssSateSysType.SATSYS_GLONASS != satInfo.getType())
                    && (mbDisplayGalileo || GnssSateSysType.SATSYS_GALILEO != satInfo.getType())
                    && (isMbDisplayQzss || GnssSateSysType.SATSYS_QZSS != satInfo.getType())
                    && (isMbDisplaySbas || GnssSateSysType.SATSYS_SBAS != satInfo.getType())
                    && GnssSateSysType.SATSYS_NULL != satInfo.getType())){
                continue;
            }
            resultList.add(satInfo);
        }
        return resultList;
    }
}
