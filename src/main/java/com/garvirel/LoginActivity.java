/*
 * Login with mobile and password. A successful AccountService.login stores the login state
 * (setLogin, also used by RegisterActivity and ForgetPasswordActivity) and returns result 666 to
 * the caller; the screen also leads to registration and to the forgotten-password reset.
 */
package com.garvirel;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvirel.core.model.LoginResponse;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.core.util.StringUtil;

import java.io.IOException;

import retrofit2.Call;

/**
 * Runs one login attempt at a time through attemptLogin: both fields are checked first, then
 * AccountService.login runs on an AsyncTask behind a spinner, and onPostExecute either stores the
 * session with setLogin, marks the failing field, or shows a network alert. progressDialog is
 * shared between attemptLogin and the task's callbacks, which dismiss it whether the task finishes
 * or is cancelled. The registration and reset screens are started for a result, and
 * onActivityResult passes their 666 straight through, so the caller sees a login however it was
 * reached.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Request codes for the two child screens; onActivityResult never compares them and reacts
     * only to the result code.
     */
    private Integer MYREGISTER_CODE = 4000;
    private Integer FORGET_CODE = 4100;
    /**
     * Replaced on every attempt and dismissed only by the callbacks of the task that created it.
     */
    ProgressDialog progressDialog;
    private EditText username;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);

        Button loginBtn = (Button) findViewById(R.id.login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        TextView registerTxt = (TextView) findViewById(R.id.to_register);
        registerTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivityForResult(intent, MYREGISTER_CODE);
            }
        });

        TextView forgetTxt = (TextView) findViewById(R.id.to_forget);
        forgetTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
                startActivityForResult(intent, FORGET_CODE);
            }
        });
    }

    private void attemptLogin() {
        // The mobile is trimmed but the password below is not, so spaces inside or around a
        // password are sent as typed, while a mobile of only spaces counts as empty.
        final String usernameText = username.getText().toString().trim();
        // Fields are checked in screen order: the first empty one gets the error and focus, and no
        // request is sent.
        if (StringUtil.isNullOrEmpty(usernameText)) {
            username.setError("手机号必填");
            username.requestFocus();
            return;
        }
        final String passwordText = password.getText().toString();
        if (StringUtil.isNullOrEmpty(passwordText)) {
            password.setError("密码必填");
            password.requestFocus();
            return;
        }

        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在登录······");
        progressDialog.show();
        new AsyncTask<Void, Void, LoginResponse>() {
            @Override
            protected LoginResponse doInBackground(Void... params) {
                // The call runs synchronously here because doInBackground is already off the main
                // thread.
                Call<LoginResponse> call = ServiceFactory.get(AccountService.class)
                        .login(usernameText, passwordText);
                try {
                    // Retrofit gives a null body for a non-2xx reply, so a server error ends in
                    // the same null branch as a lost connection.
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final LoginResponse response) {
                progressDialog.dismiss();
                // Three outcomes: accepted, refused with the server's message, or no usable reply.
                if (response != null && response.isSuccess()) {
                    setLogin(getApplication(), Integer.parseInt(response.getUserid()), usernameText);
                    setResult(666, new Intent()); // 666表示登录
                    finish();
                } else if (response != null) {
                    // The refusal message is put on the password field, whatever the server
                    // actually rejected.
                    password.setError(response.getMessage());
                    password.requestFocus();
                } else {
                    Common.alert(LoginActivity.this, "请检查网络情况");
                }
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        }.execute((Void) null);
    }

    /**
     * Stores the login state in the "login" preferences and in WoyaoooApplication's statics.
     */
    public static void setLogin(Application app, int userId, String mobile) {
        // commit writes synchronously, so the preferences are saved before the static fields
        // change and before the calling screen finishes; the statics serve reads in the running
        // process, while the preferences survive a restart.
        SharedPreferences sp = app.getSharedPreferences("login", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("logged", true);
        edit.putInt("userId", userId);
        edit.putString("mobile", mobile);
        edit.commit();
        WoyaoooApplication.hasLogin = true;
        WoyaoooApplication.userId = userId;
        WoyaoooApplication.mobile = mobile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any 666 from registration or password reset means those screens already logged the user
        // in, so this screen finishes with the same result.
        if (resultCode == 666) {
            setResult(666, new Intent());
            finish();
        }
    }
}
