/*
 * Exercises the socket API path with one SMS-code request per test against the test backend
 * server. SmsCodeApi builds the request, a Shown callback receives it, and requestSmsCode waits
 * until onShowEnd has set ended. Shown keeps the progress sources and the final response or
 * exception, so each test checks what the UI side was given. The three cases are a normal round
 * trip, a closed server, and a stored newer app version that makes the server answer with an
 * upgrade instead.
 */
package com.quavozo.landlord.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.quavozo.landlord.AppUpgradeReceivedException;
import com.quavozo.landlord.BackendTest;
import com.quavozo.landlord.api.impl.SmsCodeApi;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.stub.SignInArea;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;

public class SocketApiTest extends BackendTest {

    /** What one request showed on the UI thread: progress sources, then the end. */
    private static class Shown extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        /**
         * Progress sources in the order they arrive; the tests only check which sources are
         * present.
         */
        final List<SocketApiProgressInfo.ProgressFrom> progress = new ArrayList<>();
        boolean ended;
        ApiResponse<SimpleResult> response;
        Exception exception;

        Shown() {
            setFlagShow(7);
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> r, ProgressInfo info, Exception e, SocketApiResponse.SARespFrom from) {
            progress.add(((SocketApiProgressInfo) info).getFrom());
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> r, Exception e, SocketApiResponse.SARespFrom from) {
            // ended is the flag requestSmsCode polls; response and exception are read only after
            // it is true.
            ended = true;
            response = r;
            exception = e;
        }
    }

    /**
     * Every test passes its own mobile, so the server's stored SMS-code rows and received bodies
     * can be matched to that test.
     */
    private Shown requestSmsCode(String mobile) {
        SmsCodeApi api = new SmsCodeApi(() -> true);
        api.setMobile(mobile);
        api.setSendType("CODE_REGIST");
        Shown shown = new Shown();
        api.execute(shown);
        waitFor(() -> shown.ended);
        return shown;
    }

    /** The request carries the Api's content and the common extra; the reply is parsed by the Api. */
    @Test
    public void requestAndReplyMakeARoundTrip() {
        Shown shown = requestSmsCode("13900000001");

        assertNull(shown.exception);
        assertEquals(0, shown.response.getStatusCode());
        // The reply's command, 501, is the same number under which the server recorded the request
        // body checked below.
        assertEquals(501, shown.response.getCommand());
        assertTrue(shown.response.getEntity().result.isTrue());
        assertTrue(shown.progress.contains(SocketApiProgressInfo.ProgressFrom.REQUEST));
        assertTrue(shown.progress.contains(SocketApiProgressInfo.ProgressFrom.RESPONSE));

        JsonObject sent = server.received(501).get(0);
        assertEquals("13900000001", sent.get("mobile").getAsString());
        assertEquals("CODE_REGIST", sent.get("sendType").getAsString());
        // The extra object with platform and package_id is sent along with the Api's own fields.
        assertEquals("1", sent.getAsJsonObject("extra").get("platform").getAsString());
        assertEquals("com.quavozo.landlord", sent.getAsJsonObject("extra").get("package_id").getAsString());
        assertEquals(1, server.store().find(SignInArea.TABLE_SMS_CODE, "mobile", "13900000001").size());
    }

    /** With no server, the end callback gets the network error and no reply. */
    @Test
    public void serverDownEndsWithTheNetworkError() {
        // Closed before the request is made, so the connection itself fails and no reply is
        // parsed.
        server.close();

        Shown shown = requestSmsCode("13900000002");

        assertNull(shown.response);
        assertTrue(String.valueOf(shown.exception), ExceptionUtil.isNetworkException(shown.exception));
    }

    /** A 4509 reply (the stand-in holds a newer version) raises the upgrade notice instead of a reply. */
    @Test
    public void upgradeReplyRaisesTheUpgradeNotice() {
        JsonObject version = new JsonObject();
        version.addProperty("versionCode", "999999");
        version.addProperty("versionName", "9.9");
        version.addProperty("description", "新版本");
        // The stored versionCode 999999 is the newer version that makes the server reply with
        // 4509.
        server.store().insert("app_version", "versionCode", version);

        Shown shown = requestSmsCode("13900000003");

        assertNull(shown.response);
        AppUpgradeReceivedException upgrade = (AppUpgradeReceivedException) shown.exception;
        assertEquals(4509, upgrade.getUpdateInfo().getCommand());
        assertEquals("9.9", upgrade.getUpdateInfo().getEntity().result.versionName);
        // No SMS-code row was stored, which shows the request was answered with the upgrade and
        // not carried out.
        assertTrue(server.store().find(SignInArea.TABLE_SMS_CODE).isEmpty());
    }
}
