/*
 * Adapter contract giving an item count and an icon resource per index.
 */
package support.vx.t3party.pagerindicator;

public interface IconPagerAdapter {
	/**
	 * 获得当前的数目.
	 * 
	 * @return
	 */
	int getCount();

	int getIconResId(int index);
}
