/*
 * Binds a list of strings to an existing WheelView and reports the chosen string when scrolling
 * stops. The constructor stores the list, the wheel and the start index, then wires everything up
 * in init. An adapter renders each string, and a change listener forces a redraw so the current
 * item is enlarged. A scroll listener records the settled index and passes its string to the
 * registered callback. The adapter receives the same list reference, so both read identical
 * entries.
 */
package com.quavozo.landlord.widget.wheel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavozo.landlord.R;
import com.quavozo.landlord.widget.wheel.adapter.AbstractWheelTextAdapter;

import java.util.List;

/**
 * 封装一个滚轮选择控件
 * <p/>
 * 可以接收外部传递的值,并滚动到对应数值
 */
public class SimpleDnameWheelView {

    private Context mContext;

    private List<String> mDataList;

    private WheelView mWheelView;

    private int mCurrentItem = 2;


    private WheelViewDataAdapter mAdapter;

    public SimpleDnameWheelView(Context context, List<String> mDataList, WheelView wheelView, int currentItem) {
        this.mContext = context;
        this.mDataList = mDataList;
        this.mWheelView = wheelView;
        this.mCurrentItem = currentItem;
        init();
    }

    public SimpleDnameWheelView(Context context, List<String> mDataList, WheelView wheelView) {
        // Without an explicit index, the wheel starts at index 3.
        this(context, mDataList, wheelView, 3);
    }

    private void init() {

        mWheelView.setVisibleItems(5);
        mAdapter = new WheelViewDataAdapter(mContext, mDataList, mWheelView);
        mWheelView.setViewAdapter(mAdapter);
        // The adapter sizes rows by the wheel's current index when it binds them, so every change
        // must invalidate it. Otherwise the previous item would stay large.
        mWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mAdapter.forceUpdate();
            }
        });
        mWheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Only a finished scroll updates mCurrentItem and notifies the callback;
                // intermediate changes just redraw.
                mCurrentItem = wheel.getCurrentItem();
                // The callback is called without a null check, so setOnScrollerWheelViewListener
                // has to be called before the first scroll ends.
                mOnScrollerWheelViewListener.OnScrolled(mDataList.get(mCurrentItem));
            }
        });

        // The starting index is set last, after the adapter and listeners are attached to the
        // wheel.
        mWheelView.setCurrentItem(mCurrentItem);

    }

    /**
     * 更新滚轮的数据
     */
    class WheelViewDataAdapter extends AbstractWheelTextAdapter {

        private WheelView mWheelView;
        private List<String> mDataList;

        protected WheelViewDataAdapter(Context context, List<String> data, WheelView wheelView) {
            super(context, R.layout.wheel_view_item, 0);
            this.mDataList = data;
            this.mWheelView = wheelView;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // The base adapter supplies the row view; the text and size are then set from the list
            // by index.
            View view = super.getItem(index, convertView, parent);
            TextView item = (TextView) view.findViewById(R.id.itemText);
            item.setText(mDataList.get(index));
            int currentItem = mWheelView.getCurrentItem();
            // Sizes are in scaled pixels: 18 for the current index and 12 for every other row. For
            // example, with current item 3, only row 3 is drawn at 18.
            if (currentItem == index) {
                item.setTextSize(18);
            } else {
                item.setTextSize(12);
            }
            return view;
        }

        @Override
        public int getItemsCount() {
            return mDataList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return mDataList.get(index);
        }

        /**
         * Exposes the base adapter's invalidation event to the change listener in init, so getItem
         * can reapply the sizes.
         */
        public void forceUpdate() {
            notifyDataInvalidatedEvent();
        }
    }

    private OnScrollerWheelViewListener mOnScrollerWheelViewListener;

    public void setOnScrollerWheelViewListener(OnScrollerWheelViewListener listener) {
        this.mOnScrollerWheelViewListener = listener;
    }

    public interface OnScrollerWheelViewListener {
        //选中的回调
        public void OnScrolled(String scrollData);
    }

}
