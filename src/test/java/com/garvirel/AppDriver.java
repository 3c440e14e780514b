/*
 * Test helper: starts the replacement server on a free port, points the app's settings at it,
 * and lets the main looper and the app's background tasks run until a condition holds.
 */
package com.garvirel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garvirel.core.FileUtil;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.server.DemandRoutes;
import com.garvirel.server.Server;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public final class AppDriver {

    private AppDriver() {
    }

    public static Server startServer() throws IOException {
        Server server = new Server();
        int port = server.start(0);
        ServiceFactory.BASE_URL = "http://127.0.0.1:" + port + "/";
        FileUtil.OSS_ENDPOINT = ServiceFactory.BASE_URL;
        DemandRoutes.mediaBase = ServiceFactory.BASE_URL;
        return server;
    }

    /** Points the app's requests and uploads at a port nothing listens on. */
    public static void offline() {
        ServiceFactory.BASE_URL = "http://127.0.0.1:1/";
        FileUtil.OSS_ENDPOINT = ServiceFactory.BASE_URL;
    }

    /** Logs seed user 1, 2 or 3 in the way LoginActivity does. */
    public static void login(int userId) {
        LoginActivity.setLogin(RuntimeEnvironment.getApplication(), userId, "1380000000" + userId);
    }

    /** Starts a screen with the Intent its caller puts and brings it to the resumed state. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper (and waits for background tasks) until the condition holds or 15 s pass. */
    public static boolean settle(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Lets pending work run for a moment, for screens that load on their own. */
    public static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Saves what a view shows as target/screens/NAME.png. */
    public static File snapshot(View view, String name) throws IOException {
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
