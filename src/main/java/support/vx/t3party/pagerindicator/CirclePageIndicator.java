/*
 * Draws one dot per ViewPager page in a centered row, with the current page's dot in the fill
 * color. setViewPager must run before setCurrentItem: it subscribes this view to the pager, reads
 * the current item and requests layout. The page count is read from the adapter each time the view
 * is measured and drawn, so notifyDataSetChanged only needs to re-layout and redraw. Page
 * selection updates mCurrentPage and redraws, and every page event is forwarded to the optional
 * outer listener.
 */
package support.vx.t3party.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页面指示器
 * <br/>ViewPager每一页一个圆点，水平居中排列，当前页的圆点为实心高亮色，其它为灰色。
 * <br/>指示器注册为ViewPager的OnPageChangeListener，收到的翻页事件再转给{@link #setOnPageChangeListener(ViewPager.OnPageChangeListener)}设置的监听。
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private static final int COLOR_FILL = 0xFF1F6FD1;
    private static final int COLOR_PAGE = 0x88888888;

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 3 dp plus half a pixel; at density 2 that is 6.5 px.
        mRadius = 3 * getResources().getDisplayMetrics().density + 0.5f;
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintPage.setColor(COLOR_PAGE);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(COLOR_FILL);
    }

    /**
     * 页数，没有关联ViewPager或者没有Adapter时为0
     */
    private int getPageCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Dot centers are three radii apart, which leaves one radius of empty space between
        // neighboring dots.
        float gap = mRadius * 3;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float totalWidth = gap * (count - 1);
        // The dots are centered by the span between the first and last centers. For example,
        // radius 6.5, 4 pages and 200 px of content give gap 19.5 and span 58.5, so the first
        // center is at paddingLeft + 70.75.
        float startX = getPaddingLeft() + (contentWidth - totalWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = startX + gap * i;
            // If mCurrentPage falls outside 0..count-1, every dot is drawn in the page color and
            // none is highlighted.
            canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired width reserves three radii per page and counts at least one page, so an
        // unbound indicator still asks for room for one dot. resolveSize then fits this to the
        // parent's spec.
        int width = resolveSize((int) (mRadius * 3 * Math.max(getPageCount(), 1)) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // The desired height is the dot diameter truncated to an int, plus one pixel, plus
        // vertical padding.
        int height = resolveSize((int) (mRadius * 2) + 1 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * 关联ViewPager；同一个ViewPager换了Adapter后再次调用，按新的页数重画
     */
    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager != null) {
            // The view unsubscribes from the old pager first, so rebinding the same pager does not
            // register this listener twice.
            mViewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        // Layout is requested because a new adapter can change the page count and therefore the
        // desired width.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int item) {
        setViewPager(view);
        setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        // The highlight is set here directly rather than waiting for onPageSelected to arrive from
        // the pager.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The selection is recorded and drawn before the outer listener is told.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
