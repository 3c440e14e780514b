/*
 * Lets the user pick fields from a category tree served by the account service: each level loads
 * behind a spinner, picked entries are added to the selection list, and that list is seeded from
 * the "category_list" extra. Levels are tracked by category name, which serves at once as the
 * request key, the shown title and the key in `parents`. The Up arrow and the back key first climb
 * one level, and they cancel only at a level with no recorded parent. Either confirm button
 * returns the selection with result code 666.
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

import com.garvirel.core.model.Category;
import com.garvirel.core.model.GetChildCategoryResponse;
import com.garvirel.core.model.KeyValueList;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class FilterCategory extends AppCompatActivity {
    private RecyclerView popList = null;
    LinearLayoutManager mLayoutManager = null;
    LinearLayoutManager allLayoutManager = null;
    private SingleTreeAdapter allAdapter;
    private RecyclerView alllist = null;
    private NewFilterAapter mAdapter;
    TextView categoryTitleTxt = null;
    /**
     * Maps a category name to the name of the level it was opened from, and `curCategory` holds a
     * name in the same form.
     */
    HashMap<String, String> parents = new HashMap<String, String>();
    /**
     * An empty string is the top level; the same value is also written into the title view.
     */
    private String curCategory = "";
    ProgressDialog progressDialog;
    Boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowCustomEnabled(true);

        popList = (RecyclerView) findViewById(R.id.recyclerCategory);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        popList.setLayoutManager(mLayoutManager);

        alllist = (RecyclerView) findViewById(R.id.id_type_list);
        allLayoutManager = new LinearLayoutManager(this);
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alllist.setLayoutManager(allLayoutManager);
        alllist.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL));
        TextView ti = (TextView) findViewById(R.id.type_roottitle);
        ti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curCategory = "";
                // Clears the title, since the top level's name is `""`.
                categoryTitleTxt.setText(curCategory);
                loadAllData();
            }
        });
        categoryTitleTxt = (TextView) findViewById(R.id.alltitle);
        Button goback = (Button) findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the current name has no recorded parent, which is the case at
                // start-up.
                if (parents.get(curCategory) != null) {
                    curCategory = parents.get(curCategory);
                    categoryTitleTxt.setText(curCategory);
                    loadAllData();
                }
            }
        });
        // Both buttons run identical handlers that return the selection.
        Button finish = (Button) findViewById(R.id.id_filter_category_confirm);
        Button done = (Button) findViewById(R.id.filter_type_finish);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                KeyValueList list = mAdapter.getSelectionKeyValue();
                i.putExtra("result", list);
                // Returns result code 666 rather than `RESULT_OK`, with the selection under
                // "result".
                setResult(666, i);
                finish();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                KeyValueList list = mAdapter.getSelectionKeyValue();
                i.putExtra("result", list);
                setResult(666, i);
                finish();
            }
        });
        Intent intent = getIntent();
        String title = "请选择合作领域";
        setTitle(title);

        // The caller must supply a `KeyValueList` under "category_list"; its content seeds both
        // list arguments of the selection adapter.
        KeyValueList selectlist = (KeyValueList) intent.getExtras().get("category_list");
        mAdapter = new NewFilterAapter(this, selectlist.getContent(), selectlist.getContent());
        mAdapter.setChangedHandler(new NewFilterAapter.Changed() {
            @Override
            public void dataChanged() {
                changed = true;
            }
        });
        popList.setAdapter(mAdapter);
        loadAllData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Inside a sub-level the Up arrow climbs one step and returns `false`. Only when no parent
        // is recorded does it cancel and finish.
        if (parents.get(curCategory) != null) {
            curCategory = parents.get(curCategory);
            categoryTitleTxt.setText(curCategory);
            loadAllData();
            return false;
        } else {
            Intent i = new Intent();
            // The `changed` flag is returned only on this path; cancelling with the back key sends
            // an empty intent.
            i.putExtra("changed", changed);
            setResult(RESULT_CANCELED, i);
            finish();
        }
        return true;
    }

    private void loadAllData() {
        // Each load opens a new spinner, and it is dismissed when the task finishes or is
        // cancelled.
        progressDialog = new ProgressDialog(FilterCategory.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("拼命加载中······");
        progressDialog.show();
        AsyncTask<Void, Void, GetChildCategoryResponse> loadAllRecords = new AsyncTask<Void, Void, GetChildCategoryResponse>() {
            @Override
            protected GetChildCategoryResponse doInBackground(Void... params) {
                // Sends the current name, the user id and an empty third argument.
                Call<GetChildCategoryResponse> call = ServiceFactory.get(AccountService.class).getChildCategory(curCategory, WoyaoooApplication.userId, "");
                try {
                    return call.execute().body();

                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

            }

            @Override
            protected void onPostExecute(GetChildCategoryResponse responseobject) {
                progressDialog.dismiss();
                // On a failed request the previous list stays in place.
                if (responseobject == null) {
                    return;
                }
                ArrayList<Category> list = responseobject.getCategoryList();
                renderAll(list);
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };
        loadAllRecords.execute();
    }

    /**
     * Builds the adapter's string maps, adding "image" and a "selected" value taken from
     * `getSelectable().toString()`. Unlike the business list, no entry is skipped.
     */
    private void renderAll(ArrayList<Category> list) {
        ArrayList<Map<String, String>> mData = new ArrayList<Map<String, String>>();
        for (Category category : list) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("no", category.getNo());
            item.put("name", category.getName());
            item.put("description", category.getDescription());
            item.put("image", category.getImage());
            item.put("childs", "" + category.getChilds());
            item.put("selected", category.getSelectable().toString());
            mData.add(item);
        }
        allAdapter = new SingleTreeAdapter(this, mData);
        allAdapter.setChangedHandler(new SingleTreeAdapter.Changed() {
            @Override
            public void itemSelected(Map<String, String> data) {
                    // No count limit is checked here, so every pick is added.
                    mAdapter.AddNewOne(data);
                    mAdapter.notifyDataSetChanged();
                    changed = true;
            }

            @Override
            public void itemGetChildren(Map<String, String> data) {
                // For example, opening "A" from the root stores {"A":""}, then sets `curCategory`
                // to "A", shows "A" as the title and loads its children.
                parents.put(data.get("name"), curCategory);
                curCategory = data.get("name");
                categoryTitleTxt.setText(curCategory);
                loadAllData();
            }
        });
        alllist.setAdapter(allAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result to the superclass; this activity takes no action on returned
        // results.
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//监控/拦截/屏蔽返回键
            // The back key climbs like the Up arrow and cancels only at a level without a recorded
            // parent.
            if (parents.get(curCategory) != null) {
                curCategory = parents.get(curCategory);
                categoryTitleTxt.setText(curCategory);
                loadAllData();
                return false;
            }
            Intent i = new Intent();
            setResult(RESULT_CANCELED, i);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
