package support.vx.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import support.vx.lang.WeakHandler;

/**
 * Settings of the framework core: saved when changed, restored by the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SupportApplication.class)
public class SupportDataTest {

    /** Starts the process again: a new SupportData restored from the same settings file. */
    private static SupportData restart() {
        Context context = RuntimeEnvironment.getApplication();
        SupportData.init(context, SupportData.class.getName());
        // init completes on the background thread; without this wait the restored flags would not
        // yet be set.
        waitBackground();
        return SupportData.getInstance();
    }

    /** Runs everything queued on the built-in background thread (init, settings save). */
    private static void waitBackground() {
        // The handler serves only to reach that thread's looper.
        Looper background = WeakHandler.create(false, new Object(), null).getLooper();
        shadowOf(background).idle();
    }

    @Test
    public void navShownOnlyUntilNotifiedAlsoAfterRestart() {
        SupportData data = restart();
        assertTrue(data.isSettingsRestored() && data.isInitComplete());
        assertTrue(data.needShowNav());
        // no splash activity in the framework's own data
        assertFalse(data.needShowSplash());

        data.notifyNavAlreadyShow();
        assertFalse(data.needShowNav());
        // The save is queued in the background and must run before the restart reads the file.
        waitBackground();

        assertFalse(restart().needShowNav());
    }

    @Test
    public void changedExternalSettingSavedAndRestored() {
        SupportData data = restart();
        assertTrue(data.getImageManagerData().isWifiAuto());

        data.getImageManagerData().setWifiAuto(false);
        // As above, the change is written only when the background thread runs.
        waitBackground();

        assertFalse(restart().getImageManagerData().isWifiAuto());
    }
}
