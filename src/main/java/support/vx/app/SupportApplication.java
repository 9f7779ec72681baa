/*
 * Application subclass that initializes SupportData when the process starts. It forwards
 * configuration changes and low-memory events to SupportData's ApplicationWrapper.
 */
package support.vx.app;

import android.app.Application;
import android.content.res.Configuration;

/**
 * 自定义的Application
 */
public class SupportApplication extends Application {

    /**
     * Called when the application is starting, before any other application objects have been created.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        System.out.println("SupportApplication onCreate");

        initSupportData();
    }

    /**
     * Called from onCreate, which Android runs before any activity or service is created. Override
     * to initialize SupportData differently.
     */
    protected void initSupportData() {
        SupportData.init(getApplicationContext(), SupportData.class.getName());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        SupportData.getApplicationWrapper().dispatchSupportComponentConfigChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        SupportData.getApplicationWrapper().dispatchSupportComponentLowMemory();
    }
}
