package com.quavozo.landlord.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.quavozo.landlord.AppHost;
import com.quavozo.landlord.BackendTest;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.stub.HousesArea;
import com.quavozo.landlord.stub.SignInArea;
import com.quavozo.landlord.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * J3–J9: my houses on the home screen and their action sheet, publishing and editing rent and sale
 * listings, photos, my published houses, the house detail; through the screens, against the
 * backend stand-in. The screen is tall enough to show a whole form.
 */
@Config(qualifiers = "w400dp-h1200dp")
public class HousesTest extends BackendTest {
    /**
     * Created anew in setUp for each test; every helper below goes through it to launch, tap and
     * run the looper.
     */
    private AppHost host;
    /**
     * The user logged in by setUp; addHouse stamps its userId on each house it stores.
     */
    private User user;

    @Before
    public void setUp() {
        // Set before any screen starts so the location read through LocationClient.SETTING is
        // fixed; clearLocation removes it after each test so it cannot carry into other test
        // classes.
        System.setProperty(LocationClient.SETTING, "北京市,39.915,116.404");
        host = new AppHost();
        user = login("13900000001", "123456");
        // The one estate the estate search can find: typing 阳光 in fillCommonSections lists it. The
        // publish test expects this estate's lat and lng (39.996, 116.481) on the stored house,
        // not the location set above (39.915, 116.404).
        JsonObject village = new JsonObject();
        village.addProperty("villageName", "阳光小区");
        village.addProperty("cityId", "1");
        village.addProperty("cityName", "北京");
        village.addProperty("distinctName", "朝阳");
        village.addProperty("businessName", "望京");
        village.addProperty("lat", "39.996");
        village.addProperty("lng", "116.481");
        server.store().insert(HousesArea.TABLE_VILLAGE, "villageId", village);
    }

    @After
    public void clearLocation() {
        System.clearProperty(LocationClient.SETTING);
    }

    /** Starts the launcher (or the registered activity), passes the splash and waits for the screen. */
    private <T extends Activity> T open(Class<T> screen) {
        // For MainFragment a null name is passed, starting the launcher; every other screen is
        // launched by its class name.
        host.launch(screen == MainFragment.class ? null : screen.getName());
        // Waits up to 2 s for the splash's submit view before tapping 跳过, since the tap finds
        // nothing until the splash is laid out; the wanted screen then gets up to 20 s.
        host.runUntil(() -> host.top().findViewById(R.id.submit) != null, 2000);
        host.click("跳过");
        return host.runUntilTop(screen, 20000);
    }

    /** A house of the logged-in user in the stand-in, as a publish stores it. */
    private String addHouse(String title) {
        // These are the fields a publish stores for a rent house with type 0.
        // detailShowsTheStoredHouse asserts its texts against exactly these values, so changing
        // one changes what that test must expect.
        JsonObject house = new JsonObject();
        for (String[] field : new String[][]{{"userId", user.userId}, {"type", "0"}, {"propertyType", "1"},
                {"cityName", "北京"}, {"districtName", "朝阳"}, {"businessName", "望京"}, {"villageName", "阳光小区"},
                {"room", "2"}, {"hall", "1"}, {"toilet", "1"}, {"kitchen", "1"}, {"balcony", "0"}, {"buildingArea", "80"},
                {"orientation", "2"}, {"floar", "5"}, {"allFloar", "18"}, {"renovation", "4"}, {"quotedPrice", "3500"},
                {"payType", "1"}, {"rentType", "1"}, {"preRentTag", "0"}, {"title", title}, {"description", "南北通透"},
                {"userName", "王先生"}, {"mobile", "13900000001"}, {"lookHouseDate", "9-23"}, {"chatWithIM", "1"}}) {
            house.addProperty(field[0], field[1]);
        }
        return HousesArea.addHouse(server.store(), house);
    }

    private JsonObject stored(String houseId) {
        return server.store().get(HousesArea.TABLE_HOUSE, "houseId", houseId);
    }

    private void type(int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
        // One step after setText lets the screen's listeners react before the next tap reads the
        // field.
        host.step();
    }

