/*
 * Shows a popup with two grids: one picks a single entity, the other toggles which of that
 * entity's fields are shown. setDataSource reads the entity names and the preselected entity, and
 * loadFields fills the field grid for that entity. Both adapters read the popup's shared lists
 * directly, so each list change is followed by notifyDataSetChanged. The confirm label hands the
 * chosen entity index and the field flags back to the data source and dismisses the popup, but
 * only when at least one field is on. The grids stay empty until setDataSource is called after
 * construction.
 */
package com.garnovex.surface;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basicsouthgnssactivity.R;

import java.util.ArrayList;

public class FilterPopupWindow extends PopupWindow implements View.OnClickListener  {

    /**
     * Supplies the names and saved selection the popup shows, and receives the result. Field lists
     * are addressed by entity index. getSelectedFields must hold at least one flag per name from
     * getFieldNames for the same index, because the field grid reads both lists at the same
     * position.
     */
    public interface FilterDataSource
    {
         ArrayList<String> getEntityNames();
         ArrayList<String> getFieldNames(int entityIndex);
         void onFilterConfirmed(int entityIndex, ArrayList<Boolean> fields);
         int getSelectedEntityIndex();
         ArrayList<Boolean> getSelectedFields(int entityIndex);
    }

    private Context context;
    private View contentView;
    FilterDataSource dataSource;

    ArrayList<String> entityNames;
    /**
     * One flag per entry of entityNames; the entity listener leaves at most one flag true.
     */
    ArrayList<Boolean> entitySelected;

    ArrayList<String> fieldNames;
    /**
     * Field flags for the selected entity; the field grid toggles them in place and they are
     * passed as they are to onFilterConfirmed.
     */
    ArrayList<Boolean> fieldSelected;

    LayoutInflater inflater;

    EntityListAdapter entityAdapter;
    FieldListAdapter fieldAdapter;

    /**
     * Inflation must come before bindViews, which looks up the grids and labels inside
     * contentView.
     */
    public FilterPopupWindow(Activity activity) {
        super(activity);
        this.context = activity ;
        initPopup(activity);
        bindViews();
    }

    private void bindViews(){

        //Entity部分
        GridView gvEntity = (GridView)contentView.findViewById(R.id.gridViewSurfaceFilterEntity);
        entityAdapter = new EntityListAdapter(contentView.getContext());
        if(gvEntity != null)gvEntity.setAdapter(entityAdapter);

        //Field部分
        GridView gvField = (GridView)contentView.findViewById(R.id.gridViewSurfaceFilterField);
        fieldAdapter = new FieldListAdapter(contentView.getContext());
        if(gvField != null)gvField.setAdapter(fieldAdapter);

        View cancelView = contentView.findViewById(R.id.textViewSurfaceFilterCancel);
        View okView = contentView.findViewById(R.id.textView3SurfaceFilterSure);
        if(cancelView != null)cancelView.setOnClickListener(this);
        if(okView != null)okView.setOnClickListener(this);
    }

    /**
     * Replaces the field lists with those of the given entity. With no data source the old lists
     * stay and the grid is only refreshed.
     */
    private void loadFields(int entityIndex){
        //设置Field列表
        if(dataSource!=null){
            fieldNames = dataSource.getFieldNames(entityIndex);
            fieldSelected = null;
            if(fieldNames!=null){
                fieldSelected = new ArrayList<Boolean>();
                fieldSelected = dataSource.getSelectedFields(entityIndex);
            }
        }
        if(fieldAdapter!=null){
            fieldAdapter.notifyDataSetChanged();
        }
    }

    private void initPopup(Context context) {

        this.inflater = ((LayoutInflater) context.getSystemService("layout_inflater"));
        this.contentView = this.inflater.inflate(R.layout.layout_surface_filter2, null);

        setContentView(this.contentView);
        // Full width, and a height that fits the content.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        // An empty bitmap drawable gives the window a non-null background, which PopupWindow needs
        // on older Android versions before outside touches and the back key dismiss it.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap)null));

        super.update();

        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
        setAnimationStyle(R.style.AnimFade);
    }

