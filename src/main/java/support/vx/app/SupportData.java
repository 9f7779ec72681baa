/*
 * Holds the process-wide framework data: one instance, possibly a subclass built by reflection,
 * plus helper data objects it restores, creates and saves in one fixed list order. init publishes
 * the instance and its ApplicationWrapper, reads package facts and builds the helper list on the
 * calling thread. It then queues initAsync on the built-in background handler, which restores
 * settings, creates the helpers, runs onInitAsync, saves, and starts the background task in the
 * pool. Settings changes from any thread set flags and queue at most one save at a time on that
 * same handler, so restore and saves never overlap. ApplicationWrapper keeps weak references to
 * live SupportActivity instances in stacking order and fans lifecycle events out to this object
 * and registered callbacks.
 */
package support.vx.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import support.vx.app.ext.ApkManagerData;
import support.vx.app.ext.ExternalSupportData;
import support.vx.app.ext.HttpData;
import support.vx.app.ext.InnerTmpDirData;
import support.vx.app.ext.PublicTmpDirData;
import support.vx.app.ext.SimpleFileDownloadData;
import support.vx.app.ext.database.SupportDatabaseData;
import support.vx.imageloader.ImageManagerData;
import support.vx.lang.Logx;
import support.vx.lang.WeakHandler;
import support.vx.thread.ThreadPoolFactory;

/**
 * 数据集 框架核心
 * <br/>进程内唯一，在Application onCreate中由{@link #init(Context, String)}创建(可以是子类)，之后通过{@link #getInstance()}获取。
 * <br/>初始化分为两步：init时在调用线程中创建外部数据(ExternalSupportData)；之后在内建后台线程中恢复设置、
 * 执行外部数据的onCreate与{@link #onInitAsync()}，完成后{@link #isInitComplete()}为true，
 * 再在后台线程池中执行{@link #onStartBackgroundTask()}。
 * <br/>设置保存在SharedPreferences中，发生变化时在内建后台线程中保存。
 */
public class SupportData {

    /** 设置文件名 */
    private static final String SETTINGS_NAME = "support_data_settings";
    /** 导航页是否已经显示过 */
    private static final String KEY_NAV_ALREADY_SHOW = "key_nav_already_show";
    /** 框架数据库 */
    private static final String SUPPORT_DB_NAME = "supportdb";
    private static final int SUPPORT_DB_VERSION = 1;

    /**
     * Volatile so an instance set in init on one thread is seen by getInstance on any other.
     */
    private static volatile SupportData sInstance;
    private static volatile ApplicationWrapper sApplicationWrapper;

    protected String mClassName = getClass().getSimpleName();

    private Context mContext;
    /** 内建后台线程(与 SupportActivity 的 mHandlerBackground 同一线程)，初始化与保存设置在此顺序执行 */
    private Handler mHandlerBackground;

    private String mPackageName;
    private int mVersionCode;
    private String mVersionName;
    private boolean mDebugVersion;

    private List<ExternalSupportData> mExternalSupportDataList;
    private ImageManagerData mImageManagerData;
    private HttpData mHttpData;
    private PublicTmpDirData mPublicTmpDirData;
    private InnerTmpDirData mInnerTmpDirData;
    private SupportDatabaseData mSupportDatabaseData;
    private ApkManagerData mApkManagerData;
    private SimpleFileDownloadData mSimpleFileDownloadData;

    private volatile boolean mSettingsRestored;
    private volatile boolean mInitComplete;
    /** 本类(及子类)自身的设置已经变化，尚未保存 */
    private boolean mSettingsChanged;
    /** 已经有一个保存设置的任务在排队 */
    private boolean mSaveSettingsPosted;

    private volatile boolean mNavAlreadyShow;
    /** 本进程中是否已经创建过Splash */
    private volatile boolean mSplashAlreadyShow;

    /**
     * 创建并初始化数据集
     *
     * @param context   context
     * @param className SupportData 或其子类的类名，子类需要有public无参构造方法
     */
    public static void init(Context context, String className) {
        SupportData data;
        try {
            // Needs a public no-argument constructor; any failure, including a class that is not a
            // SupportData (the cast's ClassCastException), is rethrown as IllegalArgumentException
            // and init stops.
            data = (SupportData) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("不能创建SupportData " + className, e);
        }
        // 外部数据在构造时即通过getInstance获取数据集，所以先设置实例
        sInstance = data;
        // Set before onInit runs, so activity dispatches through getApplicationWrapper work from
        // the start of initialization.
        sApplicationWrapper = new ApplicationWrapper(data);
        // The application context is kept, so the singleton does not hold an Activity.
        data.onInit(context.getApplicationContext());
    }

