/*
 * Edits one custom export format. The extras passed in set the starting file name, extension,
 * angle format, separator and chosen field columns. The user changes them on screen, and finish()
 * packs them into an ExportOption and saves it through ExportManager. The chosen columns live in
 * selectedIndices as positions into candidateFields. The checkbox grid, the select-all box, the
 * clear button and the separator radio group all edit or reread that list, then rebuild the
 * preview text. onCreate must run loadIntentData before initViews, because initViews reads the
 * fields that loadIntentData fills.
 */
package com.garnovex.surface;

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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.config.Indexed;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.CustomGridView;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.customwidget.SelectTemplateDialogFragment;
import com.garnovex.export.ExportManager;
import com.garnovex.export.ExportOption;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SurveyPointManagerPageCustomsFileTypeActivity extends CustomActivity implements
        View.OnClickListener , CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener , SelectDialog.ListDialogCallback,
        SelectTemplateDialogFragment.OnTemplateSelectedListener{

    /**
     * Caches the row's checkbox so a recycled row view skips the findViewById lookup.
     */
    private class ViewHolder {
        CheckBox checkBox;
    }

    /**
     * Feeds the grid one checkbox per entry of candidateFields. A box shows as checked when its
     * position is in selectedIndices, and toggling it adds that position to the list or removes
     * it.
     */
    private class CheckBoxAdapter extends BaseAdapter {

        private Context m_context;
        private LayoutInflater m_LayoutInflater;

        public CheckBoxAdapter(Context context) {
            m_context = context;
            m_LayoutInflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (candidateFields == null)
                return 0;
            return candidateFields.size();
        }

        @Override
        public Object getItem(int index) {
            // getItem returns the position itself, not the field name; the field text is read from
            // candidateFields directly.
            return index;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder itemHolder;

            // A new row is inflated only when there is no recycled view to reuse; otherwise its
            // holder comes back from the view tag.
            if (convertView == null) {
                convertView = m_LayoutInflater.inflate(
                        R.layout.layout_tools_panel_checkbox_item, null);
                itemHolder = new ViewHolder();
                itemHolder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.checkBoxEntityName);
                convertView.setTag(itemHolder);

            } else {
                itemHolder = (ViewHolder) convertView.getTag();
            }
            itemHolder.checkBox.setText(candidateFields.get(position));
            // the check listener reads the field index from this tag
            itemHolder.checkBox.setTag(position);
            boolean selected = false;
            for(int i = 0; i < selectedIndices.size(); i++) {
                if (position == selectedIndices.get(i)) {
                    selected = true;
                    break;
                }
            }
            // The tag was set above, so a listener left on a recycled row sees this row's
            // position. Because the new checked state matches selectedIndices, that listener
            // neither adds nor removes anything.
            itemHolder.checkBox.setChecked(selected);

            // A fresh listener is attached on every bind, replacing the one from the row's earlier
            // position.
            itemHolder.checkBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView, boolean isChecked) {
                            int fieldIndex = (Integer)((CheckBox) buttonView)
                                    .getTag();
                            if (isChecked) {
                                // Checking a box appends its index at the end, so selectedIndices
                                // keeps the order in which fields were picked, and the duplicate
                                // check stops a field appearing twice. Example: ticking field 3
                                // and then field 1 gives [3, 1].
                                boolean alreadySelected = false;
                                for(int i = 0; i < selectedIndices.size(); i++) {
                                    if (fieldIndex == selectedIndices.get(i)) {
                                        alreadySelected = true;
                                        break;
                                    }
                                }

                                if (!alreadySelected)
                                    selectedIndices.add(fieldIndex);
                            } else {
                                // Unchecking removes the first matching entry; if the index is not
                                // in the list, nothing changes.
                                for(int i = 0; i < selectedIndices.size(); i++) {
                                    if (fieldIndex == selectedIndices.get(i)) {
                                        // remove(int) drops the entry at list position i, whereas
                                        // passing fieldIndex would also remove by position, not
                                        // by value.
                                        selectedIndices.remove(i);
                                        break;
                                    }
                                }
                            }

                            // Every toggle rebuilds the preview so it follows the new selection
                            // order.
                            refreshCandidateText();
                        }
                    });
            return convertView;
        }
    }

    /**
     * Names of the exportable fields, loaded from ExportManager. selectedIndices holds positions
     * into this list in the order the user chose them.
     */
    ArrayList<String> candidateFields = new ArrayList<String>();
    ArrayList<Integer> selectedIndices = new ArrayList<Integer>();
    /**
     * Fixed choices for the extension dialog and the angle-format dialog; angleFormatIndex is a
     * position into angleFormats.
     */
    ArrayList<String> extensions = new ArrayList<String>();
    ArrayList<String> angleFormats = new ArrayList<String>();

    CheckBoxAdapter    adapter;

    private String formatName = "";
    /**
     * -1 means no angle format is chosen; initViews shows a name only for an index inside the
     * list.
     */
    private int angleFormatIndex = -1;
    private String separator = ",";
    /**
     * Comma-separated column positions from the "Description" extra, which initViews parses into
     * selectedIndices.
     */
    private String candidateIndexText = "";

    private void initViews() {
        CustomGridView gridViewCandidateField = (CustomGridView) findViewById(R.id.gridViewCandidateField);
        adapter = new CheckBoxAdapter(this);
        gridViewCandidateField.setAdapter(adapter);

        View layoutExtension = findViewById(R.id.layoutExtensions);
        layoutExtension.setOnClickListener(this);
        View layoutAngleFormat = findViewById(R.id.layoutAngleFormat);
        layoutAngleFormat.setOnClickListener(this);

        Button buttonSelectClear = (Button)findViewById(R.id.buttonSelectClear);
        buttonSelectClear.setOnClickListener(this);

        CheckBox checkBoxSelectAll = (CheckBox)findViewById(R.id.checkBoxSelectAll);
        checkBoxSelectAll.setOnCheckedChangeListener(this);

        EditText editTextFileName = (EditText)findViewById(R.id.editTextFileName);
        editTextFileName.setText(formatName);
        editTextFileName.setSelection(editTextFileName.getText().length());

        if (angleFormatIndex < angleFormats.size() && angleFormatIndex >= 0)
            setTextViewText(R.id.textViewAngleFormat, angleFormats.get(angleFormatIndex));

        // selectedIndices
        String[] strIndexes = candidateIndexText.split(",");
        // Empty pieces are skipped, so an empty description gives no selection. "3,0,5" becomes
        // [3, 0, 5] in that order.
        for(int i = 0; i < strIndexes.length; i++) {
            if (!strIndexes[i].isEmpty()) {
                int nColumn = Integer.parseInt(strIndexes[i]);
                selectedIndices.add(nColumn);
            }
        }

        // The listener is registered first, then the stored separator is replayed through the same
        // handler so the radio button and the separator field agree. A separator other than comma
        // or blank checks no button.
        RadioGroup radioGroupFieldSeparator = (RadioGroup)findViewById(R.id.radioGroupFieldSeparator);
        radioGroupFieldSeparator.setOnCheckedChangeListener(this);
        if (separator.equals(",")) {
            onCheckedChanged(radioGroupFieldSeparator, R.id.radioComma);
        } else if (separator.equals(" ")) {
            onCheckedChanged(radioGroupFieldSeparator, R.id.radioBlank);
        }

        // Builds the preview once, after the selection and separator are restored.
        refreshCandidateText();
    }

    private void loadIntentData(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        formatName = bundle.getString("FormatName");
        String extName = bundle.getString("SuffixName");
        candidateIndexText = bundle.getString("Description");
        angleFormatIndex = bundle.getInt("AngleFormat");
        // Separator type 0 means comma and 1 means blank; any other value keeps the default comma.
        int separatorType = bundle.getInt("Separator");
        if (separatorType == 0) {
            separator = ",";
        } else if (separatorType == 1) {
            separator = " ";
        }
        // The extension is written straight into its text view, and finish() later reads it back
        // from there, so that view is where the extension is kept.
        setTextViewText(R.id.textViewExtensions, extName);

        // Candidate fields are rebuilt from the format names ExportManager reports; a null array
        // leaves the grid empty.
        String formatNames[] = ExportManager.getInstance().getFormatNames();
        candidateFields.clear();
        if (formatNames != null) {
            for(int i = 0; i < formatNames.length; i++) {
                candidateFields.add(formatNames[i]);
            }
        }

        extensions.clear();
        extensions.add("dat");
        extensions.add("txt");
        extensions.add("csv");

        // The order here is what the dialog shows. angleFormatIndex and the saved scale refer to
        // positions in this list, so reordering it changes what stored formats mean.
        angleFormats.clear();
        angleFormats.add("ddd.dddddddd");
        angleFormats.add("ddd°mm′ss.ssss");
        angleFormats.add("ddd:mm:ss.ssss");
        angleFormats.add("ddd.mmssssss");
        angleFormats.add("ddd°mm.mmm′");
    }

    /**
     * Joins the selected field names with the current separator, in selection order. With
     * candidateFields [Name, N, E], selectedIndices [2, 0] and a blank separator, the preview
     * reads "E Name"; an empty selection gives "".
     */
    private void refreshCandidateText() {
        String showText = "";
        for(int i = 0; i < selectedIndices.size(); i++) {
            if (i == 0)
                showText = candidateFields.get(selectedIndices.get(i));
            else
                showText = showText + separator + candidateFields.get(selectedIndices.get(i));
        }

        setTextViewText(R.id.textViewCandidateShow, showText);
    }

    @Override
    public void onItemSelected(int dialogType, int index, ArrayList<String> listItems) {
        // 200 is the dialog type the extension dialog is opened with in onClick; the picked entry
        // becomes the extension.
        if (dialogType == 200) {
            setTextViewText(R.id.textViewExtensions, listItems.get(index));
        }
    } //one list item selected

    @Override
    public void onTextEntered(int dialogType, String enteredText) {
        // Typed text is also accepted as the extension, so it need not be one of the listed
        // choices.
        if (dialogType == 200) {
            setTextViewText(R.id.textViewExtensions, enteredText);
        }

    }

    @Override
    public void onListItemSelected(int dialogType, int index, ArrayList<String> listItems) {
        // 1 is the angle-format dialog type; the picked position is stored for finish().
        if (dialogType == 1) {
            angleFormatIndex = index;
            setTextViewText(R.id.textViewAngleFormat, listItems.get(index));
        }
    }


    /**
     * Saves the format and then closes. The menu's finish item comes here, while the home button
     * calls super.finish() directly and skips saving.
     */
    @Override
    public void finish() {
        EditText editTextFileName = (EditText)findViewById(R.id.editTextFileName);
        String name = editTextFileName.getText().toString();

        TextView extensionView = (TextView)findViewById(R.id.textViewExtensions);
        // Selected positions are stored as comma-joined numbers in selection order, so [2, 0]
        // gives "2,0", which initViews parses back the same way.
        String description = "";
        for(int i = 0; i < selectedIndices.size(); i++) {
            if (i == 0)
                description = String.valueOf(selectedIndices.get(i));
            else
                description = description + "," + String.valueOf(selectedIndices.get(i));
        }

        ExportOption format = new ExportOption();
        format.name = name;
        format.header = description;
        format.extension = extensionView.getText().toString();
        // The angle-format position goes into scale. The separator goes into mode as 0 for comma
        // and 1 for blank, the same codes loadIntentData reads.
        format.scale = angleFormatIndex;

        if (separator.equals(","))
            format.mode = 0;
        else if (separator.equals(" "))
            format.mode = 1;

        // If the save fails, the method returns before super.finish(), so the screen stays open
        // with the user's edits.
        boolean ok = ExportManager.getInstance().saveCustomFormat(0, format);
        if (!ok)
            return;

        // Posts Indexed(1) on the default EventBus for its subscribers after a successful save,
        // before the activity closes.
        EventBus.getDefault().post(new Indexed(1));

        super.finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only checking the select-all box acts. It replaces the selection with every field in
        // list order, so 4 fields give [0, 1, 2, 3]; unchecking leaves the selection as it is.
        if (buttonView.getId() == R.id.checkBoxSelectAll) {
            if (isChecked) {
                selectedIndices.clear();
                for(int i = 0; i < candidateFields.size(); i++) {
                    selectedIndices.add(i);
                }
                // Rebinding redraws every checkbox from the new selection.
                adapter.notifyDataSetChanged();
                refreshCandidateText();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // check() selects the button even when initViews calls this handler directly rather than
        // the radio group.
        group.check(checkedId);
        if (group.getId() == R.id.radioGroupFieldSeparator) {
            if (checkedId == R.id.radioComma)
                separator = ",";
            else if (checkedId == R.id.radioBlank)
                separator = " ";

            // Rebuilds the preview so it shows the new separator.
            refreshCandidateText();
        }
    }

    @Override
    public void onClick(View view) {
        // The current extension's position in the list preselects the dialog entry. It is -1 when
        // the text matches no entry, for example a typed extension.
        if (view.getId() == R.id.layoutExtensions) {
            TextView extensionView = (TextView)findViewById(R.id.textViewExtensions);
            String extension = extensionView.getText().toString();
            int listIndex = -1;
            for(int i = 0; i < extensions.size(); i++) {
                if (extension.compareTo(extensions.get(i)) == 0) {
                    listIndex = i;
                    break;
                }
            }
            SelectTemplateDialogFragment dialog = SelectTemplateDialogFragment.newInstance(
                    getString(R.string.SurfacePageExtensions), extensions, listIndex, 200, 1);
            dialog.show(getFragmentManager(), "InputDialog");
        } else if(view.getId() == R.id.layoutAngleFormat) {
            // Opens the angle-format list with the current position selected; the answer arrives
            // in onListItemSelected with type 1.
            SelectDialog dialog = SelectDialog.newInstance(getString(R.string.SurfacePageAngleFormat),
                    angleFormats, angleFormatIndex, 1);
            dialog.show(getFragmentManager(), "SelectDialog");
        } else if (view.getId()  == R.id.buttonSelectClear) {
            // Clears the selection and redraws the rows, then unchecks select-all, whose handler
            // ignores the unchecked state.
            selectedIndices.clear();
            adapter.notifyDataSetChanged();

            CheckBox checkBoxSelectAll = (CheckBox)findViewById(R.id.checkBoxSelectAll);
            checkBoxSelectAll.setChecked(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_survey_export_customs_file_type);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.SurfacePageCustomsFileTypeTitle);

        loadIntentData();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // A LayoutInflater accepts only one factory, so this one is installed only when none is
        // set yet.
        if (getLayoutInflater().getFactory() == null) {
            getLayoutInflater().setFactory(new LayoutInflater.Factory() {

                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    // Only the two menu item view classes named here are restyled with the menu
                    // text colour, size and default typeface. Other tags return null so normal
                    // inflation handles them.
                    if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
                            || name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
                        try { // Ask our inflater to create the view
                            LayoutInflater f = getLayoutInflater();
                            final View view = f.createView(name, null, attrs);
                            if (view instanceof TextView) {
                                ((TextView) view).setTextColor(getResources().getColor(R.color.action_bar_menu_text_color));
                                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.menu_text_size));
                                ((TextView) view).setTypeface(Typeface.DEFAULT);
                            }
                            return view;
                        } catch (InflateException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    return null; // Nothing for us to do
                }
            });
        }
        inflater.inflate(R.menu.tool_calculate_transform_parameter_title_menu_finish, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (android.R.id.home == id) {
            // leave without saving the format
            super.finish();
        } else  if (R.id.transformParameterItemFinish == id) {
            finish();
        }
        return true;
    }
}
