/*
 * Lets the user pick a region by walking an area tree from AreaService, returning its code and a
 * slash-joined path of names. curLocationNo tracks the last opened or chosen code, and parents
 * collects the names along the path. loadLocations fetches one level and renderAll shows it.
 * Choosing a leaf returns result 666; leaving any other way returns RESULT_CANCELED but still
 * carries the current code and path.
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
import android.widget.TextView;

import com.garvirel.core.model.Area;
import com.garvirel.core.model.AreaResponse;
import com.garvirel.core.service.AreaService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class ConfirmLocation extends AppCompatActivity {
    private SingleTreeAdapter allAdapter;
    ProgressDialog progressDialog;
    LinearLayoutManager allLayoutManager=null;
    private RecyclerView alllist=null;
    Boolean changed = false;
    /**
     * Code of the most recently opened or selected area; empty until the user taps one.
     */
    private String curLocationNo="";
    /**
     * Names, not codes, of the areas opened so far, in order. For example, ["A","B"] is returned
     * as "A/B".
     */
    ArrayList<String> parents=new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_location);
        Toolbar toolbar = (Toolbar) findViewById(R.id.confirmLocation_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true); // 设置返回键可用
        actionbar.setDisplayShowCustomEnabled(true);

        setTitle("选择所在地区");

        alllist=(RecyclerView)findViewById(R.id.id_confirmLocation_list);
        allLayoutManager=new LinearLayoutManager(this);
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alllist.setLayoutManager(allLayoutManager);
        alllist.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        TextView roottitle = (TextView) findViewById(R.id.confirmLocation_roottitle);
        roottitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning to the root passes an empty code, which also clears parents in
                // loadLocations. curLocationNo is left unchanged.
                loadLocations("");
            }
        });

        // This title replaces the one set earlier in onCreate.
        setTitle("请选择所在地区");
        loadLocations("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i=new Intent();
        // Any menu item cancels but still returns the partial code and path reached so far.
        i.putExtra("no", curLocationNo);
        i.putExtra("name",Common.listToString(parents).replace(",","/"));

        setResult(RESULT_CANCELED, i);

        finish();  //结束本activity
        return true;
    }

    // 发起Location请求
    private void loadLocations(final String curLocation){
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("加载···");
        progressDialog.show();

        // Codes of length zero or one restart the path. This runs synchronously before the
        // request, so in itemGetChildren the clear happens before the tapped name is appended.
        if(curLocation.length()<=1){
            parents.clear();
        }

        AsyncTask<Void, Void, AreaResponse> task = new AsyncTask<Void, Void, AreaResponse>() {
            @Override
            protected AreaResponse doInBackground(Void... params) {
                Call<AreaResponse> call;

                // "yes" and "confirm" are fixed query parameters for this screen.
                call = ServiceFactory.get(AreaService.class).getArea(curLocation, WoyaoooApplication.userId, "yes", "confirm");

                AreaResponse areaResponse = null;

                try {
                    areaResponse = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return areaResponse;
            }

            @Override
            protected void onPostExecute(final AreaResponse areaResponse) {
                // Null comes from an IOException or an empty body; the dialog closes and the old
                // list stays.
                if (areaResponse == null) {
                    progressDialog.dismiss();
                    return;
                }
                if (areaResponse.isSuccess()) {
                    renderAll(areaResponse.getContent());
                } else {
                    // A failed response shows the server's message and keeps the current list.
                    Common.alert(ConfirmLocation.this, areaResponse.getMessage());
                }
                progressDialog.dismiss();
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };
        task.execute();
    }

    private void renderAll(ArrayList<Area> la){
        ArrayList<Map<String,String>> lm=new ArrayList<Map<String,String>>();
        // Each Area is turned into the string map that SingleTreeAdapter reads. The id and child
        // count become strings via +"", and description is always empty.
        for(Area a:la){
            Map<String,String> m=new HashMap<>();
            m.put("no",a.getId()+"");
            m.put("name",a.getName());
            m.put("description","");
            m.put("childs",a.getChilds()+"");
            lm.add(m);
        }
        allAdapter=new SingleTreeAdapter(this,lm);
        allAdapter.setChangedHandler(new SingleTreeAdapter.Changed() {
            @Override
            public void itemSelected(Map<String,String> m) {
                Intent resultIntent=new Intent();
                // The chosen name is appended last, so the path ends with the selected area.
                parents.add(m.get("name"));
                curLocationNo=m.get("no");
                resultIntent.putExtra("no",m.get("no"));
                resultIntent.putExtra("name",Common.listToString(parents).replace(",","/"));

                setResult(666,resultIntent);

                finish();
            }

            @Override
            public void itemGetChildren(Map<String, String> m) {
                // Loading starts before the name is appended. loadLocations returns right after
                // starting the task, so the name is in parents before the new list is rendered.
                loadLocations(m.get("no"));
                parents.add(m.get("name"));
                curLocationNo=m.get("no");
            }
        });

        alllist.setAdapter(allAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent i=new Intent();
        if(keyCode==KeyEvent.KEYCODE_BACK) {   //按下的如果是BACK
            // Back returns the same data as the up button. Returning false after finish leaves the
            // key event unconsumed.
            i.putExtra("no", curLocationNo);
            i.putExtra("name",Common.listToString(parents).replace(",","/"));

            setResult(RESULT_CANCELED, i);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
