package com.quavozo.landlord.widget.caldroid;

import android.view.View;

import java.util.Date;

/**
 * 日历事件的回调
 */
public abstract class CaldroidListener {

    /**
     * 点击某一天时调用, date 为那一天的零点(本地时区)
     */
    public abstract void onSelectDate(Date date, View view);

    /**
     * 长按某一天时调用
     */
    public void onLongClickDate(Date date, View view) {
    }

    /**
     * 显示的月份改变时调用, month 为 1 到 12
     */
    public void onChangeMonth(int month, int year) {
    }

    /**
     * 日历的视图创建完成后调用
     */
    public void onCaldroidViewCreated() {
    }
}
