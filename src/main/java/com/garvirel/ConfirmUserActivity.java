/*
 * Shows a searchable list of users fetched from AccountService for the current user and hands the
 * one picked back to the calling activity as a one-entry PartnerList. onCreate sets up the
 * toolbar, the RecyclerView and the SearchView, then loads with an empty keyword. Submitting a
 * search reloads with the typed text. loadUser runs the blocking Retrofit call on an AsyncTask
 * background thread and passes the body to renderUser on the main thread, which builds a fresh
 * adapter each time. Choosing a row finishes with result code 666 and a "partners" extra, while
 * the up button and the back key finish with result code 0.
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
import android.widget.TextView;

import com.garvirel.core.model.GetMyUserResponse;
import com.garvirel.core.model.PartnerList;
import com.garvirel.core.model.PartnerSummary;
import com.garvirel.core.model.UserSummary;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ConfirmUserActivity extends AppCompatActivity{

    /**
     * Replaced as a whole on every renderUser call by the items of the latest response.
     */
    private List<UserSummary> userItems = new ArrayList<>();
    private RecyclerView userList = null;
    LinearLayoutManager userLayoutManager = null;
    private UserSelectAdapter userAdapter;
    private SearchView mSearchView;
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_user);

        Toolbar toolbar = (Toolbar)findViewById(R.id.invite_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

        userList = (RecyclerView) findViewById(R.id.user_items);
        userLayoutManager = new LinearLayoutManager(this);
        userLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        userList.setLayoutManager(userLayoutManager);
        userList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));


        setTitle("选择合作伙伴");


        mSearchView = (SearchView) findViewById(R.id.user_search);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves SearchView's default submit handling in place after the
                // reload has started.
                loadUser(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone never reloads, so the list changes only on submit.
                return false;
            }
        });

        // The first load takes the same path as a search, only with an empty keyword.
        loadUser("");

    }

    public void loadUser(String kw){
        new AsyncTask<Void, Void, GetMyUserResponse>() {
            @Override
            protected GetMyUserResponse doInBackground(Void... arg) {
                AccountService aService = ServiceFactory.get(AccountService.class);

                // kw is captured by the anonymous task, so it must stay effectively final.
                Call<GetMyUserResponse> call = aService.getMyUser(WoyaoooApplication.userId,kw);
                GetMyUserResponse res = null;

                // res stays null if the call throws IOException, and Retrofit also gives a null
                // body for a non-2xx response, so onPostExecute can receive null.
                try {
                    Response<GetMyUserResponse> response = call.execute();
                    res  =  response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return res;
            }

            @Override
            protected void onPostExecute(GetMyUserResponse res) {
                // onPostExecute runs on the main thread, which is where renderUser touches views. A
                // null response, from a network error or a non-2xx status, leaves the list as it is.
                if (res == null) {
                    return;
                }
                renderUser(res);
            }

            @Override
            protected void onCancelled() {


            }
        }.execute((Void)null);
    }

    private void renderUser(GetMyUserResponse res) {
        // A new adapter is created for every response instead of updating the old one, so the list
        // starts from the top after each search.
        userItems = res.getContent().getItems();
        TextView userSummary = (TextView) findViewById(R.id.user_summary);
        userSummary.setText(res.getContent().getTitle());
        userAdapter = new UserSelectAdapter(this, userItems);
        // On a pick, the UserSummary is mapped into a PartnerSummary. Its title fills both title
        // and displayname, its snailview fills both image and snailview, and mobile is left blank.
        userAdapter.setChangedHandler(new UserSelectAdapter.Changed() {
            @Override
            public void view(UserSummary item) {
                Intent result = new Intent();

                PartnerList pl = new PartnerList();
                ArrayList<PartnerSummary> plc = new ArrayList<PartnerSummary>();
                PartnerSummary ps = new PartnerSummary();

                ps.setDemand_id(item.getDemand_id());
                ps.setTitle(item.getTitle());
                ps.setUser_id(item.getUser_id());
                ps.setMobile("");
                ps.setDisplayname(item.getTitle());
                ps.setImage(item.getSnailview());
                ps.setSnailview(item.getSnailview());
                ps.setDescription(item.getDescription());

                plc.add(ps);
                pl.setContent(plc);

                result.putExtra("partners",pl);

                // The caller reads this result code together with the "partners" extra.
                setResult(666,result);
                finish();
            }
        });
        userList.setAdapter(userAdapter);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every options item, not only home, ends the activity with result code 0 and an empty
        // intent.
        Intent result = new Intent();

        setResult(RESULT_CANCELED,result);
        finish();
        return true;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the activity the same way as the up button. Any other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {


            Intent result = new Intent();

            setResult(RESULT_CANCELED,result);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



    }

}
