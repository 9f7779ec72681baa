/*
 * Runs the tenant-side screens end to end through AppHost against the test backend server, logged
 * in as 13900000002 with Beijing as the located city. Each test first stores the rows it needs in
 * the server's store (houses, demands, districts, estates), then opens a screen with open, which
 * launches it by class name and skips the guide. It drives the screen by clicking texts, typing
 * into fields and confirming wheel dialogs, and checks what the screen shows and the request
 * bodies the server received, looked up by command number. pick and expandDemand wrap the repeated
 * wheel and demand-list steps, and clearLocation removes the location setting after each test.
 */
package com.quavozo.landlord.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qmoney.ui.PayService;
import com.quavozo.landlord.AppHost;
import com.quavozo.landlord.BackendTest;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.stub.HttpArea;
import com.quavozo.landlord.stub.HousesArea;
import com.quavozo.landlord.stub.TenantArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J30–J37: the tenant-side screens (house search, map, favourites, reserving, rent and buying
 * requests, fast entrust, my demands), started as the host starts them, against the backend stand-in.
 */
public class TenantTest extends BackendTest {
    /**
     * A fresh host is made in setUp for every test, so no screen stack is shared between tests.
     */
    private AppHost host;
    private User user;

    @Before
    public void setUp() {
        System.setProperty(LocationClient.SETTING, "北京市,39.915,116.404");
        host = new AppHost();
        // The returned user supplies the userId stored on demands and the mobile the fast entrust
        // must send.
        user = login("13900000002", "123456");
    }

    @After
    public void clearLocation() {
        System.clearProperty(LocationClient.SETTING);
    }

    /** Starts the registered activity as the host does, passes the splash and waits for the screen. */
    private <T extends Activity> T open(Class<T> screen) {
        // The view with id submit is the sign that the guide is showing; skipping it lets the
        // requested screen come to the top within the 10000 limit.
        host.launch(screen.getName());
        host.runUntil(() -> host.top().findViewById(R.id.submit) != null, 2000);
        host.click("跳过");
        return host.runUntilTop(screen, 10000);
    }

    /** An online rent house of 北京 in the stand-in, as a landlord's publish stores it. */
    private String addHouse(String title, String district, String price, String lat, String lng) {
        // Every house gets userId "9", type "0", cityId "1" and cityName 北京; lat and lng passed as
        // null become JSON nulls through Gson's addProperty.
        JsonObject house = new JsonObject();
        for (String[] field : new String[][]{{"userId", "9"}, {"type", "0"}, {"propertyType", "1"}, {"cityId", "1"},
                {"cityName", "北京"}, {"districtName", district}, {"villageName", "阳光小区"}, {"room", "2"},
                {"buildingArea", "80"}, {"quotedPrice", price}, {"title", title}, {"lat", lat}, {"lng", lng}}) {
            house.addProperty(field[0], field[1]);
        }
        return HousesArea.addHouse(server.store(), house);
    }

    private void waitForText(String text) {
        // Polls host.texts() until the text appears, with a limit of 5000.
        host.runUntil(() -> host.texts().contains(text), 5000);
    }

