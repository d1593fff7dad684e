/*
 * Builds a vertical form with one editor per dictionary field for one record of a feature entity,
 * or of the point layer when the entity index is negative, and writes the edited values back.
 * setEntifyIndexAndRecordIndex stores the indexes and the host activity, then rebuildItems reads
 * the field list and creates an AttributeItem for each field style: text and numeric edits, check
 * boxes, menus, multiple choices, dates, times, photo and video galleries, sound recordings and
 * linked-record lists. Each item reads its value from the shared document when it is created. The
 * host forwards picker, dialog, activity and bundle callbacks to every item, and items whose
 * request code does not match return unchanged. saveValues collects getValue from each item in
 * field order and hands the list to the feature editor or the point layer manager, and for mode 1
 * shapes with a mileage field it also rewrites the label and the vertex stations.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.FileUtil;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.config.SelectionEvent;
import com.garnovex.control.ActivationConfig;
import com.garnovex.diagnostics.OrientationSensor;
import com.garnovex.draw.DrawObject;
import com.garnovex.fileimport.CommonUtils;
import com.garnovex.fileimport.SoundManager;
import com.garnovex.track.MeasureTool;
import com.garnovex.project.FeatureEditor;
import com.garnovex.project.PointLayerManager;
import com.garnovex.project.ProjectManager;
import com.garnovex.southcxxlib.dicsvg.AttributeField;
import com.garnovex.southcxxlib.dicsvg.DateInfo;
import com.garnovex.southcxxlib.dicsvg.DateValue;
import com.garnovex.southcxxlib.dicsvg.DicAttributeType;
import com.garnovex.southcxxlib.dicsvg.DicSvgFile;
import com.garnovex.southcxxlib.dicsvg.FieldDef;
import com.garnovex.southcxxlib.dicsvg.FieldList;
import com.garnovex.southcxxlib.dicsvg.FileFieldInfo;
import com.garnovex.southcxxlib.dicsvg.MenuFieldInfo;
import com.garnovex.southcxxlib.dicsvg.MenuNode;
import com.garnovex.southcxxlib.dicsvg.OptionInfo;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.RecordFieldInfo;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;
import com.garnovex.southcxxlib.dicsvg.TimeFieldInfo;
import com.garnovex.southcxxlib.dicsvg.TimeValue;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Host layout for the attribute form. The inner item classes read entityIndex and recordIndex
 * through CustomSurfaceItemInfoAttributeControl.this, so both must be set before rebuildItems
 * creates the items.
 */
public class CustomSurfaceItemInfoAttributeControl extends LinearLayout {

    /**
     * Entity index of the edited record. A negative value selects the point layer instead of a
     * feature entity, and the items then read the point layer's dictionary file.
     */
    private int entityIndex = -1;
    /**
     * Record index within the entity. rebuildItems accepts -1, but saveValues refuses to write
     * while it is negative.
     */
    private int recordIndex = -1;
    /**
     * Position of the primary field in items, or -1. rebuildItems resets it to -1 when that field
     * is not a text field, and nextFreePath then returns an empty name, so no file is renamed.
     */
    private int primaryIndex = -1;
    /**
     * Host activity used to start the camera, the gallery and the dialog fragments; most items
     * return early from their click handlers while it is null.
     */
    private Activity activity;
    private Context context;
    /**
     * One item per dictionary field, in field order, so position i matches attribute index i and
     * the position in the value list built by saveValues.
     */
    private ArrayList<AttributeItem> items;
    /**
     * Static, so the ids of every instance of this control come from one sequence. Ids from 20000
     * upward differ from attribute indexes below 20000, which other items use as request codes.
     */
    private static int nextId = 20000;

    /**
     * Parses value as a double and returns 0.0 whenever parsing throws. "12.5" gives 12.5, while
     * "abc" or null give 0.0. saveValues uses it for mileage stations.
     */
    private Double parseNumber(String value){
        double number = 0.0;
        try
        {
            number = Double.valueOf(value);
        }
        catch (Exception ex)
        {
        }
        return number;
    }

    /**
     * Builds an absolute .jpg path in the project image folder, named after the primary field's
     * current text. With bFirst true the bare name is kept when no file has it; otherwise, or when
     * it is taken, suffixes _1, _2 and so on are tried until one is free. Example: primary value
     * P7 with P7.jpg and P7_1.jpg present gives P7_2.jpg. Returns an empty string when there is no
     * primary field or its text is empty.
     */
    private String nextFreePath(boolean bFirst){
        String newFileName = "";
        if (primaryIndex >= 0 && primaryIndex < items.size())
        {
            newFileName = items.get(primaryIndex).getValue();
        }
        if (newFileName.length() > 0)
        {
            String newPathName = ProjectManager.getInstance().getImagePath() + "/" + newFileName + ".jpg";

            // 单个文件在名称未被占用时沿用原名，否则追加序号
            boolean bFileExist = bFirst ? new File(newPathName).exists() : true;
            // Suffix counter. With bFirst false the loop runs at least once, so the first
            // candidate is always _1, even when the bare name is free.
            int count = 0;
            while(bFileExist){
                count++;
                newPathName = ProjectManager.getInstance().getImagePath() + "/" + newFileName + "_" + count +  ".jpg";
                bFileExist = new File(newPathName).exists();
            }
            newFileName = newPathName;
        }

        return newFileName;
    }

