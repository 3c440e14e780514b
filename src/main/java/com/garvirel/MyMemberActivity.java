/*
 * Lists the signed-in user's member entries fetched with getMyMember and switches between the list
 * and an empty-area view depending on whether any entries came back. The add button opens
 * ConfirmOrgActivity with id 0, and tapping an entry opens MemberActivity with that entry's id;
 * both are started for a result. When either returns reporting a change, loadMembers fetches the
 * list again. The task field prevents overlapping fetches.
 */
package com.garvirel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garvirel.core.model.GetMyMemberResponse;
import com.garvirel.core.model.MemberSummary;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * 显示入住组织信息
 *
 */
public class MyMemberActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    ArrayList<HashMap<String, String>> mapList;
    private MemberAdapter allAdapter;
    private RecyclerView alllist = null;
    LinearLayoutManager allLayoutManager = null;
    private boolean changed = false;
    /**
     * Placeholder view shown instead of the list when the fetch returns no entries.
     */
    FrameLayout emptyArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mymember);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

        emptyArea = (FrameLayout) findViewById(R.id.empty_area);

        alllist = (RecyclerView) findViewById(R.id.member_items);

        allLayoutManager = new LinearLayoutManager(this);
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alllist.setLayoutManager(allLayoutManager);
        alllist.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        Button addMember = (Button) findViewById(R.id.mymember_add);
        addMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("from", "mymember");
                // The add path sends id 0 together with "from" set to "mymember" to
                // ConfirmOrgActivity.
                intent.putExtra("id", 0);
                intent.setClass(MyMemberActivity.this, ConfirmOrgActivity.class);
                // ADDMEMBER_CODE is declared further down, but field initialisers run before
                // onCreate, so it already holds 400 here.
                startActivityForResult(intent, ADDMEMBER_CODE);
            }
        });

        loadMembers();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) { //点击向上导航
        finish();
        return true;
    }
    private void getIt(Integer id){
        Intent intent = new Intent();
        intent.setClass(MyMemberActivity.this, MemberActivity.class);
        intent.putExtra("id", id);
        // Started for a result so that a change made in MemberActivity triggers a reload in
        // onActivityResult.
        startActivityForResult(intent,SETMEMBER_CODE);
    }
    /**
     * Request codes matched in onActivityResult: 400 for adding an entry and 500 for opening an
     * existing one.
     */
    private Integer ADDMEMBER_CODE = 400;
    private Integer SETMEMBER_CODE = 500;

    /**
     * Replaced by each fetch's content in renderMember.
     */
    List<MemberSummary> myMembers = new ArrayList<MemberSummary>();

    /**
     * Non-null while a fetch is running; loadMembers returns early in that case, and onPostExecute
     * clears it.
     */
    private AsyncTask<Void, Void, GetMyMemberResponse> task = null;

    private void loadMembers() {
        if (task != null) {
            return;
        }

        progressDialog = new ProgressDialog(MyMemberActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取数据······");
        progressDialog.show();
        task = new AsyncTask<Void, Void, GetMyMemberResponse>() {

            @Override
            protected GetMyMemberResponse doInBackground(Void... params) {
                AccountService service = ServiceFactory.get(AccountService.class);
                // Sent with an empty second argument and the string "mgmt" as the third.
                Call<GetMyMemberResponse> call = service.getMyMember(WoyaoooApplication.userId,"","mgmt");
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached after an IOException, so onPostExecute receives null and keeps the list.
                return null;
            }
            @Override
            protected void onPostExecute(final GetMyMemberResponse response) {
                progressDialog.dismiss();
                if (response != null)
                    renderMember(response);
                task = null;
            }
            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };
        task.execute((Void) null);
    }
    private void renderMember(final GetMyMemberResponse response) {
        myMembers = response.getContent();
        // After each render exactly one of the two views is visible; for example, zero entries
        // hide the list and show emptyArea.
        if (myMembers.size() > 0) {
            emptyArea.setVisibility(View.GONE);
            alllist.setVisibility(View.VISIBLE);
        } else {
            alllist.setVisibility(View.GONE);
            emptyArea.setVisibility(View.VISIBLE);
        }
        // A fresh adapter is built on each fetch, so the list is replaced as a whole.
        allAdapter = new MemberAdapter(this, response.getContent());
        allAdapter.setChangedHandler(new MemberAdapter.Changed() {
            @Override
            public void view(MemberSummary ds) {
                getIt(ds.getId());
            }
        });
        alllist.setAdapter(allAdapter);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == ADDMEMBER_CODE)||requestCode ==SETMEMBER_CODE ) {
            // The default is true, so a result Intent without a "changed" extra still triggers a
            // reload.
            Boolean newChange = Boolean.valueOf(data.getBooleanExtra("changed", true));
            if (newChange) {
                loadMembers();
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports RESULT_CANCELED with an empty Intent and finishes, returning false
            // without calling super.
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
