/*
 * Lets a user reset a forgotten password with a phone number and a verification code from the
 * server. The mobile number is first filled in from the "login" preferences. sendCode checks the
 * number, starts a 60-second countdown on the send button and asks AccountService for a code on a
 * background task, storing the reply's message in the code field on success. resetPassword checks
 * all fields and waits for that stored reply. It then calls resetPassword, logs in with the new
 * password, records the login through LoginActivity.setLogin and finishes with result code 666.
 */
package com.garvirel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.LoginResponse;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.core.util.StringUtil;
import com.garvirel.core.util.TimeCountUtil;

import java.io.IOException;

import retrofit2.Call;

public class ForgetPasswordActivity extends AppCompatActivity {

    /**
     * Stays null until a sendCode request succeeds; resetPassword only checks it for null and
     * never compares it with the typed code.
     */
    private String code = null; // the reply to the code sent; the server checks the code typed in
    private static final int MAX=60;
    /**
     * Kept as a field so each countdown can be handed this button.
     */
    private Button sendCode = null;
    EditText username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Returns the toolbar installed by setSupportActionBar just above, so that call must come
        // first.
        android.support.v7.app.ActionBar actionbar = this.getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowCustomEnabled(true);

        setTitle("忘记密码");

        username = (EditText) this.findViewById(R.id.username);
        Button register = (Button) findViewById(R.id.register);
        sendCode = (Button) findViewById(R.id.sendCode);

        // The button with id register runs the password reset, not a registration.
        register.setOnClickListener((View v) -> {
                    resetPassword();
                }
        );
        sendCode.setOnClickListener((View v) -> {
                sendCode();
        });

        //加载原始用户配置参数
        SharedPreferences settings = this.getSharedPreferences("login", MODE_PRIVATE);
        // A missing "mobile" key gives an empty field; any exception while reading shows an alert
        // instead of ending onCreate early.
        try {
            //加载手机号
            username.setText(settings.getString("mobile", ""));
        } catch (Exception ex) {
            Common.alert(this, "加载用户配置出错了");
        }
    }

    /**
     * Every menu item, including the Up arrow, cancels with RESULT_CANCELED and closes; returning
     * true marks the item handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        return true;
    }


    // 计时器
    private void sendCode() {
        // Empty input is rejected first, then any length other than exactly 11 characters, so a
        // 10-character entry gets the second error.
        if (StringUtil.isNullOrEmpty(username.getText().toString())) {
            username.setError("手机号必填");
            return;
        }
        if (username.length() != 11) {
            username.setError("手机号错误");
            return;
        }
        final String usernameText = username.getText().toString();
        // 60000 ms in 1000 ms ticks gives 60 ticks; the countdown starts before the request, so it
        // runs even if sending fails.
        TimeCountUtil timeCountUtil = new TimeCountUtil(this, 60000, 1000, sendCode);//构造CountDownTimer对象
        timeCountUtil.start();//开始计时

        // Looked up here so onPostExecute, on the main thread, can put the send error on the code
        // field.
        EditText verifyCode = (EditText)this.findViewById(R.id.code);

        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                AccountService service = ServiceFactory.get(AccountService.class);
                Call<BaseResponse> call = service.sendCode(usernameText);

                try {
                    // Retrofit gives a null body for a non-2xx reply, and an IOException also
                    // falls through to null.
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(BaseResponse response) {
                // Null and unsuccessful replies are handled the same way; only a success stores
                // the message.
                if (response != null && response.isSuccess()) {
                    code = response.getMessage();
                } else {
                    verifyCode.setError("验证码发送错误!");

                }
            }

            @Override
            protected void onCancelled() {

            }
        }.execute((Void) null);

    }



    private void resetPassword() {
        // This local shadows the username field but looks up the same view id.
        final EditText username = (EditText) this.findViewById(R.id.username);
        final EditText password = (EditText) this.findViewById(R.id.password);
        final EditText verifyCode = (EditText) this.findViewById(R.id.code);

        //验证数据
        if (StringUtil.isNullOrEmpty(username.getText().toString())) {
            username.setError("用户名必填");
            username.requestFocus();
            return;
        }
        if (StringUtil.isNullOrEmpty(password.getText().toString())) {
            password.setError("密码必填");
            password.requestFocus();
            return;
        }
        // Counts characters, so "12345" fails and "123456" passes.
        if (password.length() < 6) {
            password.setError("密码至少6位");
            password.requestFocus();
            return;
        }
        if (StringUtil.isNullOrEmpty(verifyCode.getText().toString())) {
            verifyCode.setError("验证码必填");
            verifyCode.requestFocus();
            return;
        }

        // Blocks the request until a sendCode call has succeeded in this activity instance.
        if (code == null) {
            verifyCode.setError("验证码错误");
            verifyCode.requestFocus();
            return;
        }

        // Texts are read here on the main thread so the background task never touches the views.
        final String usernameText = username.getText().toString();
        final String passwordText = password.getText().toString();
        final String codeText = verifyCode.getText().toString();

        //提交请求
        new AsyncTask<Void, Void, Boolean>() {
            private int userId;

            @Override
            protected Boolean doInBackground(Void... params) {
                AccountService service = ServiceFactory.get(AccountService.class);
                Call<BaseResponse> call = service.resetPassword(usernameText, passwordText, codeText);
                try {
                    BaseResponse r = call.execute().body();
                    if (r != null && r.isSuccess()) {
                        // After a successful reset, logs in at once with the new password; if this
                        // login fails the task returns false even though the reset went through.
                        Call<LoginResponse> apiCall = service.login(usernameText, passwordText);
                        LoginResponse result = apiCall.execute().body();
                        if (result == null || !result.isSuccess()) {
                            return false;
                        }
                        // The user id arrives as a string and is parsed to int before being
                        // stored.
                        LoginActivity.setLogin(getApplication(), Integer.parseInt(result.getUserid()), usernameText);


                        // Always true here, because the failure case returned above.
                        return result.isSuccess();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(final Boolean success) {

                if (success) {
                    Intent returnIntent = new Intent();
                    // Uses the custom result code 666 rather than RESULT_OK to report a reset plus
                    // login.
                    setResult(666, returnIntent);
                    finish();
                } else {
                    // A rejected reset, a failed login and an IOException all end here with the
                    // same message.
                    password.setError("用户名或者密码错误");
                    password.requestFocus();
                }
            }

            @Override
            protected void onCancelled() {

            }
        }.execute((Void) null);
    }
}
