/*
 * The user's people list (AccountService.getMyUser), searchable by keyword, shown with UserAdapter
 * in its "relation" form; a tap on a row or on its "+合作" button opens that person in
 * PersonViewActivity.
 */
package com.garvirel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvirel.core.model.GetMyUserResponse;
import com.garvirel.core.model.UserSummary;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;

import retrofit2.Call;

/**
 * Loads the people list once on create with an empty keyword, then again each time search is
 * pressed. Each load is a separate AsyncTask, with no guard and no progress dialog. If searches
 * overlap, whichever reply arrives last decides the summary and the adapter. Every successful
 * reply replaces both the summary text and the whole adapter. Both handler callbacks lead to the
 * same openUser, so the row and its button act alike.
 */
public class MyUserActivity extends AppCompatActivity {

    private RecyclerView userList;
    private UserAdapter userAdapter;
    private EditText keywordTxt;
    private TextView summaryTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user);
        setTitle("人脉");

        keywordTxt = (EditText) findViewById(R.id.my_user_keyword);
        summaryTxt = (TextView) findViewById(R.id.my_user_summary);
        userList = (RecyclerView) findViewById(R.id.my_user_items);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        userList.setLayoutManager(lm);

        ((Button) findViewById(R.id.my_user_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is sent as typed, untrimmed, so leading or trailing spaces reach the
                // server.
                loadData(keywordTxt.getText().toString());
            }
        });
        // The empty keyword asks for the unfiltered list on first display.
        loadData("");
    }

    private void loadData(final String kw) {
        // No task is kept, so pressing search again while a request is in flight starts a second
        // one.
        new AsyncTask<Void, Void, GetMyUserResponse>() {
            @Override
            protected GetMyUserResponse doInBackground(Void... params) {
                AccountService service = ServiceFactory.get(AccountService.class);
                Call<GetMyUserResponse> call = service.getMyUser(WoyaoooApplication.userId, kw);
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GetMyUserResponse res) {
                // A failed call, a non-2xx reply or a reply without content leaves the previous
                // summary and list unchanged.
                if (res == null || res.getContent() == null) return;
                summaryTxt.setText(res.getContent().getTitle());
                // A fresh adapter is built from the reply's items for every successful load.
                userAdapter = new UserAdapter(MyUserActivity.this, res.getContent().getItems(), "relation");
                userAdapter.setChangedHandler(new UserAdapter.Changed() {
                    @Override
                    public void view(UserSummary item) {
                        openUser(item);
                    }

                    // The action button opens the same person screen as a tap on the row.
                    @Override
                    public void act(UserSummary item) {
                        openUser(item);
                    }
                });
                userList.setAdapter(userAdapter);
            }
        }.execute((Void) null);
    }

    private void openUser(UserSummary item) {
        Intent intent = new Intent();
        intent.setClass(this, PersonViewActivity.class);
        // PersonViewActivity receives the person's user id under "id".
        intent.putExtra("id", item.getUser_id());
        startActivity(intent);
    }
}
