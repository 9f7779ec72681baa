/*
 * Drives the tenant's paid-service screens through AppHost as a logged-in user, seeding rows into
 * the test server's store and then checking both what the screens show and what requests reach the
 * server. Each test seeds data with the add helpers, opens a screen with open(), and steps through
 * it with click, type and bounded waits. The fields and helpers all act on the host's top screen
 * or latest dialog, so the steps only work in the order the screens appear. Requests are read back
 * by code from server.received, and stored rows are read back from server.store.
 */
package com.quavozo.landlord.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.quavozo.landlord.AppHost;
import com.quavozo.landlord.BackendTest;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.stub.HttpArea;
import com.quavozo.landlord.stub.HousesArea;
import com.quavozo.landlord.stub.MoneyArea;
import com.quavozo.landlord.stub.ServicesArea;
import com.quavozo.landlord.stub.TenantArea;
import com.quavozo.landlord.stub.TenantServicesArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * J38–J42: the tenant's paid services (bargain agent, accompanied viewing, deposit guarantee,
 * signing witness) and their records, started as the host starts them, against the backend stand-in.
 * A tall screen shows a record's or an agent's whole page without scrolling.
 */
@Config(qualifiers = "h1000dp")
public class TenantServicesTest extends BackendTest {
    /**
     * Text the demand lists show for a row made by addDemand; it follows from that row's price
     * range and district.
     */
    private static final String DEMAND = "3000-5000元/月求租朝阳-一套";

    private AppHost host;
    private User user;

    @Before
    public void setUp() {
        // The location setting goes into a JVM-wide system property before the host is built;
        // clearLocation removes it so no other test inherits it.
        System.setProperty(LocationClient.SETTING, "北京市,39.915,116.404");
        host = new AppHost();
        // Each test runs as this logged-in user, and addDemand and addSecurity stamp its userId on
        // the rows they seed.
        user = login("13900000003", "123456");
    }

    @After
    public void clearLocation() {
        System.clearProperty(LocationClient.SETTING);
    }

    /** The host starts the registered screen with its extras; the first start passes the splash. */
    private <T extends Activity> T open(Class<T> screen) {
        // An explicit intent naming the class inside the application's package; host.open does the
        // actual start.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), screen.getName());
        return host.open(intent, screen);
    }

    /** A rent request of the user in the stand-in, for the given house (or none). */
    private String addDemand(String houseId) {
        JsonObject demand = new JsonObject();
        // The price range and district here are what produce the DEMAND text; changing them breaks
        // every wait on DEMAND.
        for (String[] field : new String[][]{{"userId", user.userId}, {"type", "0"}, {"recommendType", "1"},
                {"recommendState", TenantArea.STATE_PENDING}, {"bargainAgentId", "0"}, {"priceMin", "3000"},
                {"priceMax", "5000"}, {"districtName", "朝阳"}, {"houseId", houseId}}) {
            demand.addProperty(field[0], field[1]);
        }
        // The returned key is the demand id that the tests later compare with the demandId field
        // of sent requests.
        return server.store().insert(TenantArea.TABLE_DEMAND, "id", demand);
    }

    private void waitForText(String text) {
        // Polls the visible texts with a limit of 5000 and fails if the text never shows up.
        host.runUntil(() -> host.texts().contains(text), 5000);
    }

