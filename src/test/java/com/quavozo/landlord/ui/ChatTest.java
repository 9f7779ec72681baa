package com.quavozo.landlord.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quavozo.landlord.AppHost;
import com.quavozo.landlord.BackendTest;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.stub.ChatArea;
import com.quavozo.landlord.stub.HousesArea;
import com.quavozo.landlord.stub.SignInArea;
import com.quavozo.landlord.stub.Store;
import com.quavozo.landlord.util.ChatUtil;
import com.quavozo.landlord.zxing.camera.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * J22–J24: online customer service from the chat list, the conversation info with its house card
 * and the closing of the service, and a house's QR code scanned to chat with its landlord; through
 * the screens, against the backend, RongIM and camera stand-ins.
 */
public class ChatTest extends BackendTest {
    /**
     * Holds the QR pictures; a fresh folder is used for each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppHost host;
    private User user;
    private String landlordId;

    @Before
    public void setUp() {
        // With a located city the splash goes on without the city picker.
        System.setProperty(LocationClient.SETTING, "北京市,39.915,116.404");
        host = new AppHost();
        user = login("13900000003", "123456");
        // Tests read the conversation list, so RongIM must have one after the login.
        waitFor(() -> RongIM.getInstance().getConversationList() != null);
        // The landlord's userId is used, prefixed "l", in the chat info.
        landlordId = Store.str(SignInArea.addUser(server.store(), "13900000004", "123456"), "userId");
    }

    @After
    public void cleanUp() {
        // Disconnects RongIM and clears both settings, so nothing carries into the next test.
        RongIM.getInstance().disconnect(false);
        System.clearProperty(CameraManager.SETTING);
        System.clearProperty(LocationClient.SETTING);
    }

    /** Starts the registered activity as the host would, passes the splash, waits for the screen. */
    private <T extends Activity> T open(Class<? extends Activity> start, Class<T> screen) {
        // The splash still comes first even when a named activity is launched.
        host.launch(start.getName());
        host.runUntil(() -> host.top().findViewById(R.id.submit) != null, 2000);
        host.click("跳过");
        return host.runUntilTop(screen, 10000);
    }

    private String addLandlordHouse() {
        JsonObject house = new JsonObject();
        for (String[] field : new String[][]{{"userId", landlordId}, {"title", "望京精装两居室"}, {"quotedPrice", "3500"},
                {"districtName", "朝阳"}, {"businessName", "望京"}, {"villageName", "阳光小区"}, {"chatWithIM", "1"}}) {
            house.addProperty(field[0], field[1]);
        }
        return HousesArea.addHouse(server.store(), house);
    }

    private String serviceUserId() {
        // Takes the first service row; the store must hold at least one.
        return Store.str(server.store().find(ChatArea.TABLE_SERVICE).get(0), "userId");
    }

