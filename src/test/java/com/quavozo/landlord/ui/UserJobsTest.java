/*
 * Drives the app's user screens end to end through AppHost clicks and typed text. It checks
 * results on screen (the top activity, visible texts, the latest toast) and in the server's store
 * and received requests. Before each test, setUp pins the location client's setting to a fixed
 * city and coordinates and builds a fresh AppHost; the setting is cleared afterwards. Helpers open
 * a screen past the splash, fill the sign-up and reset forms from the image code held in the
 * activity and the SMS code held in the store, and type credentials into the login screen. The
 * push test runs one poll of the push manager through reflection, and shifts the default time zone
 * so the poll falls inside quiet hours.
 */
package com.quavozo.landlord.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.quavozo.landlord.AppHost;
import com.quavozo.landlord.BackendTest;
import com.quavozo.landlord.R;
import com.quavozo.landlord.UserMessagePushManager;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.stub.SignInArea;
import com.quavozo.landlord.stub.UserArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;

import support.vx.lang.IvCode;

/**
 * J25–J29: messages (inbox, detail, push notification), feedback, register / log in / reset
 * password / log out, the "My" tab with More and About, and the upgrade notice; through the
 * screens, against the backend stand-in.
 */
public class UserJobsTest extends BackendTest {
    /**
     * Replaced with a new AppHost in setUp before every test.
     */
    private AppHost host;

    @Before
    public void setUp() {
        // Set before the AppHost is made, so anything the host starts already sees this setting.
        System.setProperty(LocationClient.SETTING, "北京市,39.915,116.404");
        host = new AppHost();
    }

    @After
    public void clearLocation() {
        // Removes the property so the fixed location does not carry over to other test classes in
        // the same JVM.
        System.clearProperty(LocationClient.SETTING);
    }

    /** Starts the launcher (or the registered activity), passes the splash and waits for the screen. */
    private <T extends Activity> T open(Class<T> screen) {
        // The main screen is reached by launching with a null name; any other screen class is
        // launched by its name.
        host.launch(screen == MainFragment.class ? null : screen.getName());
        // Waits until the top screen has a submit view, so that the click on 跳过 which follows can
        // find its button.
        host.runUntil(() -> host.top().findViewById(R.id.submit) != null, 2000);
        host.click("跳过");
        // Gives the screen up to 10000 to reach the top, and returns it typed as the requested
        // class.
        return host.runUntilTop(screen, 10000);
    }

