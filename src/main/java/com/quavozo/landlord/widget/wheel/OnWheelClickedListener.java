package com.quavozo.landlord.widget.wheel;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called whenever a wheel item is clicked
 */
public interface OnWheelClickedListener {

  /**
   * 点击item时调用
   *
   * @param wheel 当前滚动view
   * @param item  当前点击的item
   */
  void onItemClicked(WheelView wheel, int item);
}