    /**
     * Looks up pathName in Link.csv inside the image folder. Returns the second column of every
     * non-blank line whose first column equals pathName exactly, keeping duplicates in file order.
     * A missing file gives an empty list, and an I/O error returns whatever was collected before
     * it.
     */
    private ArrayList<String> readLinkedNames(String pathName){
        String csvPath = ProjectManager.getInstance().getImagePath() + "/Link.csv";
        ArrayList<String> linkedNames = new ArrayList<String>();

        File csvFile = new File(csvPath);
        if(!csvFile.exists())
            return linkedNames;

        if (csvFile.exists()) {
            try {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(csvFile));
                BufferedReader br = new BufferedReader(isr);

                String lineInfo;
                while ((lineInfo = br.readLine()) != null) {
                    if (!lineInfo.trim().isEmpty()) {
                        // 按逗号拆分，第一列与名称相同时取第二列
                        String[] lineArray = lineInfo.split(",");
                        if(lineArray[0].compareTo(pathName) == 0){
                            linkedNames.add(lineArray[1]);
                        }
                    }
                }
                br.close();
                isr.close();
                return linkedNames;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return linkedNames;
    }

    /**
     * Hands out the next id from the shared counter. Items use it as an activity request code and
     * as the value saved under their bundle keys.
     */
    private static int allocateId(){
        return nextId++;
    }

    /**
     * Contract that every form item implements. The host calls bindValue once after construction,
     * then setItemEnabled, and calls getValue when saving. The callback methods are broadcast to
     * all items, so each item must compare the request code before acting. saveState and
     * restoreState build their keys from the item's own index or id.
     */
    public interface AttributeItem{
        String getValue();
        void bindValue(int entityIndex, int recordIndex, int attrIndex);
        void onDateSet(int requestCode, int year, int month, int day);
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void onValueDeleted(int requestCode, String value);
        void onSelectionChanged(int requestCode, ArrayList<Boolean> isSelected, ArrayList<String> selectItems);
        void saveState(Bundle savedInstanceState);
        void setItemEnabled(boolean bEnabled);
        void onTimeSet(int requestCode, int hour, int min, int sec);
        void restoreState(Bundle savedInstanceState);
        View getItemView();
    }

    /**
     * Free-text or numeric field. specialType replaces the stored value with a computed one
     * (length, area, a live position component) and can show a button that copies the current
     * position into the field. decNumber fixes the number of decimals shown for double fields.
     */
    public class EditAttributeItem implements View.OnClickListener, AttributeItem {
        private View itemView;
        private EditText editText;
        private View valueLayout;
        private TextView titleView;
        private Context context;
        private AttributeField attr;
        private int attrIndex;
        /**
         * Set by setSpecialType and empty for plain fields. The values the code tests are H, h, B,
         * L, N, E, length, area and empty.
         */
        private String specialType = "";
        /**
         * Cleared by bindValue for computed length and area fields. Once it is false,
         * setItemEnabled no longer changes the field.
         */
        private boolean bEditable = true;
        /**
         * Decimal places from the field definition, or -1 for fields that are not doubles.
         * bindValue formats only when it is positive, while onClick formats whenever it is zero or
         * more.
         */
        private int decNumber = -1;

        public EditAttributeItem(Context context){
            this.context = context;
            
            // Inflates the item layout. If the inflater or the layout is missing, the item keeps
            // null views, and methods that test editText skip their work.
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null)
                return;
            
            itemView = inflater.inflate(R.layout.layout_surface_feature_info_item_attr_item, null);
            if (itemView == null)
                return;
            
            editText = (EditText)itemView.findViewById(R.id.editTextValue);
            titleView = (TextView)itemView.findViewById(R.id.textViewTitle);
            valueLayout = itemView.findViewById(R.id.layoutValue);
            
            // The position button starts hidden. setSpecialType shows it only for position-type
            // fields, and this item handles its clicks.
            final ImageView imageViewGetInfo = (ImageView)itemView.findViewById(R.id.imageViewGetInfo);
        	if(null != imageViewGetInfo)
                {
                    imageViewGetInfo.setVisibility(View.GONE);
                    imageViewGetInfo.setOnClickListener(this);
                }
        }

        /**
         * Returns the text as typed. For a field with access 1, a blank or whitespace-only text
         * becomes null, which saveValues treats as missing input and rejects with a toast. Before
         * bindValue has set attr, the result is also null.
         */
        @Override
        public String getValue() {
            String value = null;
            if (attr != null && editText != null){
                value = editText.getText().toString();
                if(attr.getAccess() == 1){
                    if (value.trim().isEmpty())
                        value = null;
                }
            }

            return value;
        }
        /**
         * Must be called before bindValue, which reads decNumber to choose between the raw text
         * and a formatted number.
         */
        public void setDecimalPlaces(int decimalPlaces){
            decNumber = decimalPlaces;
        }
        /**
         * Resolves the document and the dictionary attribute, sets the title, then fills the text.
         * A negative entityIndex selects the point layer's dictionary file and table and is
         * replaced by 0 for the document calls. For a record the document does not grant access
         * to, the display value is shown, and the special types and input filters are skipped.
         */
        @Override
        public void bindValue(int entityIndex, int recordIndex, int attrIndex) {
            this.attrIndex = attrIndex;

            SvgDocument document = null;
            if (entityIndex < 0){
                document = PointLayerManager.getInstance().getDicFile();
                attr = PointLayerManager.getInstance().getDicTable().getAttribute(attrIndex);
                entityIndex = 0;
            }
            else {
                document = FeatureEditor.getInstance().getSvgDocument();
                attr = ProjectManager.getInstance().getDicSvgFile().getFieldList(entityIndex).getAttribute(attrIndex);
            }
            if (titleView != null)
                titleView.setText(document.getFieldTitle(entityIndex, attrIndex));

            if (!document.canAccess(entityIndex, recordIndex)){
                if (editText != null)
                    editText.setText(GeoUtils.getAttributeDisplayValue(document, entityIndex, (short) attrIndex));
                return;
            }
            
            //控件显示实现数据绑定
            if (editText != null){
                // With decNumber 0 or less, numbers arrive as text: the stored text, the default
                // format for H, or the measure tool's text for length and area. The branch below
                // repeats the same cases but prints exactly decNumber decimals.
                if(decNumber <= 0){
                    if(!specialType.isEmpty()){
                        if (specialType.compareTo("H") == 0){
                            ControlDataSourceGlobalUtil.bindInputFilter(editText, 2);
                            editText.setText(String.format(Locale.ENGLISH, GeoUtils.defaultFormat, ActivationConfig.getInstance().getProjectedZ()));
                            return;
                        }
                        else if(specialType.compareTo("length") == 0){
                            // Length and area are measured for the host's entity and record, not
                            // the local entityIndex, which may have been reset to 0, and the field
                            // is then made read-only.
                            MeasureTool measureTool = new MeasureTool();
                            measureTool.configure("length", CustomSurfaceItemInfoAttributeControl.this.entityIndex, CustomSurfaceItemInfoAttributeControl.this.recordIndex);
                            editText.setText(measureTool.getLengthText());
                            // setItemEnabled(false) must come before bEditable = false. Once bEditable
                            // is false, setItemEnabled does nothing, and the field would stay enabled.
                            setItemEnabled(false);
                            bEditable = false;
                            return;
                        }
                        else if(specialType.compareTo("area") == 0){
                            MeasureTool measureTool = new MeasureTool();
                            measureTool.configure("area", CustomSurfaceItemInfoAttributeControl.this.entityIndex, CustomSurfaceItemInfoAttributeControl.this.recordIndex);
                            editText.setText(measureTool.getAreaText());
                            setItemEnabled(false);
                            bEditable = false;
                            return;
                        }
                        else if(specialType.compareTo("empty") == 0){
                            editText.setText("");
                            return;
                        }
                        else if(specialType.compareTo("L") == 0 || specialType.compareTo("B") == 0){
                            // The input filter mode depends on the type: 3 for B and L, 2 for E,
                            // N, h and H, and 1 for fields with no special type. A type that is
                            // not listed gets no filter.
                            ControlDataSourceGlobalUtil.bindInputFilter(editText, 3);
                        }
                        else if(specialType.compareTo("E") == 0 || specialType.compareTo("N") == 0 || specialType.compareTo("h") == 0){
                            ControlDataSourceGlobalUtil.bindInputFilter(editText, 2);
                        }
                    }
                    else{
                        ControlDataSourceGlobalUtil.bindInputFilter(editText, 1);
                    }

                    // Shows the stored text. This is reached only when no special type returned
                    // earlier.
                    String value = document.getValueText((short) attrIndex);
                    editText.setText(value);
                }
                else{
                    // Builds a format such as "%.3f" for decNumber 3, so 12.3456 shows as
                    // "12.346". String.format without a Locale uses the device's default locale
                    // here.
                    String strFormat = String.format("%d", decNumber);
                    String format = "%." + strFormat + "f";
                    if(!specialType.isEmpty()){
                        if (specialType.compareTo("H") == 0){
                            ControlDataSourceGlobalUtil.bindInputFilter(editText, 2);
                            editText.setText(String.format(format, ActivationConfig.getInstance().getProjectedZ()));
                            return;
                        }
                        else if(specialType.compareTo("length") == 0){
                            MeasureTool measureTool = new MeasureTool();
                            measureTool.configure("length", CustomSurfaceItemInfoAttributeControl.this.entityIndex, CustomSurfaceItemInfoAttributeControl.this.recordIndex);
                            editText.setText(String.format(format, measureTool.getLength()));
                            setItemEnabled(false);
                            bEditable = false;
                            return;
                        }
                        else if(specialType.compareTo("area") == 0){
                            MeasureTool measureTool = new MeasureTool();
                            measureTool.configure("area", CustomSurfaceItemInfoAttributeControl.this.entityIndex, CustomSurfaceItemInfoAttributeControl.this.recordIndex);
                            editText.setText(String.format(format, measureTool.getArea()));
                            setItemEnabled(false);
                            bEditable = false;
                            return;
                        }
                        else if(specialType.compareTo("empty") == 0){
                            editText.setText("");
                            return;
                        }
                        else if(specialType.compareTo("L") == 0 || specialType.compareTo("B") == 0){
                            ControlDataSourceGlobalUtil.bindInputFilter(editText, 3);
                        }
                        else if(specialType.compareTo("E") == 0 || specialType.compareTo("N") == 0 || specialType.compareTo("h") == 0){
                            ControlDataSourceGlobalUtil.bindInputFilter(editText, 2);
                        }
                    }
                    else{
                        ControlDataSourceGlobalUtil.bindInputFilter(editText, 1);
                    }
                    // Reads the stored number instead of the text, so the shown decimals always
                    // follow decNumber.
                    double value = document.getNumericValue((short) attrIndex);
                    editText.setText(String.format(format, value));
                }

            }

        }

        @Override
        public void onDateSet(int requestCode, int year, int month, int day) {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onValueDeleted(int requestCode, String value) {

        }

        @Override
        public void onSelectionChanged(int requestCode,
                ArrayList<Boolean> isSelected, ArrayList<String> selectItems) {

        }

        /**
         * The key holds the attribute index, so edit items in the same bundle do not collide. A
         * null value from a blank required field is stored as null and restored as an empty
         * string.
         */
        @Override
        public void saveState(Bundle savedInstanceState) {
            savedInstanceState.putString("EditTextValue" + attrIndex, getValue());
        }
        /**
         * Stores the type and shows the position button for the six position types; length, area
         * and empty keep it hidden. Needs itemView from a successful constructor.
         */
        public void setSpecialType(String sType) {
            specialType = sType;

            if(specialType.compareTo("B") == 0 || specialType.compareTo("L") == 0
                    || specialType.compareTo("H") == 0 || specialType.compareTo("N") == 0
                    || specialType.compareTo("E") == 0 || specialType.compareTo("h") == 0){
                final ImageView imageViewGetInfo = (ImageView)itemView.findViewById(R.id.imageViewGetInfo);
                if(null != imageViewGetInfo)
                    imageViewGetInfo.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Does nothing once bEditable is false. Each call also adds the multi-line flag to the
         * input type set by setInputType, so a numeric or text class is kept but line breaks are
         * allowed.
         */
        @Override
        public void setItemEnabled(boolean bEnabled) {
            if(editText != null && bEditable) {
                editText.setEnabled(bEnabled);
                editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                editText.setSingleLine(false);
                if(valueLayout == null)
                    return;

                valueLayout.setEnabled(bEnabled);
            }
        }

        @Override
        public View getItemView(){
            return itemView;
        }
        /**
         * Replaces the whole input type. rebuildItems calls it before bindValue and
         * setItemEnabled, and setItemEnabled then adds the multi-line flag.
         */
        public void setInputType(int inputType){
            if(null == editText) return;
            editText.setInputType(inputType);
        }

        @Override
        public void onTimeSet(int requestCode, int hour, int min, int sec) {

        }
        /**
         * Reads the text that saveState stored for this attribute index; a missing key gives an
         * empty field.
         */
        @Override
        public void restoreState(Bundle savedInstanceState) {
            String value = savedInstanceState.getString("EditTextValue" + attrIndex);
            editText.setText(value == null ? "" : value);
        }

        /**
         * Copies a live position component into the field when the position button is tapped: B
         * latitude, L longitude, H projected Z, N projected X, E projected Y, h altitude. A
         * negative decNumber uses the app's default formats, with eight-place angle formatting for
         * B and L. Zero or more uses that many decimals. Any other type leaves the text unchanged.
         */
        @Override
        public void onClick(View v) {
            String value = "";

            if(0 > decNumber){
                if(specialType.compareTo("B") == 0){
                    double lati = ActivationConfig.getInstance().getLatitude();
                    value = GeoUtils.formatWithDefaultMode(lati, 8, false);
                }
                else if(specialType.compareTo("L") == 0){
                    double longi = ActivationConfig.getInstance().getLongitude();
                    value = GeoUtils.formatWithDefaultMode(longi, 8, false);
                }
                else if(specialType.compareTo("H") == 0){
                    value = String.format(Locale.ENGLISH, GeoUtils.defaultFormat, ActivationConfig.getInstance().getProjectedZ());
                }
                else if(specialType.compareTo("N") == 0){
                    value = String.format(Locale.ENGLISH, GeoUtils.defaultFormat, ActivationConfig.getInstance().getProjectedX());
                }
                else if(specialType.compareTo("E") == 0){
                    value = String.format(Locale.ENGLISH, GeoUtils.defaultFormat, ActivationConfig.getInstance().getProjectedY());
                }
                else if(specialType.compareTo("h") == 0){
                    value = String.format(Locale.ENGLISH, GeoUtils.defaultFormat, ActivationConfig.getInstance().getAltitude());
                }
                else {
                    return;
                }
            }
            else{
                // Example: decNumber 2 with a longitude of 113.123456 gives "113.12".
                String strFormat = String.format("%d", decNumber);
                String format = "%." + strFormat + "f";

                if(specialType.compareTo("B") == 0){
                    double lati = ActivationConfig.getInstance().getLatitude();
                    value = String.format(format, lati);
                }
                else if(specialType.compareTo("L") == 0){
                    double longi = ActivationConfig.getInstance().getLongitude();
                    value = String.format(format, longi);
                }
                else if(specialType.compareTo("H") == 0){
                    double high = ActivationConfig.getInstance().getProjectedZ();
                    value = String.format(format, high);
                }
                else if(specialType.compareTo("N") == 0){
                    double north = ActivationConfig.getInstance().getProjectedX();
                    value = String.format(format, north);
                }
                else if(specialType.compareTo("E") == 0){
                    double east = ActivationConfig.getInstance().getProjectedY();
                    value = String.format(format, east);
                }
                else if(specialType.compareTo("h") == 0){
                    double height =	ActivationConfig.getInstance().getAltitude();
                    value = String.format(format, height);
                }
                else {
                    return;
                }
            }

            if (null != editText) {
                editText.setText(value);
            }
        }
    }

    /**
     * Boolean field shown as one check box. Its label comes from the dictionary attribute, and its
     * value is "1" or "0".
     */
    public class CheckBoxAttributeItem implements AttributeItem {
        private View itemView;
        private CheckBox checkBox;
        private TextView titleView;
        private Context context;

        public CheckBoxAttributeItem(Context context){
            this.context = context;

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null)
                return;

            itemView = inflater.inflate(R.layout.layout_surface_feature_info_item_attr_item_check, null);
            if (itemView == null)
                return;

            checkBox = (CheckBox)itemView.findViewById(R.id.checkBoxTemplateValue);
            titleView = (TextView)itemView.findViewById(R.id.textViewTitle);
        }

        /**
         * Null only when the check box failed to inflate, which makes saveValues stop.
         */
        @Override
        public String getValue() {
            if (checkBox == null)
                return null;

            return String.valueOf(checkBox.isChecked() ? 1 : 0);
        }

        /**
         * Chooses the document the same way as the other items. The label's field list follows the
         * host's entityIndex, so a negative host index reads the point layer's table while the
         * document calls use index 0.
         */
        @Override
        public void bindValue(int entityIndex, int recordIndex, int attrIndex) {
            SvgDocument document = null;
            if (entityIndex < 0) {
                document = PointLayerManager.getInstance().getDicFile();
                entityIndex = 0;
            }
            else
                document = FeatureEditor.getInstance().getSvgDocument();
            
            if (titleView != null)
                titleView.setText(document.getFieldTitle(entityIndex, attrIndex));
            
            if (!document.canAccess(entityIndex, recordIndex))
                return ;

            if (checkBox != null){
                FieldList labelFields = CustomSurfaceItemInfoAttributeControl.this.entityIndex < 0 ?
                        PointLayerManager.getInstance().getDicTable() :
                        ProjectManager.getInstance().getDicSvgFile().getFieldList(CustomSurfaceItemInfoAttributeControl.this.entityIndex);
                AttributeField attr = labelFields.getAttribute(attrIndex);
                checkBox.setText(attr.getLabel());
                // Checked only when the stored flag is exactly 1; any other flag value shows
                // unchecked.
                checkBox.setChecked(document.getFlag((short) attrIndex) == 1);
            }
        }

        @Override
        public void onDateSet(int requestCode, int year, int month, int day) {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onValueDeleted(int requestCode, String value) {

        }

        @Override
        public void onSelectionChanged(int requestCode,
                ArrayList<Boolean> isSelected, ArrayList<String> selectItems) {

        }

        /**
         * Writes nothing, so this item does not put its check state into the bundle.
         */
        @Override
        public void saveState(Bundle savedInstanceState) {

        }

        @Override
        public void setItemEnabled(boolean bEnabled) {
            if (checkBox == null)
                return;

            checkBox.setEnabled(bEnabled);
        }

        @Override
        public View getItemView(){
            return itemView;
        }

        @Override
        public void onTimeSet(int requestCode, int hour, int min, int sec) {

        }

        @Override
        public void restoreState(Bundle savedInstanceState) {

        }

    }

    /**
     * Multiple-choice field. options holds every choice from the dictionary, checkedStates is a
     * parallel list of flags, and the value is the checked options joined by a resource separator.
     * Choices change through MultipleTemplateDialog, whose result arrives in onSelectionChanged.
     */
    public class MultiSelectAttributeItem implements View.OnClickListener, AttributeItem{
        private int itemIndex;
        private int itemId;
        private View itemView;
        private TextView valueView;
        private TextView titleView;
        private View selectButton;
        private Context context;
        /**
         * Becomes the attribute index in bindValue; onSelectionChanged accepts only callbacks that
         * carry it.
         */
        private int requestCode = -1;
        private ArrayList<String> names = new ArrayList<String>();
        /**
         * Has the same length as options once bindValue has run on an accessible record. Otherwise
         * it is empty, and the value is empty too.
         */
        private ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();
        private ArrayList<String> options = new ArrayList<String>();


        public MultiSelectAttributeItem(Context context){
            this.context = context;

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null)
                return;

            itemView = inflater.inflate(R.layout.layout_surface_feature_info_item_attr_item_select, null);
            if (itemView == null)
                return;

            valueView = (TextView)itemView.findViewById(R.id.textViewAttrItemSelectValue);
            titleView = (TextView)itemView.findViewById(R.id.textViewTitle);
            selectButton = itemView.findViewById(R.id.layoutAttrItemSelect);
            if (selectButton != null)
                selectButton.setOnClickListener(this);

            itemId = allocateId();
        }

        /**
         * Joins the flagged options in option order, with no leading separator. Example: options
         * A, B, C with flags true, false, true and separator "," give "A,C".
         */
        private String getSelectedText(String separator){
            String value = new String();
            for (int i = 0; i < checkedStates.size(); i++){
                if (checkedStates.get(i)){
                    if (!value.isEmpty())
                        value += separator;

                    value += options.get(i);
                }
            }

            return value;
        }

        /**
         * The saved value uses the dictionary separator resource, while the on-screen text uses a
         * separate display separator resource.
         */
        @Override
        public String getValue() {
            return getSelectedText(valueView.getResources().getString(R.string.global_spilt_dictionary_char));
        }

        /**
         * Loads the option list from the dictionary field list, then flags each option that
         * appears in the stored value.
         */
        @Override
        public void bindValue(int entityIndex, int recordIndex, int attrIndex) {
            itemIndex = attrIndex;
            SvgDocument document = null;
            if (entityIndex < 0) {
                document = PointLayerManager.getInstance().getDicFile();
                entityIndex = 0;
            }
            else
                document = FeatureEditor.getInstance().getSvgDocument();
            
            if (titleView != null)
                titleView.setText(document.getFieldTitle(CustomSurfaceItemInfoAttributeControl.this.entityIndex, attrIndex));
            
            this.requestCode = attrIndex;
            
            // Options come from the project dictionary's field list, even when entityIndex was
            // negative and reset to 0 above.
            FieldList dic = ProjectManager.getInstance().getDicSvgFile().getFieldList(entityIndex);
            OptionInfo optionInfo = new OptionInfo();
            dic.fillOptionInfo(attrIndex, optionInfo);
            
            for (int i = 0; i < optionInfo.getItemCount(); i++){
                options.add(optionInfo.getItem(i));
            }
            
            // Options are loaded before this check, so a record without access still has choices
            // but no flags.
            if (!document.canAccess(entityIndex, recordIndex))
                return ;
            
            if (valueView != null){
                String value = document.getValueText((short) attrIndex);
                // The stored value is split on "|" and matched without regard to case. Example:
                // stored "a|C" against options A, B, C gives flags true, false, true; names that
                // are not among the options are dropped.
                String[] selectedNames = value.split("\\|");
                for (int i = 0; i < options.size(); i++){
                    checkedStates.add(false);
                    for (int j = 0;j < selectedNames.length;j ++)
                    {
                        if (selectedNames[j].compareToIgnoreCase(options.get(i)) == 0)
                        {
                            checkedStates.set(i, true);
                            break;
                        }
                    }
                }
                valueView.setText(getSelectedText(valueView.getResources().getString(R.string.global_spilt_char)));
            }
        }

        @Override
        public void onDateSet(int requestCode, int year, int month, int day) {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (data == null)
                return ;

            if (requestCode != this.itemId)
                return;

        }

        @Override
        public void onValueDeleted(int requestCode, String value) {

        }

        @Override
        public void onSelectionChanged(int requestCode,
                ArrayList<Boolean> isSelected, ArrayList<String> selectItems) {
            if (requestCode != this.requestCode)
                return ;

            // Keeps the dialog's list object itself. It must stay the same length as options,
            // because getSelectedText indexes both.
            checkedStates = isSelected;

            if (valueView != null) {
                valueView.setText(getSelectedText(valueView.getResources().getString(R.string.global_spilt_char)));
            }

        }

        /**
         * Saves only the request id, keyed by attribute index; the selection flags are not saved.
         */
        @Override
        public void saveState(Bundle savedInstanceState) {
            savedInstanceState.putInt("AttributeItem_" + itemIndex, itemId);
        }

        @Override
        public void setItemEnabled(boolean bEnabled) {
            if (selectButton == null)
                return;

            selectButton.setEnabled(bEnabled);
        }

        @Override
        public View getItemView(){
            return itemView;
        }

        @Override
        public void onTimeSet(int requestCode, int hour, int min, int sec) {

        }

        /**
         * Opens the multiple-choice dialog with the current options and flags. The request code
         * passed is the attribute index that onSelectionChanged checks. Does nothing without a
         * host activity.
         */
        @Override
        public void onClick(View v) {
            if (activity == null)
                return;

            MultipleTemplateDialog.newInstance("", options, checkedStates, requestCode, true).show(activity.getFragmentManager(), "dialog");
        }

        /**
         * A missing key reads as 0, which keeps the id allocated in the constructor.
         */
        @Override
        public void restoreState(Bundle savedInstanceState) {
            int id = savedInstanceState.getInt("AttributeItem_" + itemIndex);
            if (id != 0)
                itemId = id;
        }

    }

    /**
     * Date field with a picker. year, month and day hold the date last bound or picked, with month
     * counted from 1. flags from the dictionary selects the order used by formatDate.
     */
    public class DateAttributeItem implements View.OnClickListener, AttributeItem{
        private View itemView;
        private TextView valueView;
        private TextView titleView;
        private View selectButton;
        private int requestCode = -1;
        private int itemIndex;
        private int itemId;
        private Context context;

		private int year = 0;
		private int month = 0;
		private int day = 0;
        /**
         * Date order from the dictionary's DateInfo: 0 year-month-day, 1 month-day-year, 2
         * day-month-year.
         */
        private int flags;

        public DateAttributeItem(Context context){
            this.context = context;

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null)
                return;

            itemView = inflater.inflate(R.layout.layout_surface_feature_info_item_attr_item_date, null);
            if (itemView == null)
                return;

            valueView = (TextView)itemView.findViewById(R.id.textViewAttrItemSelectValue);
            titleView = (TextView)itemView.findViewById(R.id.textViewTitle);
            selectButton = itemView.findViewById(R.id.layoutAttrItemSelect);
            if (selectButton != null)
                selectButton.setOnClickListener(this);

            itemId = allocateId();
        }

        /**
         * Pads each part to two digits and joins the parts with the resource separator, so month 3
         * and day 7 print as 03 and 07, while a four-digit year prints whole. A flags value other
         * than 0, 1 or 2 gives an empty string.
         */
        private String formatDate(int flags){
            String dateText = new String();

            String separator = valueView.getResources().getString(R.string.global_spilt_char2);
            if(flags == 0)
                dateText = String.format("%02d%s%02d%s%02d", year, separator, month, separator, day);
            else if(flags == 1)
                dateText = String.format("%02d%s%02d%s%02d", month, separator, day, separator, year);
            else if(flags == 2)
                dateText = String.format("%02d%s%02d%s%02d", day, separator, month, separator, year);

            return dateText;
        }


        /**
         * Returns whatever the value view shows, so the format depends on which path last set the
         * text.
         */
        @Override
        public String getValue() {
            return valueView.getText().toString();
        }

        /**
         * Sets the title and checks access as the other items do. The text shown is the stored
         * value, or the record's own date when the stored value is the empty date.
         */
        @Override
        public void bindValue(int entityIndex, int recordIndex, int attrIndex) {
            itemIndex = attrIndex;
            SvgDocument document = null;
            if (entityIndex < 0) {
                document = PointLayerManager.getInstance().getDicFile();
                entityIndex = 0;
            }
            else
                document = FeatureEditor.getInstance().getSvgDocument();
            
            if (titleView != null)
                titleView.setText(document.getFieldTitle(entityIndex, attrIndex));
            
            if (!document.canAccess(entityIndex, recordIndex))
                return ;

            DateValue date = new DateValue();
            date = document.getDateValue((short) attrIndex);
            if (valueView != null){
                // Provisional text that joins year, month and day with no separators; the branch
                // below always overwrites it while valueView exists.
                valueView.setText(String.valueOf(date.getYear())  + String.valueOf(date.getMonth()) + String.valueOf(date.getDay()));
            }
            // Set only for accessible records; onDateSet ignores callbacks whose request code
            // differs.
            this.requestCode = attrIndex;
            // Date options come from the field list of the host's entityIndex.
            FieldList dic = ProjectManager.getInstance().getDicSvgFile().getFieldList(CustomSurfaceItemInfoAttributeControl.this.entityIndex);
            DateInfo dateInfo = new DateInfo();
            dic.fillDateInfo(attrIndex, dateInfo);
            if (valueView != null){
                String value = document.getValueText((short) attrIndex);
                // 值为空日期时改用记录自身的日期
                if(value.equalsIgnoreCase("0-00-00")){
                	// The record's date is shown unpadded with "-" separators, and the year, month
                	// and day fields keep their earlier values.
                	PointRecord pointRecord = new PointRecord();
                	document.getPoint(recordIndex, pointRecord);
                	date = pointRecord.getDate();
                	valueView.setText(String.valueOf(date.getYear())  + "-" + String.valueOf(date.getMonth()) + "-" + String.valueOf(date.getDay()));
                }else{
	                valueView.setText(value);                
	
					// Parses a year-month-day text into the fields only when it has exactly three
					// parts, so a picker opened later starts from the stored date.
					int[] dates = CommonUtils.splitToIntArray("-", value);
					if (dates.length == 3) {
						year = dates[0];
						month = dates[1];
						day = dates[2];
					}
                }
            }
            // Read after the text is set, so it has no effect on the display chosen above.
            flags = dateInfo.getFlags();
        }

        /**
         * Picker callback matched by attribute index. The incoming month is stored plus one, so 0
         * becomes 1. The text is always formatted in year-month-day order whatever flags holds,
         * and the whole form is saved at once through saveValues.
         */
        @Override
        public void onDateSet(int requestCode, int year, int month, int day) {
            if (requestCode != this.requestCode)
                return;

			this.year = year;
			this.month = month + 1;
			this.day = day;
			if (valueView != null) {
				valueView.setText(formatDate(0));
			}
            CustomSurfaceItemInfoAttributeControl.this.saveValues();
        }

        /**
         * Activity-result path keyed by itemId. It needs a list of at least three integers in the
         * extras, adds one to the month as onDateSet does, and updates the text, but does not call
         * saveValues.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (data == null)
                return ;

            if (requestCode != this.itemId)
                return;

            ArrayList<Integer> dates = new ArrayList<Integer>();
            // A missing extra or a wrong type throws here, and the result is ignored.
            try {
                dates = ((ArrayList<Integer>)data.getExtras().getSerializable(ControlDataSourceGlobalUtil.templateSelectDateArrayKey));
            }
            catch (Exception ex)
            {
                return;
            }

            if (dates.size() < 3)
                return;

            this.year = dates.get(0);
            this.month = dates.get(1) + 1;
            this.day = dates.get(2);

            if (valueView != null) {
                valueView.setText(formatDate(0));
            }

        }

        @Override
        public void onValueDeleted(int requestCode, String value) {

        }

        @Override
        public void onSelectionChanged(int requestCode,
                ArrayList<Boolean> isSelected, ArrayList<String> selectItems) {

        }

        @Override
        public void saveState(Bundle savedInstanceState) {
            savedInstanceState.putInt("AttributeItem_" + itemIndex, itemId);
        }

        @Override
        public void setItemEnabled(boolean bEnabled) {
            if (selectButton == null)
                return;

            selectButton.setEnabled(bEnabled);
        }

        @Override
        public View getItemView(){
            return itemView;
        }

        @Override
        public void onTimeSet(int requestCode, int hour, int min, int sec) {

        }

        /**
         * Opens the date picker with the attribute index as request code and the current fields,
         * which stay 0 until a value has been bound or picked.
         */
        @Override
        public void onClick(View v) {
        	if (activity == null)
                return;
            
            DatePickerDialogFragment.newInstance(requestCode, year, month, day).show(activity.getFragmentManager(), "dialog");
        }

        @Override
        public void restoreState(Bundle savedInstanceState) {
            int id = savedInstanceState.getInt("AttributeItem_" + itemIndex);
            if (id != 0)
                itemId = id;
        }
    }

    /**
     * Time field with a picker. The value is the shown text, and hour, min and sec hold the time
     * last bound or picked.
     */
    public class TimeAttributeItem implements View.OnClickListener, AttributeItem {
        private View itemView;
        private TextView valueView;
        private TextView titleView;
        private View selectButton;
        private int requestCode = -1;
        private int itemIndex;
        private Context context;
        private int itemId;

        private int hour = 0;
        private int min = 0;
        private int sec = 0;
        private int flags;

        public TimeAttributeItem(Context context){
            this.context = context;

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null)
                return;

            itemView = inflater.inflate(R.layout.layout_surface_feature_info_item_attr_item_date, null);
            if (itemView == null)
                return;

            valueView = (TextView)itemView.findViewById(R.id.textViewAttrItemSelectValue);
            titleView = (TextView)itemView.findViewById(R.id.textViewTitle);
            selectButton = itemView.findViewById(R.id.layoutAttrItemSelect);
            if (selectButton != null)
                selectButton.setOnClickListener(this);

            itemId = allocateId();
        }

        /**
         * Example: hour 9, min 5 and sec 0 give "09", "05" and "00", joined with the time
         * separator resource.
         */
        private String formatTime() {
            String separator = context.getResources().getString(R.string.global_spilt_char3);
            return String.format("%02d%s%02d%s%02d", hour, separator, min, separator, sec);
        }

        @Override
        public String getValue() {
            return valueView.getText().toString();
        }

        /**
         * Works like the date item. A stored "00:00:00" is replaced by the record's own time,
         * unpadded and joined with ":". Any other value is shown as stored and is parsed into the
         * fields when it has three parts.
         */
        @Override
        public void bindValue(int entityIndex, int recordIndex, int attrIndex) {
            itemIndex = attrIndex;
            SvgDocument document = null;
            if (entityIndex < 0) {
                document = PointLayerManager.getInstance().getDicFile();
                entityIndex = 0;
            }
            else
                document = FeatureEditor.getInstance().getSvgDocument();
            
            if (titleView != null)
                titleView.setText(document.getFieldTitle(entityIndex, attrIndex));
            
            if (!document.canAccess(entityIndex, recordIndex))
                return ;

            this.requestCode = attrIndex;
            
            FieldList dic = ProjectManager.getInstance().getDicSvgFile().getFieldList(CustomSurfaceItemInfoAttributeControl.this.entityIndex);
            TimeFieldInfo timeInfo = new TimeFieldInfo();
            dic.fillTimeInfo(attrIndex, timeInfo);
            flags = timeInfo.getFlags();
            if (valueView != null){
            	String value = document.getValueText((short) attrIndex);
	            // 值为空时间时改用记录自身的时间
	            if(value.equalsIgnoreCase("00:00:00")){
	            	PointRecord pointRecord = new PointRecord();
	            	document.getPoint(recordIndex, pointRecord);
	            	TimeValue time = pointRecord.getTime();

	            	valueView.setText(String.valueOf(time.getHour()) + ":" + String.valueOf(time.getMinute()) + ":" + String.valueOf(time.getSecond()));
	            }else{
	            	valueView.setText(value);                
	
					int[] times = CommonUtils.splitToIntArray(":", value);
					if (times.length == 3) {
						hour = times[0];
						min = times[1];
						sec = times[2];
					}
	            }
            }

        }

        @Override
        public void onDateSet(int requestCode, int year, int month, int day) {

        }

        /**
         * Keyed by itemId. Takes hour, minute and second from a list in the extras and saves the
         * form at once, unlike the date item's activity-result path.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (data == null)
                return ;

            if (requestCode != this.itemId)
                return;

            ArrayList<Integer> times = new ArrayList<Integer>();
            try{
                times = ((ArrayList<Integer>)data.getExtras().getSerializable(ControlDataSourceGlobalUtil.templateSelectTimeArrayKey));
            }
            catch (Exception ex){
                return;
            }

            if (times.size() < 3)
                return;

            hour = times.get(0);
            min = times.get(1);
            sec = times.get(2);

            if (valueView != null) {
                valueView.setText(formatTime());
            }
            CustomSurfaceItemInfoAttributeControl.this.saveValues();
        }

        @Override
        public void onValueDeleted(int requestCode, String value) {

        }

        @Override
        public void onSelectionChanged(int requestCode,
                ArrayList<Boolean> isSelected, ArrayList<String> selectItems) {

        }

        @Override
        public void saveState(Bundle savedInstanceState) {
            savedInstanceState.putInt("AttributeItem_" + itemIndex, itemId);
        }

        @Override
        public void setItemEnabled(boolean bEnabled) {
            if (selectButton == null)
                return;

            selectButton.setEnabled(bEnabled);
        }

        @Override
        public View getItemView(){
            return itemView;
        }

        /**
         * Picker callback matched by attribute index. Seconds are always reset to 0 whatever sec
         * holds, then the form is saved at once.
         */
        @Override
        public void onTimeSet(int requestCode, int hour, int min, int sec) {
            if (requestCode != this.requestCode)
                return;

            this.hour = hour;
            this.min = min;
            this.sec = 0;

            if (valueView != null) {
                valueView.setText(formatTime());
            }
            CustomSurfaceItemInfoAttributeControl.this.saveValues();
        }

        @Override
        public void restoreState(Bundle savedInstanceState) {
            int id = savedInstanceState.getInt("AttributeItem_" + itemIndex);
            if (id != 0)
                itemId = id;
        }

        /**
         * Opens the time picker seeded with the current fields; nothing happens without a host
         * activity.
         */
        @Override
        public void onClick(View v) {
            if (activity == null)
                return;
            
            if (activity == null)
                return;
            
            SelectTimeDialogFragment.newInstance(requestCode, hour, min, sec).show(activity.getFragmentManager(), "dialog");
        }
    }



