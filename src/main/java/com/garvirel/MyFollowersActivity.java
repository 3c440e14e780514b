/*
 * Lists the users who follow the signed-in user and opens PersonViewActivity for a tapped entry.
 * onCreate sets up the toolbar and a vertical list, then calls loadData. loadData fetches
 * followers with getMyFollowers on an AsyncTask and passes the response to render on the UI
 * thread. The task field keeps a second fetch from starting while one is still in flight.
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

import com.garvirel.core.model.GetMyMarkResponse;
import com.garvirel.core.model.MarkSummary;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 显示我收到的关注
 *
 */
public class MyFollowersActivity extends AppCompatActivity {

    ProgressDialog progressDialog;

    private MarkAdapter allAdapter;
    /**
     * Holds the most recently fetched entries; render replaces it with the response content.
     */
    private List<MarkSummary> items = new ArrayList<MarkSummary>();
    private RecyclerView alllist = null;
    LinearLayoutManager allLayoutManager = null;
    String content = "";
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_relation);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

        Intent intent = getIntent();

        alllist = (RecyclerView) findViewById(R.id.items);

        allLayoutManager = new LinearLayoutManager(this);
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        alllist.setLayoutManager(allLayoutManager);
        alllist.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        loadData();


        registerForContextMenu(alllist);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) { //点击向上导航
        finish();
        return true;
    }
    /**
     * Non-null while a fetch runs; loadData returns early in that case, and only onPostExecute
     * sets it back to null.
     */
    private AsyncTask<Void, Void, GetMyMarkResponse> task = null;
    private void loadData() {
        if (task != null) {
            return;
        }
        progressDialog = new ProgressDialog(MyFollowersActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取数据······");
        progressDialog.show();
        task = new AsyncTask<Void, Void, GetMyMarkResponse>() {
            @Override
            protected GetMyMarkResponse doInBackground(Void... params) {
                AccountService service = ServiceFactory.get(AccountService.class);
                // Only the user id is sent, so the request carries no keyword or filter.
                Call<GetMyMarkResponse> call = service.getMyFollowers(WoyaoooApplication.userId);
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached after an IOException, so onPostExecute receives null and keeps the list.
                return null;
            }
            @Override
            protected void onPostExecute(final GetMyMarkResponse response) {
                progressDialog.dismiss();
                if (response != null)
                    render(response);
                // Cleared after rendering so that a later loadData call is not blocked.
                task = null;
            }
            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };
        task.execute((Void) null);
    }

    private void render(final GetMyMarkResponse response) {
        items = response.getContent();
        // The title shows the count; for example, five followers give "我收到的关注：5".
        setTitle("我收到的关注："+items.size());

        allAdapter = new MarkAdapter(this, items);
        // The adapter hands back the whole summary, but only its id is passed on to getIt.
        allAdapter.setChangedHandler(new MarkAdapter.Changed(){
            @Override
            public void view(MarkSummary item) {
                getIt(item.getId());
            }
        });
        alllist.setAdapter(allAdapter);
    }

    /**
     * Uses plain startActivity, so returning from the profile screen does not reload this list.
     */
    private void getIt(Integer id){
        Intent intent = new Intent();
        intent.setClass(MyFollowersActivity.this, PersonViewActivity.class);
        intent.putExtra("id",  id);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports RESULT_CANCELED with an empty Intent and finishes, bypassing the superclass
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
