/*
 * Lets the user pick an export format and a file name for surface features, then runs the export
 * through the shared DataExporter. onCreate reads the feature indexes, field flags and entity
 * index from the intent's nested "data" bundle. It also sets a timestamped default name as the
 * hint, lists the exporter's formats and restores the last chosen one from BasicConfig. The inner
 * adapter keeps the single choice in the activity's selectedType field. The confirm button passes
 * that choice, the name and the indexes to doExport before the activity closes.
 */
package com.garnovex.surface;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.export.DataExporter;
import com.garnovex.export.ExportOption;
import com.garnovex.fileimport.MediaScannerNotifier;
import com.garnovex.project.FeatureEditor;
import com.garnovex.project.ProjectManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class SurfaceManagerPageExport extends CustomActivity implements View.OnClickListener{
	
	/**
	 * Null when the intent carried none, which switches the screen to export-all.
	 */
	private ArrayList<Integer> exportIndexes = null;
	/**
	 * One flag per attribute field, copied into a boolean array and given to the exporter before
	 * each export.
	 */
	private ArrayList<Boolean> selectedFields = null;
	private int entityIndex = -1;
	private boolean exportAll = false;
	/**
	 * Position of the chosen format in the list, which is also its index in DataExporter because
	 * the list only ever drops the exporter's last item; stays -1 if onCreate finds no format.
	 */
	private int	selectedType=-1;

	private class ExportTypeAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
		private Context context = null;
		private LayoutInflater inflater = null;
		private LinkedList<String> items;
		
		public ExportTypeAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Creates the list on first use so onCreate can add to it; getCount reports 0 until then.
		 */
		public LinkedList<String> getItems()
		{
			if (items == null)
				items = new LinkedList<String>();
			return items;
		}
		
		@Override
		public int getCount() {
			if (items == null)
				return 0;
		
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.layout_selector_item3, null);
			
			// The tags carry the row position so the shared click and check listeners know which
			// row fired.
			convertView.setTag(position);
			convertView.setOnClickListener(this);
			((TextView)convertView.findViewById(R.id.textViewMainTitle)).setText(items.get(position));
			CheckBox cb = (CheckBox)convertView.findViewById(R.id.checkTemplateIsSelected);
			if (cb != null) {
				cb.setTag(position);
				// The listener is detached while a recycled box is set to this row's state;
				// otherwise setChecked would run onCheckedChanged and change selectedType as the
				// list scrolls.
				cb.setOnCheckedChangeListener(null);
				cb.setChecked(position == selectedType);
				cb.setOnCheckedChangeListener(this);
			}
			return convertView;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			CheckBox checkBox = (CheckBox)buttonView;
			if (checkBox == null)
				return;

			int position = (int)checkBox.getTag();
			// Checking a box selects its row, and unchecking the selected row is undone by the
			// setChecked below, so the selection cannot be cleared.
			if (isChecked && position != selectedType)
				selectedType = position;
			
			if (checkBox != null)
				checkBox.setChecked(selectedType == position);
			
			// Redraws every row so the previously selected box shows unchecked.
			notifyDataSetChanged();
		}

		@Override
		public void onClick(View v) {
			// Tapping anywhere on a row selects it, the same as checking its box.
			int position = (int)v.getTag();
			CheckBox checkBox = (CheckBox)v.findViewById(R.id.checkTemplateIsSelected);

			if (checkBox != null)
				checkBox.setChecked(true);
			selectedType=position;
			typeAdapter.notifyDataSetChanged();
		}
	}

	private ExportTypeAdapter	typeAdapter;

	private void doExport(boolean exportAll)
	{
		DataExporter exporter=DataExporter.getInstance();
		// selectedFields must have been supplied in the intent for this copy to run.
		boolean[] flags=new boolean[selectedFields.size()];
		for(int  i=0;i<selectedFields.size();++i)
		{
			flags[i]=selectedFields.get(i).booleanValue();
		}
		exporter.setFlags(flags);
		String fileName = new String();
		TextView fileNameView = (TextView) findViewById(R.id.editTextSurfaceExportFileName);
		if (fileNameView != null) {
			fileName = fileNameView.getText().toString();
		}
		// An empty entry falls back to the timestamped hint; if that is empty too, nothing is
		// exported.
		if (fileName.isEmpty()) {
			fileName = fileNameView.getHint().toString();
			if (fileName.isEmpty() == true) {
				return;
			}
		}
		// The format is remembered before exporting, so it is preselected next time even if the
		// export fails.
		BasicConfig.getInstance(this).setSurfaceExportSelectIndex(selectedType);
		int ret = exporter.export(selectedType, fileName, entityIndex, exportIndexes);
		Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		// A return of 0 means success; any other value shows the failure message.
		if (ret == 0) {
			String fullpath=ProjectManager.getInstance().getExportPath() + "/" + fileName;
			// When the chosen item's enabled flag is false, its extension is appended to the
			// reported path, which is also the file passed to the media scanner.
			if(!DataExporter.getInstance().getItem(selectedType).enabled){
				fullpath = fullpath+"." + DataExporter.getInstance().getItem(selectedType).extension;
			}
			toast.setText(getString(R.string.SurfaceManagerExportSuccess) + " "+ fullpath);
			MediaScannerNotifier.scanFile(new File(fullpath));
		} else {
			toast.setText(getString(R.string.SurfaceManagerExportFail));
		}
		toast.show();
	}
	
	@Override
	public void finish() {
		// Every exit reports RESULT_OK with an empty intent, so the caller cannot tell an export
		// from a cancel by the result.
		setResult(RESULT_OK, new Intent());
		super.finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSurfaceExportSure) {
			//input empty and hint is not empty,it is OK
			TextView inputView = (TextView) findViewById(R.id.editTextSurfaceExportFileName);
			// Applies the same name rule as doExport, so an unusable name leaves the screen open
			// instead of closing it.
			if (inputView != null) {
				if (inputView.getText().toString().isEmpty()
						&& inputView.getHint().toString().isEmpty())
					return;
			}

			doExport(exportAll);
		} else if (v.getId() == R.id.btnSurfaceExportCancel) {
			// Cancel goes on to finish without exporting, while unknown ids return before finish.
			;
		} else {
			return;
		}

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_surface_export);

		Bundle bundle = getIntent().getExtras();
		// A missing bundle or key leaves the defaults. A null exportIndexes switches to the
		// export-all title.
		try {
			exportIndexes = (ArrayList<Integer>) bundle.getBundle("data")
					.getSerializable("SurfaceFeatureExportIndexArray");
			selectedFields = (ArrayList<Boolean>) bundle
					.getBundle("data")
					.getSerializable("SurfaceFeatureExportFieldSelectedArray");
			entityIndex = bundle.getBundle("data").getInt(
					"SurfaceFeatureExportEntity");
		} catch (Exception e) {

		}

		if (exportIndexes == null)
			exportAll = true;

		if (exportAll)
			getActionBar().setTitle(R.string.SurfaceManagerExportAll);
		else
			getActionBar().setTitle(R.string.menu_export);
		// init default name
		EditText fileNameView = (EditText) findViewById(R.id.editTextSurfaceExportFileName);
		if (fileNameView != null) {
			Date curDate = new Date(System.currentTimeMillis());
			// The hint is the default-name string, an underscore and the current local time as
			// yyyyMMddHHmmss, so repeated exports get distinct names.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String timeStamp = formatter.format(curDate);
			String strHint=getString(R.string.ExportDefaultName) + "_" + timeStamp;
			fileNameView.setHint(strHint);
		}

		typeAdapter = new ExportTypeAdapter(this);

		DataExporter exporter=DataExporter.getInstance();
		for (int i = 0; i < exporter.getCount(); ++i) {
			if(i<exporter.getCount()-1){
				ExportOption option = DataExporter.getInstance().getItem(i);
				typeAdapter.getItems().add(String.format("%s(*.%s)", option.name, option.extension));
			}else{
				// The last export type is offered only for polygon layers.
				if(FeatureEditor.getInstance().getLayer(entityIndex).getMode()==2){
					ExportOption option = DataExporter.getInstance().getItem(i);
					typeAdapter.getItems().add(String.format("%s(*.%s)", option.name, option.extension));
				}
			}
		}
		if(typeAdapter.getItems().size()>0){
			// A stored index that no longer fits is reset to 0 and saved back; for example, 5 is
			// reset when the last format is hidden and only five items remain.
			if(BasicConfig.getInstance(this).getSurfaceExportSelectIndex()<typeAdapter.getItems().size()){
				selectedType=BasicConfig.getInstance(this).getSurfaceExportSelectIndex();
			}else{
				selectedType=0;
				BasicConfig.getInstance(this).setSurfaceExportSelectIndex(selectedType);
			}
		}
		ListView listViewType = (ListView) findViewById(R.id.listViewExportType);
		if (listViewType != null)
			listViewType.setAdapter(typeAdapter);

		Button buttonSure = (Button) findViewById(R.id.btnSurfaceExportSure);
		Button buttonCancel = (Button) findViewById(R.id.btnSurfaceExportCancel);

		if (buttonSure != null)
			buttonSure.setOnClickListener(this);
		if (buttonCancel != null)
			buttonCancel.setOnClickListener(this);
	}
}
