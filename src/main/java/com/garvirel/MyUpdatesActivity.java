/*
 * Lists the signed-in user's own updates (moves) fetched with getMyMoves and opens MoveActivity
 * to edit a tapped one; a change reported back (result 666) reloads the list. Built like
 * MyFollowersActivity: toolbar, vertical list, one AsyncTask fetch at a time.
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
 * Fetches the user's updates once on create, and again when MoveActivity returns 666. The task
 * field lets only one fetch run at a time: while it is set, further loadData calls are dropped.
 * render replaces the items with the server's list and installs a new MarkAdapter, whose taps open
 * MoveActivity for a result under GET_CODE. A failed fetch leaves the previous list and title as
 * they were, without a message.
 */
public class MyUpdatesActivity extends AppCompatActivity {

    ProgressDialog progressDialog;

    private MarkAdapter allAdapter;
    private List<MarkSummary> items = new ArrayList<MarkSummary>();
    private RecyclerView alllist = null;
    LinearLayoutManager allLayoutManager = null;
    /**
     * Request code for MoveActivity; only a 666 result under this code triggers a reload.
     */
    private Integer GET_CODE = 300;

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

        alllist = (RecyclerView) findViewById(R.id.items);
        allLayoutManager = new LinearLayoutManager(this);
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alllist.setLayoutManager(allLayoutManager);
        alllist.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Non-null while a fetch is running; it is cleared in onPostExecute after render has run.
     */
    private AsyncTask<Void, Void, GetMyMarkResponse> task = null;

    private void loadData() {
        // A reload asked for while a fetch is still running is dropped, not queued.
        if (task != null) {
            return;
        }
        progressDialog = new ProgressDialog(MyUpdatesActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取数据······");
        progressDialog.show();
        task = new AsyncTask<Void, Void, GetMyMarkResponse>() {
            @Override
            protected GetMyMarkResponse doInBackground(Void... params) {
                AccountService service = ServiceFactory.get(AccountService.class);
                Call<GetMyMarkResponse> call = service.getMyMoves(WoyaoooApplication.userId);
                try {
                    // Both a thrown IOException and a non-2xx reply, which gives a null body, end
                    // up as null and make render do nothing.
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(final GetMyMarkResponse response) {
                progressDialog.dismiss();
                render(response);
                // Cleared only after rendering, so a reload triggered from render's handlers
                // cannot start before the new adapter is in place.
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
        // Null means no usable reply; the previous list and title stay on screen.
        if (response == null) return;
        items = response.getContent();
        // The title carries the count of updates, for example a list of 5 shows 5 after the label.
        setTitle("我的动态：" + items.size());
        // A new adapter is built on every render; MarkAdapter copies items, so the rows reflect
        // this response only.
        allAdapter = new MarkAdapter(this, items);
        allAdapter.setChangedHandler(new MarkAdapter.Changed() {
            @Override
            public void view(MarkSummary item) {
                Intent intent = new Intent();
                intent.setClass(MyUpdatesActivity.this, MoveActivity.class);
                intent.putExtra("id", item.getId());
                startActivityForResult(intent, GET_CODE);
            }
        });
        alllist.setAdapter(allAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and result codes, such as a cancelled edit, leave the list
        // untouched.
        if (requestCode == GET_CODE && resultCode == 666) {
            loadData();
        }
    }
}
