/*
 * Invites people by phone: the user types one or more mobile numbers (separated by commas) and
 * the invite button sends them with ChanceService.invite; the server's message is shown in a
 * dialog and a successful invite clears the field.
 */
package com.garvirel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.service.ChanceService;
import com.garvirel.core.util.Common;
import com.garvirel.core.util.ServiceFactory;

import java.io.IOException;

import retrofit2.Call;

public class InviteActivity extends AppCompatActivity {

    EditText mobilesTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        setTitle("邀请好友");

        mobilesTxt = (EditText) findViewById(R.id.invite_mobiles);
        Button send = (Button) findViewById(R.id.invite_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input of only spaces counts as empty.
                String mobiles = mobilesTxt.getText().toString().trim();
                if (mobiles.equals("")) {
                    Common.alert(InviteActivity.this, "请输入手机号");
                    return;
                }
                // The numbers are sent exactly as typed after trimming; this screen does not check
                // their format.
                invite(mobiles);
            }
        });
    }

    private void invite(final String mobiles) {
        new AsyncTask<Void, Void, BaseResponse>() {
            @Override
            protected BaseResponse doInBackground(Void... params) {
                ChanceService service = ServiceFactory.get(ChanceService.class);
                // This is the same invite call ContactsActivity uses, with the typed text as its
                // second argument.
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
                    Common.alert(InviteActivity.this, "系统发生错误");
                    return;
                }
                // The server's message is shown whether or not the invite succeeded.
                Common.alert(InviteActivity.this, response.getMessage());
                // The field is cleared only on success, so after a failure the user can correct
                // the numbers and send again.
                if (response.isSuccess()) {
                    mobilesTxt.setText("");
                }
            }
        }.execute((Void) null);
    }
}
