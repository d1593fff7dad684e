/*
 * A single-choice template picker started for a result. onCreate reads a nested "data" bundle from
 * the intent extras to get the preselected index, an optional title and the list of template
 * names, then fills the adapter. A row tap, a click on the row view, or checking a row's box
 * stores the chosen index under templateSelectIndexKey with RESULT_OK and finishes. selectedIndex
 * is shared between the activity and its adapter and decides which checkbox is drawn checked.
 * finish always adds a slide animation.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class SelectTemplateActivity extends Activity implements AdapterView.OnItemClickListener
{
    private TemplateAdapter adapter;
    private ListView        listView;
    /**
     * -1 matches no row, so no box is checked unless the extras supply an index.
     */
    private int selectedIndex = -1;

    /**
     * Binds each template name to a row and turns row clicks or box checks into the activity's
     * result.
     */
    private class TemplateAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
    {
        private Context context=null;                        // 运行上下文      
        private LayoutInflater inflater = null;        // 界面生成器      
        private LinkedList<String> items;

        public TemplateAdapter(Context context)
        {
            super();
            this.context = context;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Created on first use, so onCreate can append to it before the list is shown.
         */
        public LinkedList<String> getItems()
        {
            if (this.items == null)
            {
                this.items = new LinkedList<String>();
            }
            return this.items;
        }

        @Override
        public int getCount()
        {
            // Reports zero rows until getItems has created the list.
            if (this.items == null)
            {
                return 0;
            }
            return this.items.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position itself, not the template name.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            if (view == null)
            {
                view = this.inflater.inflate(R.layout.layout_selector_item3, null);
            }
            // Views are recycled, so the position tag and listener are reset on every bind. The
            // handlers read the tag to learn which row fired.
            view.setTag(position);
            view.setOnClickListener(this);

            TextView textView = (TextView) view.findViewById(R.id.textViewMainTitle);
            textView.setText(items.get(position));

            // 是否被选中
            CheckBox check = (CheckBox) view.findViewById(R.id.checkTemplateIsSelected);
            if ( check != null )
            {
                check.setTag(position);
                // The listener is detached before setting the state, so rebinding a row does not
                // run onCheckedChanged, which could otherwise pick a row and finish the activity.
                check.setOnCheckedChangeListener(null);
                check.setChecked(SelectTemplateActivity.this.selectedIndex == position);
                check.setOnCheckedChangeListener(this);
            }
            return view;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
        {
            CheckBox check = (CheckBox) compoundButton;
            if ( check == null )
            {
                return ;
            }
            int index = (Integer) check.getTag();
            // Only checking a row other than the current choice selects it and returns a result.
            // Unchecking a box, or rechecking the current row, falls through to the re-sync below.
            if ( isChecked && index != SelectTemplateActivity.this.selectedIndex )
            {
                SelectTemplateActivity.this.selectedIndex = index;
                Intent data = new Intent();
                data.putExtra(ControlDataSourceGlobalUtil.templateSelectIndexKey,
                        SelectTemplateActivity.this.selectedIndex);
                setResult(RESULT_OK,data);
                SelectTemplateActivity.this.finish();
            }
            if ( check != null )
            {
                // Forces the box back to match selectedIndex, so unchecking the selected row
                // checks it again.
                check.setChecked(SelectTemplateActivity.this.selectedIndex == index);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public void onClick(View view)
        {
            int tag = (Integer)view.getTag();
            // 选中状态
            CheckBox check = (CheckBox) view.findViewById(R.id.checkTemplateIsSelected);
            if (check != null) {
                // The checked-change listener is attached here, so if the box was unchecked, this
                // call first runs onCheckedChanged. That call already stores the index, sets the
                // result and calls finish, and the lines below then store the same index and
                // result again.
                check.setChecked(true);
            }
            // 更新选择规则
            SelectTemplateActivity.this.selectedIndex = tag;
            // 更新界面
            SelectTemplateActivity.this.adapter.notifyDataSetChanged();
            // 返回选择信息
            Intent data = new Intent();
            data.putExtra(ControlDataSourceGlobalUtil.templateSelectIndexKey,
                    SelectTemplateActivity.this.selectedIndex);
            setResult(RESULT_OK,data);
            SelectTemplateActivity.this.finish();
        }
    }

    /**
     * The template list arrives as a Serializable and is cast without a type check.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 获取屏幕尺寸信息
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int mScreenWithPix = dm.widthPixels;

        setContentView(R.layout.layout_items_select_one_template_0);

        this.listView = (ListView) findViewById(R.id.listViewTemplateSelectItems);
        this.adapter = new TemplateAdapter(this.listView.getContext());
        ArrayList<String> items = null;

        // All inputs are read from a Bundle nested under the "data" key of the extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // Bundle.getInt returns 0 when the key is absent, so a data bundle without an index
            // preselects the first row.
            this.selectedIndex = bundle.getBundle("data").getInt(ControlDataSourceGlobalUtil.templateSelectIndexKey);
        }

        // 标题
        String title = null;
        if (bundle != null) {
            title = bundle.getBundle("data").getString(ControlDataSourceGlobalUtil.templateTitleKey);
        }
        if (title != null) {
            TextView titleTextView = (TextView)findViewById(R.id.textViewSelectTemplateTitle);
            titleTextView.setText(title);
        }
        // 模板列表
        try
        {
            // With no extras, or a value of another type, this throws. The catch leaves items
            // null, which gives an empty list.
            items = (ArrayList<String>) bundle.getBundle("data").getSerializable(ControlDataSourceGlobalUtil.templateListDataKey);
        } catch ( Exception e){
            items = null;
        }

        // The null check is part of the loop condition, so a null list adds no rows.
        for (int i = 0; items != null && i < items.size(); i++)
        {
            this.adapter.getItems().add(items.get(i));
        }

        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Updates the checkbox state, then returns the tapped position at once.
        this.selectedIndex = position;
        this.adapter.notifyDataSetChanged();

        Intent data = new Intent();
        data.putExtra(ControlDataSourceGlobalUtil.templateSelectIndexKey, position);
        setResult(RESULT_OK,data);
        this.finish();
    }
    
    @Override
    public void finish()
    {
    	super.finish();
    	// Called after super.finish so the closing activity uses these enter and exit animations.
    	this.overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }
}
