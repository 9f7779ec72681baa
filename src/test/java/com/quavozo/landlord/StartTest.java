/*
 * Drives the app from launch through AppHost against the test backend server. It covers the
 * first-start guide pages, choosing the city by location or by hand, the splash ad, the home
 * screen, changing city from the home title bar, and the retry-or-exit prompt when the server is
 * closed. Each test that needs a located city sets the LocationClient.SETTING system property
 * before launching, and clearLocation removes it after every test. addAd uploads a picture to the
 * server and stores an ad row pointing at it, so the splash has an ad of the requested type to
 * show.
 */
package com.quavozo.landlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.quavozo.landlord.stub.AdArea;
import com.quavozo.landlord.stub.BackendServer;
import com.quavozo.landlord.ui.CitySelectorActivity;
import com.quavozo.landlord.ui.MainFragment;
import com.quavozo.landlord.ui.SplashActivity;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/**
 * J1 first start (guide pages, city, splash ad, home) and J2 change of city, through the launcher.
 */
public class StartTest extends BackendTest {

    /**
     * Runs after each test; a leftover setting would give
     * cityPickerMustSelectACityWhenLocationFails a located city, and that test relies on there
     * being none.
     */
    @After
    public void clearLocation() {
        System.clearProperty(LocationClient.SETTING);
    }

    @Test
    public void firstStartShowsGuideLocatedCityAdThenHome() throws Exception {
        // The setting is city name, latitude and longitude, comma-separated; the home bar later
        // shows the name without the trailing 市, "上海".
        System.setProperty(LocationClient.SETTING, "上海市,31.230,121.473");
        // Stored before launch so that the splash's 5051 request finds an ad of this type.
        addAd(server, "AD_LOADING_FD");
        AppHost host = new AppHost();
        host.launch(null);

        SplashActivity splash = host.runUntilTop(SplashActivity.class, 2000);
        host.runUntil(() -> splash.findViewById(R.id.pager) != null, 2000);
        ViewPager guide = splash.findViewById(R.id.pager);
        // There are four guide pages; the jump goes to index 3, the last page, without animation,
        // because 立即体验 is clicked there.
        assertEquals(4, guide.getAdapter().getCount());
        guide.setCurrentItem(3, false);
        host.run(100);
        host.click("立即体验");

        ImageView ad = splash.findViewById(R.id.ad);
        // The ad picture is loaded from the server, so it gets a long limit; afterwards the splash
        // is still on top, which shows the ad holds the splash before home appears.
        host.runUntil(() -> ad.getDrawable() != null, 30000);
        assertEquals("AD_LOADING_FD", server.received(5051).get(0).get("adType").getAsString());
        assertSame(splash, host.top());

        MainFragment home = host.runUntilTop(MainFragment.class, 5000);
        assertEquals("上海", ((TextView) home.findViewById(R.id.supportBarCity)).getText().toString());
        // The located city is stored as the selected city id "2".
        assertEquals("2", data.getCitySelectedId());
    }

    @Test
    public void cityPickerMustSelectACityWhenLocationFails() {
        AppHost host = new AppHost();
        host.launch(null);
        host.runUntilTop(SplashActivity.class, 2000);
        host.runUntil(() -> host.top().findViewById(R.id.submit) != null, 2000);
        host.click("跳过");

        CitySelectorActivity picker = host.runUntilTop(CitySelectorActivity.class, 15000);
        host.runUntil(() -> ((ListView) picker.findViewById(R.id.list)).getChildCount() > 0, 2000);
        // Back is refused with a toast while no city is chosen, so the picker must stay on top.
        host.back();
        assertSame(picker, host.top());
        assertEquals("需要选择一个城市", ShadowToast.getTextOfLatestToast());

        host.click("北京");
        MainFragment home = host.runUntilTop(MainFragment.class, 5000);
        assertEquals("北京", ((TextView) home.findViewById(R.id.supportBarCity)).getText().toString());
    }

    @Test
    public void changeCityFromHomeTitleBar() {
        System.setProperty(LocationClient.SETTING, "北京市,39.915,116.404");
        AppHost host = new AppHost();
        host.launch(null);
        host.runUntil(() -> host.top().findViewById(R.id.submit) != null, 2000);
        host.click("跳过");
        MainFragment home = host.runUntilTop(MainFragment.class, 10000);
        TextView city = home.findViewById(R.id.supportBarCity);
        assertEquals("北京", city.getText().toString());

        // Changed only after home shows 北京, so the picker first shows the earlier city and only
        // 重新定位 (relocate) brings up 上海.
        System.setProperty(LocationClient.SETTING, "上海市,31.230,121.473");
        host.clickView(city);
        CitySelectorActivity picker = host.runUntilTop(CitySelectorActivity.class, 1000);
        TextView gpsCity = picker.findViewById(R.id.gpsCity);
        assertEquals("北京", gpsCity.getText().toString());
        host.click("重新定位");
        host.runUntil(() -> gpsCity.getText().toString().equals("上海"), 15000);
        host.clickView(gpsCity);

        // Picking the located city returns to the same home fragment instance, which updates its
        // own title bar.
        assertSame(home, host.runUntilTop(MainFragment.class, 1000));
        assertEquals("上海", city.getText().toString());
        assertEquals("上海", data.getCitySelected());
    }

    @Test
    public void splashOffersRetryOrExitWhenTheBackendIsDown() {
        System.setProperty(LocationClient.SETTING, "北京市,39.915,116.404");
        // The server is closed before launch, so the splash's requests cannot reach it.
        server.close();
        AppHost host = new AppHost();
        host.launch(null);
        host.runUntil(() -> host.top().findViewById(R.id.submit) != null, 2000);
        host.click("跳过");

        host.runUntil(() -> host.texts().contains("网络连接失败，请检查网络后重试"), 30000);
        host.click("退出");
        // Choosing 退出 (exit) leaves no activity on top.
        assertNull(host.top());
    }

    /**
     * An ad of the type in the stand-in, its picture uploaded to the stand-in's picture host.
     */
    static void addAd(BackendServer server, String adType) throws Exception {
        byte[] picture;
        // The ad picture is the bundled splash_nav_1 drawable, read whole.
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.splash_nav_1)) {
            picture = in.readAllBytes();
        }
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("guid", adType).addFormDataPart("pictureType", "AD")
                .addFormDataPart("file", "ad.png", RequestBody.create(MediaType.parse("image/png"), picture)).build();
        Request request = new Request.Builder().url("http://" + server.getAddress() + "/tximages/renthouse/upload.ashx").post(body).build();
        // The upload reply is comma-separated; its first field becomes the ad's picUrl.
        String reply = new OkHttpClient().newCall(request).execute().body().string();
        JsonObject ad = new JsonObject();
        ad.addProperty("adType", adType);
        ad.addProperty("picUrl", reply.split(",")[0]);
        ad.addProperty("sort", "1");
        server.store().insert(AdArea.TABLE_AD, "id", ad);
    }
}
