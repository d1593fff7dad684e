/*
 * Binds a cursor of saved network entries to list rows, showing the SAVE_NAME column in one text
 * view. It keeps the row's _ID in a holder stored as the view's tag. newView builds each row and
 * its holder once, and bindView reuses them for every cursor position after that.
 */
package com.garnovex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnovex.southgnssserver.R;

public class NetItemsBasicAdapter extends SimpleCursorAdapter {
    private LayoutInflater inflater;
    private static String[] from = {"SAVE_NAME"};
    private static int[] to = {R.id.textViewSaveName};

    public NetItemsBasicAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        inflater = LayoutInflater.from(context);
    }

    public static NetItemsBasicAdapter getInstance(Context context, Cursor c) {
        int flags = 0;
        return new NetItemsBasicAdapter(context, R.layout.layout_setting_net_data_item, c, from, to, flags);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        swapCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_setting_net_data_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Both columns are looked up by name, so the cursor must include _id and SAVE_NAME.
        holder.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        Log.i("Show", String.valueOf(holder.id));
        holder.saveNameTextView.setText(cursor.getString(cursor.getColumnIndex("SAVE_NAME")));
    }

    public class ViewHolder {
        public long id;
        public TextView saveNameTextView;

        public ViewHolder(View root) {
            // With a null root the holder is still made, but saveNameTextView stays null and
            // bindView would fail on it.
            if (null == root)
                return;

            saveNameTextView = (TextView) root.findViewById(R.id.textViewSaveName);
        }
    }
}
