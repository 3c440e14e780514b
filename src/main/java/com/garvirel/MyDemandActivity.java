/*
 * Shows the signed-in user's demand list in a vertical RecyclerView and opens DemandNewActivity
 * either to create a demand or to edit a tapped one. onCreate sets up the toolbar, the list and
 * two add buttons, then calls loadData. loadData fetches the list on a background AsyncTask and
 * hands the result to render on the UI thread. The task field acts as a busy flag, so only one
 * fetch runs at a time. When DemandNewActivity returns under either request code and reports a
 * change, the list is fetched again; setDefaultMatch also refetches after a successful profile
 * update.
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

import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.GetMyDemandResponse;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

/**
 * 显示需求
 *
 */
public class MyDemandActivity  extends AppCompatActivity {

    /**
     * Spinner shown while loadData's fetch runs; a new one is created for each fetch and dismissed
     * in onPostExecute or onCancelled.
     */
    ProgressDialog progressDialog;
    ArrayList<HashMap<String, String>> mapList;

    private DemandAdapter allAdapter;
    private RecyclerView alllist = null;
    LinearLayoutManager allLayoutManager = null;
    /**
     * Set to true after a returning editor reports a change.
     */
    private boolean changed = false;
    String type;
    /**
     * Request codes passed to startActivityForResult so onActivityResult can recognise returns
     * from the edit path (300) and the create path (400); both lead to the same reload check.
     */
    private Integer GET_CODE = 300;
    private Integer ADD_CODE = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mydemand);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

        alllist = (RecyclerView) findViewById(R.id.need_items);

        allLayoutManager = new LinearLayoutManager(this);
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alllist.setLayoutManager(allLayoutManager);
        alllist.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // Both add buttons start the same create flow with identical extras: is_new true and no
        // id, unlike getIt, which sends is_new false together with an id.
        Button addnew = (Button) findViewById(R.id.mydemand_add);
        addnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyDemandActivity.this, DemandNewActivity.class);
                intent.putExtra("is_new", true);
                intent.putExtra("from", "mydemand_add");
                startActivityForResult(intent, ADD_CODE);
            }
        });

        ((Button) findViewById(R.id.id_mydemand_addnew)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyDemandActivity.this, DemandNewActivity.class);
                intent.putExtra("is_new", true);
                intent.putExtra("from", "mydemand_add");
                startActivityForResult(intent, ADD_CODE);
            }
        });

        // Initial fetch; the list stays empty until the background task delivers its response.
        loadData();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) { //点击向上导航
        finish();
        return true;
    }

    /**
     * Non-null while a fetch is in flight; loadData then returns at once, so triggers that arrive
     * during loading are dropped rather than queued. It is cleared in onPostExecute, not in
     * onCancelled.
     */
    private AsyncTask<Void, Void, GetMyDemandResponse> task = null;
    private void loadData() {
        if (task != null) {
            return;
        }
        progressDialog = new ProgressDialog(MyDemandActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取数据······");
        progressDialog.show();
        task = new AsyncTask<Void, Void, GetMyDemandResponse>() {

            @Override
            protected GetMyDemandResponse doInBackground(Void... params) {
                AccountService service = ServiceFactory.get(AccountService.class);
                // The second argument goes to getMyDemand as the string "true", not as a boolean.
                Call<GetMyDemandResponse> call = service.getMyDemand(WoyaoooApplication.userId, "true");
                try {
                    // execute() runs the request synchronously on this background thread, and
                    // body() is the parsed response object.
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached only after an IOException, so onPostExecute then receives null.
                return null;
            }
            @Override
            protected void onPostExecute(final GetMyDemandResponse response) {
                progressDialog.dismiss();
                render(response);
                // Cleared after rendering so that the next loadData call can start a new fetch.
                task = null;
            }
            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };
        task.execute((Void) null);
    }
    private void render(final GetMyDemandResponse response) {
        // the request failed; keep the current list
        if (response == null) {
            return;
        }
        // The title carries the item count; for example, three demands give "我的业务(3)".
        setTitle("我的业务("+response.getContent().size()+")");
        // A new adapter is built on every render instead of updating the old one, so each fetch
        // replaces the whole list.
        allAdapter = new DemandAdapter(this, response.getContent());
        // Tapping an item reports its id, which getIt uses to open that demand for editing.
        allAdapter.setChangedHandler(new DemandAdapter.Changed(){
            @Override
            public void view(Integer id, View v) {
                getIt(id, v);
            }
        });
        alllist.setAdapter(allAdapter);
    }

    /**
     * Opens an existing demand with is_new false and its id, under GET_CODE so that the return
     * goes through the reload check.
     */
    private void getIt(Integer id, View v) {
        Intent intent = new Intent();
        intent.setClass(MyDemandActivity.this, DemandNewActivity.class);
        intent.putExtra("from", "mydemand");
        intent.putExtra("is_new", false);
        intent.putExtra("id", id);
        startActivityForResult(intent,GET_CODE);
    }

    /**
     * Saves demand_id to the server as the profile attribute "demand_id", shows any non-empty
     * message from the server, and reloads the list when the server reports success.
     */
    public void setDefaultMatch(final Integer demand_id){
        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                AccountService service = ServiceFactory.get(AccountService.class);
                // The id is turned into a string by concatenation, so for example 42 is sent as
                // "42".
                Call<BaseResponse> call = service.setProfileAttr(WoyaoooApplication.userId, "demand_id", ""+demand_id);
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final BaseResponse response) {
                // A null response, which is what an IOException produces, is ignored without any
                // message.
                if (response != null) {
                    if (!response.getMessage().equals("")) {
                        Common.alert(MyDemandActivity.this, response.getMessage());
                    }
                    if(response.isSuccess()) {
                        loadData();
                    }
                }
            }
            @Override
            protected void onCancelled() {
            }
        }.execute((Void) null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == GET_CODE) || (requestCode ==ADD_CODE)) {
            // The default is true, so a result Intent without a "changed" extra still counts as a
            // change and triggers a reload.
            Boolean newChange = Boolean.valueOf(data.getBooleanExtra("changed", true));
            if (newChange) {
                loadData();
                changed = true;
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_CANCELED with an empty Intent and finishes, returning false instead of
        // passing the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
