/*
 * Runs a keyword search and shows the results in three sections: persons, chances and orgs. The
 * query comes from one of two places. The "keyword" intent extra starts a search at once and hides
 * the search box, and submitting the search box starts one too. Each section's "more" control
 * searches again with that section's type. search() shows a spinner, calls AccountService.search
 * off the main thread with the user id, type and keyword, and passes a successful response to
 * render(). A failed response shows an alert whose confirm button opens MoneyActivity when the
 * condition is "charge".
 */
package com.garvirel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirel.core.model.GetSearchResponse;
import com.garvirel.core.model.SearchItem;
import com.garvirel.core.model.SearchResult;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SearchActivity extends AppCompatActivity {
    LinearLayout personArea;
    LinearLayout chanceArea;
    LinearLayout orgArea;
    TextView personSummary;
    TextView chanceSummary;
    TextView orgSummary;
    /**
     * Overwritten in onCreate with the "keyword" intent extra. It is null when the extra is
     * absent, and that choice decides between an immediate search and focusing the search box.
     */
    String keyword="";
    private SearchAdapter personAdapter;
    /**
     * Replaced by the server's lists in render(). Each SearchAdapter copies the list it is given
     * when it is built.
     */
    private List<SearchItem> personItems = new ArrayList<SearchItem>();
    private RecyclerView personList = null;
    LinearLayoutManager personLayoutManager = null;
    private SearchAdapter chanceAdapter;
    private List<SearchItem> chanceItems = new ArrayList<SearchItem>();
    private RecyclerView chanceList = null;
    LinearLayoutManager chanceLayoutManager = null;
    private SearchAdapter orgAdapter;
    private List<SearchItem> orgItems = new ArrayList<SearchItem>();
    private RecyclerView orgList = null;
    LinearLayoutManager orgLayoutManager = null;
    /**
     * Each search() call replaces this with a new dialog. The task callbacks dismiss whichever
     * dialog the field holds when they run.
     */
    ProgressDialog progressDialog;
    private SearchView mSearchView;
    TextView personBtn;
    TextView chanceBtn;
    TextView orgBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.invite_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Enables the up arrow. Tapping it reaches onOptionsItemSelected, which finishes the
        // screen.
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

        //person
        this.personArea = (LinearLayout) findViewById(R.id.search_persons_area);
        this.personList = (RecyclerView) findViewById(R.id.search_persons);
        // Each section gets its own vertical LinearLayoutManager and divider, because one layout
        // manager can serve only one RecyclerView.
        this.personLayoutManager = new LinearLayoutManager(this);
        this.personLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.personList.setLayoutManager(this.personLayoutManager);
        this.personList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        //org
        this.orgArea = (LinearLayout) findViewById(R.id.search_org_area);
        this.orgList = (RecyclerView) findViewById(R.id.search_orgs);
        this.orgLayoutManager = new LinearLayoutManager(this);
        this.orgLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.orgList.setLayoutManager(this.orgLayoutManager);
        this.orgList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        //chance
        this.chanceArea = (LinearLayout) findViewById(R.id.search_chances_area);
        this.chanceList = (RecyclerView) findViewById(R.id.search_chances);
        this.chanceLayoutManager = new LinearLayoutManager(this);
        this.chanceLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.chanceList.setLayoutManager(this.chanceLayoutManager);
        this.chanceList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        this.personSummary= (TextView) findViewById(R.id.search_persons_summary);
        this.chanceSummary= (TextView) findViewById(R.id.search_chances_summary);
        this.orgSummary= (TextView) findViewById(R.id.search_orgs_summary);

        this.personBtn = (TextView)findViewById(R.id.search_persons_more);
        this.personBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the search box's current text (onCreate fills it with a keyword extra), not
                // the keyword field, and sends "person" as the type.
                search(mSearchView.getQuery().toString(),"person");
            }
        });
        this.chanceBtn = (TextView)findViewById(R.id.search_chances_more);
        this.chanceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(mSearchView.getQuery().toString(),"chance");
            }
        });
        this.orgBtn = (TextView)findViewById(R.id.search_orgs_more);
        this.orgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(mSearchView.getQuery().toString(),"org");
            }
        });

        mSearchView = (SearchView) findViewById(R.id.id_search_content);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Sends an empty type, the same as the intent-keyword search. render() then shows
                // whichever sections come back non-empty. Returning false lets SearchView also run
                // its default submit handling.
                search(query,"");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does not search; only a submit does. Returning false leaves the default
                // handling to SearchView.
                return false;
            }
        });

        ((Button)findViewById(R.id.id_search_finish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // All sections start hidden so nothing shows before the first response. render() reveals
        // only the non-empty ones.
        this.personArea.setVisibility(View.GONE);
        this.chanceArea.setVisibility(View.GONE);
        this.orgArea.setVisibility(View.GONE);

        // getStringExtra returns null when the extra is missing, which selects the focus branch
        // below.
        this.keyword = getIntent().getStringExtra("keyword");
        if(this.keyword != null) {
            this.search(this.keyword,"");
            // With a supplied keyword the search runs immediately and the search box is hidden;
            // it still holds the keyword, which the "more" controls read.
            mSearchView.setQuery(this.keyword, false);
            mSearchView.setVisibility(View.GONE);
        }else {
            mSearchView.requestFocus();
        }
    }
    /**
     * Each call creates and shows a new progress dialog and starts a new AsyncTask. Earlier tasks
     * keep running, so overlapping searches each render when they finish, and the last one to
     * finish decides what stays on screen.
     */
    public void search(final String _keyword,final String type){

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在处理···");
        progressDialog.show();
        new AsyncTask<Void,Void,GetSearchResponse>() {
            @Override
            protected GetSearchResponse doInBackground(Void... voids) {
                // Stays null if execute() throws IOException, in which case the stack trace is
                // printed. Retrofit's body() is also null for a non-2xx HTTP response.
                GetSearchResponse response = null;
                Call<GetSearchResponse> call =ServiceFactory.get(AccountService.class).
                        search(WoyaoooApplication.userId,type,_keyword);
                try {
                    // execute() is a blocking network call, which is why it runs in doInBackground
                    // and not on the main thread.
                    retrofit2.Response<GetSearchResponse> result = call.execute();
                    response = result.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(final GetSearchResponse response) {

                // Runs on the main thread. The spinner is dismissed before either rendering or the
                // alert; a null response (network failure) gets the alert too.
                SearchActivity.this.progressDialog.dismiss();

                if(response != null && response.isSuccess()) {
                    SearchActivity.this.render(response);
                }else{
                    AlertDialog dialog = new AlertDialog.Builder(SearchActivity.this)
                            .setTitle("信息")
                            .setMessage(response == null ? "请检查网络后重试！" : response.getMessage())
                            .setIcon(R.drawable.ic_launcher)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the "charge" condition leads anywhere: confirming opens
                                    // the money screen. Cancel only closes the dialog.
                                    if(response != null && response.getCondition().equals("charge")){
                                        SearchActivity.this.renderMoney();
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
                    dialog.show();
                }

            }

            @Override
            protected void onCancelled() {

                // Dismisses the spinner when the task is cancelled, since onPostExecute does not
                // run in that case.
                SearchActivity.this.progressDialog.dismiss();
            }
        }.execute((Void) null);
    }
    private void renderMoney(){

        Intent intent = new Intent();
        // Passes the double 100.0 under the "money" extra to MoneyActivity.
        intent.putExtra("money",100.0);
        intent.setClass(SearchActivity.this, MoneyActivity.class);
        SearchActivity.this.startActivity(intent);
    }
    /**
     * Handles the chance, person and org lists the same way. A non-empty list gets a new adapter
     * whose row tap opens that type's detail screen, and its "more" control and area are made
     * visible; an empty list hides its area. The summary text is set in every case, even when its
     * area is hidden.
     */
    private void render(final GetSearchResponse response){
        SearchResult sr = response.getContent();
        if(sr.getChances().size() > 0){
            this.chanceItems = sr.getChances();
            this.chanceAdapter = new SearchAdapter(this,this.chanceItems,"chance");
            this.chanceAdapter.setChangedHandler(new SearchAdapter.Changed() {
                @Override
                public void view(SearchItem item) {
                    // Rows with an id of 0 or less open nothing. A positive id is passed as the
                    // "id" extra; for example, id 42 opens ChanceViewActivity with id=42.
                    if(item.getId().intValue() > 0) {
                        Intent intent = new Intent();
                        intent.setClass(SearchActivity.this, ChanceViewActivity.class);
                        intent.putExtra("id", item.getId());
                        SearchActivity.this.startActivity(intent);
                    }
                }
                @Override
                public void act(SearchItem item) {
                }
            });
            this.chanceList.setAdapter(this.chanceAdapter);
            this.chanceBtn.setVisibility(View.VISIBLE);
            this.chanceArea.setVisibility(View.VISIBLE);
        }else{
            this.chanceArea.setVisibility(View.GONE);
        }
        this.chanceSummary.setText(sr.getChances_summary());

        if(sr.getPersons().size() > 0){
            this.personItems = sr.getPersons();
            this.personAdapter = new SearchAdapter(this,this.personItems,"person");
            this.personAdapter.setChangedHandler(new SearchAdapter.Changed() {
                @Override
                public void view(SearchItem item) {
                    // Same rule as the chance rows: only ids above 0 open PersonViewActivity.
                    if(item.getId().intValue() > 0) {
                        Intent intent = new Intent();
                        intent.setClass(SearchActivity.this, PersonViewActivity.class);
                        intent.putExtra("id", item.getId());
                        SearchActivity.this.startActivity(intent);
                    }
                }
                @Override
                public void act(SearchItem item) {
                }
            });
            this.personList.setAdapter(this.personAdapter);
            this.personBtn.setVisibility(View.VISIBLE);
            this.personArea.setVisibility(View.VISIBLE);
        }else{
            this.personArea.setVisibility(View.GONE);
        }
        this.personSummary.setText(sr.getPersons_summary());


        if(sr.getOrgs().size() > 0){
            this.orgItems = sr.getOrgs();
            this.orgAdapter = new SearchAdapter(this,this.orgItems,"org");
            this.orgAdapter.setChangedHandler(new SearchAdapter.Changed() {
                @Override
                public void view(SearchItem item) {
                    // Same rule again: only ids above 0 open OrgViewActivity.
                    if(item.getId().intValue() > 0) {
                        Intent intent = new Intent();
                        intent.setClass(SearchActivity.this, OrgViewActivity.class);
                        intent.putExtra("id", item.getId());
                        SearchActivity.this.startActivity(intent);
                    }
                }
                @Override
                public void act(SearchItem item) {
                }
            });
            this.orgList.setAdapter(this.orgAdapter);
            this.orgBtn.setVisibility(View.VISIBLE);
            this.orgArea.setVisibility(View.VISIBLE);
        }else{
            this.orgArea.setVisibility(View.GONE);
        }
        this.orgSummary.setText(sr.getOrgs_summary());

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any selected item closes the screen, including the home/up arrow enabled in onCreate.
        finish();
        return true;
    }

}
