/*
 * Jobs 1 and 2 through the app's own screens against the replacement server: the welcome screen's
 * consent and its links, the main screen's tabs and badges, login by password and by the phone's own
 * number, register with an SMS code, reset and change the password, the ID image upload and the
 * account screen; with the refusals they rest on (wrong password, no code sent, empty fields).
 */
package com.garvirel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garvirel.server.Server;
import com.garvirel.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs each screen on the JVM with shadowed Android classes, so activities, dialogs,
 * toasts and the main looper are driven by hand from the test thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A fresh server for every test; assertions read its store directly to check what the app
     * actually sent.
     */
    private Server server;

    @Before
    public void start() throws Exception {
        // Must run before any screen is built: it repoints ServiceFactory.BASE_URL, the upload
        // endpoint and the media base at the new port. ServiceFactory keeps one Retrofit per base
        // URL, so a new port yields a new Retrofit on the next get() call.
        server = AppDriver.startServer();
    }

    @After
    public void stop() {
        // Stops the server after each test; the static URLs keep naming the stopped port until the
        // next test starts another one.
        server.stop();
    }

    /**
     * Sets the text directly without key events; it throws ClassCastException if the id is not an
     * EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity activity, int id) {
        // Null until the screen sets an error, so tests can poll it for non-null to learn that a
        // server refusal has arrived.
        return ((EditText) activity.findViewById(id)).getError();
    }

    // Job 1: the consent's link opens its page, agreeing gets a user id and opens the main screen.
    @Test
    public void welcomeConsentOpensPolicyThenMain() throws Exception {
        // setup() takes the activity through create, start and resume; the settle call that
        // follows lets the consent dialog appear.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppDriver.settle();
        // The consent dialog is expected to be the most recently shown dialog.
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView prompt = consent.findViewById(R.id.privacy_content);
        Spanned text = (Spanned) prompt.getText();
        // The prompt text must hold exactly two links; the second is clicked and must open the web
        // page screen with the expected title extra.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(prompt);
        // getNextStartedActivity removes the intent it returns, so the later peek only sees
        // activities started after this one.
        Intent page = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("隐私政策", page.getStringExtra("title"));

        consent.findViewById(R.id.privacy_confirm).performClick();
        assertTrue(AppDriver.settle(() -> {
            // Each round also advances the main looper by 1000 ms, so delayed posts such as a
            // timed move to the next screen get to run.
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            // peekNextStartedActivity leaves the intent queued, so the following
            // getNextStartedActivity can still read it.
            return shadowOf(welcome).peekNextStartedActivity() != null;
        }));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Agreeing must be remembered in the "login" preferences, so a later start can skip the
        // consent.
        assertTrue(welcome.getSharedPreferences("login", 0).getBoolean("agreed", false));
        assertTrue(welcome.isFinishing());
    }

    // Job 1: five tabs; the messages badge shows Alice's unread messages (the seed holds some); after a
    // fragment switches tabs, a tapped tab still shows its page alone.
    @Test
    public void mainShowsFiveTabsAndUnreadBadge() throws Exception {
        // Stores the login for seed user 1 before the main screen is built, so its badge request
        // is made for that user.
        AppDriver.login(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView tabs = main.findViewById(R.id.nav_main_view);
        assertEquals(5, tabs.getMenu().size());
        // Relies on the view layout inside BottomNavigationView: child 0 holds the item views, and
        // its child 2 is the third tab, the messages one.
        View messagesTab = ((android.view.ViewGroup) tabs.getChildAt(0)).getChildAt(2);
        TextView badge = messagesTab.findViewById(R.id.tv_badge);
        assertTrue(AppDriver.settle(() -> badge.getVisibility() == View.VISIBLE));
        // The expected count comes from the store rather than a fixed number, so changing the seed
        // does not break the check.
        assertEquals(String.valueOf(server.store.orgs.unread(1)), badge.getText().toString());
        tabs.setSelectedItemId(R.id.person);
        AppDriver.settle();
        // The fifth tab (index 4) must show no badge.
        assertEquals(View.GONE, ((android.view.ViewGroup) tabs.getChildAt(0)).getChildAt(4)
                .findViewById(R.id.tv_badge).getVisibility());
        // Simulates a fragment asking for a tab switch; the tap afterwards must still leave
        // exactly one fragment unhidden, which the loop counts.
        main.onSwitchTab(4, 0);
        tabs.setSelectedItemId(R.id.interests);
        AppDriver.settle();
        int shown = 0;
        for (android.support.v4.app.Fragment page : main.getSupportFragmentManager().getFragments()) {
            shown += page.isHidden() ? 0 : 1;
        }
        assertEquals(1, shown);
    }

    // Job 2: login by mobile and password keeps the login; a wrong password or an empty field is refused.
    @Test
    public void loginByPasswordAndItsRefusals() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The empty-mobile refusal is shown at once, without a request, so no settle is needed
        // before the assert.
        login.findViewById(R.id.login).performClick();
        assertEquals("手机号必填", error(login, R.id.username).toString());

        type(login, R.id.username, "13800000002");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login).performClick();
        // A wrong password is only refused by the server, so the test waits until the password
        // field gets its error.
        assertTrue(AppDriver.settle(() -> error(login, R.id.password) != null));
        assertEquals("手机号或密码错误", error(login, R.id.password).toString());
        assertFalse(login.isFinishing());

        type(login, R.id.password, "123456");
        login.findViewById(R.id.login).performClick();
        assertTrue(AppDriver.settle(login::isFinishing));
        // The screen must finish with result code 666 on success; the register, reset and account
        // tests expect the same code.
        assertEquals(666, shadowOf(login).getResultCode());
        // The logged-in user is read from the application's static userId, which must be seed user
        // 2 whose mobile was typed.
        assertEquals(2, (int) WoyaoooApplication.userId);
        assertTrue(login.getSharedPreferences("login", 0).getBoolean("logged", false));
    }

    // Job 2: the phone's own number logs in at once and opens the main screen.
    @Test
    public void phoneLoginByOwnNumber() throws Exception {
        // The permission is granted before the screen is built, so the screen can read the number
        // while it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setLine1Number("13800000003");
        PhoneLoginActivity screen = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        screen.findViewById(R.id.direct_register).performClick();
        assertTrue(AppDriver.settle(screen::isFinishing));
        assertEquals(3, (int) WoyaoooApplication.userId);
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 2: once the phone permission is granted the screen stays for the login; with no number on the
    // SIM it opens the register screen instead.
    @Test
    public void phoneLoginAfterGrantOrWithoutNumber() throws Exception {
        // Built without the permission; the grant and the number are set afterwards, and the
        // permission result is delivered by hand with request code 2.
        PhoneLoginActivity asked = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setLine1Number("13800000003");
        asked.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        // After the grant the screen must not finish; it waits for the user to log in.
        assertFalse(asked.isFinishing());
        ((CheckBox) asked.findViewById(R.id.checkBox)).setChecked(true);
        asked.findViewById(R.id.direct_register).performClick();
        assertTrue(AppDriver.settle(asked::isFinishing));
        assertEquals(3, (int) WoyaoooApplication.userId);

        // With no number, the new screen finishes during setup and starts the register screen
        // instead.
        shadowOf(phone).setLine1Number(null);
        PhoneLoginActivity none = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(none).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 2: the sent SMS code registers the mobile, which is then logged in; the button counts down.
    @Test
    public void registerWithSentCode() throws Exception {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(screen, R.id.username, "13900000009");
        Button send = screen.findViewById(R.id.sendCode);
        send.performClick();
        // Waits until the server holds a code for the mobile; the extra settle then lets the
        // countdown relabel the button and make it unclickable.
        assertTrue(AppDriver.settle(() -> server.store.codes.containsKey("13900000009")));
        AppDriver.settle();
        assertTrue(send.getText().toString().endsWith("秒后可重新发送"));
        assertFalse(send.isClickable());

        type(screen, R.id.password, "abcdef");
        // The code is read back from the store, so the test does not depend on how the server
        // makes codes.
        type(screen, R.id.code, server.store.codes.get("13900000009"));
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        screen.findViewById(R.id.register).performClick();
        assertTrue(AppDriver.settle(screen::isFinishing));
        // The new account must carry the typed password as the store keeps it, and the screen must
        // log in that account's id.
        Store.Account account = server.store.byMobile("13900000009");
        assertEquals("abcdef", account.password);
        assertEquals(666, shadowOf(screen).getResultCode());
        assertEquals(account.id, (int) WoyaoooApplication.userId);
    }

    // Job 2: without a sent code (or with a short password) nothing is registered.
    @Test
    public void registerWithoutCodeRefused() throws Exception {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(screen, R.id.username, "13900000008");
        type(screen, R.id.password, "abc");
        type(screen, R.id.code, "123456");
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        screen.findViewById(R.id.register).performClick();
        // A password shorter than six characters is refused on the screen before any request is
        // made.
        assertEquals("密码至少6位", error(screen, R.id.password).toString());
        type(screen, R.id.password, "abcdef");
        screen.findViewById(R.id.register).performClick();
        AppDriver.settle();
        // With a valid password, the request reaches the server, which refuses because no code was
        // sent for this mobile; no account may be created.
        assertEquals("验证码错误", error(screen, R.id.code).toString());
        assertNull(server.store.byMobile("13900000008"));
    }

    // Job 2: a forgotten password is reset with the SMS code, and the new one logs in.
    @Test
    public void forgetPasswordResetsWithCode() throws Exception {
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(screen, R.id.username, "13800000002");
        // Same flow as registering: wait for the stored code, then submit it with the new
        // password.
        screen.findViewById(R.id.sendCode).performClick();
        assertTrue(AppDriver.settle(() -> server.store.codes.containsKey("13800000002")));
        AppDriver.settle();
        type(screen, R.id.password, "newpass");
        type(screen, R.id.code, server.store.codes.get("13800000002"));
        // The submit button on this screen has the id register.
        screen.findViewById(R.id.register).performClick();
        assertTrue(AppDriver.settle(screen::isFinishing));
        assertEquals(666, shadowOf(screen).getResultCode());
        // The reset must replace the stored password and log in the same account, user 2.
        assertEquals("newpass", server.store.byMobile("13800000002").password);
        assertEquals(2, (int) WoyaoooApplication.userId);
    }

    // Job 2: the password changes with the right old one; a wrong old one or an empty field is refused.
    @Test
    public void modifyPasswordAndItsRefusals() throws Exception {
        AppDriver.login(1);
        ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        screen.findViewById(R.id.confirm).performClick();
        // An empty old password is refused with a toast before any request.
        assertEquals("旧密码不能为空", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.old_password, "000000");
        type(screen, R.id.new_password, "654321");
        screen.findViewById(R.id.confirm).performClick();
        // A wrong old password is refused by the server; the stored password must stay at the seed
        // value 123456.
        assertTrue(AppDriver.settle(() -> "设置出错".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("123456", server.store.account(1).password);

        type(screen, R.id.old_password, "123456");
        screen.findViewById(R.id.confirm).performClick();
        assertTrue(AppDriver.settle(screen::isFinishing));
        assertEquals("654321", server.store.account(1).password);
    }

    // Job 2: each picked image (ID card, business card, certificate) is put to the object store as picked, byte for byte, and its address saved to the profile.
    @Test
    public void verifyUploadsIdImages() throws Exception {
        AppDriver.login(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VerifyActivity screen = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        AppDriver.settle();
        File image = new File(screen.getCacheDir(), "id.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Random pixels compress badly, so the JPEG is large enough to be uploaded in several
            // parts; the fixed seed 1 makes the file the same in every run.
            int[] noise = new int[400 * 300]; // large enough to be sent in several parts
            java.util.Random random = new java.util.Random(1);
            for (int i = 0; i < noise.length; i++) {
                noise[i] = random.nextInt();
            }
            Bitmap.createBitmap(noise, 400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        int[] views = {R.id.id_idcard, R.id.id_buzzcard, R.id.orgedit_cert};
        String[] folders = {"idcard", "buzzcard", "cert"};
        // Each pass taps one image view; views, folders and the image helper share the same order.
        for (int i = 0; i < views.length; i++) {
            screen.findViewById(views[i]).performClick();
            Intent pick = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // Hands the picked file's URI back as if the picker had returned it.
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
            // A final copy of i, since the lambda below cannot capture the changing loop variable.
            int which = i;
            assertTrue(folders[i], AppDriver.settle(() -> image(server.store.account(1).profile, which) != null));
            String url = image(server.store.account(1).profile, i);
            // The saved address must lie under the upload endpoint, here the replacement server,
            // in the folder for that image and then the path segment 1.
            assertTrue(url, url.startsWith(com.garvirel.core.FileUtil.OSS_ENDPOINT + "woyaooo1/" + folders[i] + "/1/"));
            HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, get.getResponseCode());
            try (java.io.InputStream in = get.getInputStream()) {
                // Fetches the stored object from the replacement server and checks it matches the
                // picked file byte for byte.
                assertArrayEquals(folders[i], java.nio.file.Files.readAllBytes(image.toPath()), Server.read(in));
            }
            android.widget.ProgressBar progress = screen.findViewById(R.id.account_uploading);
            // Once the upload is over the progress bar must be hidden and left at 100.
            assertTrue(AppDriver.settle(() -> progress.getVisibility() == View.GONE));
            assertEquals(100, progress.getProgress());
        }
    }

    private static String image(com.garvirel.core.model.User profile, int which) {
        // Index 0 is the ID card, 1 the business card and any other value the certificate.
        return which == 0 ? profile.getIdcard() : which == 1 ? profile.getBuzzcard() : profile.getCert();
    }

    // Job 2: the account screen shows the mobile and saves the name and title; an empty name is refused.
    @Test
    public void accountSavesNameAndTitle() throws Exception {
        AppDriver.login(1);
        // Opened with the extra "from" set to "chance", as the test's caller puts it.
        AccountActivity screen = Robolectric.buildActivity(AccountActivity.class,
                new Intent().putExtra("from", "chance")).setup().get();
        // The profile loads from the server, so the test waits until seed user 1's name fills the
        // field.
        assertTrue(AppDriver.settle(() -> "Alice".equals(
                ((EditText) screen.findViewById(R.id.account_displayname)).getText().toString())));
        assertEquals("13800000001", ((TextView) screen.findViewById(R.id.account_mobile)).getText().toString());
        type(screen, R.id.account_displayname, "");
        screen.findViewById(R.id.account_save).performClick();
        // An empty name is refused on the screen before any save request.
        assertEquals("名称必填", error(screen, R.id.account_displayname).toString());

        type(screen, R.id.account_displayname, "Alice Wang");
        type(screen, R.id.account_title, "CEO");
        screen.findViewById(R.id.account_save).performClick();
        assertTrue(AppDriver.settle(screen::isFinishing));
        assertEquals("Alice Wang", server.store.account(1).profile.getDisplayname());
        assertEquals("CEO", server.store.account(1).profile.getTitle());
        assertEquals(666, shadowOf(screen).getResultCode());
        // The new name is also handed back to the caller in the result intent.
        assertEquals("Alice Wang", shadowOf(screen).getResultIntent().getStringExtra("displayname"));
    }
}
