/*
 * Runs the phone-number registration screen. sendCode asks AccountService on a background task to
 * send an SMS code and keeps a successful reply in code. register checks the phone, password and
 * code fields, requires that reply, and posts the registration with the current longitude and
 * latitude strings. On success it stores the login through LoginActivity.setLogin and finishes
 * with result 666. The same result is passed on when the login screen opened from here returns
 * 666, so a caller sees one outcome either way. The location helpers only overwrite the
 * coordinates, which otherwise stay 0.0.
 */
package com.garvirel;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.RegisterResponse;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.core.util.StringUtil;
import com.garvirel.core.util.TimeCountUtil;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;

/**
 * 注册页面：手机号、密码和短信验证码注册。
 */
public class RegisterActivity extends AppCompatActivity {
    // UI references.
    private boolean agreed = false;
    private EditText username,verifyCode;
    private EditText password;
    private EditText refer_id;
    private ImageView backBtn;
    private Button register;
    /**
     * Shared by sendCode and register; each call creates a new dialog, and the task it starts
     * dismisses that dialog.
     */
    ProgressDialog progressDialog;
    private CheckBox checkBox;
    /**
     * Sent as strings with the registration; they stay 0.0 unless getCurrentLocation finds a last
     * known fix.
     */
    String longitude = "0.0";
    String latitude = "0.0";

