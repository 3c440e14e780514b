/*
 * Changes the user's password. Confirm checks both fields, then sends the user id with the old and
 * new passwords in a background request. A successful response closes the screen; any other
 * outcome shows a long error toast and leaves the form open. The task field keeps repeated confirm
 * taps from starting a second request while one is pending.
 */
package com.garvirel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.ServiceFactory;
import com.garvirel.core.util.StringUtil;

import java.io.IOException;

import retrofit2.Call;

public class ModifyPasswordActivity extends AppCompatActivity {

    private EditText oldPassword, newPassword;
    private Button cancel, confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle("修改密码");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        // The up arrow is shown but the action bar's own title is hidden.
        actionBar.setDisplayShowTitleEnabled(false);

        initUI();
    }

    private void initUI() {
        oldPassword = (EditText) findViewById(R.id.old_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        confirm = (Button) findViewById(R.id.confirm);
        cancel = (Button) findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a request is still in flight.
                if (task != null) {
                    return;
                }

                final String oldPwd = oldPassword.getText().toString();
                final String newPwd = newPassword.getText().toString();

                // The checks run in order, and the first one that fails shows its toast and stops.
                // For example, old "abc" with new "abc" passes both empty checks and then fails
                // the equality check.
                if (StringUtil.isNullOrEmpty(oldPwd)) {
                    Toast.makeText(ModifyPasswordActivity.this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (StringUtil.isNullOrEmpty(newPwd)) {
                    Toast.makeText(ModifyPasswordActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (oldPwd.equals(newPwd)) {
                    Toast.makeText(ModifyPasswordActivity.this, "新旧密码不能相同", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    task = new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void[] params) {
                            Call<BaseResponse> call = ServiceFactory.get(AccountService.class).setPassword(WoyaoooApplication.userId, oldPwd, newPwd);
                            try {
                                BaseResponse response = call.execute().body();
                                // A null body or an unsuccessful response counts as failure, the
                                // same as a network IOException.
                                return response != null && response.isSuccess();
                            } catch (IOException e) {
                                e.printStackTrace();
                                return false;
                            }
                        }

                        @Override
                        protected void onPostExecute(final Boolean success) {
                            // task is cleared before the result is checked, so after a failure the
                            // user can tap confirm again.
                            task = null;
                            if (success) {
                                Toast.makeText(ModifyPasswordActivity.this, "设置", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(ModifyPasswordActivity.this, "设置出错", Toast.LENGTH_LONG).show();
                            }
                        }
                    };
                    task.execute((Void) null);
                }
            }
        });
    }

    /**
     * Non-null from the confirm tap that starts a request until its onPostExecute.
     */
    AsyncTask<Void, Void, Boolean> task;
}
