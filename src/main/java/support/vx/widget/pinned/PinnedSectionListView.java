/*
 * Draws a copy of the current section's header row over the top of the list, after the normal rows
 * are drawn. dispatchDraw finds the nearest header position at or before the first visible row and
 * gets a bound, measured header view from getPinnedView. It then pushes that header upward when
 * the next visible header reaches it. mPinnedView and mPinnedPosition cache that header, and
 * setAdapter and the data set observer reset the position so the next draw rebinds it. Only
 * adapters implementing PinnedSectionListAdapter get a pinned header.
 */
package support.vx.widget.pinned;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 固定分组标题的ListView
 * <br/>Adapter实现{@link PinnedSectionListAdapter}，标记为固定类型的行是分组标题。
 * 列表滚动时，第一个可见行所在分组的标题固定显示在顶部；下一个分组标题滚到顶部时把它推上去。
 */
public class PinnedSectionListView extends ListView {

    /**
     * 带有分组标题的Adapter
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * 此类型的行是否是分组标题
         */
        boolean isItemViewTypePinned(int viewType);
    }

    /** 当前固定显示的标题视图，及其在Adapter中的位置 */
    private View mPinnedView;
    /**
     * -1 means no header is bound; getPinnedView compares against this, so any reset forces a
     * rebind on the next draw.
     */
    private int mPinnedPosition = -1;

    /** 数据变化时标记固定标题需要重新绑定 */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only the position is reset, so the old mPinnedView is still passed as convertView
            // when the header is rebound.
            mPinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            mPinnedPosition = -1;
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old != null) {
            // Unregistering first stops a replaced adapter's changes from resetting this list's
            // header.
            old.unregisterDataSetObserver(mDataSetObserver);
        }
        // The new adapter's rows differ, so the header must be rebound even if the section
        // position stays the same.
        mPinnedPosition = -1;
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
        return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    /**
     * position及之前最近的分组标题位置，没有时为-1
     */
    private int findSectionPosition(PinnedSectionListAdapter adapter, int position) {
        // Scans backward one row at a time. For example, with first = 7 and headers at 0 and 5,
        // this returns 5. Rows above the first header give -1.
        for (int i = position; i >= 0; i--) {
            if (isPinned(adapter, i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 创建(或复用)并测量position处的标题视图
     */
    private View getPinnedView(PinnedSectionListAdapter adapter, int position) {
        if (mPinnedView == null || mPinnedPosition != position) {
            View recycled = mPinnedView;
            // The cached view goes back as convertView, so the adapter can rebind it instead of
            // inflating a new one.
            mPinnedView = adapter.getView(position, recycled, this);
            mPinnedPosition = position;
        }
        // Measured on every draw at the list's inner width, so width or padding changes are picked
        // up. An unspecified height lets the header take its natural height.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mPinnedView.measure(widthSpec, heightSpec);
        // Laid out at the origin because dispatchDraw translates the canvas into place.
        mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
        return mPinnedView;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        ListAdapter listAdapter = getAdapter();
        // An empty list is skipped too, because getChildAt(0) is read below.
        if (!(listAdapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) listAdapter;
        int first = getFirstVisiblePosition();
        // There is no row to look up at or past the adapter count.
        if (first >= adapter.getCount()) {
            return;
        }
        int sectionPosition = findSectionPosition(adapter, first);
        // 第一个可见行本身就是标题且完整显示时，不需要固定
        if (sectionPosition < 0 || (sectionPosition == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }

        View pinned = getPinnedView(adapter, sectionPosition);
        int offset = 0;
        // 下一个分组标题进入固定标题的区域时，把固定标题向上推
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position < adapter.getCount() && isPinned(adapter, position)) {
                // nextTop is measured from the top padding. Example: header height 40 and next
                // header top 25 gives offset -15, so the header is drawn 15 px higher. Only the
                // first header below the top row is checked, because of the break.
                int nextTop = getChildAt(i).getTop() - getPaddingTop();
                if (nextTop < pinned.getHeight()) {
                    offset = nextTop - pinned.getHeight();
                }
                break;
            }
        }

        // save/restore keeps the translate and clip from affecting later drawing. Because this
        // runs after super.dispatchDraw, the header covers the rows beneath it.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        canvas.clipRect(0, 0, pinned.getWidth(), pinned.getHeight());
        pinned.draw(canvas);
        canvas.restore();
    }
}
