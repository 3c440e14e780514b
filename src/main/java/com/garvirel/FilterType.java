/*
 * Lets the user pick up to three types from a tree fetched level by level through AccountService.
 * The top list holds the chosen types in a NewFilterAapter seeded from the "type_list" extra. The
 * lower list shows the children of the level named by curType in a SingleTreeAdapter rebuilt by
 * renderAll. Picking a type adds it unless it is already chosen or three are held, and opening a
 * type with children descends and records the way back in parents. The up button and back key
 * first climb one level, and only close the screen at a level with no recorded parent.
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
import com.garvirel.core.model.KeyValue;
import com.garvirel.core.model.KeyValueList;
import com.garvirel.core.model.Type;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class FilterType extends AppCompatActivity {

    private RecyclerView popList = null;
    private NewFilterAapter mAdapter;
    private SingleTreeAdapter allAdapter;
    LinearLayoutManager mLayoutManager = null;
    LinearLayoutManager allLayoutManager = null;
    private RecyclerView alllist = null;
    TextView typeTitleTxt = null;
    ProgressDialog progressDialog;
    /**
     * Set when either list reports a change; only the up button returns it.
     */
    Boolean changed = false;

    /**
     * Maps a type name to the name of the level it was entered from; a first-level type maps to
     * "", so climbing from it reloads the root.
     */
    HashMap<String, String> parents = new HashMap<>();
    /**
     * Name of the level shown; "" is the root and is sent to getChildType as the parent.
     */
    private String curType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_filter_type);

        //1. 设置actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();     //得到actionbar
        actionBar.setDisplayShowHomeEnabled(true);       //显示图标
        actionBar.setDisplayHomeAsUpEnabled(true);       //设置返回箭头
        actionBar.setDisplayShowCustomEnabled(true);

        //2. 显示已选择项目
        popList = (RecyclerView) findViewById(R.id.recyclerType);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        popList.setLayoutManager(mLayoutManager);

        //3. 显示所有的项目
        alllist = (RecyclerView) findViewById(R.id.id_type_list);
        allLayoutManager = new LinearLayoutManager(this);
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alllist.setLayoutManager(allLayoutManager);
        alllist.addItemDecoration(new DividerItemDecoration(FilterType.this, LinearLayoutManager.VERTICAL));

        //4. 其他事件
        TextView root_titile = (TextView) findViewById(R.id.type_roottitle);
        root_titile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curType = "";
                // Going to the root resets the heading, while parents keeps its links, so later
                // climbs still work.
                typeTitleTxt.setText(curType);
                loadAllData();
            }
        });
        typeTitleTxt = (TextView) findViewById(R.id.alltitle);
        Button gobackBtn = (Button) findViewById(R.id.goback);
        gobackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (parents.get(curType) != null) {
                    curType = parents.get(curType);
                    typeTitleTxt.setText(curType);
                    loadAllData();
                }
            }
        });
        Button finishCondction = (Button) findViewById(R.id.filter_type_finish);
        finishCondction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                KeyValueList selectionList = FilterType.this.mAdapter.getSelectionKeyValue();
                intent.putExtra("result", selectionList);
                // Returns the chosen types as "result" under code 666; the changed flag is not
                // added here.
                FilterType.this.setResult(666, intent);
                FilterType.this.finish();
            }
        });
        this.setTitle("请选择资源");

        Intent intent = this.getIntent();
        KeyValueList typeList = (KeyValueList) intent.getExtras().get("type_list");
        // An optional "title" extra replaces the default title set just above.
        String title = intent.getStringExtra("title");
        if (title != null) {
            this.setTitle(title);
        }
        mAdapter = new NewFilterAapter(this, typeList.getContent(), typeList.getContent());
        mAdapter.setChangedHandler(new NewFilterAapter.Changed() {
            @Override
            public void dataChanged() {
                changed = true;
            }
        });
        popList.setAdapter(mAdapter);

        // There is no alternate first load; every level, the first included, comes from
        // loadAllData.
        loadAllData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, the up arrow included, first climbs one level. For example, at root →
        // A → B, two presses show A and then the root, and a third closes the screen.
        if (parents.get(curType) != null) {
            curType = parents.get(curType);
            typeTitleTxt.setText(curType);
            loadAllData();

            return false;
        }


        Intent intent = new Intent();
        intent.putExtra("changed", changed);
        FilterType.this.setResult(RESULT_CANCELED, intent);
        FilterType.this.finish();
        return true;
    }

    private void loadAllData() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("拼命加载中······");
        progressDialog.show();

        AsyncTask<Void, Void, GetChildTypeResponse> task = new AsyncTask<Void, Void, GetChildTypeResponse>() {
            @Override
            protected GetChildTypeResponse doInBackground(Void... params) {
                AccountService service = ServiceFactory.get(AccountService.class);
                // curType is read when the task runs, so callers set it before calling
                // loadAllData.
                Call<GetChildTypeResponse> call = service.getChildType(curType, WoyaoooApplication.userId, "filter");
                try {
                    // A non-success status gives a null body and an IOException becomes null; both
                    // leave the list unchanged.
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GetChildTypeResponse result) {
                progressDialog.dismiss();
                if (result == null) {
                    return;
                }
                ArrayList<Type> types = result.getTypeList();
                renderAll(types);
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };
        task.execute();
    }

    private void renderAll(ArrayList<Type> types) {
        ArrayList<Map<String, String>> contentList = new ArrayList<>();
        for (Type entry : types) {
            Map<String, String> item = new HashMap<>();
            item.put("no", entry.getNo());
            item.put("name", entry.getName());
            item.put("description", entry.getDescription());
            item.put("image", entry.getImage());
            item.put("childs", "" + entry.getChilds());
            // The selectable flag is stored under the key "selected" here; toString needs
            // getSelectable to be non-null.
            item.put("selected", entry.getSelectable().toString());
            contentList.add(item);
        }

        allAdapter = new SingleTreeAdapter(this, contentList);
        allAdapter.setChangedHandler(new SingleTreeAdapter.Changed() {
            @Override
            public void itemSelected(Map<String, String> item) {
                // The duplicate check on "no" runs before the limit check, so tapping an already
                // chosen type at the limit returns silently rather than showing the alert.
                KeyValueList selectList = mAdapter.getSelectionKeyValue();
                for (KeyValue data : selectList.getContent()) {
                    if (data.getNo().equals(item.get("no"))) {
                        return;
                    }
                }

                // At most three types are kept: with three chosen, a fourth pick shows an alert
                // and is dropped.
                if (mAdapter.getSelectionKeyValue().getContent().size() >= 3) {
                    Common.alert(FilterType.this, "最多选择3个");
                    return;
                }
                mAdapter.AddNewOne(item);
                mAdapter.notifyDataSetChanged();
                changed = true;
            }

            @Override
            public void itemGetChildren(Map<String, String> item) {
                // The parent link is stored under the child's name before curType moves to it;
                // reversing the order would map the child to itself.
                parents.put(item.get("name"), curType);
                curType = item.get("name");
                typeTitleTxt.setText(curType);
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
            // The back key climbs like the up button, but when no parent is recorded it closes
            // with an empty intent, without the changed flag.
            if (parents.get(curType) != null) {
                curType = parents.get(curType);
                typeTitleTxt.setText(curType);
                loadAllData();

                return false;
            }

            setResult(RESULT_CANCELED, new Intent());
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
