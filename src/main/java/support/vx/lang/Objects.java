/*
 * Provides null-tolerant equality, a null check that throws, and a test for whether an object is a
 * Context, support Fragment or View, the types that hold on to a user interface.
 */
package support.vx.lang;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Object工具
 */
public class Objects {

    /**
     * 两者都为null，或者equals
     */
    public static boolean equals(Object a, Object b) {
        // a == b covers both null and the same instance. Otherwise a's equals decides, so the
        // result depends on argument order when equals is not symmetric.
        return a == b || (a != null && a.equals(b));
    }

    /**
     * @throws NullPointerException object为null时
     */
    public static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    /**
     * 交给其它线程持有时是否需要弱引用
     * <br/>Context、Fragment、View 持有界面，被后台任务强引用会造成泄漏，需要弱引用
     */
    public static boolean isWeakInThread(Object object) {
        return object instanceof Context
                || object instanceof Fragment
                || object instanceof View;
    }
}
