/*
 * The app's start command (see README): runs the launcher under Robolectric against the
 * replacement server, accepts the privacy consent, logs in as the first seed user (13800000001,
 * 123456) on the login screen, opens the main screen and each of its five tabs, and saves a PNG
 * of every screen shown under target/screens/. Left out of `mvn test`.
 */
package com.garvirel;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.widget.EditText;

import com.garvirel.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started before any screen and stopped in the finally block, so a failed
        // step does not leave it running.
        Server server = AppDriver.startServer();
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // Settling runs the work the welcome screen queued on startup, so the consent dialog
            // exists before the snapshot and the lookup below.
            AppDriver.settle();
            AppDriver.snapshot(welcome.getWindow().getDecorView(), "01-welcome");
            // The newest dialog is taken as the consent dialog; if none was shown, the next line
            // fails on null.
            Dialog consent = ShadowDialog.getLatestDialog();
            AppDriver.snapshot(consent.getWindow().getDecorView(), "02-consent");
            consent.findViewById(R.id.privacy_confirm).performClick();
            AppDriver.settle(() -> {
                // Each check idles the main looper by one second, so delayed posts from the
                // welcome screen come due; waiting stops once it has queued a started activity.
                org.robolectric.shadows.ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
                return shadowOf(welcome).peekNextStartedActivity() != null;
            });
            // This intent is consumed here and reused below to build the main screen with the same
            // extras.
            Intent next = shadowOf(welcome).getNextStartedActivity();
            assertNotNull("the welcome screen opens the main screen", next);
            // The login screen is built directly, not from an intent the welcome screen started.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.username)).setText("13800000001");
            ((EditText) login.findViewById(R.id.password)).setText("123456");
            AppDriver.snapshot(login.getWindow().getDecorView(), "03-login");
            login.findViewById(R.id.login).performClick();
            // The login screen finishing itself is the sign that the login call has answered.
            AppDriver.settle(login::isFinishing);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            BottomNavigationView tabs = main.findViewById(R.id.nav_main_view);
            // The two arrays run in parallel: index i pairs a tab's menu id with the file name its
            // snapshot is saved under.
            int[] items = {R.id.chance, R.id.interests, R.id.messages, R.id.cooperate, R.id.person};
            String[] names = {"04-chances", "05-interests", "06-messages", "07-cooperate", "08-person"};
            for (int i = 0; i < items.length; i++) {
                tabs.setSelectedItemId(items[i]);
                AppDriver.settle();
                // snapshot returns where the PNG was written, which is printed for each tab.
                System.out.println("saved " + AppDriver.snapshot(main.getWindow().getDecorView(), names[i]));
            }
        } finally {
            server.stop();
        }
    }
}