    /**
     * Builds a fresh all-false flag list sized to the entity names, then marks the data source's
     * selected index. For names [A, B, C] and index 1 the flags become [false, true, false] and
     * B's fields load. An out-of-range index, such as -1, leaves every flag false and the field
     * grid unchanged.
     */
    public void setDataSource(FilterDataSource ds) {
        dataSource = ds;

        //设置Entity列表
        entityNames = new ArrayList<String>();
        entitySelected = new ArrayList<Boolean>();
        if(dataSource!=null){
            entityNames = dataSource.getEntityNames();
            for(int i=0;i<entityNames.size();i++){
                entitySelected.add(false);
            }

            int selectedIndex = dataSource.getSelectedEntityIndex();
            if(selectedIndex>=0 && selectedIndex<entityNames.size()){
                entitySelected.set(selectedIndex, true);

                //加载选中Entity的Field
                loadFields(selectedIndex);
            }
        }
        if(entityAdapter!=null){
            entityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel does nothing here and falls through to dismiss.
        if(v.getId() == R.id.textViewSurfaceFilterCancel) {
        }
        else if(v.getId() == R.id.textView3SurfaceFilterSure) {
            boolean someFieldSelected = false;
            if(fieldSelected!=null)for(boolean selected : fieldSelected){
                if(selected){
                    someFieldSelected = true;
                    break;
                }
            }

            // If no field is on, a toast asks for at least one and the popup stays open.
            if(someFieldSelected==false){
                Toast.makeText(context, "请至少选择一个显示字段！", Toast.LENGTH_SHORT).show();
                return;
            }

            //获取已选中的Entity序号
            int selectedIndex=-1;
            // Takes the first true flag. If there is none, the data source is not called, but the
            // popup still closes.
            for(int i=0;i<entitySelected.size();i++){
                if(entitySelected.get(i)){
                    selectedIndex=i;
                    break;
                }
            }

            if(selectedIndex!=-1){
                if(dataSource!=null){
                    dataSource.onFilterConfirmed(selectedIndex,fieldSelected);
                }
            }
        }
        else {
            // Clicks from any other view leave the popup open.
            return;
        }
        dismiss();
    }

    private class FieldListAdapter  extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        public FieldListAdapter(Context c) {
            context = c;
            inflater = (LayoutInflater) context.getSystemService( context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            if(fieldNames==null)return 0;
            return fieldNames.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.layout_surface_filter2_field_item, null);
            }
            TextView tv = (TextView)view.findViewById(R.id.textViewFilterField);
            if(tv!=null)tv.setText(fieldNames.get(position));

            // The background follows the field's flag. The position is stored as the root's tag so
            // the click listener toggles the row this recycled view now shows.
            View v = view.findViewById(R.id.layoutFilterFieldRoot);
            if(v!=null){
                if(fieldSelected.get(position)){
                    v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_control_check_select));
                }
                else{
                    v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_control_check_normal));
                }
                v.setTag(position);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        boolean selected = fieldSelected.get(position);
                        fieldSelected.set(position,!selected);

                        // Redraws so the tapped row's background follows its new flag.
                        fieldAdapter.notifyDataSetChanged();
                    }
                });
            }
            return view;
        }
    }

    private class EntityListAdapter  extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        public EntityListAdapter(Context c) {
            context = c;
            inflater = (LayoutInflater) context.getSystemService( context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            if(entityNames==null)return 0;
            return entityNames.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.layout_surface_filter2_entity_item, null);
            }
            CheckBox cb = (CheckBox)view.findViewById(R.id.checkBoxEntityName);
            if(cb!=null){
                cb.setText(entityNames.get(position));
                cb.setTag(position);
                // setChecked may fire the listener left on a recycled view. Its tag already holds
                // the new position, so the guard in the listener sees the stored value and
                // returns.
                cb.setChecked(entitySelected.get(position));
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        CheckBox cb = (CheckBox)buttonView;
                        int position = (int) cb.getTag();

                        // Returns when the flag already matches, which also stops each redraw from
                        // re-entering this logic.
                        if(isChecked == entitySelected.get(position))
                            return;

                        //1. clear
                        for(int i=0;i<entitySelected.size();i++){
                            entitySelected.set(i,false);
                        }

                        if(isChecked){
                            loadFields(position);
                            entitySelected.set(position,isChecked);
                        }

                        //2. 至少选中一个！

                        if(!isChecked && entitySelected.equals(true)==false){
                            entitySelected.set(position,true);
                        }

                        // Redraws so the other check boxes show the cleared flags.
                        entityAdapter.notifyDataSetChanged();
                    }
                });
            }
            return view;
        }
    }
}
