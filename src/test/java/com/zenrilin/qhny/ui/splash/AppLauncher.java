package com.zenrilin.qhny.ui.splash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zenrilin.qhny.TestServer;
import com.zenrilin.qhny.util.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import platformserver.PlatformServer;

/**
 * Starts the program as a user would here (the Android host is Robolectric), not part of the test run:
 * <pre>mvn -q test -Dtest=AppLauncher [-Dlogin=qhadmin:Admin@123]</pre>
 * It starts the stand-in platform server with its sample data, sets the server address to it,
 * launches SplashActivity as the launcher does, lets it route (with -Dlogin, as a user who logged
 * in before with auto-login), prints the screen reached and saves its screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        PlatformServer server = TestServer.start();
        try {
            PreferenceManager.getInstance().setVideoServerAddress("https://127.0.0.1:443");
            String login = System.getProperty("login", "");
            if (login.contains(":")) {
                TestServer.login(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
                PreferenceManager.getInstance().setAutoLoginTag(true);
            }
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
            System.out.println("platform server: " + PreferenceManager.getInstance().getServerAddress());
            shot(splash.get(), "launch-0-splash.png");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            splash.pause().stop().destroy();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> reached = Robolectric.buildActivity(screen, next).setup();
            // let the screen's requests to the stand-in come back
            for (int i = 0; i < 150; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            File file = shot(reached.get(), "launch-1-" + screen.getSimpleName() + ".png");
            System.out.println("screen reached: " + screen.getName() + " (screenshot " + file.getPath() + ")");
            reached.pause().stop().destroy();
        } finally {
            TestServer.stop(server);
        }
    }

    private static File shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
