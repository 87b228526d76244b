package com.ixrorel.daikuanba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixrorel.backend.BackendServer;
import com.ixrorel.daikuanba.activity.R;
import com.ixrorel.daikuanba.staticdatas.InitDatas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does: the backend stand-in on this machine, then the activity that the
 * launcher intent resolves to, following each screen it opens. Every screen reached is printed and
 * written as a PNG under target/screens/. Run with: mvn -B -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(0);
        System.setProperty("pxcore.server", "http://127.0.0.1:" + backend.port());
        screens.mkdirs();
        try {
            // First start: splash, then the guide; its button opens the main screen.
            Activity guide = follow(launch());
            guide.findViewById(R.id.guideStart).performClick();
            Activity main = follow(guide);
            tabs(main);
            // Next start: the guide has been seen, so the splash leads to the main screen.
            follow(launch());
        } finally {
            backend.stop();
        }
    }

    private Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = show(intent);
        for (int i = 0; i < 100 && !InitDatas.isPullInitData; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    /** Opens the activity that the given one started last. */
    private Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return show(next);
    }

    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        return activity;
    }

    /** Shows the credit card and mine tabs of the main screen, then home again. */
    private void tabs(Activity main) throws Exception {
        com.ashokvarma.bottomnavigation.BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        for (int tab : new int[]{2, 3, 0}) {
            bar.selectTab(tab);
            settle();
            save(main.getWindow().getDecorView(), main.getClass().getSimpleName() + "-tab" + tab);
        }
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private void save(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + name + " -> " + file.getPath());
    }
}
