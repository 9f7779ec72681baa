package com.quavozo.landlord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavozo.landlord.ui.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part under Robolectric: launches the launcher (or a registered activity) from
 * the manifest, starts what the app starts, hands results back to the caller and keeps the
 * lifecycle of the activity stack. Time runs on the main looper's clock, in steps.
 */
public class AppHost {

    /**
     * This is one activity on the stack, plus who started it for a result.
     */
    private static class Record {
        ActivityController<? extends Activity> controller;
        Record caller;
        int requestCode;
        /** Resumed and not stopped since: shown, or under the top one until stopped. */
        boolean running;
    }

    /**
     * The list is ordered bottom first; the last entry is the top.
     */
    private final List<Record> mStack = new ArrayList<>();
    /**
     * This is the most recently created activity; its shadow is read for the activities the app
     * started.
     */
    private Activity mAny;

    /** Launches the launcher activity, or the named registered activity, as the host would. */
    public Activity launch(String className) {
        Intent intent;
        if (className == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), className);
        }
        return launchIntent(intent);
    }

    /** Starts the intent, extras and all, as the host would. */
    public Activity launchIntent(Intent intent) {
        start(intent, null, -1);
        return top();
    }

    /** Starts the intent as the host would; a first start passes the splash (跳过) on its way to the screen. */
    public <T extends Activity> T open(Intent intent, Class<T> screen) {
        launchIntent(intent);
        step();
        if (top() instanceof SplashActivity) {
            // This waits up to 2000ms of looper time for the splash to show its submit view before
            // clicking the skip text.
            runUntil(() -> top().findViewById(R.id.submit) != null, 2000);
            click("跳过");
        }
        return runUntilTop(screen, 10000);
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
    }

    /** Runs the app for the given time on the main looper's clock. */
    public void run(long millis) {
        // The loop advances in 20ms steps, so run(50) takes three steps and advances 60ms.
        for (long t = 0; t < millis; t += 20) {
            step();
        }
    }

    /** Runs the app until the condition holds; fails after the given clock time. */
    public void runUntil(BooleanSupplier condition, long millis) {
        // With millis 2000, up to 101 steps run before the check at t=2020 fails.
        for (long t = 0; !condition.getAsBoolean(); t += 20) {
            if (t > millis) {
                throw new AssertionError("timed out on " + top());
            }
            step();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T runUntilTop(Class<T> cls, long millis) {
        runUntil(() -> cls.isInstance(top()), millis);
        return (T) top();
    }

    /** One step: 20 ms of main-looper time, a little real time for background work, then the stack. */
    public void step() {
        // This first runs what is already due, then sleeps 3ms of real time so background threads
        // can post their results, then advances the clock.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(3);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        followStack();
    }

    private void followStack() {
        // The loop repeats until a pass changes nothing, because finishing or starting one
        // activity can finish or start another.
        boolean changed = true;
        while (changed) {
            changed = false;
            if (mAny != null) {
                ShadowActivity.IntentForResult started;
                // Every queued start gets the current top as its caller, not necessarily the
                // activity that made the request.
                while ((started = shadowOf(mAny).getNextStartedActivityForResult()) != null) {
                    Record caller = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
                    start(started.intent, caller, started.requestCode);
                    changed = true;
                }
            }
            for (int i = mStack.size() - 1; i >= 0; i--) {
                Record r = mStack.get(i);
                // This finishes at most one activity per pass, because finish changes the stack
                // being scanned.
                if (r.controller.get().isFinishing()) {
                    finish(r);
                    changed = true;
                    break;
                }
            }
            // Callbacks posted by the lifecycle calls run before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void start(Intent intent, Record caller, int requestCode) {
        ComponentName component = intent.getComponent();
        // An implicit intent that resolves outside the app is only printed; no result comes back
        // to its caller.
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("(outside the app: " + intent + ")");
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent = new Intent(intent).setComponent(component);
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("not an activity of the app: " + component, e);
        }
        // If an existing instance took the intent, no new activity is created.
        if (newIntent(intent, cls)) {
            return;
        }
        Record prev = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        // The order follows Android: pause the previous activity, create and resume the new one,
        // then stop the previous one.
        if (prev != null && prev.running) {
            prev.controller.pause();
        }
        Record r = new Record();
        r.caller = caller;
        r.requestCode = requestCode;
        r.controller = Robolectric.buildActivity(cls, intent).create();
        mAny = r.controller.get();
        mStack.add(r);
        // An activity that finishes in onCreate is never started and stays not running;
        // followStack then removes it.
        if (!mAny.isFinishing()) {
            r.controller.start().postCreate(null).resume().visible();
            r.running = true;
        }
        if (prev != null && prev.running) {
            prev.controller.stop();
            prev.running = false;
        }
    }

    /**
     * As Android: with SINGLE_TOP the instance on top, with CLEAR_TOP the topmost instance on the
     * stack (those above it finish) takes the intent; SINGLE_TOP hands it to onNewIntent, else
     * the instance finishes too and a new one starts. False when no instance takes it.
     */
    private boolean newIntent(Intent intent, Class<? extends Activity> cls) {
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        // With neither flag nothing is searched; with only SINGLE_TOP only the top entry is
        // checked.
        for (int i = mStack.size() - 1; i >= 0 && (clearTop || (singleTop && i == mStack.size() - 1)); i--) {
            Record r = mStack.get(i);
            if (r.controller.get().getClass() == cls) {
                while (mStack.get(mStack.size() - 1) != r) {
                    Record above = mStack.get(mStack.size() - 1);
                    above.controller.get().finish();
                    finish(above);
                }
                // With CLEAR_TOP but no SINGLE_TOP, the match finishes too, and false makes start
                // create a new instance.
                if (!singleTop) {
                    r.controller.get().finish();
                    finish(r);
                    return false;
                }
                r.controller.newIntent(intent);
                return true;
            }
        }
        return false;
    }

    private void finish(Record r) {
        // This must be computed before the record is removed.
        boolean wasTop = r == mStack.get(mStack.size() - 1);
        mStack.remove(r);
        Activity activity = r.controller.get();
        if (r.running) {
            r.controller.pause();
        }
        Record next = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        // The next activity comes back only when the finished one was on top and the next one had
        // been stopped.
        boolean back = wasTop && next != null && !next.running;
        if (back) {
            next.controller.restart();
        }
        // A result is delivered only for a start for result (requestCode >= 0, and launch passes
        // -1) whose caller is still on the stack. It is delivered after restart and before resume,
        // as on Android.
        if (r.caller != null && r.requestCode >= 0 && mStack.contains(r.caller)) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(r.caller.controller.get()).callOnActivityResult(r.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (back) {
            next.controller.resume();
            next.running = true;
        }
        // Stop and destroy of the finished activity come after the next one has resumed.
        if (r.running) {
            r.controller.stop();
        }
        r.controller.destroy();
    }

    /** The texts the top activity shows (and its dialog, if one is open), one per visible view. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        Activity activity = top();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        // Only the latest dialog is read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden or fully clipped views are skipped together with their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The first visible view showing the text, clicked as a user would. */
    public void click(String text) {
        // The activity is searched first; the dialog is searched only when the activity has no
        // match, so a match under an open dialog wins.
        View view = find(top().getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing()) {
            view = find(dialog.getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + top() + ": " + texts());
        }
        clickView(view);
    }

    /** Clicks the view, or the nearest parent that handles clicks (a list row goes to its list). */
    public void clickView(View view) {
        View v = view;
        while (v != null) {
            // The first view up the chain that has a click listener handles the click.
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        // The results of the click are followed without advancing the clock.
        followStack();
    }

    private static View find(View view, String text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        // This needs an exact match after trimming; the first match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses back on the top activity. */
    public void back() {
        top().onBackPressed();
        followStack();
    }
}
