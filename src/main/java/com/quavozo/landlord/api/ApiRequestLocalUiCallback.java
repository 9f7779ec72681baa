/*
 * Runs subclass work on a background thread and forwards its reports to a UiCallback on the UI
 * thread. execute stores the callback, reports loading from the calling thread, then queues
 * onExecute, which itself calls onResponse for progress and results. An end report comes only from
 * the subclass or from a thrown exception.
 */
package com.quavozo.landlord.api;

import support.vx.app.SupportData;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.soup.SimpleRequest;

/**
 * 本地 api 请求(例如本地数据库), 在后台线程中执行 onExecute, 结果通过 UiCallback 在UI线程中回调
 * <br/>onExecute 通过 onResponse 报告进度和结果, 最后一次 isEnd 为 true; 抛出的异常作为结束回调
 */
public abstract class ApiRequestLocalUiCallback<T> extends SimpleRequest {

    /**
     * Set by each execute, replacing any earlier one; null means onResponse reports nothing.
     */
    private UiCallback<T> mUiCallback;

    public ApiRequestLocalUiCallback(Available available) {
        super(available);
    }

    protected abstract ApiResponseLocal<T> newApiResponseLocal();

    /**
     * 在后台线程中执行
     */
    protected abstract void onExecute() throws Exception;

    /**
     * 执行, 不需要结果
     */
    public void execute() {
        execute(null);
    }

    public void execute(UiCallback<T> uiCallback) {
        mUiCallback = uiCallback;
        // Loading report on the calling thread, before the work is queued.
        onResponse(null, null, null, false);
        SupportData.getInstance().postBackgroundRunnable(new Runnable() {
            @Override
            public void run() {
                // Skipped entirely, with no end report, if the request became unavailable while
                // queued.
                if (isAvailable()) {
                    try {
                        onExecute();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A thrown exception becomes the end report with a null response.
                        onResponse(null, null, e, true);
                    }
                }
            }
        });
    }

    /**
     * progressInfo 不为空时为进度, isEnd 为 true 时为结束, 其它为加载中
     */
    protected void onResponse(ApiResponseLocal<T> response, ProgressInfo progressInfo, Exception e, boolean isEnd) {
        // Read once into a local so the null check and the call use the same callback even if
        // execute runs again meanwhile.
        UiCallback<T> uiCallback = mUiCallback;
        if (uiCallback != null && isAvailable()) {
            uiCallback.post(this, response, progressInfo, e, isEnd);
        }
    }

    /**
     * UI线程回调
     * <br/>setFlagShow: 1 显示加载中, 2 显示进度, 4 显示结束, 默认 1|4
     */
    public static class UiCallback<T> {
        private static final int FLAG_SHOW_LOADING = 1;
        private static final int FLAG_SHOW_PROGRESS = 1 << 1;
        private static final int FLAG_SHOW_END = 1 << 2;

        private int mFlagShow = FLAG_SHOW_LOADING | FLAG_SHOW_END;

        public void setFlagShow(int flagShow) {
            mFlagShow = flagShow;
        }

        /**
         * Picks one kind per report (end before progress before loading), drops it if that bit is
         * not in mFlagShow, otherwise re-checks availability on the UI thread before calling the
         * hook.
         */
        private void post(final Available request, final ApiResponseLocal<T> response, final ProgressInfo progressInfo, final Exception e, boolean isEnd) {
            final int flag;
            if (isEnd) {
                flag = FLAG_SHOW_END;
            } else if (progressInfo != null) {
                flag = FLAG_SHOW_PROGRESS;
            } else {
                flag = FLAG_SHOW_LOADING;
            }
            if ((mFlagShow & flag) != flag) {
                return;
            }
            SupportData.getInstance().postUiRunnable(new Runnable() {
                @Override
                public void run() {
                    if (request.isAvailable()) {
                        if (flag == FLAG_SHOW_END) {
                            onShowEnd(response, e);
                        } else if (flag == FLAG_SHOW_PROGRESS) {
                            onShowProgress(response, progressInfo, e);
                        } else {
                            onShowLoading(response, e);
                        }
                    }
                }
            });
        }

        protected void onShowLoading(ApiResponseLocal<T> response, Exception e) {
        }

        protected void onShowProgress(ApiResponseLocal<T> response, ProgressInfo progressInfo, Exception e) {
        }

        protected void onShowEnd(ApiResponseLocal<T> response, Exception e) {
        }
    }
}
