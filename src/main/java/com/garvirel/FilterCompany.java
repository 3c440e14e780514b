/*
 * Searches for organisations that match the text passed in as "content" and lists them for the
 * user to pick. Picking a listed organisation returns it at once. Picking the row with id "0"
 * first creates that organisation on the server, then returns it with the id the server gave back.
 * Leaving with Up or back returns a summary with id "0" and the typed text. Each result uses code
 * 666 and the extra "data".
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

import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.CompanySummary;
import com.garvirel.core.model.GetMyCompanyResponse;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;

public class FilterCompany extends AppCompatActivity {
    ProgressDialog progressDialog;
    LinearLayoutManager allLayoutManager = null;
    private CompanyAdapter allAdapter;
    private RecyclerView alllist = null;
    /**
     * Holds the search text from the intent, which is also the title returned when the user leaves
     * without picking.
     */
    String content  = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_company);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowCustomEnabled(true);
        alllist = (RecyclerView) findViewById(R.id.id_how_list);
        allLayoutManager = new LinearLayoutManager(this);
        allLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alllist.setLayoutManager(allLayoutManager);
        alllist.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL));
        String title = "选择业务";
        setTitle(title);
        Intent intent = getIntent();
        content = intent.getStringExtra("content");
        searchCompany(content);
    }
    /**
     * Shows a spinner, runs the search in the background, and hands the company list to
     * `renderAll`; the spinner closes on success, failure or cancel.
     */
    private void searchCompany(final String key) {
        progressDialog = new ProgressDialog(FilterCompany.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("拼命加载中······");
        progressDialog.show();
        AsyncTask<Void, Void, GetMyCompanyResponse> doSearch = new AsyncTask<Void, Void, GetMyCompanyResponse>() {
            @Override
            protected GetMyCompanyResponse doInBackground(Void... params) {
                // Searches using the signed-in user id and the key.
                Call<GetMyCompanyResponse> call = ServiceFactory.get(AccountService.class).searchOrg(WoyaoooApplication.userId, key);
                try {
                    return call.execute().body();

                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

            }

            @Override
            protected void onPostExecute(GetMyCompanyResponse responseobject) {
                progressDialog.dismiss();
                // A null response, caused by an `IOException`, leaves the list empty with no
                // message.
                if (responseobject == null) {
                    return;
                }
                ArrayList<CompanySummary> list = responseobject.getCompanylist();
                renderAll(list);
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };
        doSearch.execute();

    }

    /**
     * Creates an organisation with the given title. On success the response's message field is
     * used as the new organisation's id.
     */
    private void addOrg(final String org_title){
        progressDialog = new ProgressDialog(FilterCompany.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("拼命加载中······");
        progressDialog.show();

        AsyncTask<Void, Void, BaseResponse> task = new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... voids) {
                Call<BaseResponse> call = ServiceFactory.get(AccountService.class).addOrg(WoyaoooApplication.userId, org_title);
                BaseResponse res = null;
                try {
                    res = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return res;
            }

            @Override
            protected void onPostExecute(BaseResponse responseobject) {
                // On failure or a null response the activity stays open, and the spinner is
                // dismissed in both cases.
                if (responseobject != null && responseobject.isSuccess()) {
                    Intent i = new Intent();
                    CompanySummary co = new CompanySummary();
                    co.setId(responseobject.getMessage());
                    co.setTitle(org_title);
                    i.putExtra("data", co);
                    setResult(666, i);
                    finish();
                }
                progressDialog.dismiss();
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }
        };
        // Passes a single null parameter, which `doInBackground` ignores.
        task.execute((Void) null);

    }

    private void renderAll(ArrayList<CompanySummary> list) {
        // Every tap on a row reaches `getIt` through the adapter's `view` callback.
        allAdapter = new CompanyAdapter(this, list);
        allAdapter.setChangedHandler(new CompanyAdapter.Changed() {
            @Override
            public void view(CompanySummary that) {
                getIt(that);
            }
        });
        alllist.setAdapter(allAdapter);
    }

    private void getIt(CompanySummary data) {
        // Id "0" marks a search row that does not exist yet, so picking it creates the
        // organisation, titled without the "(新建)" marker, before returning.
        if (data.getId().equals("0")) {
            addOrg(data.getTitle().replace("(新建)",""));
        } else {
            // An existing organisation is returned unchanged under "data".
            Intent i = new Intent();
            i.putExtra("data", data);
            setResult(666, i);
            finish();
        }
    }

    /**
     * Every options item, including the Up arrow, returns the typed text as an organisation with
     * id "0" and code 666, rather than cancelling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            Intent i = new Intent();
            CompanySummary co = new CompanySummary();
            co.setId("0");
            co.setTitle(content);
            i.putExtra("data", co);
            setResult(666, i);
            finish();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the same id "0" summary as the Up arrow, and `false` is returned
        // after `finish()` is called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//监控/拦截/屏蔽返回键
            Intent i = new Intent();
            CompanySummary co = new CompanySummary();
            co.setId("0");
            co.setTitle(content);
            i.putExtra("data", co);
            setResult(666, i);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
