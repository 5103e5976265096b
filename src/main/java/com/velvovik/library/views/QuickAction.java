/*
 * Builds a popup menu whose content view is the root of the given layout, and fills that root with
 * one inflated view per added ActionItem, titled through the first TextView found inside it. Add
 * items before calling show, which measures the filled container, places the window next to the
 * anchor on screen and picks the animation. A tap on an item dismisses the window, then reports
 * the item's position and action id to the click listener. Every dismissal is passed on through
 * onDismiss to the optional dismiss listener.
 */
package com.velvovik.library.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvovik.library.R;

import java.util.ArrayList;

/**
 * Small popup menu shown next to an anchor view. The menu layout's root is the container the
 * items are added to, in order; each ActionItem is inflated from its own layout and labelled
 * with its title. A tap reports the item's position and action id, then closes the menu.
 */
public class QuickAction implements PopupWindow.OnDismissListener {

    /** Animation picked from where the menu opens: below or above the anchor. */
    public static final int ANIM_AUTO = 5;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final PopupWindow mWindow;
    private final ViewGroup mContainer;
    private final ArrayList<ActionItem> mActionItems = new ArrayList<>();
    private OnActionItemClickListener mItemClickListener;
    private OnDismissListener mDismissListener;
    private int mAnimStyle = ANIM_AUTO;

    /**
     * The layout's root must be a ViewGroup, because it is cast to one and also receives the item
     * views. The last PopupWindow argument makes the window focusable, so it takes key events
     * while shown.
     */
    public QuickAction(Context context, int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mContainer = (ViewGroup) mInflater.inflate(layoutId, null);
        mWindow = new PopupWindow(mContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Colour 0 gives a fully transparent background, and setting a background drawable is what
        // lets PopupWindow close on outside touches.
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
        mWindow.setOutsideTouchable(true);
        mWindow.setOnDismissListener(this);
    }

    public void setAnimStyle(int animStyle) {
        mAnimStyle = animStyle;
    }

    public void addActionItem(ActionItem action) {
        // pos is read before the add, so it equals the item's index in mActionItems: the first
        // item reports 0 and the second reports 1. Equal action ids are allowed, and pos still
        // tells those items apart.
        final int pos = mActionItems.size();
        final int actionId = action.getActionId();
        mActionItems.add(action);
        // The item is inflated against mContainer without attaching, so its layout params suit the
        // container. It is attached only after its listener is set.
        View itemView = mInflater.inflate(action.getLayoutId(), mContainer, false);
        TextView titleView = findTextView(itemView);
        if (titleView != null) {
            titleView.setText(action.getTitle());
        }
        itemView.setClickable(true);
        itemView.setFocusable(true);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing also goes through onDismiss, so the dismiss listener hears about item
                // taps too.
                mWindow.dismiss();
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
                }
            }
        });
        mContainer.addView(itemView);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    /**
     * Opens the menu below the anchor, or above it when there is no room below, with its right
     * edge at the anchor's right edge (kept on screen).
     */
    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        // UNSPECIFIED specs let the container report its natural size, because the window is
        // WRAP_CONTENT and has not been laid out yet.
        mContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int menuWidth = mContainer.getMeasuredWidth();
        int menuHeight = mContainer.getMeasuredHeight();
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

        // x lines up the right edges, then clamps to the screen. With screen 1080, anchor right
        // 1000 and menu 300, x = min(700, 780) = 700. A menu 1200 wide gives a negative value,
        // which is raised to 0.
        int x = Math.max(0, Math.min(anchorRect.right - menuWidth, screenWidth - menuWidth));
        // The menu opens above only when it overflows below and fits above. With screen 1920,
        // anchor from 1700 to 1800 and menu 400: 2200 > 1920 and 1300 >= 0, so y = 1300. If it
        // fits neither way, it stays below.
        boolean onTop = anchorRect.bottom + menuHeight > screenHeight && anchorRect.top - menuHeight >= 0;
        int y = onTop ? anchorRect.top - menuHeight : anchorRect.bottom;

        if (mAnimStyle == ANIM_AUTO) {
            mWindow.setAnimationStyle(onTop ? android.R.style.Animation_Dialog : R.style.Animations_PopDownMenu_Fade);
        } else {
            mWindow.setAnimationStyle(mAnimStyle);
        }
        // NO_GRAVITY makes x and y absolute screen coordinates from the top-left corner.
        mWindow.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, y);
    }

    @Override
    public void onDismiss() {
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    /**
     * Depth-first, pre-order search: a TextView is returned as it is, otherwise the first match
     * among the children in order. It returns null when there is none, and the item then stays
     * untitled.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
