/*
 * Launch screen. It shows the app version and copies saved login fields from the "login"
 * preferences into WoyaoooApplication's statics. On the first run (no "agreed" flag) it shows a
 * non-cancelable privacy dialog. Agreeing stores the flag, asks the account service for a user ID
 * and key in a background task, and saves them. Declining closes the screen. After agreement, both
 * on later launches and once the ID request succeeds, it waits one second, opens MainActivity and
 * finishes itself. The dialog's linked titles open the agreement and policy pages in
 * WebviewActivity.
 */
package com.garvirel;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class WelcomeActivity extends Activity {
    private TextView versionName;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 19) {//并且手机系统版本在4.4以上，
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//第一句话的作用是设置状态栏透明显
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//第二句话的作用是说我们的activity要填充整个手机屏幕。
        }

        setContentView(R.layout.activity_welcome);

        versionName = (TextView) findViewById(R.id.version_name);
        versionName.setText(Common.getCurrentVersion(this));



        SharedPreferences share = getSharedPreferences("login", MODE_PRIVATE);
        Boolean agreed = share.getBoolean("agreed", false);

        // Unlike WoyaoooApplication.onCreate, which loads these fields only when "logged" is true,
        // this copies them on every launch. Missing keys become false, 0 or "".
        WoyaoooApplication.hasLogin = share.getBoolean("logged", false);
        WoyaoooApplication.userId = share.getInt("userId", 0);
        WoyaoooApplication.mobile = share.getString("mobile", "");
        WoyaoooApplication.displayname = share.getString("displayname", "");
        WoyaoooApplication.location = share.getString("location", "");
        WoyaoooApplication.title = share.getString("title", "");
        WoyaoooApplication.snailview = share.getString("snailview", "");
        WoyaoooApplication.demand_id = share.getInt("demand_id", 0);
        WoyaoooApplication.member_id = share.getInt("member_id", 0);
        WoyaoooApplication.message_num = share.getInt("message_num", 0);



        // "agreed" is written only by the dialog's confirm path, so this branch shows the dialog
        // until the user accepts once.
        if (!agreed) {
            showPrivacyDialog(this);
        }
        else {
            handleNext();
        }

    }

    private void tryGetImei()
    {
        // 动态获取READ_PHONE_STATE权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the value onRequestPermissionsResult checks before acting on the
            // answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
        else
        {
            getDeviceID();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty grantResults array is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getDeviceID();
                }
                break;
            default:
        }
    }

    // 获取设备ID
    private String getDeviceID() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                if (Build.VERSION.SDK_INT >= 26) {
                    telephonyManager.getImei();
                } else {
                    telephonyManager.getDeviceId();
                }
            }
        } catch (SecurityException e) {
        }
        String androidId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            return androidId;
        }
        return "";
    }

    private void showPrivacyDialog(Context context) {
        SpannableStringBuilder prompt = new SpannableStringBuilder(
                "请您务必仔细阅读并透彻理解《用户协议》和《隐私政策》，在使用我要合作网过程中，我们访问您的各项权限是为了向您提供服务、优化您的服务以及保障您的账号安全");
        // "《用户协议》" is six characters including the brackets, so start + 6 covers the whole title.
        // If the prompt text is edited so the marker is missing, indexOf gives -1 and the span
        // range becomes invalid.
        int protocolStart = prompt.toString().indexOf("《用");
        int protocolEnd = protocolStart + 6;
        ForegroundColorSpan fcsGreen = new ForegroundColorSpan(Color.parseColor("#62839A"));
        prompt.setSpan(fcsGreen, protocolStart, protocolEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Both the color span and the clickable span cover the same range. The clickable span also
        // sets the color in updateDrawState.
        prompt.setSpan(new textClickProtocol(), protocolStart, protocolEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 设置部分文字点击事件

        // Same six-character rule as above, applied to "《隐私政策》".
        int protocolStart2 = prompt.toString().indexOf("《隐");
        int protocolEnd2 = protocolStart2 + 6;
        ForegroundColorSpan fcsGreen2 = new ForegroundColorSpan(Color.parseColor("#62839A"));
        prompt.setSpan(fcsGreen2, protocolStart2, protocolEnd2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        prompt.setSpan(new textClickPrivacy(), protocolStart2, protocolEnd2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 设置部分文字点击事件

        SpannableStringBuilder declineText = new SpannableStringBuilder("拒绝");
        ForegroundColorSpan fcsBlue = new ForegroundColorSpan(Color.parseColor("#62839A"));
        declineText.setSpan(fcsBlue, 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        final  PrivacyDialog  privacyDialog = new PrivacyDialog(context, "用户协议和隐私条款提示", prompt, "同意", declineText);
        privacyDialog.show();
        // Without this, back or an outside touch could close the dialog with neither doCofirm nor
        // doCancel running, leaving the screen with nothing to continue to.
        privacyDialog.setCancelable(false);
        // 设置弹出框的监听事件
        privacyDialog.setClickListener(new PrivacyDialog.ClickInterface() {
            @Override
            public void doCofirm() {
                privacyDialog.dismiss();
                SharedPreferences share = getSharedPreferences("login", MODE_PRIVATE);
                SharedPreferences.Editor editor = share.edit();
                editor.putBoolean("agreed", true);
                editor.commit();
                // The flag is committed before the network call, so if the call fails and the
                // screen closes, the next launch skips the dialog and goes straight to handleNext.
                requestUserId();

            }

            @Override
            public void doCancel() {
                privacyDialog.dismiss();
                finish();
            }
        });
    }

    private class textClickProtocol extends ClickableSpan {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false); // 设置没有下划线
            // Removes the default link underline and keeps the same color as the
            // ForegroundColorSpan.
            ds.setColor(Color.parseColor("#62839A")); // 设置文字颜色

        }

        @Override
        public void onClick(@NonNull View widget) {
            Intent intent=new Intent();
            intent.setClass(WelcomeActivity.this, WebviewActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("link",  "https://app.example/protocol.html");
            startActivity(intent);
        }
    }

    private class textClickPrivacy extends ClickableSpan {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false); // 设置没有下划线
            ds.setColor(Color.parseColor("#62839A")); // 设置文字颜色

        }

        @Override
        public void onClick(@NonNull View widget) {
            Intent intent=new Intent();
            intent.setClass(WelcomeActivity.this, WebviewActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("link",  "https://app.example/privacy.html");
            startActivity(intent);
        }
    }


    private void handleNext() {
        // The Handler is created on the main thread, so the runnable runs there after 1000 ms.
        // finish() removes this screen from the back stack, so back from MainActivity does not
        // return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WelcomeActivity.this.isFinishing()) {
                    return; // the user left this screen within the delay
                }
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                WelcomeActivity.this.finish();
            }
        }, 1000);
    }


    private void requestUserId() {
        // The version is turned into a String by concatenation.
        final String version = "" + Common.getCurrentVersion(this);
        final String device = Common.getDeviceID(this);

        // The Retrofit call is run with synchronous execute() in doInBackground, off the main
        // thread. onPostExecute then handles the result on the main thread, where dialogs and
        // activity starts are allowed.
        AsyncTask<Void, Void, BaseResponse> task = new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                Call<BaseResponse> requst = ServiceFactory.get(AccountService.class).getUserId(
                        device, "android",version);
                try {
                    Response<BaseResponse> response = requst.execute();
                    // body() is null for non-2xx responses, which falls into the same path as an
                    // IOException.
                    return response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(BaseResponse response) {


                // A null body, an IOException and a response that is not successful all lead to
                // the network-error dialog, whose only button closes the screen.
                if (response != null && response.isSuccess()) {
                    SharedPreferences share = getApplication().getSharedPreferences("login", MODE_PRIVATE);
                    SharedPreferences.Editor editor = share.edit();
                    // The user is stored as not logged in. Only the server-issued key and user ID
                    // are kept.
                    editor.putBoolean("logged", false);
                    WoyaoooApplication.key = response.getCondition();
                    // The message field must be a decimal integer string here, because
                    // Integer.parseInt throws on anything else.
                    WoyaoooApplication.userId = Integer.parseInt(response.getMessage());
                    editor.putString("key", WoyaoooApplication.key);
                    editor.putInt("userId", WoyaoooApplication.userId);
                    editor.commit();
                    handleNext();


                } else {


                    new AlertDialog.Builder(WelcomeActivity.this).setTitle("信息")
                            .setMessage("请检查网络情况").setIcon(R.drawable.ic_launcher)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            finish();

                                        }

                                    }).create().show();
                }

            }
        };

        task.execute((Void) null);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
