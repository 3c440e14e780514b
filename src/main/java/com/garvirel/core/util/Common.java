/*
 * Helpers shared by the screens: messages to the user (alert dialog, snackbar), joining lists into
 * the comma-separated strings the server takes, background writes of single record attributes
 * (optionally telling the user how they went), error reports, local files (path of a picked
 * content Uri, disk cache, compressed bitmaps, video snapshots), showing media in a layout, the
 * app version, the device id, sharing a link and the bottom navigation look.
 */
package com.garvirel.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garvirel.R;
import com.garvirel.WoyaoooApplication;
import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.KeyValue;
import com.garvirel.core.model.MediaSummary;
import com.garvirel.core.service.AccountService;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Common {

    private static final String TAG = "woyaooo";

    /** Longest side, in pixels, of a bitmap written by compressImage. */
    private static final int MAX_IMAGE_SIDE = 1280;
    /** compressImage lowers JPEG quality until the file is at most this many bytes. */
    private static final int MAX_IMAGE_BYTES = 200 * 1024;

    // ---- messages ----

    /**
     * Shows message in a dialog with one OK button. Without an activity to show a dialog on, the
     * message is shown as a toast instead.
     */
    public static void alert(final Context context, final String message) {
        if (context == null) {
            return;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!(context instanceof Activity)) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (((Activity) context).isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(context).setTitle("信息").setMessage(message)
                        .setIcon(R.drawable.ic_launcher).setPositiveButton("确定", null)
                        .create().show();
            }
        });
    }

    /**
     * Shows message in a short snackbar under view, or as a toast when there is no view.
     */
    public static void showSnack(final Context context, final View view, final String message) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
                } else if (context != null) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }

    // ---- lists to strings ----

    /**
     * The names of the entries joined with ",", e.g. "IT,Finance"; a null list gives "".
     */
    public static String KeyValueToNames(List<KeyValue> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (KeyValue kv : list) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(kv.getName());
            }
        }
        return sb.toString();
    }

    /**
     * The numbers of the entries joined with ",", e.g. "12,34"; a null list gives "".
     */
    public static String KeyValueToNos(List<KeyValue> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (KeyValue kv : list) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(kv.getNo());
            }
        }
        return sb.toString();
    }

    /**
     * The media ids joined with ",", e.g. "aliyunpic/1/a.jpg,aliyunvideo/1/b.mp4".
     */
    public static String getMediaIds(List<MediaSummary> medias) {
        StringBuilder sb = new StringBuilder();
        if (medias != null) {
            for (MediaSummary media : medias) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(media.getId());
            }
        }
        return sb.toString();
    }

    /**
     * The strings joined with ",", in list order; a null or empty list gives "".
     */
    public static String listToString(List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String s : list) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    // ---- attribute writes, sent in the background ----

    public static void setDemandAttr(Integer id, String attr, String content) {
        setDemandAttr(id, attr, content, null);
    }

    /**
     * act says how content applies, e.g. "add" appends it to the attribute; null leaves it out.
     */
    public static void setDemandAttr(Integer id, String attr, String content, String act) {
        ServiceFactory.get(AccountService.class)
                .setDemandAttr(WoyaoooApplication.userId, id, attr, content, act)
                .enqueue(logged("setdemandattr " + attr));
    }

    public static void setOrgAttr(Integer id, String attr, String content) {
        ServiceFactory.get(AccountService.class)
                .setOrgAttr(WoyaoooApplication.userId, id, attr, content)
                .enqueue(logged("setorgattr " + attr));
    }

    public static void setProfileAttr(String attr, String content) {
        ServiceFactory.get(AccountService.class)
                .setProfileAttr(WoyaoooApplication.userId, attr, content)
                .enqueue(logged("setprofileattr " + attr));
    }

    public static void setDemandAttrFeedback(Context context, Integer id, String attr, String content) {
        ServiceFactory.get(AccountService.class)
                .setDemandAttr(WoyaoooApplication.userId, id, attr, content, null)
                .enqueue(feedback(context));
    }

    public static void setCommentAttrFeedback(Context context, Integer id, String attr, String content) {
        ServiceFactory.get(AccountService.class)
                .setCommentAttr(WoyaoooApplication.userId, id, attr, content)
                .enqueue(feedback(context));
    }

    public static void setRelationAttrFeedback(Context context, Integer id, Integer mid, String attr, String content) {
        ServiceFactory.get(AccountService.class)
                .setRelationAttr(WoyaoooApplication.userId, id, mid, attr, content)
                .enqueue(feedback(context));
    }

    public static void setProfileAttrFeedback(Context context, String attr, String content) {
        ServiceFactory.get(AccountService.class)
                .setProfileAttr(WoyaoooApplication.userId, attr, content)
                .enqueue(feedback(context));
    }

    /**
     * Sends an error report; its outcome is only logged.
     */
    public static void reportError(int userId, String category, String type, String title, String description) {
        ServiceFactory.get(AccountService.class)
                .reportError(userId, category, type, title, description)
                .enqueue(logged("reporterror " + title));
    }

    /**
     * A callback that only logs how the write went.
     */
    private static Callback<BaseResponse> logged(final String what) {
        return new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse body = response.body();
                if (body == null || !body.isSuccess()) {
                    Log.w(TAG, what + " failed: " + (body == null ? "HTTP " + response.code() : body.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.w(TAG, what + " failed: " + t.getMessage());
            }
        };
    }

    /**
     * A callback that tells the user in a toast whether the write was saved: "已保存" on success,
     * the server's message when it refuses, and a network error otherwise.
     */
    private static Callback<BaseResponse> feedback(final Context context) {
        return new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse body = response.body();
                if (body == null) {
                    toast(context, "保存失败，请重试");
                } else if (body.isSuccess()) {
                    toast(context, "已保存");
                } else {
                    toast(context, StringUtil.notNullOrEmpty(body.getMessage()) ? body.getMessage() : "保存失败，请重试");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                toast(context, "网络错误，请重试");
            }
        };
    }

    private static void toast(final Context context, final String message) {
        onMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ---- files ----

    /**
     * A local file path for uri. A file Uri gives its path, and a content Uri the file the media
     * store names for it when that file can be read; any other content is copied into the cache
     * directory and the copy's path is returned. Gives null when the content cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        String path = queryDataColumn(context, uri);
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Not every provider has a _data column; the content is copied instead.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            // Keep the generated name below.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (StringUtil.isNullOrEmpty(name)) {
            name = "picked";
        }
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + name.replace('/', '_'));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The app's external cache directory when external storage is mounted, else its internal
     * cache directory.
     */
    public static String getDiskCachePath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null) {
            return context.getExternalCacheDir().getPath();
        }
        return context.getCacheDir().getPath();
    }

    /**
     * Writes bitmap to filePath, creating missing folders. It is first scaled down so its longer
     * side is at most MAX_IMAGE_SIDE. A ".png" path is written as PNG; anything else as JPEG, at
     * the highest quality (from 90 down in steps of 10) that fits in MAX_IMAGE_BYTES.
     */
    public static void compressImage(Bitmap bitmap, String filePath) {
        if (bitmap == null) {
            return;
        }
        Bitmap scaled = scaleDown(bitmap, MAX_IMAGE_SIDE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (filePath.toLowerCase().endsWith(".png")) {
            scaled.compress(Bitmap.CompressFormat.PNG, 100, baos);
        } else {
            int quality = 90;
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            while (baos.size() > MAX_IMAGE_BYTES && quality > 10) {
                quality -= 10;
                baos.reset();
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
        }
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            baos.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * bitmap scaled, keeping its shape, so that its longer side is at most maxSide; a bitmap
     * already small enough is returned as it is.
     */
    static Bitmap scaleDown(Bitmap bitmap, int maxSide) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSide) {
            return bitmap;
        }
        float ratio = (float) maxSide / longer;
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A still from the start of the video, saved as a JPEG in the cache directory, given as a
     * file:// address Picasso can load. The still is kept, so the same video is only read once.
     * If no still can be taken, the address of the app's "no picture" image is given instead.
     */
    public static String getVideoSnapFile(String video, Context context) {
        String fallback = "android.resource://" + context.getPackageName() + "/" + R.drawable.no_pic;
        if (StringUtil.isNullOrEmpty(video)) {
            return fallback;
        }
        File file = new File(context.getCacheDir(), "snap_" + Integer.toHexString(video.hashCode()) + ".jpg");
        if (file.length() > 0) {
            return Uri.fromFile(file).toString();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (video.startsWith("http://") || video.startsWith("https://")) {
                retriever.setDataSource(video, new HashMap<String, String>());
            } else {
                retriever.setDataSource(video);
            }
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return fallback;
            }
            compressImage(frame, file.getAbsolutePath());
            return file.length() > 0 ? Uri.fromFile(file).toString() : fallback;
        } catch (Exception e) {
            Log.w(TAG, "no snapshot of " + video + ": " + e.getMessage());
            return fallback;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
    }

    // ---- media in layouts ----

    /**
     * Adds a full-width image of url (a video shows its snapshot) to layout and returns it.
     */
    public static ImageView showMainMedia(Context context, String url, LinearLayout layout) {
        ImageView imageView = mediaView(context, url);
        layout.addView(imageView);
        return imageView;
    }

    /**
     * Adds a full-width image of url to layout, below a small gap. For a video (".mp4") the
     * snapshot is shown, and a tap plays the video in the user's video player.
     */
    public static void showMedia(final Context context, final String url, LinearLayout layout) {
        ImageView imageView = mediaView(context, url);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.topMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
        if (isVideo(url)) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, "无法播放视频", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        layout.addView(imageView);
    }

    private static ImageView mediaView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (StringUtil.isNullOrEmpty(url)) {
            imageView.setImageResource(R.drawable.no_pic);
            return imageView;
        }
        String image = isVideo(url) ? getVideoSnapFile(url, context) : url;
        Picasso.with(context).load(image).placeholder(R.drawable.no_pic).error(R.drawable.no_pic).into(imageView);
        return imageView;
    }

    private static boolean isVideo(String url) {
        return url != null && url.toLowerCase().endsWith(".mp4");
    }

    // ---- app and device ----

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String getCurrentVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The device's ANDROID_ID. Where the system has none, a random id is made once and kept in
     * the app's preferences, so the answer stays the same.
     */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtil.notNullOrEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }

    /**
     * Offers the link to the apps that can share text. appId and thumb belong to the WeChat SDK,
     * which is not part of this build, so the link goes out as text with title and description.
     */
    public static void shareWeb(Context context, String appId, String url, String title, String description, Bitmap thumb) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Keeps every label of the bottom navigation visible and stops items from shifting.
     */
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
            item.setShifting(false);
            item.setChecked(item.getItemData().isChecked());
        }
    }
}
