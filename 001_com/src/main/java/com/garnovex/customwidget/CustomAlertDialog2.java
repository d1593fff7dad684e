/*
 * The builder collects the dialog's texts, views, items and listeners. create() then builds a new
 * dialog, which sets its layout and hands the builder to CustomAlertController to fill the views;
 * show() does the same and shows the result. The show listener is read when the dialog appears, so
 * it may be set after create().
 */
package com.garnovex.customwidget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.garnovex.basicsouthgnssactivity.R;

/**
 * The app's alert dialog for both parts: title (or a custom title view), message, a custom view
 * or a single-choice list, and negative/positive buttons. A button runs its listener and closes
 * the dialog. The views are reached through getController() (CustomAlertController).
 */
public class CustomAlertDialog2 extends Dialog {

    public interface OnDialogShowListener {
        void onDialogShow(Dialog dialog);
    }

    private final CustomAlertController controller;
    private OnDialogShowListener showListener;

    protected CustomAlertDialog2(CustomAlertDialogBuilder params) {
        super(params.context, android.R.style.Theme_Holo_Light_Dialog);
        // The platform needs window features requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_alert_dialog);
        // Must follow setContentView, since the controller looks up the layout's views.
        controller = new CustomAlertController(this, params);
        // This takes the dialog's single OnShowListener slot; a later setOnShowListener call would
        // replace it and stop the forwarding to showListener.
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

    public CustomAlertController getController() {
        return controller;
    }

    /**
     * Gives null for any value other than BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public Button getButton(int whichButton) {
        return controller.getButton(whichButton);
    }

    public static class CustomAlertDialogBuilder {
        final Context context;
        CharSequence title, message, positiveText, negativeText;
        CharSequence[] items;
        /**
         * -1 means no row is checked when the list opens.
         */
        int checkedItem = -1;
        View view, titleView;
        /**
         * These are DialogInterface.OnClickListener, reached through Dialog. For items, the second
         * argument is the tapped position.
         */
        OnClickListener positiveListener, negativeListener, itemListener;

        public CustomAlertDialogBuilder(Context context) {
            this.context = context;
        }

        public CustomAlertDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * The resource text is read at once through the context given to the builder.
         */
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

        /**
         * A null text hides the button even when a listener is given.
         */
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

        /**
         * The listener is told the tapped position, and the dialog stays open after an item is
         * picked.
         */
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

        /**
         * Each call builds a new dialog from the builder's current values, so a builder can be
         * used more than once.
         */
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
