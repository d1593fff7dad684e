/*
 * Shows one recorded track file on two swipeable pages: a table of each node's latitude, longitude
 * and altitude, and a plot of the nodes' grid coordinates. onCreate sets the layout, then
 * readIntentData takes the file path from an extra or, failing that, from the intent's data URI,
 * and initPages reads every TrackNode, converts it with the current project's coordinate transform
 * and fills both pages. The ViewPager and the ActionBar tabs are kept in step by index, with page
 * changes selecting the matching tab and tab selection moving the pager. When the file came from a
 * URI outside the project's track folder, finish asks whether to copy it there before closing.
 */
package com.garnovex.setting;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.customwidget.SkinControlScrollViewpager;
import com.garnovex.project.ProjectManager;
import com.garnovex.southcxxlib.utility.TrackFile;
import com.garnovex.southcxxlib.utility.TrackNode;
import com.garnovex.surface.SurfaceManagerPageCoordView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SettingItemPageTrajectoryInfoItemActivity extends CustomActivity
		implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
	// 类型
	private enum data_type {
		/**
		 * data_self means the path came from the intent extra; data_share means it came from a
		 * data URI, and finish branches on this.
		 */
		data_self, data_share
	};

	// 顶部Tab要显示的内容
	private SkinControlScrollViewpager viewPager = null;// 页卡内容
	/**
	 * Holds the two inflated pages in tab order, coordinate table at 0 and graph at 1; tab tags
	 * index into this list.
	 */
	private LinkedList<View> pageViews = null;
	private String dataPath = new String();// 当前数据路径(共享)
	/**
	 * Set only in the shared case, to the last path segment; finish uses it to split off the
	 * folder and copyFileAndExit uses it as the target name.
	 */
	private String fileName = new String();// 文件(共享)
	private data_type dataType = data_type.data_self;

	// 坐标
	private class TrajectoryPoint {
		public double latitude;
		public double longitude;
		public double altitude;

		public double gridX;
		public double gridY;
		public double gridZ;
	};

	/**
	 * Sets the three column headers, then builds one map per point keyed by the names
	 * SimpleAdapter binds to the row's four text views.
	 */
	private void fillCoordinateTable(View page, ArrayList<TrajectoryPoint> listPoint) {
		if (page == null) {
			return;
		}

		TextView textViewHead1 = (TextView) page
				.findViewById(R.id.textViewSurfaceItemCoorHead1);
		TextView textViewHead2 = (TextView) page
				.findViewById(R.id.textViewSurfaceItemCoorHead2);
		TextView textViewHead3 = (TextView) page
				.findViewById(R.id.textViewSurfaceItemCoorHead3);

		if (textViewHead1 != null) {
			textViewHead1.setText(getResources().getString(
					R.string.SurfaceManagerIteInfoCoorType0Head0));
		}

		if (textViewHead2 != null) {
			textViewHead2.setText(getResources().getString(
					R.string.SurfaceManagerIteInfoCoorType0Head1));
		}

		if (textViewHead3 != null) {
			textViewHead3.setText(getResources().getString(
					R.string.SurfaceManagerIteInfoCoorType0Head2));
		}

		// 坐标信息
		List<Map<String, String>> listData = new ArrayList<Map<String, String>>();

		for (int index = 0; index < listPoint.size(); index++) {
			Map<String, String> map = new HashMap<String, String>();
			// Row numbers are 1-based, so the point at list index 2 shows as 3.
			map.put("index", String.valueOf(index + 1));
			map.put("Value0",
					GeoUtils.formatWithDefaultMode( listPoint.get(index).latitude, 8, false));
			map.put("Value1",
					GeoUtils.formatWithDefaultMode(listPoint.get(index).longitude, 8, false));
			map.put("Value2",
					String.format(Locale.ENGLISH, GeoUtils.format3Decimals,
							listPoint.get(index).altitude));

			listData.add(map);
		}

		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listData,
				R.layout.layout_surface_feature_info_item_coor_item, new String[] {
						"index", "Value0", "Value1", "Value2", }, new int[] {
						R.id.textViewSurfaceCoorValue0,
						R.id.textViewSurfaceCoorValue1,
						R.id.textViewSurfaceCoorValue2,
						R.id.textViewSurfaceCoorValue3, });

		ListView listViewCoor = (ListView) page
				.findViewById(R.id.listViewSurfaceCoordinate);

		listViewCoor.setAdapter(listItemAdapter);
	}

	/**
	 * Flattens the points into interleaved grid pairs, so two points give {x0, y0, x1, y1}.
	 */
	private void setupGraph(View page, ArrayList<TrajectoryPoint> listPoint) {
		if (page == null) {
			return;
		}

		final SurfaceManagerPageCoordView coordView = (SurfaceManagerPageCoordView) page
				.findViewById(R.id.coordView);

		// 填充坐标
		double[] coordData = new double[listPoint.size() * 2];
		for (int index = 0; index < listPoint.size(); index++) {
			TrajectoryPoint tmpPoint = listPoint.get(index);
			coordData[index * 2] = tmpPoint.gridX;
			coordData[index * 2 + 1] = tmpPoint.gridY;
		}

		coordView.setSurveyCoordData(coordData, 1);

		// coordView is final so this listener can call refreshViewport on the same view later.
		View imgViewZoomAll = (View) page.findViewById(R.id.imgZoomall);
		imgViewZoomAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				coordView.refreshViewport();
			}

		});
	}

	/**
	 * An extra under trajectoryFileNameKey wins; if it is missing or empty, the data URI's path is
	 * used instead and the file is marked as shared.
	 */
	private void readIntentData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			dataPath = bundle
					.getString(ControlDataSourceGlobalUtil.trajectoryFileNameKey);
		}

		if (dataPath == null || dataPath.isEmpty()) {
			// Any exception here, such as getData() returning null when the intent has no URI, is
			// swallowed, leaving dataPath as it was and dataType as data_self.
			try {
				String uriString = this.getIntent().getData().getPath();
				File fileInfo = new File(uriString);
				fileName = fileInfo.getName();
				dataType = data_type.data_share;
				dataPath = uriString;
			} catch (Exception e) {
			}
		}
	}

	private void initPages() {
		viewPager = (SkinControlScrollViewpager) findViewById(R.id.viewPaperTrajectoryItemInfo);

		if (viewPager == null) {
			return;
		}

		viewPager.setNotScrollPosition(1);

		LayoutInflater inflater = getLayoutInflater();
		View pageViewCoor = inflater.inflate(
				R.layout.layout_surface_feature_info_item_coor, null);
		View pageViewGraph = inflater.inflate(
				R.layout.layout_surface_feature_info_item_graph, null);

		// 读取各个点坐标信息
		ArrayList<TrajectoryPoint> listPoint = new ArrayList<TrajectoryPoint>();

		// 加载文件，解析坐标内容
		TrackFile trackFile = new TrackFile();
		// dataPath must be set before this, which is why onCreate calls readIntentData first.
		trackFile.openTrack(dataPath);

		TrackNode trackNode = new TrackNode();
		// One-element arrays act as out-parameters for geodeticToGrid; they are reused each pass,
		// so values are copied into a new point at once.
		double gridX[] = new double[1];
		double gridY[] = new double[1];
		double gridZ[] = new double[1];

		for(int i = 0; i < trackFile.getTrackSize(); i ++){
			trackNode = trackFile.getTrackNode(i);

			ProjectManager.getInstance().getCoordTransform().geodeticToGrid(trackNode.getLatitude(), trackNode.getLongitude(), trackNode.getAltitude(), gridX, gridY, gridZ);
			TrajectoryPoint tmpPoint = new TrajectoryPoint();
			tmpPoint.latitude = trackNode.getLatitude();
			tmpPoint.longitude = trackNode.getLongitude();
			tmpPoint.altitude = trackNode.getAltitude();
			tmpPoint.gridX = gridX[0];
			tmpPoint.gridY = gridY[0];
			tmpPoint.gridZ = gridZ[0];
			listPoint.add(tmpPoint);
		}

		// The file is closed once all nodes are read, before any page is filled.
		trackFile.close();

		// 填充坐标信息
		fillCoordinateTable(pageViewCoor, listPoint);

		// 填充图像
		setupGraph(pageViewGraph, listPoint);

		// 装填数据
		pageViews = new LinkedList<View>();
		// Insertion order sets the page indices, and these must match the tab order created below.
		pageViews.add(pageViewCoor);
		pageViews.add(pageViewGraph);

		// 关联适配器
		viewPager.setAdapter(new PagePagerAdapter(pageViews));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);

		// 加载ActionBar页Tab
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);// 设置actionBar可以使用tap

		String[] tabNames = { getResources().getString(R.string.SurfaceManagerIteInfoCoordinate),
				getResources().getString(R.string.SurfaceManagerIteInfoGraph) };
	
		for (int i = 0; i < tabNames.length; i++) {
			ActionBar.Tab tab = actionBar.newTab();
			tab.setText(tabNames[i]);
			tab.setTabListener(this);
			// The tag stores the tab's index, which onTabSelected reads back to choose the page.
			tab.setTag(i);
			actionBar.addTab(tab);
		}

	}

	/*
	 * Rewrite finish function, when share data info done, close current page at
	 * same time, show tip message could be imported.
	 */
	@Override
	public void finish() {
		// For a shared file, the folder is the part of dataPath before the separator preceding
		// fileName; for "/a/tracks/t1.trk" startIndex is 10 and the compared folder is
		// "/a/tracks".
		if (dataType == data_type.data_share) {
			int startIndex = dataPath.indexOf(fileName, 0);

			if (startIndex > 1 && dataPath.substring(0, startIndex - 1)
					.compareToIgnoreCase(ProjectManager.getInstance().getTrackPath()) == 0) {
				super.finish();
				overridePendingTransition(R.anim.push_left_n100_0,
						R.anim.push_left_0_100);
			} else {
				// The activity stays open while the dialog shows: confirm copies the file into the
				// track folder and closes, cancel closes without copying.
				CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(
						this);
				builder.setTitle(getString(R.string.global_tip))
						.setMessage(getString(R.string.setting_item_data_dictionary_copy_file_tip))
						.setPositiveButton(getString(R.string.global_sure),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										copyFileAndExit();
									}
								})
						.setNegativeButton(getString(R.string.global_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										exitWithAnimation();
									}
								}).create().show();
			}
		} else {
			super.finish();
			overridePendingTransition(R.anim.push_left_n100_0,
					R.anim.push_left_0_100);
		}
	}

	/**
	 * Serves a fixed list of already-built views; each view is its own key object, so
	 * isViewFromObject is an identity check and instantiateItem adds the view to the pager.
	 */
	public class PagePagerAdapter extends PagerAdapter {
		public List<View> views;

		public PagePagerAdapter(List<View> views) {
			this.views = views;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		public int getCount() {
			return views.size();
		}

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
			// Returns null, so the pager saves nothing of this adapter's state.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	/**
	 * Copies to the track path plus "/" plus fileName, then calls super.finish directly, since
	 * calling the overridden finish would run the folder check and show the dialog again.
	 */
	private void copyFileAndExit() {
		ControlDataSourceGlobalUtil.copyFile(dataPath,
				ProjectManager.getInstance().getTrackPath() + "/" + fileName);
		super.finish();
		overridePendingTransition(R.anim.push_left_n100_0,
				R.anim.push_left_0_100);
	}

	/**
	 * Also bypasses the overridden finish so the cancel choice closes without prompting again.
	 */
	private void exitWithAnimation() {
		super.finish();
		overridePendingTransition(R.anim.push_left_n100_0,
				R.anim.push_left_0_100);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_trajectory_info_item);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar
				.setTitle(R.string.TitleTrajectoryInfoItem);
		readIntentData();
		initPages();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button goes through the overridden finish so the shared-file prompt still
		// applies.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Keeps the tab bar in step with a swipe; selecting the tab then calls onTabSelected, which
	 * sets the pager to the page it is already on.
	 */
	@Override
	public void onPageSelected(int position) {
		ActionBar actionBar = this.getActionBar();

		ActionBar.Tab tab = actionBar.getTabAt(position);
		tab.select();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Only tabs tagged in initPages carry an index; an untagged tab is ignored.
		if (tab.getTag() == null) {
			return;
		}

		int currentPageIdx = (Integer) tab.getTag();

		// Returns while the pager has no child views attached, so tab selection cannot move an
		// empty pager.
		if (viewPager == null || viewPager.getChildCount() <= 0) {
			return;
		}

		// Rejects a tag beyond the built pages, which keeps setCurrentItem in range.
		if (pageViews.size() <= currentPageIdx) {
			return;
		}

		viewPager.setCurrentItem(currentPageIdx);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}
}