    private void type(int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    /** Fills the register / reset form as a user: the image code read off the screen, the SMS code the stand-in sent. */
    private void fillSignForm(String mobile, String sendType, String password) throws Exception {
        // The image code is read through reflection from a private field of the top activity. That
        // field starts null, so the loop below waits up to 3000 for it to be set.
        Field ivCodeField = host.top().getClass().getDeclaredField("mIvCodeInstance");
        ivCodeField.setAccessible(true);
        host.runUntil(() -> {
            try {
                return ivCodeField.get(host.top()) != null;
            } catch (IllegalAccessException e) {
                // Field.get throws a checked exception that the supplier lambda cannot declare, so
                // it is wrapped.
                throw new RuntimeException(e);
            }
        }, 3000);
        type(R.id.ivCodeEdit, ((IvCode) ivCodeField.get(host.top())).getText());
        type(R.id.phoneNumberEdit, mobile);
        host.click("获取验证码");
        // Waits for a stored code that matches both this mobile and the send type, which shows
        // that the 获取验证码 request reached the server.
        host.runUntil(() -> !server.store().find(SignInArea.TABLE_SMS_CODE, "mobile", mobile, "sendType", sendType).isEmpty(), 5000);
        // Filters on the mobile only; the send type was already matched in the wait above.
        type(R.id.smsCodeEdit, server.store().find(SignInArea.TABLE_SMS_CODE, "mobile", mobile).get(0).get("code").getAsString());
        // Tests pass an empty password so they can first try submitting without one.
        type(R.id.userPassword, password);
    }

    private void logIn(String mobile, String password) {
        type(R.id.userName, mobile);
        type(R.id.userPassword, password);
        host.click("登录");
    }

    @Test
    public void registerWithTheSmsCodeThenLogInFromMyTab() throws Exception {
        // The walk from the main screen goes My tab, login, then register, and each step waits up
        // to 1000 for the next activity.
        open(MainFragment.class);
        host.click("我的");
        host.runUntilTop(UserProfileActivity.class, 1000);
        host.click("登录 / 注册");
        host.runUntilTop(UserLoginActivity.class, 1000);
        host.click("免费注册");
        host.runUntilTop(UserRegisterActivity.class, 1000);

        fillSignForm("13800000001", "CODE_REGIST", "");
        host.click("注册");
        // The empty password is caught in the app: the toast shows, and after running 200 more the
        // server has received nothing with code 2006.
        assertEquals("需要输入密码", ShadowToast.getTextOfLatestToast());
        host.run(200);
        assertTrue(server.received(2006).isEmpty());
        type(R.id.userPassword, "abc123");
        host.click("注册");
        host.runUntilTop(UserLoginActivity.class, 5000);
        assertEquals("注册成功，请登录~", ShadowToast.getTextOfLatestToast());
        // The stored user row keeps the password value exactly as it was typed.
        assertEquals("abc123", server.store().find(SignInArea.TABLE_USER, "mobile", "13800000001").get(0).get("password").getAsString());

        logIn("13800000001", "abc123");
        host.runUntilTop(UserProfileActivity.class, 5000);
        // Checks the logged-in user held in the app data as well as the mobile shown on screen.
        assertEquals("13800000001", data.getUserData().getLoginUser(false).mobile);
        assertTrue(host.texts().contains("13800000001"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        // The user is put straight into the store, so this test need not register first.
        SignInArea.addUser(server.store(), "13800000002", "right1");
        UserLoginActivity login = open(UserLoginActivity.class);
        logIn("13800000002", "wrong1");
        host.runUntil(() -> "手机号或密码错误~".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(data.getUserData().isUserLogin());
        // assertSame shows that the same login activity instance is still on top, so the refusal
        // led to no navigation.
        assertSame(login, host.top());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        SignInArea.addUser(server.store(), "13800000004", "old123");
        open(UserLoginActivity.class);
        host.click("忘记密码？");
        host.runUntilTop(UserResetPasswordActivity.class, 1000);

        fillSignForm("13800000004", "CODE_RESET_PWD", "");
        host.click("确认");
        // The same in-app check as in registration, with this screen's own toast text and request
        // code 2007.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        host.run(200);
        assertTrue(server.received(2007).isEmpty());
        type(R.id.userPassword, "new456");
        host.click("确认");
        host.runUntilTop(UserLoginActivity.class, 5000);

        logIn("13800000004", "new456");
        // Waits on the app data rather than on a screen, since only the logged-in state is checked
        // here.
        host.runUntil(() -> data.getUserData().isUserLogin(), 5000);
        assertEquals("13800000004", data.getUserData().getLoginUser(false).mobile);
    }

    @Test
    public void myTabMoreAboutAndLogOutClearsTheUser() {
        // login comes from BackendTest and returns the user; it differs from the local logIn,
        // which types into the login screen.
        login("13800000005", "abc123");
        open(UserProfileActivity.class);
        assertTrue(host.texts().contains("13800000005"));
        host.click("更多");
        host.runUntilTop(MoreActivity.class, 1000);
        host.click("关于我们");
        host.runUntilTop(AboutUsActivity.class, 1000);
        assertTrue(host.texts().contains("客服电话：4000000000"));
        // Back returns to More, where 退出登录 is clicked and 退出 confirms it.
        host.back();

        host.click("退出登录");
        host.click("退出");
        // After the log out the app data holds no user, and the log-out entry is gone from the
        // screen.
        assertNull(data.getUserData().getLoginUser(false));
        assertFalse(host.texts().contains("退出登录"));
        host.back();
        host.runUntilTop(UserProfileActivity.class, 1000);
        assertTrue(host.texts().contains("登录 / 注册"));
    }

    @Test
    public void storedMessageReachesTheInboxAndItsDetail() {
        User user = login("13800000006", "abc123");
        // The message is stored under this user's id, so the inbox has to load it from the server.
        UserArea.addMessage(server.store(), user.userId, "房源审核通过", "您发布的房源已通过审核");
        open(UserProfileActivity.class);
        host.click("站内信");
        host.runUntilTop(UserMessageListActivity.class, 1000);
        host.runUntil(() -> host.texts().contains("您发布的房源已通过审核"), 5000);

        host.click("您发布的房源已通过审核");
        host.runUntilTop(UserMessageDetailActivity.class, 1000);
        host.runUntil(() -> host.texts().contains("房源审核通过"), 5000);
        host.click("删除");
        host.click("确定");
        host.runUntilTop(UserMessageListActivity.class, 5000);
        // After the delete, the empty list shows the 没有找到消息 toast, and the store has no message
        // rows left.
        host.runUntil(() -> "没有找到消息".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(server.store().find(UserArea.TABLE_USER_MESSAGE).isEmpty());
    }

    /**
     * One poll of the push manager, whose loop polls every 30 s. The manager is made once per
     * process with the app data of that time, so it is pointed at this test's app first.
     */
    private void pollPushMessages() throws Exception {
        UserMessagePushManager manager = UserMessagePushManager.getInstance();
        Field managerData = UserMessagePushManager.class.getDeclaredField("mData");
        managerData.setAccessible(true);
        // mData is replaced with this test's data, so the poll reads this test's user and
        // settings.
        managerData.set(manager, data);
        Field lastPushTime = UserMessagePushManager.class.getDeclaredField("mLastPushTime");
        lastPushTime.setAccessible(true);
        // Set to 0 so that a time left by an earlier poll in this process does not carry into this
        // one.
        lastPushTime.set(manager, 0L);
        // PushTask is a nested class built through reflection and run once on the test thread,
        // instead of waiting for the 30 s loop.
        Constructor<?> task = Class.forName(UserMessagePushManager.class.getName() + "$PushTask").getDeclaredConstructor();
        task.setAccessible(true);
        ((Runnable) task.newInstance()).run();
    }

    @Test
    public void pushedMessageNotifiesOutsideQuietHours() throws Exception {
        User user = login("13800000007", "abc123");
        int id = UserArea.addMessage(server.store(), user.userId, "房源审核通过", "您发布的房源已通过审核");
        TimeZone zone = TimeZone.getDefault();
        try {
            // a zone where it is now 23 o'clock, inside the quiet hours (21:00-9:00) of the default mode
            int offset = ((23 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 + 24) % 24;
            // Offsets above 12 are written as negative ones, so 18 becomes GMT-06:00, where 05 UTC
            // is 23:00. %+03d gives the sign and two digits.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
            pollPushMessages();
            // Inside quiet hours the poll sends nothing with code 2013.
            assertTrue(server.received(2013).isEmpty());
        } finally {
            // The default zone is JVM-wide, so it is restored even if the assertion fails.
            TimeZone.setDefault(zone);
        }

        open(UserMessageSettingActivity.class);
        host.click("全天接收");
        // Choosing 全天接收 is checked as mode 1 before polling again in the real time zone.
        assertEquals(1, data.getUserMessageSettingData().getMode());
        pollPushMessages();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification shows up only after the host runs, so the test waits until the shadow
        // manager records one.
        host.runUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 5000);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("房源审核通过", shadowOf(notification).getContentText().toString());
        // Tapping the notification must open the message detail for the stored id, passed as
        // user_message_id.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UserMessageDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(id, tap.getIntExtra("user_message_id", 0));
    }

    @Test
    public void feedbackIsStored() {
        login("13800000008", "abc123");
        open(MoreActivity.class);
        host.click("意见反馈");
        host.runUntilTop(FeedbackActivity.class, 1000);
        type(R.id.detailEdit, "希望增加房源统计");
        host.click("提交");
        host.runUntilTop(MoreActivity.class, 5000);
        List<JsonObject> rows = server.store().find(UserArea.TABLE_FEEDBACK);
        assertEquals("希望增加房源统计", rows.get(0).get("content").getAsString());
        assertEquals("13800000008", rows.get(0).get("userName").getAsString());
    }

    @Test
    public void upgradeReplyShowsTheUpgradeDialog() {
        open(UserLoginActivity.class);
        JsonObject version = new JsonObject();
        version.addProperty("versionCode", "2");
        version.addProperty("versionName", "2.0");
        version.addProperty("description", "修复若干问题");
        version.addProperty("downUrl", "http://" + server.getAddress() + "/landlord.apk");
        // A version row is put into the store before logging in; the checks below expect the
        // upgrade dialog and no logged-in user.
        server.store().insert("app_version", "id", version);

        logIn("13800000009", "abc123");
        host.runUntil(() -> host.texts().contains("发现新版本 V2.0"), 5000);
        assertTrue(host.texts().contains("修复若干问题"));
        assertFalse(data.getUserData().isUserLogin());
    }
}
