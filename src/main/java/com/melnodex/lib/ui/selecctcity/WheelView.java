package com.melnodex.lib.ui.selecctcity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.melnodex.lib.ui.selecctcity.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the adapter's items in a column, the current item centred between two
 * lines. Dragging or flinging moves the items; each item that crosses the centre becomes the
 * current one (telling the changing listeners), and when the motion ends the wheel snaps onto the
 * nearest item and tells the scrolling listeners. The wheel does not wrap around.
 */
public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    private static final int JUSTIFY_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /** Height of one item, measured from the adapter's first item. */
    private int itemHeight;
    /**
     * How far the items are drawn from their rest position, positive downwards. It stays within
     * one item height; whole items are turned into a change of the current item.
     */
    private int scrollingOffset;

    private boolean scrolling;
    private boolean justifying;
    private int lastScrollY;

    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private final Paint linePaint;
    /** Item views kept between draws, one per row slot, handed back to the adapter for reuse. */
    private final List<View> itemViews = new ArrayList<View>();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
        linePaint = new Paint();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        itemViews.clear();
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * How many items the wheel is tall when its height is not fixed by the layout.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Centres the item at once. An index outside the adapter's items is ignored; a new index tells
     * the changing listeners.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        scrollingOffset = 0;
        if (index != currentItem) {
            changeCurrentItem(index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void changeCurrentItem(int index) {
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        return Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / visibleItems);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemWidth = 0;
        itemHeight = 0;
        if (getItemsCount() > 0) {
            View sample = viewAdapter.getItem(0, null, null);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            sample.measure(unspecified, unspecified);
            itemWidth = sample.getMeasuredWidth();
            itemHeight = sample.getMeasuredHeight();
        }
        int width = resolveSize(itemWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int h = getItemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Top of the current item at rest, and how many rows fit above (and below) it, plus one
        // for the row that slides in while scrolling.
        int centerTop = (getHeight() - h) / 2;
        int rows = centerTop / h + 1;
        for (int slot = 0; slot <= 2 * rows; slot++) {
            int index = currentItem - rows + slot;
            if (index < 0 || index >= count) {
                continue;
            }
            while (itemViews.size() <= slot) {
                itemViews.add(null);
            }
            View view = viewAdapter.getItem(index, itemViews.get(slot), null);
            itemViews.set(slot, view);
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, h);
            canvas.save();
            canvas.translate(getPaddingLeft(), centerTop + (index - currentItem) * h + scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a surrounding scroll container from taking the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // A fling snaps once it has run out; any other release snaps now.
        if (!gestureDetector.onTouchEvent(event) && (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // A touch stops a running fling or snap where it is.
                    if (scrolling) {
                        scroller.forceFinished(true);
                        removeCallbacks(animation);
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    startScrolling();
                    doScroll(Math.round(-distanceY));
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    startScrolling();
                    justifying = false;
                    lastScrollY = 0;
                    scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2,
                            Integer.MAX_VALUE / 2);
                    postOnAnimation(animation);
                    return true;
                }
            };

    /**
     * Steps the running fling or snap; a fling that ends, or stops against the first or last
     * item, is followed by a snap.
     */
    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int delta = currY - lastScrollY;
            lastScrollY = currY;
            if (delta != 0 && !doScroll(delta)) {
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else if (justifying) {
                finishScrolling();
            } else {
                justify();
            }
        }
    };

    /**
     * Moves the items by delta pixels (positive downwards) and makes the item that ends up in the
     * centre the current one. Returns false when the first or last item stopped the move.
     */
    private boolean doScroll(int delta) {
        int h = getItemHeight();
        int count = getItemsCount();
        scrollingOffset += delta;
        int steps = scrollingOffset / h;
        int target = currentItem - steps;
        boolean blocked = false;
        if (target < 0) {
            steps = currentItem;
            target = 0;
        } else if (target >= count) {
            steps = currentItem - (count - 1);
            target = count - 1;
        }
        scrollingOffset -= steps * h;
        // Nothing moves past the first or last item.
        if ((target == 0 && scrollingOffset > 0) || (target == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            blocked = true;
        }
        if (target != currentItem) {
            changeCurrentItem(target);
        }
        invalidate();
        return !blocked;
    }

    /**
     * Animates onto the nearest item: a part-shown item more than half in the centre is moved in,
     * otherwise the current item moves back.
     */
    private void justify() {
        int h = getItemHeight();
        int distance;
        if (Math.abs(scrollingOffset) > h / 2) {
            distance = scrollingOffset > 0 ? h - scrollingOffset : -h - scrollingOffset;
        } else {
            distance = -scrollingOffset;
        }
        if (distance == 0) {
            finishScrolling();
            return;
        }
        justifying = true;
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        postOnAnimation(animation);
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        justifying = false;
        scrollingOffset = 0;
        invalidate();
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