    /** OK on the dialog on top (a wheel or a confirm dialog). */
    private void dialogOk() {
        // Only the latest dialog is used, so this must run while the wheel or confirm dialog just
        // opened is still the newest one. Confirming without turning a wheel keeps the value it
        // opened on.
        host.clickView(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        host.step();
    }

    private void waitForToast(String toast) {
        // Compares with the latest toast only, so an older toast with the same text matches at
        // once; homeSheetTakesHouseOfflineThenOnline resets the toasts for that reason.
        host.runUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    /** Type, estate, room type, title and contact: the sections both publish forms share. */
    private void fillCommonSections(boolean sale) {
        // Each sub-screen is closed with its 确定 before the next section is tapped, so every
        // section tap lands on the publish form again.
        host.click("房屋类型");
        dialogOk();
        host.click("所在小区");
        host.runUntilTop(KeywordsSelectorActivity.class, 1000);
        type(R.id.keywordsEdit, "阳光");
        ListView estates = host.top().findViewById(R.id.list);
        host.runUntil(() -> estates.getChildCount() > 0, 20000);
        host.click("阳光小区");

        host.click("户型信息");
        host.runUntilTop(HouseRoomTypeActivity.class, 1000);
        host.click("户型");
        dialogOk();
        type(R.id.buildingArea, "80");
        host.click("朝向");
        dialogOk();
        type(R.id.floar, "5");
        type(R.id.allFloar, "18");
        host.click("类型");
        dialogOk();
        // Only the sale form has the building-type wheel; publishSaleHouseThenPickAService then
        // expects buildingType 1 from it.
        if (sale) {
            host.click("建筑类型");
            dialogOk();
        }
        host.click("确定");

        host.click("标题描述");
        host.runUntilTop(TitleDetailActivity.class, 1000);
        type(R.id.titleEdit, "望京精装两居");
        type(R.id.detailEdit, "南北通透，拎包入住");
        host.click("确定");

        host.click("联系方式");
        host.runUntilTop(ContactDetailActivity.class, 1000);
        type(R.id.contactNameEdit, "王先生");
        host.click("看房时间");
        dialogOk();
        host.click("确定");
    }

    /** J4 then J3: a rent house published from the home tab is sent and shows on the home list. */
    @Test
    public void publishRentHouseThenHomeListShowsIt() {
        // Keeps the home screen so the end of the test can check that back returns to this same
        // instance.
        MainFragment home = open(MainFragment.class);
        host.click("发布");
        PublishRentHouseActivity form = host.runUntilTop(PublishRentHouseActivity.class, 1000);
        fillCommonSections(false);
        host.click("租金信息");
        host.runUntilTop(RentMoneyActivity.class, 1000);
        type(R.id.rentMoneyEdit, "3500");
        host.clickView(host.top().findViewById(R.id.payType));
        dialogOk();
        host.click("确定");
        host.click("发布");

        host.runUntilTop(PublishHouseSuccessfulActivity.class, 20000);
        JsonObject sent = server.received(3013).get(0);
        assertEquals(user.userId, sent.get("userId").getAsString());
        assertEquals("0", sent.get("type").getAsString());
        assertEquals("阳光小区", sent.get("villageName").getAsString());
        assertEquals("望京精装两居", sent.get("title").getAsString());
        assertEquals("3500", sent.get("quotedPrice").getAsString());
        assertEquals("9-23", sent.get("lookHouseDate").getAsString());
        // The stored house carries the coordinates of the estate set up in setUp, so its location
        // comes from the picked estate rather than from the device location.
        JsonObject published = server.store().find(HousesArea.TABLE_HOUSE).get(0);
        assertEquals("39.996", published.get("lat").getAsString());
        assertEquals("116.481", published.get("lng").getAsString());

        // Back from the success screen must land on the same home instance. Its list must then
        // show the new house's price and the summary line built from the picked wheels.
        host.back();
        host.runUntil(() -> host.top() == home && host.texts().contains("3500元/月"), 20000);
        assertTrue(host.texts().contains("朝阳-望京-东向-1室 1厅 1厨 1卫 1阳台-80平米-"));
    }

    /** The publish form stops at the first empty section. */
    @Test
    public void publishStopsAtTheFirstEmptySection() {
        open(MainFragment.class);
        host.click("发布");
        host.runUntilTop(PublishRentHouseActivity.class, 1000);
        host.click("发布");
        // The check goes section by section and stops at the first missing one: with nothing
        // filled it asks for the house type, and once that is set it asks for the estate.
        assertEquals("请选择房屋类型", ShadowToast.getTextOfLatestToast());
        host.click("房屋类型");
        dialogOk();
        host.click("发布");
        assertEquals("请选择房源所在小区", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received(3013).isEmpty());
    }

    /** J5: the sheet's edit loads a listing sent without the optional rows; a new title, a subway line and a phone number checked by SMS are saved. */
    @Test
    public void editRentListingChangesTitleAndPhone() {
        String houseId = addHouse("旧标题");
        // Removing these keys from the stored row makes the listing arrive without them, so
        // loading must cope with the missing optional rows.
        for (String field : new String[]{"renovation", "rentType", "preRentTag"}) {
            stored(houseId).remove(field);
        }
        // A subway line in 北京, the city of the house; the test later taps the more-info dialog's
        // grid at position 0.
        JsonObject line = new JsonObject();
        line.addProperty("name", "13号线");
        line.addProperty("cityName", "北京");
        server.store().insert(HousesArea.TABLE_SUBWAY_LINE, "id", line);
        open(MainFragment.class);
        host.runUntil(() -> host.texts().contains("3500元/月"), 20000);
        host.click("3500元/月");
        host.click("编辑");
        host.runUntilTop(PublishRentHouseEditActivity.class, 1000);
        host.runUntil(() -> host.texts().contains("旧标题"), 20000);

        host.click("标题描述");
        host.runUntilTop(TitleDetailActivity.class, 1000);
        type(R.id.titleEdit, "新标题");
        host.click("确定");
        host.click("更多信息");
        // The dialog is not there straight after the tap, so the test waits until it shows before
        // reading its grid.
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
        GridView lines = ShadowDialog.getLatestDialog().findViewById(R.id.subwayGridView);
        lines.performItemClick(lines.getChildAt(0), 0, 0);
        dialogOk();
        host.click("联系方式");
        host.runUntilTop(ContactDetailActivity.class, 1000);
        host.click("更换号码");
        host.runUntilTop(UpdatePhoneNumberActivity.class, 1000);
        type(R.id.phoneNumberEdit, "13900000002");
        host.click("获取验证码");
        host.runUntil(() -> !server.store().find(SignInArea.TABLE_SMS_CODE, "mobile", "13900000002").isEmpty(), 20000);
        type(R.id.smsCodeEdit, server.store().find(SignInArea.TABLE_SMS_CODE, "mobile", "13900000002").get(0).get("code").getAsString());
        host.click("确定");
        host.runUntilTop(ContactDetailActivity.class, 20000);
        host.click("确定");
        host.click("修改");

        host.runUntilTop(MainFragment.class, 20000);
        // The title and phone have changed and the price is untouched. features becomes 1 after
        // the subway pick, and the 3016 request still sends rentType 1 although the loaded listing
        // had none. The logged-in user's own mobile follows the verified number.
        assertEquals("新标题", stored(houseId).get("title").getAsString());
        assertEquals("13900000002", stored(houseId).get("mobile").getAsString());
        assertEquals("3500", stored(houseId).get("quotedPrice").getAsString());
        assertEquals("1", stored(houseId).get("features").getAsString());
        assertEquals("1", server.received(3016).get(0).get("rentType").getAsString());
        assertEquals("13900000002", data.getUserData().getLoginUser(false).mobile);
    }

    /** J7: the home sheet takes a house offline and online again. */
    @Test
    public void homeSheetTakesHouseOfflineThenOnline() {
        String houseId = addHouse("望京精装两居");
        open(MainFragment.class);
        host.runUntil(() -> host.texts().contains("3500元/月"), 20000);
        host.click("3500元/月");
        assertTrue(host.texts().contains("此房源已上架"));
        host.click("下架");
        // Waits on the stored state rather than on the screen: 0 after 下架, 1 after 上架.
        host.runUntil(() -> "0".equals(stored(houseId).get("state").getAsString()), 20000);
        waitForToast("操作成功！");

        // Both actions answer with the same toast text, so the first toast is cleared; otherwise
        // the second wait would match it at once.
        ShadowToast.reset();
        host.click("3500元/月");
        assertTrue(host.texts().contains("此房源已下架"));
        host.click("上架");
        host.runUntil(() -> "1".equals(stored(houseId).get("state").getAsString()), 20000);
        waitForToast("操作成功！");

        // With its row gone, the next 下架 cannot succeed, and the app must show 操作失败！ instead.
        server.store().remove(HousesArea.TABLE_HOUSE, "houseId", houseId);
        host.click("3500元/月");
        host.click("下架");
        waitForToast("操作失败！");
    }

    /** J9: a sale listing edited from my published houses keeps its features and facilities when the more-info dialog stays closed. */
    @Test
    public void editSaleListingKeepsItsFeatures() {
        String houseId = addHouse("望京精装两居");
        // Turns the stored rent house into a sale house (type 1) with features 1,3 and facilities
        // 2. Because the more-info dialog is never opened, the edit must send these back unchanged
        // in 3016.
        JsonObject sale = new JsonObject();
        for (String[] field : new String[][]{{"type", "1"}, {"houseType", "1"}, {"propertyRight", "1"},
                {"quotedPrice", "2500000"}, {"features", "1,3"}, {"supportingFacilities", "2"}}) {
            sale.addProperty(field[0], field[1]);
        }
        server.store().update(HousesArea.TABLE_HOUSE, "houseId", houseId, sale);
        UserPublishHouseListActivity list = open(UserPublishHouseListActivity.class);
        host.runUntil(() -> host.texts().contains("已上架"), 20000);
        // The list holds one house, so the first houseItemEdit found is that house's edit button.
        host.clickView(list.findViewById(R.id.houseItemEdit));
        host.runUntilTop(SellHouseEditActivity.class, 1000);
        host.runUntil(() -> host.texts().contains("望京精装两居"), 20000);
        host.click("修改");

        host.runUntil(() -> !server.received(3016).isEmpty(), 20000);
        assertEquals("1,3", server.received(3016).get(0).get("features").getAsString());
        assertEquals("2", server.received(3016).get(0).get("supportingFacilities").getAsString());
    }

    /** J7: a house deleted from my published houses leaves the stand-in and the list. */
    @Test
    public void deleteFromMyPublishedHouses() {
        String houseId = addHouse("望京精装两居");
        UserPublishHouseListActivity list = open(UserPublishHouseListActivity.class);
        host.runUntil(() -> host.texts().contains("已上架"), 20000);
        host.clickView(list.findViewById(R.id.houseItemDelete));
        assertTrue(host.texts().contains("确定删除此房源？"));
        host.clickView(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        host.runUntil(() -> stored(houseId) == null, 20000);
        host.runUntil(() -> !host.texts().contains("已上架"), 20000);
    }

    /** J6: a picture taken from the album is uploaded, shown, and deleted again. */
    @Test
    public void pictureUploadedThenDeleted() {
        open(MainFragment.class);
        host.click("发布");
        host.runUntilTop(PublishRentHouseActivity.class, 1000);
        host.click("房源图片");
        PictureListActivity photos = host.runUntilTop(PictureListActivity.class, 1000);
        // the phone has a memory card with room for the picture files
        ShadowStatFs.registerStats(ContextCompat.getExternalCacheDirs(photos)[0], 1000, 1000, 1000);
        host.click("添加图片");
        // The add-picture dialog has two wheels; both are turned to item 1 before OK, and the
        // picture later stored is of type BEDROOM.
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelView1)).setCurrentItem(1);
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelView2)).setCurrentItem(1);
        dialogOk();

