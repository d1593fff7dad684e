/*
 * Exercises the shared list, text-input and alert dialogs, the UISwitch toggle and the
 * FileSelectView browser inside a Robolectric activity, the way the app's screens use them.
 * Dialogs are shown through the host's fragment manager, and the main looper is idled so they
 * actually appear. The host's callback fields are then read to see what each dialog reported.
 * Widgets are driven with performClick or performItemClick, and their listeners write into local
 * holders that the assertions check.
 */
package com.garnovex.customwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The shared dialogs and widgets, each opened from a host screen as the app's screens do. */
@RunWith(RobolectricTestRunner.class)
public class CustomWidgetTest {

    /** A screen that opens the list and input dialogs and keeps what they hand back. */
    public static class Host extends Activity implements SelectDialog.ListDialogCallback,
            TemplateInputDialog.OnInputConfirmedListener {
        /**
         * Boxed fields stay null until a callback fires, so the assertNull checks prove that
         * nothing was reported.
         */
        Integer id, index;
        ArrayList<String> items;
        String value;

        /**
         * Keeps the request id, the clicked position and the list the dialog was built from, so a
         * test can read the chosen text back as items.get(index).
         */
        @Override
        public void onListItemSelected(int id, int index, ArrayList<String> items) {
            this.id = id;
            this.index = index;
            this.items = items;
        }

        /**
         * Shares the id field with the list callback; the input tests read it together with value.
         */
        @Override
        public void onInputConfirmed(int identifier, String value) {
            this.id = identifier;
            this.value = value;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call creates, starts and resumes a fresh Host, so every dialog reports to a host whose
     * fields are all null.
     */
    private Host host() {
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    /**
     * Dialog fragments show asynchronously, so the main looper is idled first; the pending
     * transaction then runs and getLatestDialog returns this dialog rather than an older one or
     * null.
     */
    private static Dialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listChoiceReachesHostWithIndex() {
        Host host = host();
        // The request id is 7 and the list has three items, so clicking position 2 must hand back
        // id 7, index 2 and a list whose element 2 is "c".
        SelectDialog.newInstance("Mode", new ArrayList<>(Arrays.asList("a", "b", "c")), 0, 7)
                .show(host.getFragmentManager(), "SelectDialog");
        Dialog dialog = shown();
        ListView list = (ListView) dialog.findViewById(R.id.listViewDialog);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(2), 2, 2);
        // Idling again runs anything the click posted before the host is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, (int) host.id);
        assertEquals(2, (int) host.index);
        assertEquals("c", host.items.get(host.index));
        assertFalse(dialog.isShowing());

        // Closing the list without a choice reports nothing.
        host = host();
        SelectDialog.newInstance("Mode", new ArrayList<>(Arrays.asList("a", "b")), -1, 8)
                .show(host.getFragmentManager(), "SelectDialog");
        // cancel() closes the dialog without a choice, so no item callback comes and host.id stays
        // null.
        shown().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.id);
    }

    @Test
    public void typedValueReachesHostAndEmptyOrCancelDoNot() {
        Host host = host();
        TemplateInputDialog.newInstance("Name", 3, InputType.TYPE_CLASS_TEXT, "hint")
                .show(host.getFragmentManager(), "Input");
        Dialog dialog = shown();
        EditText edit = (EditText) dialog.findViewById(R.id.editTextSelectTemplate);
        Button ok = ((CustomAlertDialog2) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        // Going to "x" and back to "" makes the text really change to empty, so the disabled state
        // is checked after an edit and not only at open.
        edit.setText("x");
        edit.setText("");
        assertFalse(ok.isEnabled());
        edit.setText("P12");
        assertTrue(ok.isEnabled());
        // With "P12" typed the button is enabled, and clicking it delivers identifier 3 and the
        // exact text.
        ok.performClick();
        assertEquals(3, (int) host.id);
        assertEquals("P12", host.value);

        host = host();
        // This overload takes the starting text "Q" second and identifier 4; the field must open
        // already filled with "Q".
        TemplateInputDialog.newInstance("Name", "Q", 4, InputType.TYPE_CLASS_TEXT).show(host.getFragmentManager(), "Input");
        dialog = shown();
        assertEquals("Q", ((EditText) dialog.findViewById(R.id.editTextSelectTemplate)).getText().toString());
        ((CustomAlertDialog2) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertNull(host.value);
    }

    @Test
    public void alertShowsTitleMessageButtonsAndRunsAction() {
        Host host = host();
        // A one-element array lets the anonymous listener write a result the test can read; it
        // starts at 0, which differs from BUTTON_POSITIVE, so a missing call would show.
        final int[] clicked = {0};
        CustomAlertDialog2 dialog = new CustomAlertDialog2.CustomAlertDialogBuilder(host)
                .setTitle("Delete").setMessage("Delete the point?")
                .setPositiveButton(R.string.global_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        clicked[0] = which;
                    }
                })
                .setNegativeButton(R.string.global_cancel, null).show();
        // Title, message and the two button labels are checked as shown; the labels come from
        // string resources and are compared with their default English text.
        assertEquals("Delete", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Delete the point?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getController().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The listener receives the button id as which, and the dialog is closed after the click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void switchTogglesAndNotifies() {
        final ArrayList<Boolean> changes = new ArrayList<>();
        UISwitch uiSwitch = new UISwitch(host());
        uiSwitch.setOnChangedListener(new UISwitch.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                changes.add(checkState);
            }
        });
        // Forcing false first makes the tap's expected result true whatever the switch's default
        // is.
        uiSwitch.setChecked(false);
        uiSwitch.performClick();
        assertTrue(uiSwitch.isChecked());
        assertEquals(Collections.singletonList(true), changes);

        // Without dragging the tap only asks; the listener's answer sets the state.
        uiSwitch.setAllowDragging(false);
        // This listener only records the value and never calls setChecked, so it is told false,
        // the state the tap asks for, while the switch stays checked.
        uiSwitch.performClick();
        assertTrue(uiSwitch.isChecked());
        assertEquals(Arrays.asList(true, false), changes);
    }

    @Test
    public void filePickerListsSuffixFilesAndReturnsPick() throws Exception {
        // The tree is root/{data/, a.TXT, b.csv} plus root/data/c.txt; picks land in result[0] and
        // directory changes in result[1].
        File root = tmp.getRoot();
        File sub = new File(root, "data");
        assertTrue(sub.mkdir());
        new File(root, "a.TXT").createNewFile();
        new File(root, "b.csv").createNewFile();
        File picked = new File(sub, "c.txt");
        picked.createNewFile();
        final File[] result = new File[2];
        FileSelectView view = new FileSelectView(host());
        view.setRootPath(root.getPath());
        view.setCurrentDirPath(root.getPath());
        view.setOnFileSelectListener(new FileSelectView.OnFileSelectListener() {
            @Override
            public void onFileSelected(File file) {
                result[0] = file;
            }

            @Override
            public void onDirectoryChanged(File file) {
                result[1] = file;
            }
        });
        // With ".txt" there are two entries: the folder, listed first as "data/", and a.TXT, so
        // the suffix match ignores case; b.csv is left out.
        view.setSuffix(new ArrayList<>(Collections.singletonList(".txt")));
        assertEquals(2, view.getAdapter().getCount());
        assertEquals("data/", view.getAdapter().getItem(0));
        assertEquals("a.TXT", view.getAdapter().getItem(1));
        // An empty suffix list shows every entry, data/, a.TXT and b.csv, three in all.
        view.setSuffix(new ArrayList<String>());
        assertEquals(3, view.getAdapter().getCount());
        view.setSuffix(new ArrayList<>(Collections.singletonList(".txt")));

        // Position 0 is the folder; opening it reports sub as the new directory, and the list then
        // starts with ".." to go back up.
        view.performItemClick(null, 0, 0);
        assertEquals(sub, result[1]);
        assertEquals("..", view.getAdapter().getItem(0));
        // Inside data the entries are ".." and c.txt, so position 1 picks c.txt.
        view.performItemClick(null, 1, 1);
        assertEquals(picked, result[0]);
    }
}
