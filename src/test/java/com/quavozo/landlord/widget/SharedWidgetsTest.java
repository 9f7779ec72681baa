/*
 * Checks shared widgets and helpers under Robolectric without the server: a wheel dialog driven by
 * synthetic touch events, a day wheel whose adapter shrinks, chat info parsed back out of a
 * conversation title, and house ad days grouped into purchase entries. Each test builds its own
 * activity or data, and idles the main looper where widget work is posted to it.
 */
package com.quavozo.landlord.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.entity.BuyAdDetail;
import com.quavozo.landlord.api.impl.entity.HouseAdDetail;
import com.quavozo.landlord.util.BuyAdDetailUtil;
import com.quavozo.landlord.util.ChatUtil;
import com.quavozo.landlord.widget.wheel.OnWheelChangedListener;
import com.quavozo.landlord.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.landlord.widget.wheel.WheelView;
import com.quavozo.landlord.widget.wheel.adapter.NumericWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rules of the shared widgets and helpers that the jobs rest on: the wheel's current item (J5,
 * J10, J21, J40 pickers), the chat info read back from a conversation address (J22, J23), the ad
 * days merged per slot for the purchase (J10).
 */
@RunWith(RobolectricTestRunner.class)
public class SharedWidgetsTest {

    @Test
    public void wheelDialogGivesTheItemDraggedToTheMiddle() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> positions = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            positions.add("第" + i + "位");
        }
        // An array lets the anonymous listener hand the chosen index and value back to the test.
        final Object[] chosen = new Object[2];
        // Opens at item 2, the entry 第3位.
        SimpleWheelViewDialog dialog = new SimpleWheelViewDialog(activity, positions, 2);
        dialog.show();
        dialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int index, String value) {
                chosen[0] = index;
                chosen[1] = value;
            }

            @Override
            public void onWheelViewCancel() {
            }
        });
        // Idling the main looper lets the dialog lay out, so the wheel has a size before any touch
        // is sent.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        WheelView wheel = shown.findViewById(R.id.wheelView);
        assertEquals(2, wheel.getCurrentItem());

        // the finger moves slowly up by two rows (36dp each) and rests before lifting
        int row = Math.round(36 * activity.getResources().getDisplayMetrics().density);
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty moves 100 ms apart each raise the finger by a twentieth of two rows, reaching
            // y minus two rows at 2000 ms.
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, x, y - row * 2 * i / 20f, 0));
        }
        // A last move at the same spot 1000 ms later makes the finger rest, so the release carries
        // no speed into a fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 3000, MotionEvent.ACTION_MOVE, x, y - row * 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 3100, MotionEvent.ACTION_UP, x, y - row * 2, 0));
        // Two seconds of looper time let the wheel settle on a row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        shown.findViewById(R.id.okBtn).performClick();
        // Dragging up two rows from item 2 gives index 4, shown as 第5位.
        assertEquals(4, chosen[0]);
        assertEquals("第5位", chosen[1]);
    }

    @Test
    public void wheelTakesTheNewItemAtOnceAndKeepsItInRange() {
        // as the day wheel of a date picker when the month gets shorter
        Activity activity = Robolectric.setupActivity(Activity.class);
        WheelView day = new WheelView(activity);
        final List<String> changes = new ArrayList<>();
        day.setViewAdapter(new NumericWheelAdapter(activity, 1, 31));
        // Item 30 is the 31st day. The listener is added afterwards, so this first set is not
        // recorded.
        day.setCurrentItem(30);
        day.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });

        day.setViewAdapter(new NumericWheelAdapter(activity, 1, 30));
        // When the month shrinks to 30 days, current + 1 = 31 is capped at 30, and minus 1 gives
        // item 29, recorded as 30>29.
        day.setCurrentItem(Math.min(30, day.getCurrentItem() + 1) - 1, true);
        assertEquals(29, day.getCurrentItem());
        // Setting the item that is already current records no change.
        day.setCurrentItem(29, true);
        // 45 is past the last index, and the item stays at 29 with no change recorded.
        day.setCurrentItem(45);
        assertEquals(29, day.getCurrentItem());
        // -3 gives the first item, 0, recorded as 29>0.
        day.setCurrentItem(-3);
        assertEquals(0, day.getCurrentItem());
        // Both animated calls had already reported their change before any looper ran.
        assertEquals(Arrays.asList("30>29", "29>0"), changes);
    }

    @Test
    public void chatInfoReadBackFromTheConversationAddress() {
        // the discussion name as RongIMUtil makes it: a title cut to 5 characters and the info
        String name = "阳光花园两" + ChatUtil.toChatInfoString("h12", null, "t7", "l3", "t7");
        // Going through a Uri query checks that the info survives being read back with
        // getQueryParameter.
        Uri uri = Uri.parse("rong://com.quavozo.landlord/conversation/discussion?targetId=d1&title=" + name);
        ChatUtil.ChatInfo info = ChatUtil.parseChatInfo(uri.getQueryParameter("title"));
        assertEquals("h12", info.houseId);
        assertNull(info.serviceId);
        assertEquals("l3", info.landlordId);
        // The tenant comes back as t7, the value passed in both the third and the fifth argument.
        assertEquals("t7", info.tenantId);

        // a customer-service chat has no house
        info = ChatUtil.parseChatInfo("客服" + ChatUtil.toChatInfoString(null, "s5", "t7", null, "t7"));
        assertNull(info.houseId);
        assertEquals("s5", info.serviceId);

        // A plain title without encoded info, or null, gives null.
        assertNull(ChatUtil.parseChatInfo("普通会话"));
        assertNull(ChatUtil.parseChatInfo(null));
    }

    @Test
    public void adDaysOfOneSlotAreBoughtTogether() {
        Map<String, List<HouseAdDetail>> ads = new HashMap<>();
        // Key 1 holds three days at index 3, and key 0 holds one day each at indexes 1 and 2.
        ads.put("1", Arrays.asList(ad(1, 3, 0, "2030-01-02"), ad(1, 3, 0, "2030-01-03"), ad(1, 3, 0, "2030-01-04")));
        ads.put("0", Arrays.asList(ad(0, 1, 0, "2030-01-05"), ad(0, 2, 0, "2030-01-05")));

        // Days that share position and index form one entry. That gives three entries here:
        // position 0 index 1, position 0 index 2, then position 1 with its three dates.
        List<BuyAdDetail> bought = BuyAdDetailUtil.convert(ads);
        assertEquals(3, bought.size());
        assertEquals(0, bought.get(0).position);
        assertEquals(1, bought.get(0).index);
        assertEquals(Arrays.asList("2030-01-05"), bought.get(0).applyDates);
        assertEquals(2, bought.get(1).index);
        assertEquals(1, bought.get(2).position);
        assertEquals(Arrays.asList("2030-01-02", "2030-01-03", "2030-01-04"), bought.get(2).applyDates);
        // A null map gives an empty list rather than null.
        assertEquals(0, BuyAdDetailUtil.convert(null).size());
    }

    /**
     * Builds an ad in a fixed city; only position, index, item position and date vary.
     */
    private static HouseAdDetail ad(int position, int index, int itemPosition, String date) {
        HouseAdDetail ad = new HouseAdDetail();
        ad.cityId = "2";
        ad.cityName = "上海";
        ad.position = position;
        ad.index = index;
        ad.itemPosition = itemPosition;
        ad.date = date;
        return ad;
    }
}
