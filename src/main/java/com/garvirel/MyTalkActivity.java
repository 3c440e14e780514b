/*
 * Shows the user's relations matching a keyword from the launching intent and opens a talk screen
 * for the one tapped. onCreate sets up the list and calls loadData once; loadData fetches the
 * search result on a background task, and render then sets the screen title from the reply and
 * binds its items to a RelationAdapter whose tap handler calls getIt. The task field lets only one
 * load run at a time. The back key and any menu item both finish the activity.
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

import com.garvirel.core.model.GetMyRelationResponse;
import com.garvirel.core.model.RelationSearch;
import com.garvirel.core.model.RelationSummary;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MyTalkActivity extends AppCompatActivity {
    ProgressDialog progressDialog;
    private List<RelationSummary> items = new ArrayList<RelationSummary>();
    private RecyclerView alllist = null;
    LinearLayoutManager allLayoutManager = null;
    private RelationAdapter allAdapter;
    private Integer RELATION_CODE = 100;
    private String keyword = "";
    /**
     * Non-null while a load runs; loadData returns early while it is set, and onPostExecute clears
     * it.
     */
    private AsyncTask<Void, Void, GetMyRelationResponse> task = null;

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
        // A missing extra becomes "", which is sent as the search keyword.
        keyword = intent.getStringExtra("keyword");
        if (keyword == null)
            keyword = "";
        alllist = (RecyclerView) findViewById(R.id.items);
        allLayoutManager = new LinearLayoutManager(this);
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alllist.setLayoutManager(allLayoutManager);
        alllist.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        loadData(keyword);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles every menu item, including up, by finishing without setting a result.
        this.finish();

        return true;
    }

    private void loadData(final String kw) {
        // a load is already in progress
        if (task != null)
            return;
        // Shown before the task starts and dismissed in onPostExecute or onCancelled.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取数据······");
        progressDialog.show();

        task = new AsyncTask<Void, Void, GetMyRelationResponse>() {

            @Override
            protected GetMyRelationResponse doInBackground(Void... params) {
                // kw is sent as the search keyword; the third argument is left null.
                Call<GetMyRelationResponse> call = ServiceFactory.get(AccountService.class).getMyRelation(
                        WoyaoooApplication.userId, kw, null);
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final GetMyRelationResponse entity) {
                progressDialog.dismiss();
                // A null reply, from an IOException or an empty body, keeps whatever list was
                // already shown.
                if (entity != null)
                    render(entity);
                // Cleared only after the reply is handled, so a later loadData call can start a
                // new load.
                task = null;
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };
        task.execute();

    }

    private void render(GetMyRelationResponse entity) {
        RelationSearch rs = entity.getContent();
        // items keeps the reply's list; the adapter is built from the same content getter.
        items = rs.getItems();
        setTitle(rs.getTitle());
        allAdapter = new RelationAdapter(this, entity.getContent().getItems());
        allAdapter.setChangedHandler(new RelationAdapter.Changed() {
            @Override
            public void view(RelationSummary item, View clickView) {
                // The tapped view is passed along, but getIt uses only the item.
                getIt(item, clickView);
            }
        });
        alllist.setAdapter(allAdapter);
    }

    private void getIt(RelationSummary item, View clickView) {
        Intent intent = new Intent();
        intent.setClass(this, TalkActivity.class);
        // The item's mid goes as "id" with type "relation"; the activity is started without a
        // request code, so no result comes back here.
        intent.putExtra("id", item.getMid());
        intent.putExtra("type", "relation");
        startActivity(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes with RESULT_CANCELED and an empty Intent, returning false without
            // calling the super handler.
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
