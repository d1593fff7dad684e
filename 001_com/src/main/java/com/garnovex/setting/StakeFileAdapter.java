/*
 * Supplies the rows of a list of file-system entries, each shown as a text label and an icon. The
 * names and paths lists are read by the same position. A names entry of "b1" or "b2" turns a row
 * into a navigation entry with a fixed label and icon. Any other row shows the name and directory
 * status of the file at that position in paths. The four icons are decoded once in the constructor
 * and shared by every row.
 */
package com.garnovex.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;

import java.io.File;
import java.util.List;

public class StakeFileAdapter extends BaseAdapter {
	/**
	 * Read with the same position as names, so it must hold at least as many entries as names, in
	 * the same order.
	 */
	private List<String> paths;
	private List<String> names;
	private Context context;
	private LayoutInflater inflater;
	private Bitmap returnRootIcon;
	private Bitmap returnPreIcon;
	private Bitmap fileIcon;
	private Bitmap folderIcon;

	public StakeFileAdapter(Context context, List<String> names,
							List<String> paths) {
		inflater = LayoutInflater.from(context);
		this.names = names;
		this.paths = paths;
		this.context = context;

		// Decoding here rather than in getView means every bound row reuses the same four bitmaps
		// instead of decoding them again.
		this.returnRootIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_stake_file_import_return_root);
		this.returnPreIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_stake_file_import_return_pre);
		this.fileIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_stake_file_import_file);
		this.folderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_stake_file_import_fodler);
	}

	@Override
	public int getCount() {
		// The row count follows names only, so if paths is shorter, getView fails at the paths
		// lookup.
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated and its children are looked up only when no recycled view is given.
		// The ViewHolder stored in the tag lets reused views skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.layout_stake_file_import_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView
					.findViewById(R.id.stake_file_import_item_text);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.stake_file_import_item_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The File is built for every row, navigation rows included, but only ordinary rows read
		// it.
		File f = new File(paths.get(position).toString());

		// "b1" and "b2" mark the return-to-root and return-to-parent entries
		if (names.get(position).toString().equals("b1")) {
			holder.text.setText(context.getString(R.string.ReturnRootDir));
			holder.icon.setImageBitmap(returnRootIcon);
		} else if (names.get(position).toString().equals("b2")) {
			holder.text.setText(context.getString(R.string.ReturnPreDir));
			holder.icon.setImageBitmap(returnPreIcon);
		}else
		{
			holder.text.setText(f.getName());
			// isDirectory reads the file system on each bind, and a path that does not exist
			// returns false, so it gets the file icon.
			if (f.isDirectory()) {
				holder.icon.setImageBitmap(folderIcon);
			}else
			{
				holder.icon.setImageBitmap(fileIcon);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		TextView text;
		ImageView icon;
	}

}
