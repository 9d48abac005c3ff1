/*
 * Gives every UI test a freshly seeded web API server and a new AppDriver before each test, then
 * quits the driver after it, so no state carries from one test to the next. Subclasses drive
 * screens through app and reach the server's records through server or serverData.
 */
package com.brireza;

import android.content.Context;

import com.brireza.activities.MainActivity;
import com.brireza.helper.AppUtils;
import com.brireza.session.SessionStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import webapi.ApiServer;
import webapi.Store;

/** Base of the app's tests: the web API stand-in seeded afresh, and the app driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;
    protected AppDriver app;

    @Before
    public void startServer() throws Exception {
        // reset runs before each test, so the members, relations and counts seeded here are what
        // every test starts from.
        server = ApiServer.reset();
        app = new AppDriver();
    }

    @After
    public void quitApp() {
        // Runs after each test even when it fails, so an activity left open does not spill into
        // the next test.
        app.quit();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app for a member whose login it keeps (cookie notice accepted), so the start logs in. */
    protected AppDriver launchAs(String email, String password) {
        SessionStore.savePersistString(context(), "cookie_use_accepted", "1");
        AppUtils.saveLoginCredentials(context(), email, password);
        app.launch().waitForActivity(MainActivity.class);
        return app;
    }

    /** Sends an action to the web API as another member would (pairs of key and value after the action). */
    protected JSONObject call(String email, String password, String action, String... pairs) throws Exception {
        return AppDriver.call(email, password, action, pairs);
    }

    /** The web API stand-in's data (its questions, cookie text...), to take a part out of its replies. */
    protected JSONObject serverData() throws Exception {
        // getDeclaredField finds the field only if Store itself declares it. setAccessible lets
        // the read succeed whatever its access modifier, and the cast fails if the value is not a
        // JSONObject.
        Field data = Store.class.getDeclaredField("data");
        data.setAccessible(true);
        return (JSONObject) data.get(server.store);
    }
}
