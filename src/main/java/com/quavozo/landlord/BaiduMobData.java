/*
 * Extends MainData to send activity resume and pause events to Baidu mobile statistics. During the
 * prepare-hook phase it registers one lifecycle listener with the application wrapper. That
 * listener forwards only resume and pause to StatService and ignores every other lifecycle event.
 */
package com.quavozo.landlord;

import android.os.Bundle;

import com.baidu.mobstat.StatService;

import support.vx.app.SupportActivity;
import support.vx.app.SupportData;

public class BaiduMobData extends MainData {

    private BaiduMobActivityHook mBaiduMobActivityHook;

    @Override
    protected void onInitPrepareHook() {
        super.onInitPrepareHook();
        // The hook is created after super has done MainData's own preparation, then added to the
        // wrapper so every SupportActivity reports through it.
        mBaiduMobActivityHook = new BaiduMobActivityHook();
        getApplicationWrapper().addSupportActivityLifecycleCallbacks(mBaiduMobActivityHook);
    }

    /**
     * Static, so the listener holds no reference to the data object; StatService.onResume and
     * onPause are called in pairs for the same activity.
     */
    private static class BaiduMobActivityHook implements SupportData.ApplicationWrapper.SupportActivityLifecycleCallbacks {

        @Override
        public void onSupportActivityCreated(SupportActivity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onSupportActivityStarted(SupportActivity activity) {

        }

        @Override
        public void onSupportActivityResumed(SupportActivity activity) {
            StatService.onResume(activity);
        }

        @Override
        public void onSupportActivityPaused(SupportActivity activity) {
            StatService.onPause(activity);
        }

        @Override
        public void onSupportActivityStopped(SupportActivity activity) {

        }

        @Override
        public void onSupportActivitySaveInstanceState(SupportActivity activity, Bundle outState) {

        }

        @Override
        public void onSupportActivityDestroyed(SupportActivity activity) {

        }

        @Override
        public void onSupportActivityRestarted(SupportActivity activity) {

        }
    }
}
