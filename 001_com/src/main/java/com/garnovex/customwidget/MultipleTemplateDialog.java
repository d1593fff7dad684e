/*
 * Shows a titled list of strings with checkboxes and, when the positive button is pressed, returns
 * the caller's identifier, the edited true/false list and the items to the host activity.
 * newInstance packs all inputs into fragment arguments. onCreateDialog unpacks them, counts the
 * entries that start checked, builds the dialog and attaches the inner adapter, which writes each
 * toggle straight into the shared selectedStates list. When the argument flag is set, a custom
 * title with a select-all checkbox replaces the plain title, and the row checkboxes are hidden so
 * that rows are toggled by tapping them. With more than two items, individual checks are capped at
 * two.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2.CustomAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;

public class MultipleTemplateDialog extends DialogFragment {

	
	/**
	 * Items and their checked flags are parallel lists: index i of selectedStates belongs to
	 * items.get(i), and the adapter indexes both by row position.
	 */
	private ArrayList<String> items;
	private ArrayList<Boolean> selectedStates;
	
	private CheckBoxListAdapter adapter;
	
	private int identifier = -1;
	private boolean isNeeded = false;
	private OnMultipleSelectedListener listener;
    /**
     * Count of true flags, kept in step by the select-all box and, when there are more than two
     * items, by the adapter; it drives the two-item cap.
     */
    private int selectedCount = 0;
	
	/**
	 * Arguments go into the Bundle rather than fields so they survive the fragment being
	 * re-created; status needs an entry for every data item, since rows read both lists by
	 * position.
	 */
	public static MultipleTemplateDialog newInstance(String title, ArrayList<String> data, ArrayList<Boolean> status, int identifier_id, boolean isNeeded) {
		MultipleTemplateDialog f = new MultipleTemplateDialog();
		
		Bundle args = new Bundle();
		args.putString("MultipleTemplateTitle", title); 
		args.putSerializable("MultipleTemplateListData", data);
		args.putSerializable("MultipleTemplateListStatus", status);
		args.putInt("MultipleTemplateIdentifier", identifier_id);
		args.putBoolean("MultipleTemplateIsNeed", isNeeded);
		
		f.setArguments(args);

		return f;
	}
	
   /**
    * 向使用该 Dialog 的 Activity 提供回调接口.
    */
	public interface OnMultipleSelectedListener {
	  void onMultipleSelected(int identifier, ArrayList<Boolean> status, ArrayList<String> data);
	}
	
    /**
     * Fragment 关联到 Activity 时获取回调接口.
     */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// 实例化 OnMultipleSelectedListener
			listener = (OnMultipleSelectedListener)activity;
		} catch (ClassCastException e) {
			// 实例化失败
			dismiss();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		items = (ArrayList<String>) getArguments().getSerializable("MultipleTemplateListData");
		selectedStates = (ArrayList<Boolean>) getArguments().getSerializable("MultipleTemplateListStatus");
		// Example: status [true, false, true] gives 2, so with more than two items no further box
		// can be checked until one is cleared.
		selectedCount = Collections.frequency(selectedStates, Boolean.TRUE);
		this.identifier = getArguments().getInt("MultipleTemplateIdentifier");
		this.isNeeded = getArguments().getBoolean("MultipleTemplateIsNeed");
		
		String title = getArguments().getString("MultipleTemplateTitle");
		
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(
				getActivity()).setTitle(title)
				.setNegativeButton(getString(R.string.global_cancel),
						 null)
				.setPositiveButton(getString(R.string.global_sure),
				new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel has no listener, so edits are reported only here; the list passed
						// on is the one the checkboxes edited in place.
						dialog.dismiss();
						
						// 回调使用该 Dialog 的 activity
						if (listener != null)
							listener.onMultipleSelected(identifier, selectedStates, items);
					}
				});

		LayoutInflater inflater =  getActivity().getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.custom_select_dialog, null);
		
		if (isNeeded) {
			View titleView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert_title_with_all_select, null);
			if (titleView != null) {
				CheckBox checkBox = (CheckBox) titleView.findViewById(R.id.checkBoxAllSelect);
				if (checkBox != null) {
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// Select-all or clear-all sets every flag and resets the count to
								// the full size or to zero, then redraws the rows so visible
								// checkboxes pick up the new states; this path does not apply the
								// two-item cap.
								if (isChecked) {
									for (int i = 0; i < selectedStates.size(); i ++) {
										selectedStates.set(i, true);
									}
								}
								else {
									for (int i = 0; i < selectedStates.size(); i ++) {
										selectedStates.set(i, false);
									}
								}
								selectedCount = isChecked ? selectedStates.size() : 0;
								
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								
							}
						});

				}

				TextView titleTextView = (TextView) titleView.findViewById(R.id.alertTitle);
				if (titleTextView != null) {
					titleTextView.setText(title);
				}

			}
			
			builder.setCustomTitle(titleView);
		}

        CustomAlertController.RecycleListView listView = (CustomAlertController.RecycleListView) dialoglayout.findViewById(R.id.my_select_dialog_listview);
		adapter = new CheckBoxListAdapter(getActivity());
		listView.setAdapter(adapter);

		builder.setView(dialoglayout);
		return builder.create();
	}
	
	
	/**
	 * One adapter instance is the click handler for every row and the listener for every checkbox,
	 * so each event finds its row from the view tag set in getView.
	 */
	private class CheckBoxListAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

		private Context context;

		
		private LayoutInflater inflater;
		
		private CheckBox checkBox;

		public CheckBoxListAdapter(Context context) {
			super();
			this.context = context;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_selector_item4, null);
			}

			// Tagging the row and its checkbox with the position lets the shared handlers map an
			// event back to its index, even when a recycled view now shows a different row.
			convertView.setTag(position);
			// 设置选项的点击事件
			convertView.setOnClickListener(this);
			// 获得选项的标题
			TextView textView = (TextView) convertView.findViewById(R.id.textViewMainTitle);
			if (textView != null) {
				textView.setText(items.get(position));    
			}
			
			checkBox = (CheckBox) convertView.findViewById(R.id.checkTemplateIsSelected);

            // Row checkboxes are hidden while the select-all title is in use; they still hold
            // state and fire the listener when their row is tapped.
            checkBox.setVisibility(isNeeded?View.GONE:View.VISIBLE);

			if (checkBox != null) {
				// A recycled box may already carry this adapter as its listener, so it is detached
				// while the bound state is applied.
				checkBox.setTag(position);
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setChecked(selectedStates.get(position));
				checkBox.setOnCheckedChangeListener(this);
			}

			return convertView;  
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			CheckBox box = (CheckBox) buttonView;
			if (box == null)
				return;


			Integer tag = (Integer) box.getTag();

            // With two items or fewer every combination is allowed, and selectedCount is not
            // updated on this path.
            if (items.size() <= 2){
                selectedStates.set(tag, isChecked);
            }
            else{
                // With more than two items, a check that would raise the count to 3 shows a toast
                // saying at most two layers may be chosen, takes back the increment and unchecks
                // the box instead of storing the flag.
                if(isChecked)
                {
                    selectedCount ++;
                    if (selectedCount > 2){
                        Toast.makeText(getActivity(), "最多选择两个图层", Toast.LENGTH_SHORT).show();
                        selectedCount --;

                        box.setChecked(false);
                        return;
                    }
                }
                else
                    selectedCount --;

                selectedStates.set(tag, isChecked);
            }

		}

		@Override
		public void onClick(View view) {
			Integer tag = (Integer) view.getTag();

			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkTemplateIsSelected);

            // Tapping anywhere on the row flips its box, which runs onCheckedChanged above, so the
            // cap applies to row taps too.
            checkBox.setChecked(!selectedStates.get(tag));
		}
	}

}
