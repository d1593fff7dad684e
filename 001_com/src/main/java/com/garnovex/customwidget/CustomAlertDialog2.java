package com.garnovex.customwidget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;

/**
 * The app's alert dialog for both parts: title (or a custom title view), message, a custom view
 * or a single-choice list, and negative/positive buttons. A button runs its listener and closes
 * the dialog. The views are reached through getController() once the dialog is created.
 */
public class CustomAlertDialog2 extends Dialog {

    public interface OnDialogShowListener {
        void onDialogShow(Dialog dialog);
    }

    private final CustomAlertDialogBuilder params;
    private final AlertController controller = new AlertController();
    private OnDialogShowListener showListener;

    protected CustomAlertDialog2(CustomAlertDialogBuilder params) {
        super(params.context, android.R.style.Theme_Holo_Light_Dialog);
        this.params = params;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_alert_dialog);
        controller.bind();
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (showListener != null) showListener.onDialogShow(CustomAlertDialog2.this);
            }
        });
    }

    public void setOnDialogShowListener(OnDialogShowListener listener) {
        this.showListener = listener;
    }

    public AlertController getController() {
        return controller;
    }

    public Button getButton(int whichButton) {
        return controller.getButton(whichButton);
    }

    /** The views of the dialog. */
    public class AlertController {
        private View customTitle, buttonPanel;
        private ListView listView;
        private FrameLayout customView;

        void bind() {
            TextView title = (TextView) findViewById(R.id.alertTitle);
            customTitle = findViewById(R.id.customTitlePanel);
            if (params.titleView != null) {
                title.setVisibility(View.GONE);
                ((ViewGroup) customTitle).addView(params.titleView);
            } else {
                title.setText(params.title);
                title.setVisibility(params.title == null ? View.GONE : View.VISIBLE);
            }
            TextView message = (TextView) findViewById(R.id.message);
            message.setText(params.message);
            message.setVisibility(params.message == null ? View.GONE : View.VISIBLE);
            customView = (FrameLayout) findViewById(R.id.customPanel);
            if (params.view != null) customView.addView(params.view);
            else customView.setVisibility(View.GONE);
            listView = (ListView) findViewById(R.id.listViewDialog);
            if (params.items != null) {
                listView.setAdapter(new ArrayAdapter<CharSequence>(params.context,
                        android.R.layout.simple_list_item_single_choice, params.items));
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (params.checkedItem >= 0) listView.setItemChecked(params.checkedItem, true);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (params.itemListener != null)
                            params.itemListener.onClick(CustomAlertDialog2.this, position);
                    }
                });
            } else {
                listView.setVisibility(View.GONE);
            }
            buttonPanel = findViewById(R.id.buttonPanel);
            bindButton(R.id.button2, params.negativeText, params.negativeListener, BUTTON_NEGATIVE);
            bindButton(R.id.button1, params.positiveText, params.positiveListener, BUTTON_POSITIVE);
            if (params.negativeText == null && params.positiveText == null)
                buttonPanel.setVisibility(View.GONE);
        }

        private void bindButton(int id, CharSequence text, final OnClickListener listener, final int which) {
            Button button = (Button) findViewById(id);
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClick(CustomAlertDialog2.this, which);
                    dismiss();
                }
            });
        }

        public Button getButton(int whichButton) {
            if (whichButton == BUTTON_POSITIVE) return (Button) findViewById(R.id.button1);
            if (whichButton == BUTTON_NEGATIVE) return (Button) findViewById(R.id.button2);
            return null;
        }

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

    public static class CustomAlertDialogBuilder {
        private final Context context;
        private CharSequence title, message, positiveText, negativeText;
        private CharSequence[] items;
        private int checkedItem = -1;
        private View view, titleView;
        private OnClickListener positiveListener, negativeListener, itemListener;

        public CustomAlertDialogBuilder(Context context) {
            this.context = context;
        }

        public CustomAlertDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public CustomAlertDialogBuilder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public CustomAlertDialogBuilder setCustomTitle(View titleView) {
            this.titleView = titleView;
            return this;
        }

        public CustomAlertDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public CustomAlertDialogBuilder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public CustomAlertDialogBuilder setPositiveButton(CharSequence text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public CustomAlertDialogBuilder setPositiveButton(int textId, OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public CustomAlertDialogBuilder setNegativeButton(CharSequence text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomAlertDialogBuilder setNegativeButton(int textId, OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public CustomAlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, OnClickListener listener) {
            this.items = items;
            this.checkedItem = checkedItem;
            this.itemListener = listener;
            return this;
        }

        public CustomAlertDialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public CustomAlertDialog2 create() {
            return new CustomAlertDialog2(this);
        }

        public CustomAlertDialog2 show() {
            CustomAlertDialog2 dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
