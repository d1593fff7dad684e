/*
 * Lists the open project's data dictionary, read from ProjectManager's DicSvgFile. Each layer
 * becomes one text row; the rows are built once in onCreate and shown in a plain ListView, with no
 * editing or refresh.
 */
package com.garnovex.setting;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.project.ProjectManager;
import com.garnovex.southcxxlib.dicsvg.DicSvgFile;
import com.garnovex.southcxxlib.dicsvg.FieldList;

import java.util.ArrayList;

/** The open project's data dictionary: one row a layer, its name and its fields. */
public class SettingItemPageDataDictionaryActivity extends CustomActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DicSvgFile dictionary = ProjectManager.getInstance().getDicSvgFile();
        ArrayList<String> rows = new ArrayList<>();
        // The loop indices are long to match the dictionary's counts and getters. A layer without
        // fields gives only its name and a colon.
        for (long i = 0; i < dictionary.getLayerCount(); i++) {
            FieldList layer = dictionary.getFieldList(i);
            StringBuilder row = new StringBuilder(layer.getName()).append(':');
            for (long j = 0; j < layer.getCount(); j++) {
                // A space goes before the first name and a comma and space before each later one,
                // for example "Roads: Name, Width".
                row.append(j == 0 ? " " : ", ").append(layer.getAttribute(j).getName());
            }
            rows.add(row.toString());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.data_dictionary_title);
        }
    }
}
