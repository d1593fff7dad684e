/*
 * Shows a popup menu of tappable action items placed just above a touch point. The constructor
 * picks a horizontal or vertical layout and initLayout inflates it. Each addActionItem call then
 * inflates one row into the track container and wires its click to that row's position.
 * showAtPoint measures the filled content, works out the window position, the arrow and the
 * animation, then shows the inherited window. Items must be added before showAtPoint, because its
 * measurement includes them. A click on a non-sticky item marks the dismissal as item-driven, so
 * onDismiss passes on only dismissals that came from elsewhere.
 */
package com.garnovex.customwidget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;

import java.util.ArrayList;
import java.util.List;

public class ActionPopupWindow extends QuickActionBase implements PopupWindow.OnDismissListener {
    private View contentView;
    private ImageView arrowUp;
    private ImageView arrowDown;
    private LayoutInflater inflater;
    private ViewGroup trackContainer;
    private ScrollView scrollView;

    /**
     * Kept in the same order as the rows in trackContainer, so a row's captured position is also
     * its index in this list.
     */
    private List<ActionItem> actionItems = new ArrayList<>();

    private OnActionItemClickListener actionClickListener;
    private DismissCallback dismissCallback;

    private int orientation;
    private int animationMode;

    /**
     * itemCounter and insertIndex both start at 0 and rise together in addActionItem: itemCounter
     * becomes each row's position and insertIndex the child index it is placed at.
     */
    private int itemCounter;
    private int insertIndex;
    /**
     * Reset to false on each show and set true just before an item click dismisses the window;
     * onDismiss reads it to tell item dismissals from other ones.
     */
    private boolean dismissedByItem;
    private int contentWidth = 0;

    public ActionPopupWindow(Context context, int orientation) {
        super(context);

        this.orientation = orientation;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Any orientation other than HORIZONTAL (0) gets the vertical layout, and addActionItem
        // makes the same choice for its rows.
        int layoutResID =  this.orientation != ActionPopupWindow.HORIZONTAL ?  R.layout.popup_vertical : R.layout.popup_horizontal ;
        initLayout(layoutResID);
        animationMode = ANIM_AUTO;
        itemCounter = 0;
    }

