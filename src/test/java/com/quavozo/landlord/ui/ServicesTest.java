package com.quavozo.landlord.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavozo.landlord.AppHost;
import com.quavozo.landlord.BackendTest;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.ServiceDetailApi;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.Constants;
import com.quavozo.landlord.stub.HttpArea;
import com.quavozo.landlord.stub.HousesArea;
import com.quavozo.landlord.stub.MoneyArea;
import com.quavozo.landlord.stub.ServicesArea;
import com.quavozo.landlord.util.HouseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import hirondelle.date4j.DateTime;

/**
 * J10–J17: ad positions, ad exchange, house-model endorsement, landlord secretary, exclusive
 * entrust, VIP, my services and the rent bank, through the screens against the backend stand-in;
 * then the rules the ad screens compute.
 */
public class ServicesTest extends BackendTest {
    private AppHost host;
    private User user;
    /**
     * The single house stored in setUp; it is the only house in any list the tests pick from.
     */
    private String houseId;

    @Before
    public void setUp() {
        System.setProperty(LocationClient.SETTING, "北京市,39.915,116.404");
        host = new AppHost();
        user = login("13900000002", "123456");
        JsonObject house = new JsonObject();
        // guid-1 is checked again by the rent-bank test as the guid sent with the uploaded
        // contract page.
        for (String[] field : new String[][]{{"userId", user.userId}, {"type", "0"}, {"propertyType", "1"},
                {"cityName", "北京"}, {"districtName", "朝阳"}, {"businessName", "望京"}, {"villageName", "阳光小区"},
                {"room", "2"}, {"hall", "1"}, {"buildingArea", "80"}, {"quotedPrice", "3500"}, {"payType", "1"},
                {"rentType", "1"}, {"title", "望京精装两居"}, {"guid", "guid-1"}}) {
            house.addProperty(field[0], field[1]);
        }
        houseId = HousesArea.addHouse(server.store(), house);
    }

    @After
    public void clearLocation() {
        System.clearProperty(LocationClient.SETTING);
    }

