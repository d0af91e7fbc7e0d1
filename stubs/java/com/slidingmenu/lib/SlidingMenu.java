// Stand-in for the SlidingMenu library's SlidingMenu: a FrameLayout that takes over the activity's
// content and lays a side menu over it, hidden until toggled. No sliding, touch or shadow drawing;
// those settings are only kept.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public interface OnOpenedListener {
        void onOpened();
    }

    private final FrameLayout content;
    private final FrameLayout menu;
    private OnOpenedListener openedListener;

    private int mode;
    private int touchModeAbove;
    private int shadowWidthRes;
    private int shadowDrawableRes;
    private int behindOffsetRes;
    private int behindWidth;
    private float fadeDegree;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        menu = new FrameLayout(context);
        menu.setVisibility(View.GONE);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Because it is added last at full size, the shown menu covers all of the content; in the
        // library the menu lies behind the content, which slides aside and stays partly in view.
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setShadowWidthRes(int resId) {
        this.shadowWidthRes = resId;
    }

    public void setShadowDrawable(int resId) {
        this.shadowDrawableRes = resId;
    }

    public void setBehindOffsetRes(int resId) {
        this.behindOffsetRes = resId;
    }

    public void setBehindWidth(int width) {
        this.behindWidth = width;
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    /**
     * Moves the views already set with setContentView into this menu's content area and puts the
     * menu in their place, so activity.findViewById still reaches them. The slide style is ignored.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            root.removeViewAt(0);
            content.addView(child);
        }
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu layout into the (hidden) menu area, replacing any earlier menu. */
    public void setMenu(int layoutId) {
        menu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, menu, true);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        this.openedListener = listener;
    }

    /** Toggles the menu: shows it and tells the OnOpenedListener, or hides it when shown. */
    public void toggle() {
        if (isMenuShowing()) {
            menu.setVisibility(View.GONE);
        } else {
            menu.setVisibility(View.VISIBLE);
            if (openedListener != null) {
                // Called at once here; the library calls it only when the open animation has
                // finished.
                openedListener.onOpened();
            }
        }
    }

    public boolean isMenuShowing() {
        return menu.getVisibility() == View.VISIBLE;
    }
}
