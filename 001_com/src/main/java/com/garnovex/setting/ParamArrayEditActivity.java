package com.garnovex.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;

import java.util.ArrayList;

/**
 * The parameter pages of the coordinate-system editor: the caller hands a "data" bundle holding
 * a list of doubles under {@link #arrayKey()}; the page shows one field per label and answers
 * RESULT_OK with the same bundle, the list replaced by the edited values (slots past the labels
 * are kept).
 */
abstract class ParamArrayEditActivity extends CustomActivity implements View.OnClickListener {
    private final ArrayList<EditText> edits = new ArrayList<>();
    private Bundle data;
    private ArrayList<Double> values;

    protected abstract String arrayKey();

    protected abstract int titleId();

    /** String ids of the fields, one per edited slot. */
    protected abstract int[] labels(Bundle data);

    /** The value as the field shows it (the list keeps the stored unit). */
    protected double toShown(int slot, double value) {
        return value;
    }

    protected double fromShown(int slot, double shown) {
        return shown;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = getIntent().getBundleExtra("data");
        if (data == null) {
            data = new Bundle();
        }
        Object list = data.getSerializable(arrayKey());
        values = list instanceof ArrayList ? new ArrayList<>((ArrayList<Double>) list) : new ArrayList<Double>();
        int[] labels = labels(data);
        while (values.size() < labels.length) {
            values.add(0.0);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < labels.length; i++) {
            TextView label = new TextView(this);
            label.setText(labels[i]);
            root.addView(label);
            EditText edit = new EditText(this);
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            edit.setText(String.valueOf(toShown(i, values.get(i))));
            root.addView(edit);
            edits.add(edit);
        }
        Button ok = new Button(this);
        ok.setText(R.string.global_sure);
        ok.setOnClickListener(this);
        root.addView(ok);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
        if (getActionBar() != null) {
            getActionBar().setTitle(titleId());
        }
    }

    /** Makes the bundle to return, or null (and a toast) when a field is not a number. */
    Bundle result() {
        ArrayList<Double> out = new ArrayList<>(values);
        for (int i = 0; i < edits.size(); i++) {
            try {
                out.set(i, fromShown(i, Double.parseDouble(edits.get(i).getText().toString().trim())));
            } catch (NumberFormatException e) {
                showToast(getString(R.string.coord_param_not_number));
                edits.get(i).requestFocus();
                return null;
            }
        }
        data.putSerializable(arrayKey(), out);
        return data;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = result();
        if (bundle != null) {
            setResult(RESULT_OK, new Intent().putExtra("data", bundle));
            finish();
        }
    }
}
