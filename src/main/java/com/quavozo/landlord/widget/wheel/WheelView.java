/*
 * A vertical picker that draws adapter item views itself instead of holding them as children.
 * getItemView measures and lays out views cached in mItemViews, and onDraw translates the canvas
 * to place each visible item relative to mCurrentItem and mScrollingOffset. Drags, flings, tapped
 * items and animated setCurrentItem all move mScrollingOffset. doScroll turns whole items of
 * offset into current-item changes and notifies the change listeners. Scroller steps are posted on
 * a main-thread Handler; when motion stops, a settle scroll brings the offset back to 0 and
 * finishScrolling reports the end. Item height comes from one measured item and is cached until a
 * full invalidation.
 */
package com.quavozo.landlord.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.quavozo.landlord.widget.wheel.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 滚轮选择控件
 * <p/>
 * 竖直排列适配器给出的条目, 中间一行为当前项。手指拖动或快速滑动时当前项随之改变, 每次改变都通知
 * OnWheelChangedListener; 拖动开始和滚动停止(停稳在某一项上)时通知 OnWheelScrollListener。
 * setCurrentItem 立即改变当前项, animated 为 true 时只是画面滚过去。
 */
public class WheelView extends View {

    /**
     * 默认显示的条目数
     */
    private static final int DEF_VISIBLE_ITEMS = 5;

    /**
     * Settle animations last 300 ms, frames are posted about 16 ms apart, and width measuring
     * stops after 50 items.
     */
    private static final int SCROLL_DURATION = 300;
    private static final int ANIMATION_DELAY = 16;
    private static final int MAX_MEASURED_ITEMS = 50;

    private AbstractWheelTextAdapter mViewAdapter;
    private int mCurrentItem = 0;
    private int mVisibleItems = DEF_VISIBLE_ITEMS;
    private int mItemHeight = 0;

    /**
     * 画面相对当前项的偏移(像素), 正值表示内容向下移动
     */
    private int mScrollingOffset;
    /**
     * Set by startScrolling and cleared by finishScrolling, so start and end are each reported
     * once per gesture or tap scroll.
     */
    private boolean mIsScrollingPerformed;
    /**
     * 正在做的滚动动画只移动画面回到当前项, 不改变当前项
     */
    private boolean mSettling;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

    /**
     * 条目视图的父布局, 只用于生成条目的 LayoutParams, 不加入界面
     */
    private LinearLayout mItemsParent;
    /**
     * Keyed by item index and handed back to the adapter as the view to reuse. Cleared on a full
     * invalidation or a width change.
     */
    private Map<Integer, View> mItemViews = new HashMap<Integer, View>();

    private Scroller mScroller;
    /**
     * The Scroller position at the previous animation step; each step applies only the difference
     * from it.
     */
    private int mLastScrollY;
    private float mLastTouchY;
    private float mDownTouchY;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinFlingVelocity;
    /**
     * Animation frames are driven by posting mScrollRunnable here, not through computeScroll.
     */
    private final Handler mAnimationHandler = new Handler(Looper.getMainLooper());

    private final Paint mCenterPaint = new Paint();

