package com.ixrorel.daikuanba;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
        InitDatas.SUSPENDFLAG = 1;
        InitDatas.number = 1;
        InitDatas.totalPages = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Points the app at a loopback port where nothing listens, so its requests fail. */
    protected static void serverDown() {
        System.setProperty("pxcore.server", "http://127.0.0.1:1");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper, its clock 50 ms a step, until the condition holds, for at most five seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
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
    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The latest started intent for the given activity class, draining the started intents. */
    protected static Intent started(Class<?> type) {
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (found == null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                found = i;
            }
        }
        assertNotNull(type.getSimpleName() + " not started", found);
        return found;
    }

    /** The intent started last, draining the started intents. */
    protected static Intent lastStarted() {
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", last);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        return last;
    }

    /** A finger pulling the view down by 400 pixels. */
    protected static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 450; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    /** Asks for an SMS code at the backend as the app does; returns the code it sent. */
    protected String sendCode() {
        request(true, "/common/sendSmsVerify.json", "phone", PHONE);
        return backend.lastCode(PHONE);
    }

    /** Logs in at the backend as the app does, so the client holds the session. */
    protected void login() {
        assertTrue(request(true, "/common/passwordLogin.json", "userName", PHONE, "password", sendCode()).isSuccess());
        InitDatas.isLogin = true;
        InitDatas.currentPhoneNum = PHONE;
    }

    /** Sends a request through the app's HTTP client and waits for its answer. */
    protected static RequestResult request(boolean post, String path, String... pairs) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        RequestResult[] answer = {null};
        PXHttp http = PXHttp.getInstance().setHandleInterface(new PXHttp.OnResultHandler() {
            @Override
            public void onResult(RequestResult result, String json, int what) {
                answer[0] = result;
            }

            @Override
            public void onError(int what) {
            }
        });
        if (post) {
            http.upJson("https://203.0.113.10" + path, new JSONObject(params), 0, Object.class);
        } else {
            http.getJson("https://203.0.113.10" + path, params, 0, Object.class);
        }
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** The texts of the dialog shown last. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return texts(dialog.getWindow().getDecorView());
    }

    /** All texts under root, each followed by '|'. */
    protected static String texts(View root) {
        if (root instanceof TextView) {
            return ((TextView) root).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return all.toString();
    }

    /** The first text view under root that shows exactly the text, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
