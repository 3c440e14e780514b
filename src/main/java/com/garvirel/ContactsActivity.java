/*
 * The user's contacts from the server (AccountService.getMyContacts), listed with ContactAdapter
 * and its checkboxes; the invite button shows the selected count and sends the selection
 * ("title#description" entries) with ChanceService.invite.
 */
package com.garvirel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.GetMyContactResponse;
import com.garvirel.core.model.UserSummary;
import com.garvirel.core.service.AccountService;
import com.garvirel.core.service.ChanceService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;

import retrofit2.Call;

public class ContactsActivity extends AppCompatActivity {

    /**
     * allAdapter stays null until a load succeeds. selectedCount is changed only by the adapter's
     * selectionChanged callback and by the reset on load.
     */
    private RecyclerView alllist;
    private ContactAdapter allAdapter;
    private Button inviteBtn;
    private Integer selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        setTitle("通讯录");

        alllist = (RecyclerView) findViewById(R.id.contacts_items);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        alllist.setLayoutManager(lm);

        inviteBtn = (Button) findViewById(R.id.contacts_invite);
        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping invite before the list has loaded, or with nothing selected, only shows
                // an alert.
                if (allAdapter == null || selectedCount == 0) {
                    Common.alert(ContactsActivity.this, "请选择要邀请的联系人");
                    return;
                }
                // The adapter's selection string is passed unchanged as the second argument of
                // ChanceService.invite. InviteActivity uses the same call for typed mobile
                // numbers.
                invite(allAdapter.getSelection());
            }
        });
        loadData();
    }

    private void loadData() {
        new AsyncTask<Void, Void, GetMyContactResponse>() {
            @Override
            protected GetMyContactResponse doInBackground(Void... params) {
                AccountService service = ServiceFactory.get(AccountService.class);
                Call<GetMyContactResponse> call = service.getMyContacts(WoyaoooApplication.userId, "");
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GetMyContactResponse response) {
                // On failure the list stays empty and allAdapter stays null, so the invite button
                // keeps showing its alert.
                if (response == null || !response.isSuccess()) return;
                // The title shows the number of contacts returned, for example 12 contacts give
                // "通讯录（12）".
                setTitle("通讯录（" + response.getContent().size() + "）");
                // The count is reset before the new adapter is attached. From then on it follows
                // the adapter only through selectionChanged.
                selectedCount = 0;
                allAdapter = new ContactAdapter(ContactsActivity.this, response.getContent());
                allAdapter.setChangedHandler(new ContactAdapter.Changed() {
                    @Override
                    public void selectionChanged(Integer count) {
                        selectedCount = count;
                        // The button label shows the current selection count, for example 3 gives
                        // "邀请（3）".
                        inviteBtn.setText("邀请（" + count + "）");
                    }

                    @Override
                    public void view(UserSummary item) {
                    }
                });
                alllist.setAdapter(allAdapter);
            }
        }.execute((Void) null);
    }

    private void invite(final String mobiles) {
        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                ChanceService service = ServiceFactory.get(ChanceService.class);
                Call<BaseResponse> call = service.invite(WoyaoooApplication.userId, mobiles);
                try {
                    return call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(BaseResponse response) {
                // A null response means the request threw or had no body.
                if (response == null) {
                    Common.alert(ContactsActivity.this, "系统发生错误");
                    return;
                }
                // The server's message is shown for both success and failure, and the selection is
                // left as it is.
                Common.alert(ContactsActivity.this, response.getMessage());
            }
        }.execute((Void) null);
    }
}
