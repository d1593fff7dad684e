/*
 * Lists stored network entries of one kind from SelfDbManager cursors. The kind comes from the
 * "DataType" extra: 1 for mobile, 2 for Wi-Fi, 3 for Blue items, default 1. A tap returns the
 * entry's id to the calling activity as "SelectItemId" and closes the screen. A long press asks
 * for confirmation; once confirmed, the entry is deleted through the matching DAO and the list
 * reloads. initUI builds the adapter once, and UpdateUI later swaps a fresh cursor into that same
 * adapter, so initUI must have run first.
 */
package com.garnovex.setting;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.adapter.NetItemsBasicAdapter;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.SelectTemplateMessageDialog;
import com.garnovex.db.SelfDbManager;
import com.garnovex.southgnssserver.R;

public class SettingPageRtkManagerNetDataManager extends CustomActivity
        implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, SelectTemplateMessageDialog.onCustomDialogMessageListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_net_data_manager);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.setting_item_net_data_manager);
        mType = getIntent().getIntExtra("DataType",1);
        initUI(mType);
    }

    /**
     * A type outside 1 to 3 leaves cursor null, so the list gets no adapter or listeners and the
     * empty hint keeps its layout state.
     */
    private void initUI(int type) {
        mBasicDataListView = (ListView) findViewById(R.id.listViewBasicNetData);
        if (mBasicDataListView == null) {
            return;
        }
        Cursor cursor = null;
        if (type == 1) {
            // The fetched cursor is also handed back to SelfDbManager through the matching save
            // call before the adapter uses it.
            cursor = SelfDbManager.getInstance().getMobileItemsCursor(true);
            SelfDbManager.getInstance().saveMobileItemsCursor(cursor);
        } else if (type == 2) {
            cursor = SelfDbManager.getInstance().getWifiItemsCursor(true);
            SelfDbManager.getInstance().saveWifiItemsCursor(cursor);
        } else if (type == 3) {
            cursor = SelfDbManager.getInstance().getBlueItemsCursor(true);
            SelfDbManager.getInstance().saveBlueItemsCursor(cursor);
        }
        if (cursor == null) {
            return;
        }
        adapter = NetItemsBasicAdapter.getInstance(this, cursor);
        mBasicDataListView.setAdapter(adapter);
        mBasicDataListView.setOnItemLongClickListener(this);
        mBasicDataListView.setOnItemClickListener(this);
        ImageView imageViewEmpty = (ImageView) findViewById(R.id.imageViewBasicNetData);
        TextView textViewEmpty = (TextView) findViewById(R.id.textViewBasicNetData);
        // show the empty hint only when there are no items
        int visibility = cursor.getCount() == 0 ? View.VISIBLE : View.GONE;
        if (imageViewEmpty != null) {
            imageViewEmpty.setVisibility(visibility);
        }
        if (textViewEmpty != null) {
            textViewEmpty.setVisibility(visibility);
        }
    }

    /**
     * Repeats the query of initUI but keeps the existing adapter, replacing only its cursor, then
     * refreshes the empty hint. An unknown type changes nothing.
     */
    private void UpdateUI(int type) {
        Cursor cursor;
        if (type == 1) {
            cursor = SelfDbManager.getInstance().getMobileItemsCursor(true);
            SelfDbManager.getInstance().saveMobileItemsCursor(cursor);
        } else if (type == 2) {
            cursor = SelfDbManager.getInstance().getWifiItemsCursor(true);
            SelfDbManager.getInstance().saveWifiItemsCursor(cursor);
        } else if (type == 3) {
            cursor = SelfDbManager.getInstance().getBlueItemsCursor(true);
            SelfDbManager.getInstance().saveBlueItemsCursor(cursor);
        } else {
            cursor = null;
        }
        if (cursor == null) {
            return;
        }
        adapter.swapCursor(cursor);
        ImageView imageViewEmpty = (ImageView) findViewById(R.id.imageViewBasicNetData);
        TextView textViewEmpty = (TextView) findViewById(R.id.textViewBasicNetData);
        int visibility = cursor.getCount() == 0 ? View.VISIBLE : View.GONE;
        if (imageViewEmpty != null) {
            imageViewEmpty.setVisibility(visibility);
        }
        if (textViewEmpty != null) {
            textViewEmpty.setVisibility(visibility);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's ViewHolder tag carries the database id. A row without a tag leaves the long
        // press unconsumed by returning false.
        NetItemsBasicAdapter.ViewHolder holder = (NetItemsBasicAdapter.ViewHolder) view.getTag();
        if (holder != null) {
            // Type 2 marks this as a delete confirmation; the id travels as a string and comes
            // back in onClickMessageSure.
            SelectTemplateMessageDialog.newInstance(getString(R.string.global_tip), getString(R.string.AreYouDeleteThe),
                    2, String.valueOf(holder.id)).show(getSupportFragmentManager(), "DeleteItemDialog");
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NetItemsBasicAdapter.ViewHolder holder = (NetItemsBasicAdapter.ViewHolder) view.getTag();
        Intent intent = new Intent();
        // The caller reads the chosen row's id from the SelectItemId extra of the result.
        intent.putExtra("SelectItemId", holder.id);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClickMessageSure(int type, String strValue) {
        // Only confirmations from the delete dialog (type 2) act here.
        if (type != 2) {
            return;
        }
        // The id string is parsed as an int and widened to long for deleteByKey; for example "42"
        // becomes key 42.
        long key = Integer.valueOf(strValue).intValue();
        if (mType == 1) {
            SelfDbManager.getInstance().getMobileDao().deleteByKey(key);
        } else if (mType == 2) {
            SelfDbManager.getInstance().getWifiDao().deleteByKey(key);
        } else if (mType == 3) {
            SelfDbManager.getInstance().getBlueDao().deleteByKey(key);
        }
        // Reloading after the delete refreshes the list, and shows the empty hint if the last
        // entry was removed.
        UpdateUI(mType);
    }

    private NetItemsBasicAdapter adapter;
    private ListView mBasicDataListView;
    /**
     * Data kind read from the intent, used again on delete to pick the DAO.
     */
    private int mType;
}
