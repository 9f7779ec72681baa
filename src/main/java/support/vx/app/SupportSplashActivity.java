/*
 * Abstract splash screen that runs a fixed sequence. onCreateSupport shows the initial view, then
 * polls every 100 ms until settings are restored. It then shows navigation if SupportData needs
 * it, otherwise ads. After navigation, the subclass calls notifyNavAlreadyShow, which moves on to
 * ads once init is complete. After ads, the subclass calls notifyAdsAlreadyShow, which starts the
 * next intent and finishes. Back presses are ignored throughout.
 */
package support.vx.app;

import android.content.Intent;
import android.os.Bundle;

import support.vx.lang.Logx;

/**
 * SupportSplashActivity
 */
public abstract class SupportSplashActivity extends SupportActivity {

    /**
     * Makes SupportActivity.onCreate skip its splash redirect for this activity.
     */
    @Override
    public boolean isSplashActivity() {
        return true;
    }

    /**
     * An empty body means back presses never close the splash and never reach confirmBackPressed.
     */
    @Override
    public void onBackPressed() {
        // 不允许退出
    }

    /**
     * Runs now when data is ready; otherwise polls on the UI looper every 100 ms until init
     * completes, then runs it there.
     */
    private void runAfterDataInit(final Runnable runnable) {
        if(mData.isInitComplete()) {
            runnable.run();
        }
        else {
            mHandlerUi.post(new Runnable() {
                @Override
                public void run() {
                    if(mData.isInitComplete()) {
                        runnable.run();
                    }
                    else {
                        mHandlerUi.postDelayed(this, 100);
                    }
                }
            });
        }
    }

    // 通知动画完成，准备进入到下一个节点
    private void notifySplashComplete() {
        Logx.d(mClassName + " notifySplashComplete " + this);
        onSplashComplete();
    }

    /**
     * Splash 结束时 跳转到下一个
     */
    protected void onSplashComplete(){
        final Intent itNext = getIntentNext();
        Logx.d(new Logx.DelayMessage() {
            @Override
            public String getDelayMessage() {
                return mClassName + " next intent is:" + itNext;
            }
        });

        // Starts a copy, so the extra stored in this activity's intent is left unchanged.
        final Intent it = new Intent(itNext);
        startActivity(it);

        finish();
    }

    private Intent getExtraIntentNext() {
        Intent intent = (Intent) getIntent().getParcelableExtra(SupportConstant.EXTRA_INTENT_NEXT);
        return intent;
    }

    /**
     * 下一个{@link Intent}
     * @return 默认是由SupportActivity里加入的
     */
    protected Intent getIntentNext(){
        // By default this is the intent SupportActivity stored under EXTRA_INTENT_NEXT; override
        // it to send the user elsewhere.
        return getExtraIntentNext();
    }

    /** 是否是恢复的Activity */
    protected boolean isRestore() {
        // Reports whether the redirecting activity had saved state; it defaults to false when the
        // extra is absent.
        return getIntent().getBooleanExtra(SupportConstant.EXTRA_RESTORE, false);
    }

    @Override
    protected final void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        onShowInitView(savedInstanceState);

        showNav();
    }

    /**
     * Both branches make the same choice. When settings are not yet restored, it re-posts itself
     * every 100 ms on the UI looper with no timeout.
     */
    private void showNav() {
        if(mData.isSettingsRestored()) {
            if(mData.needShowNav()) {
                onShowNav();
            }
            else {
                showAds();
            }
        }
        else {
            mHandlerUi.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mData.isSettingsRestored()) {
                        if(mData.needShowNav()) {
                            onShowNav();
                        }
                        else {
                            showAds();
                        }
                    }
                    else {
                        mHandlerUi.postDelayed(this, 100);
                    }
                }
            }, 100);
        }
    }

    /**
     * Ads run on the UI thread, at once when data is ready, or after init completes when it is not.
     */
    private void showAds() {
        if(mData.isInitComplete()) {
            onShowAds();
        }
        else {
            runAfterDataInit(new Runnable() {
                @Override
                public void run() {
                    onShowAds();
                }
            });
        }
    }

    /** 通知导航页面已经显示 */
    protected final void notifyNavAlreadyShow() {
        // Tells SupportData that navigation was shown, then continues to the ads step.
        mData.notifyNavAlreadyShow();

        showAds();
    }

    /** 通知广告已经显示 */
    protected final void notifyAdsAlreadyShow() {
        // Ads are the last step, so this leads straight to starting the next activity.
        notifySplashComplete();
    }

    /**
     * 显示初始化界面
     * @param savedInstanceState
     */
    protected abstract void onShowInitView(Bundle savedInstanceState);

    /**
     * 显示导航界面
     */
    protected abstract void onShowNav();

    /**
     * 显示广告
     */
    protected abstract void onShowAds();
}
