package com.quavozo.landlord.widget.wheel;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);

    /**
     * 获取文本的最大长度
     *
     * @return the maximum length of item texts or -1 by default
     */
    public int getMaximumLength();
}
