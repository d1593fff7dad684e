/*
 * Base for simple forms. A subclass's buildForm adds labelled controls to one vertical layout,
 * each registered under its extra key. onCreate then appends the OK button and wraps everything in
 * a ScrollView. onClick walks the registered controls in the order they were added to build the
 * result intent. A field whose text is not a number stops the result, and the page stays open with
 * that field focused.
 */
package com.garnovex.toolcalculate;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The input pages of the transform-parameter tool: each field is read from the intent's extra of
 * its key and, on OK, given back under the same key with RESULT_OK. Numbers are EditTexts,
 * flags CheckBoxes, choices Spinners (an int position, or the chosen text for a String key).
 */
abstract class ExtrasFormActivity extends CustomActivity implements View.OnClickListener {
    /**
     * Insertion order keeps both the result and the search for a bad number in form order.
     */
    private final Map<String, View> fields = new LinkedHashMap<>();
    /**
     * Records, for each Spinner key, whether its result is the chosen text rather than the
     * position.
     */
    private final Map<String, Boolean> textChoices = new LinkedHashMap<>();

    private LinearLayout root;

    /** Adds the fields through the add* methods. */
    protected abstract void buildForm(Bundle extras);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // An empty bundle is used when no extras came, so missing keys give the getters' defaults.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        buildForm(extras);
        // Added after buildForm, so the button sits below all fields.
        Button ok = new Button(this);
        ok.setText(R.string.global_sure);
        ok.setOnClickListener(this);
        root.addView(ok);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
    }

    private void label(int labelId) {
        TextView label = new TextView(this);
        label.setText(labelId);
        root.addView(label);
    }

    protected void addDouble(Bundle extras, String key, int labelId) {
        label(labelId);
        EditText edit = new EditText(this);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // A missing key shows 0.0. Values of 10^7 or more appear in exponent form such as 1.0E7,
        // which parseDouble reads back.
        edit.setText(String.valueOf(extras.getDouble(key)));
        root.addView(edit);
        fields.put(key, edit);
    }

    protected void addCheck(Bundle extras, String key, int labelId, boolean byDefault) {
        CheckBox box = new CheckBox(this);
        box.setText(labelId);
        // byDefault applies only when the key is absent.
        box.setChecked(extras.getBoolean(key, byDefault));
        root.addView(box);
        fields.put(key, box);
    }

    /** A choice given back as its position (int), or as its text when the key holds a String. */
    protected void addChoice(Bundle extras, String key, int labelId, List<String> items, boolean asText) {
        label(labelId);
        Spinner spinner = new Spinner(this);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items));
        // For text choices the stored string is looked up in the items, and an absent or unknown
        // string gives -1; an absent int gives 0.
        int position = asText ? items.indexOf(extras.getString(key)) : extras.getInt(key);
        // An out-of-range position leaves the spinner's default selection.
        if (position >= 0 && position < items.size()) {
            spinner.setSelection(position);
        }
        root.addView(spinner);
        fields.put(key, spinner);
        textChoices.put(key, asText);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        for (Map.Entry<String, View> field : fields.entrySet()) {
            View v = field.getValue();
            if (v instanceof CheckBox) {
                intent.putExtra(field.getKey(), ((CheckBox) v).isChecked());
            } else if (v instanceof Spinner) {
                Spinner spinner = (Spinner) v;
                // Every Spinner in fields was registered in textChoices by addChoice, so this
                // lookup is never null.
                if (textChoices.get(field.getKey())) {
                    intent.putExtra(field.getKey(), (String) spinner.getSelectedItem());
                } else {
                    intent.putExtra(field.getKey(), spinner.getSelectedItemPosition());
                }
            } else {
                try {
                    // Surrounding spaces are trimmed; an empty field fails to parse.
                    intent.putExtra(field.getKey(), Double.parseDouble(((EditText) v).getText().toString().trim()));
                } catch (NumberFormatException e) {
                    showToast(getString(R.string.coord_param_not_number));
                    v.requestFocus();
                    // Returns without setResult, so no partial result is sent and the page stays
                    // open.
                    return;
                }
            }
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
