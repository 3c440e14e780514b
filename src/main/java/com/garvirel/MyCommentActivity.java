/*
 * Fetches the current user's comments from AccountService.getMyComment in an AsyncTask, showing a
 * spinner while it runs, and passes the response to render. onCreate sets up the toolbar and a
 * vertical RecyclerView with dividers before the first load. getIt opens CommentActivity for one
 * comment id and expects a result, and onActivityResult reloads when that screen reports a change.
 * The task field keeps loads from overlapping.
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

import com.garvirel.core.model.CommentSummary;
import com.garvirel.core.model.GetMyCommentResponse;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class MyCommentActivity extends AppCompatActivity {
    private CommentAdapter allAdapter;
    private RecyclerView alllist = null;
    LinearLayoutManager allLayoutManager = null;

    ProgressDialog progressDialog;
    ArrayList<HashMap<String,String>> mapList;

    /**
     * Request code for CommentActivity; onActivityResult matches on it so that results from other
     * requests are ignored.
     */
    private Integer GET_CODE = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycomments);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowCustomEnabled(true);


        alllist = (RecyclerView) findViewById(R.id.comment_items);
        allLayoutManager = new LinearLayoutManager(this);
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alllist.setLayoutManager(allLayoutManager);
        alllist.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any action bar item, including Home/Up, closes the screen.
        finish();
        return true;
    }

    /**
     * Set while a load is in flight so that repeated loadData calls return early; onPostExecute
     * clears it.
     */
    private AsyncTask<Void, Void, GetMyCommentResponse> task = null;

    /**
     * Update values.
     */
    private void loadData() {
        if (task != null) {
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取数据······");
        progressDialog.show();
        task = new AsyncTask<Void, Void, GetMyCommentResponse>() {
            @Override
            protected GetMyCommentResponse doInBackground(Void... params) {
                AccountService service= ServiceFactory.get(AccountService.class);
                // The second argument is passed as 0. The call blocks, hence doInBackground; an
                // IOException is logged and yields null.
                Call<GetMyCommentResponse> call = service.getMyComment(WoyaoooApplication.userId,0);
                try {
                    Response<GetMyCommentResponse> response = call.execute();
                    return response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final GetMyCommentResponse response) {
                progressDialog.dismiss();
                render(response);
                // Clearing the field after render lets the next result from CommentActivity
                // trigger a fresh load.
                task = null;
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };
        task.execute((Void) null);
    }

    /**
     * Starts CommentActivity with the comment id as the "id" extra, using GET_CODE so that its
     * result reaches onActivityResult.
     */
    private void getIt(Integer id) {

        Intent i = new Intent();
        i.setClass(this, CommentActivity.class);
        i.putExtra("id", id);
        startActivityForResult(i, GET_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for GET_CODE with result code 666. A missing "changed" extra defaults to
        // true, so the list reloads unless the extra is explicitly false.
        if (requestCode == GET_CODE && resultCode == 666) {
            if(data.getBooleanExtra("changed", true))
                loadData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_CANCELED with an empty intent before finishing; any other key uses the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    private void render(GetMyCommentResponse response) {
        allAdapter = new CommentAdapter(this, response.getContent());
        allAdapter.setChangedHandler(new CommentAdapter.Changed() {
            @Override
            public void view(CommentSummary item) {
                getIt(item.getId());
            }
        });
        alllist.setAdapter(allAdapter);
    }

}
