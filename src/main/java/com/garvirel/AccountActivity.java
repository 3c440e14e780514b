/*
 * Account screen: shows the signed-in user's mobile, lets the user edit the display name and
 * title (setprofileattr), and leads to changing the password (ModifyPasswordActivity) and to
 * identity verification (VerifyActivity). Callers pass "from"; it always returns an Intent with
 * "displayname" (result 666 after a save, 0 on back), which ChancesFragmentSimple and
 * ChanceViewActivity read.
 */
package com.garvirel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.ProfileResponse;
import com.garvirel.core.model.User;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.core.util.StringUtil;

import java.io.IOException;

import retrofit2.Call;

public class AccountActivity extends AppCompatActivity {
    private TextView mobileTxt;
    private EditText displaynameTxt;
    private EditText titleTxt;
    private String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // getStringExtra returns null when the caller passes no "from", so this replaces the ""
        // default with null in that case.
        from = getIntent().getStringExtra("from");

        mobileTxt = (TextView) findViewById(R.id.account_mobile);
        displaynameTxt = (EditText) findViewById(R.id.account_displayname);
        titleTxt = (EditText) findViewById(R.id.account_title);
        // The fields are filled at once from the values cached in WoyaoooApplication so the screen
        // is not blank while loadProfile's request runs. A successful profile response later
        // overwrites them.
        mobileTxt.setText(WoyaoooApplication.mobile);
        displaynameTxt.setText(WoyaoooApplication.displayname);
        titleTxt.setText(WoyaoooApplication.title);

        Button saveBtn = (Button) findViewById(R.id.account_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // The password and verify screens are started without asking for a result, so this screen
        // stays open underneath them and receives nothing back from them.
        Button passwordBtn = (Button) findViewById(R.id.account_password);
        passwordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AccountActivity.this, ModifyPasswordActivity.class);
                startActivity(intent);
            }
        });
        Button verifyBtn = (Button) findViewById(R.id.account_verify);
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AccountActivity.this, VerifyActivity.class);
                startActivity(intent);
            }
        });
        // loadProfile runs after the cached values are in place, so a failed request simply leaves
        // those values showing.
        loadProfile();
    }

    private void loadProfile() {
        // The version is read on the main thread and captured as final so the background task can
        // send it with the request.
        final String version = Common.getCurrentVersion(this);
        new AsyncTask<Void, Void, ProfileResponse>() {
            @Override
            protected ProfileResponse doInBackground(Void... params) {
                Call<ProfileResponse> call = ServiceFactory.get(AccountService.class).getProfile(WoyaoooApplication.userId, "android", version);
                try {
                    // Call.execute blocks, which is allowed here because doInBackground runs off
                    // the main thread. Retrofit's body() is null for an unsuccessful HTTP status,
                    // and onPostExecute treats that null the same as an IOException.
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(ProfileResponse response) {
                // Only a successful response that carries a User changes the views. Any failure
                // keeps the cached values.
                if (response != null && response.isSuccess() && response.getContent() != null) {
                    User user = response.getContent();
                    // The mobile is replaced only when the server sends one, while display name
                    // and title are set to whatever the server returned.
                    if (user.getMobile() != null) mobileTxt.setText(user.getMobile());
                    displaynameTxt.setText(user.getDisplayname());
                    titleTxt.setText(user.getTitle());
                }
            }
        }.execute((Void) null);
    }

    private void save() {
        // Both values are trimmed and made final so the background task works on the text as it
        // was when save was pressed.
        final String name = displaynameTxt.getText().toString().trim();
        final String title = titleTxt.getText().toString().trim();
        // Only the display name is required. An empty title is allowed and is sent as "".
        if (StringUtil.isNullOrEmpty(name)) {
            displaynameTxt.setError("名称必填");
            displaynameTxt.requestFocus();
            return;
        }
        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                AccountService service = ServiceFactory.get(AccountService.class);
                try {
                    BaseResponse r = service.setProfileAttr(WoyaoooApplication.userId, "displayname", name).execute().body();
                    // The title is sent only after the display name was accepted. r is therefore
                    // either the failed display-name response or the title response. If the name
                    // succeeds and the title fails, the local copies below stay unchanged and the
                    // title's message is shown.
                    if (r != null && r.isSuccess()) {
                        r = service.setProfileAttr(WoyaoooApplication.userId, "title", title).execute().body();
                    }
                    return r;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(BaseResponse response) {
                // Reaching this branch means both setProfileAttr calls succeeded.
                if (response != null && response.isSuccess()) {
                    // The statics are updated for other screens that read WoyaoooApplication, and
                    // the "login" preferences keep the new values across restarts.
                    WoyaoooApplication.displayname = name;
                    WoyaoooApplication.title = title;
                    SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
                    editor.putString("displayname", name);
                    editor.putString("title", title);
                    // commit writes synchronously, so the preferences are stored before finish
                    // closes the screen.
                    editor.commit();
                    Intent data = new Intent();
                    data.putExtra("displayname", name);
                    // Result code 666 tells the caller that a save happened, and the extra carries
                    // the new name.
                    setResult(666, data);
                    finish();
                } else {
                    // A null response means the request threw or returned no body. Otherwise the
                    // server's own message is shown.
                    Common.alert(AccountActivity.this, response == null ? "请检查网络情况" : response.getMessage());
                }
            }
        }.execute((Void) null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always returns the currently cached display name with RESULT_CANCELED, so callers
        // get the "displayname" extra on this path too. After a failed save this is still the old
        // name.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            data.putExtra("displayname", WoyaoooApplication.displayname);
            setResult(RESULT_CANCELED, data);
            finish();
            return false;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
}
