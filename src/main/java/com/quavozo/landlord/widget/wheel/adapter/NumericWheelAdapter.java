/*
 * Maps each wheel index to the integer minValue + index; minValue 5 and maxValue 9 give five
 * items, index 2 showing 7.
 */
package com.quavozo.landlord.widget.wheel.adapter;

import android.content.Context;

/**
 * 数字滚轮适配器: 依次显示 minValue 到 maxValue 的整数, 第 0 项为 minValue
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context, 0, 0);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return Integer.toString(minValue + index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Both bounds are inclusive; when maxValue is below minValue the count is zero or negative
        // and the base getItem returns null for every index.
        return maxValue - minValue + 1;
    }
}
