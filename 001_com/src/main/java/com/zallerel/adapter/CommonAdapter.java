/*
 * Generic BaseAdapter that keeps its items in its own list. getView obtains a ViewHolder for a
 * recycled or newly inflated row of layoutId and passes it to the subclass's convert with that
 * row's item. The adapter's id for a row is simply its position.
 */
package com.zallerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A list adapter of items of one row layout; convert fills a row from its item. */
public abstract class CommonAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int layoutId;
    private final List<T> items = new ArrayList<>();

    public CommonAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    protected abstract void convert(ViewHolder viewHolder, T item);

    /**
     * Neither clear nor addAll notifies the list, so callers must call notifyDataSetChanged
     * afterwards.
     */
    public void clear() {
        items.clear();
    }

    public void addAll(Collection<T> newItems) {
        items.addAll(newItems);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the holder tagged on it along with the views of an earlier item, so
        // convert must set every view it uses.
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}
