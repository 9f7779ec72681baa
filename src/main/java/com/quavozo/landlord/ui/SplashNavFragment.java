/*
 * Shows a swipeable intro of four full-page images with a circle indicator, and tells the host
 * activity when the user is done. onCreateView builds the pager, adapter and indicator, and
 * onActivityCreated wires the submit view. The submit view and the start button on the last page
 * both call OnNavSubmitListener.onSubmit on the activity, but only if the activity implements that
 * interface. Page selection hides the indicator on the last page and shows it on every other page.
 */
package com.quavozo.landlord.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavozo.landlord.R;

import support.vx.app.SupportFragment;
import support.vx.t3party.pagerindicator.CirclePageIndicator;

public class SplashNavFragment extends SupportFragment implements ViewPager.OnPageChangeListener {

    /**
     * Callback the host activity implements to learn that the user tapped submit or start; nothing
     * is sent if the activity does not implement it.
     */
    public interface OnNavSubmitListener {
        void onSubmit(SplashNavFragment page);
    }

    private View mSubmit;
    private ViewPager mPager;
    private NavAdapter mAdapter;
    private CirclePageIndicator mPagerIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splash_nav_fragment, container, false);
        mSubmit = findViewByID(view, R.id.submit);
        mPager = findViewByID(view, R.id.pager);
        mAdapter = new NavAdapter();
        mPager.setAdapter(mAdapter);
        mPagerIndicator = findViewByID(view, R.id.pagerIndicator);
        mPagerIndicator.setViewPager(mPager);
        // The page-change callbacks are registered on the indicator after it is bound to the
        // pager, so onPageSelected can toggle the indicator's own visibility.
        mPagerIndicator.setOnPageChangeListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The click handler is attached only if the layout supplied a submit view, so a layout
        // without one does not cause a null dereference.
        if (mSubmit != null) {
            mSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity activity = getActivity();
                    // An activity that does not implement the interface, or a null activity after
                    // detach, fails instanceof, so the tap is ignored.
                    if (activity instanceof SplashNavFragment.OnNavSubmitListener) {
                        SplashNavFragment.OnNavSubmitListener l = (SplashNavFragment.OnNavSubmitListener) activity;
                        l.onSubmit(SplashNavFragment.this);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pager and submit view references once the view hierarchy is torn down;
        // onCreateView assigns fresh ones if the view is rebuilt.
        mPager = null;
        mSubmit = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With four images getCount is 4, so position 3 hides the indicator and positions 0 to 2
        // show it again.
        if (position == mAdapter.getCount() - 1) {
            mPagerIndicator.setVisibility(View.GONE);
        } else {
            mPagerIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class NavAdapter extends PagerAdapter {

        /**
         * The array order sets the page order, and its length is the page count.
         */
        private final int[] mIds = new int[]{
                R.drawable.splash_nav_1,
                R.drawable.splash_nav_2,
                R.drawable.splash_nav_3,
                R.drawable.splash_nav_4,
        };

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added and returned as this page's key.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Uses getActivity(), so pages can only be built while the fragment is attached.
            View view = getActivity().getLayoutInflater().inflate(R.layout.splash_nav_fragment_item, container, false);
            View start = findViewByID(view, R.id.start);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof SplashNavFragment.OnNavSubmitListener) {
                        SplashNavFragment.OnNavSubmitListener l = (SplashNavFragment.OnNavSubmitListener) activity;
                        l.onSubmit(SplashNavFragment.this);
                    }
                }
            });
            ImageView image = findViewByID(view, R.id.image);
            image.setImageResource(mIds[position]);
            // Only the final page shows the start button: with 4 pages, position 3 is visible and
            // positions 0 to 2 are gone.
            if (position != getCount() - 1) {
                start.setVisibility(View.GONE);
            } else {
                start.setVisibility(View.VISIBLE);
            }

            // The adapter must add the page to the container itself; the returned view is also the
            // key that isViewFromObject compares.
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }
    }
}
