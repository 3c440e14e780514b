package com.garvirel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirel.core.model.LoginResponse;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 手机号码自动登录,或者在注册页面选择注册
 */
public class PhoneLoginActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST_PHONE = 2;
    ProgressDialog progressDialog;
    private Button directBtn;
    private TextView mobileTxt;
    String mobile = "";
    private Intent intent;
    private CheckBox agreeCkb;
    List<String> mPermissionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);//左上角返回
        actionBar.setDisplayShowCustomEnabled(true); // allow our custom views to render

        intent = new Intent(PhoneLoginActivity.this, MainActivity.class);
        mobileTxt = (TextView) findViewById(R.id.phone_number);
        agreeCkb = (CheckBox)findViewById(R.id.checkBox);
        directBtn = (Button) findViewById(R.id.direct_register);
        directBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeCkb.isChecked()) {
                    attemptLogin();
                }else{
                    Toast.makeText(PhoneLoginActivity.this,"请同意用户协议",Toast.LENGTH_LONG).show();
                }
            }
        });

        //如果未获取权限申请权限,获取本机号码
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {//已有该权限
            //获取本机号码
            TelephonyManager mTelephonyMgr = (TelephonyManager) this.getSystemService(
                    Context.TELEPHONY_SERVICE);
            mobile = mTelephonyMgr.getLine1Number();
            mobileTxt.setText("本机号码："+mobile);
            if (mobile == null || mobile.equals("")) {
                finish();
                final Intent intent = new Intent();
                intent.setClass(PhoneLoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    PERMISSION_REQUEST_PHONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_PHONE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 说明申请的权限被同意了
                    try {
                        //获取本机号码
                        TelephonyManager mTelephonyMgr = (TelephonyManager) this.getSystemService(
                                Context.TELEPHONY_SERVICE);
                        mobile = mTelephonyMgr.getLine1Number();
                        mobileTxt.setText("本机号码："+mobile);
                        if (mobile == null || mobile.equals("")) {
                            finish();
                            final Intent rintent = new Intent();
                            rintent.setClass(PhoneLoginActivity.this, RegisterActivity.class);
                            startActivity(rintent);
                        }
                    } catch (SecurityException e) {
                        Common.alert(PhoneLoginActivity.this,"没有成功访问本机号码");
                        intent.setClass(PhoneLoginActivity.this, RegisterActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // 没有申请的权限被同意了
                    intent.setClass(PhoneLoginActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void attemptLogin() {
        // 在这里我们启动mainactivity
        new AsyncTask<Void, Void, LoginResponse>() {
            @Override
            protected LoginResponse doInBackground(Void... params) {
                Call<LoginResponse> call = ServiceFactory.get(AccountService.class)
                        .login(mobile, "*");

                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final LoginResponse response) {

                if (response != null && response.isSuccess()) {
                    response.getContent();
                    setLogin(getApplication(),Integer.parseInt(response.getUserid()));
                    finish();
                    Intent intent = new Intent();
                    //FLAG_ACTIVITY_CLEAR_TOP
                    // If set, and the activity being launched is already running in the current task,
                    // then instead of launching a new instance of that activity,
                    // all of the other activities on top of it will be closed
                    // and this Intent will be delivered to the (now on top) old activity as a new Intent.

                    // For example, consider a task consisting of the activities:
                    // A, B, C, D.
                    // If D calls startActivity() with an Intent that resolves to
                    // the component of activity B,
                    // then C and D will be finished
                    // and B receive the given Intent, resulting in the stack now being:
                    // A, B.
                    // The currently running instance of activity B in the above example
                    // will either receive the new intent you are starting here in its
                    // onNewIntent() method, or be itself finished and restarted with the new intent.
                    // If it has declared its launch mode to be "multiple" (the default)
                    // and you have not set FLAG_ACTIVITY_SINGLE_TOP in the same intent,
                    // then it will be finished and re-created;
                    // for all other launch modes or if FLAG_ACTIVITY_SINGLE_TOP is set
                    // then this Intent will be delivered to the current instance's onNewIntent().
                    // This launch mode can be used to ensure that only a single instance
                    // of an activity will be launched and the rest of them on top of it will be cleared.
                    // This value can not be used when the calling activity has used startActivityForResult(Intent, int) to start an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(PhoneLoginActivity.this, MainActivity.class);
                    startActivity(intent);
                } else if (response != null) {
                    Common.alert(PhoneLoginActivity.this, response.getMessage());
                }
            }

        }.execute((Void) null);
    }

    public static void setLogin(Application app, Integer userId){
        SharedPreferences sp = app.getSharedPreferences("login",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("snailview","");
        edit.putString("location","");
        edit.putString("title","");
        edit.putInt("message_num",0);

        edit.putBoolean("logged",true);
        edit.putInt("userId",userId);

        WoyaoooApplication.userId = userId;
        edit.commit();
    }

}
