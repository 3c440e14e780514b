/*
 * Lets the user walk a server-side business category tree and pick one entry, returning it to the
 * caller as a KeyValueList under "result". loadAllData fetches the children of curcategory and
 * loadSearch fetches keyword matches, each on an AsyncTask, and both feed renderAll, which builds
 * a fresh SingleTreeAdapter. Drilling down through the adapter records each child's parent number
 * and name in parents and parentNames, so the back button can climb one level. curcategory and
 * curcategory_name are the shared state that every load reads and every exit (item pick, menu
 * item, back key) writes into the result.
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
import com.garvirel.core.model.KeyValue;
import com.garvirel.core.model.KeyValueList;
import com.garvirel.core.service.BusinessCategoryService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ConfirmBusiness extends AppCompatActivity {
    /**
     * Replaced by a new adapter on every renderAll, so it only ever reflects the latest loaded
     * list.
     */
    private SingleTreeAdapter allAdapter;
    ProgressDialog  progressDialog;
    private SearchView mSearchView;
    TextView catgorytitle=null;
    /**
     * Keyed by child category number, valued by the number that was current when that child was
     * opened; the empty top-level number has no entry, so climbing stops there.
     */
    HashMap<String,String> parents =new HashMap<String,String>(); //记录当前节点的父节点
    /** Maps a child category number to the name of the category it was opened from. */
    HashMap<String,String> parentNames =new HashMap<String,String>();

    /**
     * Empty means the top level; loadAllData sends this value to the server when its background
     * task runs, so it must be set before the call.
     */
    private String curcategory="";            //显示当前显示的业务分类Id
    private String curcategory_name="";       //显示当前显示的业务分类名称
    LinearLayoutManager allLayoutManager=null;
    private RecyclerView alllist=null;
    private Button confirmbuzz_finish; //完成按钮


    Boolean changed=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_business);

        //设置toolbar OK
        Toolbar toolbar = (Toolbar) findViewById(R.id.confirmBuzz_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        //获取ActionBar
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        setTitle("筛选业务");


        //定义列表视图
        alllist = (RecyclerView)findViewById(R.id.id_confirmBuzz_category_list);
        allLayoutManager =new LinearLayoutManager(this);
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alllist.setLayoutManager(allLayoutManager);
        alllist.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));//添加分割线



        TextView tv=null;
        //主页按钮
        tv = (TextView) findViewById(R.id.confirmBuzz_roottitle);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the number is reset; the empty number asks the server for the top-level
                // children.
                curcategory = "";
                catgorytitle.setText("");
                loadAllData();
            }
        });

        mSearchView = (SearchView) findViewById(R.id.confirmBuzz_searchView);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                loadSearch(query);
                // Returning false tells SearchView the query was not fully handled, so its default
                // action also runs after loadSearch starts.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never triggers a request; only a submitted query does.
                return false;
            }
        });


        catgorytitle = (TextView) findViewById(R.id.confirmBuzz_alltitle);
        //返回按钮
        tv = (TextView) findViewById(R.id.confirmBuzz_goback);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A number with no recorded parent, such as the empty top-level one, makes the
                // press do nothing.
                if(null!=parents.get(curcategory)){
                    // The name lookup must come before the number is replaced, since both maps are
                    // keyed by the current number; swapping the lines would look up the name under
                    // the parent's number.
                    curcategory_name =parentNames.get(curcategory);
                    curcategory =parents.get(curcategory);
                    // The title is cleared rather than set to the parent's name.
                    catgorytitle.setText("");
                    loadAllData();
                }
            }
        });


        //完成按钮
        confirmbuzz_finish = (Button)findViewById(R.id.confirmbuzz_finish);
        confirmbuzz_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //设置标题
        setTitle("请选择所在行业");
        //加载数据
        loadAllData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, ends the activity with RESULT_CANCELED yet still
        // hands back the category currently shown, e.g. number "12" and its name after drilling
        // into "12", or an empty number at the top level.
        Intent intent = new Intent();
        KeyValueList result = new KeyValueList();
        ArrayList<KeyValue> kvs = new ArrayList<KeyValue>();
        KeyValue kv = new KeyValue();
        kv.setNo(curcategory);
        kv.setName(curcategory_name);
        kvs.add(kv);
        result.setContent(kvs);
        intent.putExtra("result", result);
        intent.putExtra("changed", true);
        setResult(RESULT_CANCELED, intent);
        finish();
        return true;
    }

    /**
     * 加载当前分类下的业务信息
     */
    private void loadAllData(){
        // A new dialog replaces the field each time, and onPostExecute dismisses whatever the
        // field holds when the response arrives.
        progressDialog =new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 提示信息
        progressDialog.setMessage("拼命加载中······");
        progressDialog.show();
        new AsyncTask<Void,Void,GetBusinessCategoryResponse>(){
            @Override
            protected GetBusinessCategoryResponse doInBackground(Void... params) {
                // Runs synchronously on the background thread; "yes" and "confirm" are fixed
                // arguments, and curcategory is read here, not when the task was created.
                Call<GetBusinessCategoryResponse> call= ServiceFactory.get(BusinessCategoryService.class)
                                    .getChildCategory(curcategory, WoyaoooApplication.userId, "yes","confirm");
                try {
                    Response<GetBusinessCategoryResponse> response = call.execute();
                    // Retrofit returns a null body for a non-success HTTP status, so such a
                    // response is handled like a network failure.
                    return response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                    return  null;
                }
            }

            @Override
            protected void onPostExecute(GetBusinessCategoryResponse mRs) {
                progressDialog.dismiss();
                // On failure the dialog closes and the previous list stays on screen unchanged.
                if (mRs == null) {
                    return;
                }
                renderAll(mRs.getCategoryList());
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        }.execute();



    }
    /**
     * 从服务器获取业务
     * @param keyword      关键字
     *
     */
    private void loadSearch(final String keyword) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 提示信息
        progressDialog.setMessage("拼命加载中······");
        progressDialog.show();

        new AsyncTask<Void, Void, GetBusinessCategoryResponse>() {
            @Override
            protected GetBusinessCategoryResponse doInBackground(Void... params) {

                // Only the keyword is sent; the current category plays no part in the query.
                Call<GetBusinessCategoryResponse> call= ServiceFactory.get(BusinessCategoryService.class)
                        .searchBusiness(keyword);
                try {
                    Response<GetBusinessCategoryResponse> response = call.execute();
                    return response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                    return  null;
                }
            }

            @Override
            protected void onPostExecute(GetBusinessCategoryResponse mRs) {
                progressDialog.dismiss();
                mSearchView.clearFocus();

                // Both a failed request and a non-success status end here with a no-results
                // snackbar; curcategory is left as it was, so the back key and the exits still
                // refer to the category shown before the search.
                if (mRs == null) {
                    Common.showSnack(ConfirmBusiness.this, mSearchView, "没有搜到结果");
                } else {
                    //设置标题
                    catgorytitle.setText("["+keyword+"]搜索");
                    renderAll(mRs.getCategoryList());
                }
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
                mSearchView.clearFocus();
            }
        }.execute();
    }

    //展示所有的子项
    private void renderAll(ArrayList<BusinessCategory> dataList){
        ArrayList<Map<String,String>> lstdata = new ArrayList<Map<String,String>>();

        // Entries numbered "0" are dropped; every other entry becomes a string map handed to
        // SingleTreeAdapter, with childs turned into its string form, e.g. 3 becomes "3".
        for(BusinessCategory entity:dataList){
            if(entity.getNo().equals("0")){
                continue;
            }
            Map<String ,String>  m = new HashMap<String,String>();
            m.put("no",entity.getNo());
            m.put("name",entity.getName());
            m.put("description",entity.getDescription());
            m.put("childs",""+entity.getChilds());
            lstdata.add(m);
        }
        allAdapter =new SingleTreeAdapter(this,lstdata);
        allAdapter.setChangedHandler(new SingleTreeAdapter.Changed() {
            @Override
            public void itemSelected(Map<String, String> cat) {
              // Picking an entry makes it current and returns it with the custom result code 666,
              // which the caller can tell apart from the RESULT_CANCELED used by the other exits.
              curcategory =cat.get("no");
              curcategory_name=cat.get("name");
                Intent intent = new Intent();
                KeyValueList result = new KeyValueList();
                ArrayList<KeyValue> kvs = new ArrayList<KeyValue>();
                KeyValue kv = new KeyValue();
                kv.setNo(curcategory);
                kv.setName(curcategory_name);
                kvs.add(kv);
                result.setContent(kvs);
                intent.putExtra("result", result);
                intent.putExtra("changed",true);
                setResult(666, intent);
                finish();
            }

            @Override
            public void itemGetChildren(Map<String, String> cat) {
                // The parent is recorded before curcategory moves down, so the back button can
                // later restore both the number and the name of the level being left.
                parents.put(cat.get("no"),curcategory);
                parentNames.put(cat.get("no"),curcategory_name);
                curcategory= cat.get("no");
                curcategory_name=cat.get("name");
                //设置标题
                catgorytitle.setText(cat.get("name"));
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

    /**
     * The back key never climbs the tree: like the menu exit it returns the current category with
     * RESULT_CANCELED, then returns false after finish().
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();
            KeyValueList result = new KeyValueList();
            ArrayList<KeyValue> kvs = new ArrayList<KeyValue>();
            KeyValue kv = new KeyValue();
            kv.setNo(curcategory);
            kv.setName(curcategory_name);
            kvs.add(kv);
            result.setContent(kvs);
            intent.putExtra("result", result);
            intent.putExtra("changed", true);
            setResult(RESULT_CANCELED, intent);
            finish();
            return false;
        }else{
            return super.onKeyDown(keyCode,event);
        }
    }

}
