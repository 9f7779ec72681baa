/*
 * Base service with UI and background WeakHandlers routed to handleMessage. It keeps an
 * availability flag that is true between onCreate and onDestroy, logs its lifecycle, refuses
 * binding and asks to be restarted if the system kills it.
 */
package support.vx.app;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.WeakHandler;

/**
 * SupportService
 */
public class SupportService extends Service implements Handler.Callback, Available {
    private boolean mAvailable;

    // 类名
    protected String mClassName;
    protected SupportData mData;
    protected WeakHandler mHandlerUi;
    // SupportService的后台Handler 不可替换此Handler Looper 为内建后台线程
    protected WeakHandler mHandlerBackground;
    {
        // An instance initializer runs before any constructor body, so every subclass constructor
        // sees these fields already set.
        mClassName = this.getClass().getSimpleName();
        mData = SupportData.getInstance();

        mHandlerUi = WeakHandler.create(true, this, this);
        mHandlerBackground = WeakHandler.create(false, this, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAvailable = true;

        Logx.d("%s onCreate", mClassName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAvailable = false;

        Logx.d("%s onDestroy", mClassName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logx.d("%s onStartCommand", mClassName);
        // START_STICKY makes the system recreate the service after it is killed, and may then call
        // this with a null intent.
        return START_STICKY;
    }

    @Override
    public boolean isAvailable() {
        return mAvailable;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
