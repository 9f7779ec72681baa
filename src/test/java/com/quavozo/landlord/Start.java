package com.quavozo.landlord;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavozo.landlord.ui.CitySelectorActivity;
import com.quavozo.landlord.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The start (README "Start"): starts the backend stand-in on 127.0.0.1, points the app at it,
 * launches the launcher as Android would (or the registered activity named by -Dactivity=...),
 * plays the user through the splash (guide pages, city picker when the location stand-in finds
 * no city) and prints, screen by screen, the activity and the texts it shows, ending on the
 * launched activity. Not a test: run it with -Dtest=Start.
 */
public class Start extends BackendTest {

    @Test
    public void start() throws Exception {
        // Both ads go into the store before launch, because the app may ask for them as soon as it
        // starts.
        StartTest.addAd(server, "AD_LOADING_FD");
        StartTest.addAd(server, "AD_INDEX_FD");
        run(System.getProperty("activity"));
    }

    /**
     * Drives the app until one of three things happens: no activity is left, 3000 steps have run,
     * or the target activity has stayed unchanged for 50 steps in a row.
     */
    private void run(String activity) {
        AppHost host = new AppHost();
        host.launch(activity);
        String target = activity != null ? activity : "com.quavozo.landlord.ui.MainFragment";
        String last = null;
        String lastToast = null;
        int quiet = 0;
        for (int step = 0; step < 3000 && quiet < 50; step++) {
            host.step();
            Activity top = host.top();
            if (top == null) {
                System.out.println("(the app has no activity left)");
                return;
            }
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                lastToast = toast;
                System.out.println("  toast: " + toast);
            }
            // Each text is flattened to one line, so screens can be compared as whole strings.
            String screen = describe(top, host.texts());
            // A changed screen is printed and resets the quiet count. The user does not act on
            // that step, so every screen is shown before anything is done on it.
            if (!screen.equals(last)) {
                last = screen;
                quiet = 0;
                System.out.println(screen);
                continue;
            }
            // Only the target counts toward ending. An unchanged screen anywhere else resets the
            // count and lets the user act, so a stuck splash or picker runs until the 3000-step
            // bound.
            quiet = top.getClass().getName().equals(target) ? quiet + 1 : 0;
            if (quiet == 0) {
                actAsUser(host, top);
            }
        }
    }

    /**
     * One string per screen: a header, an ad marker on the splash, the guide page (1-based, e.g.
     * item 0 of 4 prints "[引导页 1/4]"), then each text on its own line.
     */
    private static String describe(Activity top, List<String> texts) {
        StringBuilder b = new StringBuilder("== ").append(top.getClass().getSimpleName()).append(" ==");
        ImageView ad = top instanceof SplashActivity ? (ImageView) top.findViewById(R.id.ad) : null;
        if (ad != null && ad.getDrawable() != null) {
            b.append("\n  [广告图片]");
        }
        ViewPager guide = top.findViewById(R.id.pager);
        if (top instanceof SplashActivity && guide != null && guide.isShown()) {
            b.append("\n  [引导页 ").append(guide.getCurrentItem() + 1).append('/').append(guide.getAdapter().getCount()).append(']');
        }
        for (String text : texts) {
            b.append("\n  ").append(text.replace('\n', ' '));
        }
        return b.toString();
    }

    /** What a user does on the screens of the start: pages through the guide, picks a city. */
    private static void actAsUser(AppHost host, Activity top) {
        ViewPager guide = top.findViewById(R.id.pager);
        if (top instanceof SplashActivity && guide != null && guide.isShown()) {
            // Pages forward one at a time. On the last page it clicks "立即体验" instead.
            if (guide.getCurrentItem() < guide.getAdapter().getCount() - 1) {
                System.out.println("> 滑到下一页");
                guide.setCurrentItem(guide.getCurrentItem() + 1, false);
            } else {
                System.out.println("> 点击 立即体验");
                host.click("立即体验");
            }
        } else if (top instanceof CitySelectorActivity) {
            ListView list = top.findViewById(R.id.list);
            TextView gps = top.findViewById(R.id.gpsCity);
            // Only the visible rows are children. If none of them is a city row, nothing is
            // clicked on this step.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Child i sits at adapter position getFirstVisiblePosition() + i. The first row of
                // view type 1 is taken as a city and must be a TextView.
                if (list.getAdapter().getItemViewType(list.getFirstVisiblePosition() + i) == 1) {
                    String city = ((TextView) row).getText().toString();
                    System.out.println("> 定位城市: " + gps.getText() + "; 点击 " + city);
                    host.clickView(row);
                    return;
                }
            }
        }
    }
}
