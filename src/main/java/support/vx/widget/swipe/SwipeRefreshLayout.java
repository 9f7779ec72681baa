/*
 * A FrameLayout that turns a downward drag over its content into a refresh. onInterceptTouchEvent
 * claims the gesture once the finger moves down past the touch slop, but only while the layout is
 * enabled, not refreshing, and the content cannot scroll up. onTouchEvent then shifts the content
 * down by half the finger distance, reports the drag, and on release either starts refreshing or
 * cancels. The content is the first child that is not the progress bar added in the constructor.
 */
package support.vx.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import support.vx.util.DimenUtil;

/**
 * 下拉刷新
 * <br/>包裹一个可滚动的子视图(ListView等)。子视图已经在顶部时向下拖动，拖动过程中通知{@link OnRefreshListener#onDrag(float, float)}；
 * 拖动距离达到触发距离后松开，进入刷新状态并通知{@link OnRefreshListener#onRefresh()}，未达到则通知{@link OnRefreshListener#onDragCancelled()}。
 * <br/>刷新结束后调用setRefreshing(false)。setEnabled(false)时不响应下拉。
 */
public class SwipeRefreshLayout extends FrameLayout {

    /**
     * 下拉刷新的监听，均在UI线程中调用
     */
    public interface OnRefreshListener {
        /** 开始刷新 */
        void onRefresh();

        /**
         * 拖动中
         *
         * @param ratio 拖动距离与触发距离之比，>=1 时松开即刷新
         * @param moveY 拖动距离(像素)
         */
        void onDrag(float ratio, float moveY);

        /** 拖动距离不够，松开后取消 */
        void onDragCancelled();
    }

    /** 拖动距离相对手指移动距离的阻尼 */
    private static final float DRAG_RATE = 0.5f;
    /** 触发刷新的拖动距离 */
    private static final float TRIGGER_DP = 64;

    /**
     * Added as a child in the constructor, which is why getTarget has to skip it.
     */
    private final ProgressBar mProgress;
    private final int mTouchSlop;
    private final float mTriggerDistance;

    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mInitialDownY;
    private float mMoveY;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Because the drag moves at half the finger distance, the finger must travel twice this
        // distance.
        mTriggerDistance = DimenUtil.dp2px(TRIGGER_DP);

        int size = DimenUtil.dp2px(32);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = DimenUtil.dp2px(8);
        addView(mProgress, lp);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 设置是否显示刷新中
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        // FrameLayout draws children in order; moving the bar to the end keeps it above the
        // content.
        mProgress.bringToFront();
    }

    /**
     * 被包裹的可滚动子视图：第一个不是刷新进度的子视图
     */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mProgress) {
                return child;
            }
        }
        return null;
    }

    /**
     * 子视图是否还能向上滚动(即不在顶部)
     */
    private boolean canChildScrollUp() {
        View target = getTarget();
        // With no content, the layout counts as being at the top.
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the content can still scroll up, or a refresh is running, events go to the
        // children untouched.
        if (!isEnabled() || mRefreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward movement past the slop starts a drag. Once this returns true, the
                // rest of the gesture goes to onTouchEvent.
                if (ev.getY() - mInitialDownY > mTouchSlop) {
                    mDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                // Reached when no child took the down event; returning true keeps the rest of the
                // gesture here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: the finger moves 200 px down, so moveY is 100; with a 128 px trigger,
                // the ratio is about 0.78. Moving above the start point clamps to 0, so the
                // content never shifts up.
                float moveY = (ev.getY() - mInitialDownY) * DRAG_RATE;
                if (moveY < 0) {
                    moveY = 0;
                }
                mDragging = true;
                setMoveY(moveY);
                if (mListener != null) {
                    mListener.onDrag(moveY / mTriggerDistance, moveY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL never refreshes, even past the trigger. mMoveY must be read here, before
                // setMoveY(0) clears it.
                boolean trigger = mDragging && ev.getActionMasked() == MotionEvent.ACTION_UP && mMoveY >= mTriggerDistance;
                mDragging = false;
                // The content snaps back to its place whichever way the release goes.
                setMoveY(0);
                if (trigger) {
                    // Set before onRefresh, so the listener sees the refreshing state and new
                    // touches are ignored.
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else if (mListener != null) {
                    mListener.onDragCancelled();
                }
                return true;
        }
        // Other actions, such as a second pointer, get FrameLayout's default handling.
        return super.onTouchEvent(ev);
    }

    /**
     * 子视图跟随拖动下移
     */
    private void setMoveY(float moveY) {
        mMoveY = moveY;
        View target = getTarget();
        if (target != null) {
            // Translation moves only the drawing, not the layout, so releasing just resets it to
            // 0.
            target.setTranslationY(moveY);
        }
    }
}
