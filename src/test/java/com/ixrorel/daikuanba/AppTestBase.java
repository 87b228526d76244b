package com.ixrorel.daikuanba;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorel.backend.BackendServer;
import com.ixrorel.daikuanba.staticdatas.InitDatas;
import com.pingxundata.pxcore.http.PXHttp;
import com.pingxundata.pxcore.metadata.entity.RequestResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in for each test, points the app at it and resets the app's process
 * state. Network answers come from other threads, so tests wait for them on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PHONE = "13800138000";
    protected BackendServer backend;

    @Before
    public void startBackend() {
        backend = BackendServer.start(0);
        System.setProperty("pxcore.server", "http://127.0.0.1:" + backend.port());
        InitDatas.isPullInitData = false;
        InitDatas.isLogin = false;
        InitDatas.currentPhoneNum = "";
        InitDatas.isCancelLocation = false;
        InitDatas.number = 1;
        InitDatas.totalPages = 0;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    protected void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /** Lets pending requests answer and posted work run. */
    protected void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The component of the next activity that the given one started. */
    protected String next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent.getComponent().getClassName();
    }

    /** Logs in at the backend as the app does, so the client holds the session. */
    protected void login() throws Exception {
        post("/common/sendSmsVerify.json", "phone", PHONE);
        post("/common/passwordLogin.json", "userName", PHONE, "password", backend.lastCode(PHONE));
        InitDatas.isLogin = true;
        InitDatas.currentPhoneNum = PHONE;
    }

    private void post(String path, String... pairs) throws Exception {
        Map<String, String> body = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            body.put(pairs[i], pairs[i + 1]);
        }
        boolean[] done = {false};
        PXHttp.getInstance().setHandleInterface(new PXHttp.OnResultHandler() {
            @Override
            public void onResult(RequestResult result, String json, int what) {
                done[0] = result.isSuccess();
            }

            @Override
            public void onError(int what) {
            }
        }).upJson("https://203.0.113.10" + path, new JSONObject(body), 0, String.class);
        waitFor(() -> done[0]);
    }

    /** The first text view under root whose text contains the given text, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
