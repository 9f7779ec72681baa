/*
 * Robolectric tests of two widget rules: when SwipeAdapter asks for the next page, and what text
 * IvCode produces. The first test shows rows of a three-item adapter through getViewSwipe,
 * toggling the hasMore and moreLoading flags between steps. It idles the main looper before each
 * count so any callback posted there has run. The second checks the code's character set and
 * bitmap, then rebuilds until the text changes.
 */
package support.vx.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Adapter;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import support.vx.app.SupportApplication;
import support.vx.lang.IvCode;
import support.vx.widget.swipe.SwipeAdapter;

/**
 * Rules of the framework widgets the list and sign-in screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SupportApplication.class)
public class WidgetRulesTest {

    /** The next page is asked for once when the last row shows, and again only after that load ended. */
    @Test
    public void loadMoreOnLastRowOncePerLoad() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayAdapterSupport<String> adapter = new ArrayAdapterSupport<>(context, 0);
        adapter.addAll(Arrays.asList("a", "b", "c"));
        // A one-element array lets the lambda increment the count, since lambdas capture only
        // effectively final locals.
        final int[] loads = new int[1];
        SwipeAdapter<Adapter> swipe = new SwipeAdapter<>();
        swipe.setAdapter(adapter);
        swipe.setOnLoadMoreListener(() -> loads[0]++);
        Looper main = Looper.getMainLooper();

        swipe.setHasMore(true);
        // Position 1 of three rows is not the last; index 2 is.
        swipe.getViewSwipe(1, null, null);
        shadowOf(main).idle();
        assertEquals("not the last row", 0, loads[0]);

        swipe.getViewSwipe(2, null, null);
        // A second show of the last row while the first load has not ended must not ask again.
        swipe.getViewSwipe(2, null, null);
        shadowOf(main).idle();
        assertEquals("one load while loading", 1, loads[0]);

        swipe.setMoreLoading(false);
        swipe.setHasMore(false);
        // The load has ended but hasMore is false, so the last row asks nothing.
        swipe.getViewSwipe(2, null, null);
        shadowOf(main).idle();
        assertEquals("no more pages", 1, loads[0]);

        swipe.setHasMore(true);
        swipe.getViewSwipe(2, null, null);
        shadowOf(main).idle();
        assertEquals(2, loads[0]);
    }

    /** The picture code is 4 characters the 4-character input can match, new on every refresh. */
    @Test
    public void ivCodeIsFourClearCharactersNewEachTime() {
        IvCode.Builder builder = new IvCode.Builder();
        IvCode code = builder.build();
        // The class leaves out I, L, O, 0 and 1.
        assertTrue(code.getText(), code.getText().matches("[A-HJKMNP-Z2-9]{4}"));
        assertTrue(code.getBitmap().getWidth() > 0 && code.getBitmap().getHeight() > 0);

        boolean changed = false;
        // Up to five rebuilds, so one chance repeat of the same text does not fail the test.
        for (int i = 0; i < 5 && !changed; i++) {
            changed = !builder.build().getText().equals(code.getText());
        }
        assertTrue(changed);
    }
}
