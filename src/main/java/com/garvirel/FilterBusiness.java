/*
 * Lets the user pick business categories: a tree of categories is loaded from the server one level
 * at a time into `alllist`, and the chosen entries collect in `popList`, which is seeded from the
 * "business" extra. `curcategory` names the level being shown, and `parents` records how each
 * level was reached so the go-back button can climb out again. A keyword search replaces the tree
 * list with the server's matches without changing `curcategory`. Each load runs its network call
 * in an `AsyncTask` background step and renders on the main thread in `onPostExecute`. Confirming
 * returns the selection with result code 666, while Up or back cancels.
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
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvirel.core.model.BusinessCategory;
import com.garvirel.core.model.GetBusinessCategoryResponse;
import com.garvirel.core.model.KeyValueList;
import com.garvirel.core.service.BusinessCategoryService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class FilterBusiness extends AppCompatActivity {
    /**
     * `popList` shows the current selection held by `mAdapter`, and `alllist` shows one level of
     * the category tree through `allAdapter`.
     */
    private RecyclerView popList = null;
    LinearLayoutManager mLayoutManager = null;
    LinearLayoutManager allLayoutManager = null;
    private TreeAdapter allAdapter;
    private RecyclerView alllist = null;
    private NewFilterAapter mAdapter;
    TextView catgorytitle = null;
    /**
     * Maps a category number to the `curcategory` value that was current when that category was
     * opened, so each entry points one level up.
     */
    HashMap<String, String> parents = new HashMap<String, String>();
    /**
     * An empty string means the top level, and this value is sent to `getChildCategory` as the
     * level to list.
     */
    private String curcategory = "";
    ProgressDialog progressDialog;
    /**
     * Set to true whenever the selection changes, either through the adapter callback or by adding
     * an item from the tree.
     */
    Boolean changed = false;
    private SearchView mSearchView;
    private String from  =  "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_business);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowCustomEnabled(true);

        popList = (RecyclerView) findViewById(R.id.recyclerBusiness);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        popList.setLayoutManager(mLayoutManager);

        alllist = (RecyclerView) findViewById(R.id.id_category_list);
        allLayoutManager = new LinearLayoutManager(this);
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alllist.setLayoutManager(allLayoutManager);
        alllist.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL));
        TextView ti = (TextView) findViewById(R.id.roottitle);
        ti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the top level; entries in `parents` are kept and are
                // overwritten when a category is opened again.
                curcategory = "";
                catgorytitle.setText("");
                loadAllData();
            }
        });
        mSearchView = (SearchView) findViewById(R.id.searchView);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            public boolean onQueryTextSubmit(String query) {
                loadSearch(query);

                return false;
            }
        });


        catgorytitle = (TextView) findViewById(R.id.alltitle);

        Button goback = (Button) findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup is null when the current level has no recorded parent, as at start-up
                // with `""` and an empty map, so the button then does nothing. For example,
                // opening "12" from the root and then "34" stores {"12":"", "34":"12"}, and two
                // presses lead back to "12" and then to "".
                if (parents.get(curcategory) != null) {
                    curcategory = parents.get(curcategory);
                    catgorytitle.setText("");
                    loadAllData();
                }
            }
        });
        Button addNext = (Button) findViewById(R.id.add_next);
        addNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection goes back under "result" with result code 666 rather than
                // `RESULT_OK` (-1), so the caller has to test for 666.
                Intent i = new Intent();
                KeyValueList list = mAdapter.getSelectionKeyValue();
                i.putExtra("result", list);
                setResult(666, i);
                finish();
            }
        });
        Intent intent = getIntent();
        String title = "请选择合作行业";
        setTitle(title);

        // The caller must supply a `KeyValueList` under "business"; its content is passed as both
        // list arguments of the selection adapter.
        KeyValueList selectedlist =(KeyValueList) intent.getExtras().get("business");
        mAdapter = new NewFilterAapter(this, selectedlist.getContent(), selectedlist.getContent());
        mAdapter.setChangedHandler(new NewFilterAapter.Changed() {
            @Override
            public void dataChanged() {
                changed = true;
            }
        });
        popList.setAdapter(mAdapter);
        loadAllData();
    }

    /**
     * Every options item, including the Up arrow, cancels without returning a selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = new Intent();
        setResult(RESULT_CANCELED, i);
        finish();
        return true;
    }

    /**
     * `curcategory` is read when the background step runs, so the level shown is the one current
     * at execution time. A null response, caused by an `IOException`, leaves the current list as
     * it is without any message.
     */
    private void loadAllData() {
        AsyncTask<Void, Void, GetBusinessCategoryResponse> loadAllRecords = new AsyncTask<Void, Void, GetBusinessCategoryResponse>() {
            @Override
            protected GetBusinessCategoryResponse doInBackground(Void... params) {
                // Passes the level to list, the signed-in user id, and the literal arguments "no"
                // and "filter" as they stand.
                Call<GetBusinessCategoryResponse> call = ServiceFactory.get(BusinessCategoryService.class).getChildCategory(curcategory, WoyaoooApplication.userId, "no", "filter");
                try {
                    return call.execute().body();

                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

            }

            @Override
            protected void onPostExecute(GetBusinessCategoryResponse responseobject) {
                if (responseobject == null) {
                    return;
                }
                ArrayList<BusinessCategory> list = responseobject.getCategoryList();
                renderAll(list);
            }

            @Override
            protected void onCancelled() {
            }
        };
        loadAllRecords.execute();
    }

    /**
     * The spinner shown here is dismissed in both `onPostExecute` and `onCancelled`, so it closes
     * whether the task finishes or is cancelled.
     */
    private void loadSearch(final String key) {
        progressDialog = new ProgressDialog(FilterBusiness.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("拼命加载中······");
        progressDialog.show();
        AsyncTask<Void, Void, GetBusinessCategoryResponse> doSearch = new AsyncTask<Void, Void, GetBusinessCategoryResponse>() {
            @Override
            protected GetBusinessCategoryResponse doInBackground(Void... params) {
                Call<GetBusinessCategoryResponse> call = ServiceFactory.get(BusinessCategoryService.class).searchBusiness(key);
                try {
                    return call.execute().body();

                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

            }

            @Override
            protected void onPostExecute(GetBusinessCategoryResponse responseobject) {
                progressDialog.dismiss();
                mSearchView.clearFocus();
                // A null response only shows a snack message. Otherwise the title shows the key in
                // brackets and the matches replace the tree list.
                if (responseobject == null) {
                    Common.showSnack(FilterBusiness.this, catgorytitle, "没有搜到结果");
                } else {
                    catgorytitle.setText("[" + key + "]搜索");
                    ArrayList<BusinessCategory> list = responseobject.getCategoryList();
                    renderAll(list);
                }
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
                mSearchView.clearFocus();
            }
        };
        doSearch.execute();

    }

    /**
     * Turns each category into a string map with the keys "no", "name", "description" and
     * "childs", and the tree adapter reads these maps. Entries numbered "0" are skipped, and the
     * child value becomes a string by concatenation.
     */
    private void renderAll(ArrayList<BusinessCategory> list) {
        ArrayList<Map<String, String>> mData = new ArrayList<Map<String, String>>();
        for (BusinessCategory category : list) {
            if(category.getNo().equals("0")){
                continue;
            }
            Map<String, String> item = new HashMap<String, String>();
            item.put("no", category.getNo());
            item.put("name", category.getName());
            item.put("description", category.getDescription());
            item.put("childs", "" + category.getChilds());
            mData.add(item);
        }
        // A new adapter is built on every render, and its handler works on this activity's shared
        // fields.
        allAdapter = new TreeAdapter(this, mData);
        allAdapter.setChangedHandler(new TreeAdapter.Changed() {
            @Override
            public void itemSelected(Map<String, String> data) {
               // Counts the current selection before adding, so with 10 items already chosen a
               // further pick is refused with a message and the list stays at 10.
               if(mAdapter.getSelectionKeyValue().getContent().size()>=10){
                   Common.showSnack(FilterBusiness.this,alllist,"最多选择10个");
               }else {
                   mAdapter.AddNewOne(data);
                   mAdapter.notifyDataSetChanged();
                   changed = true;
               }
            }

            @Override
            public void itemGetChildren(Map<String, String> data) {
                // The parent must be recorded before `curcategory` moves, or go-back would lose
                // the way back to this level. Because search does not change `curcategory`,
                // opening a search result records the level that was shown before the search as
                // its parent.
                parents.put(data.get("no"), curcategory);
                curcategory = data.get("no");
                catgorytitle.setText(data.get("name"));
                loadAllData();
            }
        });
        alllist.setAdapter(allAdapter);
    }

    /**
     * The back key cancels in the same way as the options item, and `false` is returned after
     * `finish()` is called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//监控/拦截/屏蔽返回键
            Intent i = new Intent();
            setResult(RESULT_CANCELED, i);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
