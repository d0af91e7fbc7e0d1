/*
 * ListView that adds a text header and footer and drives them from touch and scroll events.
 * Dragging down while the first row is showing updates the header text, and releasing past
 * PULL_DISTANCE starts a refresh. Reaching the last position while idle, or tapping the footer,
 * starts a load-more. refreshing and loading stay set until the owner calls stopRefresh or
 * stopLoadMore, so repeated gestures do not call the listener twice.
 */
package com.brimemex.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh (pull the list down from its top) and load-more (reach the end,
 * or tap the footer).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * In dp; pulledFarEnough multiplies it by the screen density, so at density 2.0 the threshold
     * is 120 pixels.
     */
    private static final int PULL_DISTANCE = 60;

    private final TextView header;
    private final TextView footer;
    private RefreshListener listener;
    private boolean pullRefreshEnable = true;
    /**
     * Off by default, so load-more does nothing until the owner enables it.
     */
    private boolean pullLoadEnable = false;
    private boolean refreshing = false;
    private boolean loading = false;
    /**
     * -1 means no press is being tracked, and pulledFarEnough returns false until ACTION_DOWN
     * records a position.
     */
    private float downY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = createLabel(context, "下拉刷新");
        header.setVisibility(View.GONE);
        footer = createLabel(context, "");
        footer.setVisibility(View.GONE);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Added as rows that cannot be selected, so they still count in getCount and
        // getFirstVisiblePosition.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    private TextView createLabel(Context context, String text) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        label.setText(text);
        return label;
    }

    public void setXListViewListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void stopRefresh() {
        refreshing = false;
        header.setVisibility(View.GONE);
    }

    /**
     * Leaves the footer showing the loading text; the owner calls showLoadMoreFooter or
     * showNoMoreFooter to change it.
     */
    public void stopLoadMore() {
        loading = false;
    }

    public void showLoadMoreFooter() {
        footer.setText("点击加载更多");
        footer.setVisibility(View.VISIBLE);
    }

    public void showNoMoreFooter() {
        footer.setText("没有更多了");
        footer.setVisibility(View.VISIBLE);
    }

    private void startRefresh() {
        if (pullRefreshEnable && !refreshing && listener != null) {
            refreshing = true;
            header.setText("正在刷新…");
            header.setVisibility(View.VISIBLE);
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Blocked while a refresh is running, so a refresh and a load-more never overlap.
        if (pullLoadEnable && !loading && !refreshing && listener != null) {
            loading = true;
            footer.setText("正在加载…");
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Only updates the hint text; nothing starts until ACTION_UP.
            if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && ev.getRawY() > downY) {
                header.setText(pulledFarEnough(ev) ? "松开刷新" : "下拉刷新");
                header.setVisibility(View.VISIBLE);
            }
            break;
        case MotionEvent.ACTION_UP:
            // At density 2, pressing at y=300 and releasing at y=430 gives 130 > 120 and
            // refreshes; releasing at 400 only hides the header.
            if (getFirstVisiblePosition() == 0 && pulledFarEnough(ev)) {
                startRefresh();
            } else if (!refreshing) {
                header.setVisibility(View.GONE);
            }
            // Reset so a later move or release without a new press is not measured from an old
            // point.
            downY = -1;
            break;
        default:
            break;
        }
        // Always passes the event on, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    private boolean pulledFarEnough(MotionEvent ev) {
        return downY >= 0 && ev.getRawY() - downY > PULL_DISTANCE * getResources().getDisplayMetrics().density;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer row, so this fires once the footer position is on screen.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
