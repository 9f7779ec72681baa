package com.quavozo.landlord;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.UserLoginApi;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.stub.BackendServer;
import com.quavozo.landlord.stub.SignInArea;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import support.vx.app.SupportData;
import support.vx.lang.WeakHandler;

/**
 * Base of the tests that talk to the backend stand-in: before each test it starts the stand-in on
 * a free port of 127.0.0.1 and points the app at it (MainData.setApiServer); after it, stops it.
 * {@link #login} signs a user in the way the login screen does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected BackendServer server;
    protected MainData data;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        data = (MainData) SupportData.getInstance();
        waitFor(data::isInitComplete);
        data.setApiServer(server.getAddress());
    }

    /**
     * Also logs the user out: Robolectric keeps UserMessagePushManager (a static) across tests, and
     * its poll loop would otherwise keep sending for this test's user. The logout's settings save
     * runs on the built-in background thread, and ends before Robolectric resets the statics it uses.
     */
    @After
    public void stopBackend() {
        data.getUserData().logout();
        shadowOf(WeakHandler.create(false, data, null).getLooper()).idle();
        server.close();
    }

    /**
     * A user the stand-in holds, logged in with command 2004 and kept in UserData as after the login screen.
     */
    protected User login(String mobile, String password) {
        SignInArea.addUser(server.store(), mobile, password);
        final AtomicReference<Object> end = new AtomicReference<>();
        UserLoginApi api = new UserLoginApi(() -> true);
        api.setUserName(mobile);
        api.setPassword(password);
        api.execute(new ApiRequestSocketUiCallback.UiCallback<User>() {
            @Override
            protected void onShowEnd(ApiResponse<User> response, Exception e, SocketApiResponse.SARespFrom from) {
                if (response != null && response.isOk()) {
                    data.getUserData().setLoginUser(response.getEntity().result);
                }
                end.set(e != null ? e : response);
            }
        });
        waitFor(() -> end.get() != null);
        assertTrue("login failed: " + end.get(), data.getUserData().isUserLogin());
        return data.getUserData().getLoginUser(false);
    }

    /**
     * Runs the main looper until the condition holds (the app's network work runs on its own threads).
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
