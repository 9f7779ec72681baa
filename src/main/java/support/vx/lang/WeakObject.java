/*
 * Weak reference whose equality follows its referent, so it can be used as a map key or value
 * matched by content; create returns null for a null object instead of an empty reference.
 */
package support.vx.lang;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * 弱引用
 *
 * @param <T> 对象
 */
public final class WeakObject<T> extends WeakReference<T> {

    /**
     * hash-code
     */
    protected final int hashCode;

    public WeakObject(T r) {
        super(r);
        // The hash is taken at construction and stays fixed after the referent is collected,
        // keeping a map entry in the same bucket; a null referent throws here.
        hashCode = r.hashCode();
    }

    public WeakObject(T r, ReferenceQueue<T> q) {
        super(r, q);
        hashCode = r.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || o.getClass() != this.getClass()) {
            return false;
        }

        WeakObject<?> otherWeakRef = (WeakObject<?>) o;
        T thisReferent = get();
        Object otherReferent = otherWeakRef.get();
        // Once either referent is collected, two references are unequal unless they are the same
        // object, so a cleared entry can no longer be found through another reference.
        if (thisReferent == null || otherReferent == null) {
            return false;
        }

        return (thisReferent == otherReferent || thisReferent.equals(otherReferent));
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    /**
     * 创建弱引用对象
     *
     * @param object 对象
     * @param <T>    泛型
     */
    public static <T> WeakObject<T> create(T object) {
        return object == null ? null : new WeakObject<T>(object);
    }

    /**
     * 创建弱引用对象
     *
     * @param object       对象
     * @param <T>          泛型
     * @param referenceQueue 引用队列
     */
    public static <T> WeakObject<T> create(T object, ReferenceQueue<T> referenceQueue) {
        return object == null ? null : new WeakObject<T>(object, referenceQueue);
    }
}
