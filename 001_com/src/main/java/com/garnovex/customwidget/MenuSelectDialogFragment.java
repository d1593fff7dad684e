/*
 * Walks a menu tree through a MenuDataSource. path holds the child index chosen at each level and
 * pathNames the matching names; both only grow as entries are opened. refresh fills the list from
 * the current level, or from a keyword search of it, and keeps the names in shown so that a tapped
 * row maps back to a name. setDataSource must be called before the dialog shows, since refresh
 * does nothing while the source is null.
 */
package com.garnovex.customwidget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.garnovex.basicsouthgnssactivity.R;

import java.util.ArrayList;

/**
 * Picks an entry of a menu tree level by level: a tapped entry with children opens them, a leaf
 * ends the pick and hands its path (indexes) and the names along it to the data source. The
 * field searches the current level.
 */
public class MenuSelectDialogFragment extends DialogFragment {

    /**
     * path lists child indexes from the root, and the dialog first asks with an empty path.
     * onSelected gets copies of the leaf's path and names.
     */
    public interface MenuDataSource {
        ArrayList<String> getChildNames(ArrayList<Integer> path);

        ArrayList<String> searchNames(ArrayList<Integer> path, String keyword);

        void onSelected(ArrayList<Integer> path, ArrayList<String> names);
    }

    private MenuDataSource dataSource;
    private final ArrayList<Integer> path = new ArrayList<>();
    private final ArrayList<String> pathNames = new ArrayList<>();
    /**
     * The names now listed. A row position indexes into it, so it is replaced together with the
     * adapter.
     */
    private ArrayList<String> shown = new ArrayList<>();
    private ListView listView;
    private EditText searchText;

    public static MenuSelectDialogFragment newInstance() {
        return new MenuSelectDialogFragment();
    }

    public void setDataSource(MenuDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_menu_select_dialog, null);
        listView = (ListView) view.findViewById(R.id.listViewMenuSelect);
        searchText = (EditText) view.findViewById(R.id.editTextMenuSearch);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tap is resolved by name, not by position, because a search result's
                // positions differ from the level's child indexes.
                open(shown.get(position));
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refresh();
            }
        });
        final CustomAlertDialog2 dialog = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
                .setView(view).setNegativeButton(R.string.global_cancel, null).create();
        dialog.setOnDialogShowListener(new CustomAlertDialog2.OnDialogShowListener() {
            @Override
            public void onDialogShow(Dialog shownDialog) {
                refresh();
            }
        });
        return dialog;
    }

    private void open(String name) {
        // The index comes from the full child list, so a search hit maps back to its real index:
        // with children [A, B, C], searching shows [C], and tapping row 0 gives index 2. With
        // duplicate names the first match wins, and an unknown name changes nothing.
        int index = dataSource.getChildNames(path).indexOf(name);
        if (index < 0) return;
        path.add(index);
        pathNames.add(name);
        // The new path has no children, so it is a leaf. Copies are handed over so the caller
        // never shares this fragment's lists.
        if (dataSource.getChildNames(path).isEmpty()) {
            dataSource.onSelected(new ArrayList<>(path), new ArrayList<>(pathNames));
            dismiss();
            return;
        }
        // Clearing the keyword shows the new level in full. The clear also fires afterTextChanged,
        // which refreshes as well.
        searchText.setText("");
        refresh();
    }

    private void refresh() {
        if (dataSource == null) return;
        String keyword = searchText.getText().toString();
        shown = keyword.isEmpty() ? dataSource.getChildNames(path) : dataSource.searchNames(path, keyword);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, shown));
    }
}