    public void addActionItem(ActionItem actionItem) {
        actionItems.add(actionItem);
        String title = actionItem.getTitle();
        Drawable icon = actionItem.getIcon();
        View item = orientation == ActionPopupWindow.HORIZONTAL ? inflater.inflate(R.layout.action_item_horizontal,
                null) : inflater.inflate(R.layout.action_item_vertical, null);
        ImageView img = (ImageView) item.findViewById(R.id.iv_icon);
        TextView text = (TextView) item.findViewById(R.id.tv_title);
        if (icon != null) {
            img.setImageDrawable(icon);
        } else {
            img.setVisibility(View.GONE);
        }
        if (title != null) {
            text.setText(title);
        } else {
            text.setVisibility(View.GONE);
        }
        // Copied into finals so each click listener keeps its own row's position and id; after
        // three items are added, the rows hold positions 0, 1 and 2.
        final int position = itemCounter;
        final int actionId = actionItem.getActionId();
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionClickListener != null) {
                    actionClickListener.onItemClick(ActionPopupWindow.this, position, actionId);
                }
                // Sticky items leave the popup open. For other items the dismissal is flagged as
                // item-driven first, so onDismiss does not also fire the dismiss callback.
                if (!getActionItem(position).isSticky()) {
                    dismissedByItem = true;
                    window.dismiss();
                }
            }
        });
        item.setFocusable(true);
        item.setClickable(true);
        trackContainer.addView(item, insertIndex);
        itemCounter++;
        insertIndex++;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        actionClickListener = listener;
    }

    public void setDismissCallback(DismissCallback callback) {
        // Registers this object as the window's dismiss listener; in the code here onDismiss is
        // wired only through this call.
        this.setOnDismissListener(this);
        dismissCallback = callback;
    }

    ///////////////////////////////////////////初始化///////////////////////////////////////

    public void initLayout(int layoutResID) {
        // Expects the layout to hold views with the ids tracks, arrow_down, arrow_up and scroller,
        // which later methods use without null checks.
        contentView =  (ViewGroup) inflater.inflate(layoutResID, null);
        trackContainer =  (ViewGroup) contentView.findViewById(R.id.tracks);
        arrowDown =  (ImageView) contentView.findViewById(R.id.arrow_down);
        arrowUp =  (ImageView) contentView.findViewById(R.id.arrow_up);
        scrollView = (ScrollView) contentView.findViewById(R.id.scroller);

        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(contentView);
    }

    public ViewGroup getTrackContainer() {
        return trackContainer;
    }
    public ActionItem getActionItem(int index) {
        return actionItems.get(index);
    }
    //////////////////////////////////////////////展示布局位置/////////////////////////////////
    public interface OnActionItemClickListener {
        public abstract void onItemClick(ActionPopupWindow source, int pos, int actionId);
    }

    public interface DismissCallback {
        public abstract void onDismissed();
    }


    public void showAtPoint(View anchor, float x, float y) {
        preShow();
        dismissedByItem = false;

        // Treats the touch point as a 10-pixel square, so its centerX equals x and its top is y -
        // 5.
        Rect anchorRect = new Rect((int) x - 5, (int) y - 5, (int) x + 5, (int) y + 5);

        trackContainer.getMeasuredWidth();

        int xPos = 0;

        // Measures the content with all rows added so far; the height and width found here drive
        // the placement below.
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int popupHeight = contentView.getMeasuredHeight();
        contentWidth = contentView.getMeasuredWidth();
        int widthScr = windowManager.getDefaultDisplay().getWidth();
        windowManager.getDefaultDisplay().getHeight();
        int yPos;
        int arrowPos;

        // Example with screen width 1080 and content width 400: a touch at x = 900 gives left 895,
        // and 895 + 200 > 1080, so the popup sits flush right at xPos 680 and the arrow lands 220
        // pixels into it.
        if (anchorRect.left + contentWidth / 2 > widthScr) {
            xPos = widthScr - contentWidth;
            arrowPos = anchorRect.centerX() - xPos;
        } else {
            if (10 > contentWidth) {
                xPos = anchorRect.centerX() - contentWidth / 2;
            } else {
                xPos = anchorRect.centerX() - contentWidth / 2;

                // A touch at x = 100 gives xPos -100, which is clamped to 0; the arrow then sits
                // at 100, the touch x itself.
                if (xPos < 0) {
                    xPos = 0;
                }
            }
            if (xPos == 0 ) {
                arrowPos = anchorRect.centerX();
            } else {
                arrowPos =  anchorRect.centerX() - xPos;
            }
        }
        int topDistance = anchorRect.top;
        int bottomDistance = anchorRect.bottom;

        // Not enough room above the anchor: pin near the top and shrink the scroll area
        if (popupHeight > topDistance) {
            yPos = 15;
            // Example: popup height 300 and a touch at y = 200 give top 195, so the popup is
            // pinned at yPos 15 and the scroll view is limited to 185.
            scrollView.getLayoutParams().height = topDistance - 10;
        } else {
            // Otherwise the popup's bottom edge meets the top of the touch square.
            yPos = anchorRect.top - popupHeight;
        }

        // Only the lower arrow is shown, pointing down at the touch, because the popup always sits
        // above the point here.
        positionArrows(R.id.arrow_down, arrowPos);
        applyAnimationStyle(widthScr, anchorRect.centerX(), true);
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
        // Applies the measured width and height to the window that is already showing.
        window.update(xPos, yPos, contentWidth, popupHeight);
    }


    public static final int ANIM_CENTER = 3;
    public static final int ANIM_LEFT = 1;
    public static final int ANIM_REFLECT = 4;
    public static final int ANIM_RIGHT = 2;
    public static final int ANIM_AUTO = 5;

    public static final int HORIZONTAL = 0;

    private void positionArrows(int id, int requestX) {
        View showArrow = id == R.id.arrow_up ? arrowUp : arrowDown;
        View hideArrow = id == R.id.arrow_up ? arrowDown : arrowUp;
        // The width is always read from arrowUp, whichever arrow is shown; the left margin centres
        // the shown arrow on requestX.
        int arrowWidth = arrowUp.getMeasuredWidth();

        showArrow.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams arrowParams = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();

        arrowParams.leftMargin = requestX - arrowWidth / 2;

        // INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
        hideArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDismiss() {
        if (!dismissedByItem && dismissCallback != null) {
            dismissCallback.onDismissed();
        }
    }

    /**
     * Chooses the window animation style from animationMode; onTop picks the pop-up rather than
     * the pop-down variant, and showAtPoint always passes true.
     */
    private void applyAnimationStyle(int widthScr, int anchorCenter, boolean onTop) {
        int xPos = anchorCenter - arrowUp.getMeasuredWidth() / 2;

        switch (animationMode) {
            case ANIM_REFLECT:
                window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
                break;
            case ANIM_LEFT:
                window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                break;
            case ANIM_RIGHT:
                window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                break;
            case ANIM_CENTER:
                window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                break;
            case ANIM_AUTO:
                // ANIM_AUTO splits the screen into quarters by the arrow's left edge: with width
                // 1080, xPos up to 270 animates from the left, 271 to 809 from the centre, and 810
                // or more from the right.
                if (xPos <= widthScr / 4){
                    window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                }
                else if (xPos > widthScr / 4 && xPos < widthScr / 4 * 3){
                    window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                }
                else{
                    window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                }
                break;
        }
    }
}
