/*
 * Base support fragment with UI and background WeakHandlers that call back into handleMessage. It
 * also keeps an availability flag that is true only between onCreate and onDestroy.
 */
package support.vx.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import support.vx.lang.Available;
import support.vx.lang.WeakHandler;
import support.vx.util.ViewUtil;

/**
 * SupportFragment
 */
public class SupportFragment extends Fragment implements Available, Handler.Callback {
    /**
     * False before onCreate and after onDestroy, so late handler work can check isAvailable before
     * touching the fragment.
     */
    private boolean mAvailable;

    protected SupportData mData;
    protected WeakHandler mHandlerUi;
    protected WeakHandler mHandlerBackground;

    public SupportFragment(){
        mData = SupportData.getInstance();

        mHandlerUi = WeakHandler.create(true, this, this);
        mHandlerBackground = WeakHandler.create(false, this, this);
    }

    public static <T extends View> T findViewByID(View view, int id) {
        return ViewUtil.findViewByID(view, id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAvailable = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mAvailable = false;
    }

    public SupportActivity getSupportActivity() {
        // Throws ClassCastException if the host is not a SupportActivity, and returns null while
        // the fragment is detached.
        return (SupportActivity) getActivity();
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
