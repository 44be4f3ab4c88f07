/*
 * Gives each test class one stub server and each test a fresh AppHost. Before every test it resets
 * shared static state: the default EventBus, the click throttle's last time and the stored API
 * address. Helpers put the app in the states tests start from: login stores a user as the login
 * page would, guideSeen marks the guide as done, and startMain launches and runs until the main
 * screen shows.
 */
package com.alpha.exmt;

import android.app.Application;

import com.alpha.exmt.dao.local.UserInfoEntity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;

import app.common.core.util.AppUtils;
import app.common.core.util.SpUtil;
import stub.server.StubServer;

/**
 * Runs a test class against its own server stand-in, with the app's setting pointed at it. Each test
 * starts with an EventBus of its own and ends with its screens closed: screens left by earlier tests
 * in this JVM would otherwise take its events (a login) and open sockets to its server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;
    protected final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() throws IOException {
        // Started once per class and shared by its tests. The field is static so that static
        // helpers can reach the server's url.
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void pointAtServer() throws Exception {
        // Clearing the static field makes the next EventBus.getDefault() build a new bus, without
        // the subscribers or sticky events of earlier tests.
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // the app clock starts afresh in each test, so a click of an earlier test must not count as a repeat
        ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
        // Set before any screen starts, so the app talks to this class's server.
        SpUtil.putValue(app(), "sp_current_api_address", server.url());
    }

    @After
    public void closeScreens() {
        // Destroys every screen this test opened, so none stays registered for the next test's
        // events.
        host.finishAll();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What the login page hands the app through the web bridge. */
    protected static void login(String token, String account) {
        // The token and account are put into the JSON unescaped, so they must not contain quotes.
        UserInfoEntity.transferToUserInfoDaoDataAndSave("{\"token\":\"" + token + "\",\"account\":\"" + account + "\"}");
    }

    /** A returning user: the guide was seen on an earlier run. */
    protected static void guideSeen() {
        SpUtil.put(app(), AppUtils.KEY_GUIDE_SHOWN, true);
    }

    /** Starts the app from its launcher and runs it until the main screen shows. */
    protected TabMainActivity startMain() {
        guideSeen();
        host.launch();
        // Casts whatever screen is on top after 3000 ms; any other screen fails here with a
        // ClassCastException.
        return (TabMainActivity) host.run(3000);
    }
}
