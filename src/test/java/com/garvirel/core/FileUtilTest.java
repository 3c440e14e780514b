/*
 * Checks the object keys uploads are stored under, the public address of a stored object and
 * the preview scaling of decodeUri.
 */
package com.garvirel.core;

import com.garvirel.WoyaoooApplication;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FileUtilTest {

    private final Integer savedUser = WoyaoooApplication.userId;
    private final String savedEndpoint = FileUtil.OSS_ENDPOINT;

    @After
    public void restore() {
        WoyaoooApplication.userId = savedUser;
        FileUtil.OSS_ENDPOINT = savedEndpoint;
        FileUtil.OSS_PUBLIC_URL = null;
    }

    @Test
    public void keysHoldFolderUserAndTime() {
        WoyaoooApplication.userId = 42;
        assertTrue(FileUtil.getPicObjectKey().matches("pic/42/\\d+\\.jpg"));
        assertTrue(FileUtil.getIDcardObjectKey().matches("idcard/42/\\d+\\.jpg"));
    }

    @Test
    public void videoKeysEndInMp4() {
        // MediaAdapter shows a play button only for addresses ending in "mp4".
        assertTrue(FileUtil.getVideoObjectKey().endsWith(".mp4"));
    }

    @Test
    public void publicUrlIsPathStyleOnTheEndpoint() {
        FileUtil.OSS_ENDPOINT = "http://127.0.0.1:9999";
        assertEquals("http://127.0.0.1:9999/woyaooo1/pic/1/2.jpg", FileUtil.publicUrl(FileUtil.PIC_BUCKET, "pic/1/2.jpg"));
        FileUtil.OSS_PUBLIC_URL = "https://cdn.example/";
        assertEquals("https://cdn.example/woyaooovideo/v.mp4", FileUtil.publicUrl(FileUtil.VIDEO_BUCKET, "v.mp4"));
    }

    @Test
    public void sampleSizeHalvesUntilTheLongerSideFits() {
        assertEquals(1, FileUtil.sampleSize(400, 300, 400));
        assertEquals(4, FileUtil.sampleSize(1200, 1600, 400));
    }
}
