/*
 * Object storage helpers: builds the OSS client used for uploads, makes the object keys uploads
 * are stored under, gives the public address of a stored object, and decodes a picked image into
 * a small preview bitmap. The endpoint is an IP address, so the SDK addresses objects path-style,
 * as OSS_ENDPOINT + bucket + "/" + key.
 */
package com.garvirel.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.garvirel.WoyaoooApplication;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * The storage server uploads go to.
     */
    public static String OSS_ENDPOINT = "http://127.0.0.1:8765/";

    /**
     * Where stored objects can be read back; null means the endpoint itself.
     */
    public static String OSS_PUBLIC_URL = null;

    /** Bucket for pictures, ID cards, certificates and business cards. */
    public static final String PIC_BUCKET = "woyaooo1";
    /** Bucket for videos. */
    public static final String VIDEO_BUCKET = "woyaooovideo";

    /** Placeholder keys: the local store does not check them. */
    private static final String ACCESS_KEY_ID = "local-access-key";
    private static final String ACCESS_KEY_SECRET = "local-access-secret";

    /** Longest side, in pixels, of the preview decodeUri gives. */
    private static final int PREVIEW_SIZE = 400;

    public static OSS getOss(Context context) {
        OSSCredentialProvider credentials = new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxErrorRetry(2);
        return new OSSClient(context, OSS_ENDPOINT, credentials, conf);
    }

    /**
     * Public URL of an uploaded object, e.g. publicUrl(PIC_BUCKET, key) after a put of key into
     * PIC_BUCKET.
     */
    public static String publicUrl(String bucket, String key) {
        String base = OSS_PUBLIC_URL != null ? OSS_PUBLIC_URL : OSS_ENDPOINT;
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        return base + bucket + "/" + key;
    }

    public static String getPicObjectKey() {
        return objectKey("pic", ".jpg");
    }

    public static String getVideoObjectKey() {
        return objectKey("video", ".mp4");
    }

    public static String getIDcardObjectKey() {
        return objectKey("idcard", ".jpg");
    }

    public static String getCertObjectKey() {
        return objectKey("cert", ".jpg");
    }

    public static String getBUZZcardObjectKey() {
        return objectKey("buzzcard", ".jpg");
    }

    /**
     * "<folder>/<userid>/<milliseconds>.<ext>", e.g. "pic/12/1700000000000.jpg".
     */
    static String objectKey(String folder, String extension) {
        return folder + "/" + WoyaoooApplication.userId + "/" + System.currentTimeMillis() + extension;
    }

    /**
     * Decodes the image at uri, scaled down by a power of two until its longer side is at most
     * PREVIEW_SIZE pixels. Returns null when the content is not an image.
     */
    public static Bitmap decodeUri(Uri uri, Context context) throws FileNotFoundException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            close(in);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, PREVIEW_SIZE);
        in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            close(in);
        }
    }

    /**
     * The power of two that brings the longer of width and height down to at most maxSize.
     */
    static int sampleSize(int width, int height, int maxSize) {
        int scale = 1;
        while (Math.max(width, height) / scale > maxSize) {
            scale *= 2;
        }
        return scale;
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
