/*
 * Refers a chance or demand (the "id" extra, shown with its "title", optional "description" and
 * optional JPEG "photo_bmp") through ChanceService.refer: the "推荐" button sends it with no target,
 * and the "介绍" button of a row in the user's users list (getMyUser, shown with UserAdapter)
 * introduces it to that user's demand. A tap on a row opens the user's PersonViewActivity.
 */
package com.garvirel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.GetMyUserResponse;
import com.garvirel.core.model.UserSummary;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.service.ChanceService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;

import retrofit2.Call;

public class ReferActivity extends AppCompatActivity {

    /**
     * Spinner of the refer in progress; each referIt call creates a new one.
     */
    ProgressDialog progressDialog;
    /**
     * Id of the item being referred, from the "id" extra, or 0 when the extra is absent; every
     * refer call sends it as its second argument.
     */
    private int bid = 0;
    /**
     * Title view, also used as the anchor for the result snacks.
     */
    private TextView titleTxt;
    private RecyclerView userList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("推荐");

        Intent intent = getIntent();
        bid = intent.getIntExtra("id", 0);
        titleTxt = (TextView) findViewById(R.id.refer_title);
        titleTxt.setText(intent.getStringExtra("title"));
        TextView descTxt = (TextView) findViewById(R.id.refer_description);
        String description = intent.getStringExtra("description");
        // A missing description shows as empty text rather than as "null".
        descTxt.setText(description == null ? "" : description);
        byte[] photo = intent.getByteArrayExtra("photo_bmp");
        // Decodes the bytes only when they are present and non-empty; otherwise the image view
        // keeps its layout default.
        if (photo != null && photo.length > 0) {
            ((ImageView) findViewById(R.id.refer_image)).setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
        }

        ((Button) findViewById(R.id.refer_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null means the refer has no target demand.
                referIt(null);
            }
        });

        // Filled once loadUsers succeeds; until then, or when it fails, the list shows nothing.
        userList = (RecyclerView) findViewById(R.id.refer_users);
        userList.setLayoutManager(new LinearLayoutManager(this));
        userList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        loadUsers();
    }

    /**
     * Fetches the user's users list, passing an empty string as the second argument; no spinner is
     * shown, and any failure (null body, unsuccessful response, missing content or items) leaves
     * the list empty without a message.
     */
    private void loadUsers() {
        new AsyncTask<Void, Void, GetMyUserResponse>() {
            @Override
            protected GetMyUserResponse doInBackground(Void... params) {
                Call<GetMyUserResponse> call = ServiceFactory.get(AccountService.class).getMyUser(WoyaoooApplication.userId, "");
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GetMyUserResponse resp) {
                if (resp == null || !resp.isSuccess() || resp.getContent() == null || resp.getContent().getItems() == null) {
                    return;
                }
                // The "refer" mode is passed to UserAdapter, whose Changed callbacks deliver a row
                // tap to view and the row's action button to act.
                UserAdapter adapter = new UserAdapter(ReferActivity.this, resp.getContent().getItems(), "refer");
                adapter.setChangedHandler(new UserAdapter.Changed() {
                    @Override
                    public void view(UserSummary user) {
                        Intent intent = new Intent();
                        // PersonViewActivity receives the user's id under "id".
                        intent.putExtra("id", user.getUser_id());
                        intent.setClass(ReferActivity.this, PersonViewActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void act(UserSummary user) {
                        // The tapped user's demand id becomes the target of the refer for the same
                        // bid.
                        referIt(user.getDemand_id());
                    }
                });
                userList.setAdapter(adapter);
            }
        }.execute((Void) null);
    }

    /**
     * Sends the refer; a null relationDemandId refers without a target.
     */
    private void referIt(final Integer relationDemandId) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在处理···");
        progressDialog.show();
        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                // relationDemandId is null for the submit button and the user's demand id for a
                // row, so one request serves both cases.
                Call<BaseResponse> call = ServiceFactory.get(ChanceService.class).refer(WoyaoooApplication.userId, bid, relationDemandId);
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(BaseResponse resp) {
                progressDialog.dismiss();
                if (resp == null) {
                    Common.showSnack(ReferActivity.this, titleTxt, "请检查网络后重试！");
                } else if (resp.isSuccess()) {
                    // On success the server's message is shown, or a default text when it is null
                    // or empty; the screen stays open so more refers can be sent.
                    Common.showSnack(ReferActivity.this, titleTxt, "".equals(resp.getMessage()) || resp.getMessage() == null ? "已经推荐" : resp.getMessage());
                } else {
                    // An unsuccessful response is shown as an alert with the server's message.
                    Common.alert(ReferActivity.this, resp.getMessage());
                }
            }

            @Override
            protected void onCancelled() {
                // Dismisses the spinner if the task is cancelled, because onPostExecute is then
                // skipped.
                progressDialog.dismiss();
            }
        }.execute((Void) null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the up arrow included, closes the screen.
        finish();
        return true;
    }
}
