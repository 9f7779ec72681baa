package com.quavozo.landlord.widget.wheel;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */
public interface OnWheelChangedListener {

  /**
   * 滚动时调用
   *
   * @param wheel    当前滚动的wheel
   * @param oldValue 上一次值
   * @param newValue 现在的值
   */
  void onChanged(WheelView wheel, int oldValue, int newValue);
}
