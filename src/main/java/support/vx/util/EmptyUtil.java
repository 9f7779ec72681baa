/*
 * Null-or-empty checks for text, collections, maps and arrays, plus a fallback that only tests for
 * null. Java picks the overload from the argument's static type at compile time. So a list passed
 * as Object uses the null-only version, and an empty list then counts as not empty.
 */
package support.vx.util;

import java.util.Collection;
import java.util.Map;

/**
 * 判空工具
 */
public class EmptyUtil {

    /**
     * null 或长度为0的字符串
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * null 或没有元素的集合
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * null 或没有元素的Map
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * null 或长度为0的数组
     */
    public static boolean isEmpty(Object[] array) {
        // Only the length counts; an array holding nothing but nulls is not empty.
        return array == null || array.length == 0;
    }

    /**
     * 其它对象只判断是否为null
     */
    public static boolean isEmpty(Object object) {
        return object == null;
    }
}
