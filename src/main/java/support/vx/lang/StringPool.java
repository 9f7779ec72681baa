/*
 * Deduplicates equal strings so callers share one instance, holding pooled strings only weakly so
 * they can still be collected once no caller uses them.
 */
package support.vx.lang;

import java.util.WeakHashMap;

/**
 * 字符串池
 */
public class StringPool {

    private static final WeakHashMap<String, WeakObject<String>> mStringPool = new WeakHashMap<>();

    /**
     * 获取字符串的引用
     * <br/>如果字符串池中存在相应的String对象，则直接返回。否则将给定String对象
     * 存入字符串池，同时会返回它的引用
     */
    public static String intern(String string) {
        if (string == null) {
            return null;

        } else {
            synchronized (mStringPool) {
                // Lookup and insert share one lock because WeakHashMap is not thread-safe; a
                // cleared reference falls through and the given string replaces it.
                WeakObject<String> weakRef = mStringPool.get(string);   // 弱引用
                if (weakRef != null) {
                    String str = weakRef.get();
                    if (str != null) {
                        return str;
                    }
                }
                mStringPool.put(string, WeakObject.create(string));
                return string;
            }
        }
    }
}