    private void waitForToast(String toast) {
        // Matches the latest toast exactly, so trailing spaces in the expected text count.
        host.runUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private void type(int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    private void clickDialog(int id) {
        // Works on the most recently created dialog only, so it must be called right after the
        // step that opens that dialog.
        host.clickView(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** The agent list's row of the agent. */
    private View agentRow(String name) {
        ListView agents = host.top().findViewById(R.id.listView);
        // Only rows that are laid out are children, which is why the class asks for a tall screen.
        for (int i = 0; i < agents.getChildCount(); i++) {
            if (name.equals(((TextView) agents.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                return agents.getChildAt(i);
            }
        }
        // Fails the test with the agent's name instead of returning null.
        throw new AssertionError("no agent " + name);
    }

    /** J38: the bargain service needs a demand and an agent; the picked agent's application reaches the stand-in. */
    @Test
    public void bargainServiceAppliedForWithAPickedAgent() {
        String demandId = addDemand(null);
        JsonObject comment = new JsonObject();
        // A comment for agent id 2, so the agent's info page has one comment to show and count.
        for (String[] field : new String[][]{{"bargainAgentId", "2"}, {"userName", "周八"}, {"mobile", "13912345678"},
                {"commentContent", "砍下五百"}, {"starsLevel", "4.0"}, {"createTime", "2015-03-07 09:05:00.0"}}) {
            comment.addProperty(field[0], field[1]);
        }
        server.store().insert(TenantArea.TABLE_AGENT_COMMENT, "id", comment);
        open(BuyBargainServiceActivity.class);
        waitForText(DEMAND);
        host.click("下一步");
        // Going on before a demand is picked must be refused with a toast.
        assertEquals("请选择一个需求房源", ShadowToast.getTextOfLatestToast());
        host.click(DEMAND);
        host.click("下一步");
        host.runUntilTop(BuyBargainAgentListActivity.class, 1000);
        waitForText("李议价");
        host.click("确定");
        assertEquals("请选择砍价师", ShadowToast.getTextOfLatestToast());

        View agent = agentRow("李议价");
        host.clickView(agent.findViewById(R.id.moreInfo));
        host.runUntilTop(BuyBargainAgentInfoActivity.class, 1000);
        waitForText("砍下五百");
        // Asserts the mobile with its middle four digits masked.
        assertTrue(host.texts().contains("周八,139****5678"));
        assertTrue(host.texts().contains("所有评论：(1)"));
        host.back();
        // The row is looked up again after returning from the info page instead of reusing the
        // earlier view.
        host.clickView(agentRow("李议价").findViewById(R.id.okBtn));
        host.click("确定");
        host.runUntilTop(BuyBargainSuccessfulActivity.class, 5000);
        assertTrue(host.texts().contains("姓名：李议价　　联系方式：13800000002"));
        // The first request received under 3054 must carry the picked demand and agent.
        JsonObject sent = server.received(3054).get(0);
        assertEquals(demandId, sent.get("demandId").getAsString());
        assertEquals("2", sent.get("bargainAgentId").getAsString());
        // The stored demand now holds the agent, which shows the server applied the request and
        // not just received it.
        assertEquals("2", server.store().get(TenantArea.TABLE_DEMAND, "id", demandId).get("bargainAgentId").getAsString());

        open(ServiceForBargainActivity.class);
        // The record screen reads that stored demand back and shows the agent with the pending
        // state.
        waitForText("李议价 13800000002");
        assertTrue(host.texts().contains("待审核"));
    }

    /** J39: an accompanied viewing of a demand, bought three times, reaches the stand-in and waits for payment. */
    @Test
    public void accompaniedViewingBookedForThreeTimes() {
        String demandId = addDemand(null);
        open(LookHouseServiceActivity.class);
        waitForText(DEMAND);
        host.click(DEMAND);
        host.click("下一步");
        host.runUntilTop(LookHouseSelectorTimeActivity.class, 1000);
        host.click("－");
        // The count cannot drop below 1, so minus at the start only gives a toast; the two pluses
        // then make 3.
        assertEquals("当前次数已为1", ShadowToast.getTextOfLatestToast());
        host.click("＋");
        host.click("＋");
        host.click("立即购买");

        PaymentActivity payment = host.runUntilTop(PaymentActivity.class, 5000);
        JsonObject sent = server.received(3056).get(0);
        assertEquals(demandId, sent.get("demandId").getAsString());
        JsonObject item = sent.getAsJsonArray("serviceItems").get(0).getAsJsonObject();
        assertEquals("3", item.get("itemType").getAsString());
        // The quantity sent matches the three taps, and the price text shown on the payment screen
        // matches it too.
        assertEquals("3", item.get("quantity").getAsString());
        assertEquals("带看服务3次", payment.getIntent().getStringExtra("extra_payment_price_info"));
        JsonObject order = server.store().get(HttpArea.TABLE_ORDER, "orderNo", payment.getIntent().getStringExtra("extra_orderNo"));
        // The test pins 450 as the order amount for three viewings; state stays 0 because nothing
        // is paid here.
        assertEquals("450", order.get("amount").getAsString());
        assertEquals("0", order.get("state").getAsString());
    }

    /** J39: a remote viewing of a demand, paid with the balance, ends on the remote viewing's success screen. */
    @Test
    public void remoteViewingPaidEndsOnItsSuccessScreen() {
        // Balance is loaded first so that paying with it can succeed.
        MoneyArea.deposit(server.store(), user.userId, "500");
        String demandId = addDemand(null);
        open(LongRangeServiceActivity.class);
        waitForText(DEMAND);
        host.click(DEMAND);
        host.click("下一步");
        host.runUntilTop(LongRangeSelectTimeActivity.class, 1000);
        host.click("立即购买");
        PaymentActivity payment = host.runUntilTop(PaymentActivity.class, 5000);
        // This viewing uses the same request code as the accompanied one.
        assertEquals(demandId, server.received(3056).get(0).get("demandId").getAsString());
        // Selects balance payment directly on the radio button; the next two clicks confirm the
        // payment and dismiss what follows.
        payment.findViewById(R.id.radioBalance).performClick();
        host.click("确认支付");
        host.click("确定");

        host.runUntilTop(LongRangeSuccessfulActivity.class, 5000);
        assertTrue(host.texts().contains("✓ 远程看房服务购买成功"));
    }

    /** Takes a photo for the slot with the camera and crop (outside the app), then uploads it. */
    private void uploadPhoto(Activity screen, int slot) {
        host.clickView(screen.findViewById(slot));
        // Waits until the picker dialog is showing, since it may open after the click.
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.wheelView) != null, 2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        // Robolectric records started-for-result intents in order, so the camera intent must be
        // taken before the crop intent.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The camera result carries no data; only the crop result below delivers the image.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888)));
        clickDialog(R.id.okBtn);
        // The expected toast ends with a space, which must match exactly.
        waitForToast("图片上传成功 ");
    }

    /** J40: the deposit guarantee form needs its photos, then is sent with its terms; the fee waits for payment. */
    @Test
    public void depositGuaranteeCheckedAndSent() {
        File sdcard = RuntimeEnvironment.getApplication().getExternalCacheDir();
        sdcard.mkdirs();
        // Registers 100000 total, free and available blocks for the external cache dir, so StatFs
        // queries on it report room.
        ShadowStatFs.registerStats(sdcard, 100000, 100000, 100000);
        SecurityAloneActivity screen = open(SecurityAloneActivity.class);
        View submit = screen.findViewById(R.id.sumbit);
        // Submit starts disabled and is enabled by filling in the form below.
        assertFalse(submit.isEnabled());

        for (int row : new int[]{R.id.startDateLayout, R.id.endDateLayout, R.id.payDayLayout}) {
            host.clickView(screen.findViewById(row));
            // Each date row opens a picker; accepting its default value is enough for the form.
            clickDialog(R.id.okBtn);
        }
        type(R.id.deposit, "2000");
        type(R.id.firstYearRent, "3000");
        type(R.id.secondYearRent, "3200");
        type(R.id.landlord, "赵房东");
        type(R.id.landlordMobile, "13911112222");
        type(R.id.pay, "3");
        type(R.id.mortgage, "1");
        type(R.id.bankCardNumber, "6222000011112222");
        type(R.id.openingBank, "工商银行");
        // The screen derives the first payment from the typed figures; these inputs must give
        // 11000.
        assertEquals("11000", ((TextView) screen.findViewById(R.id.firstPay)).getText().toString());
        ((CheckBox) screen.findViewById(R.id.agreementCheck)).setChecked(true);
        host.clickView(submit);
        // With everything else filled, the missing photo is the reason for the refusal.
        assertEquals("您的物业交割单照片没有上传", ShadowToast.getTextOfLatestToast());

        uploadPhoto(screen, R.id.uploadBill);
        uploadPhoto(screen, R.id.uploadContract);
        host.clickView(submit);
        PaymentActivity payment = host.runUntilTop(PaymentActivity.class, 5000);
        JsonObject sent = server.received(3052).get(0);
        assertEquals("赵房东", sent.get("landlord").getAsString());
        assertEquals("13911112222", sent.get("landlordMobile").getAsString());
        // payDay is 1 because its picker was accepted at its default.
        assertEquals("1", sent.get("payDay").getAsString());
        assertEquals("11000", sent.get("firstPay").getAsString());
        assertEquals("6222000011112222", sent.get("cardNum").getAsString());
        assertEquals("工商银行", sent.get("bankName").getAsString());
        // The form's guid equals the one sent with the first upload, which ties the request to its
        // photos.
        assertEquals(server.received("/TXImages/User/Upload.ashx").get(0).get("guid"), sent.get("guid"));
        // The guarantee fee shown for payment is ￥300, and the stored order below waits unpaid in
        // state 0.
        assertEquals("￥300", payment.getIntent().getStringExtra("extra_payment_price_num"));
        JsonObject order = server.store().get(HttpArea.TABLE_ORDER, "orderNo", payment.getIntent().getStringExtra("extra_orderNo"));
        assertEquals("300", order.get("amount").getAsString());
        assertEquals("0", order.get("state").getAsString());
    }

    /** J41: the signing witness needs a demand; a refused request stays on the form, the picked one's reaches the stand-in. */
    @Test
    public void signingWitnessRequestSent() {
        String demandId = addDemand(null);
        open(SigningServiceActivity.class);
        waitForText(DEMAND);
        host.click("提交申请");
        // Submitting before a demand is picked is refused with a toast.
        assertEquals("您还未选择房源", ShadowToast.getTextOfLatestToast());
        host.click(DEMAND);
        JsonObject owner = new JsonObject();
        owner.addProperty("userId", "0");
        // Giving the demand another owner in the store makes the server refuse the next request.
        server.store().update(TenantArea.TABLE_DEMAND, "id", demandId, owner);
        host.click("提交申请");
        waitForToast("操作失败！");
        // After the refusal the form stays on top.
        assertTrue(host.top() instanceof SigningServiceActivity);
        owner.addProperty("userId", user.userId);
        server.store().update(TenantArea.TABLE_DEMAND, "id", demandId, owner);
        host.click("提交申请");
        host.runUntilTop(SigningServiceSuccessActivity.class, 5000);
        // Index 1, because the refused attempt was the first request under 3055.
        assertEquals(demandId, server.received(3055).get(1).get("demandId").getAsString());

        open(ServiceForSignActivity.class);
        waitForText("待审核");
        // The record screen queries under 3059 with queryType 4.
        assertEquals("4", server.received(3059).get(0).get("queryType").getAsString());
    }

    /** The tenant forms without a demand: name and a valid mobile first, then they are sent. */
    @Test
    public void formsWithoutDemandCheckNameAndMobile() {
        open(BuyBargainInputInfoActivity.class);
        host.click("下一步");
        // The name is checked before the mobile.
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        type(R.id.nameEdit, "孙七");
        type(R.id.phoneEdit, "1391234");
        host.click("下一步");
        // A seven-digit mobile fails the format check.
        assertEquals("手机号格式输入有误", ShadowToast.getTextOfLatestToast());
        type(R.id.phoneEdit, "13912345678");
        host.click("下一步");
        host.runUntilTop(BuyBargainAgentListActivity.class, 1000);

        open(SigningServiceAloneActivity.class);
        type(R.id.nameEdit, "孙七");
        host.click("下一步");
        // This form words its checks differently and is tested with its own messages.
        assertEquals("您还未填写手机号", ShadowToast.getTextOfLatestToast());
        type(R.id.phoneEdit, "1391234");
        host.click("下一步");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(R.id.phoneEdit, "13912345678");
        host.click("下一步");
        host.runUntilTop(SigningServiceSuccessActivity.class, 5000);
        JsonObject sent = server.received(3055).get(0);
        assertEquals("孙七", sent.get("userName").getAsString());
        assertEquals("13912345678", sent.get("mobile").getAsString());
        // Without a demand, the request carries only name and mobile.
        assertFalse(sent.has("demandId"));
    }

    /** A deposit guarantee of the user in the stand-in, in the given state. */
    private String addSecurity(String demandId, String state) {
        Calendar start = Calendar.getInstance();
        // The start date is two months before today, by the test's clock, and is written as
        // yyyy-MM-dd.
        start.add(Calendar.MONTH, -2);
        JsonObject security = new JsonObject();
        for (String[] field : new String[][]{{"userId", user.userId}, {"queryType", TenantServicesArea.TYPE_SECURITY},
                {"demandId", demandId}, {"state", state}, {"landlord", "赵房东"}, {"landlordMobile", "13911112222"},
                {"rentPrice", "3000"}, {"firstYearRent", "3000"}, {"secondYearRent", "3200"}, {"pay", "3"},
                {"mortgage", "1"}, {"deposit", "2000"}, {"payDay", "5"}, {"createTime", "2015-03-08 10:00:00"},
                {"startDate", new SimpleDateFormat("yyyy-MM-dd").format(start.getTime())}}) {
            security.addProperty(field[0], field[1]);
        }
        // Returns the new record's id, which the test uses to read its state back.
        return server.store().insert(ServicesArea.TABLE_SERVICE_DETAIL, "id", security);
    }

    /** J42: my deposit guarantees are shown from the stand-in; deposit received, pay rent and finish renting reach it. */
    @Test
    public void securityRecordsShownAndTheirActionsSent() {
        JsonObject house = new JsonObject();
        // A house owned by another user; its city, business and village names make the source text
        // the record screen shows.
        for (String[] field : new String[][]{{"userId", "9"}, {"type", "0"}, {"cityName", "北京"},
                {"businessName", "望京"}, {"villageName", "阳光小区"}, {"title", "望京两居"}}) {
            house.addProperty(field[0], field[1]);
        }
        String running = addDemand(HousesArea.addHouse(server.store(), house));
        String ended = addDemand(null);
        String runningId = addSecurity(running, "2");
        // One record running in state 2 and one finished, so each offers its own actions.
        String endedId = addSecurity(ended, TenantServicesArea.SECURITY_FINISHED);
        open(ServiceForSecurityActivity.class);
        waitForText("房源：北京-望京-阳光小区");
        assertTrue(host.texts().contains("赵房东 13911112222"));
        // The test pins 9000元 as the shown amount for these seeded terms.
        assertTrue(host.texts().contains("9000元"));

        // The refund confirmation belongs to the finished record, so the request carries that
        // demand.
        host.click("已收到退还押金");
        clickDialog(R.id.btnOk);
        waitForToast("操作成功");
        assertEquals(ended, server.received(3065).get(0).get("demandId").getAsString());
        // The list reloads and the button disappears once the record moves on.
        host.runUntil(() -> !host.texts().contains("已收到退还押金"), 5000);
        // The server moves the finished record to state 8.
        assertEquals("8", server.store().get(ServicesArea.TABLE_SERVICE_DETAIL, "id", endedId).get("state").getAsString());

        host.click("交租金");
        clickDialog(R.id.btnOk);
        PaymentActivity payment = host.runUntilTop(PaymentActivity.class, 5000);
        // Paying rent opens payment for the same 9000 as shown, backed by a stored order.
        assertTrue(host.texts().contains("支付租金\n共计9000元"));
        JsonObject order = server.store().get(HttpArea.TABLE_ORDER, "orderNo", payment.getIntent().getStringExtra("extra_orderNo"));
        assertEquals("9000", order.get("amount").getAsString());
        host.back();
        host.runUntilTop(ServiceForSecurityActivity.class, 1000);

        // Clears the earlier success toast so the wait below can't match it.
        ShadowToast.reset();
        host.click("租房结束");
        clickDialog(R.id.btnOk);
        waitForToast("操作成功");
        // Ending the rent acts on the running record's demand and marks that record finished in
        // the store.
        assertEquals(running, server.received(3062).get(0).get("demandId").getAsString());
        assertEquals(TenantServicesArea.SECURITY_FINISHED,
                server.store().get(ServicesArea.TABLE_SERVICE_DETAIL, "id", runningId).get("state").getAsString());
    }
}
