/*
 * Shows a list of stakeout points as a coordinate table and a plotted graph on two swipeable
 * pages, with action bar tabs kept in step with the pager. onCreate first reads the points, either
 * from a curve or line file named in the intent or from a comma-separated coordinate string, then
 * builds both pages from that one list. Reading also sets coordType, which the graph page uses, so
 * readPoints must run before initPager.
 */
package com.garnovex.tools;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.curvelib.CurveCollection;
import com.garnovex.curvelib.CurveFile;
import com.garnovex.curvelib.CurvePoint;
import com.garnovex.curvelib.CurvePoint2;
import com.garnovex.curvelib.eFileError;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.surface.SurfaceManagerPageCoordView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ToolsPageStakeoutInfoActivity extends CustomActivity
        implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
    /**
     * Pages in tab order: the coordinate table at 0 and the graph at 1.
     */
    private LinkedList<View> pageViews = new LinkedList<View>();
    /**
     * Set by parsePointList from the string's first token, or to 0 when a curve collection loads;
     * passed on to the graph view.
     */
    private int coordType = 0;

    /**
     * Rows number points from 1; easting and northing use four decimals and height three,
     * formatted with Locale.ENGLISH so the decimal separator does not follow the device locale.
     */
    private void fillCoordTable(View coordView, ArrayList<StakeoutPoint> listPoints) {
        if (coordView == null) return;
        TextView leftTitleView = (TextView) coordView.findViewById(R.id.textViewSurfaceItemCoorHead1);
        TextView midTitleView = (TextView) coordView.findViewById(R.id.textViewSurfaceItemCoorHead2);
        TextView rightTitleView = (TextView) coordView.findViewById(R.id.textViewSurfaceItemCoorHead3);
        if (leftTitleView != null) {
            leftTitleView.setText(getResources().
                    getString(R.string.SurfaceManagerIteInfoCoorType1Head0));
        }
        if (midTitleView != null) {
            midTitleView.setText(getResources().
                    getString(R.string.SurfaceManagerIteInfoCoorType1Head1));
        }
        if (rightTitleView != null) {
            rightTitleView.setText(getResources().
                    getString(R.string.SurfaceManagerIteInfoCoorType1Head2));
        }

        List<Map<String, String>> coordListInfo = new ArrayList<Map<String, String>>();
        for (int i = 0; i < listPoints.size(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("index", String.valueOf(i + 1));
            map.put("Value0", String.format(Locale.ENGLISH,
                    GeoUtils.format4Decimals, listPoints.get(i).easting));
            map.put("Value1", String.format(Locale.ENGLISH,
                    GeoUtils.format4Decimals, listPoints.get(i).northing));
            map.put("Value2", String.format(Locale.ENGLISH,
                    GeoUtils.format3Decimals, listPoints.get(i).height));
            coordListInfo.add(map);
        }

        // The four keys fill the row layout's four text views in the same order.
        SimpleAdapter coordListAdapter = new SimpleAdapter(this,
                coordListInfo, R.layout.layout_surface_feature_info_item_coor_item,
                new String[]{"index", "Value0", "Value1", "Value2"},
                new int[]{R.id.textViewSurfaceCoorValue0,
                        R.id.textViewSurfaceCoorValue1, R.id.textViewSurfaceCoorValue2,
                        R.id.textViewSurfaceCoorValue3});
        ListView coordListView = (ListView) coordView.findViewById(R.id.listViewSurfaceCoordinate);
        coordListView.setAdapter(coordListAdapter);
    }


    /**
     * Both pages are inflated and filled before the adapter is set; the tab tags 0 and 1 match the
     * page positions that onTabSelected moves the pager to.
     */
    private void initPager(ArrayList<StakeoutPoint> listPoints) {
        View coordView = getLayoutInflater().
                inflate(R.layout.layout_surface_feature_info_item_coor, null);
        View graphView = getLayoutInflater().
                inflate(R.layout.layout_surface_feature_info_item_graph, null);
        if (coordView == null) return;
        if (graphView == null) return;

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPaperStakeoutInfo);
        if (viewPager == null) return;
        fillCoordTable(coordView, listPoints);
        fillCoordGraph(graphView, listPoints);

        pageViews.add(coordView);
        pageViews.add(graphView);

        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(new PointPagerAdapter(pageViews));

        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        String titles[] = new String[2];
        titles[0] = getResources().getString(R.string.SurfaceManagerIteInfoCoordinate);
        titles[1] = getResources().getString(R.string.SurfaceManagerIteInfoGraph);
        for (int i = 0; i < titles.length; i++) {
            ActionBar.Tab tab = getActionBar().newTab();
            tab.setText(titles[i]);
            tab.setTabListener(this);
            tab.setTag(i);
            getActionBar().addTab(tab);
        }
    }

    /**
     * Packs the points as alternating easting and northing, for example two points give [e0, n0,
     * e1, n1]; heights are not passed to the graph.
     */
    private void fillCoordGraph(View graphView, ArrayList<StakeoutPoint> listPoints) {
        if (graphView == null) return;
        SurfaceManagerPageCoordView mapView =
                (SurfaceManagerPageCoordView) graphView.findViewById(R.id.coordView);
        double[] coordinates = new double[listPoints.size() * 2];
        for (int i = 0; i < listPoints.size(); i++) {
            StakeoutPoint point = listPoints.get(i);
            coordinates[2 * i] = point.easting;
            coordinates[2 * i + 1] = point.northing;
        }
        mapView.setSurveyCoordData(coordinates, coordType);
    }

    /**
     * Serves a fixed list of prebuilt views; each page's key object is the view itself, so
     * isViewFromObject compares by identity and pages are added and removed rather than recreated.
     */
    public class PointPagerAdapter extends PagerAdapter {
        public List<View> views;

        public PointPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved or restored.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * One point; points taken from a line file keep height at 0.
     */
    private class StakeoutPoint {
        public String name = "";
        public double easting;
        public double northing;
        public double height;
    }

    /**
     * A non-empty file path takes priority; otherwise the coordinate-list extra is parsed, and a
     * missing one gives an empty list.
     */
    private ArrayList<StakeoutPoint> readPoints() {
        Intent intent = getIntent();
        String filePath = intent.getStringExtra("StakeoutFilePath");
        if (filePath != null && filePath.length() > 0) {
            return loadPointsFromFile(filePath);
        } else {
            String coordList = intent.getStringExtra("StakeoutCoordinateList");
            return parsePointList(coordList);
        }
    }

    /**
     * Tries the file as a curve collection first and only on failure as a line file; if both fail
     * the result is empty. Both loops then run, adding line endpoints first, two per line, and
     * then the collection's points.
     */
    private ArrayList<StakeoutPoint> loadPointsFromFile(String filePath) {
        ArrayList<StakeoutPoint> listPoints = new ArrayList<StakeoutPoint>();
        if (null == filePath || filePath.isEmpty())
            return listPoints;

        CurveCollection curveCollection = new CurveCollection();
        CurveFile curveFile = new CurveFile();

        eFileError loadResult = curveCollection.load(filePath);
        if (eFileError.SCD_SUCCEED != loadResult) {
            loadResult = curveFile.load(filePath);
            if (eFileError.SCD_SUCCEED != loadResult) {

                return listPoints;
            }
        } else {
            // Loading a line file leaves coordType unchanged.
            coordType = 0;
        }
        // A line stake file gives each line's start and end point; it has no heights.
        CurvePoint2 curveLine = new CurvePoint2();
        for (int i = 0; i < curveFile.getCount(); i++) {
            curveFile.getPoint(i, curveLine);
            StakeoutPoint startPoint = new StakeoutPoint();
            startPoint.easting = curveLine.getStartEast();
            startPoint.northing = curveLine.getStartNorth();
            listPoints.add(startPoint);
            StakeoutPoint endPoint = new StakeoutPoint();
            endPoint.easting = curveLine.getEndEast();
            endPoint.northing = curveLine.getEndNorth();
            listPoints.add(endPoint);
        }
        CurvePoint curvePoint = new CurvePoint();
        for (int i = 0; i < curveCollection.getCount(); i++) {
            curveCollection.getPoint(i, curvePoint);
            StakeoutPoint stakeoutPoint = new StakeoutPoint();
            stakeoutPoint.easting = curvePoint.getEast();
            stakeoutPoint.northing = curvePoint.getNorth();
            stakeoutPoint.height = curvePoint.getHeight();
            listPoints.add(stakeoutPoint);
        }
        return listPoints;
    }

    /**
     * The format is coordType followed by triples of easting, northing and height. Example:
     * "0,1,2,3,4,5" gives type 0 and one point (1, 2, 3); the trailing "4,5" cannot form a triple,
     * so the condition i + 2 < length drops it.
     */
    private ArrayList<StakeoutPoint> parsePointList(String coordList) {
        ArrayList<StakeoutPoint> listPoints = new ArrayList<StakeoutPoint>();
        if (coordList == null || coordList.isEmpty()) return listPoints;
        String[] arraySplit = coordList.split(",");
        // A string made only of commas splits into zero tokens, leaving no type to read.
        if (arraySplit.length < 1) return listPoints;
        coordType = Integer.valueOf(arraySplit[0]);
        for (int i = 1; i + 2 < arraySplit.length; ) {
            StakeoutPoint stakeoutPoint = new StakeoutPoint();
            stakeoutPoint.easting = Double.valueOf(arraySplit[i++]);
            stakeoutPoint.northing = Double.valueOf(arraySplit[i++]);
            stakeoutPoint.height = Double.valueOf(arraySplit[i++]);
            listPoints.add(stakeoutPoint);
        }
        return listPoints;
    }


    @Override
    public void finish() {
        super.finish();
        // Plays the exit slide animation on every path that calls finish.
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tools_stakeout_info);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.TitleStakeoutCheckList);

        ArrayList<StakeoutPoint> listPoints = readPoints();
        initPager(listPoints);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }

        // Home is handled here but still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swiping selects the matching tab, which then runs onTabSelected.
        getActionBar().getTabAt(position).select();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tabs without a tag are ignored.
        if (tab.getTag() == null) return;
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPaperStakeoutInfo);
        if (viewPager == null) return;
        int position = (Integer) tab.getTag();
        // Moves the pager only when it has child views and the tag names an existing page: 0 for
        // the coordinate tab, 1 for the graph.
        if (viewPager != null && viewPager.getChildCount() > 0 &&
                pageViews.size() > position) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }
}
