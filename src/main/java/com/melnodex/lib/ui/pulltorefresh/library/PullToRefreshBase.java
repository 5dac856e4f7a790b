package com.melnodex.lib.ui.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrolling view T with a header above it and a footer below it, both kept out of sight.
 * When T is scrolled to its start (or end) and the user drags further, the whole layout moves to
 * reveal the header (or footer); releasing after a drag of at least the header's height starts a
 * refresh and calls the listener. The caller ends it with onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which pulls start a refresh: from the start (pull down), from the end (pull up) or both.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * Called for a refresh from either end.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Called with the end the refresh was pulled from.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The layout follows a pull by the finger's travel divided by this. */
    private static final float FRICTION = 2.0f;

    private static final int LOADING_VIEW_HEIGHT_DP = 60;

    private final T refreshableView;
    private final TextView headerView;
    private final TextView footerView;
    private final int loadingViewHeight;
    private final int touchSlop;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private boolean refreshing;
    /** True while a pull is being dragged; pullFromStart tells which end. */
    private boolean beingDragged;
    private boolean pullFromStart;
    private float initialY;
    private float initialX;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingViewHeight = (int) (LOADING_VIEW_HEIGHT_DP
                * context.getResources().getDisplayMetrics().density + 0.5f);

        headerView = createLoadingView(context);
        footerView = createLoadingView(context);
        refreshableView = createRefreshableView(context, attrs);

        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, loadingViewHeight));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, loadingViewHeight));
        // Negative padding pushes the header and footer just outside the visible area, while the
        // refreshable view fills it.
        setPadding(0, -loadingViewHeight, 0, -loadingViewHeight);
    }

    private TextView createLoadingView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        return view;
    }

    /**
     * Creates the wrapped view; attrs are the ones this layout was inflated with.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its very first content. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its very last content. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /**
     * Ends a refresh: the header or footer goes back out of sight and pulling works again.
     */
    public void onRefreshComplete() {
        refreshing = false;
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            // The wrapped view stays usable during a refresh, but no second pull starts.
            return false;
        }
        checkForPull(event);
        return beingDragged;
    }

    /**
     * Follows a gesture until it becomes a pull: a mainly vertical move beyond the touch slop,
     * towards an end that the mode permits and that the wrapped view has reached.
     */
    private void checkForPull(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                initialX = event.getX();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                float dx = event.getX() - initialX;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        startDrag(true, event.getY());
                    } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        startDrag(false, event.getY());
                    }
                }
                break;
        }
    }

    private void startDrag(boolean fromStart, float y) {
        beingDragged = true;
        pullFromStart = fromStart;
        initialY = y;
        setLoadingText(false);
    }

    private void setLoadingText(boolean releaseToRefresh) {
        if (pullFromStart) {
            headerView.setText(releaseToRefresh ? "松开刷新" : "下拉刷新");
        } else {
            footerView.setText(releaseToRefresh ? "松开加载" : "上拉加载更多");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        if (!beingDragged) {
            // Reached only when the wrapped view did not take the gesture, e.g. on an empty area;
            // keeping it lets a pull start there too.
            checkForPull(event);
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Finger travel since the pull began, positive downwards. The layout follows it
                // towards the pulled end only, at a fraction of the distance.
                float travel = event.getY() - initialY;
                int scroll = pullFromStart ? -Math.round(Math.max(travel, 0) / FRICTION)
                        : Math.round(Math.max(-travel, 0) / FRICTION);
                scrollTo(0, scroll);
                setLoadingText(Math.abs(scroll) >= loadingViewHeight);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                if (event.getAction() == MotionEvent.ACTION_UP
                        && Math.abs(getScrollY()) >= loadingViewHeight) {
                    startRefresh();
                } else {
                    scrollTo(0, 0);
                }
                break;
        }
        return true;
    }

    private void startRefresh() {
        refreshing = true;
        (pullFromStart ? headerView : footerView).setText("正在加载...");
        scrollTo(0, pullFromStart ? -loadingViewHeight : loadingViewHeight);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (pullFromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
