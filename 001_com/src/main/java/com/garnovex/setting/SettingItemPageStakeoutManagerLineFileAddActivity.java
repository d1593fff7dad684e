package com.garnovex.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.garnovex.basicsouthgnssactivity.R;

/**
 * The line form of the line stake screens: name, start mileage, start and end North/East. It is
 * opened with the line's values as strings (empty for a new line) under the keys below and
 * returns them under the same keys.
 */
public class SettingItemPageStakeoutManagerLineFileAddActivity extends Activity {
    static final String[] KEYS = {"StakeoutLineName", "StartMileage", "StartNoth", "StartEath", "EndNoth", "EndEath"};
    static final int[] FIELDS = {R.id.editTextLineName, R.id.editTextLineStartMileage, R.id.editTextLineStartNorth,
            R.id.editTextLineStartEast, R.id.editTextLineEndNorth, R.id.editTextLineEndEast};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_stakeout_line_file_add);
        getActionBar().setTitle(getString(R.string.TitleSettingStakeoutLineFile));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        for (int i = 0; i < KEYS.length; i++)
            if (extras != null && extras.getString(KEYS[i]) != null)
                ((EditText) findViewById(FIELDS[i])).setText(extras.getString(KEYS[i]));
        findViewById(R.id.buttonLineFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                for (int i = 0; i < KEYS.length; i++)
                    result.putExtra(KEYS[i], ((EditText) findViewById(FIELDS[i])).getText().toString());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
