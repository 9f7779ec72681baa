/*
 * Builds and fills the item views of a wheel from a count and per-index text that subclasses
 * supply. getItem reuses a passed view or creates one: either a padded plain TextView or a view
 * inflated from the item layout. It then finds the TextView to fill and sets the text. For the
 * plain TextView only, it also applies the color and size held in the adapter. Observers
 * registered here are told through notifyDataInvalidatedEvent when the items must be rebuilt.
 */
package com.quavozo.landlord.widget.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮的文本适配器
 * <p/>
 * 子类给出条目数量和每一项的文本; 条目视图由 itemResource 布局生成, 为 0 时直接使用一个 TextView。
 * itemTextResource 为布局中显示文本的 TextView 的 id, 为 0 时布局的根视图如果是 TextView 就用它显示文本,
 * 否则文本由子类自己设置。
 */
public abstract class AbstractWheelTextAdapter {

    /**
     * 默认的文字颜色和大小
     */
    private static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    /**
     * Passed to TextView.setTextSize(float), so the unit is scaled pixels (sp).
     */
    private static final int DEFAULT_TEXT_SIZE = 24;

    protected Context context;
    protected LayoutInflater inflater;

    protected int itemResourceId;
    protected int itemTextResourceId;

    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;

    private List<DataSetObserver> datasetObservers;

    /**
     * @param itemResource     条目布局, 0 表示使用一个 TextView
     * @param itemTextResource 条目布局中显示文本的 TextView 的 id
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 条目数量
     */
    public abstract int getItemsCount();

    /**
     * 第 index 项显示的文本
     */
    protected abstract CharSequence getItemText(int index);

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * 返回第 index 项的视图; convertView 不为空时复用它。超出范围返回 null。
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes yield null rather than a view, and so does every index when
        // getItemsCount() is zero or negative.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = createView(itemResourceId, parent);
        }
        // With itemTextResourceId set, a view with that id must be a TextView or the cast in
        // getTextView throws ClassCastException; a null result means the subclass fills the view
        // itself.
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            // Style is reapplied on each call, so a reused plain TextView picks up a textSize
            // changed since it was created; inflated layouts keep their own styling.
            if (itemResourceId == 0) {
                configureTextView(textView);
            }
        }
        return convertView;
    }

    /**
     * 设置 TextView 的样式, 只作用于 itemResource 为 0 时生成的 TextView
     */
    protected void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(textSize);
        view.setLines(1);
        view.setBackgroundColor(Color.TRANSPARENT);
    }

    private TextView getTextView(View view, int textResource) {
        if (textResource == 0) {
            return view instanceof TextView ? (TextView) view : null;
        }
        return (TextView) view.findViewById(textResource);
    }

    private View createView(int resource, ViewGroup parent) {
        if (resource == 0) {
            TextView textView = new TextView(context);
            // Converts 8 dp to pixels; at density 2.0 this gives 16 px above and below the text.
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(0, padding, 0, padding);
            return textView;
        }
        // attachToRoot is false so the wheel adds the view itself; parent only lets the layout's
        // params resolve.
        return inflater.inflate(resource, parent, false);
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        if (datasetObservers == null) {
            datasetObservers = new ArrayList<DataSetObserver>();
        }
        datasetObservers.add(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }

    /**
     * 通知滚轮数据已失效, 滚轮会重新生成条目视图
     */
    protected void notifyDataInvalidatedEvent() {
        if (datasetObservers != null) {
            // Iterates over a copy so an observer may unregister itself inside onInvalidated
            // without a ConcurrentModificationException.
            for (DataSetObserver observer : new ArrayList<DataSetObserver>(datasetObservers)) {
                observer.onInvalidated();
            }
        }
    }
}
