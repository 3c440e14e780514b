/*
 * Application subclass that holds app-wide login and profile values as static fields, filled from
 * the "login" preferences at process start. It also keeps a per-user counter in an ACache, keyed
 * by the current static userId. Other classes read and write these statics directly, so their
 * values are whatever was last assigned in the process.
 */
package com.garvirel;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;

import org.afinal.simplecache.ACache;

public class WoyaoooApplication extends Application {
    public static Resources resources;
    public static boolean hasLogin = false;
    /**
     * A boxed Integer, so it is concatenated into the cache key of increase and getNextCount.
     */
    public static Integer userId = 0;
    /**
     * Not restored in onCreate; it is set from the server response in WelcomeActivity.
     */
    public static String key = "";
    public static String displayname = "";
    public static String location = "";
    public static String title = "";
    public static String snailview = "";
    public static String mobile = "";
    public static Integer member_id = 0;
    public static Integer demand_id = 0;
    public static Integer message_num = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept in a static so code without a Context can reach the app resources after onCreate
        // has run.
        resources = getResources();

        // 检查登录
        SharedPreferences share = getSharedPreferences("login", MODE_PRIVATE);
        hasLogin = share.getBoolean("logged", false);
        // Profile fields are restored only for a logged-in session. Otherwise they keep their
        // initial defaults until another screen sets them.
        if (hasLogin) {
            try {
                userId = share.getInt("userId", 0);
                displayname = share.getString("displayname", "");
                mobile = share.getString("mobile", "");
                location = share.getString("location", "");
                title = share.getString("title", "");
                snailview = share.getString("snailview", "");

                demand_id = share.getInt("demand_id", 0);
                member_id = share.getInt("member_id", 0);
                message_num = share.getInt("message_num", 0);
            } catch (Exception e) {

            }


        }
    }

    /**
     * Read-increment-write on the counter for the current userId: no entry gives 1, and a stored 4
     * becomes 5. The entry is saved for 60*60*24*365 = 31,536,000 seconds (one year). Because the
     * key includes userId, each user ID has its own counter.
     */
    public static void increase(Activity activity) {
        ACache mCache = ACache.get(activity);
        Integer count = (Integer) mCache.getAsObject("NEXT_COUNT_" + userId); // 获取次数
        if (count == null) {
            count = 1;
        } else {
            count = count + 1;
        }
        mCache.put("NEXT_COUNT_" + userId, count, 60 * 60 * 24 * 365);
    }

    /**
     * Returns 0 when no entry exists for the current userId, including after the one-year expiry
     * set in increase.
     */
    public static int getNextCount(Activity activity) {
        ACache mCache = ACache.get(activity);
        Integer count = (Integer) mCache.getAsObject("NEXT_COUNT_" + userId); // 获取次数
        if (count == null) {
            return 0;
        } else {
            return count;
        }
    }

}
