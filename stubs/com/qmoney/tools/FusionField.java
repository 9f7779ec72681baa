package com.qmoney.tools;

import com.qmoney.base.MemCardInfo;
import com.qmoney.third.OrderInfo;

/**
 * Stand-in for the QMoney (99bill) SDK's shared fields: the order and card the app is paying with.
 */
public class FusionField {

    public static OrderInfo orderInfo;
    public static MemCardInfo memCardInfo;
}