    /**
     * Photo and video gallery. filePaths holds absolute paths, but the stored value holds only
     * file names. Each video has a jpg thumbnail with the same base name. pendingSource marks the
     * pending source: 1 gallery, 2 photo, 3 video, 0 handled.
     */
    public class FileAttributeItem implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
            AttributeItem{
        private View itemView;
        private TextView titleView;
        private View scrollView;
        private GridView gridView;
        /**
         * Absolute paths in display order. The adapter shows one cell per path plus an add cell,
         * and getValue may rewrite entries after it moves files.
         */
        private ArrayList<String>filePaths = new ArrayList<String>();
        private ImageAdapter adapter;
        private Context context;
        private View photoButton;
        private View videoButton;
        /**
         * Set to the attribute index by bindValue and used only as a suffix for bundle keys.
         */
        private int itemId;
        /**
         * Allocated once. It is passed to startActivityForResult and to the delete dialog, and
         * compared in onActivityResult and onValueDeleted.
         */
        private int requestCode;
        private DisplayImageOptions options;
        private int pendingSource = -1;
        /**
         * Target path of the capture or copy in progress. It is kept in the bundle, so a result
         * that arrives after the activity is recreated still finds the file.
         */
        private String photoFilePath = "";
        private String attrName;
        /**
         * Document from bindValue; createPhotoFilePath reads the first field's title from it.
         */
        private SvgDocument svg = null;
        private String uuid = "";


        /**
         * Inflates the gallery layout and routes grid, photo button and video button events to
         * this item. It also prepares image-loader options that cache decoded images in memory and
         * on disk and show a placeholder while loading or after a failure.
         */
        public FileAttributeItem(Context context){
            this.context = context;

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null)
                return;

            itemView = inflater.inflate(R.layout.layout_surface_feature_info_item_attr_item_img, null);
            if (itemView == null)
                return;

            titleView = (TextView)itemView.findViewById(R.id.textViewTitle);
            scrollView = itemView.findViewById(R.id.HroScrTemplateImg);
            gridView = (GridView)itemView.findViewById(R.id.gridViewTemplateImg);

            if (gridView != null){
                adapter = new ImageAdapter(this.context);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(this);
                gridView.setOnItemLongClickListener(this);
            }

            photoButton = itemView.findViewById(R.id.imageViewTemplatePhoto);
            if (photoButton != null){
                photoButton.setOnClickListener(this);
            }

            videoButton = itemView.findViewById(R.id.imageViewTemplateVideo);
            if (videoButton != null){
                videoButton.setOnClickListener(this);
            }



            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.project_item_img)
                    .showImageForEmptyUri(R.drawable.project_item_img)
                    .showImageOnFail(R.drawable.project_item_img)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(20))
                    .displayer(new FadeInBitmapDisplayer(100))
                    .build();

            requestCode = allocateId();
            uuid = UUID.randomUUID().toString();
        }

        /**
         * Grid adapter over filePaths. It reads the outer list directly, so notifyDataSetChanged
         * must follow every change to filePaths.
         */
        private class ImageAdapter extends BaseAdapter {
            private Context context;
            private LayoutInflater inflater;

            public ImageAdapter(Context context)
            {
                this.context = context;

                inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            /**
             * Adds one add cell until the list holds maxFileCount files. Example with a maximum of
             * 5: two files give 3 cells, and five files give 5.
             */
            @Override
            public int getCount() {
                if(filePaths.size() == ControlDataSourceGlobalUtil.maxFileCount)
                    return ControlDataSourceGlobalUtil.maxFileCount;
                else
                    return filePaths.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            /**
             * Inflates a new cell on each call. File cells load their image through a file URI;
             * positions past the list keep the layout's default image and act as the add cell.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = inflater.inflate(R.layout.layout_surface_attribute_file_item, null);
                ImageView imageView = (ImageView)view.findViewById(R.id.item_image);
                if (position < filePaths.size()) {
                	// A video shows its sibling thumbnail: /x/T.mp4 displays /x/T.jpg, the file
                	// that onActivityResult writes.
                	if (filePaths.get(position).endsWith(".mp4")) {
                		int extensionIndex = filePaths.get(position).lastIndexOf(".mp4");
                		String thumbnailPath = filePaths.get(position);
                		thumbnailPath = thumbnailPath.substring(0, extensionIndex);
                		thumbnailPath += ".jpg";
                		String tag = "file://" + thumbnailPath;

                        ImageLoader.getInstance().displayImage(tag, imageView, options);
                	} else {
                		String tag = "file://" + filePaths.get(position);

                        ImageLoader.getInstance().displayImage(tag, imageView, options);
                	}
                }
                TextView textView = (TextView)view.findViewById(R.id.item_text);
                if (null != textView) {
                    textView.setVisibility(View.GONE);
                }

                return view;
            }

        }

        //创建文件名
        private String createPhotoFilePath(int iMode){
            // Builds the target path for a new capture in the project image folder, stamped with
            // the current time to the second. For four specific field titles the name also holds
            // the first field's title, the first item's value when it is not empty, this field's
            // title and the next file number, for example 3 when two files are listed. iMode 1
            // gives .jpg, 2 gives .mp4, and any other mode null.
            Date today = new Date(System.currentTimeMillis());
            SimpleDateFormat   df   =   new   SimpleDateFormat("yyyyMMddHHmmss");
            String fileTime = (df).format(today);

            String fileName = "";
            if(attrName.compareTo("身份证") == 0   || attrName.compareTo("户口本") == 0
                    || attrName.compareTo("房产证") == 0 || attrName.compareTo("房屋四至") == 0)
            {
                String attrValue = (CustomSurfaceItemInfoAttributeControl.this.items.get(0)).getValue();
                String firstFieldTitle = svg.getFieldTitle(CustomSurfaceItemInfoAttributeControl.this.entityIndex, 0);
             	if(attrValue.isEmpty()){
                    fileName = String.format("%s_%s_%s%d", firstFieldTitle, fileTime, attrName, filePaths.size() + 1);
                }
                else{
                    fileName = String.format("%s_%s_%s_%s%d", firstFieldTitle, attrValue, fileTime, attrName, filePaths.size() + 1);
                }

            }
            else
            {
                fileName = fileTime;
            }

            String fileParentName = ProjectManager.getInstance().getImagePath();
            File fileDir = new File(fileParentName);
            // Creates the image folder when it is absent; mkdir creates only the last folder
            // level.
            if(!fileDir.exists())
                fileDir.mkdir();

            String filePath = "";
            switch(iMode){
                case 1:
                    filePath = fileParentName + "/" + fileName + ".jpg";
                    break;
                case 2:
                    filePath = fileParentName + "/" + fileName + ".mp4";
                    break;
                default:
                    return null;
            }

            return filePath;
        }

        /**
         * Returns the base names after the last '/' joined by separator, skipping empty paths and
         * names. This is the stored form, and bindValue adds the image folder back to each name.
         */
        private String getFileNameList(String separator)
        {
            String fileName = new String();
            for (int i = 0; i < filePaths.size(); i++){
                String path = filePaths.get(i);
                if (path == null || path.length() == 0)
                    continue;
                String name = path.substring(path.lastIndexOf('/') + 1);
                if (name == null || name.length() == 0)
                    continue;
                fileName += (i == 0 ? "" : separator) + name;
            }

            return fileName;
        }

        /**
         * Reports whether a file needs a new name. Both names lose their extension and any suffix
         * after a last underscore that follows the last '/', then they are compared, folders
         * included, without regard to case. Example: /img/P7_2.jpg against /img/P7_3.jpg both
         * reduce to /img/P7, giving false; /img/T.jpg against /img/P7.jpg gives true. Either name
         * empty gives false.
         */
        private boolean needsRenaming(String pictureName, String destFileName)
        {
            boolean differs = false;
            if (0 < pictureName.length() && 0 < destFileName.length()) {
                // 去掉扩展名以及文件名中的序号后缀
                String oldName = pictureName.substring(0,pictureName.lastIndexOf('.'));
                int oldUnderscoreIndex = oldName.lastIndexOf('_');
                int oldSlashIndex = oldName.lastIndexOf('/');
                if (oldUnderscoreIndex > oldSlashIndex)
                    oldName = oldName.substring(0, oldUnderscoreIndex);

                String newName = destFileName.substring(0, destFileName.lastIndexOf('.'));
                int newUnderscoreIndex = newName.lastIndexOf('_');
                int newSlashIndex = newName.lastIndexOf('/');
                if (newUnderscoreIndex > newSlashIndex)
                    newName = newName.substring(0, newUnderscoreIndex);

                //从同一原图片上修改生成的 不需要重复加载
                if (oldName.compareToIgnoreCase(newName) != 0) {
                    differs = true;
                }
            }
            return differs;
        }
        /**
         * Has a side effect on disk. Each file whose stem differs from the primary-field name is
         * moved to a free name in the image folder, and filePaths is updated to match. With no
         * primary value, nextFreePath returns "", needsRenaming returns false and nothing moves.
         */
        @Override
        public String getValue() {
            String path;
            String separator;

            for (int i = 0; i < filePaths.size(); i++){
                path = filePaths.get(i);
                if(path == null || path.length() == 0)
                    continue;

                String value = path.substring(path.lastIndexOf('/') + 1);
                if (value == null || value.length() == 0)
                    continue;

                
                // A lone file may keep the bare primary name; with several files each candidate
                // starts at _1. Every call checks the folder again, so files moved earlier in this
                // loop are seen by later iterations.
                String newPictureName = nextFreePath(filePaths.size() == 1);
                // A video takes the candidate's stem with .mp4, and after the video moves, its
                // .jpg thumbnail is moved to the matching name.
                boolean bVideo = path.endsWith(".mp4");
                if (bVideo && newPictureName.length() > 0)
                    newPictureName = newPictureName.substring(0, newPictureName.lastIndexOf('.')) + ".mp4";
                if (needsRenaming(path,newPictureName))
                {
                    // filePaths changes only when the move succeeds; after a failed move the old
                    // path and name stay in the value.
                    if (FileUtil.moveFile(path, newPictureName)) {
                        if (bVideo)
                            FileUtil.moveFile(path.substring(0, path.lastIndexOf('.')) + ".jpg",
                                    newPictureName.substring(0, newPictureName.lastIndexOf('.')) + ".jpg");
                        path = newPictureName;
                        filePaths.set(i, path);
                    }
                }
            }

            separator = context.getResources().getString(R.string.global_spilt_dictionary_char);
            return getFileNameList(separator);
        }

        /**
         * Rebuilds filePaths from the stored names, each prefixed with the image folder. The title
         * and attrName are set before the access check, so createPhotoFilePath also works for
         * records without access.
         */
        @Override
        public void bindValue(int entityIndex, int recordIndex, int attrIndex) {
            SvgDocument document = null;
            if (entityIndex < 0) {
                document = PointLayerManager.getInstance().getDicFile();
                entityIndex = 0;
            }
            else
                document = FeatureEditor.getInstance().getSvgDocument();
            
            svg = document;
            itemId = attrIndex;
            if (titleView != null)
                titleView.setText(document.getFieldTitle(entityIndex, attrIndex));

            attrName = document.getFieldTitle(entityIndex, attrIndex);
            
            if(!document.canAccess(entityIndex, recordIndex))
                return;

            String attrValue = document.getValueText((short) attrIndex);
            filePaths.clear();
            // Names are split on "|", and empty names from doubled separators are skipped.
            String[] picNameList = attrValue.split("\\|");
            for (int i = 0; i < picNameList.length; i++)
            {
            	String currentName = picNameList[i];
                if (currentName == null || currentName.length() == 0)
                    continue;

                String imagePath = ProjectManager.getInstance().getImagePath() + "/" + currentName;
                File imgFile = new File(imagePath);
                // Returns at the first name whose file is absent, so that name and every later one
                // are left out of filePaths.
                if(!imgFile.exists())
                {
                    return;
                }

                filePaths.add(imagePath);
            }

            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        //拍摄视频
        private void takeVideo(){
            // Starts the camera app to record video into a new .mp4 path given as EXTRA_OUTPUT,
            // after deleting any file already at that path. pendingSource 3 tells onActivityResult
            // to make the thumbnail.
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            photoFilePath = createPhotoFilePath(2);
            File photoFile = new File(photoFilePath);
            if (photoFile.exists())
                photoFile.delete();

            Uri uri = Uri.fromFile(photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(intent, requestCode);
            pendingSource = 3;
        }

        /**
         * Works like takeVideo for a still photo with a .jpg path; pendingSource 2 sends the
         * result to the watermark step.
         */
        private void takePickture(){
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            photoFilePath = createPhotoFilePath(1);
            File photoFile = new File(photoFilePath);
            if (photoFile.exists())
                photoFile.delete();

            Uri uri = Uri.fromFile(photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(intent, requestCode);
            pendingSource = 2;
        }

        /**
         * Opens the media gallery. pendingSource 1 tells onActivityResult to copy the picked image
         * into the image folder.
         */
        private void chosePickture(){

            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, requestCode);
            pendingSource = 1;
        }

        /**
         * Returns a new ARGB_8888 copy of background with foreground drawn centred at alpha 90 of
         * 255. A null background gives null, and a null foreground gives a plain copy. Example: a
         * 1920×1080 background and a 128×128 icon put the icon at (896, 476).
         */
        public Bitmap overlayCenteredIcon(Bitmap background, Bitmap foreground) {
            if (background == null)
                return null;

            int bgWidth = background.getWidth();
            int bgHeight = background.getHeight();

            Bitmap combined = Bitmap.createBitmap(
                    bgWidth, bgHeight, Bitmap.Config.ARGB_8888);


            Canvas canvas = new Canvas(combined);

            canvas.drawBitmap(background, 0, 0, null);


            Paint paint = new Paint();
            if(foreground != null){
                int fgWidth = foreground.getWidth();
                int fgHeight = foreground.getHeight();

                paint.setAlpha(90);
                canvas.drawBitmap(foreground, (bgWidth - fgWidth) / 2,
                        (bgHeight - fgHeight) / 2, paint);
            }
            canvas.save();
            canvas.restore();

            return combined;
        }

        /**
         * Returns a copy of background with foreground drawn at alpha 50 at the bottom-right
         * corner, shifted 5 px past both edges. The text is drawn in bold red from the top-left,
         * wrapped to the bitmap width by StaticLayout.
         */
        public Bitmap overlayCornerIconAndText(Bitmap background, Bitmap foreground, String text) {
            if (background == null)
                return null;

            int bgWidth = background.getWidth();
            int bgHeight = background.getHeight();

            Bitmap combined = Bitmap.createBitmap(
                    bgWidth, bgHeight, Bitmap.Config.ARGB_8888);


            Canvas canvas = new Canvas(combined);

            canvas.drawBitmap(background, 0, 0, null);


            Paint paint = new Paint();
            if (foreground != null) {
                int fgWidth = foreground.getWidth();
                int fgHeight = foreground.getHeight();

                paint.setAlpha(50);
                canvas.drawBitmap(foreground, bgWidth - fgWidth + 5,
                        bgHeight - fgHeight + 5, paint);
            }

            if (text != null) {
                Typeface font =Typeface.create("宋体", Typeface.BOLD);
                TextPaint textPaint = new TextPaint();
                textPaint.setColor(Color.RED);
                textPaint.setTypeface(font);
                // Text size scales with the image: a photo 1125 px high gives 37 px text after
                // integer division.
                textPaint.setTextSize(bgHeight / 30);

                StaticLayout layout = new StaticLayout(text, textPaint, bgWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                layout.draw(canvas);
            }
            canvas.save();
            canvas.restore();
            return combined;

        }
        /**
         * Decodes a file, subsampling when maxValue is positive. The bounds pass gives the width.
         * Then common = maxValue/10, widthTmp = width/common plus 10 when not a multiple of 10,
         * and the sample size is widthTmp/10, at least 1. Example with 1500: width 4000 gives 26,
         * then 36, so sample size 3; width 3000 gives 20 and sample size 2. maxValue from 1 to 9
         * makes common 0, and the division throws.
         */
        public Bitmap decodeScaled(String pathName, int maxValue) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap bm = null;
            if (maxValue > 0) {
                opts.inJustDecodeBounds = true;
                bm = BitmapFactory.decodeFile(pathName, opts);

                int common = (maxValue / 10);
                int widthTmp = opts.outWidth / common;

                widthTmp = (widthTmp % 10 == 0) ? widthTmp : (widthTmp + 10);

                int scale = widthTmp / 10;
                if (scale <= 0) {
                    scale = 1;
                }

                opts.inSampleSize = scale;
            }

            // The second pass decodes the pixels; with maxValue 0 or less the full image is
            // decoded.
            opts.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(pathName, opts);

            return bm;
        }

        @Override
        public void onDateSet(int requestCode, int year, int month, int day) {

        }

        /**
         * Handles the result of this item's capture or pick. The step for pendingSource runs first
         * (copy, watermark or thumbnail). Then, on RESULT_OK, the target file is appended if it
         * exists, and pendingSource becomes 0.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != this.requestCode)
                return ;

            // Gallery pick: the path of the picked image is read from the MediaStore DATA column,
            // and the file is copied to a new timestamped .jpg in the image folder.
            if (pendingSource == 1 && data != null) {

                String photoPath = "";
                Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                Cursor cursor = activity.getContentResolver().query(
                        selectedImage, filePathColumn,
                        null, null, null);

                if (cursor == null)
                    return;
                cursor.moveToFirst();
                if (cursor == null)
                    return;

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                photoPath = cursor.getString(columnIndex);
                cursor.close();

                photoFilePath = createPhotoFilePath(1);
                FileUtil.copyFileByPath(photoPath, photoFilePath);

            } else if (pendingSource == 2 && photoFilePath != null) {
                // Photo: the watermark is drawn only when the setting is on, and before the result
                // code is checked.
                if (BasicConfig.getInstance(context).isWriteWatermark()) {
                    String lati;
                    String longi;
                    // 按角度单位设置决定水印中的经纬度格式
                    if(0 ==  BasicConfig.getInstance(null).getUnitAngle()){
                        lati = GeoUtils.formatDecimals(ActivationConfig.getInstance().getLatitude(), 13);
                        longi = GeoUtils.formatDecimals(ActivationConfig.getInstance().getLongitude(), 13);

                    }else{
                        lati = GeoUtils.formatWithDefaultMode(ActivationConfig.getInstance().getLatitude(), 9, false);
                        longi = GeoUtils.formatWithDefaultMode(ActivationConfig.getInstance().getLongitude(), 9, false);
                    }

                    // First watermark line: latitude, longitude, projected Z with two decimals,
                    // and the time of the position fix.
                    String locations = "  B: " + lati + "   " + "L: " + longi
                            + "   " + "H: " + String.format("%.2f", ActivationConfig.getInstance().getProjectedZ())
                            + "   " + "Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ActivationConfig.getInstance().getFixTime())) + "\r\n";

                    // When an orientation sensor exists, a second line adds two tilt angles
                    // derived from gravity, and a third line shows 90 minus the azimuth.
                    if(OrientationSensor.getInstance(null) != null){
                        double accelX = OrientationSensor.getInstance(null).getAccelX();
                        double accelY = OrientationSensor.getInstance(null).getAccelY();
                        double accelZ = OrientationSensor.getInstance(null).getAccelZ();

                        // Each angle is the one between gravity and a device axis, printed as 90
                        // minus that angle. Example: a device lying flat reads gravity as (0, 0,
                        // 9.81), both angles are 90, and both printed values are 0.00.
                        double accelLength = Math.sqrt(accelX*accelX + accelY*accelY + accelZ*accelZ);
                        //重力方向与相机X轴、Y轴的夹角
                        double angleX = Math.acos(accelX / accelLength) * 180.0 / Math.PI;
                        double angleY = Math.acos(accelY / accelLength) * 180.0 / Math.PI;

                        locations = locations + "  重力水平角：" + String.format("%.2f", 90.0 - angleX) + "   " + "重力竖直角：" + String.format("%.2f", 90.0 - angleY) + "\r\n" + "  磁场角：" + String.format("%.2f", 90.0 - OrientationSensor.getInstance(null).getAzimuth()) + "\r\n";
                    }

                    // The photo is decoded subsampled with a limit of 1500, the text is drawn over
                    // it, and the result is written back over the original file as a JPEG.
                    Bitmap watermark = decodeScaled(photoFilePath, 1500);

                    Bitmap icon = null;

                    watermark = overlayCornerIconAndText(watermark, icon, locations);
                    saveBitmap(watermark, photoFilePath);
                }
            }else if(pendingSource == 3 && photoFilePath != null) {
            	// When no thumbnail can be made, overlayCenteredIcon returns null and the video is not added
            	// to the list.
            	Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(photoFilePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                String thumbnailPath = photoFilePath;
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.play_video_in_select);
                Bitmap thumbnail = overlayCenteredIcon(bitmap, icon);
                if (thumbnail == null)
                    return;

                // The thumbnail is saved next to the video, cut at the first ".mp4": T.mp4 gets
                // T.jpg, the name that ImageAdapter and getValue look for.
                int extensionIndex = thumbnailPath.indexOf(".mp4");
                thumbnailPath = thumbnailPath.substring(0, extensionIndex);

                thumbnailPath += ".jpg";
                saveBitmap(thumbnail, thumbnailPath);
                bitmap.recycle();
                icon.recycle();
                thumbnail.recycle();
            }

            // Runs for every source on success. An absent file, such as one from a cancelled
            // capture, is not listed.
            if (resultCode == Activity.RESULT_OK && photoFilePath != null && photoFilePath.length() != 0) {
                File file = new File(photoFilePath);

                if (!file.exists())
                    return;

                filePaths.add(photoFilePath);
                adapter.notifyDataSetChanged();

                pendingSource = 0;
            }
        }

        /**
         * Delete confirmation result, where value is the path that onItemLongClick passed to the
         * dialog. The matching file is removed from disk and from the list; the comparison ignores
         * case.
         */
        @Override
        public void onValueDeleted(int requestCode, String value) {
            if (requestCode != this.requestCode)
                return ;

            synchronized(filePaths)
            {
                for (int i = 0;i < filePaths.size(); i++)
                {
                    if(filePaths.get(i).compareToIgnoreCase(value) == 0)
                    {
                        FileUtil.deleteRecursively(new File(value));

                        //先删除图片和视频
                        filePaths.remove(i);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onSelectionChanged(int requestCode,
                                       ArrayList<Boolean> isSelected, ArrayList<String> selectItems) {

        }

        /**
         * Writes bitmap as a JPEG at quality 90, replacing any file at filePath. A null bitmap
         * does nothing, and errors are only printed.
         */
        public void saveBitmap(Bitmap bitmap, String filePath){
            if(bitmap == null){
                return;
            }

            File file = new File(filePath);
            if(file.exists()){
                file.delete();
            }
            FileOutputStream out;
            try{
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            }
            catch(FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Every key ends with itemId, the attribute index, so each gallery keeps its own list,
         * request code, pending source and target path.
         */
        @Override
        public void saveState(Bundle savedInstanceState) {
            savedInstanceState.putSerializable("FilePathList" + itemId, filePaths);
            savedInstanceState.putInt("AttributeItem_" + itemId, requestCode);
            savedInstanceState.putInt("SelectImageType" + itemId, pendingSource);
            savedInstanceState.putString("AttributeFilePhotoFilePath" + itemId, photoFilePath);
        }

        /**
         * Disabling hides the photo and video buttons. The grid's click handlers check
         * scrollView's enabled flag, so viewing and deleting stop too.
         */
        @Override
        public void setItemEnabled(boolean bEnabled) {
            if (scrollView == null)
                return;

            scrollView.setEnabled(bEnabled);
            photoButton.setVisibility(bEnabled ? View.VISIBLE : View.GONE);
            videoButton.setVisibility(bEnabled ? View.VISIBLE : View.GONE);
        }

        @Override
        public View getItemView(){
            return itemView;
        }

        @Override
        public void onTimeSet(int requestCode, int hour, int min, int sec) {

        }

        /**
         * Restores the request code, pending source and target path before the list, so a camera
         * result delivered after recreation is still matched and appended. A missing pending
         * source reads as 0. The list is copied, leaving the bundle's list untouched.
         */
        @Override
        public void restoreState(Bundle savedInstanceState) {
            ArrayList<String> list = (ArrayList<String>)savedInstanceState.getSerializable("FilePathList" + itemId);
            int id = savedInstanceState.getInt("AttributeItem_" + itemId);
            if (id != 0)
                requestCode = id;

            pendingSource = savedInstanceState.getInt("SelectImageType" + itemId);
            String photoPath = savedInstanceState.getString("AttributeFilePhotoFilePath" + itemId);
            if (photoPath != null)
                photoFilePath = photoPath;

            if(list == null)
                return ;
            synchronized(filePaths) {
                filePaths = (ArrayList<String>)list.clone();
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * The photo button refuses once maxFileCount files are listed and shows a toast; the video
         * button calls takeVideo directly.
         */
        @Override
        public void onClick(View v) {

            if (activity == null)
                return;

            //图片
            if (v.getId() == R.id.imageViewTemplatePhoto){
                if(filePaths.size() == ControlDataSourceGlobalUtil.maxFileCount) {
                    String message = activity.getString(R.string.SelectFilesIsMaxPleaseLongClickDelete);
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    return;
                }
                takePickture();
            }
            else if (v.getId() == R.id.imageViewTemplateVideo){
                takeVideo();
            }


        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (!scrollView.isEnabled())
                return ;

            if (position < filePaths.size())
            {

                Intent intent = new Intent("android.intent.action.VIEW");
                String mimeType = "image/*";
                String videoSuffix = ".mp4";
                if(filePaths.get(position).endsWith(videoSuffix))
                    mimeType = "video/*";

                Uri playUri = null;
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                    playUri = Uri.fromFile(new File(filePaths.get(position)));
                }
                else {
                    playUri =
                            FileProvider.getUriForFile(context, "com.garnovex.fileprovider",
                                    new File(filePaths.get(position)));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                intent.setDataAndType(playUri, mimeType);

                activity.startActivity(intent);

            }
            else{
                chosePickture();
            }

        }


        /**
         * Long press on a file asks for confirmation before deleting; the add cell and a disabled
         * grid return false. The request code and path given to the dialog are the values
         * onValueDeleted compares.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            if (position == filePaths.size())
                return false;

            if (!scrollView.isEnabled())
                return false;
            String bitmapHint =  activity.getString(R.string.IsSureDeleteThePicture);

            RangeChangeListener.newInstance(activity.getString(R.string.global_tip), bitmapHint  , requestCode, filePaths.get(position)).
                    show(activity.getFragmentManager(), "Dialog");
            return true;
        }

    }

    /**
     * Field that lists records of another entity linked to this record. records holds their
     * indexes, the stored value has the form entity:index|index, and new or edited records arrive
     * as SelectionEvents on EventBus. full hides the add cell once another index might push the
     * value past maxLength.
     */
    public class AttributeSelectAffiliatedRecord implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
            AttributeItem {
        private View itemView;
        private TextView titleView;
        private View scrollView;
        private GridView gridView;
        private ArrayList<AffiliatedRecord> records = new ArrayList<AffiliatedRecord>();
        private Context context;
        private RecordAdapter adapter;
        private int itemIndex;
        /**
         * Identifies this item in SelectionEvents and in delete callbacks.
         */
        private int itemId = 0;
        /**
         * Target entity of the linked records, set by setEntityIndexAndLength. Inside this class
         * it hides the host's entityIndex.
         */
        private int entityIndex;
        /**
         * Length limit of the stored value, from the dictionary; full is set when the value length
         * plus 10 exceeds it.
         */
        private int maxLength = 0;
        private Boolean full = false;

        /**
         * Registers with EventBus before inflating, even if inflation later fails. rebuildItems
         * unregisters old instances of this class when the form is rebuilt.
         */
        public AttributeSelectAffiliatedRecord(Context context) {
            this.context = context;
            EventBus.getDefault().register(this);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null)
                return;

            itemView = inflater.inflate(R.layout.layout_surface_feature_info_item_attr_item_affiliated, null);
            if (itemView == null)
                return;

            titleView = (TextView) itemView.findViewById(R.id.textViewTitle);
            scrollView = itemView.findViewById(R.id.HroScrTemplateImg);
            gridView = (GridView) itemView.findViewById(R.id.gridViewTemplateImg);
            
            if (gridView != null) {
                adapter = new RecordAdapter(this.context);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(this);
                gridView.setOnItemLongClickListener(this);
            }

            itemId = allocateId();
        }

        /**
         * Joins the record indexes with "|" and puts the target entity in front. Example: entity 4
         * with records 2 and 7 gives "4:2|7". With no records the result is an empty string,
         * without the entity part.
         */
        @Override
        public String getValue() {
            String value = "";
            int count = 0;
            for (int i = 0; i < records.size(); i++){
                int index = records.get(i).recordIndex;
                value += (count < 1 ? "" : "|") + index;
                count++;
            }

            if (value.length() != 0)
                value = entityIndex + ":" + value;
            return value;
        }
        
        /**
         * Must run before bindValue, which reads maxLength and gives the parsed records this
         * entity.
         */
        public void setEntityIndexAndLength(int index, int length){
            entityIndex = index;
            maxLength = length;
        }

        /**
         * Parses the stored value into records and sets full. The entity part of the stored text
         * is ignored; the records take this item's target entity.
         */
        @Override
        public void bindValue(int entityIndex, int recordIndex, int attrIndex) {
            SvgDocument document = null;
            if (entityIndex < 0)
            {
                document = PointLayerManager.getInstance().getDicFile();
                entityIndex = 0;
            }
            else
                document = FeatureEditor.getInstance().getSvgDocument();
            
            if (titleView != null)
                titleView.setText(document.getFieldTitle(entityIndex, attrIndex));
            
            if (!document.canAccess(entityIndex, recordIndex))
                return;

            String value = document.getValueText((short) attrIndex);

            // Example: maxLength 20 and stored "4:2|7", 5 characters, give 15, so not full; a
            // 12-character value would give 22 and hide the add cell.
            if(value.length()+10 > maxLength)
            {
                full = true;
            }
            else
            {
                full = false;
            }

            // Anything other than exactly one ':' leaves the list empty, and so does an empty
            // stored value.
            String[] values = value.split(":");
            if (values.length != 2)
                return ;

            values = values[1].split("\\|");
            for (int i = 0; i < values.length; i++)
            {
                if (values[i] == null || values[i].length() == 0)
                    continue;

                AffiliatedRecord record = new AffiliatedRecord();
                record.entityIndex = this.entityIndex;
                // Integer.valueOf throws on a part that is not a number.
                record.recordIndex = Integer.valueOf(values[i]);
                records.add(record);
            }

            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        @Override
        public void onDateSet(int requestCode, int year, int month, int day) {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {


        }

        /**
         * Delete confirmation for this item, where value is the grid position as text, as given by
         * onItemLongClick. A removal always clears full, so the add cell comes back.
         */
        @Override
        public void onValueDeleted(int requestCode, String value) {
            if (requestCode != this.itemId)
                return;

            synchronized (records) {
                int index = Integer.valueOf(value);
                if(index > records.size() - 1)
                    return;

                full = false;
                records.remove(index);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSelectionChanged(int requestCode,
                                       ArrayList<Boolean> isSelected, ArrayList<String> selectItems) {

        }

        /**
         * itemIndex is saved under a fixed key and is also used to build the key for the id.
         */
        @Override
        public void saveState(Bundle savedInstanceState) {
            savedInstanceState.putInt("AttributeItem_Index", itemIndex);
            savedInstanceState.putInt("AttributeItem_" + itemIndex, itemId);
            savedInstanceState.putSerializable("AffiliatedRecordsData", records);

            int[] recordIndexes = new int[records.size()];
            for (int i = 0; i < records.size(); i++)
                recordIndexes[i] = records.get(i).recordIndex;

            // Uses the same key as the putSerializable call above, so this int array replaces that
            // entry, and restoreState reads only the indexes.
            savedInstanceState.putIntArray("AffiliatedRecordsData", recordIndexes);
        }

        @Override
        public void setItemEnabled(boolean bEnabled) {
            if (scrollView == null)
                return;

            scrollView.setEnabled(bEnabled);
            gridView.setEnabled(bEnabled);
        }

        @Override
        public View getItemView()
        {
            return itemView;
        }

        @Override
        public void onTimeSet(int requestCode, int hour, int min, int sec) {

        }

        /**
         * Rebuilds records from the saved indexes with this item's target entity; names and the
         * selected flag are not restored.
         */
        @Override
        public void restoreState(Bundle savedInstanceState) {
            itemIndex = savedInstanceState.getInt("AttributeItem_Index");
            int id = savedInstanceState.getInt("AttributeItem_" + itemIndex);
            if (id != 0)
                itemId = id;

            int[] recordIndexes = savedInstanceState.getIntArray("AffiliatedRecordsData");
            records.clear();
            for (int i = 0; i < recordIndexes.length; i++) {
                AffiliatedRecord record = new AffiliatedRecord();
                record.entityIndex = this.entityIndex;
                record.recordIndex = recordIndexes[i];
                records.add(record);
            }

        }

        /**
         * Linked record entry. The Parcel constructor must read in writeToParcel's order: the
         * selected byte, the entity, the record, then the names.
         */
        private class AffiliatedRecord implements Parcelable {
            boolean selected = false;
            int entityIndex = -1;
            int recordIndex = -1;
            ArrayList<String> names = new ArrayList<String>();

            public AffiliatedRecord() {

            }

            public AffiliatedRecord(Parcel source) {
                selected = source.readByte() != 0;
                entityIndex = source.readInt();
                recordIndex = source.readInt();
                source.readStringList(names);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeByte((byte)(selected ? 1 : 0));
                dest.writeInt(entityIndex);
                dest.writeInt(recordIndex);
                dest.writeStringList(names);
            }

            public final Parcelable.Creator<AffiliatedRecord> creator = new Parcelable.Creator(){
                public AffiliatedRecord createRecord(Parcel source) {
                    return new AffiliatedRecord(source);
                }

                public AffiliatedRecord[] newRecordArray(int size) {
                    return new AffiliatedRecord[size];
                }

                @Override
                public Object createFromParcel(Parcel source) {
                    return createRecord(source);
                }

                @Override
                public Object[] newArray(int size) {
                    return newRecordArray(size);
                }
            };
        }

        /**
         * Unregisters from EventBus when the object is collected, covering instances that
         * rebuildItems did not drop.
         */
        @Override
        protected void finalize() throws Throwable {
            EventBus.getDefault().unregister(this);
            super.finalize();
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * EventBus calls methods named onEventMainThread on the main thread. Events with another
         * itemId are ignored. requestCode selects the existing record at that position; when it is
         * out of range, a new entry is made. A negative record index appends a new record, built
         * from the event's names, to the target entity; otherwise that record's attributes are
         * updated.
         */
        public void onEventMainThread(SelectionEvent event) {
            if (event == null)
                return ;

            int entityIndex = event.getEntityIndex();
            int recordIndex = event.getRecordIndex();
            int requestCode = event.getRequestCode();
            int itemId = event.getItemId();

            if (this.itemId != itemId)
                return;

            AffiliatedRecord record = requestCode < records.size() && requestCode >= 0 ?
                    records.get(requestCode) : new AffiliatedRecord();

            record.names = event.getNames();
            record.entityIndex = entityIndex;
            record.recordIndex = recordIndex;
            if (record.recordIndex < 0)
            {
                SvgDocument document = FeatureEditor.getInstance().getSvgDocument();
                // Clears the document's pending record names before adding the new ones;
                // appendRecord then returns the index of the new record.
                document.clearRecords();
                for(int i = 0 ;i < record.names.size(); i++){
                    document.addRecordName(record.names.get(i));
                }
                record.recordIndex = document.appendRecord(this.entityIndex);
                records.add(record);
            }
            else{
                FeatureEditor.getInstance().updateAttributes(this.entityIndex, record.recordIndex, record.names);
            }

            // full is recomputed from the current value, so the add cell disappears once the list
            // nears maxLength.
            if((getValue()).length()+10 > maxLength)
            {
                full = true;
            }
            else
            {
                full = false;
            }

            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        private class RecordAdapter extends BaseAdapter {
            private Context context;
            private LayoutInflater inflater;

            public RecordAdapter(Context context) {
                this.context = context;

                inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            /**
             * One cell per record plus an add cell, unless full.
             */
            @Override
            public int getCount() {

                    return records.size() + (full ? 0:1);
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            /**
             * Record cells show their position number, and the extra cell shows the add image.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = inflater.inflate(R.layout.layout_surface_attribute_affiliated_item, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
                View preview = view.findViewById(R.id.item_num);
                if (position < records.size()) {
                    imageView.setVisibility(View.GONE);
                    preview.setVisibility(View.VISIBLE);

                    TextView numText = (TextView)preview.findViewById(R.id.textViewNum);
                    if (numText != null)
                        numText.setText(String.valueOf(position));

                } else {
                    imageView.setVisibility(View.VISIBLE);
                    preview.setVisibility(View.GONE);
                }

                return view;
            }

        }

        /**
         * Opens the record dialog for the tapped cell with its record index, or -1 for the add
         * cell. It also passes the position and itemId, the values that onEventMainThread matches.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            int recordIndex = position < records.size() ? records
                    .get(position).recordIndex : -1;
            AffiliatedDialogFragment.newInstance(
                    titleView.getText().toString(), entityIndex, recordIndex,
                    position, itemId).show(activity.getFragmentManager(),
                    "Affiliated_Dialog");
        }

        /**
         * Long press on a record asks for confirmation; the position goes to the dialog as text,
         * which is the value onValueDeleted parses.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            if (position >= records.size())
                return false;

            if (!scrollView.isEnabled())
                return false;

            RangeChangeListener.newInstance(activity.getString(R.string.global_tip),   activity.getString(R.string.IsSureDeleteTheData),
                    itemId, String.valueOf(position)).show(activity.getFragmentManager(), "Dialog");

            return true;
        }

    }

    /**
     * Sound recording field. recordState drives the UI: 0 nothing recorded, 1 recording, 2
     * recorded. originalFilePath is the value, and recordFilePath is the file being recorded.
     * SoundManager does the recording and the playback.
     */
    public class SoundAttributeItem implements View.OnClickListener, AttributeItem{
        private View itemView;
        private Context context;

        private TextView titleView;

        private ImageView recordIcon;
        private ImageView playIcon;
        private TextView tipView;

        private Button recordButton;
        private Button stopButton;
        private Button playButton;

        private int itemId;

        /**
         * Full path of the accepted recording, saved as the value; an empty string means no
         * recording.
         */
        protected String originalFilePath = new String();
        /**
         * Path of the recording in progress; it is copied to originalFilePath when the recording
         * stops.
         */
        protected String recordFilePath = new String();

        protected int recordState = 0;// undone|recording|done
        public SoundAttributeItem(Context context){
            this.context = context;

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null)
                return;

            itemView = inflater.inflate(R.layout.layout_surface_feature_info_item_attr_item_sound, null);
            if (itemView == null)
                return;

            titleView = (TextView)itemView.findViewById(R.id.textViewTitle);
            recordButton = (Button)itemView.findViewById(R.id.buttonSoundStartRecord);
            stopButton = (Button)itemView.findViewById(R.id.buttonSoundStopRecord);
            playButton = (Button)itemView.findViewById(R.id.buttonSoundPlayRecord);

            recordButton.setOnClickListener(this);
            stopButton.setOnClickListener(this);
            playButton.setOnClickListener(this);

            View layoutSoundRecord = itemView.findViewById(R.id.layoutSoundRecord);
            View layoutSoundPlay = itemView.findViewById(R.id.layoutSoundPlay);
            if (layoutSoundRecord != null)
                layoutSoundRecord.setOnClickListener(this);
            if (layoutSoundPlay != null)
                layoutSoundPlay.setOnClickListener(this);

            recordIcon = (ImageView)itemView.findViewById(R.id.imageViewSoundRecord);
            playIcon = (ImageView)itemView.findViewById(R.id.imageViewSoundPlay);
            tipView = (TextView)itemView.findViewById(R.id.textViewSoundTip);
        }

        /**
         * Sets the buttons, icon and tip for a state. Other values, such as -1, leave the views as
         * they are.
         */
        private void updateState(int state){
            if (state == 0) {
                recordButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
                playButton.setEnabled(false);

                recordIcon.setImageResource(R.drawable.sound_record);
                tipView.setText(context.getString(R.string.SoundRecordStart));
            }
            else if (state == 1) {
                recordButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                playButton.setEnabled(false);

                recordIcon.setImageResource(R.drawable.sound_stop);
                tipView.setText(context.getString(R.string.SoundRecordStop));
            }
            else if (state == 2) {
                recordButton.setVisibility(View.VISIBLE);
                recordButton.setEnabled(false);
                stopButton.setVisibility(View.GONE);
                playButton.setEnabled(true);

                recordIcon.setImageResource(R.drawable.sound_revocation);
                tipView.setText(context.getString(R.string.SoundRecordAgain));
            }
        }

        /**
         * Returns the full path, unlike the gallery item, which stores bare names.
         */
        @Override
        public String getValue() {
            return originalFilePath;
        }

        /**
         * A non-empty stored path starts the UI in state 2 with playback enabled, otherwise in
         * state 0; recordState itself keeps its value.
         */
        @Override
        public void bindValue(int entityIndex, int recordIndex, int attrIndex) {
            SvgDocument document = null;
            if (entityIndex < 0){
                document = PointLayerManager.getInstance().getDicFile();
                entityIndex = 0;
            }
            else
                document = FeatureEditor.getInstance().getSvgDocument();
            
            if (titleView != null)
                titleView.setText(document.getFieldTitle(entityIndex, attrIndex));
            
            if (!document.canAccess(entityIndex, recordIndex))
                return;

            originalFilePath = document.getValueText((short)attrIndex);
            updateState(originalFilePath == null || originalFilePath.isEmpty() ? 0 : 2);
        }

        @Override
        public void onDateSet(int requestCode, int year, int month, int day) {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onValueDeleted(int requestCode, String value) {

        }

        @Override
        public void onSelectionChanged(int requestCode,
                                       ArrayList<Boolean> isSelected, ArrayList<String> selectItems) {

        }

        @Override
        public void saveState(Bundle savedInstanceState) {
            savedInstanceState.putInt("AttributeItem_" + itemId, recordState);
            savedInstanceState.putString("OriginalFilePath", originalFilePath);
            savedInstanceState.putString("RecordFilePath", recordFilePath);
        }

        /**
         * Disabling turns off all three buttons. Enabling rebuilds the UI from whether a path is
         * stored.
         */
        @Override
        public void setItemEnabled(boolean bEnabled) {
            if (!bEnabled){
                playButton.setEnabled(bEnabled);
                recordButton.setEnabled(bEnabled);
                stopButton.setEnabled(bEnabled);
            }
            else {
                updateState(originalFilePath == null || originalFilePath.isEmpty() ? 0 : 2);
            }
        }

        @Override
        public View getItemView(){
            return itemView;
        }

        @Override
        public void onTimeSet(int requestCode, int hour, int min, int sec) {

        }

        /**
         * There are two sets of controls: the buttons act directly, while the layouts cycle
         * through the states. Starting a recording creates the project's Sound folder if needed
         * and names the file after the current time.
         */
        @Override
        public void onClick(View v) {
        	if (v.getId() == R.id.buttonSoundStartRecord){
                String projectPath = ProjectManager.getInstance().getCurrentProjectPath();
                String strSoundPath = projectPath + "/Sound";
                File soundFile = new File(strSoundPath);
                if (!soundFile.exists())
                    soundFile.mkdir();

                DateFormat format = new DateFormat();
                String timeString = format.format("yyyyMMdd kkmmss",
                        Calendar.getInstance(Locale.CHINA)).toString();

                // Example: the project folder, then /Sound/, then the time text with a .3gp
                // extension.
                recordFilePath = strSoundPath + "/" + timeString + ".3gp";
                SoundManager.getInstance().startRecording(recordFilePath);
                recordState = 1;
                updateState(recordState);
            }
            else if(v.getId() == R.id.buttonSoundStopRecord){
                SoundManager.getInstance().stopRecording();
                originalFilePath = recordFilePath;

                recordState = 2;
                updateState(recordState);
            }
            else if (v.getId() == R.id.buttonSoundPlayRecord){
                SoundManager.getInstance().playFile(this.originalFilePath);
            }

            if (v.getId() == R.id.layoutSoundRecord)
            {
                // Layout cycle: state 0 starts recording, 1 stops and accepts the file, and 2
                // clears the value back to state 0 without deleting the file.
                if (this.recordState == 0){
                    String projectPath = ProjectManager.getInstance().getCurrentProjectPath();
                    String strSoundPath = projectPath + "/Sound";
                    File soundFile = new File(strSoundPath);
                    if (!soundFile.exists())
                        soundFile.mkdir();

                    DateFormat format = new DateFormat();
                    String timeString = format.format("yyyyMMdd kkmmss",
                            Calendar.getInstance(Locale.CHINA)).toString();

                    recordFilePath = strSoundPath + "/" + timeString + ".3gp";
                    SoundManager.getInstance().startRecording(recordFilePath);
                    this.recordState = 1;
                }
                else if(this.recordState == 1){
                    SoundManager.getInstance().stopRecording();
                    originalFilePath = recordFilePath;
                    this.recordState = 2;
                }
                else if (this.recordState == 2){
                    originalFilePath = "";
                    this.recordState = 0;
                }
                else
                {
                    return ;
                }

                updateState(this.recordState);
            }
            else if (v.getId() == R.id.layoutSoundPlay){
                // Playback is skipped when no path is stored.
                if (originalFilePath == null || originalFilePath.isEmpty())
                    return;

                SoundManager.getInstance().playFile(this.originalFilePath);
            }
        }

        /**
         * A missing state key reads as -1, which updateState ignores; the paths default to empty
         * strings.
         */
        @Override
        public void restoreState(Bundle savedInstanceState) {
            recordState = savedInstanceState.getInt("AttributeItem_" + itemId, -1);
            updateState(recordState);

            originalFilePath = savedInstanceState.getString("OriginalFilePath", "");
            recordFilePath = savedInstanceState.getString("RecordFilePath", "");
        }

    }

    /**
     * Broadcast to every item; only date items with a matching request code react.
     */
    public void onDateSet(int requestCode, int year, int month, int day) {
        for (AttributeItem item : items) {
            item.onDateSet(requestCode, year, month, day);
        }
    }

    /**
     * Keeps the context for creating items. The form stays empty until
     * setEntifyIndexAndRecordIndex runs.
     */
    public CustomSurfaceItemInfoAttributeControl(Context context) {
        super(context);
        this.context = context;
    }

    public CustomSurfaceItemInfoAttributeControl(Context context,
                                                 AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomSurfaceItemInfoAttributeControl(Context context,
                                                 AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }



    /**
     * Clears the layout, drops the EventBus registrations of old record items, then builds one
     * item per field. For a feature entity it returns early with no items when the document is
     * missing, when the entity is out of range, or when the record is out of range and is not -1.
     */
    private void rebuildItems(){
        removeAllViews();

        if(items != null) {
            for (AttributeItem oldItem : items) {
                if (oldItem instanceof AttributeSelectAffiliatedRecord)
                    EventBus.getDefault().unregister(oldItem);
            }
            items.clear();
        }
        this.setOrientation(LinearLayout.VERTICAL);

        FieldList fieldList;
        if (entityIndex < 0){
            fieldList = PointLayerManager.getInstance().getDicTable();
        }
        else {
            SvgDocument document = FeatureEditor.getInstance().getSvgDocument();
            if (document == null)
                return;

            if (entityIndex < 0 || entityIndex >= document.getEntityCount())
                return;

            if ((recordIndex < 0 || recordIndex >= document.getRecordCount(entityIndex)) &&
                    recordIndex != -1){
                return;
            }

            fieldList = ProjectManager.getInstance().getDicSvgFile().getFieldList(entityIndex);
        }

        // Read before the loop; the loop resets it to -1 when the primary field is not text.
        primaryIndex = fieldList.getPrimaryIndex();
        long count = fieldList.getCount();

        items = new ArrayList<AttributeItem>();
        for (int i = 0; i < count; i++){
            AttributeItem item = null;
            AttributeField attr = fieldList.getAttribute(i);



            if(primaryIndex == i)
            {
                if(DicAttributeType.DDENTITY_ATTRIBUTE_STYLE_TEXT != attr.getStyle()){
                    primaryIndex = -1;
                }
            }

            // The field style chooses the item class. Int32, double and text share the edit item,
            // which gets its decimals, special type and input type before binding.
            switch (attr.getStyle()){
                case DDENTITY_ATTRIBUTE_STYLE_INT32:
                case DDENTITY_ATTRIBUTE_STYLE_DOUBLE:
                case DDENTITY_ATTRIBUTE_STYLE_TEXT:
                    EditAttributeItem editAttributeItem = new EditAttributeItem(context);
                    item = editAttributeItem;
                    if(DicAttributeType.DDENTITY_ATTRIBUTE_STYLE_DOUBLE == attr.getStyle()){
                        FieldDef fieldDef = new FieldDef();
                        // Only double fields get decimals, and only when the field definition is
                        // found. Other styles get -1, so bindValue shows the raw text.
                        if(fieldList.fillFieldDef(i, fieldDef)){
                            int decimalPlaces = fieldDef.getDecimalPlaces();
                            editAttributeItem.setDecimalPlaces(decimalPlaces);
                        }
                    }
                    else{
                        editAttributeItem.setDecimalPlaces(-1);
                    }
                    editAttributeItem.setSpecialType(attr.getSpecialType());
                    if(attr.getStyle().equals(DicAttributeType.DDENTITY_ATTRIBUTE_STYLE_INT32))
                    {
                        editAttributeItem.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
                    }
                    else if(attr.getStyle().equals(DicAttributeType.DDENTITY_ATTRIBUTE_STYLE_DOUBLE))
                    {
                        editAttributeItem.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                    else{
                        editAttributeItem.setInputType(InputType.TYPE_CLASS_TEXT);
                    }

                    break;
                case DDENTITY_ATTRIBUTE_STYLE_MENU:
                    item = new MenuAttributeItem(context);
                    break;
                case DDENTITY_ATTRIBUTE_STYLE_CHECK_BOX:
                    item = new CheckBoxAttributeItem(context);
                    break;
                case DDENTITY_ATTRIBUTE_STYLE_MUL_CHECK_BOX:
                    item = new MultiSelectAttributeItem(context);
                    break;
                case DDENTITY_ATTRIBUTE_STYLE_DATE:
                    item = new DateAttributeItem(context);
                    break;
                case DDENTITY_ATTRIBUTE_STYLE_TIME:
                    item = new TimeAttributeItem(context);
                    break;
                case DDENTITY_ATTRIBUTE_STYLE_FILE:
                    FileFieldInfo fileInfo = new FileFieldInfo();
                    fieldList.fillFileInfo(i, fileInfo);
                    // File mode 1 becomes a sound item, and every other mode a photo and video
                    // gallery.
                    if (fileInfo.getMode() == 1){
                        item = new SoundAttributeItem(context);
                    }
                    else{
                        item = new FileAttributeItem(context);
                    }
                    break;
                case DDENTITY_ATTRIBUTE_STYLE_RECORD:
                    RecordFieldInfo recordInfo = new RecordFieldInfo();
                    fieldList.fillRecordInfo(i, recordInfo);
                    // The entity and length must be set before bindValue below reads them.
                    item = new AttributeSelectAffiliatedRecord(context);
                    ((AttributeSelectAffiliatedRecord)item).setEntityIndexAndLength(recordInfo.getEntity(), recordInfo.getMaxLength());
                    break;
                default:
                    break;
            }

            if (item != null){

                // bindValue must run before setItemEnabled. For "length" and "area" fields, bindValue
                // disables the edit and sets bEditable false, so the setItemEnabled(true) below cannot
                // re-enable it.
                item.bindValue(entityIndex, recordIndex, i);

                // Access 2 makes the field read-only; any other access level leaves it enabled.
                if (attr.getAccess() == 2)
                    item.setItemEnabled(false);
                else
                    item.setItemEnabled(true);

                // Views and items are added in field order, which keeps items at index i in step
                // with attribute i.
                addView(item.getItemView());

                items.add(item);
            }

        }
    }

    public int getEntityIndex(){
        return entityIndex;
    }

    /**
     * Broadcast to every item; each compares requestCode with its own id before acting.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        for(AttributeItem item : items)
            item.onActivityResult(requestCode, resultCode, data);
    }

    public void onValueDeleted(int requestCode, String value){
        for(AttributeItem item : items)
            item.onValueDeleted(requestCode, value);
    }

    public void onSelectionChanged(int requestCode, ArrayList<Boolean> isSelected, ArrayList<String> selectItems){
        for(AttributeItem item : items)
            item.onSelectionChanged(requestCode, isSelected, selectItems);
    }

    /**
     * Returns the first field's current value. For some item kinds getValue has side effects, such
     * as the file moves in the gallery item.
     */
    public String getNewName(){
        return items.get(0).getValue();
    }
    /**
     * Collects getValue from each item in order and writes the list. A null item stops the save
     * with false, and a null value does too, after a prompt. With a negative recordIndex it
     * returns false without writing, although getValue has already run on every item. Point layer
     * records are written through PointLayerManager.
     */
    public boolean saveValues(){
        ArrayList<String> values = new ArrayList<String>();

        for (AttributeItem item : items){
            if (item == null)
                return false;
            
            String value = item.getValue();
            if (value == null){
                Toast.makeText(context, context.getString(R.string.survey_input_tips), Toast.LENGTH_SHORT).show();
                return false;
            }

            values.add(value);
        }

        if (recordIndex < 0)
            return false;

        if (entityIndex >= 0) {
            FeatureEditor.getInstance().updateAttributes(entityIndex, recordIndex, values);
        }
        else {
            PointLayerManager.getInstance().updatePointAttributes(recordIndex, values);
        }
        
        if (entityIndex < 0)
            return true;
        // For mode 1 shapes with a mileage field, the mileage value becomes the shape label and
        // the start station.
        DrawObject shape = FeatureEditor.getInstance().getLayer(entityIndex).getShape(recordIndex);
        if(shape.getMode() == 1 && ProjectManager.getInstance().getMileageIndex() >= 0){
            double offset = 0.0;
            String startValue = GeoUtils.getAttributeDisplayValue(FeatureEditor.getInstance().getSvgDocument(), entityIndex,
                    (short) ProjectManager.getInstance().getMileageIndex());
            shape.setLabel(startValue);
            FeatureEditor.getInstance().getLayer(entityIndex).replaceShape(shape);

            SvgDocument svg = FeatureEditor.getInstance().getSvgDocument();
            // Turns the entity and record pair into the index that getPoint takes.
            int recordIndex = svg.indexOfRecord(entityIndex, this.recordIndex);
            PointRecord record = new PointRecord();
            svg.getPoint(recordIndex, record);

            // This record's station is the mileage parsed as a number, or 0 when it does not
            // parse.
            record.setStation(parseNumber(startValue).doubleValue());
            FeatureEditor.getInstance().updateVertex(record, recordIndex, entityIndex, this.recordIndex);

            PointRecord prevRecord = record;
            int prevIndex = recordIndex;
            // Each following station adds a 2D distance to the start: start 100.5 and points 3 and
            // 4 apart in north and east give 100.5 + 5 = 105.5. The loop ends once nextRecordIndex
            // has returned a negative index.
            while (prevIndex >= 0) {
                recordIndex = svg.nextRecordIndex(entityIndex, this.recordIndex);
                record = new PointRecord();
                svg.getPoint(recordIndex, record);

                offset += GeoUtils.distance2D(prevRecord.getNorth(), prevRecord.getEast(), record.getNorth(), record.getEast());
                record.setStation(parseNumber(startValue).doubleValue() + offset);
                FeatureEditor.getInstance().updateVertex(record, recordIndex, entityIndex, this.recordIndex);

                prevRecord = record;
                prevIndex = recordIndex;
            }
        }

        return true;
    }

    /**
     * Works like saveValues but writes nothing and keeps null values in the list; returns null
     * only for a null item.
     */
    public ArrayList<String> collectValues(){
        ArrayList<String> values = new ArrayList<String>();
        for (AttributeItem item : items){
            if (item == null)
                return null;
            
            values.add(item.getValue());
        }

        return values;
    }

    /**
     * Each item writes keys built from its own index or id into the same bundle.
     */
    public void saveState(Bundle savedInstanceState)
    {
        for (AttributeItem item : items)
            item.saveState(savedInstanceState);
    }

    /**
     * Does nothing before the first rebuild, while items is still null.
     */
    public void setEnable(boolean bEnabled)
    {
        if(items == null)
            return ;
        
        for(AttributeItem item : items)
        {
            if(item == null)
                continue;

            item.setItemEnabled(bEnabled);
        }
    }

    /**
     * Stores the record to edit and the host activity, then rebuilds every item; calling it again
     * switches to another record.
     */
    public void setEntifyIndexAndRecordIndex(int entityIndex, int recordIndex, Activity activity)
    {
        this.entityIndex = entityIndex;
        this.recordIndex = recordIndex;
        this.activity = activity;

        rebuildItems();
    }

    public int getRecordIndex() {
        return recordIndex;
    }

    /**
     * Broadcast to every item; time items with a matching request code react and save.
     */
    public void onTimeSet(int requestCode, int hour, int min, int sec) {

        for (AttributeItem item : items){
            item.onTimeSet(requestCode, hour, min, sec);
        }
    }

    /**
     * Call only after the items exist and with a bundle saved from the same field layout, because
     * the keys come from attribute indexes and ids.
     */
    public void restoreState(Bundle data) {
        for (AttributeItem item : items){
            item.restoreState(data);
        }
    }

    /**
     * Hierarchical menu field. The value is the chosen names joined with "|", and the screen shows
     * them joined with no separator. MenuSelectDialogFragment walks the dictionary's menu tree
     * through the data source built in onClick.
     */
    public class MenuAttributeItem implements View.OnClickListener, AttributeItem {
        private View itemView;
        private TextView valueView;
        private TextView titleView;
        private View selectButton;
        private Context context;
        /**
         * Filled by bindValue with the entity (0 for the point layer), the record and the
         * attribute index; the data source reads positions 0 and 2.
         */
        private ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
        /**
         * Names chosen along the menu path; null until bindValue runs.
         */
        private ArrayList<String> selectedNames;
        private int itemIndex;
        private int itemId;

        public MenuAttributeItem(Context context) {
            this.context = context;

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null)
                return;

            itemView = inflater.inflate(R.layout.layout_surface_feature_info_item_attr_item_date, null);
            if (itemView == null)
                return;

            valueView = (TextView)itemView.findViewById(R.id.textViewAttrItemSelectValue);
            titleView = (TextView)itemView.findViewById(R.id.textViewTitle);
            selectButton = itemView.findViewById(R.id.layoutAttrItemSelect);
            if (selectButton != null)
                selectButton.setOnClickListener(this);

            itemId = allocateId();
        }

        /**
         * Example: names A, B, C give "A|B|C" with "|" as separator and "ABC" with "".
         */
        private String getSelectedText(String separator){
            String value = new String();
            for (int i = 0; i < selectedNames.size(); i++){
                value += (i == 0 ? "" : separator) + selectedNames.get(i);
            }

            return value;
        }

        @Override
        public String getValue() {
            return getSelectedText("|");
        }

        /**
         * Records the indexes the menu needs, then splits the stored value on "|". Access is
         * checked with the host's indexes, and without access the display value replaces the
         * stored text. An empty stored value gives one empty name, so getValue returns an empty
         * string.
         */
        @Override
        public void bindValue(int entityIndex, int recordIndex, int attrIndex) {
            itemIndex = attrIndex;
            SvgDocument document = null;
            if (entityIndex < 0) {
                document = PointLayerManager.getInstance().getDicFile();
                entityIndex = 0;
            }
            else
                document = FeatureEditor.getInstance().getSvgDocument();
            
            if (titleView != null)
                titleView.setText(document.getFieldTitle(CustomSurfaceItemInfoAttributeControl.this.entityIndex, attrIndex));
            
            selectedIndexes.add(entityIndex);
            selectedIndexes.add(recordIndex);
            selectedIndexes.add(attrIndex);

            String value;
            if (!document.canAccess(CustomSurfaceItemInfoAttributeControl.this.entityIndex,
                    CustomSurfaceItemInfoAttributeControl.this.recordIndex)){
                value = GeoUtils.getAttributeDisplayValue(document, entityIndex, (short) attrIndex);
            }
            else {
                value = document.getValueText((short) attrIndex);
            }
            if (valueView != null)
                valueView.setText(value);

            String[] names = value.split("\\|");
            selectedNames = new ArrayList<String>();
            for (String name : names)
                selectedNames.add(name);
            
            if (valueView != null)
                valueView.setText(getSelectedText(""));
        }

        @Override
        public void onDateSet(int requestCode, int year, int month, int day) {

        }

        /**
         * Matched by itemId. Replaces the names with a list from the extras and updates the text.
         * A missing extra or a wrong type leaves the names as they were.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (data == null)
                return;

            if (requestCode != this.itemId)
                return;

            try {
                selectedNames = (ArrayList<String>)data.getExtras().getSerializable(ControlDataSourceGlobalUtil.templateSelectIndexArrayKey);
            }
            catch (Exception ex){
                return;
            }

            if (valueView != null)
                valueView.setText(getSelectedText(""));
        }

        @Override
        public void onValueDeleted(int requestCode, String value) {

        }

        @Override
        public void onSelectionChanged(int requestCode,
                                       ArrayList<Boolean> isSelected, ArrayList<String> selectItems) {

        }

        @Override
        public void saveState(Bundle savedInstanceState) {
            savedInstanceState.putInt("AttributeItem_" + itemIndex, itemId);
        }

        @Override
        public void setItemEnabled(boolean bEnabled) {
            if (selectButton == null)
                return;

            selectButton.setEnabled(bEnabled);
        }

        @Override
        public View getItemView(){
            return itemView;
        }

        @Override
        public void onTimeSet(int requestCode, int hour, int min, int sec) {

        }

        /**
         * Opens the menu dialog with a data source over this field's menu tree; it needs a host
         * activity.
         */
        @Override
        public void onClick(View v) {
            MenuSelectDialogFragment dialog = MenuSelectDialogFragment.newInstance();
            dialog.setDataSource(new MenuSelectDialogFragment.MenuDataSource() {
                // Follows path from the root and lists that node's children: [2, 0] means child 2
                // of the menu, then its child 0. A null or empty path lists the top level.
                @Override
                public ArrayList<String> getChildNames(ArrayList<Integer> path) {
                    ArrayList<String> names = new ArrayList<String>();
                    DicSvgFile dicFile = ProjectManager.getInstance().getDicSvgFile();
                    FieldList fieldList = dicFile.getFieldList(selectedIndexes.get(0).intValue());
                    MenuFieldInfo menuInfo = new MenuFieldInfo();
                    fieldList.fillMenuInfo(selectedIndexes.get(2).intValue(), menuInfo);
                    if (path != null && path.size() != 0) {
                        // 沿选择路径逐级找到当前菜单节点
                        MenuNode node = menuInfo.getChild(path.get(0).intValue());
                        for (int i = 1; i < path.size(); i++) {
                            node = node.getChild(path.get(i).intValue());
                        }
                        for (int i = 0; i < node.getChildCount(); i++) {
                            names.add(node.getChild(i).getName());
                        }
                    }
                    else {
                        for (int i = 0; i < menuInfo.getChildCount(); i++) {
                            names.add(menuInfo.getChild(i).getName());
                        }
                    }
                    return names;
                }

                // Filters only the top level, by a case-sensitive substring match. An empty
                // keyword returns every top-level name, and a non-empty path returns an empty
                // list.
                @Override
                public ArrayList<String> searchNames(ArrayList<Integer> path, String keyword) {
                    ArrayList<String> names = new ArrayList<String>();
                    DicSvgFile dicFile = ProjectManager.getInstance().getDicSvgFile();
                    FieldList fieldList = dicFile.getFieldList(selectedIndexes.get(0).intValue());
                    MenuFieldInfo menuInfo = new MenuFieldInfo();
                    fieldList.fillMenuInfo(selectedIndexes.get(2).intValue(), menuInfo);
                    if (path == null || path.size() == 0) {
                        for (int i = 0; i < menuInfo.getChildCount(); i++) {
                            if (keyword.isEmpty() || menuInfo.getChild(i).getName().contains(keyword)) {
                                names.add(menuInfo.getChild(i).getName());
                            }
                        }
                    }
                    return names;
                }

                // The final selection replaces the stored names; the path is not kept.
                @Override
                public void onSelected(ArrayList<Integer> path, ArrayList<String> names) {
                    selectedNames = names;
                    if (valueView != null)
                        valueView.setText(getSelectedText(""));
                }
            });
            dialog.show(activity.getFragmentManager(), "MenuDialog");
        }

        /**
         * A missing id key reads as 0, which keeps the allocated id; the names are not restored.
         */
        @Override
        public void restoreState(Bundle savedInstanceState) {
            int id = savedInstanceState.getInt("AttributeItem_" + itemIndex);
            if (id != 0)
                itemId = id;
        }
    }
}
