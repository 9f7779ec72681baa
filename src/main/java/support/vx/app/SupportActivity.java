/*
 * Base FragmentActivity that reports every lifecycle callback to SupportData's ApplicationWrapper
 * and tracks paused, stopped and destroyed flags. It also provides UI and background WeakHandlers
 * whose callback is this activity's handleMessage. onCreate is final: for a non-splash activity,
 * when SupportData says a splash is needed, it launches the splash with an intent back to this
 * class and finishes. Subclasses set up in onCreateSupport and tear down in onDestroySupport; the
 * second runs only if the first did. Back presses with an empty fragment back stack go through
 * confirmBackPressed.
 */
package support.vx.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import support.vx.lang.Available;
import support.vx.lang.WeakHandler;
import support.vx.util.ContextUtil;
import support.vx.util.ViewUtil;

/**
 * SupportActivity
 */
public class SupportActivity extends FragmentActivity implements Handler.Callback, Available {
    /** SupportActivity 是否已经执行onCreateSupport */
    private boolean mOnCreateSupport;
    /** SupportActivity 是否已经调用过onPause */
    private boolean mSupportPaused;
    /** SupportActivity 是否已经调用过onStop */
    private boolean mSupportStoped;
    /** SupportActivity 是否已经调用过onDestroy */
    private boolean mSupportDestroyed;

    // 数据集
    protected SupportData mData;
    // 类名
    protected String mClassName;
    protected WeakHandler mHandlerUi;
    // SupportActivity的后台Handler 不可替换此Handler Looper 为内建后台线程
    protected WeakHandler mHandlerBackground;

    /**
     * Runs before onCreate, so both handlers exist as soon as the object does; this activity is
     * both their owner and their message callback.
     */
    public SupportActivity() {
        mData = SupportData.getInstance();
        mClassName = this.getClass().getSimpleName();

        mHandlerUi = WeakHandler.create(true, this, this);
        mHandlerBackground = WeakHandler.create(false, this, this);
    }

    private SupportData.ApplicationWrapper getApplicationWrapper(){
        return SupportData.getApplicationWrapper();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getApplicationWrapper().dispatchSupportActivityCreated(this, savedInstanceState);

        // A splash activity never redirects to a splash, which prevents a redirect loop.
        if(!isSplashActivity() && mData.needShowSplash()) {
            // 需要显示Splash
            Intent itSplash = mData.getSupportSplashActivityIntent();

            // 将原本的root Activity作为 下一个Intent
            Intent itNext = new Intent();
            // this.getClass() makes the splash reopen the same concrete subclass. Only the extras
            // are copied; the original intent's action, data and flags are not.
            itNext.setClass(ContextUtil.getApplicationContext(), this.getClass());
            Bundle bundle = getIntent().getExtras();
            if(null != bundle) {
                itNext.putExtras(bundle);
            }

            // SupportSplashActivity reads this through getIntentNext and starts it when the splash
            // completes.
            itSplash.putExtra(SupportConstant.EXTRA_INTENT_NEXT, itNext);
            // 恢复flag
            itSplash.putExtra(SupportConstant.EXTRA_RESTORE, savedInstanceState != null);

            startActivity(itSplash);
            finish();
        }

        // After the finish() above, isFinishing() is true, so isAvailable() is false and
        // onCreateSupport is skipped for a redirected launch.
        if(isAvailable()) {
            mOnCreateSupport = true;
            onCreateSupport(savedInstanceState);
        }
        else {
            mOnCreateSupport = false;
        }
    }

    // 是否是完全退出应用
    private boolean mFinishExit;
    public boolean isFinishExit() {
        return mFinishExit;
    }
    /**
     * Records the exit flag before finishing, so isFinishExit can be queried while the activity is
     * finishing.
     */
    public void finish(boolean exitApp) {
        mFinishExit = exitApp;
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onCreateSupport(Bundle savedInstanceState){
    }

    public boolean isSplashActivity() {
        return false;
    }

    public Available getAvailable() {
        return this;
    }
    public SupportActivity getContext() {
        return this;
    }

    // TODO 考虑判断view可用性
    public <T extends View> T findViewByID(int id) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // result is assigned.
        return (T) super.findViewById(id);
    }

    public static <T extends View> T findViewByID(View view, int id) {
        return ViewUtil.findViewByID(view, id);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getApplicationWrapper().dispatchSupportActivityRestarted(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSupportStoped = false;
        getApplicationWrapper().dispatchSupportActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSupportPaused = false;
        getApplicationWrapper().dispatchSupportActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSupportPaused = true;
        getApplicationWrapper().dispatchSupportActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSupportStoped = true;
        getApplicationWrapper().dispatchSupportActivityStopped(this);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();

        mSupportDestroyed = true;
        getApplicationWrapper().dispatchSupportActivityDestroyed(this);
        // The flag is cleared first, so onDestroySupport runs at most once and only when
        // onCreateSupport ran.
        if(mOnCreateSupport) {
            mOnCreateSupport = false;
            onDestroySupport();
        }
    }

    protected void onDestroySupport() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        getApplicationWrapper().dispatchSupportActivitySaveInstanceState(this, outState);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public boolean isAvailable() {
        // Becomes false as soon as finish() is called, before onDestroy has run.
        return !mSupportDestroyed && !isFinishing();
    }

    public boolean isSupportPaused() {
        return mSupportPaused;
    }

    public boolean isSupportStoped() {
        return mSupportStoped;
    }

    public boolean isSupportDestroyed() {
        return mSupportDestroyed;
    }

    // 上次按下 返回键
    private long mLastBackPressedTime;

    @Override
    public void onBackPressed() {
        // With fragments on the back stack, the default pops one. Otherwise confirmBackPressed
        // gets the previous press time, which is 0 on the first press. If it returns false, the
        // current time is stored and the press is ignored. For example, a subclass returning now -
        // lastTime < 2000 ignores the first press and exits on a second press within 2 s.
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount == 0) {
            // 使用双击退出的方式
            if(confirmBackPressed(mLastBackPressedTime)) {
               super.onBackPressed();
            }
            else {
                mLastBackPressedTime = System.currentTimeMillis();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 确认返回键的操作
     * @param lastTime 上次按下返回键的时间 {@link System#currentTimeMillis()}
     * @return 如果返回false，则整个返回键不会生效
     */
    protected boolean confirmBackPressed(long lastTime) {
        // The default accepts every press, so the first back press closes the activity.
        return true;
    }
}
