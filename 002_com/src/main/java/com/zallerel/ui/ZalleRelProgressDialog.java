/*
 * Builds a loading dialog that shows a spinning image and optional message text and cannot be
 * cancelled. The static createDialog factory builds each instance, inflates its content, starts
 * the image animation and stores the newest instance in a shared static field. setMessage later
 * updates the text through that shared field, so it reaches the dialog last built by createDialog.
 */
package com.zallerel.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class ZalleRelProgressDialog extends Dialog {
    /**
     * Holds the dialog most recently returned by createDialog; each call replaces it, and
     * setMessage and onWindowFocusChanged read it.
     */
    private static ZalleRelProgressDialog mDialog = null;
    private static DialogInterface.OnKeyListener keylistener =   new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes only the first Back press (repeat count 0), so Back does not close the
            // dialog; other keys and repeated events return false and get default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

    public ZalleRelProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ZalleRelProgressDialog(Context context) {
        super(context);
    }

    public static ZalleRelProgressDialog createDialog(Context context, String message) {
        mDialog = new ZalleRelProgressDialog(context, R.style.CustomProgressDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog_content, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewProgreeDialogLoading);
        Animation loadingAnim =   AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        imageView.startAnimation(loadingAnim);

        TextView textView = (TextView) view.findViewById(R.id.textViewProgressDialogMsg);
        // A null or empty message hides the text view so only the animation shows; setText still
        // runs with that value.
        if (message == null || message.length() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
        textView.setText(message);

        mDialog.setContentView(view);

        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;

        // Together with the key listener, these keep the dialog open until code dismisses it.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener( keylistener);

        return mDialog;
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mDialog == null) {
            return;
        }
    }

    public void setMessage(String msg) {
        // Looks the view up on the shared static dialog; a null message leaves the current text
        // unchanged.
        TextView textView = (TextView) mDialog.findViewById(R.id.textViewProgressDialogMsg);
        if (textView != null && msg != null) {
            textView.setText(msg);
        }
    }
}
