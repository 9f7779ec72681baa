/*
 * Pairs with a list adapter to request the next page once the last row is bound. getViewSwipe
 * checks the caller's flags and the wrapped adapter's count, then posts onLoadMore to the main
 * thread. mMoreLoading stays true after a trigger until the caller clears it, so each page end
 * fires a single request.
 */
package support.vx.widget.swipe;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 加载更多(分页)
 * <br/>列表的Adapter在getView中调用{@link #getViewSwipe(int, View, ViewGroup)}，
 * 当最后一行被显示、还有更多数据(setHasMore(true))且没有正在加载时，标记为正在加载并通知{@link OnLoadMoreListener#onLoadMore()}；
 * 加载结束后调用setMoreLoading(false)，之后显示到最后一行时才会再次加载。
 *
 * @param <T> 列表的Adapter
 */
public class SwipeAdapter<T extends Adapter> {

    /**
     * 加载更多的监听
     */
    public interface OnLoadMoreListener {
        /** 需要加载下一页，在UI线程中调用 */
        void onLoadMore();
    }

    /**
     * Bound to the main looper, so onLoadMore runs on the UI thread.
     */
    private final Handler mHandlerUi = new Handler(Looper.getMainLooper());
    private T mAdapter;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mHasMore;
    private boolean mMoreLoading;

    public void setAdapter(T adapter) {
        mAdapter = adapter;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * 是否还有更多数据(下一页)
     */
    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    /**
     * 是否正在加载更多，加载结束后设置为false
     */
    public void setMoreLoading(boolean moreLoading) {
        mMoreLoading = moreLoading;
    }

    /**
     * 在Adapter的getView中调用，由此判断是否开始加载更多
     * <br/>onLoadMore在getView之外(UI线程的下一个消息)执行，避免在列表布局过程中修改数据
     *
     * @return convertView，行视图仍由Adapter自己创建
     */
    public View getViewSwipe(int position, View convertView, ViewGroup parent) {
        // Example: with count 20, only position 19 or higher triggers. With count 0, the test is
        // position >= -1, which any position passes. Setting mMoreLoading before posting blocks
        // repeat triggers from later getView calls.
        if (mHasMore && !mMoreLoading && mAdapter != null && position >= mAdapter.getCount() - 1) {
            mMoreLoading = true;
            mHandlerUi.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the message runs, so it is the one set at that
                    // moment, not at posting.
                    OnLoadMoreListener listener = mOnLoadMoreListener;
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
            });
        }
        return convertView;
    }
}
