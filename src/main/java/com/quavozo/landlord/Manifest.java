/*
 * Declares the location service permission name as a constant, so code can reference it without
 * repeating the literal.
 */
package com.quavozo.landlord;

public final class Manifest {
    public static final class permission {
        /**
         * 百度定位
         */
        public static final String BAIDU_LOCATION_SERVICE =
                "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
