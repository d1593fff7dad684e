/*
 * A line chart data source that also supplies a list of TextEntry objects.
 */
package com.github.mikephil.charting.wchart;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;

import java.util.ArrayList;

public interface WTextLineDataProvider extends LineDataProvider {

    ArrayList<TextEntry> getTextData();

}
