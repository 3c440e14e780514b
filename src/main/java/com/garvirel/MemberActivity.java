/*
 * Shows and edits one of the user's member identities (membership of an organization).
 * Callers pass "id": a member id, loaded with getMember, whose title can be saved with
 * setMemberAttr or which can be deleted with deleteMember; or 0 (from ConfirmOrgActivity)
 * together with "org_id" (Integer or String) and "org_title", in which case save creates the
 * member with addMember. Save and delete return 666 with "changed" true; save also carries
 * "member_id" (as a String, since ConfirmOrgActivity reads it with getStringExtra) and
 * "member_title". Back and up return RESULT_CANCELED with "changed" false.
 */
package com.garvirel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.GetMemberResponse;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;

import retrofit2.Call;

public class MemberActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    EditText titleTxt;
    EditText descriptionTxt;
    /**
     * The member being edited; 0 while it does not exist yet.
     */
    private Integer id = 0;
    private Integer orgId = 0;
    private String orgTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.member_title));

        Intent intent = getIntent();
        id = intent.getIntExtra("id", 0);

        titleTxt = (EditText) findViewById(R.id.member_title_edit);
        descriptionTxt = (EditText) findViewById(R.id.member_description);
        Button save = (Button) findViewById(R.id.member_save);
        Button delete = (Button) findViewById(R.id.member_delete);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleTxt.getText().toString().trim();
                if (title.equals("")) {
                    Common.alert(MemberActivity.this, "请填写" + getString(R.string.member_title_hint));
                    return;
                }
                if (id == 0) {
                    addMember(title, descriptionTxt.getText().toString().trim());
                } else {
                    saveTitle(title);
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MemberActivity.this).setTitle("信息")
                        .setMessage(getString(R.string.member_delete_confirm))
                        .setIcon(R.drawable.ic_launcher)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteMember();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create().show();
            }
        });

        if (id == 0) {
            // ConfirmOrgActivity sends org_id as an Integer for a new organization and as a
            // String for one found by search.
            Object org = intent.getExtras().get("org_id");
            orgId = Integer.parseInt(org.toString());
            orgTitle = intent.getStringExtra("org_title");
            titleTxt.setText(orgTitle);
            delete.setVisibility(View.GONE);
        } else {
            // getMember returns no description, so only the title is editable here.
            descriptionTxt.setVisibility(View.GONE);
            loadMember();
        }
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(MemberActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在处理······");
        progressDialog.show();
    }

    /** What a call does once the server has accepted it. */
    private interface Done<T> {
        void run(T response);
    }

    /**
     * Runs one call off the main thread behind the progress dialog; a failed call or a refusal is
     * shown as an alert, an accepted one goes to done.
     */
    private <T extends BaseResponse> void call(final Call<T> call, final Done<T> done) {
        showProgress();
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... params) {
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(T response) {
                progressDialog.dismiss();
                if (response == null) {
                    Common.alert(MemberActivity.this, "系统发生错误");
                    return;
                }
                if (!response.isSuccess()) {
                    Common.alert(MemberActivity.this, response.getMessage());
                    return;
                }
                done.run(response);
            }
        }.execute((Void) null);
    }

    private void loadMember() {
        call(ServiceFactory.get(AccountService.class).getMember(WoyaoooApplication.userId, id),
                new Done<GetMemberResponse>() {
                    @Override
                    public void run(GetMemberResponse response) {
                        titleTxt.setText(response.getContent().getTitle());
                    }
                });
    }

    private void saveTitle(final String title) {
        call(ServiceFactory.get(AccountService.class).setMemberAttr(WoyaoooApplication.userId, id, "title", title),
                new Done<BaseResponse>() {
                    @Override
                    public void run(BaseResponse response) {
                        succeed(id + "", title);
                    }
                });
    }

    /**
     * On success the reply's message carries the new member's id, as addOrg does for orgs.
     */
    private void addMember(final String title, final String description) {
        call(ServiceFactory.get(AccountService.class)
                        .addMember(WoyaoooApplication.userId, orgId, orgTitle, title, "", description),
                new Done<BaseResponse>() {
                    @Override
                    public void run(BaseResponse response) {
                        succeed(response.getMessage(), title);
                    }
                });
    }

    private void deleteMember() {
        call(ServiceFactory.get(AccountService.class).deleteMember(WoyaoooApplication.userId, id),
                new Done<BaseResponse>() {
                    @Override
                    public void run(BaseResponse response) {
                        Intent data = new Intent();
                        data.putExtra("changed", true);
                        setResult(666, data);
                        finish();
                    }
                });
    }

    private void succeed(String memberId, String title) {
        Intent data = new Intent();
        data.putExtra("member_id", memberId);
        data.putExtra("member_title", title);
        data.putExtra("changed", true);
        setResult(666, data);
        finish();
    }

    /**
     * MyMemberActivity reads "changed" from the result without a null check, so leaving always
     * returns an Intent.
     */
    private void cancel() {
        Intent data = new Intent();
        data.putExtra("changed", false);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { //点击向上导航
        cancel();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