    private void waitForToast(String toast) {
        // Compares only the latest toast, so a later toast of other text hides an earlier match.
        host.runUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private void type(int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    /** Opens the wheel behind the row and takes the entry it starts on. */
    private void pick(String row) {
        // The wheel is never turned, so the OK button takes the entry the wheel opens on; test
        // values such as priceMax 1500 and room "1" come from these first entries.
        host.click(row);
        host.clickView(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
    }

    /** A filled-in rent request of the user in the stand-in, in the given state. */
    private String addDemand(String state, String bargainAgentId) {
        JsonObject demand = new JsonObject();
        // The state and bargainAgentId decide which actions the demand offers, for example "12"
        // offers 推荐记录 and 关闭需求, and "23" with agent "7" offers 去评价.
        for (String[] field : new String[][]{{"userId", user.userId}, {"type", "0"}, {"recommendType", "1"},
                {"recommendState", state}, {"bargainAgentId", bargainAgentId}, {"priceMin", "3000"}, {"priceMax", "5000"},
                {"districtName", "朝阳"}, {"roomerName", "李四"}, {"roomerPhone", "13900000002"}}) {
            demand.addProperty(field[0], field[1]);
        }
        // Stored as a boolean, not a string, so evaluationSentWithItsStars can read it back with
        // getAsBoolean.
        demand.addProperty("hasComment", false);
        return server.store().insert(TenantArea.TABLE_DEMAND, "id", demand);
    }

    /** Expands the first demand of my demands and waits for its action. */
    private void expandDemand(String action) {
        ListView list = host.top().findViewById(R.id.listView);
        // Child 1 is treated as the first demand, so more than one child must be shown before it
        // can be clicked.
        host.runUntil(() -> list.getChildCount() > 1, 5000);
        host.clickView(list.getChildAt(1).findViewById(R.id.demandDisplay));
        waitForText(action);
    }

    /** J30: a search filtered by district and rent lists only the stored houses that match. */
    @Test
    public void searchByDistrictAndRentListsOnlyMatchingHouses() {
        // Of the three houses only 朝阳两居 passes both filters: 海淀两居 fails the district, and 朝阳大三居 at
        // 6000 is above the 3000-5000 rent range.
        addHouse("朝阳两居", "朝阳", "3500", null, null);
        addHouse("朝阳大三居", "朝阳", "6000", null, null);
        addHouse("海淀两居", "海淀", "3500", null, null);
        open(HouseListActivity.class);
        waitForText("海淀两居");

        host.click("区域");
        host.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list) != null, 5000);
        host.click("朝阳");
        // Each filter is awaited by the disappearance of the house it should drop, so the next
        // click starts from a list that has reloaded.
        host.runUntil(() -> !host.texts().contains("海淀两居"), 5000);
        host.click("租金");
        host.click("3000-5000元");
        host.runUntil(() -> !host.texts().contains("朝阳大三居"), 5000);

        assertTrue(host.texts().contains("朝阳两居"));
        assertTrue(host.texts().contains("3500元/月"));
        // Index 2 is the third 3008 request: the first list, then the district filter, then the
        // rent filter, so it carries both filters.
        JsonObject sent = server.received(3008).get(2);
        assertEquals("朝阳", sent.get("districtName").getAsString());
        assertEquals("3000,5000", sent.get("queryPrice").getAsString());
    }

    /** J31 (through J30 and J8): the house's map lists the hospitals nearby; a tap names one. */
    @Test
    public void mapShowsNearbyPlaces() {
        // The coordinates are those of the location setting; only this house has them, since the
        // others are stored with no position.
        addHouse("东城一居", "东城", "4000", "39.915", "116.404");
        open(HouseListActivity.class);
        waitForText("东城一居");
        host.click("东城一居");
        host.runUntilTop(HouseDetailActivity.class, 1000);
        waitForText("东城一居");
        host.clickView(host.top().findViewById(R.id.map));
        host.runUntilTop(HouseMapActivity.class, 1000);

        host.click("医院");
        waitForText("东城区人民医院");
        // The map's hospital list holds only the nearby places, not the far one.
        assertFalse(host.texts().contains("浦东郊区医院"));
        host.click("东城区人民医院");
        // The toast joins the place's name and address with ": ".
        host.runUntil(() -> "东城区人民医院: 北京市东城区东单北大街".equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** J32: a house added to the favourites on its detail is listed, then removed from the list. */
    @Test
    public void favouriteAddedOnDetailThenRemovedFromList() {
        String houseId = addHouse("收藏的两居", "朝阳", "3500", null, null);
        open(HouseListActivity.class);
        waitForText("收藏的两居");
        host.click("收藏的两居");
        host.runUntilTop(HouseDetailActivity.class, 1000);
        waitForText("收藏");
        host.click("收藏");
        // Once the favourite is saved the button text turns to 已收藏.
        waitForText("已收藏");

        host.launch(HouseFavListActivity.class.getName());
        waitForText("收藏的两居");
        ListView list = host.top().findViewById(R.id.list);
        // The long click is called through the list's listener for position 0, and step lets the
        // menu with 取消收藏 appear.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        host.step();
        host.click("取消收藏");
        // Removal is checked in the app's local favourites database for this user and house, not
        // on the server.
        host.runUntil(() -> !data.getAppDatabaseData().getFavHouseDatabase().isFav(user.userId, houseId), 5000);
        assertFalse(host.texts().contains("收藏的两居"));
    }

    /** J33: the reservation form refuses an empty phone, then sends what was typed; services follow. */
    @Test
    public void reservationReachesTheStandInWithWhatWasTyped() {
        String houseId = addHouse("预约的两居", "朝阳", "3500", null, null);
        Activity list = open(HouseListActivity.class);
        Intent intent = new Intent(list, HouseSubscribeActivity.class);
        // The house is read back from the server store and turned into a House by Gson, then
        // handed over through the temporary memory data under the key "house".
        House house = new Gson().fromJson(server.store().get(HousesArea.TABLE_HOUSE, "houseId", houseId), House.class);
        data.getTmpMemoryData().putIntentObject(intent, "house", house);
        list.startActivity(intent);
        host.runUntilTop(HouseSubscribeActivity.class, 1000);
        assertTrue(host.texts().contains("预约的两居"));

        type(R.id.name, "张三");
        host.click("立即预约");
        // Checked at once after the click, so an empty phone is refused before any request is
        // sent.
        assertEquals("请留下手机号,方便置业顾问联系您", ShadowToast.getTextOfLatestToast());
        type(R.id.phone, "13912345678");
        host.click("立即预约");
        Activity services = host.runUntilTop(UserSelectServiceActivity.class, 5000);

        JsonObject sent = server.received(3035).get(0);
        assertEquals(houseId, sent.get("houseId").getAsString());
        assertEquals("张三", sent.get("roomerName").getAsString());
        assertEquals("13912345678", sent.get("roomerPhone").getAsString());
        // The services screen receives the id of the demand row that the 3035 request stored.
        assertEquals(server.store().find(TenantArea.TABLE_DEMAND).get(0).get("id").getAsString(),
                services.getIntent().getStringExtra("extra_buy_service_demand_id"));
    }

    /** J34: a rent request refuses an empty phone, then reaches the stand-in with the choices made. */
    @Test
    public void rentRequestReachesTheStandInWithWhatWasTyped() {
        // One district row for the located city gives the area wheel an entry to confirm.
        JsonObject district = new JsonObject();
        district.addProperty("cityName", "北京");
        district.addProperty("districtName", "朝阳");
        server.store().insert(TenantArea.TABLE_CITY_AREA, "id", district);
        open(RentHouseActivity.class);
        type(R.id.buyContact, "王五");
        host.click("发布求租");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        type(R.id.buyPhone, "13912345678");
        pick("物业类型");
        pick("租金预算");
        pick("期望面积");
        pick("居室");
        pick("朝向");
        host.click("区域");
        host.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.wheelView1) != null, 5000);
        host.clickView(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        // Nothing has been sent yet; only the 发布求租 click below sends the request.
        assertTrue(server.received(3036).isEmpty());
        host.click("发布求租");

        host.runUntilTop(UserSelectServiceActivity.class, 5000);
        assertTrue(host.texts().contains("租房需求发布成功"));
        JsonObject sent = server.received(3036).get(0);
        assertEquals("王五", sent.get("roomerName").getAsString());
        assertEquals("13912345678", sent.get("roomerPhone").getAsString());
        // These are the first entries of the budget, area and room wheels that pick confirms.
        assertEquals("1500", sent.get("priceMax").getAsString());
        assertEquals("50", sent.get("areaMax").getAsString());
        assertEquals("1", sent.get("room").getAsString());
        assertEquals("朝阳", sent.get("districtName").getAsString());
        assertEquals("北京", sent.get("cityName").getAsString());
    }

    /** J35: a buying request with a deposit and a video viewing reaches payment; QMoney's answer shows there, paid ends the request. */
    @Test
    public void buyingRequestReachesPaymentAndStaysUnpaid() {
        open(BuyHouseActivity.class);
        type(R.id.buyContact, "赵六");
        type(R.id.buyPhone, "13912345678");
        for (String row : new String[]{"置业类型", "置业预算", "期望面积", "居室", "朝向"}) {
            pick(row);
        }
        host.click("下一步");
        host.runUntilTop(SincerityActivity.class, 1000);
        ((SeekBar) host.top().findViewById(R.id.seekBar)).setProgress(3);
        host.top().findViewById(R.id.shipin).performClick();
        assertTrue(host.texts().contains("共￥400"));
        host.click("提交订单");

        Activity settlement = host.runUntilTop(SettlementActivity.class, 5000);
        JsonObject sent = server.received(3036).get(0);
        assertEquals("300", sent.get("sincerityAmount").getAsString());
        // 300000 is the lowest price of the first budget entry.
        assertEquals("300000", sent.get("priceMin").getAsString());
        assertEquals("2", sent.getAsJsonArray("serviceItems").get(0).getAsJsonObject().get("itemType").getAsString());
        assertTrue(host.texts().contains("￥400"));
        host.clickView(settlement.findViewById(R.id.submit));
        host.runUntil(() -> !server.received("/billPay/getSignInfo").isEmpty(), 5000);
        String orderNo = server.received("/billPay/getSignInfo").get(0).get("orderNo").getAsString();
        // The first payment comes back cancelled, so the settlement screen stays on top and the
        // order stays unpaid at 400.00 in state "0".
        host.runUntil(() -> ("订单号：" + orderNo + "，支付结果：交易取消").equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(settlement, host.top());
        JsonObject order = server.store().get(HttpArea.TABLE_ORDER, "orderNo", orderNo);
        assertEquals("400.00", order.get("amount").getAsString());
        assertEquals("0", order.get("state").getAsString());

        // Only the next payment is answered as paid, so the second submit ends on
        // PaymentSuccessfulActivity.
        PayService.answerNextPayPaidForTest();
        host.clickView(settlement.findViewById(R.id.submit));
        host.runUntilTop(PaymentSuccessfulActivity.class, 5000);
    }

    /** J36: a fast entrust asks for its estate first; with the estate picked from the search it reaches the stand-in. */
    @Test
    public void fastEntrustSent() {
        JsonObject village = new JsonObject();
        village.addProperty("villageName", "阳光小区");
        village.addProperty("cityId", "1");
        village.addProperty("cityName", "北京");
        // The estate is stored for city 北京, so the keyword search for 阳光 can find it.
        server.store().insert(HousesArea.TABLE_VILLAGE, "villageId", village);
        open(FastEntrustActivity.class);
        host.click("提交委托");
        // Refused before any request because no estate has been picked yet.
        assertEquals("请选择小区", ShadowToast.getTextOfLatestToast());
        host.click("小区名称");
        host.runUntilTop(KeywordsSelectorActivity.class, 1000);
        type(R.id.keywordsEdit, "阳光");
        waitForText("阳光小区");
        host.click("阳光小区");
        host.runUntilTop(FastEntrustActivity.class, 1000);
        pick("委托类型");
        pick("户型");
        type(R.id.area, "80");
        type(R.id.price, "300");
        type(R.id.userName, "钱七");
        host.click("提交委托");

        // Leaving the entrust screen is the sign that the submit went through.
        host.runUntil(() -> !(host.top() instanceof FastEntrustActivity), 5000);
        JsonObject sent = server.received(3007).get(0);
        assertEquals("阳光小区", sent.get("villageName").getAsString());
        assertEquals("北京", sent.get("cityName").getAsString());
        assertEquals("0", sent.get("type").getAsString());
        // "4" comes from the first 户型 entry taken by pick, and maxPrice is the 300 typed into the
        // price field.
        assertEquals("4", sent.get("room").getAsString());
        assertEquals("300", sent.get("maxPrice").getAsString());
        assertEquals(user.mobile, sent.get("mobile").getAsString());
        // The name typed is checked in the stored fast-entrust row rather than in the request
        // body.
        assertEquals("钱七", server.store().find(TenantArea.TABLE_FAST_ENTRUST).get(0).get("userName").getAsString());
    }

    /** J37: a demand's recommended houses are listed, then the demand is closed. */
    @Test
    public void recommendedRecordsThenDemandClosed() {
        String houseId = addHouse("推荐的两居", "朝阳", "3500", null, null);
        String demandId = addDemand("12", "0");
        JsonObject recommend = new JsonObject();
        recommend.addProperty("demandId", demandId);
        recommend.addProperty("houseId", houseId);
        // The list shows this time reformatted with dots and without the time of day.
        recommend.addProperty("createTime", "2015-03-08 14:05:00.0");
        server.store().insert(TenantArea.TABLE_DEMAND_RECOMMEND, "id", recommend);
        open(UserDemandActivity.class);
        // The demand row sums up its range 3000-5000, its district and the rent type.
        waitForText("3000-5000元/月求租朝阳-一套");
        expandDemand("推荐记录");
        host.click("推荐记录");
        host.runUntilTop(RecommendedRecordsActivity.class, 1000);
        waitForText("房源ID:" + houseId);
        assertTrue(host.texts().contains("推荐日期：2015.03.08"));
        host.back();

        host.click("关闭需求");
        // Closing asks for confirmation; the dialog's OK button sends the 3041 request.
        host.clickView(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        waitForToast("操作成功！");
        assertEquals(demandId, server.received(3041).get(0).get("demandId").getAsString());
        // Closing moves recommendState from "12" to "24", which the list shows as 交易失败.
        assertEquals("24", server.store().get(TenantArea.TABLE_DEMAND, "id", demandId).get("recommendState").getAsString());
        assertTrue(host.texts().contains("交易失败"));
    }

    /** J37: an evaluation needs a comment, then is sent with its stars. */
    @Test
    public void evaluationSentWithItsStars() {
        String demandId = addDemand("23", "7");
        open(UserDemandActivity.class);
        expandDemand("去评价");
        host.click("去评价");
        host.runUntilTop(EvaluationActivity.class, 1000);
        host.click("提交评价");
        // With no content the evaluation is refused before anything is sent.
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());

        ((RatingBar) host.top().findViewById(R.id.Rating)).setRating(4);
        type(R.id.content, "砍价很给力");
        host.click("提交评价");
        host.runUntilTop(UserDemandActivity.class, 5000);
        JsonObject sent = server.received(3057).get(0);
        // The rating 4 is sent as "4.0", the float's string form.
        assertEquals("4.0", sent.get("starsLevel").getAsString());
        assertEquals("砍价很给力", sent.get("commentContent").getAsString());
        assertEquals("7", sent.get("bargainAgentId").getAsString());
        assertEquals(demandId, sent.get("demandId").getAsString());
        // After the evaluation the stored demand's hasComment turns from false to true.
        assertTrue(server.store().get(TenantArea.TABLE_DEMAND, "id", demandId).get("hasComment").getAsBoolean());
    }
}
