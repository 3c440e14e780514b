/*
 * Lets the user build a list of chosen How entries by browsing a server-side tree one level at a
 * time. The top RecyclerView holds the current selection in a NewFilterAapter seeded from the
 * "how_list" extra. The lower one shows the children of the level named by curhow, rebuilt by
 * renderAll after each background fetch. Tapping a selectable row appends it to the selection, and
 * tapping a row with children descends, recording the way back in parents. The finish button
 * returns the selection under result code 666, while the up and back paths return RESULT_CANCELED.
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

import com.garvirel.core.model.GetChildHowResponse;
import com.garvirel.core.model.How;
import com.garvirel.core.model.KeyValueList;
import com.garvirel.core.service.HowService;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class FilterHow extends AppCompatActivity {

    private RecyclerView popList = null;

    /**
     * Owns the chosen items; the finish button reads them back with getSelectionKeyValue.
     */
    private NewFilterAapter mAdapter;

    /**
     * A fresh instance replaces it on every renderAll, so it only ever holds the level currently
     * shown.
     */
    private TreeAdapter allAdapter;

    LinearLayoutManager mLayoutManager = null;

    LinearLayoutManager allLayoutManager = null;

    private RecyclerView alllist = null;

    TextView howtitle = null;

    /**
     * Maps a level name to the name of the level it was entered from, filled in by
     * itemGetChildren; a first-level entry maps to "", so going back from it reloads the root.
     */
    HashMap<String, String> parents = new HashMap<>();

    /**
     * Name of the level being shown; "" means the root, and loadAllData sends it as the parent
     * whose children are fetched.
     */
    private String curhow = "";

    ProgressDialog progressDialog;

    /**
     * Set when either list reports a change, and returned as the "changed" extra by the up button.
     */
    Boolean changed = false;

    /**
     * Overwritten in onCreate from the "from" extra; it picks the first loading path and is also
     * passed to getChildHow.
     */
    private String from = "filter";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_how);

        //1. 设置actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();     //得到actionbar
        actionBar.setDisplayShowHomeEnabled(true);       //显示图标
        actionBar.setDisplayHomeAsUpEnabled(true);       //设置返回箭头
        actionBar.setDisplayShowCustomEnabled(true);

        //2. 显示已选择项目
        popList = (RecyclerView) findViewById(R.id.recyclerHow);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        popList.setLayoutManager(mLayoutManager);

        //3. 显示所有的项目
        alllist = (RecyclerView) findViewById(R.id.id_how_list);
        allLayoutManager = new LinearLayoutManager(this);
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alllist.setLayoutManager(allLayoutManager);
        alllist.addItemDecoration(new DividerItemDecoration(FilterHow.this, LinearLayoutManager.VERTICAL));

        //4. 其他事件
        TextView root_titile = (TextView) findViewById(R.id.how_roottitle);
        root_titile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumping to the root leaves parents as it is, so links recorded earlier stay
                // usable.
                curhow = "";
                howtitle.setText(curhow);
                loadAllData();
            }
        });
        howtitle = (TextView) findViewById(R.id.alltitle);
        TextView gobackBtn = (TextView) findViewById(R.id.goback);
        gobackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only steps up when the current level was reached through itemGetChildren. For
                // example, after root → A → B, parents holds B→A and A→"", so two presses show A
                // and then the root.
                if (parents.get(curhow) != null) {
                    curhow = parents.get(curhow);
                    howtitle.setText(curhow);
                    loadAllData();
                }
            }
        });
        Button finishCondction = (Button) findViewById(R.id.filter_how_finish);
        finishCondction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                KeyValueList selectionList = mAdapter.getSelectionKeyValue();
                intent.putExtra("result", selectionList);
                // The chosen items travel as the "result" extra; the "changed" flag is not added
                // on this path.
                FilterHow.this.setResult(666, intent);
                FilterHow.this.finish();
            }
        });
        setTitle("选择优先合作的需求");

        Intent intent = this.getIntent();
        from = intent.getStringExtra("from");
        KeyValueList howList = (KeyValueList) intent.getExtras().get("how_list");
        String typeNo = intent.getStringExtra("type");
        mAdapter = new NewFilterAapter(this, howList.getContent(), howList.getContent());
        mAdapter.setChangedHandler(new NewFilterAapter.Changed() {
            @Override
            public void dataChanged() {
                changed = true;
            }
        });
        popList.setAdapter(mAdapter);

        // When opened with "demand", the first load fetches by the type number from the intent;
        // every later navigation goes through loadAllData and curhow.
        if (from.equals("demand")) {
            loadTypeHow(typeNo);
        } else {
            loadAllData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles any options item, the up arrow included, by closing without a selection but
        // reporting whether anything changed.
        Intent intent = new Intent();
        intent.putExtra("changed", changed);
        FilterHow.this.setResult(RESULT_CANCELED, intent);
        FilterHow.this.finish();
        return true;
    }

    private void loadTypeHow(String typeno) {
        // Each load puts a new spinner dialog in the shared field, and the task dismisses it on
        // completion or cancellation.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("拼命加载中······");
        progressDialog.show();

        AsyncTask<Void, Void, GetChildHowResponse> task = new AsyncTask<Void, Void, GetChildHowResponse>() {
            @Override
            protected GetChildHowResponse doInBackground(Void... params) {
                HowService service = ServiceFactory.get(HowService.class);
                Call<GetChildHowResponse> call = service.getTypeHow(typeno, WoyaoooApplication.userId);
                try {
                    // A non-success status gives a null body, and an IOException is turned into
                    // null too; onPostExecute treats either as nothing to render and keeps the
                    // current list.
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

            }

            @Override
            protected void onPostExecute(GetChildHowResponse result) {
                progressDialog.dismiss();
                if (result == null) {
                    return;
                }
                renderAll(result.getHowList());
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };
        task.execute();
    }

    private void loadAllData() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("拼命加载中······");
        progressDialog.show();

        AsyncTask<Void, Void, GetChildHowResponse> task = new AsyncTask<Void, Void, GetChildHowResponse>() {
            @Override
            protected GetChildHowResponse doInBackground(Void... params) {
                HowService service = ServiceFactory.get(HowService.class);
                // curhow is read when the task runs, so callers set it before calling loadAllData.
                Call<GetChildHowResponse> call = service.getChildHow(curhow, WoyaoooApplication.userId, from);
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

            }

            @Override
            protected void onPostExecute(GetChildHowResponse result) {
                progressDialog.dismiss();
                if (result == null) {
                    return;
                }
                renderAll(result.getHowList());
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };
        task.execute();
    }

    /**
     * Converts each How into a string map with the keys the tree adapter reads, then installs a
     * new adapter whose callbacks either add to the selection or descend one level.
     */
    private void renderAll(ArrayList<com.garvirel.core.model.How> how) {
        List<Map<String, String>> contentList = new ArrayList<>();
        for (com.garvirel.core.model.How entry : how) {
            Map<String, String> item = new HashMap<>();
            item.put("no", entry.getNo());
            item.put("name", entry.getName());
            item.put("description", entry.getDescription());
            item.put("image", entry.getImage());
            // The child count is stored as text, e.g. 3 becomes "3", since every map value is a
            // String.
            item.put("childs", "" + entry.getChilds());
            // getSelectable must not be null here, because toString is called on it.
            item.put("selectable", entry.getSelectable().toString());
            contentList.add(item);
        }

        allAdapter = new TreeAdapter(this, contentList);
        allAdapter.setChangedHandler(new TreeAdapter.Changed() {
            @Override
            public void itemSelected(Map<String, String> item) {
                // The item map is handed straight to the selection adapter, and the view is
                // refreshed explicitly.
                mAdapter.AddNewOne(item);
                mAdapter.notifyDataSetChanged();
                changed = true;
            }

            @Override
            public void itemGetChildren(Map<String, String> item) {
                // The parent link must be stored before curhow is overwritten; reversing these
                // lines would map the child to itself.
                parents.put(item.get("name"), curhow);
                curhow = item.get("name");
                howtitle.setText(curhow);
                loadAllData();
            }
        });
        alllist.setAdapter(allAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Unlike the up button, the hardware back key returns an empty intent without the
            // "changed" flag.
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return false;
        }

        //继续执行父类其他点击事件
        return super.onKeyDown(keyCode, event);
    }
}
