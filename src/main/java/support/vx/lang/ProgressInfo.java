package support.vx.lang;

/**
 * 进度信息
 */
public class ProgressInfo {

    /**
     * Max
     * <br/>如果小于或等于0，表示为不确定模式
     */
    private long mMax;

    /**
     * 进度
     */
    private long mProgress;

    /**
     * 进度信息
     */
    public ProgressInfo() {
    }

    /**
     * 进度信息
     *
     * @param max      max
     * @param progress 进度
     */
    public ProgressInfo(long max, long progress) {
        mMax = max;
        mProgress = progress;
    }

    /**
     * 设置 max、progress
     *
     * @param max      max
     * @param progress 进度
     */
    public void set(long max, long progress) {
        // Updates both values together and notifies once, and only when something changed.
        if (mMax != max || mProgress != progress) {
            mMax = max;
            mProgress = progress;
            notifyUpdate();
        }
    }

    /**
     * 设置 max
     *
     * @param max max
     */
    public void setMax(long max) {
        // Setting an equal value is a no-op and fires no update callback.
        if (mMax != max) {
            mMax = max;
            notifyUpdate();
        }
    }

    /**
     * 获取max
     */
    public long getMax() {
        return mMax;
    }

    /**
     * 设置进度
     *
     * @param progress 当前进度
     */
    public void setProgress(long progress) {
        if (mProgress != progress) {
            mProgress = progress;
            notifyUpdate();
        }
    }

    /**
     * 获取当前进度
     */
    public long getProgress() {
        return mProgress;
    }

    /**
     * 设置当前进度
     *
     * @param progressInfo 进度信息
     * @param progress     当前进度
     */
    public static void setProgress(ProgressInfo progressInfo, long progress) {
        if (progressInfo != null) {
            progressInfo.setProgress(progress);
        }
    }

    /**
     * 设置最大进度
     *
     * @param progressInfo 进度信息
     * @param max          最大进度
     */
    public static void setMax(ProgressInfo progressInfo, long max) {
        if (progressInfo != null) {
            progressInfo.setMax(max);
        }
    }

    /**
     * 是否进度结束
     */
    public boolean isProgressFinished() {
        final long max = getMax();
        final long progress = getProgress();
        // A max of 0 or less means indeterminate, which never counts as finished.
        return max > 0 && max == progress;
    }

    private void notifyUpdate() {
        onUpdate();
    }

    /**
     * 内容更新时，回调
     */
    protected void onUpdate() {
    }

    /**
     * 获取进度百分比
     * <br/>0代表未开始，100代表已完成
     * <br/>如果返回负数，则表示不是合适的百分比
     */
    public float getProgressPercent() {
        final long max = getMax();
        final long progress = getProgress();
        // Example: max 200, progress 50 gives 25.0; out of range or indeterminate gives -1.
        return max > 0 && progress >= 0 && progress <= max ? ((1.0f * progress / max) * 100) : -1;
    }
}
