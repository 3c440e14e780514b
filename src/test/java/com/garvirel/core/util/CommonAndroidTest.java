/*
 * Checks the parts of Common that need Android: attribute writes reaching the server, the toast
 * of a *Feedback write, compressed images, the device id and file paths.
 */
package com.garvirel.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.garvirel.WoyaoooApplication;
import com.garvirel.server.Server;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs Common's Android-bound helpers under Robolectric, with a small HTTP server started for each
 * test on a free loopback port. setUp points ServiceFactory.BASE_URL at that server and sets
 * WoyaoooApplication.userId to 7. tearDown restores both from the values captured in the fields
 * and stops the server. The handler records every request into a queue as its path, a "?" and its
 * URL-decoded body, then answers with the JSON held in reply. A test can therefore change the
 * answer first and compare one string with what a helper sent. The image, device id and path tests
 * do not use the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonAndroidTest {

    /**
     * Field initialisers run before setUp, and JUnit makes a new instance for each test, so these
     * hold the values from before this test changed them.
     */
    private final String savedBaseUrl = ServiceFactory.BASE_URL;
    private final Integer savedUser = WoyaoooApplication.userId;
    /**
     * Tests poll this with a ten-second wait, so they do not rely on the request having arrived
     * when the helper returns.
     */
    private final BlockingQueue<String> requests = new ArrayBlockingQueue<>(10);
    /**
     * volatile because the test thread writes it and the server's handler thread reads it.
     */
    private volatile String reply = "{\"success\":true,\"message\":\"\"}";
    private HttpServer server;
    private Context context;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = Server.read(exchange.getRequestBody());
                // Decoding the body turns percent-escapes back into characters, so the expected
                // string can be written as plain text such as content=aliyunpic/7/1.jpg.
                requests.add(exchange.getRequestURI().getPath() + "?"
                        + URLDecoder.decode(new String(body, "UTF-8"), "UTF-8"));
                byte[] answer = reply.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        ServiceFactory.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        WoyaoooApplication.userId = 7;
    }

    @After
    public void tearDown() {
        ServiceFactory.BASE_URL = savedBaseUrl;
        WoyaoooApplication.userId = savedUser;
        server.stop(0);
    }

    @Test
    public void setDemandAttrSendsUserIdAttributeAndAct() throws InterruptedException {
        Common.setDemandAttr(3, "image", "aliyunpic/7/1.jpg", "add");
        String request = requests.poll(10, TimeUnit.SECONDS);
        assertEquals("/setdemandattr?userid=7&id=3&attr=image&content=aliyunpic/7/1.jpg&act=add", request);
    }

    @Test
    public void feedbackToastsTheServersRefusal() throws InterruptedException {
        reply = "{\"success\":false,\"message\":\"没有权限\"}";
        Common.setProfileAttrFeedback(context, "demand_id", "9");
        assertEquals("/setprofileattr?userid=7&attr=demand_id&content=9", requests.poll(10, TimeUnit.SECONDS));
        // The toast is expected only after the reply arrives. Idling the main looper every 20 ms
        // runs the tasks posted to it, and the loop gives up after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compressImageScalesDownAndCreatesFolders() {
        // Expected to come out at 1280 by 500: half the width, with the 2560:1000 ratio kept.
        Bitmap big = Bitmap.createBitmap(2560, 1000, Bitmap.Config.ARGB_8888);
        // The pic/7 folders do not exist in the cache dir yet, so the call must create them.
        File file = new File(context.getCacheDir(), "pic/7/shot.jpg");
        Common.compressImage(big, file.getPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        assertTrue(file.length() > 0);
        assertEquals(1280, bounds.outWidth);
        assertEquals(500, bounds.outHeight);
    }

    @Test
    public void deviceIdStaysTheSame() {
        String id = Common.getDeviceID(context);
        assertNotNull(id);
        assertFalse(id.isEmpty());
        assertEquals(id, Common.getDeviceID(context));
    }

    @Test
    public void fileUriGivesItsPath() {
        assertEquals("/sdcard/a.jpg", Common.getPath(context, Uri.parse("file:///sdcard/a.jpg")));
    }
}
