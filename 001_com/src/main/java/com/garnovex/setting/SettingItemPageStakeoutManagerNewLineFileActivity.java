/*
 * Edits one stakeout line file, in which each entry is a CurvePoint2 holding a named segment with
 * start and end coordinates and a start mileage. onCreate loads the file named by the
 * "StakeoutFileName" extra from the project stakeout path into stakeoutLines, and the paged-list
 * base class draws rows through buildRowValues and the page-index methods. Entries are added or
 * edited in SettingItemPageStakeoutManagerLineFileAddActivity under request codes 11 and 12, or
 * imported from "sld" text files in the input path. saveToFile writes the list back, registers and
 * uploads it, and runs both from completeEdit and from onSaveInstanceState.
 */
package com.garnovex.setting;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basiccommon.FileUtil;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.could.CloudSyncManager;
import com.garnovex.curvelib.CurveFile;
import com.garnovex.curvelib.CurvePoint2;
import com.garnovex.customwidget.PointSelectManager;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.fileimport.MediaScannerNotifier;
import com.garnovex.project.ProjectManager;
import com.garnovex.stakeout.StakeoutManager;
import com.garnovex.surface.CommonManagerPageActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class SettingItemPageStakeoutManagerNewLineFileActivity extends CommonManagerPageActivity implements SelectDialog.ListDialogCallback{
	/**
	 * In-memory list that every row, edit, import and save works on; positions in it are the
	 * absolute item indexes used by paging.
	 */
	private CurveFile stakeoutLines = new CurveFile();
	private String fileName="";
	/**
	 * Set by onItemClicked and read by onActivityResult for request 12 to know which entry to
	 * replace; -1 until an entry is clicked.
	 */
	private int editingIndex = -1;
	private String lineName="";

	/**
	 * Derives the suggested name from the last entry's name with GeoUtils.incrementNumberSuffix
	 * using step 1, falling back to "Line1" when that gives an empty string; it also stores the
	 * result in lineName.
	 */
	private String generateDefaultLineName() {
		CurvePoint2 lastPoint = new CurvePoint2();
		stakeoutLines.getPoint(stakeoutLines.getCount() - 1, lastPoint);
		lineName = GeoUtils.incrementNumberSuffix(lastPoint.getName(), 1);
		if (lineName.isEmpty()) {
			lineName = "Line1";
		}
		return lineName;
	}

	private void showAddImportChoice(){
		PointSelectManager pointSelectManager = PointSelectManager.getInstance(this);
		pointSelectManager.showImportSelectDialog(-1, 1);
	}

	/**
	 * Only files ending in "sld" from the project input path are offered, by file name alone, so
	 * the selection handler rebuilds the full path from the same input path.
	 */
	private void showImportDialog() {
		File[] fileList = FileUtil.listFilesWithSuffix(ProjectManager.getInstance().getInputPath(), "sld");
		if (fileList != null && fileList.length > 0 ) {
			ArrayList<String> fileNames = new ArrayList<String>();
			for (int i = 0; i < fileList.length; i++) {
				File dataRecordFile = fileList[i];
				fileNames.add(dataRecordFile.getName());
			}
			SelectDialog singleDialog = SelectDialog.newInstance(getString(R.string.TitleSettingStakeoutImportData),fileNames, -1, 0);
			singleDialog.show(getFragmentManager(), "singleDialog");
		}else {
			Toast.makeText(this,String.format(getString(R.string.StakeLineFileImportNoData),ProjectManager.getInstance().getInputPath()), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * An empty list is refused rather than written. Otherwise the list is saved and the caller
	 * gets RESULT_OK; note that the overridden finish() only leaves edit mode when editMode is not
	 * 0.
	 */
	private void completeEdit(){
		if (stakeoutLines.getCount() == 0){
			showToast(getString(R.string.TitleSettingStakeoutNoDataCanNotDoIt));
			return;
		}
		saveToFile();
		setResult(RESULT_OK,new Intent());
		finish();
		overridePendingTransition(R.anim.push_left_n100_0,R.anim.push_left_0_100);
	}

	/**
	 * Every entry's staked flag is cleared before writing, so the saved file always starts
	 * unstaked; the same path is then registered with StakeoutManager, uploaded and passed to the
	 * media scanner.
	 */
	private void saveToFile(){
		String savePath = String.format("%s/%s", ProjectManager.getInstance().getStakeoutPath(), fileName);
		for (int i = 0; i < stakeoutLines.getCount(); i++) {
			stakeoutLines.setStaked(i, false);
		}
		stakeoutLines.save(savePath);
		StakeoutManager.getInstance().addFile(savePath);
		CloudSyncManager.getInstance(this).uploadFile(savePath);
		MediaScannerNotifier.scanFile(new File(savePath));
	}

	@Override
	public void collectPageIndexes(int pageIndex) {
		if (pageIndex >= pageStartIndexes.size())
			return;
		int pageItemCount = getPageItemCount(pageIndex);
		int startIndex = pageStartIndexes.get(pageIndex);
		pageItemIndexes.clear();
		for (int i = 0; i < pageItemCount; i++) {
			pageItemIndexes.add(startIndex++);
		}
	}

	@Override
	public void onItemClicked(View view, int index) {
		Intent mainIntent = new Intent();
		mainIntent.setClass(this, SettingItemPageStakeoutManagerLineFileAddActivity.class);
		Bundle bundle = new Bundle();

		editingIndex = index;

		CurvePoint2 stakePoint = new CurvePoint2();
		stakeoutLines.getPoint(index, stakePoint);
		bundle.putString("StakeoutLineName", stakePoint.getName());
		bundle.putString("StartMileage", String.format(Locale.ENGLISH, GeoUtils.format4Decimals, stakePoint.getStartMileage()));
		bundle.putString("StartNoth", String.format(Locale.ENGLISH, GeoUtils.format4Decimals, stakePoint.getStartNorth()));
		bundle.putString("StartEath", String.format(Locale.ENGLISH, GeoUtils.format4Decimals, stakePoint.getStartEast()));
		bundle.putString("EndNoth", String.format(Locale.ENGLISH, GeoUtils.format4Decimals, stakePoint.getEndNorth()));
		bundle.putString("EndEath", String.format(Locale.ENGLISH, GeoUtils.format4Decimals, stakePoint.getEndEast()));
		mainIntent.putExtras(bundle);
		startActivityForResult(mainIntent, 12);
		overridePendingTransition(R.anim.push_left_n100_0,R.anim.push_left_0_100);
	}

	@Override
	public ArrayList<String> buildRowValues(int rowIndex) {
		if (rowIndex >= getItemCount()){
			throw new IndexOutOfBoundsException();
		}
		CurvePoint2 point = new CurvePoint2();
		stakeoutLines.getPoint(rowIndex, point);
		ArrayList<String> subItems = new ArrayList<>();
		subItems.add(point.getName());
		subItems.add(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, point.getStartNorth()));
		subItems.add(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, point.getStartEast()));
		subItems.add(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, point.getEndNorth()));
		subItems.add(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, point.getEndEast()));
		subItems.add(String.format(Locale.ENGLISH, GeoUtils.format4Decimals, point.getLength()));
		subItems.add(GeoUtils.formatWithDefaultMode(point.getAzimuth(), 8, false));
		return subItems;
	}

	@Override
	public void onListItemSelected(int dialogId, int which, ArrayList<String> items) {
		// dialogId 0 is the file list from showImportDialog, where which indexes the listed file
		// names. dialogId 1 is the add/import choice.
		if (dialogId == 0){
			//从文件导入
			File importFile = new File(ProjectManager.getInstance().getInputPath(),items.get(which));

			// The file is decoded as GB2312 and each line is split on commas; lines with fewer
			// than five fields are skipped.
			try (FileInputStream fis = new FileInputStream(importFile);
				 InputStreamReader ins = new InputStreamReader(fis, "GB2312");
				 BufferedReader br = new BufferedReader(ins)) {
				String line ;
				while ((line = br.readLine()) != null){
					String[] dataArray = line.split(",");
					if (dataArray.length < 5){
						continue;
					}
					CurvePoint2 importedLine = new CurvePoint2();

					importedLine.setName(dataArray[0]);
					try {
						// Seven or more fields are read as name, start north, start east, mileage,
						// end north, end east; five or six fields omit the mileage, so "A,1,2,3,4"
						// gives start (1,2), end (3,4) and mileage 0. An empty field becomes 0.0.
						if (dataArray.length >= 7){
							importedLine.setStartNorth(dataArray[1].isEmpty() ? 0.0 : Double.valueOf(dataArray[1]));
							importedLine.setStartEast(dataArray[2].isEmpty() ? 0.0 : Double.valueOf(dataArray[2]));
							importedLine.setStartMileage(dataArray[3].isEmpty() ? 0.0 : Double.valueOf(dataArray[3]));
							importedLine.setEndNorth(dataArray[4].isEmpty() ? 0.0 : Double.valueOf(dataArray[4]));
							importedLine.setEndEast(dataArray[5].isEmpty() ? 0.0 : Double.valueOf(dataArray[5]));
						}else {
							importedLine.setStartNorth(dataArray[1].isEmpty() ? 0.0 : Double.valueOf(dataArray[1]));
							importedLine.setStartEast(dataArray[2].isEmpty() ? 0.0 : Double.valueOf(dataArray[2]));
							importedLine.setStartMileage(0.0);
							importedLine.setEndNorth(dataArray[3].isEmpty() ? 0.0 : Double.valueOf(dataArray[3]));
							importedLine.setEndEast(dataArray[4].isEmpty() ? 0.0 : Double.valueOf(dataArray[4]));
						}
					}catch (Exception e) {
						continue;
					}
					// Imported entries are appended after existing ones with no check for
					// duplicate names.
					stakeoutLines.addPoint(importedLine);
				}
				br.close();
				ins.close();
			}catch (Exception exception){
				showToast(String.valueOf(exception.getLocalizedMessage()));
			}
			refreshAfterDataChange(true);
		}else if (dialogId == 1){
			//添加/导入
			switch (which) {
				case 0:{
					//添加
					Intent mainIntent = new Intent();
					mainIntent.setClass(this, SettingItemPageStakeoutManagerLineFileAddActivity.class);
					Bundle bundle = new Bundle();
					// A new entry starts with the suggested name and empty fields; its result
					// comes back under request code 11.
					bundle.putString("StakeoutLineName", generateDefaultLineName());
					bundle.putString("StartMileage","");
					bundle.putString("StartNoth", "");
					bundle.putString("StartEath", "");
					bundle.putString("EndNoth", "");
					bundle.putString("EndEath", "");
					mainIntent.putExtras(bundle);
					startActivityForResult(mainIntent, 11);
					overridePendingTransition(R.anim.push_left_n100_0,R.anim.push_left_0_100);
				}
				break;
				case 1:{
					//导入
					showImportDialog();
				}
				break;
			}
		}
	}

	@Override
	public int getItemCount() {
		return stakeoutLines == null ? 0 : stakeoutLines.getCount();
	}

	@Override
	public void onItemRemoved(int rowIndex) {
		// rowIndex is a position on the current page, mapped to the absolute list index through
		// pageItemIndexes from collectPageIndexes.
		int itemIndex = pageItemIndexes.get(rowIndex);
		stakeoutLines.removePoint(itemIndex);
	}

	@Override
	public ArrayList<String> getHeadTitles() {
		ArrayList<String> subItemTitles = new ArrayList<>();
		subItemTitles.add(getString(R.string.LineStakeListItemInfoName));
		subItemTitles.add(getString(R.string.LineStakeListItemInfoStartNorth));
		subItemTitles.add(getString(R.string.LineStakeListItemInfoStartEast));
		subItemTitles.add(getString(R.string.LineStakeListItemInfoEndNorth));
		subItemTitles.add(getString(R.string.LineStakeListItemInfoEndEast));
		subItemTitles.add(getString(R.string.SettingStakeoutCurveCaculateLineLength));
		subItemTitles.add(getString(R.string.RoadDesignItemInfoAzimuth));
		return subItemTitles;
	}

	@Override
	public void rebuildPageIndexes() {
		pageStartIndexes.clear();
		int itemIndex = 0;
		int totalRecord = 0;
		for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
			for (int i = 0; i < getPageItemCount(pageIndex) && totalRecord < recordCount; i++) {
				if (i == 0){
					pageStartIndexes.add(totalRecord);
				}
				totalRecord++;
				itemIndex++;
			}
		}
		if (itemIndex != recordCount){
			recordCount = itemIndex;
			pageCount = recordCount / pageSize + (recordCount % pageSize != 0 ? 1 : 0);
		}
	}

	@Override
	public void finish() {
		if (editMode != 0){
			setMode(0);
			toggleHeadMode(false);
		}else {
			stakeoutLines.clear();
			setResult(RESULT_OK,new Intent());
			super.finish();
			overridePendingTransition(R.anim.push_left_n100_0,R.anim.push_left_0_100);
		}
	}

	@Override
	protected void onAddClicked() {
		showAddImportChoice();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data == null)
			return;
		Bundle extras = data.getExtras();
		CurvePoint2 newPoint = new CurvePoint2();
		double startNorth = parseDouble(extras.getString("StartNoth"));
		double startEast = parseDouble(extras.getString("StartEath"));
		double endNorth = parseDouble(extras.getString("EndNoth"));
		double endEast = parseDouble(extras.getString("EndEath"));
		double mileage = parseDouble(extras.getString("StartMileage"));

		newPoint.setName(extras.getString("StakeoutLineName"));
		newPoint.setStartNorth(startNorth);
		newPoint.setStartEast(startEast);
		newPoint.setEndNorth(endNorth);
		newPoint.setEndEast(endEast);
		newPoint.setStartMileage(mileage);

		// Request 11 appends the new entry at the end of the list.
		if (requestCode == 11){
			//追加
			stakeoutLines.addPoint(newPoint);
			refreshAfterDataChange(false);
		}
		if (requestCode == 12){
			//编辑
			stakeoutLines.setPoint(editingIndex, newPoint);
			refreshAfterDataChange(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		emptyTips = getResources().getString(R.string.LineFileOperationDenyForNoData);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String inputname = intent.getStringExtra("StakeoutFileName");
		// With no or an empty extra, fileName stays "" and the load path ends in a slash.
		if (inputname != null && !inputname.isEmpty())
			fileName = inputname;

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(getString(R.string.TitleSettingStakeoutLineFile) + " - " + fileName);
		String loadPath = String.format("%s/%s", ProjectManager.getInstance().getStakeoutPath(), fileName);
		stakeoutLines.load(loadPath);

		refreshAfterDataChange(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// A LayoutInflater accepts a factory only once, hence the null check. The factory restyles
		// menu item views with the menu text color, a pixel text size and the default typeface;
		// any other view name, or a failed creation, returns null so normal inflation takes over.
		if (getLayoutInflater().getFactory() == null) {
			getLayoutInflater().setFactory(new LayoutInflater.Factory() {

				@Override
				public View onCreateView(String name, Context context,
										 AttributeSet attrs) {
					if (name
							.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
							|| name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
						LayoutInflater li = getLayoutInflater();
						try {
							View view = li.createView(name, null, attrs);

							if (view instanceof TextView) {
								((TextView) view)
										.setTextColor(getResources()
												.getColor(
														R.color.action_bar_menu_text_color));
								((TextView) view)
										.setTextSize(
												TypedValue.COMPLEX_UNIT_PX,
												getResources()
														.getDimensionPixelSize(
																R.dimen.menu_text_size));
								((TextView) view).setTypeface(Typeface.DEFAULT);
							}
							return view;
						} catch (InflateException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
					return null;
				}
			});
		}

		// The complete item is offered only outside edit mode.
		if (editMode == 0){
			inflater.inflate(R.menu.template_title_menu_complete, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Home goes through the overridden finish(), so in edit mode it only leaves edit mode;
		// every item reports itself handled.
		if (android.R.id.home == itemId) {
			finish();
		}else if (R.id.itemComplete == itemId){
			completeEdit();
		}
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		// Only the file name is restored here; the list itself comes back because
		// onSaveInstanceState wrote it to disk and onCreate loads it from the stakeout path.
		fileName = savedInstanceState.getString("FileName");
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		// Each state save also writes the list to disk, which registers and uploads it again even
		// when the user has not pressed complete.
		savedInstanceState.putString("FileName", fileName);
		saveToFile();
	}
}