        // the album and the crop answer as the system would
        Uri image = Uri.parse("content://media/external/images/media/7");
        // receiveResult answers the request whose intent matches, so each intent repeats the
        // action, data and type the screen started with. The first answer is the album pick
        // returning a content Uri; the second is the crop returning a 320×180 bitmap in the data
        // extra.
        shadowOf(photos).receiveResult(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"),
                Activity.RESULT_OK, new Intent().setData(image));
        shadowOf(photos).receiveResult(new Intent("com.android.camera.action.CROP").setDataAndType(image, "image/*"),
                Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888)));
        // One step lets the screen handle both results before the next dialog is confirmed.
        host.step();
        dialogOk();
        host.runUntil(() -> host.texts().contains("卧室图"), 20000);
        // The upload ends in exactly one stored picture row, which the later delete must remove.
        JsonObject picture = server.store().find(HousesArea.TABLE_PICTURE).get(0);
        assertEquals("BEDROOM", picture.get("pictureType").getAsString());

        host.click("编辑");
        host.click("删除图片");
        host.click("卧室图");
        dialogOk();
        host.runUntil(() -> host.texts().contains("还没有房源图片"), 20000);
        assertTrue(server.store().find(HousesArea.TABLE_PICTURE).isEmpty());
    }

    /** J8: the sheet's preview shows the stored house; it is added to the favourites. */
    @Test
    public void detailShowsTheStoredHouse() {
        addHouse("望京精装两居");
        open(MainFragment.class);
        host.runUntil(() -> host.texts().contains("3500元/月"), 20000);
        host.click("3500元/月");
        host.click("预览房源");
        host.runUntilTop(HouseDetailActivity.class, 1000);
        host.runUntil(() -> host.texts().contains("望京精装两居"), 20000);
        // Each text comes from addHouse's values: price 3500 with payType and rentType 1, 2 rooms,
        // 80, floor 5 of 18, and lookHouseDate 9-23 shown as 09:00—23:00.
        assertTrue(host.texts().contains("3500元/月(押一付三-整租)"));
        assertTrue(host.texts().contains("2室 1厅 1厨 1卫 | 80平米 | 5/18层 | 南向"));
        assertTrue(host.texts().contains("王先生 13900000001\n看房时间 09:00—23:00"));

        // The favourite button shows only after its own load, so the test waits for 收藏 before
        // tapping it.
        host.runUntil(() -> host.texts().contains("收藏"), 20000);
        host.click("收藏");
        host.runUntil(() -> host.texts().contains("已收藏"), 20000);
    }

    /** J9: a house for sale is published, then a service is picked for it. */
    @Test
    public void publishSaleHouseThenPickAService() {
        // SellHouseActivity is opened directly rather than from the home tab. The sale form adds
        // the property-right wheel and a typed price to the shared sections.
        open(SellHouseActivity.class);
        fillCommonSections(true);
        host.click("产权性质");
        dialogOk();
        type(R.id.priceEdit, "2500000");
        host.click("发布");

        PublishHouseSuccessfulActivity services = host.runUntilTop(PublishHouseSuccessfulActivity.class, 20000);
        // The sale request differs from the rent one in type 1, the typed price and buildingType 1
        // from the extra wheel.
        JsonObject sent = server.received(3013).get(0);
        assertEquals("1", sent.get("type").getAsString());
        assertEquals("2500000", sent.get("quotedPrice").getAsString());
        assertEquals("1", sent.get("buildingType").getAsString());
        String houseId = server.store().find(HousesArea.TABLE_HOUSE).get(0).get("houseId").getAsString();
        // The success screen carries the new house's id in its intent extras. The ad screen opened
        // from it carries both that id and the house's title.
        assertEquals(houseId, services.getIntent().getStringExtra("house_id"));

        host.click("购买广告位");
        Activity ads = host.runUntilTop(AdPositionPannelActivity.class, 2000);
        assertEquals(houseId, ads.getIntent().getStringExtra("house_id"));
        assertEquals("望京精装两居", ads.getIntent().getStringExtra("house_title"));
    }
}
