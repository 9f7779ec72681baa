package support.vx.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 列表Adapter的基类
 * <br/>数据的增删(add、addAll、insert、remove、clear)与通知都由{@link ArrayAdapter}完成，子类实现getView
 *
 * @param <T> 数据类型
 */
public class ArrayAdapterSupport<T> extends ArrayAdapter<T> {

    /**
     * @param context  context
     * @param resource 行布局，子类自己创建行视图时传0
     */
    public ArrayAdapterSupport(Context context, int resource) {
        // With resource 0, ArrayAdapter has no row layout to inflate, so the subclass must build
        // its own rows.
        super(context, resource);
    }
}
