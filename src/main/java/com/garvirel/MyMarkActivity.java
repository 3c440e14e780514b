/*
 * Lists entries the signed-in user follows and opens ChanceViewActivity for a tapped one. onCreate
 * reads the "keyword" and "content" extras from the launching Intent, defaulting each to an empty
 * string, then calls loadData with content. The fetched response goes to render on success, or to
 * an alert dialog showing the server message on failure. content also picks the title in render,
 * so this one screen serves three differently titled lists. As in the sibling screens, the task
 * field blocks overlapping fetches.
 */
package com.garvirel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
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
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 显示我的关注
 *
 */
public class MyMarkActivity extends AppCompatActivity {

    ProgressDialog progressDialog;

    private MarkAdapter allAdapter;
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
        keyword = intent.getStringExtra("keyword");
        // A missing extra becomes an empty string, so later code always works with a non-null
        // string.
        if (keyword == null) keyword = "";

        alllist = (RecyclerView) findViewById(R.id.items);

        allLayoutManager = new LinearLayoutManager(this);
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        alllist.setLayoutManager(allLayoutManager);
        alllist.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        content = intent.getStringExtra("content");
        // Normalised to an empty string because render calls content.equals, which needs a
        // non-null receiver.
        if (content == null) content = "";

        // The content extra, not keyword, is the value passed to the server as the filter.
        loadData(content);
        registerForContextMenu(alllist);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) { //点击向上导航
        finish();
        return true;
    }
    private AsyncTask<Void, Void, GetMyMarkResponse> task = null;
    /**
     * kw is sent as the second argument of getMyMark; an empty string is sent as it is.
     */
    private void loadData(final String kw) {
        if (task != null) {
            return;
        }
        progressDialog = new ProgressDialog(MyMarkActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取数据······");
        progressDialog.show();
        task = new AsyncTask<Void, Void, GetMyMarkResponse>() {
            @Override
            protected GetMyMarkResponse doInBackground(Void... params) {
                AccountService service = ServiceFactory.get(AccountService.class);
                Call<GetMyMarkResponse> call = service.getMyMark(WoyaoooApplication.userId, kw);
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(final GetMyMarkResponse response) {
                progressDialog.dismiss();
                // On failure the list is left as it was, and the user sees the server's message in
                // a dialog instead.
                if (response == null) {
                    // No reply at all (a network failure or an empty body).
                    Common.alert(MyMarkActivity.this, "系统发生错误");
                } else if (response.isSuccess()) {
                    render(response);
                } else {
                    // 第一：默认初始化
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyMarkActivity.this);
                    // 第二：设置各种属性
                    builder.setTitle("信息").setMessage(response.getMessage())
                            .setIcon(R.drawable.ic_launcher).setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Only the condition "charge" makes the confirm button open
                                    // MoneyActivity; any other condition just closes the dialog.
                                    if (response.getCondition().equals("charge")) {
                                        Intent intent = new Intent();
                                        intent.setClass(MyMarkActivity.this, MoneyActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                    // 第三：调用create()方法，创建对话框
                    builder.create().show();
                }
                // Cleared on every branch, so a failed fetch does not block retries.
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
        // This default title is overwritten for two content values: with 2 items, "iapply" gives
        // "我想合作：2", "applyme" gives "想合作我：2", and any other value keeps "我的关注：2".
        setTitle("我的关注："+items.size());
        if (content.equals("iapply")){
            setTitle("我想合作："+items.size());
        }
        if (content.equals("applyme")){
            setTitle("想合作我："+items.size());
        }
        allAdapter = new MarkAdapter(this, items);
        allAdapter.setChangedHandler(new MarkAdapter.Changed(){
            @Override
            public void view(MarkSummary item) {
                getIt(item.getId());
            }
        });
        alllist.setAdapter(allAdapter);
    }
    /**
     * The id is sent under the extra name "pid", not "id" as the sibling screens use.
     */
    private void getIt(Integer pid){
        Intent intent = new Intent();
        intent.setClass(MyMarkActivity.this, ChanceViewActivity.class);
        intent.putExtra("pid", pid);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports RESULT_CANCELED with an empty Intent and finishes without calling
            // super.
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
