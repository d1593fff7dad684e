/*
 * Creates plain dialogs from a layout resource, wrapped in a FrameLayout and stretched to full
 * screen width at the gravity the caller chooses. The caller's listener receives the inflated view
 * and the dialog before the content is attached, so it can bind views and click handlers.
 * configDialogWindow then sizes and places the window.
 */
package com.zallerel.util;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zallerel.ui.R;

/**
 * 创建dialog的工厂类.
 */
public class DialogFactory {
    public interface DialogViewInflatedListener {
        void onViewInflated(View view, Dialog dialog);
    }

    public static Dialog createDialog(Context context, @LayoutRes int layoutResID,   DialogFactory.DialogViewInflatedListener listener, int gravity) {
        Dialog dialog = new Dialog(context, R.style.DialogBlackBgStyle);

        FrameLayout layout = new FrameLayout(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with the FrameLayout as parent but attachToRoot false lets the layout's own
        // layout_ attributes apply; the view is then added by hand.
        View view = inflater.inflate(layoutResID, layout, false);
        layout.addView(view);

        ViewGroup.LayoutParams paramFrame = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        if (listener != null) {
            listener.onViewInflated(view, dialog);
        }
        dialog.setContentView(layout, paramFrame);
        configDialogWindow(dialog, gravity);
        return dialog;
    }

    private static void configDialogWindow(Dialog dialog, int gravity) {
        Window dialogWindow = dialog.getWindow();
        // Sets width MATCH_PARENT, height WRAP_CONTENT and the given gravity (for example
        // Gravity.BOTTOM) on the window's attribute object.
        dialogWindow.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.getAttributes().gravity = gravity;
    }
}