    /**
     * 数据集，init之前为null
     */
    public static SupportData getInstance() {
        return sInstance;
    }

    /**
     * 分发 SupportActivity 生命周期等回调
     */
    public static ApplicationWrapper getApplicationWrapper() {
        return sApplicationWrapper;
    }

    private void onInit(Context context) {
        mContext = context;
        mPackageName = context.getPackageName();
        // Tests the debuggable manifest flag as a bit of ApplicationInfo.flags.
        mDebugVersion = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(mPackageName, 0);
            mVersionCode = packageInfo.versionCode;
            mVersionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandlerBackground = WeakHandler.create(false, this, null);

        Logx.d("%s init %s version:%s(%d)", mClassName, mPackageName, mVersionName, mVersionCode);

        onInitPrepareHook();

        // Filled locally and stored only after attachExternalSupportData returns, so
        // mExternalSupportDataList is still null while subclasses attach.
        List<ExternalSupportData> externalSupportDataList = new ArrayList<ExternalSupportData>();
        attachExternalSupportData(externalSupportDataList);
        mExternalSupportDataList = externalSupportDataList;

        // Queued, not run, so init returns at once. A save queued before this task runs first but
        // returns early, since settings are not yet restored. Its change flags stay set for the
        // save inside initAsync.
        mHandlerBackground.post(new Runnable() {
            @Override
            public void run() {
                initAsync();
            }
        });
    }

    /**
     * 在内建后台线程中执行：恢复设置，外部数据onCreate，onInitAsync
     */
    private void initAsync() {
        SharedPreferences settings = getSettings();
        // Own settings first, then each helper in list order; the volatile mSettingsRestored is
        // set only after all have read, so other threads see a finished restore.
        onRestoreSettings(settings);
        for (ExternalSupportData externalSupportData : mExternalSupportDataList) {
            externalSupportData.onRestoreSettings(settings);
        }
        mSettingsRestored = true;
        Logx.d(mClassName + " settings restored");

        // 外部数据按加入的顺序创建，后加入的可以使用先加入的
        for (ExternalSupportData externalSupportData : mExternalSupportDataList) {
            externalSupportData.onCreate();
        }

        onInitAsync();

        // 恢复期间发生的变化在此保存
        saveSettings();

        mInitComplete = true;
        Logx.d(mClassName + " init complete");

        // Run in the shared pool, not on the built-in handler, so long work here does not hold up
        // queued saves.
        ThreadPoolFactory.postBackgroundRunnable(new Runnable() {
            @Override
            public void run() {
                onStartBackgroundTask();
            }
        });
    }

