package support.vx.t3party.pagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Extends OnPageChangeListener so the indicator itself can be registered on the ViewPager and
 * follow page changes.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * 设置ViewPager关联.
	 * 
	 * @param view
	 */
	void setViewPager(ViewPager view);

	/**
	 * 设置ViewPager关联, 并设置当前项目索引.
	 * 
	 * @param item
	 */
	void setViewPager(ViewPager view, int item);

	/**
	 * 设置当前项目索引.
	 * 
	 * @param item
	 */
	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * 通知数据发生变化.
	 */
	void notifyDataSetChanged();
}
