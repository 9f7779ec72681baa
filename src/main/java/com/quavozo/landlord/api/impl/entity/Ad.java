/*
 * Holds one advertisement picture's size, URL and sort key, with a comparator that orders ads by
 * that key.
 */
package com.quavozo.landlord.api.impl.entity;

import java.util.Comparator;

/**
 * 广告实体类
 */
public class Ad {

	public String picSize;
    public String picUrl;
    public String sort;

	public static class AdCompartor implements Comparator<Ad> {

		private boolean mAsc;

		public AdCompartor() {
			this(true);
		}

		public AdCompartor(boolean ascending) {
			mAsc = ascending;
		}

		/**
		 * Example: sort "3" against "10" gives -7 ascending and 7 descending. If both text
		 * comparisons throw, as with a null sort, the ads count as equal.
		 */
		@Override
		public int compare(Ad lhs, Ad rhs) {
			int compareResult = 0;
			try {
				int lhsSort = Integer.valueOf(lhs.sort);
				int rhsSort = Integer.valueOf(rhs.sort);
				
				compareResult = mAsc ? lhsSort - rhsSort : rhsSort - lhsSort;
			} catch (Exception Ex) {
				// sort is not numeric: fall back to text comparison
				try {
					compareResult = mAsc ? lhs.sort.compareToIgnoreCase(rhs.sort) : rhs.sort.compareToIgnoreCase(lhs.sort);
				} catch (Exception ex) {
				}
			}

			return compareResult;
		}
	}

	@Override
	public String toString() {
		return "Ad [picSize=" + picSize + ", picUrl=" + picUrl + ", sort="
				+ sort + "]";
	}
	
}
