/*
 * Downloads an image from a URL on a background AsyncTask and, when decoding succeeds, sets it on
 * an ImageView on the UI thread. load starts the task, and getImageBitmap does the blocking fetch
 * and decode.
 */
package com.garvirel.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 图片加载工具类
 */
public class ImageLoader {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static void load(final ImageView imageView, final String url) {
        // A url that StringUtil.notNullOrEmpty rejects returns before any task starts, leaving the
        // view untouched.
        if (!StringUtil.notNullOrEmpty(url)) {
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            // Written in doInBackground and read in onPostExecute, which AsyncTask runs only after
            // the background step has finished.
            Bitmap bm;

            @Override
            protected Boolean doInBackground(Void... params) {
                bm = getImageBitmap(url);
                return bm != null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // If the download or decode fails, the view keeps its current image.
                if (result) {
                    imageView.setImageBitmap(bm);
                }
            }

        }.execute();
    }

    private static Bitmap getImageBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            // decodeStream returns null for data it cannot decode, which load treats the same as a
            // failed download.
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e) {
            // Any IOException, including a malformed URL or a failed read, becomes a null result
            // instead of propagating.
            bm = null;
        }
        return bm;
    }
}
