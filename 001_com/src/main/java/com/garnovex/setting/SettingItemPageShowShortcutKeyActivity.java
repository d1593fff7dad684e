/*
 * Lets the user pick which key letter saves a point and which directions step to the previous and
 * next stake point. loadShortcutKeys fills the three option lists, reads the stored indices from
 * the ShortcutKeyConfig singleton and shows their labels. Tapping a row opens a SelectDialog with
 * that list, and onListItemSelected stores the picked index back according to the dialog id. Each
 * stored value is an index into its list, not the label itself.
 */
package com.garnovex.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.config.ShortcutKeyConfig;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.SelectDialog;

import java.util.ArrayList;

public class SettingItemPageShowShortcutKeyActivity extends CustomActivity implements View.OnClickListener, SelectDialog.ListDialogCallback {

    /**
     * Key letters A to F; the stored save-point key indexes this list, so 2 shows C.
     */
    private ArrayList<String> keyNames = new ArrayList<>();

    /**
     * Two choices each, in the order added in loadShortcutKeys; the stored previous and next keys
     * index these lists.
     */
    private ArrayList<String> preOptions = new ArrayList<>();
    private ArrayList<String> nextOptions = new ArrayList<>();
    /**
     * Current selections, -1 until loaded; each is passed as the preselected entry when its dialog
     * opens.
     */
    private int saveKeyIndex = -1;
    private int preKeyIndex = -1;
    private int nextKeyIndex = -1;

    private void loadShortcutKeys() {
        keyNames.clear();
        keyNames.add("A");
        keyNames.add("B");
        keyNames.add("C");
        keyNames.add("D");
        keyNames.add("E");
        keyNames.add("F");

        preOptions.clear();
        preOptions.add(getString(R.string.SettingItemShowShortcutKeyLeft));
        preOptions.add(getString(R.string.SettingItemShowShortcutKeyTop));

        nextOptions.clear();
        nextOptions.add(getString(R.string.SettingItemShowShortcutKeyRight));
        nextOptions.add(getString(R.string.SettingItemShowShortcutKeyDown));

        saveKeyIndex = ShortcutKeyConfig.getInstance().getSavePointKey();
        preKeyIndex = ShortcutKeyConfig.getInstance().getStakePrePointKey();
        nextKeyIndex = ShortcutKeyConfig.getInstance().getStakeNextPointKey();


        // A stored index outside its list leaves that label at its layout default.
        if (saveKeyIndex >= 0 && saveKeyIndex < keyNames.size())
        {
            setTextViewText(R.id.textViewShortcutKeySave, keyNames.get(saveKeyIndex));
        }

        if (preKeyIndex >= 0 && preKeyIndex < preOptions.size())
        {
            setTextViewText(R.id.textViewShortcutKeyPre, preOptions.get(preKeyIndex));
        }

        if (nextKeyIndex >= 0 && nextKeyIndex < nextOptions.size())
        {
            setTextViewText(R.id.textViewShortcutKeyNext, nextOptions.get(nextKeyIndex));
        }

        findViewById(R.id.layoutShortcutKeySave).setOnClickListener(this);
        findViewById(R.id.layoutShortcutKeyPre).setOnClickListener(this);
        findViewById(R.id.layoutShortcutKeyNext).setOnClickListener(this);
    }

    /**
     * Ids 1, 2 and 3 match the dialogs that onClick creates for save, previous and next; the
     * field, label and stored value are updated together.
     */
    @Override
    public void onListItemSelected(int id, int index, ArrayList<String> options) {
        switch (id) {
            case 1:
                saveKeyIndex = index;
                setTextViewText(R.id.textViewShortcutKeySave, options.get(index));
                ShortcutKeyConfig.getInstance().setSavePointKey(index);
                break;
            case 2:
                preKeyIndex = index;
                setTextViewText(R.id.textViewShortcutKeyPre, options.get(index));
                ShortcutKeyConfig.getInstance().setStakePrePointKey(index);
                break;
            case 3:
                nextKeyIndex = index;
                setTextViewText(R.id.textViewShortcutKeyNext, options.get(index));
                ShortcutKeyConfig.getInstance().setStakeNextPointKey(index);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        SelectDialog selectDialog = null;
        if (view.getId() == R.id.layoutShortcutKeySave) {
            selectDialog = SelectDialog.newInstance(getResources().getString(R.string.SettingItemShowShortcutKeySetting), keyNames, saveKeyIndex, 1);
        } else if (view.getId() == R.id.layoutShortcutKeyPre) {
            selectDialog = SelectDialog.newInstance(getResources().getString(R.string.SettingItemShowShortcutKeySetting), preOptions, preKeyIndex, 2);
        } else if (view.getId() == R.id.layoutShortcutKeyNext) {
            selectDialog = SelectDialog.newInstance(getResources().getString(R.string.SettingItemShowShortcutKeySetting), nextOptions, nextKeyIndex, 3);
        }
        if (selectDialog != null) {
            selectDialog.show(getFragmentManager(), "dialog");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_show_shortcut_key);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.SettingItemShowShortcutKey);
        // The lists must be filled here before any row can be clicked, since the listeners are
        // attached at the end of loadShortcutKeys.
        loadShortcutKeys();
    }

    /**
     * Every menu item is reported as handled; the home arrow enabled in onCreate closes this
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
