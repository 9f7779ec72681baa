/*
 * Binds a list of strings to an existing WheelView and keeps the settled index only in its own
 * field, with no outward callback. init shows five visible rows and installs an adapter that
 * highlights the current item. It redraws on every change and records the index when scrolling
 * finishes. Callers that need the selection read it from the WheelView itself, as
 * SimpleWheelViewDialog does.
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
public class SimpleWheelView {

    private Context mContext;

    private List<String> mDataList;

    private WheelView mWheelView;

    private int mCurrentItem = 2;


    private WheelViewDataAdapter mAdapter;

    public SimpleWheelView(Context context, List<String> mDataList, WheelView wheelView, int currentItem) {
        this.mContext = context;
        this.mDataList = mDataList;
        this.mWheelView = wheelView;
        this.mCurrentItem = currentItem;
        init();
    }

    public SimpleWheelView(Context context, List<String> mDataList, WheelView wheelView) {
        this(context, mDataList, wheelView, 3);
    }

    private void init() {

        mWheelView.setVisibleItems(5);
        mAdapter = new WheelViewDataAdapter(mContext, mDataList, mWheelView);
        mWheelView.setViewAdapter(mAdapter);
        // Every index change triggers a redraw, because getItem decides size and colour from the
        // wheel's current index when it binds a row.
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
                mCurrentItem = wheel.getCurrentItem();
            }
        });

        // The starting position is applied only after the adapter and both listeners are attached.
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
            View view = super.getItem(index, convertView, parent);
            TextView item = (TextView) view.findViewById(R.id.itemText);
            item.setText(mDataList.get(index));
            int currentItem = mWheelView.getCurrentItem();
            // Only the current row gets size 18 and the color_light_text colour. Other rows get
            // size 12 and keep whatever colour their view already has.
            if (currentItem == index) {
                item.setTextSize(18);
                item.setTextColor(view.getResources().getColor(R.color.color_light_text));
            } else {
                item.setTextSize(12);
            }
            return view;
        }

        @Override
        public int getItemsCount() {
            // The count is read live from the list passed in by the caller.
            return mDataList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return mDataList.get(index);
        }

        /**
         * Called by the change listener in init to invalidate the rows, so highlighting follows
         * the new current item.
         */
        public void forceUpdate() {
            notifyDataInvalidatedEvent();
        }
    }

}
