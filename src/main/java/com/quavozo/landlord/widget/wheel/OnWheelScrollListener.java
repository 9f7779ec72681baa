package com.quavozo.landlord.widget.wheel;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {

  /**
   * 开始滚动时调用
   *
   * @param wheel 当前滚动view
   */
  void onScrollingStarted(WheelView wheel);

  /**
   * 在滚动状态结束时调用
   *
   * @param wheel 当前滚动view
   */
  void onScrollingFinished(WheelView wheel);
}