    private SharedPreferences getSettings() {
        return mContext.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 初始化之前(创建外部数据之前)，在init的调用线程中执行
     */
    protected void onInitPrepareHook() {
    }

    /**
     * 加入外部数据，子类先调用super，再加入自己的外部数据
     */
    protected void attachExternalSupportData(List<ExternalSupportData> externalSupportDataList) {
        // This order, ImageManagerData first and SimpleFileDownloadData last, is the order of
        // restore, onCreate and save; a subclass calling super first puts its own helpers after
        // these.
        mImageManagerData = new ImageManagerData();
        mHttpData = new HttpData();
        mPublicTmpDirData = new PublicTmpDirData();
        mInnerTmpDirData = new InnerTmpDirData();
        mSupportDatabaseData = new SupportDatabaseData(SUPPORT_DB_NAME, SUPPORT_DB_VERSION);
        mApkManagerData = new ApkManagerData();
        mSimpleFileDownloadData = new SimpleFileDownloadData();

        externalSupportDataList.add(mImageManagerData);
        externalSupportDataList.add(mHttpData);
        externalSupportDataList.add(mPublicTmpDirData);
        externalSupportDataList.add(mInnerTmpDirData);
        externalSupportDataList.add(mSupportDatabaseData);
        externalSupportDataList.add(mApkManagerData);
        externalSupportDataList.add(mSimpleFileDownloadData);
    }

    /**
     * 恢复设置，在内建后台线程中执行
     */
    protected void onRestoreSettings(SharedPreferences settings) {
        // Defaults to false, so needShowNav is true on first run or whenever no saved value
        // exists.
        mNavAlreadyShow = settings.getBoolean(KEY_NAV_ALREADY_SHOW, false);
    }

    /**
     * 保存设置，在内建后台线程中执行
     */
    protected void onSaveSettings(SharedPreferences.Editor settingsEditor) {
        settingsEditor.putBoolean(KEY_NAV_ALREADY_SHOW, mNavAlreadyShow);
    }

    /**
     * 外部数据都已创建之后，在内建后台线程中执行
     */
    protected void onInitAsync() {
        Logx.d(mClassName + " onInitAsync");
    }

    /**
     * 初始化完成之后，在后台线程池中执行一次
     * <br/>调试版本中启动性能分析程序
     */
    protected void onStartBackgroundTask() {
        // Release builds do nothing here.
        if (isDebugVersion()) {
            new PerformanceAnalysisTask().start();
        }
    }

    /**
     * 设置已经恢复
     */
    public boolean isSettingsRestored() {
        return mSettingsRestored;
    }

    /**
     * 初始化已经完成
     */
    public boolean isInitComplete() {
        return mInitComplete;
    }

    /**
     * 通知本数据集的设置已经变化，稍后在内建后台线程中保存
     */
    protected void notifySettingsChanged() {
        // Locked because it is set from any calling thread and read-and-cleared by saveSettings on
        // the background thread.
        synchronized (this) {
            mSettingsChanged = true;
        }
        postSaveSettings();
    }

    /**
     * 通知某个外部数据的设置已经变化，稍后在内建后台线程中保存
     */
    public void notifyExternalSettingsChanged() {
        // Does not set mSettingsChanged; saveSettings instead asks each helper through
        // isExternalSettingsChanged.
        postSaveSettings();
    }

    private void postSaveSettings() {
        // At most one save runnable is queued; three changes made before it runs queue one save
        // that writes all three.
        synchronized (this) {
            if (mSaveSettingsPosted) {
                return;
            }
            mSaveSettingsPosted = true;
        }
        mHandlerBackground.post(new Runnable() {
            @Override
            public void run() {
                synchronized (SupportData.this) {
                    // Cleared before saving, so a change made while this save runs queues another
                    // save instead of being skipped.
                    mSaveSettingsPosted = false;
                }
                saveSettings();
            }
        });
    }

    /**
     * 保存变化了的设置
     * <br/>恢复设置之前不保存，否则会用默认值覆盖已保存的设置；恢复之后的初始化过程会再保存一次
     */
    private void saveSettings() {
        if (!mSettingsRestored) {
            return;
        }
        SharedPreferences.Editor editor = getSettings().edit();
        boolean changed;
        synchronized (this) {
            // Read and clear in one locked step so a change set between them cannot be lost.
            changed = mSettingsChanged;
            mSettingsChanged = false;
        }
        if (changed) {
            onSaveSettings(editor);
        }
        for (ExternalSupportData externalSupportData : mExternalSupportDataList) {
            if (externalSupportData.isExternalSettingsChanged()) {
                // 先清除标记，保存期间再次发生的变化会触发下一次保存
                externalSupportData.notifySettingsChangedCommit();
                externalSupportData.onSaveSettings(editor);
                changed = true;
            }
        }
        // Nothing is written when neither this object nor any helper changed; commit writes
        // synchronously on this background thread.
        if (changed) {
            editor.commit();
            Logx.d(mClassName + " settings saved");
        }
    }

    /**
     * 是否需要显示导航页，在调用{@link #notifyNavAlreadyShow()}之前一直需要显示
     * <br/>设置恢复之后才有意义
     */
    public boolean needShowNav() {
        // Before settings are restored this reads the default false and returns true.
        return !mNavAlreadyShow;
    }

    /**
     * 导航页已经显示，以后不再显示
     */
    public void notifyNavAlreadyShow() {
        // Only the first call marks a change; later calls return without queuing a save.
        if (!mNavAlreadyShow) {
            mNavAlreadyShow = true;
            notifySettingsChanged();
        }
    }

    /**
     * 是否需要先显示Splash：本进程还没有创建过Splash，且有Splash
     */
    public boolean needShowSplash() {
        // mSplashAlreadyShow lives only in memory, so a new process can show the splash again;
        // with the default null intent this returns false.
        return !mSplashAlreadyShow && getSupportSplashActivityIntent() != null;
    }

    /**
     * 启动Splash的Intent，子类提供自己的Splash，默认没有Splash
     */
    public Intent getSupportSplashActivityIntent() {
        return null;
    }

    /**
     * 最上层可用的 SupportActivity，没有时为null
     */
    public SupportActivity getTopAvailableSupportActivity() {
        // Reads the static wrapper, so init must have run.
        return sApplicationWrapper.getTopAvailableSupportActivity();
    }

    public Context getContext() {
        return mContext;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    /**
     * 是否是调试版本(android:debuggable)
     */
    public boolean isDebugVersion() {
        return mDebugVersion;
    }

    public String getLogxTag() {
        // Falls back to a fixed tag before onInit has read the package name.
        return mPackageName == null ? "support.vx" : mPackageName;
    }

    /**
     * Logx 最低输出级别，调试版本输出全部，否则从INFO开始
     */
    public int getLogxLevel() {
        // Log.VERBOSE is the lowest level, so debuggable builds log everything.
        return mDebugVersion ? Log.VERBOSE : Log.INFO;
    }

    public void postUiRunnable(Runnable runnable) {
        ThreadPoolFactory.postUiRunnable(runnable);
    }

    public void postBackgroundRunnable(Runnable runnable) {
        ThreadPoolFactory.postBackgroundRunnable(runnable);
    }

    public void postNetworkRunnable(Runnable runnable) {
        ThreadPoolFactory.postNetworkRunnable(runnable);
    }

    public ImageManagerData getImageManagerData() {
        return mImageManagerData;
    }

    public HttpData getHttpData() {
        return mHttpData;
    }

    public PublicTmpDirData getPublicTmpDirData() {
        return mPublicTmpDirData;
    }

    public InnerTmpDirData getInnerTmpDirData() {
        return mInnerTmpDirData;
    }

    public SupportDatabaseData getSupportDatabaseData() {
        return mSupportDatabaseData;
    }

    public ApkManagerData getApkManagerData() {
        return mApkManagerData;
    }

    public SimpleFileDownloadData getSimpleFileDownloadData() {
        return mSimpleFileDownloadData;
    }

    /**
     * 性能分析程序定时调用，输出运行状态
     */
    protected void testAnalysis() {
        StringBuilder builder = new StringBuilder();
        builder.append(mClassName).append(" 运行状态：\n");
        builder.append("--设置已恢复:").append(mSettingsRestored).append(", 初始化完成:").append(mInitComplete).append("\n");
        builder.append("--外部数据个数:").append(mExternalSupportDataList.size()).append("\n");
        builder.append("--最上层Activity:").append(getTopAvailableSupportActivity()).append("\n");
        Logx.d(builder.toString());
    }

    private void onSupportActivityCreated(SupportActivity activity) {
        // Any splash activity being created makes needShowSplash false for the rest of the
        // process.
        if (activity.isSplashActivity()) {
            mSplashAlreadyShow = true;
        }
    }

    private void onSupportActivityPaused(SupportActivity activity) {
        // Each helper hears the pause in list order, before the registered callbacks do.
        for (ExternalSupportData externalSupportData : mExternalSupportDataList) {
            externalSupportData.onSupportActivityPaused(activity);
        }
    }

    /**
     * 内存不足时释放图片内存缓存
     */
    private void onSupportComponentLowMemory() {
        Logx.d(mClassName + " onLowMemory");
        // Guards against the helper or its cache not existing yet, as before
        // attachExternalSupportData has run.
        if (mImageManagerData != null && mImageManagerData.getBitmapMemoryCache() != null) {
            mImageManagerData.getBitmapMemoryCache().clear();
        }
    }

    /**
     * Application 的包装：分发 SupportActivity 生命周期与 Application 的回调，并记录存活的 SupportActivity
     */
    public static class ApplicationWrapper {

        /**
         * SupportActivity 生命周期回调，均在UI线程中执行
         */
        public interface SupportActivityLifecycleCallbacks {
            void onSupportActivityCreated(SupportActivity activity, Bundle savedInstanceState);

            void onSupportActivityStarted(SupportActivity activity);

            void onSupportActivityResumed(SupportActivity activity);

            void onSupportActivityPaused(SupportActivity activity);

            void onSupportActivityStopped(SupportActivity activity);

            void onSupportActivitySaveInstanceState(SupportActivity activity, Bundle outState);

            void onSupportActivityDestroyed(SupportActivity activity);

            void onSupportActivityRestarted(SupportActivity activity);
        }

        private final SupportData mData;
        /**
         * Callbacks are only ever added; the same object added twice is called twice per event.
         */
        private final List<SupportActivityLifecycleCallbacks> mCallbacks = new ArrayList<SupportActivityLifecycleCallbacks>();
        /** 按创建/恢复显示的先后排列，最后的在最上层 */
        private final LinkedList<WeakReference<SupportActivity>> mActivities = new LinkedList<WeakReference<SupportActivity>>();

        private ApplicationWrapper(SupportData data) {
            mData = data;
        }

        public void addSupportActivityLifecycleCallbacks(SupportActivityLifecycleCallbacks callbacks) {
            synchronized (mCallbacks) {
                mCallbacks.add(callbacks);
            }
        }

        /**
         * Returns a snapshot under the lock, so dispatch runs callbacks outside it and a callback
         * may register another without disturbing the loop.
         */
        private SupportActivityLifecycleCallbacks[] getCallbacks() {
            synchronized (mCallbacks) {
                return mCallbacks.toArray(new SupportActivityLifecycleCallbacks[mCallbacks.size()]);
            }
        }

        /**
         * 移到最上层，同时清理已经回收的引用
         */
        private synchronized void moveToTop(SupportActivity activity) {
            // remove also drops cleared references, so dead entries do not pile up; [A, B] with A
            // resumed becomes [B, A], making A the top.
            remove(activity);
            mActivities.addLast(new WeakReference<SupportActivity>(activity));
        }

        private synchronized void remove(SupportActivity activity) {
            Iterator<WeakReference<SupportActivity>> iterator = mActivities.iterator();
            while (iterator.hasNext()) {
                SupportActivity item = iterator.next().get();
                if (item == null || item == activity) {
                    iterator.remove();
                }
            }
        }

        private synchronized SupportActivity getTopAvailableSupportActivity() {
            // Walks from the newest entry down, skipping cleared references and activities whose
            // isAvailable() is false; with [A, B] and B unavailable it returns A, and with none
            // available, null.
            Iterator<WeakReference<SupportActivity>> iterator = mActivities.descendingIterator();
            while (iterator.hasNext()) {
                SupportActivity activity = iterator.next().get();
                if (activity != null && activity.isAvailable()) {
                    return activity;
                }
            }
            return null;
        }

        public void dispatchSupportActivityCreated(SupportActivity activity, Bundle savedInstanceState) {
            // Entered into the list before this object and the callbacks hear of it.
            moveToTop(activity);
            mData.onSupportActivityCreated(activity);
            for (SupportActivityLifecycleCallbacks callbacks : getCallbacks()) {
                callbacks.onSupportActivityCreated(activity, savedInstanceState);
            }
        }

        public void dispatchSupportActivityStarted(SupportActivity activity) {
            for (SupportActivityLifecycleCallbacks callbacks : getCallbacks()) {
                callbacks.onSupportActivityStarted(activity);
            }
        }

        public void dispatchSupportActivityResumed(SupportActivity activity) {
            moveToTop(activity);
            for (SupportActivityLifecycleCallbacks callbacks : getCallbacks()) {
                callbacks.onSupportActivityResumed(activity);
            }
        }

        public void dispatchSupportActivityPaused(SupportActivity activity) {
            mData.onSupportActivityPaused(activity);
            for (SupportActivityLifecycleCallbacks callbacks : getCallbacks()) {
                callbacks.onSupportActivityPaused(activity);
            }
        }

        public void dispatchSupportActivityStopped(SupportActivity activity) {
            for (SupportActivityLifecycleCallbacks callbacks : getCallbacks()) {
                callbacks.onSupportActivityStopped(activity);
            }
        }

        public void dispatchSupportActivitySaveInstanceState(SupportActivity activity, Bundle outState) {
            for (SupportActivityLifecycleCallbacks callbacks : getCallbacks()) {
                callbacks.onSupportActivitySaveInstanceState(activity, outState);
            }
        }

        public void dispatchSupportActivityDestroyed(SupportActivity activity) {
            // Removed before the callbacks run, so during onSupportActivityDestroyed it can no
            // longer be returned as the top activity.
            remove(activity);
            for (SupportActivityLifecycleCallbacks callbacks : getCallbacks()) {
                callbacks.onSupportActivityDestroyed(activity);
            }
        }

        public void dispatchSupportActivityRestarted(SupportActivity activity) {
            for (SupportActivityLifecycleCallbacks callbacks : getCallbacks()) {
                callbacks.onSupportActivityRestarted(activity);
            }
        }

        public void dispatchSupportComponentConfigChanged(Configuration newConfig) {
            // Configuration changes are only logged.
            Logx.d(mData.mClassName + " onConfigurationChanged " + newConfig);
        }

        public void dispatchSupportComponentLowMemory() {
            mData.onSupportComponentLowMemory();
        }
    }
}