    /**
     * onChanged keeps the cached views for the adapter to reuse; onInvalidated drops them and the
     * item height.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            onScrollAnimationStep();
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mItemsParent = new LinearLayout(context);
        mItemsParent.setOrientation(LinearLayout.VERTICAL);
        mCenterPaint.setColor(0xFFDDDDDD);
        // The center lines are one density-scaled pixel thick, and never thinner than 1 px.
        mCenterPaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
    }

    /**
     * 设置显示的条目数, 未给出确定高度时滚轮高度为条目高度乘以此数
     */
    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        // The old adapter is unregistered so its data changes no longer invalidate this wheel.
        if (mViewAdapter != null) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        // Dropping the views and height makes the next measure read them from the new adapter. The
        // current item is also clamped if the new adapter is shorter.
        invalidateWheel(true);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * 设置当前项; 超出范围的值取最近的有效项。当前项立即改变, 有改变时通知 OnWheelChangedListener。
     *
     * @param animated 为 true 时画面从原来的位置滚动到新的当前项
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Out-of-range values are clamped: with 10 items, 15 becomes 9 and -2 becomes 0.
        index = Math.max(0, Math.min(count - 1, index));
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        if (animated && mItemHeight > 0) {
            // 画面留在原来的位置, 再滚回到偏移 0 处即新的当前项
            mScrollingOffset += (index - old) * mItemHeight;
            mCurrentItem = index;
            notifyChangingListeners(old, index);
            startScroll(-mScrollingOffset, true);
        } else {
            mScrollingOffset = 0;
            mCurrentItem = index;
            notifyChangingListeners(old, index);
            invalidate();
        }
    }

    private int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        // A copy is iterated so a listener can add listeners during its callback without breaking
        // the loop.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void notifyScrollingListenersAboutStart() {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    private void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    /**
     * @param clearViews 为 true 时丢弃已有的条目视图, 全部重新生成
     */
    private void invalidateWheel(boolean clearViews) {
        if (clearViews) {
            mItemViews.clear();
            mItemHeight = 0;
        }
        int count = getItemsCount();
        // If the adapter shrank below the current item, the last item becomes current and
        // listeners are told. With zero items mCurrentItem is left as is.
        if (count > 0 && mCurrentItem >= count) {
            int old = mCurrentItem;
            mCurrentItem = count - 1;
            mScrollingOffset = 0;
            notifyChangingListeners(old, mCurrentItem);
        }
        requestLayout();
        invalidate();
    }

    // *************************************************************************
    // 测量和绘制
    // *************************************************************************

    /**
     * 生成(或复用)第 index 项的视图, 并按宽度 width 测量、布局
     */
    private View getItemView(int index, int width) {
        View cached = mItemViews.get(index);
        // The cached view is passed to the adapter for reuse; whatever it returns replaces the
        // cache entry.
        View view = mViewAdapter.getItem(index, cached, mItemsParent);
        if (view == null) {
            return null;
        }
        mItemViews.put(index, view);
        // Default LinearLayout params make the height check below work. mItemsParent is passed
        // only as a parent for this purpose and is never attached.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A width of 0 or less is measured UNSPECIFIED, giving the item's natural width for
        // onMeasure's width pass.
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(width, 0), width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
        int heightSpec;
        int lpHeight = view.getLayoutParams().height;
        if (lpHeight > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthSpec, heightSpec);
        // Views are laid out at the origin; onDraw positions them by translating the canvas.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    /**
     * Tries the cached height first, then the current item's measured height, then the view height
     * split across the visible items: 250 px with 5 visible gives 50.
     */
    private int getItemHeight() {
        if (mItemHeight > 0) {
            return mItemHeight;
        }
        if (getItemsCount() > 0) {
            View view = getItemView(Math.min(mCurrentItem, getItemsCount() - 1), getWidth());
            if (view != null) {
                mItemHeight = view.getMeasuredHeight();
            }
        }
        if (mItemHeight <= 0 && getHeight() > 0) {
            mItemHeight = getHeight() / Math.max(1, mVisibleItems);
        }
        return mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthSize;
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = 0;
            // 只量前面若干项, 条目很多时(如年份)不必全部生成
            for (int i = 0; i < Math.min(getItemsCount(), MAX_MEASURED_ITEMS); i++) {
                // Width 0 measures each item at its natural width, so the widest of the first 50
                // items sets the wheel width.
                View view = getItemView(i, 0);
                if (view != null) {
                    width = Math.max(width, view.getMeasuredWidth());
                }
            }
            width += getPaddingLeft() + getPaddingRight();
        }
        if (mItemHeight <= 0 && getItemsCount() > 0) {
            // The height is measured at the width just chosen, so wrapped text is measured
            // correctly.
            View view = getItemView(Math.min(mCurrentItem, getItemsCount() - 1), width);
            if (view != null) {
                mItemHeight = view.getMeasuredHeight();
            }
        }

        int height = heightSize;
        if (heightMode != MeasureSpec.EXACTLY) {
            // With 40 px items, 5 visible and no padding, the wheel wants 200 px; AT_MOST then
            // caps it at the size given.
            height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached views were measured at the old width, so they are dropped; the cached item height
        // is kept.
        if (w != oldw) {
            mItemViews.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getItemsCount() == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        if (itemHeight <= 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Top of the centered slot: a 200 px view with 40 px items gives 80.
        int centerTop = (getHeight() - itemHeight) / 2;
        // Draws enough items to fill half the height on each side, plus 2 spare (200 / 40 / 2 + 2
        // = 4). shift moves this window with the offset so items scrolling in are drawn.
        int half = getHeight() / itemHeight / 2 + 2;
        int shift = mScrollingOffset / itemHeight;
        int first = Math.max(0, mCurrentItem - shift - half);
        int last = Math.min(getItemsCount() - 1, mCurrentItem - shift + half);

        for (int i = first; i <= last; i++) {
            View view = getItemView(i, width);
            if (view == null) {
                continue;
            }
            // Each item is placed at its slot relative to the current item plus the offset, and a
            // view shorter or taller than the slot is centered within it.
            int top = centerTop + (i - mCurrentItem) * itemHeight + mScrollingOffset
                    + (itemHeight - view.getMeasuredHeight()) / 2;
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            view.draw(canvas);
            canvas.restore();
        }

        // 当前项上下两条线
        canvas.drawLine(0, centerTop, getWidth(), centerTop, mCenterPaint);
        // The lines are drawn after the items, so they lie on top of them.
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, mCenterPaint);
    }

    // *************************************************************************
    // 滚动
    // *************************************************************************

    /**
     * 画面移动 delta 像素; 每移过半个条目高度, 当前项改变一次
     */
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        if (itemHeight <= 0) {
            return;
        }
        int count = getItemsCount();
        mScrollingOffset += delta;

        // 内容向下移动(偏移为正)时当前项向前移
        int itemsShift = mScrollingOffset / itemHeight;
        // Java's remainder keeps the sign of the offset. With 40 px items and offset +25, the
        // shift is 0 and the remainder 25 exceeds 20, so the item above becomes current, and the
        // offset becomes -15 so the picture does not jump.
        int remainder = mScrollingOffset % itemHeight;
        if (Math.abs(remainder) > itemHeight / 2) {
            itemsShift += remainder > 0 ? 1 : -1;
        }
        int target = mCurrentItem - itemsShift;
        int clamped = Math.max(0, Math.min(count - 1, target));
        if (clamped != target) {
            // 到了两端不再移动
            mScrollingOffset = (mCurrentItem - clamped) * itemHeight;
            mScroller.forceFinished(true);
        }
        if (clamped != mCurrentItem) {
            int old = mCurrentItem;
            // The offset drops by the items moved, so the picture stays where it was while the
            // current index changes.
            mScrollingOffset -= (old - clamped) * itemHeight;
            mCurrentItem = clamped;
            notifyChangingListeners(old, clamped);
        }
        invalidate();
    }

    private void startScrolling() {
        if (!mIsScrollingPerformed) {
            mIsScrollingPerformed = true;
            notifyScrollingListenersAboutStart();
        }
    }

    /**
     * @param settle 为 true 时只把画面移动 distance 像素, 当前项不变; 否则按移过的条目改变当前项
     */
    private void startScroll(int distance, boolean settle) {
        // Cancelling the pending frame and the Scroller first keeps only one animation chain
        // running.
        mAnimationHandler.removeCallbacks(mScrollRunnable);
        mScroller.forceFinished(true);
        mSettling = settle;
        mLastScrollY = 0;
        // The Scroller runs from 0 to distance; once it finishes, the applied deltas add up to
        // exactly distance.
        mScroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
        mAnimationHandler.post(mScrollRunnable);
    }

    private void startFling(int velocityY) {
        mAnimationHandler.removeCallbacks(mScrollRunnable);
        mScroller.forceFinished(true);
        mSettling = false;
        mLastScrollY = 0;
        // The fling range is effectively unbounded; doScroll clamps at the ends and force-finishes
        // the Scroller.
        mScroller.fling(0, 0, 0, velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
        mAnimationHandler.post(mScrollRunnable);
    }

    private void onScrollAnimationStep() {
        boolean more = mScroller.computeScrollOffset();
        int currY = mScroller.getCurrY();
        int delta = currY - mLastScrollY;
        mLastScrollY = currY;
        if (delta != 0) {
            // A settle only moves the picture, whereas doScroll would also change the current
            // item.
            if (mSettling) {
                mScrollingOffset += delta;
                invalidate();
            } else {
                doScroll(delta);
            }
        }
        // While frames remain, post the next one; otherwise settle any leftover offset, and only
        // at offset 0 report the end.
        if (more && !mScroller.isFinished()) {
            mAnimationHandler.postDelayed(mScrollRunnable, ANIMATION_DELAY);
        } else if (mScrollingOffset != 0) {
            // 停在当前项上
            startScroll(-mScrollingOffset, true);
        } else {
            finishScrolling();
        }
    }

    private void finishScrolling() {
        if (mIsScrollingPerformed) {
            mIsScrollingPerformed = false;
            notifyScrollingListenersAboutEnd();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed when the wheel is disabled or empty.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mAnimationHandler.removeCallbacks(mScrollRunnable);
                mScroller.forceFinished(true);
                mLastTouchY = event.getY();
                mDownTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent such as a ScrollView from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                // Dragging starts only once the finger has moved the touch slop away from the down
                // point.
                if (!mIsScrollingPerformed && Math.abs(y - mDownTouchY) < mTouchSlop) {
                    break;
                }
                startScrolling();
                // The delta is truncated to whole pixels, and mLastTouchY only advances when the
                // delta is non-zero, so sub-pixel movement adds up instead of being lost.
                int delta = (int) (y - mLastTouchY);
                if (delta != 0) {
                    mLastTouchY = y;
                    doScroll(delta);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float y = event.getY();
                if (mIsScrollingPerformed) {
                    int delta = (int) (y - mLastTouchY);
                    if (delta != 0) {
                        doScroll(delta);
                    }
                    // Velocity is in pixels per second. Above the minimum fling speed the wheel
                    // flings; otherwise it settles or finishes.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    int velocityY = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > mMinFlingVelocity) {
                        startFling(velocityY);
                    } else if (mScrollingOffset != 0) {
                        startScroll(-mScrollingOffset, true);
                    } else {
                        finishScrolling();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 点击上下的条目时滚到该条目
                    int itemHeight = getItemHeight();
                    if (itemHeight > 0) {
                        // With a 200 px view and 40 px items, a tap at y = 170 gives round(1.75) =
                        // 2, so the wheel scrolls 80 px up to the item two below, clamped at the
                        // ends.
                        int items = Math.round((y - getHeight() / 2f) / itemHeight);
                        if (items != 0) {
                            startScrolling();
                            int target = Math.max(0, Math.min(getItemsCount() - 1, mCurrentItem + items));
                            startScroll((mCurrentItem - target) * itemHeight, false);
                        }
                    }
                    // performClick runs for every tap that did not become a drag.
                    performClick();
                }
                // The tracker is released after each up or cancel; the next gesture obtains a new
                // one.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending animation frames are removed so the handler stops posting for a detached view.
        mAnimationHandler.removeCallbacks(mScrollRunnable);
    }
}
