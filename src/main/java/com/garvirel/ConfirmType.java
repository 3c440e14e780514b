/*
 * Lets the user walk a tree of types one level at a time and pick one to start a new demand.
 * curType holds the name of the level shown, with "" as the root; every move sets it and calls
 * loadAllData, which fetches that level's children in the background and passes them to renderAll
 * to rebuild the list. Moving down records each child's parent in parents, which the back button,
 * the menu action and the back key use to climb one level. Selecting an item opens DemandActivity,
 * and a 666 result from it is passed on as this activity's own result.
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
import android.widget.TextView;

import com.garvirel.core.model.GetChildTypeResponse;
import com.garvirel.core.model.Type;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class ConfirmType extends AppCompatActivity {
    ProgressDialog progressDialog;
    TextView typeTitleTxt = null;
    // child type name -> parent type name, used to walk back up the tree
    HashMap<String, String> parents = new HashMap<>();
    /**
     * Sent as the parent name in getChildType; "" fetches the top level.
     */
    private String curType = "";
    LinearLayoutManager allLayoutManager = null;
    private RecyclerView alllist = null;
    private SingleTreeAdapter allAdapter;
    /**
     * Returned as the "changed" extra when the activity is left from the top level.
     */
    Boolean changed = false;
    String from = "";
    /**
     * Request code for DemandActivity, matched in onActivityResult.
     */
    private Integer COMPLETE_DEMAND_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_type);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        alllist = (RecyclerView) findViewById(R.id.id_type_list);
        allLayoutManager = new LinearLayoutManager(this);
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alllist.setLayoutManager(allLayoutManager);
        alllist.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        TextView roottitle = (TextView) findViewById(R.id.type_roottitle);
        roottitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumping to the root resets curType but keeps the parents entries, so later back
                // steps still resolve names met before.
                curType = "";
                typeTitleTxt.setText(curType);
                loadAllData();
            }
        });

        typeTitleTxt = (TextView) findViewById(R.id.alltitle);

        Button goBack = (Button) findViewById(R.id.goback);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the top level curType has no parent entry, so this button does nothing there.
                if (parents.get(curType) != null) {
                    curType = parents.get(curType);
                    typeTitleTxt.setText(curType);
                    loadAllData();
                }
            }
        });
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        if (from == null)
            from = "";
        setTitle("发布我的需求");
        loadAllData();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs for any menu item, not only home: inside the tree it climbs one level, at the top
        // it finishes cancelled with the changed flag.
        if (parents.get(curType) != null) {
            curType = parents.get(curType);
            typeTitleTxt.setText(curType);
            loadAllData();
            return false;
        } else {
            Intent intent = new Intent();
            intent.putExtra("changed", this.changed);
            setResult(RESULT_CANCELED, intent);
            finish();
            return true;
        }
    }

    /**
     * Each call makes a new progress dialog and a new task; curType is read when the task runs on
     * the worker thread, not when loadAllData is called.
     */
    private void loadAllData() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("拼命加载中······");
        progressDialog.show();
        new AsyncTask<Void, Void, GetChildTypeResponse>() {

            @Override
            protected GetChildTypeResponse doInBackground(Void... params) {

                Call<GetChildTypeResponse> call = ServiceFactory.get(AccountService.class).getChildType(
                        curType, WoyaoooApplication.userId, "");
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final GetChildTypeResponse response) {
                progressDialog.dismiss();
                // A failed or empty reply leaves the previous list on screen.
                if (response == null)
                    return;
                renderAll(response.getTypeList());
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        }.execute();

    }

    private void renderAll(ArrayList<Type> ts) {
        // Each type becomes a map of strings; numeric fields are turned into text with + ""
        // because the map holds strings only.
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Type t : ts) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("no", t.getNo());
            item.put("name", t.getName());
            item.put("example", t.getExample());
            item.put("intention_fee", t.getIntention_fee() + "");
            item.put("refer_fee", t.getRefer_fee() + "");
            item.put("description", t.getDescription());
            item.put("image", t.getImage());
            item.put("childs", t.getChilds() + "");
            list.add(item);
        }
        // A new adapter replaces the old one on every load, so the handlers below always act on
        // the level just fetched.
        allAdapter = new SingleTreeAdapter(this, list);
        allAdapter.setChangedHandler(new SingleTreeAdapter.Changed() {
            @Override
            public void itemSelected(Map<String, String> item) {
                // The chosen type's fields go to DemandActivity as a new demand, marked with
                // "from" set to "chance" and is_new true.
                Intent intent = new Intent();
                intent.putExtra("from", "chance");
                intent.putExtra("is_new", true);
                intent.putExtra("type", item.get("no"));
                intent.putExtra("type_name", item.get("name"));
                intent.putExtra("example", item.get("example"));
                intent.putExtra("description", item.get("description"));
                intent.putExtra("intention_fee", item.get("intention_fee"));
                intent.putExtra("refer_fee", item.get("refer_fee"));
                intent.setClass(ConfirmType.this, DemandActivity.class);
                startActivityForResult(intent, COMPLETE_DEMAND_CODE);
            }

            @Override
            public void itemGetChildren(Map<String, String> item) {
                // The current level is recorded as the parent before moving down; names are the
                // keys, so a name reached under two parents keeps the last parent recorded.
                parents.put(item.get("name"), curType);
                curType = item.get("name");
                typeTitleTxt.setText(curType);
                loadAllData();
            }
        });
        alllist.setAdapter(allAdapter);
    }

    @Override
    protected void onDestroy() {
        // A load still running would otherwise leave its dialog on a window that is gone.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 666 result from the demand screen is handled; any other result leaves this screen
        // open at its current level.
        if (requestCode == COMPLETE_DEMAND_CODE && resultCode == 666) {
            Intent intent = new Intent();
            Integer demand_id = data.getIntExtra("demand_id", 0);
            // A demand_id of 0 means no demand was created, so the caller gets a cancelled result
            // with changed false; any other id is passed on with code 666 and changed true.
            if (demand_id == 0) {
                intent.putExtra("demand_id", demand_id);
                intent.putExtra("changed", false);
                setResult(RESULT_CANCELED, intent);
            } else {
                intent.putExtra("demand_id", demand_id);
                intent.putExtra("changed", true);
                setResult(666, intent);
            }
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back climbs one level like the back button, without calling the super handler; at the
        // top it finishes cancelled with the changed flag.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (parents.get(curType) != null) {
                curType = parents.get(curType);
                typeTitleTxt.setText(curType);
                loadAllData();
                return false;
            } else {
                Intent intent = new Intent();
                intent.putExtra("changed", this.changed);
                setResult(RESULT_CANCELED, intent);
                finish();
                return true;
            }
        } else
            return super.onKeyDown(keyCode, event);
    }
}