    /** Puts a picture of the QR code of the text (or of nothing) before the camera. */
    private void camera(String qrText) throws Exception {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // With no text the matrix is all unset, so the picture is all white and carries no code.
        BitMatrix matrix = qrText == null ? new BitMatrix(300) : new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 300, 300);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = folder.newFile();
        ImageIO.write(image, "png", file);
        // The camera reads the picture from this path. It is set only after the file is written.
        System.setProperty(CameraManager.SETTING, file.getPath());
    }

    /** J22: online service gives a service user; a discussion named with the chat info is created and opened. */
    @Test
    public void onlineServiceCreatesDiscussionAndOpensIt() {
        open(ChatListActivity.class, ChatListActivity.class);
        host.click("在线客服");
        ChatInfoActivity info = host.runUntilTop(ChatInfoActivity.class, 5000);

        // The online service request (3066) names the logged-in user.
        assertEquals(user.userId, server.received(3066).get(0).get("userId").getAsString());
        // The title is "客服" plus the chat info. There is no house and no landlord, and the user id
        // is prefixed "t".
        String name = "客服" + ChatUtil.toChatInfoString(null, serviceUserId(), "t" + user.userId, null, "t" + user.userId);
        // get(0): the discussion just created is the only conversation.
        RongIMClient.Conversation conversation = RongIM.getInstance().getConversationList().get(0);
        assertEquals(name, conversation.getConversationTitle());
        Uri uri = info.getIntent().getData();
        assertEquals(conversation.getTargetId(), uri.getQueryParameter("targetId"));
        assertEquals(name, uri.getQueryParameter("title"));
    }

    /** J23: the conversation (opened by its id alone) shows its house; leaving it closes the service. */
    @Test
    public void conversationInfoShowsHouseAndClosesService() {
        String houseId = addLandlordHouse();
        String name = "望京精装" + ChatUtil.toChatInfoString(houseId, serviceUserId(), "t" + user.userId, "l" + landlordId, "t" + user.userId);
        AtomicReference<String> targetId = new AtomicReference<>();
        // The discussion is created through RongIM directly, so the app knows it only by its id.
        RongIM.getInstance().getRongIMClient().createDiscussion(name, Arrays.asList(serviceUserId()), new RongIMClient.CreateDiscussionCallback() {
            @Override
            public void onSuccess(String discussionId) {
                targetId.set(discussionId);
            }

            @Override
            public void onError(ErrorCode errorCode) {
            }
        });
        // onError leaves targetId null, so a failed creation shows up only as this wait not
        // ending.
        waitFor(() -> targetId.get() != null);
        JsonObject session = new JsonObject();
        session.addProperty("userId", user.userId);
        session.addProperty("serviceUserId", serviceUserId());
        // An open session of the user with the service. Leaving the conversation must set its
        // state to "0".
        session.addProperty("state", "1");
        server.store().insert(ChatArea.TABLE_SESSION, "id", session);

        open(ChatListActivity.class, ChatListActivity.class);
        // Opens the conversation by a URI holding only the targetId. One step lets the started
        // activity come on top.
        host.top().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.quavozo.landlord/conversation/discussion?targetId=" + targetId.get())));
        host.step();
        host.runUntilTop(ChatInfoActivity.class, 1000);
        host.runUntil(() -> host.texts().contains("望京精装两居室"), 5000);
        assertTrue(host.texts().contains("3500元/月"));
        assertEquals(houseId, server.received(3007).get(0).get("houseId").getAsString());

        host.back();
        host.runUntil(() -> "0".equals(Store.str(session, "state")), 5000);
        // The closing request (3067) names the service user.
        assertEquals(serviceUserId(), server.received(3067).get(0).get("kyjServiceId").getAsString());
    }

    /** J24: a house's QR code before the camera leads to a chat about that house with its landlord. */
    @Test
    public void scannedHouseCodeOpensChatWithItsLandlord() throws Exception {
        String houseId = addLandlordHouse();
        // The URL carries houseid. The picture must be in place before the scanner opens.
        camera("http://m.rentapp.example/house.html?houseid=" + houseId);
        // Launching the scanner entry ends on the chat info screen, without the scanner staying on
        // top.
        ChatInfoActivity info = open(PreCodeScannerActivity.class, ChatInfoActivity.class);

        String chatInfo = ChatUtil.toChatInfoString(houseId, null, "t" + user.userId, "l" + landlordId, "t" + user.userId);
        assertEquals("望京精装两" + chatInfo, info.getIntent().getData().getQueryParameter("title"));
        host.runUntil(() -> host.texts().contains("望京精装两居室"), 5000);
    }

    /** J24: a picture with no code keeps the scanner asking; a code that names no house says the data is invalid. */
    @Test
    public void pictureWithoutHouseCodeSaysSo() throws Exception {
        camera(null);
        open(PreCodeScannerActivity.class, CodeScannerActivity.class);
        // After 1500 ms on a codeless picture the scanner still shows its prompt.
        host.run(1500);
        assertTrue(host.texts().contains("将二维码放入框内，即可自动扫描"));

        // A code whose URL has no houseid; the picture is swapped while the scanner runs.
        camera("http://m.rentapp.example/house.html");
        host.runUntil(() -> host.texts().contains("数据无效"), 5000);
        // No house request (3007) is sent for such a code.
        assertTrue(server.received(3007).isEmpty());
    }
}
