/*
 * The rules the app's jobs rest on, through the app's own services and OSS client against the
 * replacement server started here: register and reset need the code sent (which only the mobile
 * gets) and then log in, an attribute
 * set is read back, a chance is applied for once, and an object put is got back.
 */
package com.garvirel.server;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.garvirel.AppDriver;
import com.garvirel.core.FileUtil;
import com.garvirel.core.model.ApplyResponse;
import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.service.ChanceService;
import com.garvirel.core.util.ServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each test starts the server through AppDriver.startServer(), gets the app's services from
 * ServiceFactory, and stops the server afterwards. Most checks look only at the success flag of a
 * reply. Where a rule lies in state that no reply shows, the test reads the server's store
 * directly: the code kept for a mobile, and whether a chance was quit. The ids used depend on the
 * data the server starts with: user 1 owns demand 1, and user 2 is another account.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    private Server server;
    private AccountService account;

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        account = ServiceFactory.get(AccountService.class);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void registerAndResetNeedTheSentCodeThenLogIn() throws Exception {
        String mobile = "13900000009";
        // No code has been sent yet, so even 000000 is refused.
        assertFalse(account.register(null, mobile, "secret", "", null, null, "android", "000000").execute().body().isSuccess());
        BaseResponse sent = account.sendCode(mobile).execute().body();
        assertTrue(sent.isSuccess());
        // The test plays the mobile by reading the code from the server's store.
        String code = server.store.codes.get(mobile);
        assertFalse("the reply does not hand the code out", sent.getMessage().contains(code));
        // Picks a six-digit code sure to differ from the sent one: 111111 if the code happens to
        // be 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertFalse(account.register(null, mobile, "secret", "", null, null, "android", wrong).execute().body().isSuccess());
        assertTrue(account.register(null, mobile, "secret", "", null, null, "android", code).execute().body().isSuccess());
        // Register set the password to "secret", so logging in with it succeeds and with another
        // password fails.
        assertTrue(account.login(mobile, "secret").execute().body().isSuccess());
        assertFalse(account.login(mobile, "wrong").execute().body().isSuccess());

        // A fresh code is needed because the register that succeeded used the first one up.
        account.sendCode(mobile).execute();
        code = server.store.codes.get(mobile);
        wrong = code.equals("000000") ? "111111" : "000000";
        assertFalse(account.resetPassword(mobile, "other", wrong).execute().body().isSuccess());
        assertTrue(account.resetPassword(mobile, "other", code).execute().body().isSuccess());
        assertTrue(account.login(mobile, "other").execute().body().isSuccess());
    }

    @Test
    public void demandAttributeSetIsReadBack() throws Exception {
        // User 1 changes the title of demand 1, its own demand, and reads it back.
        assertTrue(account.setDemandAttr(1, 1, "title", "新的标题", "").execute().body().isSuccess());
        assertEquals("新的标题", account.getDemand(1, 1).execute().body().getContent().getTitle());
        assertFalse("another user's demand", account.setDemandAttr(2, 1, "title", "x", "").execute().body().isSuccess());
    }

    @Test
    public void chanceIsAppliedForOnce() throws Exception {
        ChanceService chances = ServiceFactory.get(ChanceService.class);
        // User 2 applies to demand 1. The server's message is the assertion text, so a refusal
        // shows its reason.
        ApplyResponse first = chances.apply(2, 1, 0, 0, 0).execute().body();
        assertTrue(first.getMessage(), first.isSuccess());
        // Applying again to the same demand is refused.
        assertFalse(chances.apply(2, 1, 0, 0, 0).execute().body().isSuccess());
        assertFalse("own demand", chances.apply(1, 1, 0, 0, 0).execute().body().isSuccess());
    }

    @Test
    public void reportFilesAReportWithoutQuitting() throws Exception {
        BaseResponse reply = ServiceFactory.get(ChanceService.class).report(2, 1, 1, 0, "虚假信息").execute().body();
        assertEquals("已经举报，我们会尽快处理", reply.getMessage());
        // hasQuit is asked with the same user and demand ids as the report.
        assertFalse("reporting does not quit the chance", server.store.demands.hasQuit(2, 1, 0));
    }

    @Test
    public void objectPutIsGotBack() throws Exception {
        OSS oss = FileUtil.getOss(RuntimeEnvironment.getApplication());
        byte[] data = "a photo".getBytes(StandardCharsets.UTF_8);
        // A fresh object key from FileUtil; the bytes put under it must come back unchanged.
        String key = FileUtil.getPicObjectKey();
        oss.putObject(new PutObjectRequest(FileUtil.PIC_BUCKET, key, data));
        InputStream in = oss.getObject(new GetObjectRequest(FileUtil.PIC_BUCKET, key)).getObjectContent();
        assertArrayEquals(data, Server.read(in));
    }
}
