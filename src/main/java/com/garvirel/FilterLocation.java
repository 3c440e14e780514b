/*
 * Lets the user pick up to ten areas from a region tree fetched one level at a time through
 * AreaService. The top list holds the current choices in a NewFilterAapter seeded from the
 * "include" extra. The lower list shows the children of the area whose id is in curlocation,
 * rebuilt by renderAll after each fetch. Choosing an area appends it unless ten are already
 * chosen, and opening an area with children descends while parents records the way back. The
 * finish button returns the choices and the changed flag under result code 666.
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

import com.garvirel.core.model.Area;
import com.garvirel.core.model.AreaResponse;
import com.garvirel.core.model.Demand;
import com.garvirel.core.model.KeyValueList;
import com.garvirel.core.service.AreaService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class FilterLocation extends AppCompatActivity {

    TextView locationtitle = null;
    /**
     * Maps an area id to the id of the area it was entered from; ids, not names, are the keys
     * here, and a first-level area maps to "" for the root.
     */
    HashMap<String, String> parents = new HashMap<>();
    /**
     * Id of the area being listed; "" stands for the root and is sent to getArea as the parent.
     */
    private String curlocation = "";
    private RecyclerView chosenList = null;
    private NewFilterAapter chosenAdapter;
    private TreeAdapter allAdapter;
    private RecyclerView alllist = null;
    /**
     * Set by edits in either list, and reported by the finish and up paths.
     */
    boolean changed = false;
    ProgressDialog progressDialog;
    private String from = "";

    private Demand demand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_location);

        //1. 设置actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();     //得到actionbar
        actionBar.setDisplayShowHomeEnabled(true);       //显示图标
        actionBar.setDisplayHomeAsUpEnabled(true);       //设置返回箭头
        actionBar.setDisplayShowCustomEnabled(true);
        setTitle("选择合作地区");     //设置显示的文字
        //2. 显示已选择项目
        chosenList = (RecyclerView) findViewById(R.id.recyclerLocation);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chosenList.setLayoutManager(mLayoutManager);

        //3. 显示所有的项目
        alllist = (RecyclerView) findViewById(R.id.id_location_list);
        LinearLayoutManager allLayoutManager = new LinearLayoutManager(this);
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alllist.setLayoutManager(allLayoutManager);
        alllist.addItemDecoration(new DividerItemDecoration(FilterLocation.this, LinearLayoutManager.VERTICAL));

        //4. 其他事件
        TextView root_titile = (TextView) findViewById(R.id.roottitle);
        root_titile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curlocation = "";
                // Returning to the root clears the heading, while parents keeps its links.
                locationtitle.setText("");
                loadAllData();
            }
        });
        locationtitle = (TextView) findViewById(R.id.alltitle);
        Button finishCondction = (Button) findViewById(R.id.finishlocation);
        finishCondction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("changed", changed);
                KeyValueList selectionList = chosenAdapter.getSelectionKeyValue();
                intent.putExtra("result", selectionList);
                FilterLocation.this.setResult(666, intent);
                FilterLocation.this.finish();
            }
        });
        Button gobackBtn = (Button) findViewById(R.id.goback);
        gobackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing at a level with no recorded parent, such as the root.
                if (parents.get(curlocation) != null) {
                    curlocation = parents.get(curlocation);
                    locationtitle.setText("");
                    loadAllData();
                }
            }
        });

        // The "include" extra must be present, since its content seeds the chosen list directly.
        KeyValueList locationList = (KeyValueList) this.getIntent().getExtras().get("include");
        chosenAdapter = new NewFilterAapter(this, locationList.getContent(), locationList.getContent());
        chosenAdapter.setChangedHandler(new NewFilterAapter.Changed() {
            @Override
            public void dataChanged() {
                changed = true;
            }
        });
        chosenList.setAdapter(chosenAdapter);

        loadAllData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        intent.putExtra("changed", changed);
        FilterLocation.this.setResult(RESULT_CANCELED, intent);
        FilterLocation.this.finish();
        return true;
    }

    private void loadAllData() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("拼命加载中······");
        progressDialog.show();

        AsyncTask<Void, Void, AreaResponse> task = new AsyncTask<Void, Void, AreaResponse>() {
            @Override
            protected AreaResponse doInBackground(Void... params) {
                AreaService service = ServiceFactory.get(AreaService.class);
                // The last two arguments are fixed strings for this screen; only curlocation
                // changes between calls.
                Call<AreaResponse> call = service.getArea(curlocation, WoyaoooApplication.userId, "no", "filter");
                AreaResponse areaResponse = null;
                try {
                    // On an IOException or a non-success status the result stays null, and the
                    // list is left as it was.
                    areaResponse = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return areaResponse;
            }

            @Override
            protected void onPostExecute(AreaResponse result) {
                if (result != null) {
                    renderAll(result.getContent());
                }
                // The dialog is dismissed after rendering, whether or not a result arrived.
                progressDialog.dismiss();
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };
        task.execute();
    }

    private void renderAll(ArrayList<Area> content) {
        List<Map<String, String>> contentList = new ArrayList<>();
        for (Area area : content) {
            Map<String, String> item = new HashMap<>();
            // The numeric id is turned into text, e.g. 42 becomes "42", so it can serve both as a
            // map value and as the next curlocation.
            item.put("no", "" + area.getId());
            item.put("name", area.getName());
            item.put("description", area.getDescription());
            // Every area row gets "choose" set to "true"; no per-area flag is read from the
            // response.
            item.put("choose", "true");
            item.put("childs", "" + area.getChilds());
            contentList.add(item);
        }
        allAdapter = new TreeAdapter(this, contentList);
        allAdapter.setChangedHandler(new TreeAdapter.Changed() {
            @Override
            public void itemSelected(Map<String, String> item) {
                KeyValueList selectionList = chosenAdapter.getSelectionKeyValue();
                // The limit is checked against the current selection before adding, so the tenth
                // item is accepted and the eleventh shows a snackbar instead; duplicates are not
                // checked here.
                if (selectionList.getContent().size() >= 10) {
                    Common.showSnack(FilterLocation.this, alllist, "最多选择10个");
                    return;
                }
                chosenAdapter.AddNewOne(item);
                chosenAdapter.notifyDataSetChanged();
                changed = true;
            }

            @Override
            public void itemGetChildren(Map<String, String> item) {
                // The parent link is stored before curlocation moves to the child. The heading
                // shows the name, while navigation uses the id.
                parents.put(item.get("no"), curlocation);
                curlocation = item.get("no");
                locationtitle.setText(item.get("name"));
                loadAllData();
            }
        });
        alllist.setAdapter(allAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key closes with an empty intent, so the changed flag is dropped on
            // this path.
            setResult(RESULT_CANCELED, new Intent());
            FilterLocation.this.finish();
            return false;
        }

        //继续执行父类其他点击事件
        return super.onKeyDown(keyCode, event);
    }
}
