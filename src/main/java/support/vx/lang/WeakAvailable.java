/*
 * Reports whether an object it holds only weakly is still usable, so checking does not keep that
 * object alive.
 */
package support.vx.lang;

import support.vx.util.AvailableUtil;

/**
 * 弱可用
 * <br/>如果引用的对象未被回收，且是可用的，则返回true。否则返回false
 */
public class WeakAvailable implements Available {

    /**
     * 弱引用对象
     */
    private final WeakObject<Object> mWeakObject;

    public WeakAvailable(Object object) {
        mWeakObject = WeakObject.create(object);
    }

    /**
     * 获取内部对象
     */
    public Object getObject() {
        return mWeakObject == null ? null : mWeakObject.get();
    }

    @Override
    public boolean isAvailable() {
        boolean result = false;
        if (mWeakObject != null) {
            Object object = mWeakObject.get();
            // An Available referent is asked through AvailableUtil; any other referent counts as
            // available until collected. A null constructor argument leaves the reference null,
            // which reads as unavailable.
            if (object instanceof Available) {
                result = AvailableUtil.isAvailable((Available) object);
            } else {
                result = (object != null);
            }
        }
        return result;
    }
}