    /** The host starts the registered screen with its callers' extras; the first start passes the splash. */
    private <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), screen.getName());
        // Extras come in name/value pairs, and the i + 1 < length test drops an odd trailing name.
        // For example, ("house_id", id) gives one extra.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return host.open(intent, screen);
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    private void waitForToast(String toast) {
        host.runUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /**
     * Builds a date relative to the current clock, in the yyyy-MM-dd form the requests and ad rows
     * use. day(1) is tomorrow, and Calendar.add rolls over the ends of months and years.
     */
    private static String day(int daysAhead) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    /** Taps the days on the top screen's calendar, going on to later months as a user would. */
    private void pickDays(int... daysAhead) {
        for (int ahead : daysAhead) {
            // For each wanted day the current grid is scanned for a cell on that date; if none is
            // found, an arrow is tapped and the search repeats. The left arrow is used when the
            // day falls before the grid's first cell, otherwise the right one, so after picking
            // day(62) a later pickDays(1) walks back. The assertion fails on the fifth search, so
            // at most four arrow taps are allowed per day.
            DateTime wanted = new DateTime(day(ahead));
            for (int month = 0; ; month++) {
                GridView grid = host.top().findViewById(R.id.calendar_gridview);
                int position = -1;
                for (int i = 0; i < grid.getAdapter().getCount() && position < 0; i++) {
                    DateTime cell = (DateTime) grid.getAdapter().getItem(i);
                    if (cell.isSameDayAs(wanted)) {
                        position = i;
                    }
                }
                if (position >= 0) {
                    // The click goes to the grid's item listener with no view; one step lets the
                    // screen update its counters and price texts.
                    grid.performItemClick(null, position, position);
                    host.step();
                    break;
                }
                assertTrue("no " + wanted + " within 4 months", month < 4);
                boolean before = wanted.lt((DateTime) grid.getAdapter().getItem(0));
                host.clickView(host.top().findViewById(before ? R.id.calendar_left_arrow : R.id.calendar_right_arrow));
            }
        }
    }

    /** Picks the first house of the house list screen on top. */
    private void pickFirstHouse() {
        ListView houses = host.top().findViewById(R.id.list);
        // The list fills after its load, so the test waits up to 5 s for a row before tapping the
        // first.
        host.runUntil(() -> houses.getChildCount() > 0, 5000);
        host.clickView(houses.getChildAt(0));
    }

    private AdPositionPannelActivity openAdPositionPannel() {
        open(AdRecommendServiceActivity.class);
        pickFirstHouse();
        AdPositionPannelActivity pannel = host.runUntilTop(AdPositionPannelActivity.class, 1000);
        // The panel is usable once its loading cover is gone, and only then is the house title
        // checked.
        host.runUntil(() -> pannel.findViewById(R.id.loadingCovering).getVisibility() == View.GONE, 5000);
        assertTrue(host.texts().contains("望京精装两居"));
        return pannel;
    }

    /**
     * Collected into a set, so request dates compare regardless of order and duplicates.
     */
    private static Set<String> strings(JsonElement array) {
        Set<String> set = new HashSet<>();
        for (JsonElement e : array.getAsJsonArray()) {
            set.add(e.getAsString());
        }
        return set;
    }

    /** J10: three home-page days picked on the calendar cost 3 × 30元; the order is paid and the house's ads are on. */
    @Test
    public void adOrderForPickedDatesAndItsPrice() {
        AdPositionPannelActivity pannel = openAdPositionPannel();
        assertEquals("还没设置广告投放", text(R.id.bottomText));
        host.click("首页广告位");
        host.runUntilTop(AdSelectMainActivity.class, 1000);
        // Days 1 to 4 are picked, then 完成 is refused because no position is chosen yet. Tapping
        // day 4 again takes it off, leaving 3 days at 30元 each, 90元.
        pickDays(1, 2, 3, 4);
        host.click("完成");
        assertEquals("请选择广告投放位置", ShadowToast.getTextOfLatestToast());
        pickDays(4);
        assertEquals("90元", text(R.id.adMoneyText));
        host.click("选择广告投放位置");
        host.clickView(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        host.click("完成");

        host.runUntil(() -> host.top() == pannel, 1000);
        assertEquals("共计90元", text(R.id.bottomText));
        assertEquals("已选择投放，点击修改", text(R.id.selectAdMainTip));
        host.click("确认");

        PaymentActivity payment = host.runUntilTop(PaymentActivity.class, 5000);
        assertTrue(text(R.id.sumPrice).contains("90"));
        // The first ad detail of the 3043 request must hold exactly the three dates still picked,
        // not day 4.
        JsonObject slot = server.received(3043).get(0).getAsJsonArray("adDetails").get(0).getAsJsonObject();
        assertEquals(0, slot.get("position").getAsInt());
        assertEquals(3, slot.get("index").getAsInt());
        assertEquals(Set.of(day(1), day(2), day(3)), strings(slot.get("applyDates")));
        // The payment screen's orderNo extra names the stored order, which has amount 90 and state
        // 0 before paying.
        String orderNo = payment.getIntent().getStringExtra("extra_orderNo");
        JsonObject order = server.store().get(HttpArea.TABLE_ORDER, "orderNo", orderNo);
        assertEquals("90", order.get("amount").getAsString());
        assertEquals("0", order.get("state").getAsString());

        // A balance of 100 covers the 90; paying from the balance and confirming gives the success
        // toast.
        MoneyArea.deposit(server.store(), user.userId, "100");
        payment.findViewById(R.id.radioBalance).performClick();
        host.click("确认支付");
        host.click("确定");
        waitForToast("支付成功");
        // The home row's text is built with the app's own HouseUtil from the stored house, so the
        // test can find and tap that row.
        String row = HouseUtil.getMainHouseTitle(new Gson().fromJson(
                server.store().get(HousesArea.TABLE_HOUSE, "houseId", houseId), House.class));
        open(MainFragment.class);
        host.runUntil(() -> host.texts().contains(row), 5000);
        host.click(row);
        // After payment, the row's sheet shows the ad service as on.
        assertEquals("购买广告位\n已开启", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.house_list_ad)).getText().toString());
    }

    /** J11: ad days picked for the house are exchanged for a house model's endorsement. */
    @Test
    public void adExchangeWithAHouseModel() {
        // The calendar is started with the house_id extra and must finish loading before days are
        // picked; three days then go on to the model list.
        AdCaldroidSampleActivity calendar = open(AdCaldroidSampleActivity.class, "house_id", houseId);
        waitForToast("获取成功！");
        pickDays(1, 2, 3);
        host.click("下一步");
        host.runUntilTop(AdHouseModelListActivity.class, 1000);
        GridView models = host.top().findViewById(R.id.gridView);
        host.runUntil(() -> models.getChildCount() == 3, 5000);
        host.clickView(models.getChildAt(0).findViewById(R.id.okBtn));
        host.click("确定");

        waitForToast("申请成功！");
        // The calendar closes itself once the request succeeds.
        host.runUntil(calendar::isFinishing, 1000);
        JsonObject sent = server.received(3043).get(0);
        assertEquals(houseId, sent.get("houseId").getAsString());
        assertEquals("1", sent.get("modelId").getAsString());
        assertEquals(Set.of(day(1), day(2), day(3)), strings(sent.get("applyDates")));
        // Three ad rows, one per picked date, are stored for the house.
        assertEquals(3, server.store().find(ServicesArea.TABLE_HOUSE_AD, "houseId", houseId).size());
    }

    /** J12: a house model endorses my house on the model's free days; the screen shows the model. */
    @Test
    public void houseModelEndorsementForMyHouse() {
        open(HouseModelServiceActivity.class);
        pickFirstHouse();
        host.runUntilTop(HouseModelListActivity.class, 1000);
        GridView models = host.top().findViewById(R.id.gridView);
        host.runUntil(() -> models.getChildCount() == 3, 5000);
        // The second model is chosen, so modelId 2 is sent with 7 dates; the success text includes
        // day(1), and the house's modelOrderNum becomes 1.
        host.clickView(models.getChildAt(1).findViewById(R.id.okBtn));
        host.click("确定");

        host.runUntilTop(HouseModelSuccessfulActivity.class, 5000);
        assertEquals("小琳", text(R.id.houseModelName));
        assertTrue(text(R.id.houseModelDate).contains(day(1)));
        JsonObject sent = server.received(3053).get(0);
        assertEquals(houseId, sent.get("houseId").getAsString());
        assertEquals("2", sent.get("modelId").getAsString());
        assertEquals(7, sent.getAsJsonArray("applyDates").size());
        assertEquals("1", server.store().get(HousesArea.TABLE_HOUSE, "houseId", houseId).get("modelOrderNum").getAsString());

        // My model services then list this endorsement with its 7 days.
        open(ServiceForHouseModelActivity.class);
        host.runUntil(() -> host.texts().contains("7天"), 5000);
        assertTrue(host.texts().contains("2号"));
    }

    /** J13: the landlord secretary is refused to a user who is not a VIP; nothing is sent. */
    @Test
    public void secretaryRefusedToNonVip() {
        open(HousingSecretaryActivity.class);
        // The same radioBtn2 tap is sent as assistantSex 1 in secretaryForAVipPicksTheHouse.
        host.top().findViewById(R.id.radioBtn2).performClick();
        host.click("提交申请");
        assertEquals("此功能为vip专属服务，您不是vip", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received(3069).isEmpty());
    }

    /** J13: a VIP without a house on the apply screen picks one, and the secretary is applied for. */
    @Test
    public void secretaryForAVipPicksTheHouse() {
        user.isVip = "1";
        server.store().get("user", "userId", user.userId).addProperty("isVip", "1");
        open(HousingSecretaryActivity.class);
        host.top().findViewById(R.id.radioBtn2).performClick();
        host.click("提交申请");
        // With no house given to the apply screen, submitting leads to a house picker, and picking
        // the house sends the request.
        host.runUntilTop(HousingSecretarySelectActivity.class, 1000);
        pickFirstHouse();

        host.runUntilTop(HousingSecretarySuccessActivity.class, 5000);
        // The 3069 request carries the picked house, assistantSex 1 and the house's city 北京;
        // afterwards the stored assistantHouseStatus is 0.
        JsonObject sent = server.received(3069).get(0);
        assertEquals(houseId, sent.get("houseId").getAsString());
        assertEquals("1", sent.get("assistantSex").getAsString());
        assertEquals("北京", sent.get("cityName").getAsString());
        assertEquals("0", server.store().get(HousesArea.TABLE_HOUSE, "houseId", houseId).get("assistantHouseStatus").getAsString());
    }

    /** J14 and J16: an entrust applied in 北京 shows in my services, and is cancelled there. */
    @Test
    public void exclusiveEntrustAppliedThenCancelled() {
        // Started with the house_id extra, so no house picker appears; the 3070 request names the
        // house's city 北京.
        open(ServiceExclusiveActivity.class, "house_id", houseId);
        host.click("提交申请");
        host.runUntilTop(ServiceExclusiveSuccessActivity.class, 5000);
        assertEquals("北京", server.received(3070).get(0).get("cityName").getAsString());

        open(ServiceActivity.class);
        // My services count the one house with a service, and the entrust screen shows that
        // service as 未生效.
        host.runUntil(() -> host.texts().contains("1套房源开通"), 5000);
        host.click("独家委托");
        host.runUntilTop(ServiceForEntrustActivity.class, 1000);
        host.runUntil(() -> host.texts().contains("未生效"), 5000);
        host.click("取消委托");
        host.click("确定");

        waitForToast("已成功取消独家委托");
        // Cancelling sends 3073 for the house, the screen shows the service as 已关闭, and the stored
        // entrustStatus becomes -1.
        host.runUntil(() -> host.texts().contains("已关闭"), 5000);
        assertEquals(houseId, server.received(3073).get(0).get("houseId").getAsString());
        assertEquals("-1", server.store().get(HousesArea.TABLE_HOUSE, "houseId", houseId).get("entrustStatus").getAsString());
    }

    /** Exclusive entrust only for houses in 北京 and 上海: a 广州 house is refused on the home sheet. */
    @Test
    public void exclusiveEntrustOnlyInBeijingAndShanghai() {
        // Changing the stored city before the home list loads makes the house a 广州 one. The
        // refusal comes as a toast, and no 3070 is sent.
        server.store().get(HousesArea.TABLE_HOUSE, "houseId", houseId).addProperty("cityName", "广州");
        String row = HouseUtil.getMainHouseTitle(new Gson().fromJson(
                server.store().get(HousesArea.TABLE_HOUSE, "houseId", houseId), House.class));
        open(MainFragment.class);
        host.runUntil(() -> host.texts().contains(row), 5000);
        host.click(row);
        host.clickView(ShadowDialog.getLatestDialog().findViewById(R.id.house_list_exclusive));
        assertEquals("此功能仅支持北京和上海的房源", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received(3070).isEmpty());
    }

    /** J15: joining the VIP makes a 300元 order that payment leaves unpaid; the user is no VIP yet. */
    @Test
    public void joinVipStopsAtPayment() {
        open(AddVipActivity.class);
        host.click("立即加入");
        PaymentActivity payment = host.runUntilTop(PaymentActivity.class, 5000);
        assertTrue(text(R.id.sumPrice).contains("加入乐居宝VIP"));
        // Joining creates a 300 order with vipType house_owner; nothing is paid, so the local
        // user's isVip stays 0.
        JsonObject order = server.store().get(HttpArea.TABLE_ORDER, "orderNo", payment.getIntent().getStringExtra("extra_orderNo"));
        assertEquals("300", order.get("amount").getAsString());
        assertEquals("house_owner", server.received(1509).get(0).get("vipType").getAsString());
        assertEquals("0", data.getUserData().getLoginUser(false).isVip);
    }

    /** J16: with no service open, my services lead to the screens that open one. */
    @Test
    public void myServicesWithNoneLeadToOpeningOne() {
        open(ServiceActivity.class);
        // With no services, the empty text shows, and its button leads through the open-service
        // list to the house model screen.
        host.runUntil(() -> host.texts().contains("您还没有开通任何服务"), 5000);
        host.click("去开通服务");
        host.runUntilTop(UserOpenServiceActivity.class, 1000);
        host.click("房模代言");
        host.runUntilTop(HouseModelServiceActivity.class, 1000);
    }

    /** J17: the rent bank explained; a contract page uploaded; an expired lease's deposit refunded through an order. */
    @Test
    public void rentBankDepositRefundAfterTheLeaseEnded() throws Exception {
        open(AboutRentBankActivity.class);
        assertTrue(text(R.id.text2P2).startsWith("租房银行为房东代收租金"));

        // A rent-bank service row for demand D1 with a 3000 deposit. houseInfo is a deep copy, so
        // this row keeps its own house data apart from the stored house. The screen shows it as
        // 租期已到期 and the deposit as 3000.00元.
        JsonObject bank = new JsonObject();
        bank.addProperty("userId", user.userId);
        bank.addProperty("queryType", "6");
        bank.addProperty("demandId", "D1");
        bank.addProperty("recommendState", "23");
        bank.addProperty("depositState", "5");
        bank.addProperty("income", "120.5");
        bank.add("houseInfo", server.store().get(HousesArea.TABLE_HOUSE, "houseId", houseId).deepCopy());
        JsonObject deposit = new JsonObject();
        deposit.addProperty("deposit", "3000");
        bank.add("depositInfo", deposit);
        server.store().insert(ServicesArea.TABLE_SERVICE_DETAIL, "id", bank);

        ServiceForRentBankActivity bankScreen = open(ServiceForRentBankActivity.class);
        host.runUntil(() -> host.texts().contains("租期已到期"), 5000);
        assertTrue(host.texts().contains("3000.00元"));

        // the contract signature page: taken with the camera (outside the app; a device with an SD card), then uploaded
        File sdcard = RuntimeEnvironment.getApplication().getExternalCacheDir();
        // The external cache dir is created and given StatFs room, so it can act as the SD card
        // the camera writes to.
        sdcard.mkdirs();
        ShadowStatFs.registerStats(sdcard, 100000, 100000, 100000);
        host.click("上传合同签名页");
        host.clickView(bankScreen.findViewById(R.id.uploadContract));
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        // The camera runs outside the app, so the test writes three bytes to the EXTRA_OUTPUT path
        // the screen asked for. It then returns RESULT_OK with no data intent.
        Intent camera = shadowOf(bankScreen).getNextStartedActivityForResult().intent;
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[]{1, 2, 3});
        shadowOf(bankScreen).receiveResult(camera, Activity.RESULT_OK, null);
        // The next dialog's OK starts the upload, which carries the house's guid-1 and the type
        // HOUSEAGREEMENT.
        host.clickView(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        waitForToast("图片上传成功 ");
        JsonObject upload = server.received("/TXImages/User/Upload.ashx").get(0);
        assertEquals("guid-1", upload.get("guid").getAsString());
        assertEquals("HOUSEAGREEMENT", upload.get("pictureType").getAsString());
        // The refund leads to a 3064 request for demand D1 and then to a payment of 3000.00元; the
        // stored order amount equals the deposit.
        host.click("租期到期后点此退还押金");
        host.click("确定");

        PaymentActivity payment = host.runUntilTop(PaymentActivity.class, 5000);
        assertEquals("退还房客押金\n共计3000.00元", text(R.id.sumPrice));
        assertEquals("D1", server.received(3064).get(0).get("demandId").getAsString());
        JsonObject order = server.store().get(HttpArea.TABLE_ORDER, "orderNo", payment.getIntent().getStringExtra("extra_orderNo"));
        assertEquals("3000", order.get("amount").getAsString());

        // opened again, the row shows the uploaded contract page
        ListView rows = open(ServiceForRentBankActivity.class).findViewById(R.id.list);
        host.runUntil(() -> rows.getCount() == 1, 5000);
        String picture = server.store().find(HttpArea.TABLE_PICTURE, "guid", "guid-1", "pictureType", "HOUSEAGREEMENT").get(0).get("url").getAsString();
        assertEquals(picture, ((ServiceDetailApi.ServiceDetailRentBank) rows.getItemAtPosition(0)).picurl);
    }

    /** Ad days: after today, within two months, at least 3, and at most 30 with the days bought before. */
    @Test
    public void adDaysWithinThreeToThirtyAndTwoMonths() {
        // 28 ad days are already bought, day(10) to day(37). Three picked days therefore make 31,
        // over the limit of 30, while two picked days are under the minimum of 3.
        for (int i = 0; i < 28; i++) {
            JsonObject ad = new JsonObject();
            ad.addProperty("houseId", houseId);
            ad.addProperty("userId", user.userId);
            ad.addProperty("position", "0");
            ad.addProperty("date", day(10 + i));
            server.store().insert(ServicesArea.TABLE_HOUSE_AD, "id", ad);
        }
        openAdPositionPannel();
        host.click("首页广告位");
        AdSelectMainActivity select = host.runUntilTop(AdSelectMainActivity.class, 1000);
        // Today and day(62) are refused by toast as soon as they are tapped; the day-count checks
        // run only at 完成.
        pickDays(0);
        assertEquals("请选择今天之后的日期", ShadowToast.getTextOfLatestToast());
        pickDays(62);
        assertEquals("广告应只能购买2个月以内的时间", ShadowToast.getTextOfLatestToast());
        pickDays(1, 2);
        host.click("完成");
        assertEquals("广告投放至少申请3天", ShadowToast.getTextOfLatestToast());
        pickDays(3);
        host.click("完成");
        assertEquals("一套房源申请广告天数最多为30天", ShadowToast.getTextOfLatestToast());
        // None of the refusals leaves the select screen.
        assertSame(select, host.top());
    }

    /** A landlord VIP's free home-page days are not charged: 2 free days of 3 picked leave 30元. */
    @Test
    public void vipFreeDaysLowerThePrice() {
        user.isVip = "1";
        JsonObject days = new JsonObject();
        days.addProperty("userId", user.userId);
        // Two free home-page days. Picking day 1 uses one, costing 0元 with 1 left. Days 2 and 3
        // use the other and pay for one, 30元.
        days.addProperty("indexNum", "2");
        days.addProperty("listNum", "0");
        days.addProperty("filterNum", "0");
        server.store().insert(ServicesArea.TABLE_VIP_AD_DAYS, "userId", days);
        AdPositionPannelActivity pannel = openAdPositionPannel();
        // The free days must have arrived before the calendar opens, hence the wait for their
        // toast.
        waitForToast("获取VIP剩余天数成功");
        host.click("首页广告位");
        host.runUntilTop(AdSelectMainActivity.class, 1000);
        pickDays(1);
        assertEquals("（VIP赠送广告剩余天数：1天）", text(R.id.vipDayText));
        assertEquals("0元", text(R.id.adMoneyText));
        pickDays(2, 3);
        assertEquals("（VIP赠送广告剩余天数：0天）", text(R.id.vipDayText));
        assertEquals("30元", text(R.id.adMoneyText));
        host.click("选择广告投放位置");
        host.clickView(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        host.click("完成");
        host.runUntil(() -> host.top() == pannel, 1000);
        assertEquals("共计30元", text(R.id.bottomText));
    }

    /** A VIP whose free days never arrive still gets the ad slots, at the full price. */
    @Test
    public void vipDaysLostStillShowTheSlots() throws Exception {
        user.isVip = "1";
        // A relay to the stand-in that closes each free-days request (3072) unanswered.
        try (ServerSocket relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread thread = new Thread(() -> {
                while (true) {
                    try (Socket app = relay.accept()) {
                        DataInputStream request = new DataInputStream(app.getInputStream());
                        byte[] head = new byte[Constants.FRAME_FLAG.length + 16];
                        request.readFully(head);
                        byte[] body = new byte[ByteBuffer.wrap(head).getInt(head.length - 4)];
                        request.readFully(body);
                        if (ByteBuffer.wrap(head).getInt(head.length - 12) != 3072) {
                            try (Socket backend = new Socket(InetAddress.getLoopbackAddress(), server.getPort())) {
                                backend.getOutputStream().write(head);
                                backend.getOutputStream().write(body);
                                backend.getInputStream().transferTo(app.getOutputStream());
                            }
                        }
                    } catch (IOException e) {
                        // Any IO failure ends the thread, including accept failing once the relay
                        // is closed at the end of the try.
                        return;
                    }
                }
            });
            thread.setDaemon(true);
            thread.start();
            data.setApiServer("127.0.0.1:" + relay.getLocalPort());
            openAdPositionPannel();
            // The free-days request fails, yet the panel still loads and shows no ad set.
            waitForToast("获取失败！");
            assertEquals("还没设置广告投放", text(R.id.bottomText));
        }
    }
}
