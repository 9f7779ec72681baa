package com.qmoney.tools;

/**
 * Stand-in for the QMoney (99bill) SDK's helpers: closing the SDK's waiting dialog. The stand-in
 * answers at once and shows no waiting dialog, so there is none to close.
 */
public class CommonUtils {

    public static void closeDialog() {
    }
}
