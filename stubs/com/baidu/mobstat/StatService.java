package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu mobile statistics (com.baidu.mobstat.StatService): it sends nothing and only
 * records each call (which call, for which screen) in memory, the most recent 100.
 */
public class StatService {

    private static final int MAX_RECORDS = 100;
    private static final List<String> sRecords = new ArrayList<String>();

    public static void onResume(Context context) {
        record("onResume", context);
    }

    public static void onPause(Context context) {
        record("onPause", context);
    }

    private static synchronized void record(String call, Context context) {
        if (sRecords.size() == MAX_RECORDS) {
            sRecords.remove(0);
        }
        sRecords.add(call + " " + (context == null ? null : context.getClass().getName()));
    }
}
