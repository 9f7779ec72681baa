package support.vx.lang;

/**
 * Object 包装器
 *
 * @param <T> 对象
 */
public class ObjectWrapper<T> {

    /**
     * 对象
     */
    private T mObject;

    /**
     * 获取对象
     */
    public T get() {
        return mObject;
    }

    /**
     * 设置对象
     *
     * @param object object
     */
    public void set(T object) {
        // No synchronization; sharing across threads needs outside coordination.
        mObject = object;
    }
}
