/*
 * SeekBar that maps its 0–10000 progress onto a number of discrete steps and shows a popup above
 * the thumb while it is dragged. When a drag starts, the step count is read from the
 * PageSeekListener. Each progress change during the drag repositions the popup and passes the
 * snapped step to onPreview. Releasing dismisses the popup and passes the snapped step to
 * onCommit. Both callbacks receive the popup's title TextView to write into. setStepProgress moves
 * the thumb to a step from code.
 */
package com.garnovex.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;

public class CustomPageSeekBar extends SeekBar {
    private ActionPopupWindow popup;
    private TextView titleView;
    private PageSeekListener listener;
    /**
     * Set at drag start from the listener and by setStepProgress; below 2, every progress snaps to
     * step 0.
     */
    private int stepCount = 0;

    public interface PageSeekListener {
        void onCommit(TextView view, int stepIndex);

        void onPreview(TextView view, int stepIndex);

        int getStepCount();
    }

    public CustomPageSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        popup = new ActionPopupWindow(context, ActionPopupWindow.HORIZONTAL);
        // The popup holds a single item with no click handler; its title view is what onPreview
        // and onCommit receive.
        ActionItem item = new ActionItem(0, context.getResources().getString(R.string.SurfaceManagerEditMove), getResources().getDrawable(R.drawable.arrow_right));
        item.setClickListener(null);

        popup.addActionItem(item);
        titleView = (TextView) popup.getTrackContainer().getChildAt(0).findViewById(R.id.tv_title);
        this.setOnSeekBarChangeListener(progressListener);
        // The large max gives fine thumb resolution; snapToStep and setStepProgress both divide
        // getMax() by stepCount - 1.
        this.setMax(10000);
    }

    /**
     * Only progress changes during a touch drag show the popup, so setProgress from code outside a
     * drag does not.
     */
    private boolean tracking = false;

    private OnSeekBarChangeListener progressListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.e("onProgressChanged", "0");
            if (tracking) {
                showPopup("");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;

            if (listener != null) {
                stepCount = listener.getStepCount();
            }
            Log.e("onStartTrackingTouch", "0");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            tracking = false;
            dismissPopup();
            if (listener != null) {
                listener.onCommit(titleView, snapToStep(getProgress(), getMax()));
            }
            Log.e("onStopTrackingTouch", "0");
        }
    };

    /**
     * The 44 px padding is removed from the width before scaling. For a 544 px bar, unitWidth =
     * 500 / 10000 = 0.05. At progress 5000 the thumb is at 250 + 22 = 272 px. The popup is
     * anchored at the bar's screen x plus that offset, at the bar's top y.
     */
    private void showPopup(String text) {
        if (popup == null) {
            return;
        }

        int trackPadding = 44;
        float unitWidth = (this.getWidth() - trackPadding) / (float) this.getMax();
        int[] position = new int[2];
        this.getLocationOnScreen(position);
        Log.e("Progress", String.valueOf(this.getProgress()));
        int thumbX = (int) (unitWidth * this.getProgress()) + trackPadding / 2;
        Log.e("X", String.valueOf(thumbX));
        Log.e("POSITION", "X: " + String.valueOf(position[0] + thumbX) + "  Y:" + String.valueOf(position[1]));

        if (listener != null) {
            listener.onPreview(titleView, snapToStep(getProgress(), getMax()));
        }
        popup.showAtPoint(this, position[0] + thumbX, position[1]);
    }

    // Rounds the progress to the nearest step index
    private int snapToStep(int progress, int max) {
        // With 5 steps, unit = 10000 / 4 = 2500. Progress 3800 falls in (2500, 5000] with i = 2,
        // and its midpoint is 3 * 2500 / 2 = 3750, so it snaps to 2; progress 3700 snaps to 1.
        // Progress 0 is handled first because every range excludes its lower bound. The final
        // return catches progress above (stepCount - 1) * unit. For example, with 4 steps, unit =
        // 3333, and progress 10000 > 9999 gives 3.
        if (stepCount < 2) {
            return 0;
        }

        if (progress == 0) {
            return 0;
        }

        int unit = getMax() / (stepCount - 1);

        for (int i = 1; i < stepCount; i++) {
            if (progress <= i * unit && progress > (i - 1) * unit) {
                if (progress > ((i * 2 - 1) * unit / 2)) {
                    return i;
                } else {
                    return i - 1;
                }
            }
        }

        return stepCount - 1;
    }

    public void dismissPopup() {
        popup.dismiss();
    }

    /**
     * With total 5 and position 3, progress becomes 10000 / 4 * 3 = 7500. A total of 1 or less
     * sets progress 0 without touching stepCount. An out-of-range position still updates stepCount
     * but leaves the progress unchanged.
     */
    public void setStepProgress(int position, int total) {
        if (total <= 1) {
            this.setProgress(0);
            return;
        }
        stepCount = total;
        if (position >= 0 && position < stepCount) {
            this.setProgress(this.getMax() / (stepCount - 1) * position);
        }
    }

    public void setListener(PageSeekListener listener) {
        this.listener = listener;
    }

}
