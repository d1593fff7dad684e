/*
 * Fills the views of the custom_alert_dialog layout from a CustomAlertDialogBuilder and hides each
 * part whose value is null: title, message, custom view, single-choice list and buttons.
 * CustomAlertDialog2 builds it in its constructor after setContentView, because every view here is
 * found with dialog.findViewById. Item taps report the position and leave the dialog open, while
 * both buttons run their listener and then dismiss.
 */
package com.garnovex.customwidget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;

/** The views of a CustomAlertDialog2: title, message, custom view, list and buttons. */
public class CustomAlertController {

    /** The list of the dialog's single-choice items. */
    public static class RecycleListView extends ListView {
        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    private final CustomAlertDialog2 dialog;

    private View customTitle, buttonPanel;
    private ListView listView;
    private FrameLayout customView;

    CustomAlertController(final CustomAlertDialog2 dialog, final CustomAlertDialog2.CustomAlertDialogBuilder params) {
        this.dialog = dialog;
        TextView title = (TextView) dialog.findViewById(R.id.alertTitle);
        customTitle = dialog.findViewById(R.id.customTitlePanel);
        // A custom title view wins over the title text: the text view is hidden and the custom
        // view goes into the custom title panel.
        if (params.titleView != null) {
            title.setVisibility(View.GONE);
            ((ViewGroup) customTitle).addView(params.titleView);
        } else {
            title.setText(params.title);
            title.setVisibility(params.title == null ? View.GONE : View.VISIBLE);
        }
        TextView message = (TextView) dialog.findViewById(R.id.message);
        message.setText(params.message);
        message.setVisibility(params.message == null ? View.GONE : View.VISIBLE);
        customView = (FrameLayout) dialog.findViewById(R.id.customPanel);
        // The builder's view is added to the frame when set; otherwise the frame is hidden so it
        // takes no space.
        if (params.view != null) customView.addView(params.view);
        else customView.setVisibility(View.GONE);
        listView = (ListView) dialog.findViewById(R.id.listViewDialog);
        // The list appears only when items were given, with one single-choice row per item.
        if (params.items != null) {
            listView.setAdapter(new ArrayAdapter<CharSequence>(params.context,
                    android.R.layout.simple_list_item_single_choice, params.items));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The builder's default of -1 leaves no row checked; checkedItem 2, for example,
            // checks the third row.
            if (params.checkedItem >= 0) listView.setItemChecked(params.checkedItem, true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener gets the tapped position, and the dialog is not dismissed here,
                    // unlike for the buttons.
                    if (params.itemListener != null)
                        params.itemListener.onClick(dialog, position);
                }
            });
        } else {
            listView.setVisibility(View.GONE);
        }
        buttonPanel = dialog.findViewById(R.id.buttonPanel);
        // button2 holds the negative action and button1 the positive one, and getButton uses the
        // same mapping.
        bindButton(R.id.button2, params.negativeText, params.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        bindButton(R.id.button1, params.positiveText, params.positiveListener, DialogInterface.BUTTON_POSITIVE);
        // The whole panel is hidden only when neither button has text; with one button, only the
        // other button is hidden.
        if (params.negativeText == null && params.positiveText == null)
            buttonPanel.setVisibility(View.GONE);
    }

    /**
     * A null text hides the button and gives it no click handler. Otherwise the listener, if any,
     * runs first and the dialog is then dismissed on every tap.
     */
    private void bindButton(int id, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        Button button = (Button) dialog.findViewById(id);
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, which);
                dialog.dismiss();
            }
        });
    }

    /**
     * Looks the button up on each call; any other value, such as BUTTON_NEUTRAL, gives null.
     */
    public Button getButton(int whichButton) {
        if (whichButton == DialogInterface.BUTTON_POSITIVE) return (Button) dialog.findViewById(R.id.button1);
        if (whichButton == DialogInterface.BUTTON_NEGATIVE) return (Button) dialog.findViewById(R.id.button2);
        return null;
    }

    /**
     * The cast relies on buttonPanel being a LinearLayout in the layout.
     */
    public LinearLayout getButtonPanel() {
        return (LinearLayout) buttonPanel;
    }

    public FrameLayout getCustomView() {
        return customView;
    }

    public ListView getListView() {
        return listView;
    }
}