    /**
     * Request code for the login screen, matched in onActivityResult.
     */
    private Integer MYLOGIN_CODE = 100;
    private String code = null; // the reply to the code sent; the server checks the code typed in
    private static final int MAX = 60;
    private Button sendCode = null;
    private Integer userId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);//左上角返回
        actionBar.setDisplayShowCustomEnabled(true); // allow our custom views to render
        setTitle("注册");
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        verifyCode = (EditText) findViewById(R.id.code);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        refer_id = (EditText) findViewById(R.id.refer_id);
        // Mirrors the checkbox into agreed; the register button reads the checkbox itself.
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    agreed = true;
                } else {
                    agreed = false;
                }
            }
        });

        // Opens the login screen for a result, so a successful login there can close this screen
        // too.
        Button loginBtn = (Button) this.findViewById(R.id.id_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, LoginActivity.class);
                startActivityForResult(intent,MYLOGIN_CODE);
            }
        });

        TextView theagreement = (TextView)findViewById(R.id.agreement);
        theagreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, WebviewActivity.class);
                intent.putExtra("title","用户协议");
                intent.putExtra("link","https://www.app.example/protocol.html");
                startActivity(intent);
            }
        });

        TextView theprivacy = (TextView)findViewById(R.id.privacy);
        theprivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, WebviewActivity.class);
                intent.putExtra("title","隐私政策");
                intent.putExtra("link","https://www.app.example/privacy.html");
                startActivity(intent);
            }
        });
        register = (Button) findViewById(R.id.register);
        sendCode=(Button)findViewById(R.id.sendCode);

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  if (checkBox.isChecked())
                      register();
                  else{
                      Common.alert(RegisterActivity.this, "请同意用户协议");
                  }
            }
        });
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        // Prefills the phone field with the value saved under mobile in the login preferences, or
        // with an empty string if none is saved.
        SharedPreferences sp = getSharedPreferences("login",
                Activity.MODE_PRIVATE);
        try {
            username.setText(sp.getString("mobile", ""));
        } catch (Exception e) {
            Common.alert(RegisterActivity.this, "加载用户配置出错了");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = new Intent();
        setResult(RESULT_CANCELED,i );// 向具有返回结果的startActivityForResult的方法的启动者返回结果
        finish();
        return true;
    }

    private void sendCode() {
        // Looks the phone field up again into a local; it is the same view as the username field.
        final EditText username = (EditText) findViewById(R.id.username);
        if (StringUtil.isNullOrEmpty(username.getText().toString())) {
            username.setError("手机号必填");
            return;
        } else if (username.length() != 11) {
            username.setError("手机号错误");
            return;
        }
        final String usernameText = username.getText().toString().trim();

        // The countdown of 60 seconds with one-second ticks, bound to the send button, starts
        // before the request, whatever its outcome.
        new TimeCountUtil(RegisterActivity.this, 60000, 1000, sendCode).start();
        progressDialog = new ProgressDialog(RegisterActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在发送中······");
        progressDialog.show();
        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                Call<BaseResponse> call = ServiceFactory.get(AccountService.class)
                        .sendCode(usernameText);

                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final BaseResponse response) {
                // On success the server's message becomes code. register only checks that code is
                // non-null; the code the user typed is what gets sent.
                if (response != null && response.isSuccess()) {
                    code = response.getMessage();
                } else {
                    verifyCode.setError("验证码发送错误!");
                }
                // Dismissed on both outcomes and in onCancelled, so the spinner closes however the
                // task ends.
                progressDialog.dismiss();
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        }.execute((Void) null);
        verifyCode.requestFocus();
    }//验证码结束


    private void register() {
        // 显示一个Progress对话框，提交注册数据到服务器
        if (StringUtil.isNullOrEmpty(username.getText().toString())) {
            username.setError("用户名必填");
            username.requestFocus();
            return;
        }
        final String usernameText = username.getText().toString().trim();
        // The trimmed text must be 11 characters and equal the raw text, so surrounding spaces are
        // rejected. An 11-digit number typed with a trailing space fails the equality check.
        if ((usernameText == null)
                || usernameText.length() != 11
                || !usernameText.equals(username.getText().toString())) {
            username.setError("手机号错误");
            username.requestFocus();
            return;
        }

        /* 密码--为空?*/
        if (StringUtil.isNullOrEmpty(password.getText().toString())) {
            password.setError("密码必填");
            password.requestFocus();
            return;
        } else if (password.length() < 6) {
            password.setError("密码至少6位");
            password.requestFocus();
            return;
        }
        if (StringUtil.isNullOrEmpty(verifyCode.getText().toString())) {
            verifyCode.setError("验证码必填");
            verifyCode.requestFocus();
            return;
        }
        // sendCode must have received a successful reply during this screen's life; without one,
        // nothing is submitted.
        if(code==null){
            verifyCode.setError("验证码错误");
            verifyCode.requestFocus();
            return;
        }



        final String passwordText = password.getText().toString();
        // The referral field may be empty; it is sent as typed.
        final String referid = refer_id.getText().toString();
        final String codeText = verifyCode.getText().toString();

        progressDialog = new ProgressDialog(RegisterActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("拼命处理中······");
        progressDialog.show();
        new AsyncTask<Void, Void, RegisterResponse>() {
            @Override
            protected RegisterResponse doInBackground(Void... params) {
                // Sends the static application userId, the trimmed phone, the password, the
                // referral, both coordinates, a fixed platform string and the typed code.
                Call<RegisterResponse> call = ServiceFactory.get(AccountService.class)
                        .register(WoyaoooApplication.userId, usernameText, passwordText, referid, longitude, latitude,
                                "android", codeText);

                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final RegisterResponse response) {
                progressDialog.dismiss();
                if (response != null) {
                    if (response.isSuccess()) {
                        // The login is saved under the returned user id and the phone text as it
                        // is in the field now.
                        LoginActivity.setLogin(getApplication(), response.getUserId(), username.getText().toString());
                        final Intent data = new Intent();
                        setResult(666, data); // 向具有返回结果的startActivityForResult的方法的启动者返回结果 （666表示登录）
                        finish(); // 关闭本Activity（返回上级Activity）

                    } else {
                        Common.alert(RegisterActivity.this, response.getMessage());
                        password.requestFocus();
                    }
                } else {
                    // A null response means the request threw IOException or returned no body.
                    password.setError("系统错误，请重试");
                }

            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        }.execute((Void) null);
    }


    /**
     * When either location permission is missing, only fine location is requested, under request
     * code 1; the answer arrives in onRequestPermissionsResult.
     */
    public void TryGetCurrentLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        } else {
            getCurrentLocation();
        }
    }

    public void getCurrentLocation() {
        try {
            // Checked again here because onRequestPermissionsResult calls this method directly
            // after a grant.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // 获取位置管理服务
            LocationManager locationManager;
            String serviceName = Context.LOCATION_SERVICE;
            locationManager = (LocationManager) this.getApplicationContext()
                    .getSystemService(serviceName);
            Location location = null;
            // Only enabled providers are queried, and only their cached fixes are read; no new fix
            // is awaited.
            List<String> providers  = locationManager.getProviders(true);

            for ( String pro: providers) {
                Location loc = locationManager.getLastKnownLocation(pro);
                // Accuracy is a radius in meters, so smaller is better: with 20 m from gps and 100
                // m from network, the gps fix is kept.
                if (loc!= null &&
                    ( location == null || loc.getAccuracy() < location.getAccuracy())) {
                    location = loc; //find the higher accuracy one
                }
            }
            if (location != null) {
                // Concatenating with an empty string turns the double into its decimal text, so
                // 116.4 becomes "116.4".
                longitude = "" + location.getLongitude();
                latitude = "" + location.getLatitude();
            }
        } catch (Exception e) {
            // Any exception from the lookup lands here and leaves the coordinates unchanged.
            Toast.makeText(this, "为稳定匹配合作，请授权访问定位。", Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Make sure it's our location permission request
        if (requestCode == 1) {
            // Only the first result is checked, which is fine location because that is all
            // TryGetCurrentLocation requests; an empty result array does nothing.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                getCurrentLocation();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login screen's 666 upward, so this screen's caller sees the same result as
        // after a direct registration.
        if (resultCode == 666 && requestCode==MYLOGIN_CODE) {
            setResult(666, new Intent());
            finish();
        }

    }
}
