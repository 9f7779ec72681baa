package com.quavozo.landlord.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quavozo.landlord.AppHost;
import com.quavozo.landlord.BackendTest;
import com.quavozo.landlord.R;
import com.quavozo.landlord.stub.HousesArea;
import com.quavozo.landlord.stub.SignInArea;
import com.quavozo.landlord.zxing.camera.CameraManager;

import org.junit.After;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * J24: the camera sees a house's QR code; the scanner reads it, the house is loaded and a chat
 * about it opens, whose info screen shows the house read back from the chat's name.
 */
public class ScanChatTest extends BackendTest {

    @After
    public void clearSettings() {
        System.clearProperty(LocationClient.SETTING);
        System.clearProperty(CameraManager.SETTING);
    }

    private static File qrPicture(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("house", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void scannedHouseCodeOpensAChatAboutTheHouse() throws Exception {
        System.setProperty(LocationClient.SETTING, "北京市,39.915,116.404");
        JsonObject landlord = SignInArea.addUser(server.store(), "13900000002", "123456");
        JsonObject house = new JsonObject();
        for (String[] field : new String[][]{{"userId", landlord.get("userId").getAsString()}, {"type", "0"},
                {"cityName", "北京"}, {"districtName", "朝阳"}, {"businessName", "望京"}, {"villageName", "阳光小区"},
                {"quotedPrice", "3500"}, {"title", "望京精装两居"}, {"chatWithIM", "1"}}) {
            house.addProperty(field[0], field[1]);
        }
        String houseId = HousesArea.addHouse(server.store(), house);
        login("13900000001", "123456");

        // a plain picture first: the scanner keeps looking
        File blank = File.createTempFile("blank", ".png");
        blank.deleteOnExit();
        ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "png", blank);
        System.setProperty(CameraManager.SETTING, blank.getPath());
        AppHost host = new AppHost();
        host.launch(PreCodeScannerActivity.class.getName());
        host.runUntil(() -> host.top().findViewById(R.id.submit) != null, 2000);
        host.click("跳过");
        CodeScannerActivity scanner = host.runUntilTop(CodeScannerActivity.class, 10000);
        host.run(1000);
        assertFalse(scanner.isFinishing());
        assertTrue(host.texts().contains("将二维码放入框内，即可自动扫描"));

        System.setProperty(CameraManager.SETTING, qrPicture("http://127.0.0.1/house?houseid=" + houseId).getPath());
        host.runUntil(scanner::isFinishing, 3000);
        ChatInfoActivity chat = host.runUntilTop(ChatInfoActivity.class, 10000);
        host.runUntil(() -> host.texts().contains("望京精装两居"), 5000);
        assertTrue(host.texts().contains("小区：阳光小区"));
        assertEquals(houseId, server.received(3007).get(0).get("houseId").getAsString());
        assertTrue(chat.getIntent().getData().getQueryParameter("title").startsWith("望京精装两"));
    }
}
